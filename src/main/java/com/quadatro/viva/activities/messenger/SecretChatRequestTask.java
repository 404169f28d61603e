/*
 * Background runnable, started by TemporaryChatClickListener.requestSecretChat, that asks the app
 * manager whether the contact supports secret chats. It passes the requested status and the
 * profile's secret chat parameters. The boolean result and the TextSetting given to the call go to
 * a SecretChatResultTask on the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.TextSetting;

/**
 * Runnable checking secret chat support
 */
public class SecretChatRequestTask implements Runnable {

    public final TemporaryChatClickListener listener;

    public final int status;

    public final View anchorView;

    public SecretChatRequestTask(TemporaryChatClickListener listener, int status, View anchorView) {
        this.listener = listener;
        this.status = status;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        TextSetting ts = new TextSetting();
        boolean success = VivaAppManager.getInstance(ContactProfileActivity.getAppContext(listener.profile)).requestSecretChat(ContactProfileActivity.getContact(listener.profile).getId(), status, ts, ContactProfileActivity.getSecretChatParams(listener.profile));
        listener.profile.runOnUiThread(new SecretChatResultTask(this, success, ts));
    }
}
