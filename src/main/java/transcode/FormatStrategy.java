package transcode;

import android.media.MediaFormat;

/**
 * Maps an input track format to the output format to encode. The shown implementations return null
 * for a track they do not produce.
 */
public interface FormatStrategy {

  MediaFormat transformAudio(MediaFormat inputFormat);

  MediaFormat transformVideo(MediaFormat inputFormat);
}
