/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Library version. */
public class Version {
    private final String full;

    Version(String full) {
        this.full = full;
    }

    public String getFull() {
        return full;
    }
}
