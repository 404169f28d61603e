package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.activities.balbale.BalbalehWritePostActivity;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.stubs.server.ServerState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: EULA, phone number, SMS PIN through the socket server, profile creation. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegistrationTest extends StartFlowTestBase {

    private static final String LOCAL_NUMBER = "70123456";

    @Test
    public void acceptingTheEulaShowsTheRegistrationForm() {
        LoginActivity eula = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        eula.findViewById(R.id.accept).performClick();

        assertTrue(UserSession.getInstance(app).isEulaAccepted());
        Intent restart = shadowOf(eula).getNextStartedActivity();
        LoginActivity form = launch(LoginActivity.class, restart);
        assertTrue(form.findViewById(R.id.login_view).isShown());
        assertEquals("Mobile number", String.valueOf(((TextView) form.findViewById(R.id.registration_phone)).getHint()));
        assertEquals("Username", String.valueOf(((TextView) form.findViewById(R.id.et_username)).getHint()));
    }

    @Test
    public void phoneNumberGetsAnSmsPinAndOpensVerification() throws Exception {
        LoginActivity form = fillForm("alice", LOCAL_NUMBER);

        Intent verification = awaitStarted(form, VerificationActivity.class);
        String mobile = "00961" + LOCAL_NUMBER;
        assertEquals(mobile, verification.getStringExtra("mobile"));
        assertEquals("alice", verification.getStringExtra("username"));
        assertNotNull(servers.lastSms(mobile));
        assertFalse(UserSession.getToken(app).isEmpty());
    }

    @Test
    public void numberIsConfirmedInWordsAndCanBeEdited() throws Exception {
        UserSession.getInstance(app).setEulaAccepted(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("lb");
        LoginActivity form = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        form.phoneField.setText("70246810");
        form.usernameField.setText("hadiya");
        form.findViewById(R.id.b_register).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We will send a PIN to +96170246810. Is this number correct?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(servers.lastSms("0096170246810"));
    }

    @Test
    public void missingMobileNumberIsAskedForInWords() {
        UserSession.getInstance(app).setEulaAccepted(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("lb");
        LoginActivity form = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        form.usernameField.setText("gustav");
        form.findViewById(R.id.b_register).performClick();

        assertEquals("Enter your mobile number", form.phoneField.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void takenUsernameOffersSuggestions() throws Exception {
        ServerState.Account holder = new ServerState.Account();
        holder.id = servers.state.nextId();
        holder.username = "bobby";
        holder.mobile = "0044700900900";
        synchronized (servers.state) {
            servers.state.accounts.put(holder.id, holder);
        }
        LoginActivity form = fillForm("bobby", "70999888");

        waitFor(() -> form.suggestionsGroup.getChildCount() > 0);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(3, form.suggestionsGroup.getChildCount());
        RadioButton first = (RadioButton) form.suggestionsGroup.getChildAt(0);
        assertEquals("bobby1", first.getText().toString());
        first.setChecked(true);
        assertEquals("bobby1", form.usernameField.getText().toString());
    }

    @Test
    public void rightPinVerifiesTheNumber() throws Exception {
        Intent restore = verify("carla", "70111222");

        assertEquals("00961" + "70111222", restore.getStringExtra("mobile"));
        ServerState.Account account = servers.state.findAccount("carla");
        assertNotNull(account);
        assertEquals(account.id, UserSession.getUserId(app));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        String mobile = "00961" + "70333444";
        VerificationActivity screen = launch(VerificationActivity.class, requestPin("dorian", mobile));
        String pin = servers.lastSms(mobile);
        String wrong = pin.equals("0000") ? "1111" : "0000";

        ((EditText) screen.findViewById(R.id.et_pinCode)).setText(wrong);
        waitFor(() -> screen.findViewById(R.id.b_retry).isEnabled());

        assertTrue(screen.findViewById(R.id.b_retry).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(servers.state.findAccount("dorian"));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void profileCreationLogsInAndOpensInitializing() throws Exception {
        createProfile("ernesto", "70555666", "Ernesto Diaz");

        assertEquals("Ernesto Diaz", UserSession.getDisplayName(app));
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        assertTrue(UserSession.getInstance(app).isLoggedIn());
    }

    @Test
    public void shortNamePaddedWithSpacesIsRefused() throws Exception {
        RestorChatActivity restore = launch(RestorChatActivity.class, verify("zainab", "70444555"));
        restore.findViewById(R.id.btn_skip).performClick();
        CreationActivity creation = launch(CreationActivity.class, awaitStarted(restore, CreationActivity.class));
        EditText name = creation.findViewById(R.id.displayname);
        name.setText("  Ali  ");
        TestSetup.tapInSight(creation.findViewById(R.id.b_register));

        assertEquals(app.getString(R.string.displayname_length, 5), String.valueOf(name.getError()));
        assertNull(shadowOf(creation).getNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = "retrofit2")
    public void theProfilesDisplayNameNamesTheUsersPosts() throws Exception {
        TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        createProfile("gloria", "70999000", "Gloria Saade");
        BalbaleMainActivity balbale = launch(BalbaleMainActivity.class, new Intent());
        BalbaleFeedFragment feed = (BalbaleFeedFragment) balbale.getSupportFragmentManager().findFragmentById(android.R.id.content);
        feed.fab.performClick();
        Intent write = shadowOf(balbale).getNextStartedActivity();
        BalbalehWritePostActivity editor = launch(BalbalehWritePostActivity.class, write);
        editor.contentEdit.setText("hello from gloria");
        editor.findViewById(R.id.btn_post).performClick();
        waitFor(editor::isFinishing);

        shadowOf(balbale).receiveResult(write, Activity.RESULT_OK, null);
        waitFor(() -> feed.adapter.getItemCount() > 0 && feed.adapter.getPost(0) != null);
        RecyclerView list = feed.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder row =
                (BalbaleFeedFragment.BalbaleFeedAdapter.PostViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Gloria Saade", row.nameText.getText().toString());
    }

    @Test
    public void initializingSyncsAndOpensTheMainScreen() throws Exception {
        Intent initializing = createProfile("fatima", "70777888", "Fatima Noor");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        InitializingProgressActivity screen = launch(InitializingProgressActivity.class, initializing);

        Intent main = awaitStarted(screen, MessengerMainActivity.class);
        assertTrue(main.getBooleanExtra("FromIPA", false));
        assertTrue(screen.isFinishing());
        assertTrue(AppUtils.isRegistered(app));
    }
}
