package transcode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Output formats for the format strategies.
 */
public abstract class ViewUtils {

  /**
   * AVC at the given size, 30 fps with a key frame every 3 seconds, fed through the encoder's
   * input Surface, at 0.1 bit per pixel and frame.
   */
  public static MediaFormat createOutputFormat(int width, int height) {
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * 30 * 0.1));
    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    return format;
  }
}
