/*
 * Handles the negative button of the change-for-all dialog in PmStatusActivity.changePresence. A
 * click starts a new thread running ChangeAllStatusTask, which reads the presence code, ids and
 * activity stored here.
 */
package com.quadatro.viva.activities.messenger;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ChangeAllStatusListener implements DialogInterface.OnClickListener {

    public final int presenceCode;
    public final ArrayList conversationIds;
    public final PmStatusActivity activity;

    public ChangeAllStatusListener(PmStatusActivity act, int code, ArrayList ids) {
        activity = act;
        presenceCode = code;
        conversationIds = ids;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Thread changeThread = new Thread(new ChangeAllStatusTask(this));
        changeThread.start();
    }
}
