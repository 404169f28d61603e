/*
 * Reads text lines from a byte stream through a reusable buffer, which fill reloads whenever
 * readLine runs out of bytes. A line ends at a line feed, and a carriage return just before it is
 * dropped. A line running past the buffer's end is gathered across refills in a growing byte
 * array. readLine and close both lock on the input stream, and after close the null buffer makes
 * readLine throw.
 */
package app.cache2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {
    public final InputStream input;
    public byte[] buf;
    public int pos;
    public int end;
    public final Charset charset;

    public LineReader(InputStream in, Charset charset) {
        this(in, 8192, charset);
    }

    /**
     * @param capacity The size of byte array.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if ((in == null) || (charset == null))
            throw new NullPointerException();
        if (capacity < 0)
            throw new IllegalArgumentException("capacity <= 0");
        // Only DiskCacheUtil.CHARSET is accepted; any other charset is rejected even if the
        // platform supports it.
        if (!charset.equals(DiskCacheUtil.CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.input = in;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    public void close() throws IOException {
        synchronized (this.input) {
            if (this.buf != null) {
                this.buf = null;
                this.input.close();
            }
        }
    }

    public final void fill() throws IOException {
        // End of stream raises EOFException instead of returning, so readLine never works on an
        // empty fill.
        int result = this.input.read(this.buf, 0, this.buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        this.pos = 0;
        this.end = result;
    }

    public static Charset getCharset(LineReader reader) {
        return reader.charset;
    }

    public boolean isEof() {
        // end is set to -1 only on the multi-buffer path just before fill, so this is true only
        // when end of stream arrived while a line was still open.
        return this.end == -1;
    }

    /**
     * Read a line.
     */
    public String readLine() throws IOException {
        synchronized (this.input) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            }

            if (this.pos >= this.end) {
                fill();
            }

            int i = this.pos;
            while (i != this.end) {
                // On the fast path, take bytes a, b, CR, LF, c, d with pos 0: the LF at index 3
                // follows a CR at index 2, so "ab" is returned and pos moves to 4.
                if (this.buf[i] == 10) {
                    int lineEnd = i;
                    if (i != this.pos)
                        if (this.buf[(i - 1)] == 13)
                            lineEnd = i - 1;
                    String resultStr = new String(this.buf, this.pos, lineEnd - this.pos, this.charset.name());
                    this.pos = (i + 1);
                    return resultStr;
                }
                i++;
            }

            ByteArrayOutputStream bufferedOutputStream = new ByteArrayOutputStream(80 + (this.end - this.pos)) {
                public String toString() {
                    int length = this.count;
                    // Drops one trailing CR, which covers a CR that ended one buffer while its LF
                    // began the next.
                    if ((length > 0) && (this.buf[(length - 1)] == 13)) {
                        length--;
                    }
                    try {
                        return new String(this.buf, 0, length, LineReader.getCharset(LineReader.this).name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                bufferedOutputStream.write(this.buf, this.pos, this.end - this.pos);
                // Setting end to -1 before fill means an EOFException here leaves isEof true, and
                // the partial line gathered so far is discarded.
                this.end = -1;
                fill();
                int k = this.pos;
                while (k != this.end)
                    if (this.buf[k] != 10) {
                        k++;
                    } else {
                        // An LF at the very start of a refill adds nothing, so the line is just
                        // the bytes already gathered.
                        if (k != this.pos) {
                            bufferedOutputStream.write(this.buf, this.pos, k - this.pos);
                        }
                        this.pos = (k + 1);
                        return bufferedOutputStream.toString();
                    }
            }
        }
    }
}
