/*
 * Stand-in for the pjsua2 (PJSIP) SWIG proxy CallMediaInfo: the state of one media stream of a
 * call. Its fields live in the Java handle table of the pjsua2JNI stand-in.
 */
package com.quadatro.voip.core;

public class CallMediaInfo {

    /** The native struct's fields. */
    static class Fields {
        int type;
        int status;
        int dir;
        int videoIncomingWindowId = -1;
        int videoCapDev;

        Fields copy() {
            Fields f = new Fields();
            f.type = type;
            f.status = status;
            f.dir = dir;
            f.videoIncomingWindowId = videoIncomingWindowId;
            f.videoCapDev = videoCapDev;
            return f;
        }
    }

    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public CallMediaInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /** A stream of the given pjmedia type (1 audio, 2 video), status and direction. */
    CallMediaInfo(int type, int status, int dir, int incomingWindowId, int capDev) {
        this(pjsua2JNI.register(new Fields()), true);
        Fields f = fields();
        f.type = type;
        f.status = status;
        f.dir = dir;
        f.videoIncomingWindowId = incomingWindowId;
        f.videoCapDev = capDev;
    }

    public static long getCPtr(CallMediaInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    static long copyHandle(long cPtr) {
        return pjsua2JNI.register(((Fields) pjsua2JNI.lookup(cPtr)).copy());
    }

    private Fields fields() {
        return (Fields) pjsua2JNI.lookup(swigCPtr);
    }

    public int getType() {
        return fields().type;
    }

    public int getStatus() {
        return fields().status;
    }

    public int getDir() {
        return fields().dir;
    }

    public int getVideoIncomingWindowId() {
        return fields().videoIncomingWindowId;
    }

    public int getVideoCapDev() {
        return fields().videoCapDev;
    }

    public VideoWindow getVideoWindow() {
        return new VideoWindow(fields().videoIncomingWindowId);
    }
}
