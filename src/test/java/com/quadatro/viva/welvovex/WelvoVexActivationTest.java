package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The live account's sign-in screen: a forgotten password's code goes to the e-mail address typed. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexActivationTest extends ServicesTestBase {

    @Test
    public void aForgottenPasswordSendsACodeToTheAddress() throws Exception {
        signIn(80);
        WelvoVexActivationActivity screen = Robolectric.buildActivity(WelvoVexActivationActivity.class).setup().get();
        screen.binding.txtForgotPassword.performClick();
        ((TextView) screen.binding.etForgotPasswordEmail).setText("rita@example.org");
        screen.binding.btnForgotPassword.performClick();

        assertTrue(await(() -> screen.binding.layoutSignIn.getVisibility() == View.VISIBLE));
        synchronized (servers.state) {
            JsonObject sent = servers.state.records("welvovex/verifications").get(0).getAsJsonObject();
            assertEquals("rita@example.org", sent.get("Email").getAsString());
        }
    }
}
