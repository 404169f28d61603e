/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    /** The renderer failure, for {@link #TYPE_RENDERER}. */
    public Exception getRendererException() {
        return type == TYPE_RENDERER && getCause() instanceof Exception ? (Exception) getCause() : null;
    }
}
