/*
 * Supplies one shared video-only strategy and builds AAC/AVC strategies using 96000 bps stereo
 * audio and a resolution-based video bitrate.
 */
package transcode;

import com.quadatro.viva.globaltools.Resolution;

public abstract class FormatStrategies {

  public static final FormatStrategy videoOnlyStrategy = new VideoOnlyFormatStrategy();

  public static FormatStrategy createStrategy(Resolution mediaInfo) {
    int videoBitrate = (int) Resolution.estimateVideoBitrate(mediaInfo, 96000);
    return new AacAvcFormatStrategy(mediaInfo, videoBitrate,  96000,  2);
  }
}
