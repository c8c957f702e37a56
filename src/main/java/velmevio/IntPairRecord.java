/*
 * BaseRecord subtype with an int count and a two-int pair array.
 */
package velmevio;

class IntPairRecord extends BaseRecord {
  int count;
  int[] pair = new int[2];

  IntPairRecord() {}
}
