/*
 * Static helpers for activities: a session check that opens LocalLoginActivity when it fails, and
 * two helpers that show a toast centered on the screen.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.LocalLoginActivity;

import java.util.Date;

abstract public class ActivityUtils {
    public static boolean ensureLoggedIn(androidx.appcompat.app.AppCompatActivity activity) {
        Date now = new Date();
        if ((now.getTime() - UserSession.getInstance(activity).getLoginTimestamp()) <= UserSession.getInstance(activity).getLoginTimestamp()) {
            return true;
        } else {
            // When the check fails, the login screen is started for a result with request code
            // 110, which the calling activity receives in onActivityResult, and false tells the
            // caller not to go on.
            Intent intent = new Intent(activity, LocalLoginActivity.class);
            activity.startActivityForResult(intent, 110);

            return false;
        }
    }

    public static void showLongToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
