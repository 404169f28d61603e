/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** A media event; the type is a FOURCC code. */
public class MediaEvent {
    private final int type;

    MediaEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
