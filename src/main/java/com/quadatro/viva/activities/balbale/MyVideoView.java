/*
 * VideoView that informs an optional listener after each start or pause call; with no listener set
 * it behaves as a plain VideoView.
 */
package com.quadatro.viva.activities.balbale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }

    /**
     * May be null; both overrides check it before calling.
     */
    public PlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
        // The listener is called after the superclass call, so playback has already been paused.
        super.pause();
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onPlay();
        }
    }
}
