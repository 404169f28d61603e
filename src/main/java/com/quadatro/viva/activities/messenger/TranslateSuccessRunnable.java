/*
 * Runs on the UI thread with a finished translation and sends a message holding both texts. The
 * body combines the original text with the HTML-rendered translation, and the raw translation
 * string is stored separately. Reply details, priority and last sync are set as on the failure
 * path before insertion. Dismissing the progress dialog and updating views happen only while the
 * activity is not finishing.
 */
package com.quadatro.viva.activities.messenger;

import android.text.Html;

import com.google.gson.Gson;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

class TranslateSuccessRunnable implements Runnable {

    private final NewChatTranslateRunnable parent;
    private final String translated;

    TranslateSuccessRunnable(NewChatTranslateRunnable parent, String translation) {
        this.parent = parent;
        this.translated = translation;
    }

    @Override
    public void run() {
        String message = String.format("%s\u0014\n%s", parent.text, Html.fromHtml(translated));
        NewChatActivity.setPendingMessage(parent.activity, new Message2(parent.activity.contact.getAccountId(), 0, parent.messageType, message, new Date(), 0, 0, null, 0, 0, NewChatActivity.getMessageTag(parent.activity)));
        // A priority 0 message with reply details set is turned into a priority 2 reply carrying
        // the details as JSON, and the reply close button is clicked.
        if (parent.priority == 0 && NewChatActivity.getReplyDetails(parent.activity) != null) {
            NewChatActivity.getPendingMessage(parent.activity).setReplyDetailsJson(new Gson().toJson(NewChatActivity.getReplyDetails(parent.activity)));
            NewChatActivity.getPendingMessage(parent.activity).setPriority(2);
            NewChatActivity.getReplyCloseButton(parent.activity).performClick();
        } else {
            NewChatActivity.getPendingMessage(parent.activity).setPriority(parent.priority);
        }
        if (parent.activity.syncEnabled && parent.activity.lastSync > 0) {
            NewChatActivity.getPendingMessage(parent.activity).setLastSync(parent.activity.lastSync);
        }
        // setTranslation keeps the unrendered translation string alongside the combined body.
        NewChatActivity.getPendingMessage(parent.activity).setTranslation(translated);
        VivaAppManager.getInstance(NewChatActivity.getContext(parent.activity)).insertMessage(NewChatActivity.getPendingMessage(parent.activity), NewChatActivity.getMessageListener(parent.activity));
        // The message is already inserted, so returning early here only skips the dialog and view
        // updates.
        if (parent.activity.isFinishing()) {
            return;
        }
        NewChatActivity.getProgressDialog(parent.activity).dismiss();
        parent.activity.resetInput();
        parent.activity.showSentMessage(NewChatActivity.getPendingMessage(parent.activity));
    }
}
