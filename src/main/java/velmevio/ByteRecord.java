/*
 * A BaseRecord subtype that carries one byte value and has no methods.
 */
package velmevio;

class ByteRecord extends BaseRecord {
    byte value;
}
