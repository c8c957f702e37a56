package velmevio;

/**
 * BlockDecoder holds a block header: reset flag, packed byte, gain, shift,
 * offset and a Coefficients table, and can write or read it as bytes.
 */
class BlockDecoder {
    boolean active;
    byte rounds;
    byte gain;
    byte slot;
    short countdown;
    Coefficients cursor = new Coefficients();

    /** Resets all fields to their default state. */
    void reset() {
        active = false;
        rounds = 0;
        gain = 0;
        slot = 0;
        countdown = 0;
        // table is cleared in place rather than replaced, so references to it stay valid.
        cursor.reset();
    }

    /**
     * Writes the header to the buffer: flag, packed, gain, shift, offset,
     * the flag twice more, then the coefficient table. Returns the new position.
     */
    int write(byte[] data, int pos) {
        // Writes 13 bytes: flag, packed, gain, shift, a 2-byte offset, the flag twice, then 5
        // table bytes.
        int i = pos;
        i = ResourceLoader.writeByte(data, i, (byte) (active ? 1 : 0));
        i = ResourceLoader.writeByte(data, i, rounds);
        i = ResourceLoader.writeByte(data, i, gain);
        i = ResourceLoader.writeByte(data, i, slot);
        i = ResourceLoader.writeShort(data, i, countdown);
        i = ResourceLoader.writeByte(data, i, (byte) (active ? 1 : 0));
        i = ResourceLoader.writeByte(data, i, (byte) (active ? 1 : 0));
        return cursor.write(data, i);
    }

    /** Reads the header from the buffer; two trailing bytes are skipped before the table. */
    int read(byte[] data, int pos) {
        int i = pos;
        // Must mirror decode's order byte for byte; any nonzero first byte sets reset.
        int val = ResourceLoader.readUnsigned(data, i, 1); i++;
        active = (val != 0);
        rounds = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        gain = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        slot = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        countdown = (short) ResourceLoader.readUnsigned(data, i, 2); i += 2;
        byte flagCopy1 = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        byte flagCopy2 = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        // The table starts 8 bytes after pos, once the two flag copies are consumed.
        i = cursor.parse(data, i);
        return i;
    }
}
