/*
 * Parses a 12-byte header made of eight one-byte fields followed by two two-byte counts. readFrom
 * returns the offset just past the header so the caller can keep parsing from there. For example,
 * a start at offset 4 returns 16.
 */
package velmevio;

class RecordHeader {
    short cellWidth;
    short cellHeight;
    short columns;
    short rows;
    short scaleX;
    short scaleY;
    short objectCount;
    short flagG;
    int countA;
    int countB;

    public int readFrom(byte[] buffer, int offset) {
        this.cellWidth = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.cellHeight = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.columns = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.rows = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.scaleX = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.scaleY = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.objectCount = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        this.flagG = (short) ResourceLoader.readUnsigned(buffer, offset, 1);
        offset++;
        // The two-byte counts go through readUnsigned with length 2, so their byte order is
        // whatever that helper uses.
        this.countA = ResourceLoader.readUnsigned(buffer, offset, 2);
        offset += 2;
        this.countB = ResourceLoader.readUnsigned(buffer, offset, 2);
        offset += 2;
        return offset;
    }
}
