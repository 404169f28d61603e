/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** The SWIG module class of pjsua2; it holds only module-level constants natively. */
public class pjsua2 {
}
