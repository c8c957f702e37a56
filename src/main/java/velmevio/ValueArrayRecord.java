/*
 * BaseRecord subtype with a three-int values array allocated up front, plus level and open.
 */
package velmevio;

class ValueArrayRecord extends BaseRecord {
  int[] values;
  byte level;
  boolean open;

  ValueArrayRecord() {
    values = new int[3];
  }
}
