package velmevio;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Stores byte records in the record management system and reads packed resources. All multi-byte
 * values are little-endian.
 */
public class ResourceLoader {

    public final int zeroIndex = 0;

    public final int oneIndex = 1;

    public final int twoIndex = 2;

    private final String recordStorePrefix = "IAD_";

    public final int slot0 = 0;

    public final int slot1 = 1;

    public final int slot2 = 2;

    public final int slot3 = 3;

    public final int slot4 = 4;

    public final int slot5 = 5;

    /**
     * Shared scratch space returned by getBuffer. Every loader reuses it for 2-byte length
     * prefixes, so callers must not keep it across calls.
     */
    public byte[] buffer = new byte[24];

    // Reads a record from a RecordStore by index
    // Returns stripped data (without 8-byte prefix) or null
    public final byte[] readRecord(int recordIndex) {
        byte[] result = null;
        // Negative indices never touch storage and return null.
        if (recordIndex < 0) {
            return result;
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStorePrefix + recordIndex, false);
            // Only record id 1 of each store is used. Its first 8 bytes hold the save time written
            // by saveRecord.
            byte[] raw = rs.getRecord(1);
            boolean valid = false;

            // A record of 8 bytes or fewer has no payload, so saving an empty array reads back as
            // null.
            if (raw != null && raw.length > 8) {
                byte[] stripped = new byte[raw.length - 8];
                for (int i = 0; i < stripped.length; i++) {
                    stripped[i] = raw[i + 8];
                }
                result = stripped;
                valid = true;
            }

            rs.closeRecordStore();

            if (!valid) {
                return null;
            }
        } catch (Exception e) {
            closeAfterFailure(rs);
            return null;
        }
        return result;
    }

    // Converts long integer to little-endian byte array
    public byte[] toLongBytes(long val) {
        // Example: 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}.
        byte[] result = new byte[8];
        int i = 0;
        while (i < 8) {
            result[i] = (byte) ((val >>> (i * 8)) & 0xFF);
            i++;
        }
        return result;
    }

    // Saves a record to a RecordStore by index
    // Prepends 8-byte timestamp before writing
    public final boolean saveRecord(int recordIndex, byte[] data) {
        // data must not be null. This copy runs outside the try, so a failure here throws instead
        // of returning false.
        byte[] padded = new byte[data.length + 8];
        long timestamp = System.currentTimeMillis();
        byte[] timeBytes = toLongBytes(timestamp);

        for (int i = 0; i < 8; i++) {
            padded[i] = timeBytes[i];
        }
        for (int j = 0; j < data.length; j++) {
            padded[j + 8] = data[j];
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStorePrefix + recordIndex, true);
            // The first save adds record 1 and later saves overwrite it, so each store keeps one
            // record.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(padded, 0, padded.length);
            } else {
                rs.setRecord(1, padded, 0, padded.length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            closeAfterFailure(rs);
            return false;
        }
    }

    // Closes a store left open by a failed read or save; a store already closed is left as it is
    private void closeAfterFailure(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // Returns the internal buffer
    public byte[] getBuffer(int index) {
        // index is ignored. Every call returns the same 24-byte array.
        return buffer;
    }

    // Reads an entry of scp.pak, keeping its 2-byte length prefix
    public byte[] loadScpEntry(int fileIndex) {
        byte[] result;

        try {
            InputStream stream = ResourceLoader.class.getResourceAsStream("/r/scp.pak");
            if (stream == null) {
                return null;
            }

            byte[] lenBuf = this.getBuffer(2);
            int skipCount = 0;
            // Each pack entry is a 2-byte little-endian length followed by that many bytes.
            // Skipping reads the length and jumps over the body; skip may jump over less than
            // asked (a buffered stream stops at its buffer's end), so it is repeated until done
            // or the stream ends.
            while (skipCount < fileIndex) {
                stream.read(lenBuf, 0, 2);
                int skipLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);
                for (long left = skipLen, step; left > 0 && (step = stream.skip(left)) > 0; left -= step) {
                }
                skipCount++;
            }

            stream.read(lenBuf, 0, 2);
            int entryLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);

            // The result repeats the prefix, so a length of 5 gives 7 bytes starting 05 00. The
            // short cast keeps the low 16 bits, so lengths up to 65535 come back unchanged.
            byte[] entryData = new byte[entryLen + 2];
            ResourceLoader.writeShort(entryData, 0, (short) entryLen);
            new DataInputStream(stream).readFully(entryData, 2, entryLen);
            stream.close();
            result = entryData;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    // Reads an entry of dat.pak, keeping its 2-byte length prefix
    public byte[] loadDatEntry(int fileIndex) {
        byte[] result = null;

        try {
            // Uses the same entry layout as scp.pak.
            InputStream stream = ResourceLoader.class.getResourceAsStream("/r/dat.pak");
            if (stream == null) {
                return null;
            }

            byte[] lenBuf = this.getBuffer(2);
            int idx = 0;
            while (idx < fileIndex) {
                stream.read(lenBuf, 0, 2);
                int skipLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);
                for (long left = skipLen, step; left > 0 && (step = stream.skip(left)) > 0; left -= step) {
                }
                idx++;
            }

            stream.read(lenBuf, 0, 2);
            int dataLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);

            byte[] entry = new byte[dataLen + 2];
            ResourceLoader.writeShort(entry, 0, (short) dataLen);
            new DataInputStream(stream).readFully(entry, 2, dataLen);
            stream.close();
            result = entry;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public byte[] loadMap(int mapId, int fileIndex) {
        byte[] result = null;
        try {
            InputStream stream = ResourceLoader.class.getResourceAsStream("/r/" + mapId + ".map");
            if (stream == null) {
                return null;
            }

            byte[] lenBuf = this.getBuffer(2);
            int idx = 0;
            while (idx < fileIndex) {
                stream.read(lenBuf, 0, 2);
                int skipLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);
                for (long left = skipLen, step; left > 0 && (step = stream.skip(left)) > 0; left -= step) {
                }
                idx++;
            }

            stream.read(lenBuf, 0, 2);
            int dataLen = ResourceLoader.readUnsigned(lenBuf, 0, 2);

            // Maps 32 and 33 are read up to the end of the stream
            if (mapId == 32 || mapId == 33) {
                dataLen = stream.available();
            }

            // Unlike the pack loaders, this result has no length prefix.
            byte[] entry = new byte[dataLen];
            new DataInputStream(stream).readFully(entry, 0, dataLen);
            stream.close();
            result = entry;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public byte[] loadSprite(String spriteSet, int partIndex) {
        byte[] result = null;
        try {
            InputStream stream = ResourceLoader.class.getResourceAsStream("/r/" + spriteSet + "_" + partIndex + ".spr");
            if (stream == null) {
                return null;
            }

            // The size comes from available() on a freshly opened stream.
            int size = stream.available();
            byte[] entry = new byte[size];
            new DataInputStream(stream).readFully(entry, 0, size);
            stream.close();
            result = entry;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public int getLength(byte[] data) {
        return 0;
    }

    // Reads an unsigned little-endian integer of given byte width
    public static int readUnsigned(byte[] buffer, int offset, int byteCount) {
        int result = 0;
        int shift = 0;
        int i = 0;
        while (i < byteCount) {
            // Example: {0x34, 0x12} with width 2 gives 0x1234 = 4660. Width 4 with the top bit set
            // gives a negative int.
            result += (buffer[offset + i] & 0xFF) << shift;
            shift += 8;
            i++;
        }
        return result;
    }

    // Writes signed integer (4-byte, little-endian)
    public static int writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
        // Returns the next free offset so writes can be chained.
        return offset + 4;
    }

    // Writes signed short (little-endian)
    public static int writeShort(byte[] buffer, int offset, short val) {
        buffer[offset] = (byte) val;
        buffer[offset + 1] = (byte) (val >> 8);
        return offset + 2;
    }

    // Writes signed byte
    public static int writeByte(byte[] buffer, int offset, byte val) {
        buffer[offset] = val;
        return offset + 1;
    }

    // Reads a trimmed string from a byte array using UTF-8 encoding
    // Returns an empty string on error
    public static String readString(byte[] buffer, int offset, int length) {
        String result = "";
        try {
            // trim drops leading and trailing characters up to and including space, which removes
            // zero padding.
            result = new String(buffer, offset, length, "UTF-8").trim();
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    // Copies bytes from source array to destination array
    public static void copyBytes(byte[] src, byte[] dest, int srcOffset, int count) {
        int i = 0;
        while (i < count) {
            // Copies into dest starting at index 0. dest needs at least count elements.
            dest[i] = src[srcOffset + i];
            i++;
        }
    }
}
