/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.C;

public abstract class MappingTrackSelector extends TrackSelector {

    /** Per track type, whether the prepared media has playable tracks of it. */
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int videoSupport;
        private final int audioSupport;

        MappedTrackInfo(int videoSupport, int audioSupport) {
            this.videoSupport = videoSupport;
            this.audioSupport = audioSupport;
        }

        public int getTypeSupport(int trackType) {
            if (trackType == C.TRACK_TYPE_VIDEO) {
                return videoSupport;
            }
            if (trackType == C.TRACK_TYPE_AUDIO) {
                return audioSupport;
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player once its media is prepared; MediaPlayer plays every track it lists. */
    public final void onTracksKnown(MediaPlayer.TrackInfo[] tracks) {
        int video = MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS;
        int audio = MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS;
        if (tracks != null) {
            for (MediaPlayer.TrackInfo track : tracks) {
                if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    video = MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS;
                } else if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audio = MappedTrackInfo.RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
        }
        currentMappedTrackInfo = new MappedTrackInfo(video, audio);
    }
}
