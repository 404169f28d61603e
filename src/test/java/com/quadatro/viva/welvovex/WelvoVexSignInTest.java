package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** WelvoVex sign-in: once signed in, the next visit goes straight to the wallets. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexSignInTest extends ServicesTestBase {

    /** The drawer's live account entry starts the activation screen with this intent. */
    private static Intent liveAccount() {
        return new Intent(RuntimeEnvironment.getApplication(), WelvoVexActivationActivity.class);
    }

    @Test
    public void signInIsRememberedOnTheNextVisit() throws Exception {
        signIn(81);
        // the WelvoVex account that the sign-up left, verified
        synchronized (servers.state) {
            servers.state.records("welvovex/accounts").add(com.google.gson.JsonParser.parseString("{\"GUID\":\"g-81\","
                    + "\"Email\":\"user81@example.com\",\"Password\":\"secretpass81\",\"LiveID\":8101,\"Verified\":true}"));
        }
        WelvoVexActivationActivity first = Robolectric.buildActivity(WelvoVexActivationActivity.class, liveAccount()).setup().get();
        first.binding.etLoginEmail.setText("user81@example.com");
        first.binding.etLoginPassword.setText("secretpass81");
        first.findViewById(R.id.btnSignIn).performClick();
        assertTrue("the sign-in opens the wallets", await(() -> shadowOf(first).peekNextStartedActivity() != null));
        assertEquals(WelvoVexActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        WelvoVexActivationActivity again = Robolectric.buildActivity(WelvoVexActivationActivity.class, liveAccount()).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull("no second sign-in: the wallets open at once", next);
        assertEquals(WelvoVexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
