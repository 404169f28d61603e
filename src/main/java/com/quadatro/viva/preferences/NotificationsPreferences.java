/*
 * Notification settings screen with sound pickers for chat and group chat, plus an entry that
 * opens the system notification settings while notifications are off. Clicks and results are
 * paired by request code: 116 and 125 use the ringtone picker for the chat and group sounds, 117
 * opens the message channel's settings on API 26 and above, and 138 opens the app's notification
 * settings. onActivityResult stores picked URIs in UserSession, and updateRingtoneSummary then
 * re-reads them to show each tone's title. The enable entry is removed whenever NotificationHelper
 * reports notifications enabled: at creation, on start, and after a 138 result.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;

import app.media.DividerItemDecoration;

import java.io.Serializable;

@TargetApi(11)
public class NotificationsPreferences extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * These are kept as fields so that onStart and onActivityResult can remove the enable entry
     * once onCreatePreferences has set them.
     */
    public Preference enableSettingsPref;
    public PreferenceScreen screen;
    /**
     * Created with the fragment and released in onDestroy, which also nulls it so the null check
     * prevents a second release.
     */
    public MediaPlayer previewPlayer;
    public int pendingRequestCode = -1;

    public NotificationsPreferences() {
        previewPlayer = new MediaPlayer();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_notifications, rootKey);

        Preference gcmPreference = findPreference(getString(R.string.chat_sound));
        gcmPreference.setOnPreferenceClickListener(this);

        Preference silentPreference = findPreference(getString(R.string.group_chat_sound));
        silentPreference.setOnPreferenceClickListener(this);

        // From API 26, sounds belong to the notification channel, so the group entry is dropped.
        // The chat entry then opens the channel settings.
        if (AppUtils.isApi26OrAbove()) {
            PreferenceScreen prefScreen = getPreferenceScreen();
            prefScreen.removePreference(silentPreference);
        }

        enableSettingsPref = findPreference(getString(R.string.enable_settings_viva_notifications));
        enableSettingsPref.setOnPreferenceClickListener(this);

        screen = (PreferenceScreen) getPreferenceScreen();
        if (NotificationHelper.isNotificationEnabled(getActivity())) {
            screen.removePreference(enableSettingsPref);
        }
        updateRingtoneSummaries();

    }

    /**
     * Refreshes both sound summaries, using the same request codes as the pickers. On API 26 and
     * above the group entry has been removed, so its lookup finds null and nothing changes.
     */
    public final void updateRingtoneSummaries() {
        updateRingtoneSummary(116);
        updateRingtoneSummary(125);
    }

    public final void updateRingtoneSummary(int request) {

        Preference preference;
        Uri pickedUri;

        // The request code selects which preference and which stored URI go together. Any other
        // code returns without change.
        switch (request) {
            case 116:
                preference = findPreference(getString(R.string.chat_sound));
                pickedUri = UserSession.getInstance(getActivity()).getChatSoundUri();
                break;
            case 125:
                preference = findPreference(getString(R.string.group_chat_sound));
                pickedUri = UserSession.getInstance(getActivity()).getGroupSoundUri();
                break;
            default:
                return;
        }

        if (preference != null) {
            // A loadable tone shows its title, or menu_default if the title is empty. A null URI,
            // or a tone RingtoneManager cannot load, shows the silent text.
            if (pickedUri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), pickedUri);
                if (ringtone != null) {
                    String name = ringtone.getTitle(getActivity());
                    if (!TextUtils.isEmpty(name)) {
                        preference.setSummary(name);
                    } else {
                        preference.setSummary(R.string.menu_default);
                    }
                    return;
                }
            }
            preference.setSummary(getString(R.string.silent));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Drawable divider = getResources().getDrawable(R.drawable.line_divider);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        getListView().addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is handled whatever the resultCode is, so the channel's current sound is read back
        // however the settings screen was closed.
        if (requestCode == 117) {
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The SDK check guards getNotificationChannel, which exists only from API 26.
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = null;
                notificationChannel =
                        notificationManager.getNotificationChannel("Messages_channel");
                if (notificationChannel != null) {
                    Uri notifyRingtone = notificationChannel.getSound();
                    // A channel without a sound leaves both stored URIs unchanged. Otherwise the
                    // one channel sound is copied into both the chat and group settings.
                    if (notifyRingtone != null) {
                        UserSession.getInstance(getActivity()).setChatSoundUri(notifyRingtone.toString());
                        updateRingtoneSummary(116);
                        UserSession.getInstance(getActivity()).setGroupSoundUri(notifyRingtone.toString());
                        updateRingtoneSummary(125);
                    }
                }
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 116:
                    try {
                        Uri chatSoundTone =
                                data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // When the picker returns no URI, a parsed empty string is stored, so the
                        // toString call below never works on null.
                        if (chatSoundTone == null) {
                            chatSoundTone = Uri.parse("");
                        }
                        UserSession.getInstance(getActivity()).setChatSoundUri(chatSoundTone.toString());
                        updateRingtoneSummary(116);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 125:
                    try {
                        Uri silentTone =
                                data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (silentTone == null) {
                            silentTone = Uri.parse("");
                        }
                        UserSession.getInstance(getActivity()).setGroupSoundUri(silentTone.toString());
                        updateRingtoneSummary(125);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 138:
                    // Back from the app's notification settings, the enable entry is removed only
                    // if notifications are now on.
                    if (NotificationHelper.isNotificationEnabled(getActivity())) {
                        screen.removePreference(enableSettingsPref);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.notifications);

    }

    @Override
    public void onDestroy() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-checked on every start, since notifications can be switched on outside this screen.
        // This relies on screen having been set in onCreatePreferences, which runs earlier in the
        // lifecycle.
        if (NotificationHelper.isNotificationEnabled(getActivity())) {
            screen.removePreference(enableSettingsPref);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String prefKey = preference.getKey();
        // Both sound keys share this path. The key decides which stored URI is preselected and
        // whether request code 116 or 125 is used.
        if (prefKey.equals(getString(R.string.chat_sound)) || prefKey.equals(getString(R.string.group_chat_sound))) {
            // On API 26 and above, the system channel screen replaces the picker, and its result
            // returns under 117.
            if (AppUtils.isApi26OrAbove()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Messages_channel");
                startActivityForResult(intent, 117);
                return true;
            }
            try {
                Intent ringtonePickerIntent =
                        new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_select_tone));
                Uri currentTone = null;
                if (prefKey.equals(getString(R.string.chat_sound))) {
                    currentTone = UserSession.getInstance(getActivity()).getChatSoundUri();
                } else {
                    currentTone =
                            UserSession.getInstance(getActivity()).getGroupSoundUri();
                }
                if (currentTone == null) {
                    // A null current tone is still passed explicitly. The cast selects the
                    // Serializable overload of putExtra for the null value.
                    ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Serializable) null);
                } else {
                    ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
                }
                if (prefKey.equals(getString(R.string.chat_sound))) {
                    startActivityForResult(ringtonePickerIntent, 116);
                } else {
                    startActivityForResult(ringtonePickerIntent, 125);
                }
                return true;
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Opens the notification settings intent from IntentFactory. The result under 138 decides
        // whether this entry is removed.
        if (prefKey.equals(getString(R.string.enable_settings_viva_notifications))) {
            // need to enable notifications
            startActivityForResult(IntentFactory.createNotificationSettingsIntent(getActivity()), 138);
        }

        // Also returned after the enable entry starts its settings screen, and for any key not
        // matched above.
        return false;
    }

}
