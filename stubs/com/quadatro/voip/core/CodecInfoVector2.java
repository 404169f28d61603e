/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import java.util.ArrayList;
import java.util.List;
import java.util.AbstractList;

/** The codec list returned by Endpoint.videoCodecEnum2. */
public class CodecInfoVector2 extends AbstractList<CodecInfo> {
    private final List<CodecInfo> items = new ArrayList<>();

    CodecInfoVector2(List<CodecInfo> items) {
        this.items.addAll(items);
    }

    @Override
    public CodecInfo get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
