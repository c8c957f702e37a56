package velmevio;

class AmmoRecord extends BaseRecord {
  int ammo;
  int reserve;
  int capacity;

  AmmoRecord() {}
}
