package velmevio;

/**
 * BlockDecoder holds one timed slot (a hero buff, a unit's status effect): active flag,
 * rounds, gain, slot index, countdown and an animation cursor, and can write or read it
 * as bytes.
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
        // cursor is cleared in place rather than replaced, so references to it stay valid.
        cursor.reset();
    }

    /**
     * Writes the slot to the buffer: active flag, rounds, gain, slot, countdown,
     * the flag twice more, then the cursor. Returns the new position.
     */
    int write(byte[] data, int pos) {
        // Writes 13 bytes: flag, rounds, gain, slot, a 2-byte countdown, the flag twice, then 5
        // cursor bytes.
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

    /** Reads the slot from the buffer; the two flag copies are skipped before the cursor. */
    int read(byte[] data, int pos) {
        int i = pos;
        // Must mirror write's order byte for byte; any nonzero first byte sets active.
        active = ResourceLoader.readUnsigned(data, i, 1) != 0; i++;
        rounds = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        gain = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        slot = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        countdown = (short) ResourceLoader.readUnsigned(data, i, 2); i += 2;
        byte flagCopy1 = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        byte flagCopy2 = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        // The cursor starts 8 bytes after pos, once the two flag copies are consumed.
        return cursor.parse(data, i);
    }
}
