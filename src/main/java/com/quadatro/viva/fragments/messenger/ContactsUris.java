/*
 * Shows the user's contacts in a RecyclerView, loaded from the app's account store through a
 * loader, with search filtering, an online-only mode and sync with the device address book.
 * onAction restarts loader 0 with an OnlyOnline flag. onCreateLoader shows contactsCache at once
 * and starts a ContactsLoader, whose result goes to onContactsLoaded, which appends the footer
 * placeholder, installs the list and rebuilds the section index. reloadPending lets only one
 * reload through until a result or a not-ready callback re-arms it. Syncs start through startSync,
 * which runs a background ContactSyncRunnable, or through refreshContacts, which runs a
 * SyncContactsTask, and pushed single-contact updates arrive through onIntent.
 */
package com.quadatro.viva.fragments.messenger;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.ActionCallback;
import app.base.BaseLazyFragment;
import androidx.core.app.ActivityCompat;
import app.contacts.ContactsSyncLock;
import app.contacts.SyncContactsTask;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.loader.app.LoaderManager;
import app.media.BaseListAdapter;
import app.media.DotsTextAnimator;
import app.media.EmptyLoader;
import app.media.SyncProgressBar;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.messenger.QuickContactDialogActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Contact list fragment with contact sync, search and online filtering.
 */
public class ContactsUris extends BaseLazyFragment implements ActionCallback, LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runs loadContacts on the loader's background thread, using the onlineOnly flag given at
     * construction.
     */
    public static class ContactsLoader extends AsyncTaskLoader {

        /**
         * Taken from the OnlyOnline bundle key in onCreateLoader. True adds the presence condition
         * to the query in loadContacts.
         */
        public boolean onlineOnly;

        @Override
        public ArrayList loadInBackground() {
            return ContactsUris.loadContacts(this.onlineOnly, getContext());
        }

        public ContactsLoader(Context context, boolean onlineOnly, Bundle bundle) {
            super(context);
            this.onlineOnly = onlineOnly;
        }
    }

    /**
     * Holds two lists. sourceItems is the full loaded list, and items is the
     * current filter result. The last displayed position is always rendered as the footer, which
     * is why onContactsLoaded appends a placeholder item.
     */
    public class ContactsAdapter extends BaseListAdapter implements SectionIndexer, Filterable {
        /**
         * Created lazily by getFilter and then reused for every query.
         */
        public Filter contactFilter;
        /**
         * Session client id, sent with every avatar request in bindContact.
         */
        public long clientId;
        /**
         * Maps a first letter, or # for an empty name, to the lowest position whose name starts
         * with it. buildSectionIndex fills it.
         */
        public HashMap sectionIndex;
        /**
         * Only the value 1 selects prefix matching in ContactFilter. Any other value selects
         * substring matching.
         */
        public int searchMethod;
        public String serverUrl;
        public SharedPreferences sharedPrefs;
        /**
         * The sorted keys of sectionIndex. It starts as an empty array so the SectionIndexer
         * methods have something to return before the first build.
         */
        public String[] sections = new String[0];

        public ContactsAdapter(Context context, List list) {
            super(context, list);
            // Runs on the list passed in before the other fields are set. With an empty list it
            // leaves sections empty.
            buildSectionIndex();
            this.clientId = UserSession.getClientId(context);
            this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String storedMethod = this.sharedPrefs.getString("search_method", "2");
            // A missing preference gives the default 2 and a stored null gives 0. Both select
            // substring search.
            this.searchMethod = storedMethod != null ? Integer.parseInt(storedMethod) : 0;
            this.serverUrl = QuadatroApplication.getInstance().getPrimaryDomain();
        }

        /**
         * Applies one pushed change for one account to both sourceItems and items, because while a
         * filter is active the contact can be in either list or in both. Type 1 carries a status
         * code, type 4 a personal message stored as the alias, and type 21 a timestamp used as the
         * avatar key. A null bundle or any other type changes nothing.
         */
        public void applyContactUpdate(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            int messageType = bundle.getInt("message_type");
            if (messageType != 1 && messageType != 4 && messageType != 21) {
                return;
            }
            long accountId = bundle.getLong("account_id");
            int sourceSize = this.sourceItems.size();
            int itemsSize = this.items.size();
            // Each list is searched on its own. An index stays -1 when the id is absent, and only
            // the first match in each list is updated.
            int itemsIndex = -1;
            int sourceIndex = -1;
            for (int i = 0; i < sourceSize; i++) {
                if (((ContactInfo2) this.sourceItems.get(i)).getId() == accountId) {
                    sourceIndex = i;
                    break;
                }
            }
            for (int i = 0; i < itemsSize; i++) {
                if (((ContactInfo2) this.items.get(i)).getId() == accountId) {
                    itemsIndex = i;
                    break;
                }
            }
            if (messageType == 1) {
                int status = bundle.getInt("CONTACT_STATUS");
                if (sourceIndex >= 0) {
                    ((ContactInfo2) this.sourceItems.get(sourceIndex)).setStatusCode(status);
                }
                if (itemsIndex >= 0) {
                    ((ContactInfo2) this.items.get(itemsIndex)).setStatusCode(status);
                }
                notifyDataSetChanged();
            } else if (messageType == 4) {
                String alias = bundle.getString("personal_message");
                if (sourceIndex >= 0) {
                    ((ContactInfo2) this.sourceItems.get(sourceIndex)).setAlias(alias);
                }
                if (itemsIndex >= 0) {
                    ((ContactInfo2) this.items.get(itemsIndex)).setAlias(alias);
                }
                notifyDataSetChanged();
            } else if (messageType == 21) {
                // The timestamp becomes thumbKey, which bindContact appends to the avatar URL as
                // t, so this contact gets a new image URL.
                String thumbKey = String.valueOf(bundle.getLong("time_stamp"));
                if (sourceIndex >= 0) {
                    ((ContactInfo2) this.sourceItems.get(sourceIndex)).thumbKey = thumbKey;
                }
                if (itemsIndex >= 0) {
                    ((ContactInfo2) this.items.get(itemsIndex)).thumbKey = thumbKey;
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Fills one contact row with the name, the alias as emoji-aware text, a number or the sort
         * key, the avatar, and the status badges.
         */
        public void bindContact(ContactViewHolder viewHolder, int position) {
            String shownNumber;
            ContactInfo2 contactInfo2 = (ContactInfo2) this.items.get(position);
            if (contactInfo2 == null) {
                return;
            }
            String numberLabel = UserSession.getSession(this.context).getNumberLabel();
            viewHolder.nameView.setText(contactInfo2.getDisplayName(false));
            viewHolder.statusView.setText(EmojiUtils.getSpannable(ContactsUris.this.getContext(), contactInfo2.getAlias()));
            String number = contactInfo2.getNumber();
            // The number replaces the sort key only when the session's number label equals the
            // mobilenumber string. A stored number with exactly two comma-separated parts shows
            // the second part, otherwise the first part is shown, and a leading 00 becomes +. For
            // example "abc,0049123" splits into two parts, so "0049123" is chosen and shown as
            // "+49123".
            if (!TextUtils.isEmpty(number) && numberLabel.equals(ContactsUris.this.getString(R.string.mobilenumber))) {
                String[] split = number.split(",");
                if (split.length == 2) {
                    shownNumber = split[1].startsWith("00") ? split[1].replaceFirst("00", "+") : split[1];
                } else {
                    shownNumber = split[0].startsWith("00") ? split[0].replaceFirst("00", "+") : split[0];
                }
                viewHolder.accountView.setText(shownNumber);
            } else {
                viewHolder.accountView.setText(contactInfo2.getSortKey());
            }
            // The avatar is requested from the primary domain with the contact id, the client id
            // and thumbKey, so a changed key gives a different URL. The contact drawable is shown
            // while loading and on error. The requests are tagged with
            // MessengerMainActivity.contactImageTag.
            ImageLoaderHolder.getInstance().load(this.serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + contactInfo2.getId() + "&CLIENT_ID=" + this.clientId + "&t=" + contactInfo2.thumbKey).tag(MessengerMainActivity.contactImageTag).placeholder(R.drawable.contact).error(R.drawable.contact).into(viewHolder.avatarView);
            // The listener reads the id back from the clicked view's tag.
            viewHolder.clickArea.setTag(Long.valueOf(contactInfo2.getId()));
            viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    long contactId = ((Long) view.getTag()).longValue();
                    // The quick contact dialog opens only when isContactAvailable agrees. The
                    // context is cast to Activity, so the adapter must be built with an activity,
                    // as onActivityCreated does. Request code 100 is passed for the result.
                    if (QuickContactDialogActivity.isContactAvailable(ContactsAdapter.this.context, contactId)) {
                        Intent intent = new Intent(ContactsAdapter.this.context, QuickContactDialogActivity.class);
                        intent.putExtra("_id", contactId);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) ContactsAdapter.this.context, view, ContactsUris.this.getString(R.string.transition_dialog));
                        ActivityCompat.startActivityForResult((Activity) ContactsAdapter.this.context, intent, 100, options.toBundle());
                    }
                }
            });
            // Both icons are set on every bind because rows are recycled. Status 6 and status 7
            // show different badges, and every other status hides the badge.
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            // The status icon is always visible, and its image comes from the contact's status.
            viewHolder.statusIcon.setImageResource(ContactInfo2.statusDrawable(contactInfo2.getStatus()));
            int status = contactInfo2.getStatus();
            if (status == 6) {
                viewHolder.deactivatedIcon.setVisibility(View.VISIBLE);
                viewHolder.deactivatedIcon.setImageResource(R.drawable.ic_autoreply_avatar);
            } else if (status != 7) {
                viewHolder.deactivatedIcon.setVisibility(View.GONE);
            } else {
                viewHolder.deactivatedIcon.setVisibility(View.VISIBLE);
                viewHolder.deactivatedIcon.setImageResource(R.drawable.ic_forward_avatar);
            }
        }

        /**
         * The count leaves out the footer placeholder at the end of items, so 11 entries show 10.
         */
        public void bindFooter(FooterViewHolder footerViewHolder) {
            int count = 0;
            if (this.items != null) {
                count = this.items.size() - 1;
            }
            footerViewHolder.label.setText(this.context.getString(R.string.messenger_displayingcontacts, new Object[]{Integer.valueOf(count)}));
            footerViewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        /**
         * Walks items from the end to the start, so for each letter the position that stays in the
         * map is the lowest one. For example, with Anna at 0, Ben at 1 and Alex at 2: A is put as
         * 2, B as 1, then A is overwritten with 0. The result is sections [A, B] with A at 0 and B
         * at 1. Empty or null names go under #.
         */
        public void buildSectionIndex() {
            String section;
            try {
                this.sectionIndex = new HashMap();
                for (int position = this.items.size() - 1; position >= 0; position--) {
                    String displayName = ((ContactInfo2) this.items.get(position)).getDisplayName(false);
                    if (!TextUtils.isEmpty(displayName)) {
                        section = displayName.substring(0, 1).toUpperCase(Locale.US);
                    } else {
                        section = "#";
                    }
                    this.sectionIndex.put(section, Integer.valueOf(position));
                }
                Iterator it = this.sectionIndex.keySet().iterator();
                ArrayList sectionList = new ArrayList();
                while (it.hasNext()) {
                    sectionList.add(it.next());
                }
                // Uses natural String order, so # sorts ahead of digits and ASCII letters.
                Collections.sort(sectionList);
                this.sections = new String[sectionList.size()];
                sectionList.toArray(this.sections);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Filter getFilter() {
            if (this.contactFilter == null) {
                this.contactFilter = new ContactFilter();
            }
            return this.contactFilter;
        }

        /**
         * A null list reports type 0. Otherwise the last position and anything beyond it is the
         * footer (type 1), so an empty list makes every position a footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (this.items == null) {
                return 0;
            }
            return position >= this.items.size() - 1 ? 1 : 0;
        }

        /**
         * Returns -1 when there are no sections or the section number is past the end.
         */
        @Override
        public int getPositionForSection(int section) {
            if (this.sections.length == 0 || section >= this.sections.length) {
                return -1;
            }
            return ((Integer) this.sectionIndex.get(this.sections[section])).intValue();
        }

        /**
         * Returns the last section that starts at or before the position. The answer is found when
         * the next section starts after the position. For example, with starts A at 0, B at 5 and
         * C at 9, position 6 passes A and B, then C starts at 9, which is past 6, so 1 is
         * returned. A position past the last start returns the last section, and no sections
         * returns 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            int section = 0;
            int lastSection = 0;
            for (; section < this.sections.length; section++) {
                if (getPositionForSection(section) > position && lastSection <= position) {
                    return lastSection;
                }
                lastSection = section;
            }
            return lastSection;
        }

        @Override
        public Object[] getSections() {
            return this.sections;
        }

        /**
         * Chooses the bind step from the same view type that onCreateViewHolder used, so the
         * holder casts match.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                bindContact((ContactViewHolder) holder, position);
            } else if (getItemViewType(position) == 1) {
                bindFooter((FooterViewHolder) holder);
            }
        }

        /**
         * Type 1 gets a footer holder. Type 0 and any unknown type get a contact row holder wired
         * to the adapter's row click listener.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType != 0) {
                if (viewType == 1) {
                    return new FooterViewHolder(this.inflater.inflate(R.layout.footer_simple_text_row, viewGroup, false));
                }
            } else {
                holder = new ContactViewHolder(this.inflater.inflate(R.layout.contact_share_row, viewGroup, false), this.rowClickListener);
            }
            return holder == null ? new ContactViewHolder(this.inflater.inflate(R.layout.contact_share_row, viewGroup, false), this.rowClickListener) : holder;
        }

        /**
         * Follows android.widget.Filter: performFiltering runs on a worker thread and
         * publishResults runs on the UI thread.
         */
        public class ContactFilter extends Filter {

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try {
                    // Only items is replaced; sourceItems stays whole, so an empty
                    // query brings back every contact.
                    ContactsAdapter.this.items = (ArrayList) filterResults.values;
                    ContactsAdapter.this.notifyDataSetChanged();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            /**
             * Lowercases the query, and a null or empty query returns the full sourceItems list.
             * Names are lowercased before matching, but numbers are compared as stored. Method 1
             * matches prefixes and any other method matches substrings. For example, the query
             * "an" matches "Anna" both ways but matches "Joanne" only as a substring.
             */
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null) {
                    String query = charSequence.toString().toLowerCase();
                    if (!TextUtils.isEmpty(query)) {
                        ArrayList filtered = new ArrayList();
                        // If the loader has not delivered yet, the full list is loaded here so
                        // search still works. onlineOnly is false, so this ignores the current
                        // online-only mode.
                        if (ContactsAdapter.this.sourceItems.size() == 0) {
                            ArrayList loaded = ContactsUris.loadContacts(false, ContactsAdapter.this.context);
                            // Placeholder item for the footer row, as onContactsLoaded adds it
                            loaded.add(new ContactInfo2());
                            // Locks on this filter object, so the assignment, the copy below and
                            // the empty-query read use the same lock.
                            synchronized (this) {
                                ContactsAdapter.this.sourceItems = loaded;
                            }
                        }
                        ArrayList snapshot;
                        synchronized (this) {
                            // Matching runs over a copy, so sourceItems can be replaced during the
                            // loop without affecting it.
                            snapshot = new ArrayList(ContactsAdapter.this.sourceItems);
                        }
                        if (ContactsAdapter.this.searchMethod == 1) {
                            int size = snapshot.size();
                            for (int i = 0; i < size; i++) {
                                ContactInfo2 contact = (ContactInfo2) snapshot.get(i);
                                if (contact.getDisplayName(false).toLowerCase().startsWith(query) || (contact.getNumber() != null && contact.getNumber().startsWith(query))) {
                                    filtered.add(contact);
                                }
                            }
                        } else {
                            int size = snapshot.size();
                            for (int i = 0; i < size; i++) {
                                ContactInfo2 contact = (ContactInfo2) snapshot.get(i);
                                if (contact.getDisplayName(false).toLowerCase().contains(query) || (contact.getNumber() != null && contact.getNumber().contains(query))) {
                                    filtered.add(contact);
                                }
                            }
                        }
                        // the footer entry, as onContactsLoaded adds it to the full list
                        filtered.add(new ContactInfo2());
                        filterResults.values = filtered;
                        filterResults.count = filtered.size();
                        return filterResults;
                    }
                }
                // Here the result is the sourceItems list itself, not a copy, so after
                // publishResults items and sourceItems are the same list.
                synchronized (this) {
                    filterResults.values = ContactsAdapter.this.sourceItems;
                    filterResults.count = ContactsAdapter.this.sourceItems.size();
                }
                return filterResults;
            }
        }

        /**
         * Looks up the row's views once. A click on the row goes to the RowClickListener with the
         * holder's adapter position. clickArea gets its own listener in bindContact.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View clickArea;
            public RowClickListener clickListener;
            public TextView accountView;
            public CirculImageView avatarView;
            public ImageView deactivatedIcon;
            public TextView nameView;
            public ImageView statusIcon;
            public TextView statusView;

            public ContactViewHolder(View view, RowClickListener rowClickListener) {
                super(view);
                // The background comes from the theme's selectableItemBackground attribute, as
                // AppUtils.resolveThemeColor resolves it.
                view.setBackgroundResource(AppUtils.resolveThemeColor(ContactsAdapter.this.context, android.R.attr.selectableItemBackground));
                view.setClickable(true);
                this.nameView = (TextView) view.findViewById(R.id.displayname);
                this.statusView = (TextView) view.findViewById(R.id.status);
                this.accountView = (TextView) view.findViewById(R.id.account);
                this.avatarView = (CirculImageView) view.findViewById(R.id.image);
                this.statusIcon = (ImageView) view.findViewById(R.id.image_status);
                this.deactivatedIcon = (ImageView) view.findViewById(R.id.image_deactivated);
                this.clickArea = view.findViewById(R.id.imgclick);
                this.clickListener = rowClickListener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                RowClickListener rowClickListener = this.clickListener;
                // With no listener set, row clicks are ignored.
                if (rowClickListener != null) {
                    rowClickListener.onRowClick(view, getAdapterPosition());
                }
            }
        }

        /**
         * Holds the single text label of the footer row. bindFooter fills it.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public FooterViewHolder(View view) {
                super(view);
                this.label = (TextView) view.findViewById(R.id.txt);
            }
        }
    }

    /**
     * Column order matters: loadContacts reads by index, with 0 identifier, 1 display_name, 2 _id,
     * 3 account_name, 4 personal_message, 5 presence, 6 time_stamp, 7 raw_contact_id and 8
     * lookup_key.
     */
    public static final String[] contactColumns = {"identifier", "display_name", "_id", "account_name", "personal_message", "presence", "time_stamp", "raw_contact_id", "lookup_key", "relation_status"};
    /**
     * Static, so all instances share it. loadContacts sets it only while it is null.
     * onContactsLoaded replaces it with every delivered list, and that list includes the footer
     * placeholder.
     */
    public static ArrayList contactsCache;
    /**
     * Created in onActivityCreated. onCreateLoader, onText and onIntent use it.
     */
    public ContactsAdapter adapter;
    public LinearLayout syncLayout;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * startSync sets it and ContactSyncRunnable.resetSyncUi clears it. While it is true,
     * refreshContacts only stops the spinner.
     */
    public boolean isSyncing = false;
    public DotsTextAnimator syncText;
    /**
     * Built by requestContactsPermission and used again in onActivityResult and
     * onRequestPermissionsResult. It is null until the first request.
     */
    public AppPermissions.PermissionRequest permissionRequest;
    public SyncProgressBar syncProgress;
    /**
     * True lists everyone. False makes onAction request only online contacts, and the menu
     * shows the opposite action.
     */
    public boolean showOffline = true;
    /**
     * The elapsedRealtime in milliseconds of the last accepted row click.
     */
    public long lastClickTime = 0;
    /**
     * Enables pull-to-refresh only while the first item is fully visible, so a swipe down in the
     * middle of the list scrolls rather than refreshes.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    ContactsUris.this.swipeRefresh.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            }
        };
    /**
     * Kept as a field so that the same listener instance is given to syncProgress in onCreateView.
     */
    public final SyncProgressBar.StatusListener progressListener = this::onSyncStatus;
    /**
     * This gates onAction. A reload is requested only while this is true, and requesting it
     * clears the flag. The flag is set again when a load result arrives or a loader callback comes
     * while not ready. It starts true so the first reload goes through.
     */
    public boolean reloadPending = true;

    /**
     * Queries accounts through ChatRepository, maps each row to a ContactInfo2 and sorts the
     * results. It then inserts ContactSyncUtils.loadContact(context, 0L) at index 0, and
     * loadContact(context, 6L) at index 1 when that contact has a sort key. It reads no fragment
     * instance, so ContactsLoader and ContactFilter can call it from worker threads.
     */
    public static ArrayList loadContacts(boolean onlineOnly, Context context) {
        ArrayList contacts = new ArrayList();
        String[] selectionArgs;
        String selection;
        // Online-only adds a presence condition with two excluded values. The argument array must
        // follow the order of the ? marks in the selection string.
        if (onlineOnly) {
            selectionArgs = new String[]{String.valueOf(0), String.valueOf(1), "F", "0", "4", "4"};
            selection = "(presence NOT IN (? , ?)) AND _id> 0 AND isgroup=? AND _id NOT IN (?, ?) AND profile_type!= ?   AND raw_contact_id>0";
        } else {
            selectionArgs = new String[]{"F", "0", "4", "4"};
            selection = "_id> 0 AND isgroup=? AND _id NOT IN (?, ?) AND profile_type!= ?   AND raw_contact_id>0";
        }
        Cursor cursor = ChatRepository.queryAccounts(context, contactColumns, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    try {
                        String lookupKey = cursor.getString(8);
                        ContactInfo2 contactInfo = new ContactInfo2();
                        contactInfo.setNumber(cursor.getString(0));
                        contactInfo.setId(cursor.getLong(2));
                        contactInfo.setSortKey(cursor.getString(3));
                        contactInfo.setAlias(cursor.getString(4));
                        contactInfo.setRawContactId(cursor.getLong(7));
                        contactInfo.sourceKey = lookupKey;
                        contactInfo.setName(cursor.getString(1));
                        contactInfo.setStatusCode(cursor.getInt(5));
                        contactInfo.thumbKey = cursor.getString(6);
                        contacts.add(contactInfo);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Uses a fresh ContactInfo2 as the Comparator. The two entries added after this step are
        // not sorted and stay at the front.
        Collections.sort(contacts, new ContactInfo2());
        // Only when the query found at least one contact: the GetContactsTask flag is cleared, the
        // MessengerMainActivity flag is set and notification 1024 is cancelled.
        if (contacts.size() >= 1) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean("com.quadatro.viva.tasks.GetContactsTask", false);
            edit.putBoolean(MessengerMainActivity.class.getName(), true);
            edit.apply();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1024);
        }
        contacts.add(0, ContactSyncUtils.loadContact(context, 0L));
        ContactInfo2 contact = ContactSyncUtils.loadContact(context, 6L);
        if (contact != null && !TextUtils.isEmpty(contact.getSortKey())) {
            contacts.add(1, contact);
        }
        // Fills the cache only on the first load. Later lists reach it through onContactsLoaded.
        if (contactsCache == null) {
            contactsCache = contacts;
        }
        return contacts;
    }

    /**
     * On a new thread, finds the highest phone and email data row ids in the device contacts,
     * within the sync account filter, and compares them with the last synced ids. If either is
     * higher, a SyncContactsTask is started on the UI thread. Otherwise, a true
     * should_refresh_favourites_list setting triggers a reload and is reset to false. Without
     * permission to write contacts, nothing happens.
     */
    public void checkContactsChanged() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean hasNewContacts;
                try {
                    if (AppPermissions.canWriteContacts(ContactsUris.this.getActivity())) {
                        long lastPhoneSyncId = UserSession.getLastPhoneSyncId(ContactsUris.this.getActivity());
                        long lastEmailSyncId = UserSession.getLastEmailSyncId(ContactsUris.this.getActivity());
                        String accountFilter = ContactSyncUtils.buildSyncAccountFilter(ContactsUris.this.getActivity());
                        long lastEmailId = 0;
                        // Sorting by _id descending with LIMIT 1 leaves at most the newest row
                        // with a non-empty number. If there is no such row, the id stays 0.
                        Cursor phoneCursor = ContactsUris.this.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"_id"}, accountFilter + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " <> ''", null, "_id DESC LIMIT 1");
                        long lastPhoneId = 0;
                        if (phoneCursor != null) {
                            try {
                                if (phoneCursor.moveToFirst()) {
                                    lastPhoneId = phoneCursor.getLong(0);
                                }
                            } finally {
                                phoneCursor.close();
                            }
                        }
                        Cursor emailCursor = ContactsUris.this.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"_id"}, accountFilter + " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " <> ''", null, "_id DESC LIMIT 1");
                        if (emailCursor != null) {
                            try {
                                if (emailCursor.moveToFirst()) {
                                    lastEmailId = emailCursor.getLong(0);
                                }
                            } finally {
                                emailCursor.close();
                            }
                        }
                        // For example, a last synced phone id of 120 and a newest phone row of 125
                        // means new contacts exist.
                        if (lastEmailId > lastEmailSyncId || lastPhoneId > lastPhoneSyncId) {
                            hasNewContacts = true;
                        } else {
                            hasNewContacts = false;
                        }
                        ContactsUris.this.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The fragment may have been detached while the queries ran.
                                if (ContactsUris.this.isAdded()) {
                                    if (hasNewContacts) {
                                        // The task's onSuccess is empty, so finishing this sync
                                        // does not reload the list from here.
                                        new SyncContactsTask(ContactsUris.this.getActivity(), false, false) {

                                            @Override
                                            public void onSuccess() {
                                            }
                                        }.executeSerially(false);
                                        return;
                                    }
                                    FragmentActivity activity = ContactsUris.this.getActivity();
                                    String falseValue = String.valueOf(false);
                                    // The setting is stored as a string and defaults to "false".
                                    boolean shouldRefresh = Boolean.parseBoolean(UserSession.getSetting(activity, "should_refresh_favourites_list", falseValue));
                                    if (shouldRefresh) {
                                        ContactsUris.this.onAction();
                                        UserSession.putSetting(activity, "should_refresh_favourites_list", falseValue);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Message type 104 means the whole list changed. onIntent sends every other intent to
     * applyContactUpdate.
     */
    public final boolean isContactsUpdateIntent(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getIntExtra("message_type", -1) == 104;
    }

    /**
     * Looks the view up lazily from the root view. It returns null if the field is unset and no
     * view exists yet.
     */
    public RecyclerView getRecyclerView() {
        if (this.recyclerView == null) {
            View view = getView();
            if (view != null) {
                this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            }
        }
        return this.recyclerView;
    }

    /**
     * True only when both the phone and the email last-sync ids are -1. This sends refreshContacts
     * to startSync rather than a plain SyncContactsTask.
     */
    public final boolean isNeverSynced() {
        return UserSession.getLastPhoneSyncId(getContext()) == -1 && UserSession.getLastEmailSyncId(getContext()) == -1;
    }

    /**
     * The adapter starts empty and the progress bar stays up until the first load arrives. The
     * first sync starts here only with permission and when no sync has ever run. markViewReady
     * runs last, after the adapter exists.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        this.adapter = new ContactsAdapter(getActivity(), new ArrayList());
        getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Uses the field directly, which getRecyclerView has just filled from the view.
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setRowClickListener(new RowClickListener() {

            @Override
            public void onRowClick(View view, int position) {
                // Ignore clicks that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - ContactsUris.this.lastClickTime >= 1000) {
                    ContactsUris.this.lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        // Only contact rows can reach here, because FooterViewHolder sets no click
                        // listener.
                        ContactInfo2 contactInfo = (ContactInfo2) ContactsUris.this.adapter.getItem(position);
                        if (contactInfo != null) {
                            Intent intent = new Intent(ContactsUris.this.getActivity(), ChatsActivity.class);
                            intent.putExtra("account_id", contactInfo.getId());
                            ContactsUris.this.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        setContentVisible(false);
        // Clears the MessengerTabsFragment flag and the GetContactsTask flag. loadContacts also
        // clears the GetContactsTask flag when it finds contacts.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        edit.putBoolean(MessengerTabsFragment.class.getName(), false);
        edit.putBoolean("com.quadatro.viva.tasks.GetContactsTask", false);
        edit.apply();
        if (AppPermissions.canWriteContacts(getActivity()) && isNeverSynced()) {
            startSync();
        }
        markViewReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1010 comes back from the PermissionsActivity that requestContactsPermission
        // started. An OK result outside settings mode shows the system permission request
        // directly.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK && !PermissionsActivity.isSettingsMode(intent)) {
            AppPermissions.requestPermissionsDirectly(this, this.permissionRequest);
        }
    }

    /**
     * When the fragment is not ready, this returns an EmptyLoader and re-arms reloadPending, so a
     * later onAction can try again. Otherwise the cached list is shown at once while a fresh
     * load runs. forceLoad is required because ContactsLoader does not override onStartLoading, so
     * the loader would never start on its own.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        if (!isLoaded()) {
            this.reloadPending = true;
            return new EmptyLoader(getContext());
        }
        if (contactsCache != null && contactsCache.size() > 0) {
            this.adapter.setItems(contactsCache);
        }
        boolean onlineOnly = false;
        if (bundle != null) {
            // onAction sets OnlyOnline to the inverse of showOffline.
            onlineOnly = bundle.getBoolean("OnlyOnline", false);
        }
        ContactsLoader contactsLoader = new ContactsLoader(getActivity(), onlineOnly, getArguments());
        contactsLoader.forceLoad();
        return contactsLoader;
    }

    /**
     * The two offline items share order 3, and showOffline decides which one is visible.
     * onOptionsItemSelected flips the flag and invalidates the menu so this method runs again.
     */
    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(optionsMenu, menuInflater);
        optionsMenu.add(0, R.id.refresh_item, 1, getString(R.string.menu_refreshfavorits)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        optionsMenu.add(0, R.id.resync_contacts, 2, getString(R.string.menu_resync_contacts)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem hideOfflineItem = optionsMenu.add(0, R.id.show_online, 3, getString(R.string.menu_hideoffline));
        hideOfflineItem.setVisible(this.showOffline);
        hideOfflineItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem showOfflineItem = optionsMenu.add(0, R.id.show_all, 3, getString(R.string.menu_showoffline));
        showOfflineItem.setVisible(!this.showOffline);
        showOfflineItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View rootView = layoutInflater.inflate(R.layout.swipe_and_fastscroll_recyclerview_layout, viewGroup, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        this.syncLayout = (LinearLayout) rootView.findViewById(R.id.lySync);
        this.swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        this.swipeRefresh.setOnRefreshListener(this);
        getRecyclerView();
        // Removing the listener before adding it keeps it registered only once if the view is
        // created again.
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.recyclerView.setClipToPadding(false);
        // Bottom padding the height of the navigation bar, with clipToPadding off, lets the last
        // rows scroll up above the bar.
        this.recyclerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_nav_bar_height));
        this.syncProgress = new SyncProgressBar((ProgressBar) rootView.findViewById(R.id.pgSync));
        this.syncProgress.setListener(this.progressListener);
        this.syncProgress.setProgressSteps(0, 200, 400, 990, 990);
        this.syncText = new DotsTextAnimator((TextView) rootView.findViewById(R.id.txtSync), 750L);
        return rootView;
    }

    /**
     * Starts the background sync through ContactSyncUtils first. With permission to write contacts
     * it then refreshes the list. Without it, the spinner stops and the permission flow starts,
     * and a grant later calls refreshContacts from onRequestPermissionsResult.
     */
    @Override
    public void onRefresh() {
        ContactSyncUtils.startSyncTask(getActivity(), true);
        if (AppPermissions.canWriteContacts(getActivity())) {
            refreshContacts();
            return;
        }
        this.swipeRefresh.setRefreshing(false);
        requestContactsPermission(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForContextMenu(getRecyclerView());
        // Runs on every resume, so contacts added to the device while the app was away are picked
        // up.
        checkContactsChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Has an effect only if reloadPending is true at this point.
        onAction();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onContactsLoaded(loader, (ArrayList) data);
    }

    /**
     * When not ready, reloadPending is re-armed. When ready, null is passed to the adapter's
     * setItems.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (!isLoaded()) {
            this.reloadPending = true;
        } else {
            this.adapter.setItems(null);
        }
    }

    /**
     * Handles request codes 10 and 1010. A grant refreshes contacts. A denial opens the settings
     * dialog only when the permission counts as permanently denied, and otherwise does nothing.
     * Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10 || requestCode == 1010) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (permissions.length > 0 && AppPermissions.isPermanentlyDenied(this, permissions, this.permissionRequest)) {
                    AppPermissions.openSettingsDialog(this, this.permissionRequest);
                    return;
                }
                return;
            }
            refreshContacts();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onContactsChanged() {
    }

    /**
     * Acts only where runtime permissions exist, and only for contact permissions that are still
     * denied. It builds a cancelable request with code 1010 and opens PermissionsActivity outside
     * settings mode, and the answer arrives in onActivityResult.
     */
    public final void requestContactsPermission(boolean z) {
        if (AppPermissions.supportsRuntimePermissions()) {
            String[] resultArray = (String[]) AppUtils.concatArrays(AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CONTACTS));
            String[] filterDeniedPermissions = AppPermissions.filterDeniedPermissions(getActivity(), resultArray);
            if (filterDeniedPermissions != null && filterDeniedPermissions.length > 0) {
                this.permissionRequest = new AppPermissions.PermissionRequest(this);
                this.permissionRequest.setPermissions(filterDeniedPermissions);
                this.permissionRequest.setMessage(getString(R.string.permission_contact_activity_permissions_request));
                this.permissionRequest.setRequestCode(1010);
                this.permissionRequest.setCancelable(true);
                PermissionsActivity.PermissionRequest requestConfig = new PermissionsActivity.PermissionRequest(this.permissionRequest);
                requestConfig.settingsMode = false;
                PermissionsActivity.startPermissionRequestFromFragment(this, requestConfig);
            }
        }
    }

    /**
     * The method is synchronized, so two calls on this fragment cannot both pass the isSyncing
     * check and start a runnable. It also does nothing while ContactsSyncLock is held. The
     * single-thread executor is shut down right after execute, which lets the one runnable finish
     * and then ends the thread. The sync layout shown here is hidden again by
     * ContactSyncRunnable.resetSyncUi.
     */
    public final synchronized void startSync() {
        if (!this.isSyncing && !ContactsSyncLock.lock.isLocked()) {
            this.isSyncing = true;
            this.syncLayout.setVisibility(View.VISIBLE);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new ContactSyncRunnable(this));
            executor.shutdown();
        }
    }

    /**
     * Three cases: if a sync is running, only the spinner is stopped; if no sync has ever run,
     * startSync takes over; otherwise a SyncContactsTask runs with the spinner showing. On success
     * the list becomes visible, the spinner stops after 1.5 s, a reload is requested, and a new
     * thread checks for mobile-number changes and local contacts.
     */
    public final void refreshContacts() {
        if (this.isSyncing) {
            this.swipeRefresh.setRefreshing(false);
        } else if (isNeverSynced()) {
            this.swipeRefresh.setRefreshing(false);
            startSync();
        } else {
            this.swipeRefresh.setRefreshing(true);
            SyncContactsTask syncContactsTask = new SyncContactsTask(getActivity(), false, false, false, true) {

                @Override
                public void onSuccess() {
                    ContactsUris.this.setContentVisible(true);
                    ContactsUris.this.swipeRefresh.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ContactsUris.this.swipeRefresh.setRefreshing(false);
                        }
                    }, 1500);
                    ContactsUris.this.onAction();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // If a mobile check is already running, mobileCheckPending is set
                            // instead of starting a second check.
                            if (ContactSyncUtils.mobileCheckRunning) {
                                ContactSyncUtils.mobileCheckPending = true;
                            } else {
                                ContactSyncUtils.checkMobileChange(ContactsUris.this.getActivity().getApplicationContext());
                            }
                            ContactSyncUtils.checkLocalContacts(ContactsUris.this.getActivity());
                        }
                    }).start();
                }
            };
            syncContactsTask.executeSerially(false);
        }
    }

    /**
     * Exactly one of the progress bar and the list is shown.
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.GONE);
            getRecyclerView().setVisibility(View.VISIBLE);
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        getRecyclerView().setVisibility(View.GONE);
    }

    /**
     * If the fragment is not ready, the result is dropped and a reload is marked pending. The
     * footer placeholder is appended to the same list object that contactsCache holds, so a cached
     * list shown later by onCreateLoader also ends with the footer entry. Setting reloadPending
     * re-arms the next onAction.
     */
    public void onContactsLoaded(Loader loader, ArrayList contacts) {
        if (!isLoaded()) {
            this.reloadPending = true;
            return;
        }
        try {
            contactsCache = contacts;
            // Placeholder item for the footer row
            contacts.add(new ContactInfo2());
            this.adapter.setItems(contacts);
            // Rebuilt after setItems so the index covers the new list.
            this.adapter.buildSectionIndex();
            setContentVisible(true);
            this.reloadPending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onText(CharSequence charSequence) {
        // When filtering completes, the section index is rebuilt from the filtered items, so the
        // fast-scroll letters match what is shown.
        this.adapter.getFilter().filter(charSequence, count -> this.adapter.buildSectionIndex());
    }

    @Override
    public void onIntent(Intent intent) {
        // Message type 104 reloads the whole list. Any other intent passes its extras to
        // applyContactUpdate, which acts only on types 1, 4 and 21.
        if (isContactsUpdateIntent(intent)) {
            setContentVisible(true);
            onAction();
        } else {
            this.adapter.applyContactUpdate(intent.getExtras());
        }
    }

    @Override
    public void onAction() {
        if (this.reloadPending) {
            this.reloadPending = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean("OnlyOnline", !this.showOffline);
            // restartLoader with id 0 drops any load still running and calls onCreateLoader with
            // this bundle.
            getLoaderManager().restartLoader(0, bundle, this);
        }
    }

    private void onSyncStatus(SyncProgressBar.SyncState syncState, String text) {
        // Shows each state's text in the animated label, except for SYNC_CONTACTS_BY_EMAIL, which
        // leaves the previous text in place.
        if (syncState != SyncProgressBar.SyncState.SYNC_CONTACTS_BY_EMAIL) {
            this.syncText.startAnimation(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // show_online and show_all set showOffline, request a reload and invalidate the menu so
        // the other toggle appears. The reload happens only if reloadPending is true. Resync shows
        // a toast while ContactsSyncLock is held. Without permission to write contacts, resync
        // resets the last sync ids and goes through onRefresh. Unknown items return false.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.refresh_item) {
            onRefresh();
            return true;
        } else if (itemId == R.id.show_online) {
            this.showOffline = false;
            onAction();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.show_all) {
            this.showOffline = true;
            onAction();
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (itemId != R.id.resync_contacts) {
            return false;
        } else {
            if (!ContactsSyncLock.lock.isLocked()) {
                if (AppPermissions.canWriteContacts(getContext())) {
                    startSync();
                } else {
                    SyncContactsTask.resetLastSyncIds(getContext());
                    onRefresh();
                }
            } else {
                AppUtils.showToastRes(getContext(), R.string.msg_another_sync_in_progress, Toast.LENGTH_LONG);
            }
            return true;
        }
    }

    @Override
    public void load() {
        super.load();
        // After the base load, requests a reload 100 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                ContactsUris.this.onAction();
            }
        }, 100);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume.
        unregisterForContextMenu(getRecyclerView());
        super.onPause();
    }
}
