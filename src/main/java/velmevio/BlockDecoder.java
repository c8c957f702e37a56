package velmevio;

/**
 * BlockDecoder holds a block header: reset flag, packed byte, gain, shift,
 * offset and a Coefficients table, and can write or read it as bytes.
 */
class BlockDecoder {
    boolean reset;
    byte packed;
    byte gain;
    byte shift;
    short offset;
    Coefficients table = new Coefficients();

    /** Resets all fields to their default state. */
    void reset() {
        reset = false;
        packed = 0;
        gain = 0;
        shift = 0;
        offset = 0;
        // table is cleared in place rather than replaced, so references to it stay valid.
        table.reset();
    }

    /**
     * Writes the header to the buffer: flag, packed, gain, shift, offset,
     * the flag twice more, then the coefficient table. Returns the new position.
     */
    int decode(byte[] data, int pos) {
        // Writes 13 bytes: flag, packed, gain, shift, a 2-byte offset, the flag twice, then 5
        // table bytes.
        int i = pos;
        i = ResourceLoader.writeByte(data, i, (byte) (reset ? 1 : 0));
        i = ResourceLoader.writeByte(data, i, packed);
        i = ResourceLoader.writeByte(data, i, gain);
        i = ResourceLoader.writeByte(data, i, shift);
        i = ResourceLoader.writeShort(data, i, offset);
        i = ResourceLoader.writeByte(data, i, (byte) (reset ? 1 : 0));
        i = ResourceLoader.writeByte(data, i, (byte) (reset ? 1 : 0));
        return table.read(data, i);
    }

    /** Reads the header from the buffer; two trailing bytes are skipped before the table. */
    int readHeader(byte[] data, int pos) {
        int i = pos;
        // Must mirror decode's order byte for byte; any nonzero first byte sets reset.
        int val = ResourceLoader.readUnsigned(data, i, 1); i++;
        reset = (val != 0);
        packed = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        gain = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        shift = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        offset = (short) ResourceLoader.readUnsigned(data, i, 2); i += 2;
        byte padByte = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        byte pairCount = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        // The table starts 8 bytes after pos, once the two flag copies are consumed.
        i = table.parse(data, i);
        return i;
    }
}
