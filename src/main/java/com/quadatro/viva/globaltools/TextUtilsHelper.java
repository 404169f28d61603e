package com.quadatro.viva.globaltools;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * The mention helpers of MentionHelper under the name the notification and copy code use.
 */
public abstract class TextUtilsHelper extends MentionHelper {

    /**
     * The text with its mentions replaced by the names, for copying as plain text.
     */
    public static SpannableStringBuilder toPlainText(Context context, SpannableStringBuilder input) {
        return formatMentionsIfPresent(context, input);
    }
}
