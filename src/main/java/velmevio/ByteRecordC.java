/*
 * A BaseRecord subtype that carries one byte value and has no methods.
 */
package velmevio;

class ByteRecordC extends BaseRecord {
    byte value;
}
