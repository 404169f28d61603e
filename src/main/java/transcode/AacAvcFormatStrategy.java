/*
 * Builds the encoder output formats for a transcode: AAC audio with the configured bitrate and
 * channel count, and AVC video sized from a target resolution whose orientation follows the
 * source. The transcoding library reaches transformAudio and transformVideo through the
 * FormatStrategy default methods, passing each source track's format.
 */
package transcode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.quadatro.viva.globaltools.Resolution;

public class AacAvcFormatStrategy implements FormatStrategy {
    public final Resolution mediaInfo;
  public final int videoBitrate;
  public final int audioBitrate;
  public final int audioChannels;

  public AacAvcFormatStrategy(Resolution mediaInfo,int videoBitrate, int audioBitrate,
                              int audioChannels) {
    this.mediaInfo = mediaInfo;
    this.videoBitrate = videoBitrate;
    this.audioBitrate = audioBitrate;
    this.audioChannels = audioChannels;
  }

  @Override
  public MediaFormat transformAudio(MediaFormat inputFormat) {
    // A -1 in either audio setting means no AAC format is built; the method returns null without
    // reading the input.
    if (audioBitrate == -1 || audioChannels == -1) {
      return null;
    }
    final int sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    MediaFormat format =
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, audioChannels);
    format.setInteger(MediaFormat.KEY_AAC_PROFILE,
        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
    return format;
  }

  @Override
  public MediaFormat transformVideo(MediaFormat inputFormat) {

      MediaFormat format ;

      int inputWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
      int inputHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

      int width = mediaInfo.getWidth();
      int height = mediaInfo.getHeight();
      // Portrait input gets a portrait output size
      if(inputWidth<inputHeight) {
          // Swaps the target sides for portrait sources, e.g. a 1280x720 target with a 1080x1920
          // source gives 720x1280.
          int temp = height;
          height = width;
          width = temp;
      }
      format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

      format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);

    // Fixed 30 fps with a keyframe every 3 seconds; the surface color format means frames reach
    // the encoder through an input Surface, not byte buffers.
    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
        3);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    return format;
  }
}
