/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** The local camera preview of a capture device; nothing is rendered. */
public class VideoPreview {
    private final int deviceId;
    private boolean started;

    public VideoPreview(int deviceId) {
        this.deviceId = deviceId;
    }

    public void start(VideoPreviewOpParam param) {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void delete() {
        started = false;
    }
}
