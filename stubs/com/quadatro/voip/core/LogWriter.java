/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Receives the library log lines; subclasses override write. */
public class LogWriter {
    public void write(LogEntry entry) {
    }
}
