/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The library endpoint. There is no SIP stack behind it: it keeps the settings, numbers the
 * transports and codecs, and hands its log lines to the configured LogWriter.
 */
public class Endpoint {

    private EpConfig config;
    private boolean started;
    private int transportCount;
    private final AudDevManager audDevManager = new AudDevManager();
    private final HashMap<String, Short> codecPriorities = new HashMap<>();
    private final HashMap<String, VidCodecParam> videoCodecParams = new HashMap<>();

    public void libCreate() {
        started = false;
        transportCount = 0;
    }

    public void libInit(EpConfig config) {
        this.config = config;
        log("pjsua2 stand-in initialised, user agent " + config.getUaConfig().getUserAgent());
    }

    public void libStart() {
        started = true;
        log("pjsua2 stand-in started");
    }

    public void libDestroy() {
        started = false;
        log("pjsua2 stand-in destroyed");
    }

    public void delete() {
        config = null;
    }

    public Version libVersion() {
        return new Version("stub");
    }

    /** Returns the new transport id: 0, 1, 2, ... in creation order. */
    public int transportCreate(int type, TransportConfig config) {
        int id = transportCount++;
        log("transport " + id + " created, type " + type + ", port " + config.getPort());
        onTransportState(new OnTransportStateParam(
                type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS ? new TlsInfo("stub") : null));
        return id;
    }

    public void codecSetPriority(String codecId, short priority) {
        codecPriorities.put(codecId, priority);
    }

    public void videoCodecSetPriority(String codecId, short priority) {
        codecPriorities.put(codecId, priority);
    }

    public CodecInfoVector2 videoCodecEnum2() {
        return new CodecInfoVector2(Arrays.asList(new CodecInfo("H264/97")));
    }

    public VidCodecParam getVideoCodecParam(String codecId) {
        VidCodecParam param = videoCodecParams.get(codecId);
        if (param == null) {
            param = new VidCodecParam();
            videoCodecParams.put(codecId, param);
        }
        return param;
    }

    public void setVideoCodecParam(String codecId, VidCodecParam param) {
        videoCodecParams.put(codecId, param);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void onTransportState(OnTransportStateParam prm) {
    }

    private void log(String msg) {
        if (config != null && config.getLogConfig().getWriter() != null
                && config.getLogConfig().getLevel() > 0) {
            config.getLogConfig().getWriter().write(new LogEntry(msg));
        }
    }
}
