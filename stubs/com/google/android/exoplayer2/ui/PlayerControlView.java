/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.Player;

/** A play and a pause button over the video, shown and hidden by {@link PlayerView}. */
public class PlayerControlView extends FrameLayout implements Player.Listener {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final ImageButton playButton;
    private final ImageButton pauseButton;
    private Player player;
    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new ImageButton(context);
        playButton.setId(R.id.exo_play);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    player.prepare();
                }
                player.setPlayWhenReady(true);
            }
        });
        pauseButton = new ImageButton(context);
        pauseButton.setId(R.id.exo_pause);
        pauseButton.setImageResource(android.R.drawable.ic_media_pause);
        pauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(playButton, params);
        addView(pauseButton, new LayoutParams(params));
        updateButtons();
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        updateButtons();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateButtons();
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void updateButtons() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        updateButtons();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        updateButtons();
    }
}
