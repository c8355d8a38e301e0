/*
 * Buffers reads from a RandomAccessFile and lets callers seek, reusing the buffer when the target
 * lies in bytes already read. bufferEnd holds the file offset just past the buffered bytes, so
 * seek can map an offset to a buffer index without asking the file. fill advances bufferEnd, and
 * resetBuffer resyncs it with the file pointer after a real seek. readInt and readLongs decode
 * big-endian values straight from the buffer when enough bytes lie ahead, and otherwise fall back
 * to read into scratch.
 */
package app.stream.bits;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BufferedRandomAccessInputStream extends InputStream {

    private RandomAccessFile file;
    private byte[] buffer;
    /**
     * validCount is the number of bytes fill placed in buffer, and bufferPos is the next one to
     * hand out.
     */
    private int bufferPos, validCount;
    private long bufferEnd;
    private byte[] scratch = new byte[32];

    public BufferedRandomAccessInputStream(RandomAccessFile file) throws IOException {
        this(file, 8192);
    }

    public BufferedRandomAccessInputStream(RandomAccessFile file, int bufferSize) throws IOException {
        this.file = file;
        // resetBuffer touches only the counters and the file pointer, so it can run before the
        // buffer is allocated.
        resetBuffer();
        this.buffer = new byte[bufferSize];
    }

    private int fill() throws IOException {
        // At end of file the old bytes and counters stay as they are, and -1 goes back to the
        // caller.
        int result = file.read(buffer);
        if (result >= 0) {
            bufferEnd += result;
            validCount = result;
            bufferPos = 0;
        }
        return result;
    }

    private void resetBuffer() throws IOException {
        validCount = bufferPos = 0;
        bufferEnd = file.getFilePointer();
    }

    private static final int bytesToInt(byte[] b, int i) throws IOException {
        int c0 = b[i] & 0xFF;
        int c1 = b[i + 1] & 0xFF;
        int c2 = b[i + 2] & 0xFF;
        int c3 = b[i + 3] & 0xFF;
        if ((c0 | c1 | c2 | c3) < 0) {
            throw new EOFException();
        }
        return (c0 << 24) + (c1 << 16) + (c2 << 8) + (c3 << 0);
    }

    private static final long bytesToLong(byte[] b, int i) {
        // The top byte needs no mask because its sign bits are shifted out past bit 63.
        return ((long) b[i] << 56)
                + ((long) (b[i + 1] & 0xFF) << 48)
                + ((long) (b[i + 2] & 0xFF) << 40)
                + ((long) (b[i + 3] & 0xFF) << 32)
                + ((long) (b[i + 4] & 0xFF) << 24)
                + ((b[i + 5] & 0xFF) << 16)
                + ((b[i + 6] & 0xFF) << 8)
                + ((b[i + 7] & 0xFF) << 0);
    }

    public void seek(long offset) throws IOException {
        // Distance back from the buffer end. Example: bufferEnd 2000, validCount 1000, offset
        // 1500 gives 500, so bufferPos 500; outside the range the file is seeked and the buffer
        // emptied.
        long skippedBytes = bufferEnd - offset;
        if (skippedBytes < 0 || skippedBytes > validCount) {
            file.seek(offset);
            resetBuffer();
        } else {
            bufferPos = validCount - (int) skippedBytes;
        }
    }

    public final int readInt() throws IOException {
        // The strict < sends the case of exactly four buffered bytes down the slower path, which
        // still returns them. Fewer than four bytes before end of file raise an IOException.
        if (bufferPos + 4 < validCount) {
            int result = bytesToInt(buffer, bufferPos);
            bufferPos += 4;
            return result;
        } else {
            if (read(scratch, 0, 4) == 4) {
                return bytesToInt(scratch, 0);
            }
        }
        throw new IOException();
    }

    @Override
    public final int read() throws IOException {
        if (bufferPos >= validCount) {
            if (fill() < 0) {
                return -1;
            }
        }
        if (validCount == 0) {
            return -1;
        }
        return buffer[bufferPos++] & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bufferPos >= validCount) {
            if (fill() < 0) {
                return -1;
            }
        }
        if (validCount == 0) {
            return -1;
        }
        int i = 0;
        for (i = 0; i < length; ) {
            // Check if the buffered stream is exhausted, then read more
            if (bufferPos >= validCount) {
                if (fill() < 0) {
                    return i;
                }
            }

            // Copies as much as both the request and the buffer allow. A partial count comes back
            // when the file ends mid-request.
            int copyAmount = Math.min(length - i, validCount - bufferPos);
            System.arraycopy(buffer, bufferPos, bytes, offset + i, copyAmount);
            bufferPos += copyAmount;
            i += copyAmount;
        }
        return i;
    }

    public int readLongs(long[] arr) throws IOException {

        final int len = arr.length * 8;
        byte[] barr;
        int pos;

        if (bufferPos + len < validCount) {
            // perform read in the buffer:
            barr = buffer;
            pos = bufferPos;
            bufferPos += len;
        } else {
            // not enough buffered bytes: read into a separate array
            barr = (len > scratch.length) ? new byte[len] : scratch;
            if (read(barr, 0, len) != len) {
                throw new IOException();
            }
            pos = 0;
        }
        for (int i = 0; i < arr.length; i++) {
            arr[i] = bytesToLong(barr, pos + (i * 8));
        }
        return arr.length;
    }

    @Override
    public void close() throws IOException {
        file.close();
        buffer = null;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
