/*
 * Translates a typed message between the languages chosen in the activity's source and target
 * spinners. It then builds the outgoing Message2, stores it through VivaAppManager and adds it to
 * the chat on the UI thread. On success the message text holds the original and the translation
 * together, and the translation is also set on its own. If translation throws or returns empty,
 * the original text alone is sent and a failure toast is shown. The activity's pending-message
 * field carries the new message between the building, storing and display steps.
 */
package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

public class TranslateRunnable implements Runnable {

    public final ChatsForwardActivity activity;
    public final int mode;
    public final String text;
    public final int threadId;

    public TranslateRunnable(ChatsForwardActivity activity, String text, int threadId, int mode) {
        this.activity = activity;
        this.text = text;
        this.threadId = threadId;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            // The translator is created lazily on first use. If it is still null afterwards, the
            // translate call throws, and the empty catch falls through to sending the original
            // text.
            if (ChatsForwardActivity.getAppInstance(activity).translator == null) {
                ChatsForwardActivity.getAppInstance(activity).ensureTranslator();
            }
            // Both spinner positions index the same language code array, so the spinner entries
            // and that array must list languages in the same order.
            final String translation = ChatsForwardActivity.getAppInstance(activity)
                    .translator.translate(ChatsForwardActivity.getLanguageCodes(activity)[ChatsForwardActivity.getSourceLanguageSpinner(activity)
                            .getSelectedItemPosition()], ChatsForwardActivity.getLanguageCodes(activity)
                            [ChatsForwardActivity.getTargetLanguageSpinner(activity).getSelectedItemPosition()],
                            text);

            // Only a non-empty result counts as success. The return after posting skips the
            // fallback block below.
            if (!TextUtils.isEmpty(translation)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The original text comes first, then the fixed character from the
                        // pattern, then a newline and the translation.
                        String translationString = String.format(
                                "%1$s\u0014\n%2$s",
                                text, translation);
                        ChatsForwardActivity.setPendingMessage(activity, new Message2(ChatsForwardActivity.getChatInfo(activity).getChatId(), 0, threadId,
                                        translationString, new Date(), 0, (long) 0, null,
                                        0, (long) 0, ChatsForwardActivity.getMessageMeta(activity)));
                        // Mode 0 with open reply details attaches them as JSON, forces priority 2
                        // and closes the reply bar by clicking its close button. Every other case
                        // uses mode itself as the priority.
                        if (mode == 0 && ChatsForwardActivity.getReplyDetails(activity) != null) {
                            ChatsForwardActivity.getPendingMessage(activity).setReplyDetailsJson
                                    (new Gson().toJson(ChatsForwardActivity.getReplyDetails(activity)));
                            ChatsForwardActivity.getPendingMessage(activity).setPriority(2);
                            ChatsForwardActivity.getCloseReplyButton(activity).performClick();
                        } else {
                            ChatsForwardActivity.getPendingMessage(activity).setPriority(mode);
                        }
                        ChatsForwardActivity.getPendingMessage(activity).setTranslatedText(translation);
                        ChatsForwardActivity.getPendingMessage(activity).setState("3");
                        ChatsForwardActivity.getPendingMessage(activity).setParentId(ChatsForwardActivity.getChatInfo(activity).getParentId());
                        // The message is stored before the isFinishing check, so it is saved even
                        // while the activity closes. Only the dialog and view updates are skipped
                        // then.
                        VivaAppManager.getInstance(ChatsForwardActivity.getContext(activity)).insertMessage(ChatsForwardActivity.getPendingMessage(activity), ChatsForwardActivity.getInsertCallback(activity));
                        if (activity.isFinishing()) {
                            return;
                        }
                        ChatsForwardActivity.getProgressDialog(activity).dismiss();
                        activity.resetComposer();
                        activity.addMessage(ChatsForwardActivity.getPendingMessage(activity));

                    }
                });
                return;
            }
        } catch (Exception e) {
        }
        // Translation failed or was empty: send the original text instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fallback dismisses the progress dialog first and then builds a plain
                // message. That message gets no priority, reply details or translated text.
                ChatsForwardActivity.getProgressDialog(activity).dismiss();
                ChatsForwardActivity.setPendingMessage(activity, new Message2(ChatsForwardActivity.getChatInfo(activity).getChatId(), 0, threadId, text,
                                new Date(), 0, (long) 0, null,
                                0, (long) 0, ChatsForwardActivity.getMessageMeta(activity)));
                ChatsForwardActivity.getPendingMessage(activity).setState("3");
                ChatsForwardActivity.getPendingMessage(activity).setParentId(ChatsForwardActivity.getChatInfo(activity).getParentId());
                VivaAppManager.getInstance(ChatsForwardActivity.getContext(activity)).insertMessage(ChatsForwardActivity.getPendingMessage(activity), ChatsForwardActivity.getInsertCallback(activity));

                activity.resetComposer();
                activity.addMessage(ChatsForwardActivity.getPendingMessage(activity));
                Toast.makeText(ChatsForwardActivity.getContext(activity), activity.getString(R.string.messenger_translationfailed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
