/*
 * Checks BitOutputStream and BitInputStream against each other. Random fields of 1 to 32 bits,
 * mixed with single bits, must read back in write order with the same values. A flush in
 * mid-stream must pad the partial byte with zero bits, so later writes start on a byte boundary.
 */
package app.stream.bits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

public class BitStreamTest {

    @Test
    public void fieldsOfAnyWidthComeBackIdentical() throws IOException {
        // Enough fields to pass the 16384 byte buffers of both streams.
        int count = 20000;
        int[] widths = new int[count], values = new int[count];
        Random random = new Random(7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        for (int i = 0; i < count; i++) {
            // Width 0 stands for a single writeBit.
            widths[i] = random.nextInt(33);
            if (widths[i] == 0) {
                values[i] = random.nextInt(2);
                out.writeBit(values[i]);
            } else {
                // The unsigned shift keeps the top widths[i] bits of a random int, so the value
                // always fits its width; at width 32 the shift is zero and full signed ints,
                // negatives included, go through.
                values[i] = random.nextInt() >>> (32 - widths[i]);
                out.writeWideBits(values[i], widths[i]);
            }
        }
        out.close();
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (int i = 0; i < count; i++) {
            int value = widths[i] == 0 ? in.readBit() : in.readWideBits(widths[i]);
            assertEquals("field " + i, values[i], value);
        }
    }

    @Test
    public void flushPadsTheLastByteWithZeros() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        out.writeWideBits(0b101, 3);
        out.flush();
        out.writeBit(1);
        out.writeWideBits(-1, 8);
        out.flush();
        // Trace: 101 padded gives 10100000 = 0xA0; bit 1 then eight ones fill 0xFF and leave a
        // lone 1, padded to 10000000 = 0x80. Read as 24 bits these are 0xA0FF80, and nothing is
        // left for another bit.
        assertArrayEquals(new byte[] {(byte) 0xA0, (byte) 0xFF, (byte) 0x80}, bytes.toByteArray());
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(0xA0FF80, in.readWideBits(24));
        assertThrows(EOFException.class, () -> in.readBit());
    }
}
