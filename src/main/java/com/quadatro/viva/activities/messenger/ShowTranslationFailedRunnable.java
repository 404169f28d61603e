/*
 * Runs on the UI thread when a translation fails. It closes the progress dialog, then sends the
 * untranslated text as the outgoing message and shows it. A short toast then reports the failure.
 */
package com.quadatro.viva.activities.messenger;

import android.widget.Toast;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

public class ShowTranslationFailedRunnable implements Runnable {
    public final GroupTranslateTask translateTask;

    public ShowTranslationFailedRunnable(GroupTranslateTask translateTask) {
        this.translateTask = translateTask;
    }

    @Override
    public void run() {
        // The dialog is dismissed only while the activity is alive; a finishing activity's window
        // may already be gone.
        if (!translateTask.activity.isFinishing()) {
            GroupsActivity.getProgressDialog(translateTask.activity).dismiss();
        }
        // The text goes out as typed, and the translation language is left empty.
        ChatMessage newMessage = new Message2(translateTask.activity.contact.getId(), 0, translateTask.threadId, translateTask.text, new Date(), 0, 0L, null, 0, 0L, "");
        GroupsActivity.setOutgoingMessage(translateTask.activity, newMessage);
        // Same attachment rule as the success path: priority 0 with an attachment becomes priority
        // 2, with the attachment serialized into the reply details JSON.
        if (translateTask.priority == 0 && GroupsActivity.getAttachment(translateTask.activity) != null) {
            GroupsActivity.getOutgoingMessage(translateTask.activity).setReplyDetailsJson(new Gson().toJson(GroupsActivity.getAttachment(translateTask.activity)));
            GroupsActivity.getOutgoingMessage(translateTask.activity).setPriority(2);
            GroupsActivity.getCloseAttachmentButton(translateTask.activity).performClick();
        } else {
            GroupsActivity.getOutgoingMessage(translateTask.activity).setPriority(translateTask.priority);
        }
        // The message is sent even if the activity is finishing; only the input reset and the
        // display are skipped.
        VivaAppManager.getInstance(translateTask.activity).sendMessage(GroupsActivity.getOutgoingMessage(translateTask.activity), GroupsActivity.getCurrentGroup(translateTask.activity));
        if (!translateTask.activity.isFinishing()) {
            translateTask.activity.resetInput();
            translateTask.activity.displayMessage(GroupsActivity.getOutgoingMessage(translateTask.activity));
        }
        // The toast shows in every case, finishing or not.
        Toast.makeText(translateTask.activity, translateTask.activity.getString(R.string.messenger_translationfailed), Toast.LENGTH_SHORT).show();
    }
}
