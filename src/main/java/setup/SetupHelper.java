package setup;

import android.content.Context;

import com.quadatro.viva.QuadatroApplication;

/**
 * Sets up the app lock again for the screen being opened: with the passcode enabled, the lock
 * callbacks ask for it when the main activity starts.
 */
public abstract class SetupHelper {

    public static void run(Context context) {
        ((QuadatroApplication) context.getApplicationContext()).restoreSetupFlag();
    }
}
