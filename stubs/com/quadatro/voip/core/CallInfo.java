/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** A snapshot of a call: invite state (pjsip_inv_state, 6 = DISCONNECTED), remote URI and media. */
public class CallInfo {
    private final int state;
    private final String remoteUri;
    private final CallMediaInfoVector media;

    CallInfo(int state, String remoteUri, CallMediaInfoVector media) {
        this.state = state;
        this.remoteUri = remoteUri;
        this.media = media;
    }

    public int getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
