/*
 * Lazily creates one shared wrapper over the private "Badge.Main" preferences and stores whether
 * badging is supported as an int flag.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.content.SharedPreferences;

public class BadgeSettings {

    public static BadgeSettings instance;
    public final SharedPreferences prefs;

    public BadgeSettings(Context context) {
        prefs = context.getSharedPreferences("Badge.Main", Context.MODE_PRIVATE);
    }

    public static synchronized BadgeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BadgeSettings(context);
        }
        return instance;
    }

    /**
     * Gives -1 until a value is set, then 1 or 0, so unknown differs from unsupported.
     */
    public int getBadgingSupported() {
        return prefs.getInt("isBadgingSupported", -1);
    }

    public void setBadgingSupported(boolean supported) {
        prefs.edit().putInt("isBadgingSupported", supported ? 1 : 0).apply();
    }
}
