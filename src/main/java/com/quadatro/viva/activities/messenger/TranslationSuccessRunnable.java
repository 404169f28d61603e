/*
 * Runs on the UI thread with a non-empty translation and sends it as the chat's pending message.
 * The body joins the original text and the translation, the raw translation is also kept through
 * setTranslation, and the same reply, priority and expiry rules as the failure path apply. The
 * composer and list are updated only after the send, and only while the activity is still open.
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

import android.text.Html;

import com.google.gson.Gson;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

public class TranslationSuccessRunnable implements Runnable {

  public final TranslateTask translateTask;
  public final String translated;

  public TranslationSuccessRunnable(TranslateTask translateTask, String translated) {
    this.translateTask = translateTask;
    this.translated = translated;
  }

  @Override
  public void run() {
    // original text and its translation, separated by a marker character
    String payload = translateTask.text + "\u0014\n" + Html.fromHtml(translated);

    // Html.fromHtml turns the translation's markup into styled text, and the string concatenation
    // then keeps only its plain characters, so tags do not reach the payload.
    setPendingMessage(translateTask.activity, new Message2(
        getAccount(translateTask.activity).getId(),
        0,
        translateTask.messageType,
        payload,
        new Date(),
        0,
        0L,
        null,
        0,
        0L,
        getMessageExtra(translateTask.activity)));

    // As in the failure path, a priority-0 reply becomes priority 2 with the reply as JSON, and
    // other priorities pass through unchanged.
    if (translateTask.priority == 0 && getReplyMessage(translateTask.activity) != null) {
      getPendingMessage(translateTask.activity).setData(new Gson().toJson(getReplyMessage(translateTask.activity)));
      getPendingMessage(translateTask.activity).setPriority(2);
      getReplyCancelButton(translateTask.activity).performClick();
    } else {
      getPendingMessage(translateTask.activity).setPriority(translateTask.priority);
    }

    ChatsActivity activity = translateTask.activity;
    if (activity.expiryEnabled && expiryTime > 0L) {
      getPendingMessage(activity).setExpiry(expiryTime);
    }

    // The unconverted translation string is stored beside the combined body.
    getPendingMessage(activity).setTranslation(translated);

    // The message is stored and sent before the finishing check, so it goes even while the
    // activity is closing.
    VivaAppManager.getInstance(getContext(activity))
        .sendMessage(getPendingMessage(activity), getAccount(activity));

    if (activity.isFinishing()) return;

    // The progress dialog is closed only after the send has been handed off.
    getProgressDialog(activity).dismiss();
    activity.clearComposer();
    activity.showMessage(getPendingMessage(activity));
  }
}
