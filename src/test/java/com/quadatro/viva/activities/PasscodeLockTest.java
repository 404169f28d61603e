package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.preference.PreferenceFragmentCompat;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The passcode lock over the main screen, set on in the lock settings. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PasscodeLockTest extends MainScreenTestBase {

    private static int next = 0;
    private MessengerMainActivity main;
    private PreferencesActivity settings;

    @Before
    public void lockedMainScreen() throws Exception {
        next++;
        MessengerMainActivity first = mainScreen("karim" + next, "7015151" + next, "Karim Test");
        while (shadowOf(first).getNextStartedActivity() != null) { }
        // the drawer's settings button, account, lock app: the lock switched on, a passcode typed and confirmed
        first.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        settings = launch(PreferencesActivity.class, awaitStarted(first, PreferencesActivity.class));
        for (String key : new String[] {"AccountPreferences", "lock_app", "enablePassCode"}) {
            ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container)).findPreference(key).performClick();
            ShadowLooper.idleMainLooper();
        }
        Dialog create = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2; i++) {
            ((EditText) create.findViewById(R.id.etPassCode)).setText("2468");
            create.findViewById(R.id.btnConfirm).performClick();
        }
        assertFalse(create.isShowing());
        // the app's next start arms the lock (QuadatroApplication.onCreate), then opens the main screen
        ((QuadatroApplication) app).restoreSetupFlag();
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

    @Test
    public void theLockSwitchOffersToDisableOnceThePasscodeIsSet() {
        PreferenceFragmentCompat lockSettings = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);

        assertEquals("Disable passcode", lockSettings.findPreference("enablePassCode").getTitle().toString());
    }

    private void enter(Dialog lock, String passcode) {
        ((EditText) lock.findViewById(R.id.etPassCode)).setText(passcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View content() {
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }
}
