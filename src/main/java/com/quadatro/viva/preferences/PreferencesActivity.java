package com.quadatro.viva.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.quadatro.viva.R;

/**
 * The settings screen: a list of the five settings pages (account, chats, contacts,
 * notifications, about), each a preference fragment shown in R.id.container. The extra
 * "frgToLoad" (a page's simple class name) opens that page directly.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Fragment page = createPage(getIntent().getStringExtra("frgToLoad"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, page != null ? page : new HeadersFragment())
                    .commit();
        }
    }

    /** The settings page named by its simple class name, or null. */
    public static Fragment createPage(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "AccountPreferences":
                return new AccountPreferences();
            case "ChatSettingsPreferences":
                return new ChatSettingsPreferences();
            case "ContactsPreferences":
                return new ContactsPreferences();
            case "NotificationsPreferences":
                return new NotificationsPreferences();
            case "AboutPreferences":
                return new AboutPreferences();
            default:
                return null;
        }
    }

    public void showPage(String name) {
        Fragment page = createPage(name);
        if (page != null) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(name)
                    .replace(R.id.container, page)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The list of the settings pages. */
    public static class HeadersFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            addHeader(screen, context, "AccountPreferences", R.string.Account);
            addHeader(screen, context, "ChatSettingsPreferences", R.string.chatsettings);
            addHeader(screen, context, "ContactsPreferences", R.string.contacts);
            addHeader(screen, context, "NotificationsPreferences", R.string.notifications);
            addHeader(screen, context, "AboutPreferences", R.string.pref_header_about_and_help);
            setPreferenceScreen(screen);
        }

        @Override
        public void onResume() {
            super.onResume();
            getActivity().setTitle(R.string.menu_settings);
        }

        private void addHeader(PreferenceScreen screen, Context context, final String page, int title) {
            Preference header = new Preference(context);
            header.setKey(page);
            header.setTitle(title);
            header.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((PreferencesActivity) getActivity()).showPage(page);
                    return true;
                }
            });
            screen.addPreference(header);
        }
    }
}
