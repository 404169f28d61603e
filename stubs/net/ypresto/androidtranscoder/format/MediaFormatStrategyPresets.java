/*
 * Stand-in for android-transcoder (net.ypresto.androidtranscoder), which the registry does not
 * serve. Written from this app's callers. It does not re-encode: the output is a copy of the
 * input, written on a background thread with progress reported as the library does.
 */
package net.ypresto.androidtranscoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** AVC at 1280x720 (or 720x1280 for portrait input) with the given bitrate; audio kept. */
    public static MediaFormatStrategy createAndroid720pStrategy(final int bitrate) {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                boolean portrait = width < height;
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                        portrait ? 720 : 1280, portrait ? 1280 : 720);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
