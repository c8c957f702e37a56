package velmevio;

class RecordHeader {
    short typeId;
    short flagA;
    short flagB;
    short flagC;
    short flagD;
    short flagE;
    short flagF;
    short flagG;
    int countA;
    int countB;

    /**
     * Reads a 12-byte header: eight one-byte fields, then two two-byte counts. It returns the
     * offset just past the header, so 10 becomes 22.
     */
    public int readFrom(byte[] buffer, int offset) {
        this.typeId = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagA = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagB = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagC = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagD = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagE = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagF = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagG = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.countA = ResourceLoader.readUnsigned(buffer, offset, 2);
        offset += 2;
        this.countB = ResourceLoader.readUnsigned(buffer, offset, 2);
        offset += 2;
        return offset;
    }
}
