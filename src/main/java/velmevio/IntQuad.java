package velmevio;

class IntQuad {
    int key0;
    int level;
    int exp;
    int totalExp;

    /**
     * Writes key0, level, exp and totalExp in that order and returns the offset just past them.
     */
    int write(byte[] data, int pos) {
        pos = ResourceLoader.writeInt(data, pos, this.key0);
        pos = ResourceLoader.writeInt(data, pos, this.level);
        pos = ResourceLoader.writeInt(data, pos, this.exp);
        pos = ResourceLoader.writeInt(data, pos, this.totalExp);
        return pos;
    }

    /**
     * Mirror of write: each field is read as 4 bytes, 16 bytes in all.
     */
    int read(byte[] data, int pos) {
        this.key0 = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        this.level = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        this.exp = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;
        this.totalExp = ResourceLoader.readUnsigned(data, pos, 4);
        pos += 4;

        return pos;
    }
}
