package velmevio;

class FlagRecord extends BaseRecord {
  boolean enabled;
  byte kind;

  FlagRecord() {}
}
