package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.preference.PreferenceManager;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The passcode lock over the main screen, set on in the lock settings. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PasscodeLockTest extends StartFlowTestBase {

    private static int next = 0;
    private MessengerMainActivity main;

    @Before
    public void lockedMainScreen() throws Exception {
        next++;
        createProfile("karim" + next, "7015151" + next, "Karim Test");
        // what LockPreferencesFragment keeps once a passcode is confirmed
        UserSession.getSession(app).setPassCode("2468");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enablePassCode", true).commit();
        ((QuadatroApplication) app).restoreSetupFlag();
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        main = launch(MessengerMainActivity.class, new Intent(app, MessengerMainActivity.class));
    }

    @Test
    public void mainScreenStaysHiddenUntilThePasscode() {
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertEquals(View.INVISIBLE, content().getVisibility());

        enter(lock, "2468");

        assertFalse(lock.isShowing());
        assertEquals(View.VISIBLE, content().getVisibility());
        assertFalse(((QuadatroApplication) app).isSetupPending());
    }

    @Test
    public void wrongPasscodeKeepsTheLock() {
        Dialog lock = ShadowDialog.getLatestDialog();

        enter(lock, "1357");

        assertTrue(lock.isShowing());
        assertEquals(View.INVISIBLE, content().getVisibility());
        assertEquals(app.getString(R.string.msg_wrong_passcode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdWrongPasscodeClosesTheApp() {
        Dialog lock = ShadowDialog.getLatestDialog();

        enter(lock, "1111");
        enter(lock, "2222");
        assertFalse(main.isFinishing());
        enter(lock, "3333");

        assertFalse(lock.isShowing());
        assertTrue(main.isFinishing());
    }

    private void enter(Dialog lock, String passcode) {
        ((EditText) lock.findViewById(R.id.etPassCode)).setText(passcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View content() {
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The main screen binds these services, as the app does; the binder is the service's own. */
    private <T extends Service> void bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        IBinder binder = service.onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
    }
}
