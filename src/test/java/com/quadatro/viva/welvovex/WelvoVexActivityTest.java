package com.quadatro.viva.welvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.welvovex.activities.WelvoVexActivity;
import com.quadatro.viva.welvovex.database.WelvoVexDatabase;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** WelvoVex: with no wallets stored, the screen loads the accounts from the server and lists them; its log out sheet disconnects the live account. */
@RunWith(ServicesTestRunner.class)
public class WelvoVexActivityTest extends ServicesTestBase {

    @Test
    public void listsTheServedAccounts() throws Exception {
        signIn(77);
        serveWelvoVexWallet(501, 250.5);
        WelvoVexDatabase.instance = null;

        WelvoVexActivity activity = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();

        assertTrue(await(() -> activity.binding.walletsLayout.getVisibility() == View.VISIBLE
                && activity.binding.walletList.getAdapter() != null
                && activity.binding.walletList.getChildCount() == 1));
        assertEquals(View.GONE, activity.binding.noWalletsLayout.getVisibility());
        View card = activity.binding.walletList.getChildAt(0);
        assertTrue(await(() -> ((TextView) card.findViewById(R.id.txtBalance)).getText().toString().endsWith("250.5")));
        assertEquals(1, offMain(() -> WelvoVexDatabase.getInstance(activity).getWalletDao().getAll().size()).intValue());
    }
    @Test
    public void aWalletWithoutACurrencyShowsItsBalance() throws Exception {
        signIn(77);
        serveWelvoVexWallet(502, 80.25);
        synchronized (servers.state) {
            servers.state.records("api/welvovex").get(0).getAsJsonObject().remove("currency");
        }
        WelvoVexDatabase.instance = null;

        WelvoVexActivity activity = Robolectric.buildActivity(WelvoVexActivity.class).setup().get();

        assertTrue(await(() -> activity.binding.walletList.getAdapter() != null
                && activity.binding.walletList.getChildCount() == 1));
        View card = activity.binding.walletList.getChildAt(0);
        assertTrue(await(() -> ((TextView) card.findViewById(R.id.txtBalance)).getText().toString().endsWith("80.25")));
    }

    /**
     * Log out, then Disconnect, then the prompt's "Use account password" and the account's password:
     * the server forgets the link, the session its live account (the user stays signed in to the
     * app) and the main screen says so.
     */
    @Test
    public void disconnectWithTheAccountPasswordUnlinksTheLiveAccount() throws Exception {
        signIn(78);
        JsonObject account = new JsonObject();
        account.addProperty("GUID", "guid-78");
        account.addProperty("Email", "nour@example.com");
        account.addProperty("Password", "Olive42!");
        account.addProperty("LiveID", 9078);
        account.addProperty("Verified", true);
        synchronized (servers.state) {
            servers.state.records("welvovex/accounts").add(account);
        }
        bind(ManageCallService.class);
        bind(BackgroundMessengerService.class);
        ActivityController<MessengerMainActivity> mainScreen = Robolectric.buildActivity(MessengerMainActivity.class).setup();
        MessengerMainActivity main = mainScreen.get();
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        int position = Arrays.asList(main.menuIds).indexOf(R.id.live_account);
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        WelvoVexActivationActivity signIn = Robolectric.buildActivity(WelvoVexActivationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        signIn.binding.etLoginEmail.setText("nour@example.com");
        signIn.binding.etLoginPassword.setText("Olive42!");
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            // the notification permission that the screen asked for on opening
        }
        TestSetup.tapInSight(signIn.binding.btnSignIn);
        assertTrue(await(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent opened = shadowOf(signIn).getNextStartedActivity();
        assertEquals(WelvoVexActivity.class.getName(), opened.getComponent().getClassName());
        mainScreen.pause().stop();
        WelvoVexActivity wallets = Robolectric.buildActivity(WelvoVexActivity.class, opened).setup().get();

        shadowOf(wallets).clickMenuItem(R.id.menu_show_bottom_sheet);
        TestSetup.tapInSight(ShadowDialog.getLatestDialog().findViewById(R.id.btnDisconnectWelvoVex));
        // the fingerprint prompt's "Use account password", as the system's prompt calls it back
        android.hardware.biometrics.BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Use account password", prompt.getNegativeButtonText().toString());
        Object negative = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
        ((DialogInterface.OnClickListener) ReflectionHelpers.getField(negative, "listener")).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        androidx.appcompat.app.AlertDialog passcode = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(passcode.getWindow().getDecorView())).setText("Olive42!");
        TestSetup.tapInSight(passcode.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(await(wallets::isFinishing));
        synchronized (servers.state) {
            assertFalse(account.has("MessengerID"));
        }
        UserSession session = UserSession.getInstance(wallets);
        assertNull(session.getMessengerAccount());
        assertFalse(session.isWelvoVexLoggedIn());
        assertEquals(78, session.getUserId());
        mainScreen.restart().start().resume();
        assertTrue(await(() -> main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null));
        TextView status = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Live Account Disconnected!", status.getText().toString());
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
