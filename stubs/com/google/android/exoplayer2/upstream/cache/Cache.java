/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {

    /** The file that holds the complete data for a key (it may not exist yet). */
    File getFile(String key);

    /** Moves a fully written temporary file into place for the key. */
    void commitFile(String key, File written);

    void release();
}
