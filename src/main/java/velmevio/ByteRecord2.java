/*
 * BaseRecord subtype with five byte fields, valueA to valueE, each starting at zero.
 */
package velmevio;

class ByteRecord2 extends BaseRecord {
  byte valueA;
  byte valueB;
  byte valueC;
  byte valueD;
  byte valueE;

  ByteRecord2() {}
}
