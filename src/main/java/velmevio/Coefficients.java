package velmevio;

/**
 * Coefficients holds five header values stored one byte each.
 */
class Coefficients {
    byte kind;
    short offsetA;
    short offsetB;
    short offsetC;
    byte tail;

    void reset() {
        kind = 0;
        offsetA = 0;
        offsetB = 0;
        offsetC = 0;
        tail = 0;
    }

    /**
     * Writes the five fields to the buffer as single bytes.
     * Returns the new position.
     */
    int read(byte[] data, int pos) {
        int i = pos;
        i = ResourceLoader.writeByte(data, i, kind);
        // The cast keeps only the low 8 bits, so an offsetA of 300 is written as 44.
        i = ResourceLoader.writeByte(data, i, (byte) offsetA);
        i = ResourceLoader.writeByte(data, i, (byte) offsetB);
        i = ResourceLoader.writeByte(data, i, (byte) offsetC);
        i = ResourceLoader.writeByte(data, i, tail);
        return i;
    }

    /**
     * Reads the five fields from the buffer, one byte each.
     * Returns the new position.
     */
    int parse(byte[] data, int pos) {
        int i = pos;
        // One byte per field, so parse consumes exactly 5 bytes, matching read.
        kind = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        offsetA = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        offsetB = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        offsetC = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        // Values above 127 turn negative in the byte field; 200 becomes -56.
        tail = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        return i;
    }
}
