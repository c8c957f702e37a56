package velmevio;

/**
 * BaseRecord subtype with an int total, a byte kind and a short count.
 */
class SmallRecord extends BaseRecord {
  int total;
  byte kind;
  short count;

  SmallRecord() {}
}
