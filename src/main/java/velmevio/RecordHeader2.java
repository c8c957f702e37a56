package velmevio;

class RecordHeader2 {
    int kind;
    int width;
    int height;
    int flags;
    boolean enabled;
    int totalCost;
    byte equippedItem;
    int equipLevel;
    int counter;

    byte[] toBytes() {
        // Writes four ints, then the enabled flag and three zero pad bytes, 20 bytes in all. The
        // remaining 12 bytes stay zero.
        byte[] data = new byte[32];
        int offset = 0;
        offset = ce.writeInt(data, offset, kind);
        offset = ce.writeInt(data, offset, width);
        offset = ce.writeInt(data, offset, height);
        offset = ce.writeInt(data, offset, flags);
        offset = ce.writeByte(data, offset, (byte) (enabled ? 1 : 0));
        offset = ce.writeByte(data, offset, (byte) 0);
        offset = ce.writeByte(data, offset, (byte) 0);
        ce.writeByte(data, offset, (byte) 0);
        return data;
    }

    void fromBytes(byte[] data) {
        int offset = 0;
        kind = ce.readUnsigned(data, offset, 4);
        offset += 4;
        width = ce.readUnsigned(data, offset, 4);
        offset += 4;
        height = ce.readUnsigned(data, offset, 4);
        offset += 4;
        flags = ce.readUnsigned(data, offset, 4);
        offset += 4;
        int e = ce.readUnsigned(data, offset, 1);
        offset++;
        // Any nonzero byte reads as enabled.
        enabled = (e != 0);
        ce.readUnsigned(data, offset, 1); // padding
        offset++;
        ce.readUnsigned(data, offset, 1); // padding
        offset++;
        ce.readUnsigned(data, offset, 1); // padding
    }
}
