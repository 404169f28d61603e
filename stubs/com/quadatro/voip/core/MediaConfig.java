/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Media settings of the endpoint. */
public class MediaConfig {
    private boolean noVad;
    private long sndClockRate;
    private long clockRate = 16000;
    private long ecOptions;
    private long ecTailLen = 200;
    private int sndAutoCloseTime = 1;
    private long quality = 8;

    public void setNoVad(boolean noVad) {
        this.noVad = noVad;
    }

    public void setSndClockRate(long sndClockRate) {
        this.sndClockRate = sndClockRate;
    }

    public void setClockRate(long clockRate) {
        this.clockRate = clockRate;
    }

    public void setEcOptions(long ecOptions) {
        this.ecOptions = ecOptions;
    }

    public void setEcTailLen(long ecTailLen) {
        this.ecTailLen = ecTailLen;
    }

    public void setSndAutoCloseTime(int sndAutoCloseTime) {
        this.sndAutoCloseTime = sndAutoCloseTime;
    }

    public void setQuality(long quality) {
        this.quality = quality;
    }
}
