package com.quadatro.viva.activities.messenger;

import android.text.TextUtils;

/**
 * Translates the text between the languages picked in the two spinners, then hands the result to
 * the UI thread to send.
 */
public class GroupTranslateTask implements Runnable {
    public final GroupsActivity activity;
    public final String text;
    public final int threadId;
    public final int priority;

    public GroupTranslateTask(GroupsActivity activity, String text, int threadId, int priority) {
        this.activity = activity;
        this.text = text;
        this.threadId = threadId;
        this.priority = priority;
    }

    @Override
    public void run() {
        try {
            // The translator is created on first use, on this same worker thread.
            if (GroupsActivity.getTranslationManager(activity).translator == null) {
                GroupsActivity.getTranslationManager(activity).ensureTranslator();
            }
            // A spinner position outside the code array throws here and is caught below, so the
            // message still goes out untranslated.
            String translatedText = GroupsActivity.getTranslationManager(activity).translator.translate(GroupsActivity.getLanguageCodes(activity)[GroupsActivity.getSourceLanguageSpinner(activity).getSelectedItemPosition()], GroupsActivity.getLanguageCodes(activity)[GroupsActivity.getTargetLanguageSpinner(activity).getSelectedItemPosition()], text);
            // A null or empty result counts as failure and falls through to the untranslated send.
            if (!TextUtils.isEmpty(translatedText)) {
                activity.runOnUiThread(new ShowTranslationRunnable(this, translatedText));
                return;
            }
        } catch (Exception e) {
        }
        // an empty result or any error sends the message untranslated
        activity.runOnUiThread(new ShowTranslationFailedRunnable(this));
    }
}
