/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** One digest credential. */
public class AuthCredInfo {
    private final String scheme;
    private final String realm;
    private final String username;
    private final int dataType;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }
}
