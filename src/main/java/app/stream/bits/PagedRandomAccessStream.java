/*
 * Reads a file through fixed-size pages kept in a map from page index to soft references, so the
 * garbage collector may reclaim pages that loadPage then reads again. position is the logical read
 * offset, and currentPage is the page it falls in. lastReadPos is where the file pointer is, which
 * lets loadPage skip a seek for consecutive pages. The file length is taken once at construction
 * and bounds both read methods.
 */
package app.stream.bits;

import collections.primitive.LongObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;

public class PagedRandomAccessStream extends InputStream {
	RandomAccessFile file;
	int pageSize;
	long length;

    LongObjectMap<SoftReference<Page>> pageCache = new LongObjectMap<>();
    Page currentPage;
    long lastReadPos, position;

    private class Page {
        long offset;
        int size;
        byte[] data;

        public Page() {
            data = new byte[pageSize];
        }
    }

    public PagedRandomAccessStream(RandomAccessFile file, int pageSize) throws IOException {
        this.pageSize = pageSize;
        this.file = file;
        this.length = file.length();
    }

    private Page loadPage(long position) throws IOException {
        // Example: pageSize 4096 and position 10000 give page 2, read from file offset 8192.
        long page = position / pageSize;
        SoftReference<Page> pageRef = pageCache.get(page);
        Page result = pageRef != null ? pageRef.get() : null;
        if (result != null) {
            return result;
        }
        position = page * pageSize;
        if (position != lastReadPos) {
            file.seek(position);
            lastReadPos = position;
        }
        result = new Page();
        int read = file.read(result.data);
        if (read >= 0) {
            result.offset = lastReadPos;
            result.size = read;
            lastReadPos += read;
        }
        pageCache.put(page, new SoftReference<>(result));
        return result;
    }

    public void seek(long position) throws IOException {
        this.position = position;
        // Dropping the current page makes the next read look up the page for the new position,
        // even when it lies before the old page's offset.
        this.currentPage = null;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public final int read() throws IOException {
        if (position >= length) {
            return -1;
        }
        // A position at or past the end of the page's loaded bytes switches to the page holding
        // it.
        if (currentPage == null || position - currentPage.offset >= currentPage.size) {
            currentPage = loadPage(position);
        }
        return currentPage.data[(int) (position++ - currentPage.offset)] & 0xFF;

    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        } else if (position >= length) {
            return -1;
        }
        int c;
        for (c = 0; c < len; ) {
            if (position == length) {
                break;
            }
            if (currentPage == null || position - currentPage.offset >= currentPage.size) {
                currentPage = loadPage(position);
            }
            int start = (int) (position - currentPage.offset);
            // Each pass copies at most up to the end of the current page, so a request spanning
            // pages takes one pass per page.
            int read = Math.min(len - c, currentPage.size - start);
            System.arraycopy(currentPage.data, start, b, off + c, read);
            c += read;
            position += read;
        }
        return c;
    }

}
