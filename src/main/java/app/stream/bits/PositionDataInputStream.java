/*
 * Wraps a byte stream as a DataInput that counts the bytes it consumes in position. Bytes taken
 * through read, skip or readFully advance the counter after the call. The single-byte and two-byte
 * readers read from the wrapped stream directly and add their own count. seek works only over
 * PagedRandomAccessStream or BufferedRandomAccessInputStream, and it sets the counter and moves
 * the wrapped stream together. Multi-byte values are decoded big-endian.
 */
package app.stream.bits;

import app.messages.StreamErrors;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PositionDataInputStream extends FilterInputStream implements DataInput {

    private final byte[] scratch = new byte[32];
	private long position = 0;

	private final static int //
	bytesToInt(byte[] b, int i) throws IOException {

		final int //
		c0 = b[i] & 0xFF,
		c1 = b[i + 1] & 0xFF,
		c2 = b[i + 2] & 0xFF,
		c3 = b[i + 3] & 0xFF;

		if ((c0 | c1 | c2 | c3) < 0) {
			throw new EOFException();
		}

		return (c0 << 24) + (c1 << 16) + (c2 << 8) + (c3 << 0);
	}

	private final static long //
	bytesToLong(byte[] b, int i) {

		return ((long) b[i] << 56) //
		 + ((long) (b[i + 1] & 0xFF) << 48) //
		 + ((long) (b[i + 2] & 0xFF) << 40) //
		 + ((long) (b[i + 3] & 0xFF) << 32) //
		 + ((long) (b[i + 4] & 0xFF) << 24) //
		 + ((b[i + 5] & 0xFF) << 16) //
		 + ((b[i + 6] & 0xFF) << 8) //
		 + ((b[i + 7] & 0xFF) << 0);

	}

	public PositionDataInputStream(InputStream in) {
		super(in);
	}

	public long getPosition() {
		return position;
	}

	public void seek(long position) throws IOException {
		// For any other wrapped stream, seek throws and position stays unchanged.
		if (in instanceof PagedRandomAccessStream) {
			this.position = position;
			((PagedRandomAccessStream) in).seek(position);
		} else if (in instanceof BufferedRandomAccessInputStream) {
			this.position = position;
			((BufferedRandomAccessInputStream) in).seek(position);
		} else {
			throw new UnsupportedOperationException(StreamErrors.PositionInputStream_seek.message);
		}
	}

	public final int skipFully(long n) throws IOException {
		int total = 0;
		int cur = 0;

		// Loops because one skip may move fewer bytes than requested. It stops early when skip
		// returns 0, so the result can be below n at end of stream.
		while ((total < n) && ((cur = (int) skip(n - total)) > 0)) {
			total += cur;
		}

		return total;
	}

	@Override
	public void mark(int readlimit) {
		throw new UnsupportedOperationException(StreamErrors.PositionInputStream_mark.message);
	}

	@Override
	public int read() throws IOException {
		// Counts only bytes actually returned, so -1 at end of stream leaves position unchanged.
		int r = super.read();
		if (r != -1) {
			position += 1;
		}
		return r;
	}

	@Override
	public boolean readBoolean() throws IOException {
		int ch = this.in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		position += 1;
		return ch != 0;
	}

	@Override
	public byte readByte() throws IOException {
		int ch = this.in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		position += 1;
		return (byte) ch;
	}

	@Override
	public char readChar() throws IOException {
		int c1 = this.in.read();
		int c0 = this.in.read();
		// The OR of the two results is negative only if either read hit end of stream. In that
		// case position is not advanced, even if the first byte was consumed.
		if ((c1 | c0) < 0) {
			throw new EOFException();
		}
		position += 2;
		// Example: bytes 0x12 then 0x34 give 0x1234.
		return (char) ((c1 << 8) + (c0 << 0));
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	@Override
	public final int readInt() throws IOException {
		// position advances through read(byte[], int, int), which readFully calls until all four
		// bytes arrive.
		readFully(scratch, 0, 4);
        return bytesToInt(scratch, 0);
    }

	@Override
	public String readLine() throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public final long readLong() throws IOException {
		readFully(scratch, 0, 8);
        return bytesToLong(scratch, 0);
    }

	@Override
	public short readShort() throws IOException {
		int c1 = this.in.read();
		int c0 = this.in.read();
		if ((c1 | c0) < 0) {
			throw new EOFException();
		}
		position += 2;
		return (short) ((c1 << 8) + (c0 << 0));
	}

	@Override
	public String readUTF() throws IOException {
		// Passing this routes the length and body reads back through these methods, so position
		// covers the whole string.
		return DataInputStream.readUTF(this);
	}

	@Override
	public final int readUnsignedByte() throws IOException {
		int ch = this.in.read();
		if (ch < 0) {
			throw new EOFException();
		}
		position += 1;
		return ch;
	}

	@Override
	public int readUnsignedShort() throws IOException {
		int c1 = this.in.read();
		int c0 = this.in.read();
		if ((c1 | c0) < 0) {
			throw new EOFException();
		}
		position += 2;
		return (c1 << 8) + (c0 << 0);
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException(StreamErrors.PositionInputStream_reset.message);
	}

	@Override
	public long skip(long n) throws IOException {
		// Adds whatever the wrapped stream reports as skipped, which may be less than n.
		long skipped = super.skip(n);
		position += skipped;
		return skipped;
	}

	@Override
	public final int skipBytes(int n) throws IOException {
		int total = 0;
		int cur = 0;

		while ((total < n) && ((cur = (int) skip(n - total)) > 0)) {
			total += cur;
		}

		return total;
	}

	@Override
	public final void readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        int count;
        while(n < len){
            // read may return fewer bytes than asked, so the loop continues until len bytes are in
            // place. A -1 before that raises EOFException, after position has already counted the
            // bytes read so far.
            count = read(b, off + n, len - n);
            if(count < 0){
                throw new EOFException();
            }
            n += count;
        }
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int r = super.read(b, off, len);
		if (r != -1) {
			position += r;
		}
		return r;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

}
