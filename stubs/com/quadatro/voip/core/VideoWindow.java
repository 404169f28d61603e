/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** A video window of the incoming stream; nothing is rendered. */
public class VideoWindow {
    private final int windowId;
    private boolean deleted;

    public VideoWindow(int windowId) {
        this.windowId = windowId;
    }

    public void delete() {
        deleted = true;
    }
}
