package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.ErrorHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Password login of a user who registered on this device and logged out. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthenticationTest extends StartFlowTestBase {

    @Test
    public void loggedOutUserIsAskedForThePassword() throws Exception {
        loggedOut("hassan", "70121212", "Kitten42");

        LoginActivity launcher = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        awaitStarted(launcher, AuthenticationActivity.class);
    }

    @Test
    public void rightPasswordOpensTheMainScreen() throws Exception {
        loggedOut("inesa", "70131313", "Garden77");
        AuthenticationActivity login = launch(AuthenticationActivity.class, new Intent());
        assertEquals("inesa", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        assertTrue("the password is masked", ((EditText) login.findViewById(R.id.et_password)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);

        ((EditText) login.findViewById(R.id.et_password)).setText("Garden77");
        login.findViewById(R.id.b_activate).performClick();

        awaitStarted(login, MessengerMainActivity.class);
        assertTrue(UserSession.isLoggedIn(app));
        assertEquals("Garden77", UserSession.getPassword(app));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        loggedOut("jamal", "70141414", "Harbor12");
        AuthenticationActivity login = launch(AuthenticationActivity.class, new Intent());

        ((EditText) login.findViewById(R.id.et_password)).setText("Harbor13");
        login.findViewById(R.id.b_activate).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserSession.isLoggedIn(app));
    }

    /** Registered on this device, the password changed to password (as the account settings do), then logged out. */
    private void loggedOut(String username, String localNumber, String password) throws Exception {
        createProfile(username, localNumber, "Person " + username);
        assertTrue(VivaAppManager.getInstance(app).changePassword(password, new ErrorHolder()));
        VivaAppManager.getInstance(app).logout();
    }
}
