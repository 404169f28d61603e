package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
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

    @Test
    public void aForgottenPasswordSendsACodeToTheAddress() throws Exception {
        signIn(80);
        WelvoVexActivationActivity screen = Robolectric.buildActivity(WelvoVexActivationActivity.class).setup().get();
        TestSetup.tapInSight(screen.binding.txtForgotPassword);
        ((TextView) screen.binding.etForgotPasswordEmail).setText("rita@example.org");
        screen.binding.btnForgotPassword.performClick();

        assertTrue(await(() -> screen.binding.layoutSignIn.getVisibility() == View.VISIBLE));
        synchronized (servers.state) {
            JsonObject sent = servers.state.records("welvovex/verifications").get(0).getAsJsonObject();
            assertEquals("rita@example.org", sent.get("Email").getAsString());
        }
    }

    /** Each link shows its part of the form; the birth date reads as such until one is picked in its picker. */
    @Test
    public void theLinksSwitchBetweenThePartsOfTheForm() throws Exception {
        signIn(80);
        WelvoVexActivationActivity screen = Robolectric.buildActivity(WelvoVexActivationActivity.class).setup().get();
        TestSetup.tapInSight(screen.binding.txtLinkToSignUp);
        assertEquals(View.VISIBLE, screen.binding.layoutSignUp.getVisibility());
        TestSetup.tapInSight(screen.binding.txtLinkToSignIn);
        assertEquals(View.VISIBLE, screen.binding.layoutSignIn.getVisibility());
        TestSetup.tapInSight(screen.binding.txtForgotPassword);
        assertEquals(View.VISIBLE, screen.binding.layoutForgotPassword.getVisibility());
        TestSetup.tapInSight(screen.binding.txtBackToLogin);
        assertEquals(View.VISIBLE, screen.binding.layoutSignIn.getVisibility());

        assertEquals("Date of birth", screen.binding.datePickerButton.getText().toString());
        TestSetup.tapInSight(screen.binding.datePickerButton);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER"));
    }
}
