/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

/** The player's timeline: empty before a source is prepared, one window after. */
public class Timeline {

    public static final class Window {
        public boolean isSeekable;
        public long durationMs = C.TIME_UNSET;
    }

    public static final Timeline EMPTY = new Timeline(0, false, C.TIME_UNSET);

    private final int windowCount;
    private final boolean seekable;
    private final long durationMs;

    Timeline(int windowCount, boolean seekable, long durationMs) {
        this.windowCount = windowCount;
        this.seekable = seekable;
        this.durationMs = durationMs;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex < 0 || windowIndex >= windowCount) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        window.isSeekable = seekable;
        window.durationMs = durationMs;
        return window;
    }
}
