package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.activities.ProfileActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.preferences.PreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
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
