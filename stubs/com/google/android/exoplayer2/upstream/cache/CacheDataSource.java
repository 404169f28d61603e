/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;

/**
 * Reads a key from the cache when it is complete there; otherwise reads upstream and writes what
 * it reads to the cache sink, which commits once the stream reaches its end.
 */
public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    private final int flags;
    private final EventListener eventListener;
    private DataSource current;
    private boolean writing;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
                           DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
        this.eventListener = eventListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        File cached = cache.getFile(dataSpec.uri.toString());
        if (cached.exists()) {
            current = cacheReadDataSource;
            writing = false;
            long length = current.open(new DataSpec(Uri.fromFile(cached)));
            if (eventListener != null) {
                eventListener.onCachedBytesRead(cached.length(), length);
            }
            return length;
        }
        current = upstream;
        long length = upstream.open(dataSpec);
        writing = cacheWriteDataSink != null;
        if (writing) {
            cacheWriteDataSink.open(dataSpec);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = current.read(buffer, offset, length);
        if (writing) {
            if (read > 0) {
                cacheWriteDataSink.write(buffer, offset, read);
            } else if (read < 0 && cacheWriteDataSink instanceof CacheDataSink) {
                ((CacheDataSink) cacheWriteDataSink).commit();
                writing = false;
            }
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        try {
            if (current != null) {
                current.close();
            }
        } finally {
            current = null;
            if (writing) {
                writing = false;
                cacheWriteDataSink.close();
            }
        }
    }
}
