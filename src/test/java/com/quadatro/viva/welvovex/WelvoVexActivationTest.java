package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The live account's sign-in screen: its links switch between sign-in, sign-up and a forgotten password, whose code goes to the e-mail address typed. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexActivationTest extends ServicesTestBase {

    /** The screen that the drawer's live account entry opens. */
    private WelvoVexActivationActivity openFromDrawer() {
        signIn(80);
        return Robolectric.buildActivity(WelvoVexActivationActivity.class, openFromDrawer(R.id.live_account)).setup().get();
    }

    @Test
    public void aForgottenPasswordSendsACodeToTheAddress() throws Exception {
        WelvoVexActivationActivity screen = openFromDrawer();
        TestSetup.tapInSight(screen.binding.txtForgotPassword);
        ((TextView) screen.binding.etForgotPasswordEmail).setText("rita@example.org");
        TestSetup.tapInSight(screen.binding.btnForgotPassword);

        assertTrue(await(() -> screen.binding.etLoginEmail.isShown()));
        synchronized (servers.state) {
            JsonObject sent = servers.state.records("welvovex/verifications").get(0).getAsJsonObject();
            assertEquals("rita@example.org", sent.get("Email").getAsString());
        }
    }

    /** One part of the form shows at a time, and each link shows its part; the birth date reads as such until one is picked in its picker. */
    @Test
    public void theLinksSwitchBetweenThePartsOfTheForm() throws Exception {
        WelvoVexActivationActivity screen = openFromDrawer();
        assertTrue(screen.binding.etLoginEmail.isShown());
        assertFalse(screen.binding.etEmail.isShown());
        assertFalse(screen.binding.etForgotPasswordEmail.isShown());
        assertFalse(screen.binding.btnLogout.isShown());

        TestSetup.tapInSight(screen.binding.txtForgotPassword);
        assertTrue(screen.binding.etForgotPasswordEmail.isShown());
        assertFalse(screen.binding.etLoginEmail.isShown());
        TestSetup.tapInSight(screen.binding.txtBackToLogin);
        assertTrue(screen.binding.etLoginPassword.isShown());
        assertFalse(screen.binding.btnForgotPassword.isShown());
        TestSetup.tapInSight(screen.binding.txtLinkToSignUp);
        assertTrue(screen.binding.etFirstName.isShown());
        assertFalse(screen.binding.btnSignIn.isShown());

        assertEquals("Date of birth", screen.binding.datePickerButton.getText().toString());
        TestSetup.tapInSight(screen.binding.datePickerButton);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER"));
        TestSetup.tapInSight(screen.binding.txtLinkToSignIn);
        assertTrue(screen.binding.btnSignIn.isShown());
        assertFalse(screen.binding.etConfirmPassword.isShown());
    }
}
