/*
 * Runs on the UI thread when TranslateTask gets no usable translation. It sends the user's
 * original text as a new pending message and then shows a translation-failed toast. The message is
 * built from the task's text and type, carries over the active reply and the expiry setting, and
 * goes to VivaAppManager with the chat's account.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.expiryTime;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getAccount;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getContext;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getMessageExtra;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getPendingMessage;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getProgressDialog;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getReplyCancelButton;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getReplyMessage;
import static com.quadatro.viva.activities.messenger.ChatsActivity.setPendingMessage;

import android.widget.Toast;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

public class TranslationFailureRunnable implements Runnable {

  public final TranslateTask translateTask;

  public TranslationFailureRunnable(TranslateTask translateTask) {
    this.translateTask = translateTask;
  }

  @Override
  public void run() {
    // Unlike the success path, the dialog is dismissed first; it and the views are only touched
    // while the activity is not finishing.
    if (!translateTask.activity.isFinishing()) {
      getProgressDialog(translateTask.activity).dismiss();
    }

    // Each step below reads the message back through getPendingMessage after it is set here.
    setPendingMessage(translateTask.activity, new Message2(
        getAccount(translateTask.activity).getId(),
        0,
        translateTask.messageType,
        translateTask.text,
        new Date(),
        0,
        0L,
        null,
        0,
        0L,
        getMessageExtra(translateTask.activity)));

    // A priority-0 message with an active reply becomes priority 2, with the reply as JSON in its
    // data; the reply is serialized before the cancel button is clicked.
    if (translateTask.priority == 0 && getReplyMessage(translateTask.activity) != null) {
      getPendingMessage(translateTask.activity).setData(new Gson().toJson(getReplyMessage(translateTask.activity)));
      getPendingMessage(translateTask.activity).setPriority(2);
      getReplyCancelButton(translateTask.activity).performClick();
    } else {
      // Any other priority, including 0 without a reply, is kept as given.
      getPendingMessage(translateTask.activity).setPriority(translateTask.priority);
    }

    ChatsActivity activity = translateTask.activity;
    // The static expiryTime applies only when expiry is enabled and the time is positive; 0 or
    // less leaves the message without an expiry.
    if (activity.expiryEnabled && expiryTime > 0L) {
      getPendingMessage(activity).setExpiry(expiryTime);
    }

    // The message is stored and sent even though translation failed, so the user's text is kept;
    // it is shown only while the activity is not finishing.
    VivaAppManager.getInstance(getContext(translateTask.activity))
        .sendMessage(getPendingMessage(translateTask.activity), getAccount(translateTask.activity));

    if (!translateTask.activity.isFinishing()) {
      translateTask.activity.clearComposer();
      translateTask.activity.showMessage(getPendingMessage(translateTask.activity));
    }

    // The toast is shown whether or not the activity is finishing.
    Toast.makeText(getContext(translateTask.activity),
        translateTask.activity.getString(R.string.messenger_translationfailed),
        Toast.LENGTH_SHORT).show();
  }
}
