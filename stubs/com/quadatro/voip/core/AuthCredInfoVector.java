/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import java.util.ArrayList;

/** The credential list of an account. */
public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
