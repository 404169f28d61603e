package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;

/**
 * Translates outgoing text on a worker thread, using the languages selected in the two spinners as
 * source and target.
 */
class NewChatTranslateRunnable implements Runnable {

    final String text;
    final int messageType;
    final int priority;
    final NewChatActivity activity;

    NewChatTranslateRunnable(NewChatActivity activity, String text, int messageType, int priority) {
        this.activity = activity;
        this.text = text;
        this.messageType = messageType;
        this.priority = priority;
    }

    @Override
    public void run() {
        try {
            // The translator is created lazily on first use.
            if (NewChatActivity.getTranslationProvider(activity).translator == null)
                NewChatActivity.getTranslationProvider(activity).ensureTranslator();
            final String translation = NewChatActivity.getTranslationProvider(activity).translator.translate(NewChatActivity.getLanguageCodes(activity)[NewChatActivity.getSourceLanguageSpinner(activity).getSelectedItemPosition()], NewChatActivity.getLanguageCodes(activity)[NewChatActivity.getTargetLanguageSpinner(activity).getSelectedItemPosition()], text);
            // An empty or null translation, or any exception, falls through to
            // TranslateFailedRunnable, which sends the untranslated text.
            if (!TextUtils.isEmpty(translation)) {
                activity.runOnUiThread(new TranslateSuccessRunnable(this, translation));
                return;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        activity.runOnUiThread(new TranslateFailedRunnable(this));
    }
}
