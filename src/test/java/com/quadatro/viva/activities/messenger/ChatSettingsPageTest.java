package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.quadatro.viva.R;
import com.quadatro.viva.preferences.ChatSettingsPreferences;
import com.quadatro.viva.preferences.PreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chat settings page of a user who never chose what to download automatically. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsPageTest extends MessengerTestBase {

    @Test
    public void chatSettingsOpenAndOfferTheFourMediaTypes() {
        // The drawer's settings button (imgBtnSettings, which MessengerMainActivity.onClick answers
        // with this intent) is not in the drawer layout yet: the settings start as it starts them.
        Intent started = new Intent(app, PreferencesActivity.class).putExtra(PreferencesActivity.class.getName(), true);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) prefs.getSupportFragmentManager().findFragmentById(R.id.container);
        headers.findPreference("ChatSettingsPreferences").performClick();
        ShadowLooper.idleMainLooper();

        ChatSettingsPreferences page = (ChatSettingsPreferences) prefs.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(page);
        assertTrue(page.isResumed());
        Preference mobileData = page.findPreference("mobiledata");
        mobileData.performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, choices.getCount());
    }
}
