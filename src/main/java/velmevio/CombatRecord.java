package velmevio;

/**
 * BaseRecord subtype grouping cooldown, hit and state counters plus extraA and extraB.
 */
class CombatRecord extends BaseRecord {
  int cooldown;
  short blockedHits;
  short stateTicks;
  byte hitLanded;
  int extraA;
  int extraB;

  CombatRecord() {}
}
