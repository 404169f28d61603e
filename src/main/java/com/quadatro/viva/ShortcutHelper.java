/*
 * Offers one static factory that starts a ShortcutInfo builder for a given context and shortcut
 * id.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutHelper {

    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String shortcutId) {
        return new ShortcutInfo.Builder(context, shortcutId);
    }

}
