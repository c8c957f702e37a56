package velmevio;

class AmountRecord extends BaseRecord {
  int amount;
  short index;
  boolean done;

  AmountRecord() {}
}
