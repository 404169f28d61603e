/*
 * Lists the user's contacts as share or forward targets, and opens a chat with the contact that is
 * tapped, carrying along what the host activity's intent asked to send. onViewCreated reads that
 * intent, builds the adapter and starts a loader. ContactsLoader runs loadContacts off the main
 * thread, and onLoadFinished puts the result into the adapter. Text handed in through onText runs
 * ContactFilter, which matches over a copy of the loaded list and swaps the adapter's visible
 * list. A tap builds an intent for a group or personal chat screen, starts it and finishes the
 * host activity.
 */
package com.quadatro.viva.fragments.messenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.base.BaseFragment;
import app.base.TextCallback;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.ForwardActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.objects.ContactInfo2;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.Collections;
import androidx.loader.app.LoaderManager;

@SuppressLint({"ValidFragment"})
public class ContactShareFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, TextCallback {
    // Created in onViewCreated; the loader callbacks and onText all use it, so they must not run
    // before that.
    public ContactShareAdapter adapter;
    // Read from the intent's _id extra only when the intent is not a share; passed on as
    // COLUMN_MESSAGE_ID when forwarding.
    public long[] accountIds;
    public long clientId;
    public ListView listView;
    // Starts empty and is replaced by the intent's TYPE extra in share mode; it picks the numeric
    // TYPE sent to the chat screen.
    public String shareType = "";
    public String sharePath = "";
    public String shareText = "";
    // Filled only for share types other than text and vcard.
    public ArrayList sharedUris;
    // Set from the SHARE extra; chooses between sending new content and forwarding the items
    // listed in accountIds.
    public boolean isShare = false;

    // Contacts with a personal conversation come first, in conversation order; the others follow, sorted
    public static ArrayList loadContacts(Context context) {
        ArrayList otherConversations = new ArrayList();
        ArrayList chatContacts = new ArrayList();
        // Account ids of conversations with type 0, newest message first; their positions in this
        // list fix the order of the first block of the result.
        Cursor c = context.getContentResolver().query(ConversationsContentProvider.contentUri, new String[]{"account_id"}, "conversation_type=?", new String[]{String.valueOf(0)}, "message_id DESC ");
        ArrayList personalChats = new ArrayList();
        if (c != null) {
            while (c.moveToNext()) {
                personalChats.add(Long.valueOf(c.getLong(0)));
            }
            c.close();
        }
        // One slot per conversation, and a contact lands at the index of its account id, so the
        // array keeps conversation order. Slots whose account the account query does not return
        // stay null and are dropped later. Example: conversations for ids 7, 3, 9 give slots 0 to
        // 2; if id 3 has no account row, the result starts with 7 and then 9.
        ContactInfo2[] sortedArray = new ContactInfo2[personalChats.size()];
        // The row with _id 0 passes on the first alternative alone. Other rows need isgroup F, an
        // _id other than 0 and 4, and a profile_type other than 4. The column indexes below follow
        // ContactsUris.contactColumns.
        Cursor cursor = ChatRepository.queryAccounts(context, ContactsUris.contactColumns, "_id = 0 or (_id> 0 AND isgroup=? AND _id NOT IN (?, ?) AND profile_type!= ? )", new String[]{"F", "0", "4", "4"}, null);
        String sourceKey;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each row is read inside its own try, so a row that throws is logged and
                    // skipped without ending the loop.
                    try {
                        sourceKey = cursor.getString(8);
                        ContactInfo2 contact = new ContactInfo2();
                        contact.setNumber(cursor.getString(0));
                        contact.setId(cursor.getLong(2));
                        contact.setSortKey(cursor.getString(3));
                        contact.setAlias(cursor.getString(4));
                        contact.setDateAdded(cursor.getLong(7));
                        contact.setSourceKey(sourceKey);
                        contact.setName(cursor.getString(1));
                        contact.setStatus(cursor.getInt(5));
                        contact.thumbKey = cursor.getString(6);

                        // When an account id occurs more than once in personalChats, indexOf gives
                        // the first slot, so the later slots for it stay null.
                        if (personalChats.contains(contact.getId())) {

                            sortedArray[personalChats.indexOf(contact.getId())] = contact;
                        } else if (cursor.getLong(7) > 0) {
                            otherConversations.add(contact);
                        }

                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if something throws outside the
                // per-row catch.
                cursor.close();
            }
        }
        // A fresh ContactInfo2 serves as the comparator, so this block's order is whatever the
        // comparison in ContactInfo2 defines.
        Collections.sort(otherConversations, new ContactInfo2());
        for (int x = 0; x < sortedArray.length; x++) {
            ContactInfo2 contact = sortedArray[x];
            if (contact != null) {
                chatContacts.add(contact);
            }
        }
        ArrayList combined = new ArrayList();
        combined.addAll(chatContacts);
        combined.addAll(otherConversations);
        return combined;
    }

    public void setContacts(Loader loader, ArrayList contacts) {
        // Locks the adapter, the same monitor ContactFilter takes while copying allItems, so a
        // filter pass does not copy a half-filled list. ArrayAdapter's clear and addAll change the
        // list the adapter was built with, which is allItems; visibleItems shows the change only
        // while it still points to that same list.
        synchronized (adapter) {
            adapter.clear();
            adapter.addAll(contacts);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // forceLoad is needed because AsyncTaskLoader does no work when it is started unless
        // asked; without it loadInBackground would never run.
        Loader loader = new ContactsLoader(getActivity());
        loader.forceLoad();
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView is set here because onViewCreated, which runs next, configures it.
        View view = inflater.inflate(R.layout.regular_list, null);
        listView = (ListView) view.findViewById(R.id.list);
        clientId = UserSession.getUserId(getActivity());
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the list that ContactsLoader.loadInBackground returned.
        setContacts(loader, (ArrayList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Emptied under the same lock that setContacts uses.
        synchronized (adapter) {
            adapter.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every share or forward input comes from the host activity's intent; the branch read here
        // decides which extras a tap passes on.
        isShare = getActivity().getIntent().getBooleanExtra("SHARE", false);
        if (isShare) {
            sharePath = getActivity().getIntent().getStringExtra("PATH");
            shareType = getActivity().getIntent().getStringExtra("TYPE");
            // Text and vcard shares carry their content as TEXT; every other type carries a URI
            // list instead.
            if (shareType.equalsIgnoreCase("text") || shareType.equalsIgnoreCase("vcard")) {
                shareText = getActivity().getIntent().getStringExtra("TEXT");
            } else {
                sharedUris = getActivity().getIntent().getParcelableArrayListExtra("URIS");
            }
        } else {
            accountIds = getActivity().getIntent().getLongArrayExtra("_id");
        }
        // Starts from an empty list; rows appear when the loader started at the end of this method
        // delivers.
        adapter = new ContactShareAdapter(R.layout.contact_share_row, new ArrayList());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                String act;
                int type = 0;
                ContactInfo2 ContactInfo2 = adapter.getItem(position);
                long _id = ContactInfo2.getId();
                // Favorite contacts open GroupsActivity and all others open ChatsActivity; act
                // only carries that choice.
                if (ContactInfo2.isFavorite()) {
                    act = "T";
                } else {
                    act = "F";
                }
                Intent _intent = act.equals("T") ? new Intent(getActivity(), GroupsActivity.class) : new Intent(getActivity(), ChatsActivity.class);
                _intent.putExtra("account_id", _id);
                if (isShare) {
                    // Maps the share type to the numeric TYPE extra. The match is case-sensitive,
                    // and a type not listed leaves type at 0.
                    switch (shareType) {
                        case "text":
                            type = 2;
                            break;
                        case "image":
                            type = 5;
                            break;
                        case "video":
                            type = 16;
                            break;
                        case "audio":
                            type = 46;
                            break;
                        case "gif":
                            type = 64;
                            break;
                        case "vcard":
                            type = 20;
                            break;
                        case "application":
                            type = 42;
                            break;
                    }
                    // keepFile is set on a ForwardActivity host before the host is finished below.
                    if (getActivity() instanceof ForwardActivity) {
                        ((ForwardActivity) getActivity()).keepFile = true;
                    }
                    _intent.putExtra("TYPE", type);
                    _intent.putExtra("TEXT", shareText);
                    _intent.putExtra("PATH", sharePath);
                    _intent.putExtra("URIS", sharedUris);
                } else {
                    _intent.putExtra("COLUMN_MESSAGE_ID", accountIds);
                    _intent.putExtra("Forward", 1);
                }
                // The storage check only shows a hint; the chat opens whether or not access is
                // granted.
                if (getActivity().getIntent().getBooleanExtra("CheckStoragePermission", false)) {
                    if (!AppPermissions.canAccessStorage(getContext())) {
                        Toast.makeText(getContext(), R.string.permission_storage_need_access_on_sharing_request, Toast.LENGTH_LONG).show();
                    }
                }
                startActivity(_intent);
                // Finishing the host closes the picker once a target has been chosen.
                getActivity().finish();
            }
        });
        // Loader id 0 with no arguments; an existing loader with id 0 is reused rather than
        // restarted.
        getLoaderManager().initLoader(0, null, ContactShareFragment.this);
    }

    @Override
    public void onText(CharSequence s) {
        // Filtering runs on the Filter's worker thread, and the result comes back through
        // publishResults.
        adapter.getFilter().filter(s);
    }

    public static class ContactsLoader extends AsyncTaskLoader {
        public ContactsLoader(Context context) {
            super(context);
        }

        @Override
        public ArrayList loadInBackground() {
            // Runs on a background thread, which keeps the content provider queries in
            // loadContacts off the main thread.
            return loadContacts(getContext());
        }
    }

    public class ContactShareAdapter extends ArrayAdapter {
        /**
         * allItems and visibleItems both start as the list given to the constructor. Only
         * publishResults repoints visibleItems, while allItems keeps following the adapter's own
         * list.
         */
        public ArrayList allItems;
        public long clientId;
        public Filter filter;
        public LayoutInflater inflater;
        /**
         * A value of 1 selects prefix matching in ContactFilter; any other value selects substring
         * matching.
         */
        public int searchMethod;
        public String[] searchFields = new String[0];
        public SharedPreferences prefs;
        public ArrayList visibleItems;
        public String baseUrl;

        public ContactShareAdapter(int resource, ArrayList items) {
            super(ContactShareFragment.this.getActivity(), resource, items);
            allItems = items;
            visibleItems = items;
            inflater = ContactShareFragment.this.getActivity().getLayoutInflater();
            clientId = UserSession.getUserId(ContactShareFragment.this.getActivity());
            prefs = PreferenceManager.getDefaultSharedPreferences(ContactShareFragment.this.getActivity());
            // The preference is stored as a string with default 2 and is parsed once, when the
            // adapter is built. A later change applies only to a new adapter, and a stored value
            // that is not an integer makes parseInt throw here.
            searchMethod = Integer.parseInt(prefs.getString("search_method", "2"));
            baseUrl = ((QuadatroApplication) ContactShareFragment.this.getActivity().getApplicationContext()).getPrimaryDomain();

        }

        @Override
        public ContactInfo2 getItem(int position) {
            // Overridden together with getCount so that rows come from visibleItems, the filtered
            // list, rather than from the list ArrayAdapter holds.
            return (ContactInfo2) visibleItems.get(position);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every filter call goes through one
            // ContactFilter.
            if (filter == null) {
                filter = new ContactFilter();
            }
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ContactInfo2 contact = (ContactInfo2) visibleItems.get(position);
            View view;
            // Row views are recycled; a new row is inflated, with its holder attached, only when
            // there is no view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.contact_share_row, null);
                holder.displayName = (TextView) view.findViewById(R.id.displayname);
                holder.statusText = (TextView) view.findViewById(R.id.status);
                holder.accountText = (TextView) view.findViewById(R.id.account);
                holder.avatar = (CirculImageView) view.findViewById(R.id.image);
                holder.statusIcon = (ImageView) view.findViewById(R.id.image_status);
                holder.imageClick = (View) view.findViewById(R.id.imgclick);
                holder.divider = (View) view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A null entry leaves a recycled view showing its earlier content.
            if (contact == null) {
                return view;
            }
            String loginType = UserSession.getSession(getActivity()).getLoginType();

            holder.displayName.setText(contact.getDisplayName(false));
            holder.statusText.setText(EmojiUtils.getSpannable(getContext(), contact.getAlias()));
            // Logins by phone number show the contact's number; other logins show the sort key.
            if (loginType.equals(getString(R.string.mobilenumber))) {
                // The number field may hold comma-separated values. With exactly two values the
                // second is shown, otherwise the first. A leading 00 becomes +, so "x,0012" shows
                // "+12" and "0034" shows "+34".
                String[] numbers = contact.getNumber().split(",");

                String number = "";
                if (numbers.length == 2) {
                    number = numbers[1].startsWith("00") ? numbers[1].replaceFirst("00", "+") : numbers[1];
                } else {
                    number = numbers[0].startsWith("00") ? numbers[0].replaceFirst("00", "+") : numbers[0];
                }
                holder.accountText.setText(number);
            } else {
                holder.accountText.setText(contact.getSortKey());
            }

            // The avatar address is built from the primary domain with the contact id, this user's
            // id and the contact's thumb key.
            String url = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" +
                    contact.getId() + "&CLIENT_ID=" + clientId + "&t=" + contact.thumbKey;
            // The contact drawable shows while the image loads and when the request fails.
            ImageLoaderHolder.getInstance().load(url).fit().transform(MessengerMainActivity.avatarTransformation).placeholder(R.drawable.contact).error(R.drawable.contact).fit().into(holder.avatar);

            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(ContactInfo2.statusDrawable(contact.getStatus()));
            // The divider is hidden under the last visible row; with 5 rows, only position 4 hides
            // it.
            holder.divider.setVisibility(position + 1 >= visibleItems.size() ? View.INVISIBLE : View.VISIBLE);
            return view;
        }

        public class ContactFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query publishes allItems itself, not a copy, so contacts loaded
                // into the adapter later show up without filtering again.
                if (constraint == null) {
                    synchronized (this) {
                        results.values = allItems;
                        results.count = allItems.size();
                    }
                } else {
                    // Only the display name is lower-cased to match the query; numbers are
                    // compared as stored.
                    String query = constraint.toString().toLowerCase();
                    if (TextUtils.isEmpty(query)) {
                        synchronized (this) {
                            results.values = allItems;
                            results.count = allItems.size();
                        }
                    } else {
                        ArrayList contacts = new ArrayList();
                        ArrayList trueCopy;
                        synchronized (ContactShareAdapter.this) {
                            // Matching runs over a snapshot, so a later change of allItems
                            // does not affect this pass.
                            trueCopy = new ArrayList(allItems);
                        }
                        // performFiltering runs on a worker thread, so an empty snapshot can be
                        // filled here by a direct load.
                        if (trueCopy.size() == 0) {
                            trueCopy = loadContacts(ContactShareFragment.this.getActivity());
                        }
                        int size;
                        ContactInfo2 contact;
                        // In prefix mode the query "an" keeps "Anna" but not "Joan", which
                        // substring mode would keep.
                        if (searchMethod == 1) {
                            size = trueCopy.size();
                            for (int i = 0; i < size; i++) {
                                contact = (ContactInfo2) trueCopy.get(i);
                                if (contact.getDisplayName(false).toLowerCase().startsWith(query) || (contact.getNumber() != null && contact.getNumber().startsWith(query))) {
                                    contacts.add(contact);
                                }
                            }
                        } else {
                            size = trueCopy.size();
                            for (int i = 0; i < size; i++) {
                                contact = (ContactInfo2) trueCopy.get(i);
                                if (contact.getDisplayName(false).toLowerCase().contains(query) || (contact.getNumber() != null && contact.getNumber().contains(query))) {
                                    contacts.add(contact);
                                }
                            }
                        }
                        results.values = contacts;
                        results.count = contacts.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // Assigning visibleItems and then notifying switches the list that getItem,
                    // getCount and getView read.
                    visibleItems = (ArrayList) results.values;
                    notifyDataSetChanged();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        public class ViewHolder {
            public CirculImageView avatar;
            public TextView displayName;
            public TextView statusText;
            public TextView accountText;
            public ImageView statusIcon;
            public View imageClick;
            public View divider;
        }
    }
}
