/*
 * BaseRecord subtype holding one short weight, zero until set.
 */
package velmevio;

class WeightRecord extends BaseRecord {
  short weight;

  WeightRecord() {}
}
