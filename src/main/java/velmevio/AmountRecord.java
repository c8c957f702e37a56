/*
 * BaseRecord subtype holding a counter, a script mode short and a done flag.
 */
package velmevio;

class AmountRecord extends BaseRecord {
  int counter;
  short scriptMode;
  boolean done;

  AmountRecord() {}
}
