/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player built by {@link ExoPlayer.Builder}: IDLE until prepared with a source, BUFFERING
 * while MediaPlayer prepares, READY once it can play, ENDED when playback completes. Playback
 * runs while playWhenReady is set and the state is READY.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Context context;
    private final TrackSelector trackSelector;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private MediaSource mediaSource;
    private SurfaceHolder surfaceHolder;
    private android.media.AudioAttributes audioAttributes;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long pendingSeekMs = C.TIME_UNSET;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private Timeline timeline = Timeline.EMPTY;

    ExoPlayerImpl(Context context, TrackSelector trackSelector) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource) {
        setMediaSource(mediaSource, true);
    }

    @Override
    public void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        releaseMediaPlayer();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            pendingSeekMs = C.TIME_UNSET;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void prepare() {
        if (mediaSource == null || mediaPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            if (audioAttributes != null) {
                player.setAudioAttributes(audioAttributes);
            }
            player.setDataSource(context, mediaSource.getMediaItem().localConfiguration.uri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setVolume(volume, volume);
            player.setOnPreparedListener(mp -> onPrepared(mp));
            player.setOnCompletionListener(mp -> {
                if (mp == mediaPlayer) {
                    setState(STATE_ENDED);
                    notifyIsPlaying();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                            "MediaPlayer error " + what + "/" + extra, null));
                }
                return true;
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                for (Listener listener : listeners) {
                    listener.onSurfaceSizeChanged(width, height);
                }
            });
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e.getMessage(), e));
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        long duration = mp.getDuration();
        timeline = new Timeline(1, duration > 0, duration > 0 ? duration : C.TIME_UNSET);
        for (Listener listener : listeners) {
            listener.onTimelineChanged(timeline, 0);
        }
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).onTracksKnown(mp.getTrackInfo());
        }
        for (Listener listener : listeners) {
            listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
        }
        if (pendingSeekMs != C.TIME_UNSET) {
            mp.seekTo((int) pendingSeekMs);
            pendingSeekMs = C.TIME_UNSET;
        }
        applyPlaybackParameters();
        setState(STATE_READY);
        if (playWhenReady) {
            mp.start();
            notifyIsPlaying();
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        for (Listener listener : listeners) {
            listener.onPlayerErrorChanged(error);
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void notifyIsPlaying() {
        boolean playing = isPlaying();
        for (Listener listener : listeners) {
            listener.onIsPlayingChanged(playing);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            if (playWhenReady) {
                if (state == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                    setState(STATE_READY);
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            notifyIsPlaying();
        }
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_READY && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                    notifyIsPlaying();
                }
            }
            for (Listener listener : listeners) {
                listener.onSeekProcessed();
            }
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public void seekToDefaultPosition(int mediaItemIndex) {
        seekTo(0);
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null && state != STATE_IDLE && state != STATE_BUFFERING) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingSeekMs != C.TIME_UNSET ? pendingSeekMs : 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            int duration = mediaPlayer.getDuration();
            return duration > 0 ? duration : C.TIME_UNSET;
        }
        return C.TIME_UNSET;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return 0;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        for (Listener listener : listeners) {
            listener.onVolumeChanged(volume);
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        applyPlaybackParameters();
        for (Listener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    private void applyPlaybackParameters() {
        if (mediaPlayer == null || state == STATE_IDLE || Build.VERSION.SDK_INT < 23) {
            return;
        }
        boolean wasPlaying = mediaPlayer.isPlaying();
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playbackParameters.speed));
        // Setting a speed starts a paused MediaPlayer, so it is paused again.
        if (!wasPlaying && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes.getAudioAttributesV21();
        for (Listener listener : listeners) {
            listener.onAudioAttributesChanged(audioAttributes);
        }
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            pendingSeekMs = getCurrentPosition();
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        state = STATE_IDLE;
        timeline = Timeline.EMPTY;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }
}
