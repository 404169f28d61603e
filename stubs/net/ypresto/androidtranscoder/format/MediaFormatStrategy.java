/*
 * Stand-in for android-transcoder (net.ypresto.androidtranscoder), which the registry does not
 * serve. Written from this app's callers. It does not re-encode: the output is a copy of the
 * input, written on a background thread with progress reported as the library does.
 */
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    /** The video format to encode to, or null to keep the input video. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** The audio format to encode to, or null to keep the input audio. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
