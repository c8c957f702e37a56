package velmevio;

/**
 * A sprite animation cursor: group, animation, tick, frameTick and a pending nextGroup, saved
 * one byte each.
 */
class Coefficients {
    byte group;
    short animation;
    short tick;
    short frameTick;
    byte nextGroup;

    void reset() {
        group = 0;
        animation = 0;
        tick = 0;
        frameTick = 0;
        nextGroup = 0;
    }

    /**
     * Writes the five fields to the buffer as single bytes.
     * Returns the new position.
     */
    int write(byte[] data, int pos) {
        int i = pos;
        i = ResourceLoader.writeByte(data, i, group);
        // The cast keeps only the low 8 bits, so an animation of 300 is written as 44.
        i = ResourceLoader.writeByte(data, i, (byte) animation);
        i = ResourceLoader.writeByte(data, i, (byte) tick);
        i = ResourceLoader.writeByte(data, i, (byte) frameTick);
        i = ResourceLoader.writeByte(data, i, nextGroup);
        return i;
    }

    /**
     * Reads the five fields from the buffer, one byte each.
     * Returns the new position.
     */
    int parse(byte[] data, int pos) {
        int i = pos;
        // One byte per field, so parse consumes exactly 5 bytes, matching write.
        group = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        animation = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        tick = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        frameTick = (short) ResourceLoader.readUnsigned(data, i, 1); i++;
        // Values above 127 turn negative in the byte field; 200 becomes -56.
        nextGroup = (byte) ResourceLoader.readUnsigned(data, i, 1); i++;
        return i;
    }
}
