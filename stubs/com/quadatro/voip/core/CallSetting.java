/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Media counts of a call. */
public class CallSetting {
    private long audioCount = 1;
    private long videoCount = 1;

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getVideoCount() {
        return videoCount;
    }
}
