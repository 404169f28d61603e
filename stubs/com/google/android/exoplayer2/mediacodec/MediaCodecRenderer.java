/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureRequired;
        public final MediaCodecInfo codecInfo;

        public DecoderInitializationException(String mimeType, boolean secureRequired, MediaCodecInfo codecInfo, Throwable cause) {
            super("Decoder init failed: " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureRequired = secureRequired;
            this.codecInfo = codecInfo;
        }
    }
}
