/*
 * BaseRecord subtype with one int counter that ActorBehavior increments per finished animation
 * cycle.
 */
package velmevio;

class CounterRecord extends BaseRecord {
  int counter;

  CounterRecord() {}
}
