/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    final class Commands {
    }

    final class Events {
    }

    final class PositionInfo {
    }

    /** Every callback has an empty default, so listeners override only what they need. */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        /** The older callback: the play-when-ready flag with the state, on a change of either. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPlayerErrorChanged(PlaybackException error) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onTracksInfoChanged(TracksInfo tracksInfo) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        }

        default void onAvailableCommandsChanged(Commands availableCommands) {
        }

        default void onEvents(Player player, Events events) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onSeekProcessed() {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        default void onDeviceVolumeChanged(int volume, boolean muted) {
        }

        default void onVolumeChanged(float volume) {
        }

        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        }

        default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onSurfaceSizeChanged(int width, int height) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        default void onCues(List<Cue> cues) {
        }

        default void onMetadata(Metadata metadata) {
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare();

    void setPlayWhenReady(boolean playWhenReady);

    /** The same as setPlayWhenReady(false). */
    void pause();

    boolean getPlayWhenReady();

    int getPlaybackState();

    boolean isPlaying();

    void seekTo(long positionMs);

    void seekTo(int mediaItemIndex, long positionMs);

    void seekToDefaultPosition(int mediaItemIndex);

    long getCurrentPosition();

    long getDuration();

    int getCurrentMediaItemIndex();

    Timeline getCurrentTimeline();

    void setVolume(float volume);

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);

    void stop();

    void release();
}
