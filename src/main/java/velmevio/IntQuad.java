package velmevio;

class IntQuad {
    int key0;
    int key1;
    int key2;
    int key3;

    /**
     * Writes key0 to key3 in that order and returns the offset just past them.
     */
    int write(byte[] param1ArrayOfbyte, int param1Int) {
        param1Int = ResourceLoader.writeInt(param1ArrayOfbyte, param1Int, this.key0);
        param1Int = ResourceLoader.writeInt(param1ArrayOfbyte, param1Int, this.key1);
        param1Int = ResourceLoader.writeInt(param1ArrayOfbyte, param1Int, this.key2);
        param1Int = ResourceLoader.writeInt(param1ArrayOfbyte, param1Int, this.key3);
        return param1Int;
    }

    /**
     * Mirror of write: each key is read as 4 bytes, 16 bytes in all.
     */
    int read(byte[] param1ArrayOfbyte, int param1Int) {
        this.key0 = ResourceLoader.readUnsigned(param1ArrayOfbyte, param1Int, 4);
        param1Int += 4;
        this.key1 = ResourceLoader.readUnsigned(param1ArrayOfbyte, param1Int, 4);
        param1Int += 4;
        this.key2 = ResourceLoader.readUnsigned(param1ArrayOfbyte, param1Int, 4);
        param1Int += 4;
        this.key3 = ResourceLoader.readUnsigned(param1ArrayOfbyte, param1Int, 4);
        param1Int += 4;

        return param1Int;
    }
}
