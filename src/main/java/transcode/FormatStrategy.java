/*
 * Adapts the transcoding library's strategy interface: its createVideoOutputFormat and
 * createAudioOutputFormat callbacks forward the input format to transformVideo and transformAudio,
 * so implementers write only those two.
 */
package transcode;

import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

public interface FormatStrategy extends MediaFormatStrategy {

  MediaFormat transformAudio(MediaFormat inputFormat);

  MediaFormat transformVideo(MediaFormat inputFormat);

  @Override
  default MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
    return transformVideo(inputFormat);
  }

  @Override
  default MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
    return transformAudio(inputFormat);
  }
}
