package com.quadatro.viva.globaltools;

import android.content.Context;
import android.text.Spannable;

/**
 * The emoji formatting of EmojiUtils under the name the conversation list uses.
 */
public abstract class TextFormatter extends EmojiUtils {

    public static Spannable format(Context context, String text) {
        return getSpannable(context, text);
    }
}
