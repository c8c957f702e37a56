/*
 * A BaseRecord subtype that holds three ints and a short code.
 */
package velmevio;

class TripleRecord extends BaseRecord {
    int first, second, third; short code;
}
