/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements ExoTrackSelection {

    public static final class Factory implements ExoTrackSelection.Factory {
        public Factory() {
        }
    }
}
