/*
 * Worker-thread body started by ChangeAllStatusListener. It sends the listener's presence code and
 * conversation ids through sendPresence, with "F" as the third argument. It then posts a
 * ChangeAllStatusCallback carrying the boolean result to the UI thread.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ParsedResult;

public class ChangeAllStatusTask implements Runnable {

    public final ChangeAllStatusListener listener;

    public ChangeAllStatusTask(ChangeAllStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ParsedResult result = new ParsedResult();
        VivaAppManager instance = VivaAppManager.getInstance(listener.activity);
        boolean done = instance.sendPresence(listener.presenceCode, "T", "F", listener.conversationIds, "0", result);
        listener.activity.runOnUiThread(new ChangeAllStatusCallback(this,done));
    }
}
