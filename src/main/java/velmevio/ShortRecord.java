/*
 * A BaseRecord subtype that holds two short values and has no methods.
 */
package velmevio;

class ShortRecord extends BaseRecord {
    short valueA;
    short valueB;
}
