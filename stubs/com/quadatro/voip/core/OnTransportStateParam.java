/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Transport state change; TLS info only for TLS transports. */
public class OnTransportStateParam {
    private final TlsInfo tlsInfo;

    OnTransportStateParam(TlsInfo tlsInfo) {
        this.tlsInfo = tlsInfo;
    }

    public TlsInfo getTlsInfo() {
        return tlsInfo;
    }
}
