/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import java.util.ArrayList;

/** The fmtp list of a codec. */
public class CodecFmtpVector {
    private final ArrayList<CodecFmtp> items = new ArrayList<>();

    void add(CodecFmtp fmtp) {
        items.add(fmtp);
    }

    public long size() {
        return items.size();
    }

    public CodecFmtp get(int i) {
        return items.get(i);
    }
}
