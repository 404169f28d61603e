/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** TLS state of a transport. */
public class TlsInfo {
    private final String cipherName;

    TlsInfo(String cipherName) {
        this.cipherName = cipherName;
    }

    public String getCipherName() {
        return cipherName;
    }
}
