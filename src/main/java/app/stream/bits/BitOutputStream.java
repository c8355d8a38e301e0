package app.stream.bits;

import app.messages.StreamErrors;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bits most significant first; bitsLeft counts free bits of the byte in bitBuffer, 8
 * meaning empty.
 */
public class BitOutputStream implements Flushable, Closeable {

    private OutputStream out;
    private byte[] buffer;
    private byte[] scratch = new byte[128];
    private int bufferPos;
    private int bufferRemaining;
    private int bitBuffer;
    private int bitsLeft;

    public BitOutputStream(OutputStream out) {
        this.out = out;
        buffer = new byte[16384];
        bufferRemaining = buffer.length;
        bitsLeft = 8;
    }

    private int padToByte() throws IOException {
        if (bitsLeft != 8) {
            return putBits(0, bitsLeft); // fill the current byte with zero bits
        } // else:
        return 0; // no padding needed
    }

    private void writeByte(int b) throws IOException {
        // The test runs before the decrement; on a full buffer the whole buffer is written and b
        // becomes its first byte, hence length - 1.
        if (bufferRemaining-- == 0) {
            if (out == null) {
                bufferRemaining = 0;
                throw new IOException(StreamErrors.BitOutputStream_Error_ArrayFull.message);
            }
            if (buffer == null) {
                out.write(b);
                bufferRemaining = 0;
                return;
            }
            out.write(buffer);
            bufferRemaining = buffer.length - 1; // reset remaining bytes with one buffered
            bufferPos = 0;
        }
        buffer[bufferPos++] = (byte) b; // new byte
    }

    private int putBits(int n, int k) throws IOException {
        // Needs k <= bitsLeft. Example: bitsLeft 8, n 0b101, k 3 gives bitBuffer 0b10100000 and
        // bitsLeft 5.
        n = bitBuffer |= (n & (1 << k) - 1) << (bitsLeft -= k); // write the new 'bits to go' count and bit reassembly
        if (bitsLeft == 0) { // flush
            writeByte(n);
            bitsLeft = 8; // reset the 'bits to go' count
            bitBuffer = 0;
        }
        return k;
    }

    public int writeBit(int n) throws IOException {
        return putBits(n, 1);
    }


    @Override
    public void close() throws IOException {
        // Must come before closing so the padded last byte and buffered bytes reach out.
        try {
            flush(); // we need to close and flush the stream
        } finally {
            out.close();
        }
        out = null;
        buffer = null;
        scratch = null;
    }

    /**
     * Splits into top bits that fill the current byte, whole bytes, then the tail. Example:
     * bitsLeft 5, k 20 gives 5 + 8 + 7 bits. scratch limits this to 128 bytes.
     */
    public int writeWideBits(int n, final int k) throws IOException {

        if (k <= bitsLeft) { // low number of bits?
            return putBits(n, k);
        } // else:
        int tailBits = (k - bitsLeft) & 7, i = (k - bitsLeft) >> 3;
        if (tailBits != 0) {
            scratch[i] = (byte) n;
            n = n >> tailBits;
        }
        for (int j = i - 1; j >= 0; j--) {
            scratch[j] = (byte) n;
            n = n >>> 8;
        }
        putBits(n, bitsLeft); // flush
        for (int j = 0; j < i; j++) {
            writeByte(scratch[j]);
        }
        if (tailBits != 0) {
            // putBits masks off the sign extension of the byte, keeping only the low tailBits bits.
            putBits(scratch[i], tailBits); // remaining low bits
        }

        return k;
    }

    @Override
    public void flush() throws IOException {
        // Pads a partial byte with zeros, so calling this mid-stream leaves the next bits on a
        // byte boundary.
        padToByte();
        out.write(buffer, 0, bufferPos);
        bufferPos = 0;
        bufferRemaining = buffer.length;
        out.flush();
    }

}
