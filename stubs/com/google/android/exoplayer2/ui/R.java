/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.view.View;

/** Ids of the views the player UI makes in code. */
public final class R {

    private R() {
    }

    public static final class id {
        public static final int exo_play = View.generateViewId();
        public static final int exo_pause = View.generateViewId();

        private id() {
        }
    }
}
