/*
 * BaseRecord subtype holding two shorts, left and top, both starting at zero.
 */
package velmevio;

class ShortPairRecord extends BaseRecord {
  short left;
  short top;

  ShortPairRecord() {}
}
