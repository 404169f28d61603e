/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** An instant message within a call. */
public class OnInstantMessageParam {
    private final String fromUri;
    private final String msgBody;

    OnInstantMessageParam(String fromUri, String msgBody) {
        this.fromUri = fromUri;
        this.msgBody = msgBody;
    }

    public String getFromUri() {
        return fromUri;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
