/*
 * Contacts settings screen built from an XML preference resource. The share entry lists every app
 * that accepts plain-text sends, except some matched by label, and sends an invite message to the
 * chosen app. The blocked entry opens the blocked contacts list. The sync entry flags a running
 * sync in UserSession, runs SyncContactsTask, and clears the flag on success. On each resume the
 * blocked entry's title is rebuilt from a count queried through ChatRepository, while ShareTarget
 * and ShareTargetAdapter carry the app choices into the invite dialog.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.BlockedContactsListActivity;

import app.contacts.SyncContactsTask;
import app.data.ChatRepository;
import app.media.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@TargetApi(11)
public class ContactsPreferences extends PreferenceFragmentCompat {

    /**
     * One row in the invite chooser. If resolveInfo is set, the icon and label are loaded from it.
     * If it stays null, iconResId and label are used instead. The share handler here always sets
     * resolveInfo.
     */
    public static class ShareTarget {
        public ShareTarget() {

        }

        public ResolveInfo resolveInfo = null;
        public int iconResId = -1;
        public CharSequence label = "";
    }

    /**
     * List adapter over ShareTarget items for the invite dialog. It is an inner class because it
     * reads the fragment's activity for its PackageManager, so it must be built while the fragment
     * is attached.
     */
    public class ShareTargetAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List items;
        public PackageManager packageManager;

        public ShareTargetAdapter(Context context, List items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.packageManager = ContactsPreferences.this.getActivity().getPackageManager();
        }

        public final int getCount() {
            return this.items.size();
        }

        public final Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * The position doubles as the id, since the list has no stable ids.
         */
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row together with its ViewHolder, so findViewById runs once per
         * inflated row rather than on every bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.row_view, null);
                holder = new ViewHolder();
                holder.label = ((TextView) convertView.findViewById(R.id.textViewLable));
                holder.icon = ((ImageView) convertView.findViewById(R.id.imageViewIcon));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareTarget target = (ShareTarget) this.items.get(position);
            ResolveInfo resolveInfo = target.resolveInfo;
            // Installed apps are drawn from their package metadata. The else branch serves entries
            // built without a ResolveInfo.
            if (resolveInfo != null) {
                holder.icon.setImageDrawable(resolveInfo.loadIcon(this.packageManager));
                holder.label.setText(resolveInfo.loadLabel(this.packageManager));
            } else {
                holder.icon.setImageResource(target.iconResId);
                holder.label.setText(target.label);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView label;

            public ViewHolder() {
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_contacts, rootKey);

        // Both lookups expect preferences_contacts to define these keys. A missing key yields
        // null, and setting its listener below then throws.
        Preference sharePref = findPreference("share");
        Preference forSyncPref = findPreference("forSync");

        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This intent only probes queryIntentActivities for apps that accept plain-text
                // sends. Its text is never delivered; the real message is built when a row is
                // tapped.
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "hello world");
                final List resolveInfos = ContactsPreferences.this.getActivity().getPackageManager().queryIntentActivities(sendIntent, PackageManager.GET_RESOLVED_FILTER);
                final List targets = new ArrayList();
                Iterator iterator = resolveInfos.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                    ShareTarget target = new ShareTarget();
                    target.resolveInfo = resolveInfo;
                    // Apps whose label contains the fixed substring are left out. The label is
                    // lower-cased with the US locale, so the match ignores case and does not shift
                    // with the device locale.
                    if (!resolveInfo.loadLabel(ContactsPreferences.this.getActivity().getPackageManager()).toString().toLowerCase(Locale.US).contains("viva")) {
                        targets.add(target);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactsPreferences.this.getActivity());
                builder.setTitle(R.string.side_invite);
                ShareTargetAdapter adapter = new ShareTargetAdapter(ContactsPreferences.this.getActivity(), targets);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it indexes targets directly because the
                        // adapter shows that same list in the same order.
                        ActivityInfo ai = ((ShareTarget) targets.get(which)).resolveInfo.activityInfo;
                        final ComponentName componentName = new ComponentName(ai.applicationInfo.packageName, ai.name);
                        final Intent sharingIntent = new Intent("android.intent.action.SEND");
                        sharingIntent.setType("text/plain");
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // The message nests two strings. msg_use_link_x receives a line separator,
                        // a CRLF and the invite link, and that result is then formatted into
                        // msg_inform_about_viva.
                        String sharingText = getString(R.string.msg_use_link_x, System.getProperty("line.separator") + "\r\n  http://m.chat-invite.example");
                        sharingText = getString(R.string.msg_inform_about_viva, sharingText);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                        // An explicit component sends straight to the chosen app instead of
                        // opening the system chooser.
                        sharingIntent.setComponent(componentName);
                        ContactsPreferences.this.startActivity(sharingIntent);
                    }
                });
                // The dialog is skipped if the fragment has been detached by this time.
                if (ContactsPreferences.this.isAdded()) {
                    builder.show();
                }
                return true;
            }
        });

        Preference blockedPreference = findPreference("blocked");
        blockedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(getActivity(), BlockedContactsListActivity.class);

                startActivity(intent);
                return true;
            }
        });

        forSyncPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The flag is set before the task starts. In this file it is cleared only in
                // onSuccess.
                UserSession.setSyncInProgress(ContactsPreferences.this.getContext(), true);
                new SyncContactsTask(getActivity(), true, false, true, true) {
                    @Override
                    public void onSuccess() {
                        UserSession.setSyncInProgress(ContactsPreferences.this.getContext(), false);
                        // onSuccess may run after the user has left the screen. In that case the
                        // toast is skipped, but the flag above is still cleared first.
                        if (ContactsPreferences.this.isAdded()) {
                            Toast.makeText(ContactsPreferences.this.getContext(), R.string.msg_contact_syc, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.executeSerially(true, true);

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds a drawable line between rows of the preference list. This needs the list view,
        // which exists by this callback.
        final Drawable divider = getResources().getDrawable(R.drawable.line_divider);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        getListView().addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.contacts);
        Preference gcmPreference = findPreference("blocked");
        // Counts accounts whose isgroup is "F", whose id is neither 0 nor 4, and whose
        // relation_status is 1. Only the row count is used, so just _ID is projected.
        String[] selectionArgs = {"F", "0", "4", String.valueOf(1)};
        Cursor cur = ChatRepository.queryAccounts(getActivity(), new String[]{BaseColumns._ID},
                "_id> 0 AND isgroup=? AND _id NOT IN (?, ?) AND relation_status=?", selectionArgs, null);
        int count = cur.getCount();
        // The cursor is closed right after counting, so each resume releases the one it opened.
        cur.close();
        // A count of zero shows the SharingLevel_none text instead of a digit. For example, 3
        // matching rows give settings_blocked_contacts formatted with "3".
        gcmPreference.setTitle(getString(R.string.settings_blocked_contacts, count == 0 ? getString(R.string.SharingLevel_none) : String.valueOf(count)));

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }
}
