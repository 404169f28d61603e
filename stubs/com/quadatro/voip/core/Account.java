/* Stand-in for the pjsua2 (PJSIP) SWIG Java layer, whose native library libpjsua2.so cannot be had here. */
package com.quadatro.voip.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A SIP account. Registration always succeeds at once (onRegState with 200). The SIP server is
 * absent: incomingCall plays the remote side of an INVITE that reaches this account.
 */
public class Account {

    private AccountConfig config;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void create(AccountConfig config) {
        this.config = config;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRegState(new OnRegStateParam(200, "OK", 300));
            }
        });
    }

    /**
     * The remote party calls this account: a new call id in state INCOMING is announced through
     * onIncomingCall, as the SIP stack does on an INVITE.
     */
    public int incomingCall(String remoteUri, boolean withVideo) {
        final int callId = Call.registerIncoming(remoteUri, withVideo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onIncomingCall(new OnIncomingCallParam(callId));
            }
        });
        return callId;
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }
}
