/*
 * A BaseRecord subtype that carries a byte kind, a short delay and an int time.
 */
package velmevio;

class TimedRecord extends BaseRecord {
    byte kind;
    short delay;
    int time;
}
