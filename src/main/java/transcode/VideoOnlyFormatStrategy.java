/*
 * Strategy that returns null for every audio format and lets ViewUtils.createOutputFormat choose
 * the video output format from the source width and height.
 */
package transcode;

import android.media.MediaFormat;

public class VideoOnlyFormatStrategy implements FormatStrategy {
  @Override
  public MediaFormat transformAudio(MediaFormat inputFormat) {
    return null;
  }

  @Override
  public MediaFormat transformVideo(MediaFormat inputFormat) {
      // Both dimensions must be present in the input format, or getInteger throws before any
      // output format is built.
      int videoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
      int videoHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
      MediaFormat format = ViewUtils.createOutputFormat(videoWidth,videoHeight);
      int width = format.getInteger(MediaFormat.KEY_WIDTH);
      int height = format.getInteger(MediaFormat.KEY_HEIGHT);
      String string = String.format("inputFormat: %dx%d => outputFormat: %dx%d", videoWidth, videoHeight,width,height);

      return format;
  }
}
