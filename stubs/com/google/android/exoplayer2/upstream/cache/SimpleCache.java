/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;

import java.io.File;

/** Keeps one file per key in a folder; the evictor trims the folder after each addition. */
public final class SimpleCache implements Cache {
    private final File directory;
    private final CacheEvictor evictor;
    private boolean released;

    public SimpleCache(File directory, CacheEvictor evictor, StandaloneDatabaseProvider databaseProvider) {
        this.directory = directory;
        this.evictor = evictor;
        directory.mkdirs();
    }

    @Override
    public synchronized File getFile(String key) {
        return new File(directory, Integer.toHexString(key.hashCode()) + ".cache");
    }

    @Override
    public synchronized void commitFile(String key, File written) {
        if (released) {
            written.delete();
            return;
        }
        File target = getFile(key);
        target.delete();
        if (written.renameTo(target)) {
            target.setLastModified(System.currentTimeMillis());
            evictor.onFileAdded(directory);
        }
    }

    @Override
    public synchronized void release() {
        released = true;
    }
}
