package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.google.gson.JsonObject;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.messenger.MessengerTestBase;
import com.quadatro.viva.preferences.PreferencesActivity;
import app.media.DividerItemDecoration;
import app.privacy.PrivacySettingsFragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The privacy page as a user reaches it: settings, account, privacy. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyAndLockSettingsTest extends MainScreenTestBase {

    /**
     * On a device androidx.startup's provider starts WorkManager with the app (the messenger
     * service sends the location through it when a sharing level changes); Robolectric creates
     * no provider until it is asked for, so it is started here, for this test's application,
     * and forgotten after it.
     */
    @Before
    public void workManager() {
        forgetWorkManager();
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    @After
    public void forgetWorkManager() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    @Test
    public void everythingOffMakesTheProfilePrivate() throws Exception {
        PreferencesActivity settings = accountSettings("priva", "70333111", "Priva Test");
        PrivacySettingsFragment privacy = (PrivacySettingsFragment) click(settings, "privacy");
        assertTrue(MessengerTestBase.texts(privacy.getListView()).contains("Last seen"));
        // a new user shares both with everyone, and the rows are parted by a thin line (at most 2 dp)
        assertEquals("Everyone", String.valueOf(privacy.findPreference("SHARE_LOCATION_LEVEL_ID").getSummary()));
        assertEquals("Everyone", String.valueOf(privacy.findPreference("SHARE_INFO_LEVEL").getSummary()));
        assertTrue(((DividerItemDecoration) privacy.getListView().getItemDecorationAt(1)).divider.getIntrinsicHeight()
                <= 2 * app.getResources().getDisplayMetrics().density);

        choose(settings, "SHARE_INFO_LEVEL", "Nobody");
        choose(settings, "SHARE_LOCATION_LEVEL_ID", "Nobody");
        click(settings, app.getString(R.string.lastseen));
        waitFor(() -> !privacy.operationInProgress && !privacy.privateProfilePref.isChecked());
        click(settings, app.getString(R.string.lastseen));
        waitFor(() -> !privacy.operationInProgress && privacy.privateProfilePref.isChecked());

        JsonObject kept = servers.state.accounts.get(UserSession.getUserId(app)).settings;
        assertEquals("F", kept.get("ENABLE_LAST_SEEN").getAsString());
        assertEquals("0", kept.get("SHARE_INFO_LEVEL_ID").getAsString());
        assertEquals("0", kept.get("SHARE_LOCATION_LEVEL_ID").getAsString());
        assertTrue(privacy.privateProfilePref.isChecked());

        settings.getSupportFragmentManager().popBackStackImmediate();
        PrivacySettingsFragment reopened = (PrivacySettingsFragment) click(settings, "privacy");
        assertTrue(reopened.privateProfilePref.isChecked());
        assertFalse(reopened.lastSeenPref.isChecked());
    }

    /**
     * Sharing the location with "Only the contacts I choose" opens its page, which offers no
     * "Select all"; Done with no contact chosen, confirmed, shares it with nobody on the server.
     */
    @Test
    public void theCustomLocationSharingPageOffersNoSelectAllAndDoneWithNoneChosenSharesWithNobody() throws Exception {
        PreferencesActivity settings = accountSettings("custo", "70333444", "Custo Test");
        click(settings, "privacy");
        click(settings, "SHARE_LOCATION_LEVEL_ID");
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int custom = 0;
        while (!"Only the contacts I choose".equals(String.valueOf(levels.getItemAtPosition(custom)))) custom++;
        levels.performItemClick(levels.getAdapter().getView(custom, null, levels), custom, custom);
        ShadowLooper.idleMainLooper();

        android.content.Intent opened;
        do {
            // an intent that names no screen may come before the page's
            opened = shadowOf(settings).getNextStartedActivity();
        } while (opened != null && (opened.getComponent() == null || !CustomLocationLevelActivity.class.getName().equals(opened.getComponent().getClassName())));
        CustomLocationLevelActivity page = launch(CustomLocationLevelActivity.class, opened);
        assertFalse(page.findViewById(R.id.select).isShown());

        shadowOf(page).clickMenuItem(2);
        ShadowLooper.idleMainLooper();
        TestSetup.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor(page::isFinishing);
        assertEquals("0", String.valueOf(servers.state.accounts.get(UserSession.getUserId(app)).settings.get("SHARE_LOCATION_LEVEL_ID")));
    }

    /** A user registered through the screens; the drawer's settings button, then the account page. */
    private PreferencesActivity accountSettings(String username, String mobile, String name) throws Exception {
        MessengerMainActivity main = mainScreen(username, mobile, name);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        PreferencesActivity settings = launch(PreferencesActivity.class, awaitStarted(main, PreferencesActivity.class));
        click(settings, "AccountPreferences");
        return settings;
    }

    /** Taps the preference of the page on screen; returns the page on screen after. */
    private static PreferenceFragmentCompat click(PreferencesActivity settings, String key) {
        page(settings).findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        return page(settings);
    }

    /** Opens the list preference's dialog and taps the entry. */
    private static void choose(PreferencesActivity settings, String key, String entry) throws Exception {
        click(settings, key);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = 0;
        while (!entry.equals(String.valueOf(list.getItemAtPosition(at)))) at++;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        ShadowLooper.idleMainLooper();
        Preference level = page(settings).findPreference(key);
        waitFor(() -> entry.equals(String.valueOf(((androidx.preference.ListPreference) level).getEntry())));
    }

    private static PreferenceFragmentCompat page(PreferencesActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
