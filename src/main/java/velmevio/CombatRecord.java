package velmevio;

class CombatRecord extends BaseRecord {
  int energy;
  short hits;
  short misses;
  byte tier;
  int extraA;
  int extraB;

  CombatRecord() {}
}
