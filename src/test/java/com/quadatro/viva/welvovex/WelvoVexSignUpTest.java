package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonElement;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** WelvoVex from the drawer: a new user signs up with a password holding a sign, types the PIN that was sent and signs in; a wrong PIN or password is refused. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexSignUpTest extends ServicesTestBase {

    /** The verification code that the server sent to the address. */
    private String sentCode(String email) {
        synchronized (servers.state) {
            for (JsonElement code : servers.state.records("welvovex/verifications")) {
                if (code.getAsJsonObject().get("Email").getAsString().equals(email)) {
                    return code.getAsJsonObject().get("Code").getAsString();
                }
            }
        }
        throw new AssertionError("no code sent to " + email);
    }

    /** The two radio buttons of the layout that no step uses stay hidden. */
    private static void assertNoStrayRadioButtons(WelvoVexActivationActivity screen) {
        assertFalse(screen.binding.radioBtnDirectRecharge.isShown());
        assertFalse(screen.binding.radioBtnGetPin.isShown());
    }

    @Test
    public void signUpThenPinThenSignIn() throws Exception {
        signIn(77);
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        MessengerMainActivity main = Robolectric.buildActivity(MessengerMainActivity.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        int position = Arrays.asList(main.menuIds).indexOf(R.id.live_account);
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        WelvoVexActivationActivity screen = Robolectric.buildActivity(WelvoVexActivationActivity.class, intent).setup().get();

        TestSetup.tapInSight(screen.binding.txtLinkToSignUp);
        assertNoStrayRadioButtons(screen);
        screen.binding.etEmail.setText("rana@example.com");
        screen.binding.etFirstName.setText("Rana");
        screen.binding.etLastName.setText("Haddad");
        screen.binding.etPassword.setText("Carob58!");
        screen.binding.etConfirmPassword.setText("Carob58!");
        TestSetup.tapInSight(screen.binding.btnSignUp);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> screen.binding.etPinCode.isShown()));
        assertNoStrayRadioButtons(screen);

        // a code other than the one sent is refused, and the screen stays on the code
        screen.binding.etPinCode.setText(sentCode("rana@example.com") + "1");
        TestSetup.tapInSight(screen.binding.btnVerify);
        assertTrue(await(() -> "The verification code is wrong".equals(String.valueOf(message()))));
        assertTrue(screen.binding.btnVerify.isShown());
        ShadowDialog.getLatestDialog().dismiss();
        screen.binding.etPinCode.setText(sentCode("rana@example.com"));
        TestSetup.tapInSight(screen.binding.btnVerify);
        assertTrue(await(() -> screen.binding.etLoginEmail.isShown()));
        assertFalse(screen.binding.etPinCode.isShown());
        assertNoStrayRadioButtons(screen);

        screen.binding.etLoginEmail.setText("rana@example.com");
        screen.binding.etLoginPassword.setText("Carob58?");
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the notification permission that the screen asked for on opening
        }
        // a wrong password is refused: the screen says so and opens nothing
        TestSetup.tapInSight(screen.binding.btnSignIn);
        assertTrue(await(() -> "The e-mail or password is incorrect".equals(String.valueOf(message()))));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        screen.binding.etLoginPassword.setText("Carob58!");
        TestSetup.tapInSight(screen.binding.btnSignIn);
        assertTrue(await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(WelvoVexActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the sign-in is remembered: the drawer's entry opens the wallets at once on the next visit
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        WelvoVexActivationActivity again = Robolectric.buildActivity(WelvoVexActivationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next;
        do {
            next = shadowOf(again).getNextStartedActivity();
        } while (next != null && !WelvoVexActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull("no second sign-in: the wallets open at once", next);
        assertTrue(again.isFinishing());
    }
}
