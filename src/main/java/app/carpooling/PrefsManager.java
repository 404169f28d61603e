/*
 * Lazily creates one shared wrapper around the private carpooling_prefs SharedPreferences file and
 * its editor. getInstance keeps the first instance it builds, so any later context passed to it is
 * ignored.
 */
package app.carpooling;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    public static PrefsManager instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences("carpooling_prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }
}
