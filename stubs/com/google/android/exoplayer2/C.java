/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
