/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Video format of an encoder or decoder. */
public class MediaFormatVideo {
    private long avgBps;
    private long maxBps;
    private int fpsNum = 15;
    private int fpsDenum = 1;
    private long width = 352;
    private long height = 288;

    public void setAvgBps(long avgBps) {
        this.avgBps = avgBps;
    }

    public void setMaxBps(long maxBps) {
        this.maxBps = maxBps;
    }

    public void setFpsNum(int fpsNum) {
        this.fpsNum = fpsNum;
    }

    public void setFpsDenum(int fpsDenum) {
        this.fpsDenum = fpsDenum;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }


}
