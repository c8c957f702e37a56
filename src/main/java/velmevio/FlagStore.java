/*
 * Holds 50 unlock booleans, 50 count bytes, 3 heart bytes, 5 bonus bytes and an int playTime, and
 * converts them to and from a fixed 120-byte array. serialize and deserialize walk the same
 * offsets in the same order, so adding or reordering a field means changing both together. The
 * constructor allocates the arrays once, and reset zeroes them in place instead of reallocating.
 */
package velmevio;

class FlagStore {
    boolean[] unlocked;
    byte[] counts;
    byte[] hearts;
    byte[] bonuses;
    int playTime;

    /**
     * These array lengths fix the byte layout. Changing any of them moves playTime away from
     * offset 108 and shifts every field after it.
     */
    FlagStore() {
        this.unlocked = new boolean[50];
        this.counts = new byte[50];
        this.hearts = new byte[3];
        this.bonuses = new byte[5];
    }

    /**
     * Clears every field, playTime included, back to the state right after construction.
     */
    void reset() {
        for (int i = 0; i < 50; i++) {
            this.unlocked[i] = false;
        }
        for (int i = 0; i < 50; i++) {
            this.counts[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            this.hearts[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            this.bonuses[i] = 0;
        }
        this.playTime = 0;
    }

    /**
     * Layout: 50 unlock bytes, 50 counts, 3 hearts and 5 bonuses, then the 4-byte playTime at
     * offset 108. The last 8 of the 120 bytes stay zero.
     */
    byte[] serialize() {
        int offset = 0;
        byte[] buffer = new byte[120];
        for (int i = 0; i < 50; i++) {
            offset = ResourceLoader.writeByte(buffer, offset, (byte) (this.unlocked[i] ? 1 : 0));
        }
        for (int i = 0; i < 50; i++) {
            offset = ResourceLoader.writeByte(buffer, offset, this.counts[i]);
        }
        for (int i = 0; i < 3; i++) {
            offset = ResourceLoader.writeByte(buffer, offset, this.hearts[i]);
        }
        for (int i = 0; i < 5; i++) {
            offset = ResourceLoader.writeByte(buffer, offset, this.bonuses[i]);
        }
        ResourceLoader.writeInt(buffer, offset, this.playTime);
        return buffer;
    }

    /**
     * Reads serialize's layout back from offset 0. Only the first 112 bytes are consumed, so the
     * trailing 8 are never looked at.
     */
    void deserialize(byte[] buffer) {
        int offset = 0;
        for (int i = 0; i < 50; i++) {
            // Any nonzero byte counts as unlocked, not only the 1 that serialize writes.
            if (ResourceLoader.readUnsigned(buffer, offset, 1) == 0) {
                this.unlocked[i] = false;
            } else {
                this.unlocked[i] = true;
            }
            offset++;
        }
        for (int i = 0; i < 50; i++) {
            // The byte cast keeps only the low 8 bits of the value read, so a count written as -1
            // comes back as -1.
            this.counts[i] = (byte) ResourceLoader.readUnsigned(buffer, offset, 1);
            offset++;
        }
        for (int i = 0; i < 3; i++) {
            this.hearts[i] = (byte) ResourceLoader.readUnsigned(buffer, offset, 1);
            offset++;
        }
        for (int i = 0; i < 5; i++) {
            this.bonuses[i] = (byte) ResourceLoader.readUnsigned(buffer, offset, 1);
            offset++;
        }
        // playTime occupies offsets 108 to 111.
        this.playTime = ResourceLoader.readUnsigned(buffer, offset, 4);
        offset += 4;
    }
}
