/*
 * Converts part of a record header to a fixed byte layout and back: four little-endian ints
 * (musicLevel, width, height, flags), then one enabled byte and three zero bytes. Both methods
 * walk the same offsets, so a header survives the round trip, but the other fields are never
 * stored.
 */
package velmevio;

class RecordHeader2 {
    int musicLevel;
    int width;
    int height;
    int flags;
    boolean enabled;
    int totalCost;
    byte equippedItem;
    int equipLevel;
    int counter;

    byte[] toBytes() {
        // Only the first 20 bytes are written, so the last 12 stay zero.
        byte[] data = new byte[32];
        int offset = 0;
        offset = ResourceLoader.writeInt(data, offset, musicLevel);
        offset = ResourceLoader.writeInt(data, offset, width);
        offset = ResourceLoader.writeInt(data, offset, height);
        offset = ResourceLoader.writeInt(data, offset, flags);
        offset = ResourceLoader.writeByte(data, offset, (byte) (enabled ? 1 : 0));
        offset = ResourceLoader.writeByte(data, offset, (byte) 0);
        offset = ResourceLoader.writeByte(data, offset, (byte) 0);
        ResourceLoader.writeByte(data, offset, (byte) 0);
        return data;
    }

    /**
     * Needs at least 20 bytes. A stored 0xFFFFFFFF puts its top byte into the sign bit and comes
     * back as -1, so negative ints also survive the round trip.
     */
    void fromBytes(byte[] data) {
        int offset = 0;
        musicLevel = ResourceLoader.readUnsigned(data, offset, 4);
        offset += 4;
        width = ResourceLoader.readUnsigned(data, offset, 4);
        offset += 4;
        height = ResourceLoader.readUnsigned(data, offset, 4);
        offset += 4;
        flags = ResourceLoader.readUnsigned(data, offset, 4);
        offset += 4;
        int e = ResourceLoader.readUnsigned(data, offset, 1);
        offset++;
        enabled = (e != 0);
        ResourceLoader.readUnsigned(data, offset, 1); // padding
        offset++;
        ResourceLoader.readUnsigned(data, offset, 1); // padding
        offset++;
        ResourceLoader.readUnsigned(data, offset, 1); // padding
    }
}
