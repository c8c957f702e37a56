/*
 * A BaseRecord subtype that carries one byte value and has no methods.
 */
package velmevio;

class ByteRecordB extends BaseRecord {
    byte value;
}
