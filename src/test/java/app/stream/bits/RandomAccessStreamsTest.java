/*
 * Runs one read-and-seek script through PositionDataInputStream over two random-access sources, a
 * buffered one and a paged one, each reading a 203-byte random file. Every value is compared with
 * a ByteBuffer view of the same bytes, which reads big-endian by default. Two more tests check
 * that seek on a plain stream is refused and that readLongs fills arrays inside, up to and across
 * a 64-byte buffer.
 */
package app.stream.bits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomAccessStreamsTest {

    /**
     * 203 = 12 * 16 + 11, so with 16-byte pages the last page holds only 11 bytes, and the file
     * length is no multiple of 4 or 8.
     */
    private static final int LENGTH = 203;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;
    private ByteBuffer expected;

    @Before
    public void writeFile() throws IOException {
        byte[] data = new byte[LENGTH];
        new Random(3).nextBytes(data);
        file = folder.newFile();
        Files.write(file.toPath(), data);
        expected = ByteBuffer.wrap(data);
    }

    /**
     * Buffer and pages hold 16 bytes, so the reads below cross their edges.
     */
    private void check(PositionDataInputStream in) throws IOException {
        for (int i = 0; i < 10; i++) {
            assertEquals(expected.getInt(i * 4), in.readInt());
        }
        assertEquals(expected.getShort(40), in.readShort());
        assertEquals(expected.get(42) & 0xFF, in.read());
        assertEquals(43, in.getPosition());
        // Seeks go both ways and cross edges: 13 reads bytes 13..20 across 16, 30 reads 30..37
        // across 32, and 195 reads 195..202, ending on the last byte, so the next read() reports
        // end.
        for (int p : new int[] {13, 3, 30, 31, 14, 100, 96, 0, 195}) {
            in.seek(p);
            assertEquals(expected.getLong(p), in.readLong());
            assertEquals(p + 8, in.getPosition());
        }
        assertEquals(-1, in.read());
        // At 200 only 3 bytes remain for a 4-byte int; a seek past the end at 208 is allowed but
        // yields -1 and EOF.
        in.seek(LENGTH - 3);
        assertThrows(EOFException.class, () -> in.readInt());
        in.seek(LENGTH + 5);
        assertEquals(-1, in.read());
        assertThrows(EOFException.class, () -> in.readInt());
        in.close();
    }

    @Test
    public void readsAndSeeksOverBufferedStream() throws IOException {
        check(new PositionDataInputStream(
                new BufferedRandomAccessInputStream(new RandomAccessFile(file, "r"), 16)));
    }

    @Test
    public void readsAndSeeksOverPagedStream() throws IOException {
        check(new PositionDataInputStream(new PagedRandomAccessStream(new RandomAccessFile(file, "r"), 16)));
    }

    @Test
    public void seekNeedsARandomAccessStream() {
        PositionDataInputStream in = new PositionDataInputStream(new ByteArrayInputStream(new byte[8]));
        assertThrows(UnsupportedOperationException.class, () -> in.seek(0));
    }

    @Test
    public void readLongsInsideAndAcrossTheBuffer() throws IOException {
        BufferedRandomAccessInputStream in = new BufferedRandomAccessInputStream(new RandomAccessFile(file, "r"), 64);
        // With a 64-byte buffer, buffered reads bytes 0..15, wide reads 16..63 up to the buffer's
        // end, and narrow reads 64..71 from the next fill.
        long[] buffered = new long[2], wide = new long[6], narrow = new long[1];
        in.readLongs(buffered);
        in.readLongs(wide);
        in.readLongs(narrow);
        assertArrayEquals(new long[] {expected.getLong(0), expected.getLong(8)}, buffered);
        for (int i = 0; i < wide.length; i++) {
            assertEquals(expected.getLong(16 + i * 8), wide[i]);
        }
        assertEquals(expected.getLong(64), narrow[0]);
        in.seek(LENGTH - 20);
        // From 183 only 20 bytes remain, short of the 24 that three longs need.
        assertThrows(IOException.class, () -> in.readLongs(new long[3]));
        in.close();
    }
}
