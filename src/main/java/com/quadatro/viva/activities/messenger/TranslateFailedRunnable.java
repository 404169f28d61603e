/*
 * Runs on the UI thread when translating an outgoing message fails, and still sends the
 * untranslated text. It builds the pending message on the activity, adds reply details where they
 * apply and stamps the last sync time. It then inserts the message through VivaAppManager, resets
 * the input, shows the message and displays a translation-failed toast.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

class TranslateFailedRunnable implements Runnable {

    private final NewChatTranslateRunnable parent;

    TranslateFailedRunnable(NewChatTranslateRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The dialog is dismissed before the message is built; it and the views are only touched
        // while the activity is not finishing.
        if (!parent.activity.isFinishing()) {
            NewChatActivity.getProgressDialog(parent.activity).dismiss();
        }
        // The pending message is held on the activity, so every later step reads it back through
        // getPendingMessage.
        NewChatActivity.setPendingMessage(parent.activity, new Message2(parent.activity.contact.getAccountId(), 0, parent.messageType, parent.text, new Date(), 0, 0, null, 0, 0, NewChatActivity.getMessageTag(parent.activity)));
        // Only a priority 0 message with reply details set becomes a reply: the details are stored
        // as JSON, priority becomes 2 and the reply close button is clicked. Otherwise the
        // requested priority is kept.
        if (parent.priority == 0 && NewChatActivity.getReplyDetails(parent.activity) != null) {
            NewChatActivity.getPendingMessage(parent.activity).setReplyDetailsJson(new Gson().toJson(NewChatActivity.getReplyDetails(parent.activity)));
            NewChatActivity.getPendingMessage(parent.activity).setPriority(2);
            NewChatActivity.getReplyCloseButton(parent.activity).performClick();
        } else {
            NewChatActivity.getPendingMessage(parent.activity).setPriority(parent.priority);
        }
        // lastSync is copied only when sync is enabled and a positive value is known.
        if (parent.activity.syncEnabled && parent.activity.lastSync > 0) {
            NewChatActivity.getPendingMessage(parent.activity).setLastSync(parent.activity.lastSync);
        }
        // The message is inserted even while the activity is finishing; only the view updates
        // below depend on that state.
        VivaAppManager.getInstance(NewChatActivity.getContext(parent.activity)).insertMessage(NewChatActivity.getPendingMessage(parent.activity), NewChatActivity.getMessageListener(parent.activity));
        if (!parent.activity.isFinishing()) {
            parent.activity.resetInput();
            parent.activity.showSentMessage(NewChatActivity.getPendingMessage(parent.activity));
        }
        Toast.makeText(NewChatActivity.getContext(parent.activity), parent.activity.getString(R.string.messenger_translationfailed), Toast.LENGTH_SHORT).show();
    }
}
