/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A call. The SIP server and the other party are absent, so this class plays the remote side:
 * a placed call rings (EARLY, 180) and is answered (CONFIRMED, 200) after a short delay; an
 * answered incoming call is confirmed, and one left unanswered is cancelled by the caller
 * (DISCONNECTED, 487) after REMOTE_CANCEL_MS; hangup disconnects. Each step fires onCallState, and a
 * confirmed call fires onCallMediaState with one active audio stream (plus a video stream when
 * video was asked for, and its format-changed media event). Callbacks run on the main looper.
 */
public class Call {

    static final int STATE_CALLING = 1;
    static final int STATE_INCOMING = 2;
    static final int STATE_EARLY = 3;
    static final int STATE_CONNECTING = 4;
    static final int STATE_CONFIRMED = 5;
    static final int STATE_DISCONNECTED = 6;

    /** PJMEDIA_EVENT_FMT_CHANGED, the FOURCC "FMCH". */
    static final int EVENT_FMT_CHANGED = 1212370246;

    static final long RING_DELAY_MS = 500;
    static final long ANSWER_DELAY_MS = 2000;
    static final long REMOTE_CANCEL_MS = 30000;

    private static int nextCallId = 0;
    private static final HashMap<Integer, Object[]> pendingIncoming = new HashMap<>();

    private final int id;
    private String remoteUri = "";
    private int state;
    private int lastStatusCode;
    private boolean withVideo;
    private boolean videoTransmitting = true;
    private int captureDevice = -1;
    private boolean deleted;
    private final AudioMedia audioMedia = new AudioMedia();
    private final Media videoMedia = new Media();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Call(Account account, int callId) {
        synchronized (Call.class) {
            Object[] incoming = pendingIncoming.remove(callId);
            if (incoming != null) {
                id = callId;
                remoteUri = (String) incoming[0];
                withVideo = (Boolean) incoming[1];
                state = STATE_INCOMING;
                moveLater(STATE_DISCONNECTED, 487, REMOTE_CANCEL_MS);
            } else {
                id = nextCallId++;
            }
        }
    }

    static synchronized int registerIncoming(String remoteUri, boolean withVideo) {
        int callId = nextCallId++;
        pendingIncoming.put(callId, new Object[]{remoteUri, withVideo});
        return callId;
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() {
        CallMediaInfoVector media = new CallMediaInfoVector();
        if (state == STATE_CONFIRMED) {
            // audio: active, encoding and decoding
            addMedia(media, new CallMediaInfo(1, 1, 3, -1, -1));
            if (withVideo) {
                addMedia(media, new CallMediaInfo(2, 1, videoTransmitting ? 3 : 2, id, captureDevice));
            }
        }
        return new CallInfo(state, remoteUri, media);
    }

    /** The vector keeps its own copy, so the element is released once added. */
    private static void addMedia(CallMediaInfoVector media, CallMediaInfo info) {
        media.add(info);
        pjsua2JNI.release(CallMediaInfo.getCPtr(info));
    }

    public Media getMedia(int medIdx) {
        if (state != STATE_CONFIRMED) return null;
        if (medIdx == 0) return audioMedia;
        if (medIdx == 1 && withVideo) return videoMedia;
        return null;
    }

    public int vidGetStreamIdx() {
        return (state == STATE_CONFIRMED && withVideo) ? 1 : -1;
    }

    /** Operations (pjsua_call_vid_strm_op): 4 change capture device, 5 start and 6 stop transmitting. */
    public void vidSetStream(int op, CallVidSetStreamParam param) {
        if (op == 4) {
            captureDevice = param.getCapDev();
        } else if (op == 5 || op == 6) {
            videoTransmitting = op == 5;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!deleted && state == STATE_CONFIRMED) onCallMediaState(new OnCallMediaStateParam());
                }
            });
        }
    }

    public void makeCall(String dstUri, CallOpParam param) {
        remoteUri = dstUri;
        withVideo = param.getOpt().getVideoCount() > 0;
        moveLater(STATE_CALLING, 0, 0);
        moveLater(STATE_EARLY, 180, RING_DELAY_MS);
        moveLater(STATE_CONNECTING, 200, ANSWER_DELAY_MS);
        moveLater(STATE_CONFIRMED, 200, ANSWER_DELAY_MS);
    }

    /** 180 rings; a 2xx code accepts the call; any other final code rejects it. */
    public void answer(CallOpParam param) {
        int code = param.getStatusCode();
        if (code < 200) {
            moveLater(STATE_EARLY, code, 0);
        } else if (code < 300) {
            handler.removeCallbacksAndMessages(null);
            moveLater(STATE_CONNECTING, code, 0);
            moveLater(STATE_CONFIRMED, code, 0);
        } else {
            hangup(param);
        }
    }

    public void hangup(CallOpParam param) {
        handler.removeCallbacksAndMessages(null);
        int code = param.getStatusCode() != 0 ? param.getStatusCode()
                : (state == STATE_CONFIRMED ? 200 : 487);
        moveLater(STATE_DISCONNECTED, code, 0);
    }

    public void delete() {
        deleted = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void moveLater(final int newState, final int code, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deleted || state == STATE_DISCONNECTED) return;
                state = newState;
                lastStatusCode = code;
                onCallState(new OnCallStateParam());
                if (newState == STATE_CONFIRMED && !deleted) {
                    onCallMediaState(new OnCallMediaStateParam());
                    if (withVideo && !deleted) {
                        onCallMediaEvent(new OnCallMediaEventParam(EVENT_FMT_CHANGED, 1));
                    }
                }
            }
        }, delayMs);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
