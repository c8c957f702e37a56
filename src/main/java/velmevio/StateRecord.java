/*
 * BaseRecord subtype of flags, a timer and step bytes. Its constructor creates both Pair and both
 * Coefficients objects, so none of them is null.
 */
package velmevio;

class StateRecord extends BaseRecord {
  boolean flagA;
  boolean flagB;
  boolean flagC;
  boolean flagD;
  Pair zoneA;
  Pair zoneB;
  Coefficients rectA;
  Coefficients rectB;
  short timer;
  byte stepA;
  byte stepB;
  byte stepC;
  boolean flagE;

  StateRecord() {
    zoneA = new Pair();
    zoneB = new Pair();
    rectA = new Coefficients();
    rectB = new Coefficients();
  }
}
