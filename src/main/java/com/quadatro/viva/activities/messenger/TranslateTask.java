/*
 * Translates the composed text on a worker thread between the languages chosen in the two spinners
 * and posts the outcome to the UI thread. A non-empty translation goes to
 * TranslationSuccessRunnable; an empty result or any exception falls through to
 * TranslationFailureRunnable, which sends the text untranslated.
 */
package com.quadatro.viva.activities.messenger;

import static com.quadatro.viva.activities.messenger.ChatsActivity.getLanguageCodes;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getSourceLanguageSpinner;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTargetLanguageSpinner;
import static com.quadatro.viva.activities.messenger.ChatsActivity.getTranslationHelper;

import android.text.TextUtils;

public class TranslateTask implements Runnable {

  public final ChatsActivity activity;
  public final String text;
  public final int messageType;
  public final int priority;

  public TranslateTask(ChatsActivity activity, String text, int messageType, int priority) {
    this.activity = activity;
    this.text = text;
    this.messageType = messageType;
    this.priority = priority;
  }

  @Override
  public void run() {
    try {
      // The translator is created lazily on first use.
      if (getTranslationHelper(activity).translator == null) getTranslationHelper(activity).ensureTranslator();

      // Each spinner's selected position indexes the language-code array, so the spinner order and
      // the array order must match.
      String translated = getTranslationHelper(activity).translator.translate(
          getLanguageCodes(activity)[getSourceLanguageSpinner(activity).getSelectedItemPosition()],
          getLanguageCodes(activity)[getTargetLanguageSpinner(activity).getSelectedItemPosition()],
          text);

      if (!TextUtils.isEmpty(translated)) {
        activity.runOnUiThread(new TranslationSuccessRunnable(this, translated));
        return;
      }
    } catch (Exception e) {
      e.getMessage();
    }

    activity.runOnUiThread(new TranslationFailureRunnable(this));
  }
}
