/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** User agent settings of the endpoint. */
public class UaConfig {
    private long maxCalls = 4;
    private String userAgent = "";
    private int threadCnt = 1;
    private boolean mainThreadOnly;

    public void setMaxCalls(long maxCalls) {
        this.maxCalls = maxCalls;
    }


    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


    public String getUserAgent() {
        return userAgent;
    }

    public void setThreadCnt(int threadCnt) {
        this.threadCnt = threadCnt;
    }

    public void setMainThreadOnly(boolean mainThreadOnly) {
        this.mainThreadOnly = mainThreadOnly;
    }
}
