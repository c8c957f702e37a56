/*
 * A BaseRecord subtype that pairs one short with one int and has no methods.
 */
package velmevio;

class ShortIntRecord extends BaseRecord {
    short shortValue;
    int intValue;
}
