/*
 * Checks ResourceLoader against the raw bytes of dat.pak read from the classpath. Entries are
 * walked by hand and compared with what the loader returns. The byte readers and writers are also
 * checked on fixed arrays.
 */
package velmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * Pack parsing: entry N of dat.pak and scp.pak is found by skipping N length-prefixed entries and
 * comes back with its 2-byte length prefix; numbers are little-endian.
 */
public class PackTest {

    @Test
    public void entriesByIndexKeepTheirPrefix() throws Exception {
        ResourceLoader loader = new ResourceLoader();
        byte[] pak = read("/r/dat.pak");
        // Each entry takes its 2-byte length plus 2 bytes. The assert after the loop shows the
        // pack holds exactly the nine entries 0..8.
        int offset = 0;
        for (int n = 0; n <= 8; n++) {
            int len = ResourceLoader.readUnsigned(pak, offset, 2);
            byte[] expected = new byte[len + 2];
            System.arraycopy(pak, offset, expected, 0, len + 2);
            assertArrayEquals("dat entry " + n, expected, loader.loadDatEntry(n));
            offset += len + 2;
        }
        assertEquals(pak.length, offset);
        // The ending texts (entry 0): five strings, each a 2-byte length and its bytes.
        byte[] texts = loader.loadDatEntry(0);
        // Starting at 2 skips the entry's own prefix. The five strings must then use up the rest
        // of the entry exactly.
        int at = 2;
        for (int i = 0; i < 5; i++) {
            at += 2 + ResourceLoader.readUnsigned(texts, at, 2);
        }
        assertEquals(texts.length, at);

        byte[] tutorial = loader.loadScpEntry(38);
        // A script entry's prefix equals its length less the 2 prefix bytes.
        assertEquals(tutorial.length - 2, ResourceLoader.readUnsigned(tutorial, 0, 2));
        assertEquals("HO SCRIPT", ResourceLoader.readString(tutorial, 2, 9));
    }

    @Test
    public void numbersAreLittleEndian() {
        byte[] b = {0x34, 0x12, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        assertEquals(0x1234, ResourceLoader.readUnsigned(b, 0, 2));
        assertEquals(0x34, ResourceLoader.readUnsigned(b, 0, 1));
        assertEquals(0xFFFF, ResourceLoader.readUnsigned(b, 2, 2));
        // Four 0xFF bytes fill all 32 bits of the int result, so it reads as -1, not 0xFFFFFFFF.
        assertEquals(-1, ResourceLoader.readUnsigned(b, 2, 4));
        byte[] w = new byte[6];
        // Both writers put the low byte first and return the offset just past what they wrote:
        // 0+4=4, then 4+2=6.
        assertEquals(4, ResourceLoader.writeInt(w, 0, 0x01020304));
        assertEquals(6, ResourceLoader.writeShort(w, 4, (short) 0x0506));
        assertArrayEquals(new byte[] {4, 3, 2, 1, 6, 5}, w);
    }

    static byte[] read(String name) throws Exception {
        InputStream in = PackTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reading stops once read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
