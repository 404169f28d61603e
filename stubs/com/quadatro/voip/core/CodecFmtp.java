/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** One fmtp name=value pair of a codec. */
public class CodecFmtp {
    private final String name;
    private String val;

    CodecFmtp(String name, String val) {
        this.name = name;
        this.val = val;
    }

    public String getName() {
        return name;
    }


    public void setVal(String val) {
        this.val = val;
    }
}
