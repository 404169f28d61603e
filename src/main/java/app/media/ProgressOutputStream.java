/*
 * Wraps an output stream and, after each write, reports the bytes passed on so far, the expected
 * total and a whole-number percent to a progress listener.
 */
package app.media;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {
    public long bytesWritten;
    public final ProgressRequestBody.ProgressListener listener;
    public final OutputStream out;
    public long totalBytes;

    public ProgressOutputStream(OutputStream out, ProgressRequestBody.ProgressListener progressListener, long totalBytes) {
        this.out = out;
        this.listener = progressListener;
        this.totalBytes = totalBytes;
    }

    @Override
    public void close() throws IOException {
        if (this.out != null) {
            this.out.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.out != null) {
            this.out.flush();
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        this.out.write(buffer, offset, count);
        // a negative total means the size is unknown
        if (this.totalBytes < 0) {
            // The count is not advanced, so every call reports the same -1, -1, 0.
            this.listener.onProgress(-1, -1, 0);
            return;
        }
        // For a valid offset and count, count is at most buffer.length, so both branches add
        // count.
        if (count < buffer.length) {
            this.bytesWritten += count;
        } else {
            this.bytesWritten += buffer.length;
        }
        // The percent is computed in long before the cast: 500 of 2000 bytes gives 50000 / 2000 =
        // 25.
        this.listener.onProgress(this.bytesWritten, this.totalBytes, (int) ((this.bytesWritten * 100) / this.totalBytes));
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.out.write(oneByte);
        if (this.totalBytes < 0) {
            this.listener.onProgress(-1, -1, 0);
            return;
        }
        this.bytesWritten++;
        this.listener.onProgress(this.bytesWritten, this.totalBytes, (int) ((this.bytesWritten * 100) / this.totalBytes));
    }
}
