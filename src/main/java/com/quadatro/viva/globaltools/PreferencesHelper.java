/*
 * Opens a private SharedPreferences file, named by the caller or defaulting to the package name
 * plus "_preferences", and exposes it with a single editor created up front.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    public final Context context;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;

    public PreferencesHelper(Context context) {
        this(context, context.getPackageName() + "_preferences");
    }

    public PreferencesHelper(Context context, String preferencesName) {
        this.context = context;
        preferences = context.getSharedPreferences(
                preferencesName,
                Context.MODE_PRIVATE
        );
        // edit() runs once, so every caller shares this editor and its pending changes until one
        // of them calls apply or commit.
        editor = preferences.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

}
