/*
 * A BaseRecord subtype that carries one byte value and has no methods.
 */
package velmevio;

class ByteRecordD extends BaseRecord {
    byte value;
}
