/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

/** Endpoint settings: logging, user agent and media. */
public class EpConfig {
    private final LogConfig logConfig = new LogConfig();
    private final UaConfig uaConfig = new UaConfig();
    private MediaConfig medConfig = new MediaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public MediaConfig getMedConfig() {
        return medConfig;
    }

    public void setMedConfig(MediaConfig medConfig) {
        this.medConfig = medConfig;
    }
}
