package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.quadatro.carpooling.activities.ActivityMainPage;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.activities.ProfileActivity;
import com.quadatro.viva.activities.services.NGOCampaignDetailsActivity;
import com.quadatro.viva.activities.services.NGOCampaignListActivity;
import com.quadatro.viva.activities.services.NGODonationActivity;
import com.quadatro.viva.activities.services.SelectWalletToPayActvity;
import com.quadatro.viva.activities.services.catalog.CreateNewAddressActivity;
import com.google.gson.JsonParser;
import com.quadatro.viva.TestSetup;
import org.robolectric.annotation.Config;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.preferences.PreferencesActivity;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.Arrays;
import java.util.LinkedHashSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Values that the messenger's screens keep and read back: the user's status, the identification type. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SessionValuesMessengerTest extends MainScreenTestBase {

    @Test
    public void aChosenStatusShowsOnTheProfile() throws Exception {
        MessengerMainActivity main = mainScreen("stella", "70222111", "Stella Status");
        while (shadowOf(main).getNextStartedActivity() != null) { }

        shadowOf(main).clickMenuItem(R.id.status);
        PmStatusActivity status = launch(PmStatusActivity.class, awaitStarted(main, PmStatusActivity.class));
        ListView list = status.findViewById(R.id.lv_status);
        String chosen = String.valueOf(list.getItemAtPosition(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        long me = UserSession.getUserId(app);
        waitFor(() -> chosen.equals(servers.state.accounts.get(me).status)
                && chosen.equals(String.valueOf(((TextView) status.findViewById(R.id.tv_status)).getText())));
        assertEquals(chosen, servers.state.accounts.get(me).status);

        main.onClick(main.findViewById(R.id.profile_view));
        ProfileActivity profile = launch(ProfileActivity.class, awaitStarted(main, ProfileActivity.class));
        assertEquals(chosen, String.valueOf(((TextView) profile.findViewById(R.id.tv_status)).getText()));
        // the status, tapped, opens the status list again
        TestSetup.tap(profile.findViewById(R.id.tv_status));
        awaitStarted(profile, PmStatusActivity.class);
    }

    /** The user's picture on the server: the profile's picture, tapped, shows it full-screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theProfilesPictureOpensFullScreen() throws Exception {
        MessengerMainActivity main = mainScreen("petra", "70222888", "Petra Pic");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        servers.state.accounts.get(UserSession.getUserId(app)).picture = png.toByteArray();

        main.onClick(main.findViewById(R.id.profile_view));
        ProfileActivity profile = launch(ProfileActivity.class, awaitStarted(main, ProfileActivity.class));
        profile.findViewById(R.id.img_profile).performClick();
        ProfilePictureActivity full = launch(ProfilePictureActivity.class, awaitStarted(profile, ProfilePictureActivity.class));
        android.widget.ImageView photo = full.findViewById(R.id.iv_profile);
        // the image loader delivers its pictures on the clock
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            return photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5) == android.graphics.Color.RED;
        });
        assertEquals(android.graphics.Color.RED, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void aTypedStatusJoinsTheStatusList() throws Exception {
        MessengerMainActivity main = mainScreen("tinatyped", "70222444", "Tina Typed");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shadowOf(main).clickMenuItem(R.id.status);
        PmStatusActivity status = launch(PmStatusActivity.class, awaitStarted(main, PmStatusActivity.class));

        status.findViewById(R.id.iv_pin).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editText(typing.getWindow().getDecorView())).setText("at the gym");
        typing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = status.findViewById(R.id.lv_status);
        waitFor(() -> "at the gym".equals(String.valueOf(list.getItemAtPosition(0))));
        assertEquals("at the gym", String.valueOf(list.getItemAtPosition(0)));
        assertEquals("at the gym", servers.state.accounts.get(UserSession.getUserId(app)).status);
    }

    private static View editText(View view) {
        if (view instanceof EditText) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void changeAndForgotPasswordShowOnceTheUpgradeGaveAPassword() throws Exception {
        MessengerMainActivity main = mainScreen("paula", "70222555", "Paula Pass");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        assertEquals(null, accountPage(main).findPreference("change_pass"));

        // the account upgrade, with a password of the user's own and the SMS PIN
        UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
        // the code's field shows once the code is sent; a password is hidden as it is typed
        assertTrue(!upgrade.pincodeField.isShown() && !upgrade.confirmButton.isShown());
        assertEquals("First name", String.valueOf(upgrade.firstNameField.getHint()));
        upgrade.findViewById(R.id.rb_male).performClick();
        upgrade.firstNameField.setText("Paula");
        upgrade.lastNameField.setText("Pass");
        upgrade.dateField.setText("1990-03-07");
        upgrade.passwordField.setText("secret12");
        upgrade.retypePasswordField.setText("secret12");
        upgrade.emailField.setText("paula@example.com");
        upgrade.registerButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> upgrade.verifyLayout.getVisibility() == View.VISIBLE);
        assertTrue(upgrade.pincodeField.isShown() && !upgrade.firstNameField.isShown() && !upgrade.passwordField.isShown());
        upgrade.pincodeField.setText(servers.lastSms(servers.state.accounts.get(UserSession.getUserId(app)).mobile));
        upgrade.confirmButton.performClick();
        waitFor(upgrade::isFinishing);
        assertEquals("1", servers.state.accounts.get(UserSession.getUserId(app)).settings.get("Gender").getAsString());

        PreferenceFragmentCompat account = accountPage(main);
        assertNotNull("change password is offered", account.findPreference("change_pass"));
        assertNotNull("forgot password is offered", account.findPreference("forget_pass"));
        // changing it: the passwords are hidden until Show password is ticked
        account.findPreference("change_pass").performClick();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView show = change.findViewById(R.id.cb_showPassword);
        assertEquals("Show password", show.getText().toString());
        for (int field : new int[] {R.id.et_oldPassword, R.id.et_password, R.id.et_confirmPassword}) {
            assertTrue(((TextView) change.findViewById(field)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        }
        show.performClick();
        assertTrue(!(((TextView) change.findViewById(R.id.et_password)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod));
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void serve(String kind, String json) {
        synchronized (servers.state) {
            servers.state.records(kind).add(JsonParser.parseString(json));
        }
    }

    /** The country of the registration (the SIM's, Lebanon) is the user's: a donation's delivery address form starts with it. */
    @Test
    @Config(instrumentedPackages = "retrofit2")
    public void aDonationsAddressFormStartsWithTheUsersCountry() throws Exception {
        TestSetup.loadAndroidRetrofit(getClass().getClassLoader());
        // spinners tell their listener of a selection after their layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        MessengerMainActivity main = mainScreen("nadia", "70222777", "Nadia Nour");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // a wallet user (the wallet activation's flag), who may donate
        UserSession.getInstance(app).setActivated(true);
        long me = UserSession.getUserId(app);
        serve("api/shippingaddress", "{\"Id\":65,\"Name\":\"Jordan\",\"Code\":\"+962\"}");
        serve("api/shippingaddress", "{\"Id\":117,\"Name\":\"Lebanon\",\"Code\":\"+961\"}");
        serve("api/ngocampaign", "{\"Id\":41,\"Title\":\"Winter relief\",\"StartDate\":\"2026-11-01T00:00:00\",\"CurrencyAbbreviation\":\"USD\"}");
        serve("api/ngocampaigncurrency", "{\"CampaignId\":41,\"CurrencyId\":1,\"CurrencyAbbreviation\":\"USD\"}");
        serve("api/ngopaymentmethod", "{\"Id\":" + NGODonationActivity.PaymentType.idOf(NGODonationActivity.PaymentType.Wallet) + ",\"Name\":\"Wallet\",\"CampaignId\":41}");
        // the wallet paid on delivery, which asks for an address
        serve("wallets_" + me, "{\"Id\":3,\"wallet_name\":\"On delivery\",\"Currency\":\"USD\",\"Balance\":0}");

        main.menuIds = new Integer[] {R.id.four_you};
        main.handleGroupClick(null, 0, 0);
        NGOCampaignListActivity campaigns = launch(NGOCampaignListActivity.class, awaitStarted(main, NGOCampaignListActivity.class));
        waitFor(() -> campaigns.recyclerView.getChildCount() > 0);
        campaigns.recyclerView.getChildAt(0).performClick();
        NGOCampaignDetailsActivity details = launch(NGOCampaignDetailsActivity.class, awaitStarted(campaigns, NGOCampaignDetailsActivity.class));
        waitFor(() -> details.currencies != null);
        details.findViewById(R.id.btnDonate).performClick();
        NGODonationActivity donation = launch(NGODonationActivity.class, awaitStarted(details, NGODonationActivity.class));
        waitFor(() -> donation.paymentSpinner.getAdapter() != null && donation.paymentSpinner.getAdapter().getCount() > 0);
        donation.paymentSpinner.setSelection(0);
        waitFor(() -> donation.selectedPaymentMethod != null);
        donation.donationInput.setText("15");
        donation.findViewById(R.id.btnDonate).performClick();
        SelectWalletToPayActvity pay = launch(SelectWalletToPayActvity.class, awaitStarted(donation, SelectWalletToPayActvity.class));
        pay.walletsContainer.findViewWithTag(3L).performClick();
        TestSetup.tap(pay.addressLayout);
        CreateNewAddressActivity form = launch(CreateNewAddressActivity.class, awaitStarted(pay, CreateNewAddressActivity.class));
        waitFor(() -> form.countryEdit.getText().length() > 0);
        assertEquals("Lebanon", form.countryEdit.getText().toString());
    }

    @Test
    public void friendsInMyCountryAreTheFriendsWhoLastCheckedInThere() throws Exception {
        MessengerMainActivity main = mainScreen("karim", "70222888", "Karim Saad");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        long me = UserSession.getUserId(app);
        // two friends the user has chatted with: Hala last checked in in Lebanon, Omar in Jordan
        synchronized (servers.state) {
            for (long[] friend : new long[][] {{901, 117}, {902, 65}}) {
                ServerState.Account account = new ServerState.Account();
                account.id = friend[0];
                account.displayName = friend[0] == 901 ? "Hala" : "Omar";
                servers.state.accounts.put(account.id, account);
                servers.state.correspondents.computeIfAbsent(me, id -> new LinkedHashSet<>()).add(account.id);
                servers.state.records("Positions").add(JsonParser.parseString("{\"Id\":" + friend[0] + ",\"Latitude\":33.9,"
                        + "\"Longitude\":35.5,\"CountryId\":" + friend[1] + ",\"Date\":" + System.currentTimeMillis() + "}"));
            }
        }

        // Hala then checked in on her nearby screen, in Tripoli
        checkInNearbyAs(901, "34.436700", "35.849700");

        // the side menu's nearby entry, where the user checks in, in Beirut, then its all-friends action
        main.handleGroupClick(null, Arrays.asList(main.menuIds).indexOf(R.id.side_nearby), 0);
        NeighboursListActivity nearby = launch(NeighboursListActivity.class,
                awaitStarted(main, NeighboursListActivity.class));
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(33.8938);
        here.setLongitude(35.5018);
        nearby.onLocationChanged(here);
        MessengerTestBase.await(() -> {
            synchronized (servers.state) {
                return servers.state.records("Positions").toString().contains("\"Id\":" + me + ",\"Latitude\":33.8938");
            }
        });
        shadowOf(nearby).clickMenuItem(R.id.all_friends);
        CheckFriendsByCountryActivity friends = launch(CheckFriendsByCountryActivity.class, awaitStarted(nearby, CheckFriendsByCountryActivity.class));
        View root = friends.getWindow().getDecorView();
        MessengerTestBase.await(() -> MessengerTestBase.texts(root).contains("Hala"));
        assertTrue(!MessengerTestBase.texts(root).contains("Omar"));
        // about 68 km from Beirut to Tripoli
        assertTrue(MessengerTestBase.texts(root).toString(), MessengerTestBase.texts(root).stream().anyMatch(t -> t.matches("6[5-9]\\.\\d\\d km")));
    }

    /** The account's phone on its nearby screen: the check-in request (latitude, longitude) that the screen sends the socket server. */
    private void checkInNearbyAs(long account, String latitude, String longitude) throws Exception {
        synchronized (servers.state) {
            servers.state.devices.put("phone-" + account, account);
        }
        app.protocol.message.BulkMessage request = new app.protocol.message.BulkMessage("phone-" + account, null, "1",
                "[\"" + latitude + "\",\"" + longitude + "\"]", null, null, null, null, null, null, null, null, null, null, null, null, null);
        request.status = String.valueOf(com.quadatro.viva.VivaAppManager.REQ_FETCH_NEIGHBOURS);
        String frame = request.encodeFrame(com.quadatro.viva.VivaAppManager.REQ_FETCH_NEIGHBOURS & 15, false, 0);
        try (java.net.Socket phone = new java.net.Socket("localhost", servers.web.socketPort)) {
            phone.getOutputStream().write(com.quadatro.viva.globaltools.Encoder.encodeFrame(frame, false, true, false));
            // its reply
            assertTrue(phone.getInputStream().read() >= 0);
        }
    }

    /** The drawer's settings button, then the account page. */
    private PreferenceFragmentCompat accountPage(MessengerMainActivity main) throws Exception {
        main.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        PreferencesActivity settings = launch(PreferencesActivity.class, awaitStarted(main, PreferencesActivity.class));
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("AccountPreferences").performClick();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The car pooling page takes the user's names from the main screen (ActivityMainPageTest stores a car under them). */
    @Test
    public void carpoolingIsOpenedWithTheUsersName() throws Exception {
        MessengerMainActivity main = mainScreen("ritahaddad", "70222666", "Rita Haddad");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // the side menu's car pooling entry (which the first commit's menu arrays don't list)
        main.menuIds = new Integer[] {R.id.side_car_pooling};
        main.handleGroupClick(null, 0, 0);
        Intent carpooling = awaitStarted(main, ActivityMainPage.class);
        assertEquals("Rita", carpooling.getStringExtra("firstName"));
        assertEquals("Haddad", carpooling.getStringExtra("lastName"));
    }

    @Test
    public void phoneNumberIdentificationShowsContactsByNumber() throws Exception {
        MessengerMainActivity main = mainScreen("ivanov", "70222333", "Ivan Ident");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        ContentValues contact = new ContentValues();
        contact.put(AccountsContentProvider._ID, 42L);
        contact.put(AccountsContentProvider.DISPLAY_NAME, "Alice Doe");
        contact.put(AccountsContentProvider.IDENTIFIER, "0096170999888");
        contact.put(AccountsContentProvider.ACCOUNT_NAME, "alice70");
        contact.put(AccountsContentProvider.ISGROUP, "F");
        contact.put(AccountsContentProvider.RAW_CONTACT_ID, 42L);
        contact.put(AccountsContentProvider.PROFILE_TYPE, 1);
        contact.put(AccountsContentProvider.SYNCED, "T");
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, contact);

        // the drawer's settings button, the chat settings, the identification type: phone number
        main.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        PreferencesActivity settings = launch(PreferencesActivity.class, awaitStarted(main, PreferencesActivity.class));
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference("ChatSettingsPreferences").performClick();
        ShadowLooper.idleMainLooper();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference(app.getString(R.string.identification_type)).performClick();
        ShadowLooper.idleMainLooper();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Phone number", String.valueOf(types.getItemAtPosition(0)));
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        ShadowLooper.idleMainLooper();

        MessengerTabsFragment tabs = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessengerTabsFragment) tabs = (MessengerTabsFragment) f;
        }
        tabs.tabLayout.getTabAt(MessengerTabsFragment.TAB_CONTACTS).select();
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        MessengerTestBase.await(() -> MessengerTestBase.texts(root).contains("Alice Doe"));
        assertTrue(MessengerTestBase.texts(root).toString(), MessengerTestBase.texts(root).contains("+96170999888"));
    }
}
