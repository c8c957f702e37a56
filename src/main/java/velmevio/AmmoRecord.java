/*
 * BaseRecord subtype holding ticks, reserve and capacity ints, all starting at zero.
 */
package velmevio;

class AmmoRecord extends BaseRecord {
  int ticks;
  int reserve;
  int capacity;

  AmmoRecord() {}
}
