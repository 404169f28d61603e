/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** A media event of one stream of a call. */
public class OnCallMediaEventParam {
    private final MediaEvent ev;
    private final long medIdx;

    OnCallMediaEventParam(int type, long medIdx) {
        this.ev = new MediaEvent(type);
        this.medIdx = medIdx;
    }

    public MediaEvent getEv() {
        return ev;
    }

    public long getMedIdx() {
        return medIdx;
    }
}
