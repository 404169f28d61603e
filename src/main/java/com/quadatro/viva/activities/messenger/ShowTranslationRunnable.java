package com.quadatro.viva.activities.messenger;

import android.text.Html;

import com.google.gson.Gson;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

/**
 * Runs on the UI thread after a successful translation. It builds and sends the outgoing message,
 * and shows it unless the activity is finishing.
 */
public class ShowTranslationRunnable implements Runnable {
    public final GroupTranslateTask translateTask;
    public final String translatedText;

    public ShowTranslationRunnable(GroupTranslateTask translateTask, String translatedText) {
        this.translateTask = translateTask;
        this.translatedText = translatedText;
    }

    @Override
    public void run() {
        if (!translateTask.activity.isFinishing()) {
            GroupsActivity.getProgressDialog(translateTask.activity).dismiss();
        }
        // original text and translation, separated by a control character
        String localTitle = translateTask.text + "\u0014\n" + Html.fromHtml(translatedText);
        ChatMessage newMessage = new Message2(translateTask.activity.contact.getId(), 0, translateTask.threadId, localTitle, new Date(), 0, 0L, null, 0, 0L, AppPreferences.getTranslationLanguage(translateTask.activity));
        GroupsActivity.setOutgoingMessage(translateTask.activity, newMessage);
        GroupsActivity.getOutgoingMessage(translateTask.activity).setTranslatedText(translatedText);
        // Priority 0 with a pending attachment sends the attachment as the reply details JSON at
        // priority 2. The attachment UI is then closed so the attachment is not sent again. Any
        // other priority is kept as given.
        if (translateTask.priority == 0 && GroupsActivity.getAttachment(translateTask.activity) != null) {
            GroupsActivity.getOutgoingMessage(translateTask.activity).setReplyDetailsJson(new Gson().toJson(GroupsActivity.getAttachment(translateTask.activity)));
            GroupsActivity.getOutgoingMessage(translateTask.activity).setPriority(2);
            GroupsActivity.getCloseAttachmentButton(translateTask.activity).performClick();
        } else {
            GroupsActivity.getOutgoingMessage(translateTask.activity).setPriority(translateTask.priority);
        }
        VivaAppManager.getInstance(translateTask.activity).sendMessage(GroupsActivity.getOutgoingMessage(translateTask.activity), GroupsActivity.getCurrentGroup(translateTask.activity));
        if (!translateTask.activity.isFinishing()) {
            translateTask.activity.resetInput();
            translateTask.activity.displayMessage(GroupsActivity.getOutgoingMessage(translateTask.activity));
        }
    }
}
