/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Settings of one SIP transport. */
public class TransportConfig {
    private long port;

    public void setPort(long port) {
        this.port = port;
    }

    public long getPort() {
        return port;
    }
}
