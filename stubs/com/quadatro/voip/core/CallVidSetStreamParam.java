/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Parameter of Call.vidSetStream. */
public class CallVidSetStreamParam {
    private int capDev = -1;

    public void setCapDev(int capDev) {
        this.capDev = capDev;
    }

    int getCapDev() {
        return capDev;
    }
}
