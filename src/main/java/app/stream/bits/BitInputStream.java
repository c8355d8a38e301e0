/*
 * Reads bit fields, most significant bit first, from a byte stream fetched in 16384-byte chunks.
 * readBits takes bits from the current byte or loads the next one via nextByte, and readWideBits
 * joins leftover bits, whole bytes and a tail. flush discards both the buffered bytes and any
 * pending bits.
 */
package app.stream.bits;

import java.io.Closeable;
import java.io.EOFException;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public class BitInputStream implements Flushable, Closeable {

    private InputStream in;
    private byte[] buffer;
    private int bufferPos;
    private int bytesAvailable;
    private int bitBuffer;
    private int bitsLeft;

    public BitInputStream(InputStream in) {
        this.in = in;
        buffer = new byte[16384];
    }

    private int nextByte() throws IOException {
        if (bytesAvailable == 0) {
            if ((bytesAvailable = in.read(buffer)) == -1) {
                bytesAvailable = 0;
                throw new EOFException();
            }
            bufferPos = 0;
        }
        bytesAvailable--;
        return buffer[bufferPos++] & 0xFF; // next byte
    }

    private int readBits(int n) throws IOException {
        if (n == 0) {
            return 0;
        }
        if (bitsLeft != 0) {
            // Callers must keep n within bitsLeft here; the shift drops the bits already consumed,
            // and the mask keeps the low n.
            return bitBuffer >>> (bitsLeft -= n) & (1 << n) - 1;
        }
        // load the next byte, bits are taken from the most significant end
        return (bitBuffer = nextByte()) >>> (bitsLeft = 8 - n) & (1 << n) - 1;
    }

    public int readBit() throws IOException {
        return readBits(1);
    }

    @Override
    public void close() throws IOException {
        in.close();
        in = null;
        buffer = null;
    }

    public int readWideBits(int n) throws IOException {
        if (n <= bitsLeft) {
            return readBits(n);	 // low number of bits?
        } // other case:
        // Example: bitsLeft 3 and n 14 give k 11. That reads the 3 leftover bits, then one whole
        // byte, then 3 bits of a newly loaded byte, joined as r << 3 | tail.
        int k = n - bitsLeft;
        int r = readBits(bitsLeft);
        n = k >> 3; // bytes
        while (n-- != 0) {
            r = r << 8 | nextByte(); // reassembly int
        }
        return readBits(k & 7) | r << (k & 7);
    }

    @Override
    public void flush() {
        bytesAvailable = 0;
        bufferPos = 0;
        bitsLeft = 0;
    }

}
