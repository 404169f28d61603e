/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes what is read into a temporary file and hands it to the cache when complete. */
public final class CacheDataSink implements DataSink {
    private final Cache cache;
    private final long fragmentSize;
    private String key;
    private File temp;
    private FileOutputStream out;

    public CacheDataSink(Cache cache, long fragmentSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        key = dataSpec.uri.toString();
        File target = cache.getFile(key);
        temp = new File(target.getParentFile(), target.getName() + ".tmp");
        out = new FileOutputStream(temp);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }

    /** Closing after the whole stream was written commits it. */
    public void commit() throws IOException {
        out.close();
        out = null;
        cache.commitFile(key, temp);
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
            temp.delete();
        }
    }
}
