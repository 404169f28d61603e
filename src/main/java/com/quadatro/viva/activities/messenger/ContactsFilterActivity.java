/*
 * Shows a searchable list of recent chats and contacts, read through the accounts and
 * conversations content providers, and offers per-row context actions. onCreate loads the ids of
 * recent conversations, then the chat accounts in that order, then the remaining contacts. Part of
 * this runs on the UI thread and the rest on a worker thread, and each load ends in updateAdapter,
 * which hands the lists to ContactsAdapter on the UI thread. The adapter keeps chats before
 * contacts and rebuilds its visible rows on every data change or query, adding header rows while
 * filtering. Building a row's context menu stores that row in the adapter, and
 * onContextItemSelected reads it back to run delete, block, export, group and shortcut actions,
 * several of them on worker threads that share the result holders and progressDialog24.
 */
package com.quadatro.viva.activities.messenger;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import app.media.ActivityUtils;
import app.media.EmptyViewObserver;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Works in two modes set by the boolean extra searchIsFromRecentChat. When it is true, recent
 * chats load first on the UI thread and an empty query lists only chats. When it is false, up to
 * 20 contacts load first and an empty query lists chats and contacts merged by name, without group
 * rows.
 */
public class ContactsFilterActivity extends BaseActivity {

    /**
     * Selects which loaded lists updateAdapter passes to ContactsAdapter.setData; a list that is
     * not chosen is passed as null and so is left out.
     */
    public enum ContactsFilterMode {
        SET_RECENT_CHAT_ONLY,
        SET_OTHER_CONTACTS_ONLY,
        SET_ALL
    }

    /**
     * Holds this activity itself; adapter and holder code use it as the Context and cast it back
     * to an Activity.
     */
    private Context context;

    private Toolbar toolbar;

    private ImageButton backButton;

    private SearchView searchView;

    private ContactsAdapter adapter;

    private LinearLayout rootView;

    private RecyclerView recyclerView;

    private RobotoTextView emptyView;

    private LinearLayoutManager layoutManager;

    private ActionBar actionBarDelegate;

    /**
     * Read once in onCreate; it changes both the load order and what rebuildVisibleItems shows for
     * an empty query.
     */
    private boolean isFromRecentChat;

    /**
     * Finishes this screen when a local broadcast for the contacts filter action carries requestId
     * 0. A missing extra defaults to -1, which fromCode maps to null, so that intent is ignored.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                ActivityEvent activityEvent = ActivityEvent.fromCode(intent.getExtras().getInt("requestId", -1));
                if (activityEvent != null) {
                    switch (activityEvent) {
                        case FINISH_ACTIVITY:
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Maps the int sent as requestId in local broadcasts to an action; FINISH_ACTIVITY is the only
     * constant.
     */
    public enum ActivityEvent {
        FINISH_ACTIVITY(0);

        private int code;

        ActivityEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns null for negative codes and for codes that no constant has; otherwise it scans
         * every constant, so code 0 yields FINISH_ACTIVITY.
         */
        public static ActivityEvent fromCode(int code) {
            ActivityEvent result = null;

            if (code >= 0) {
                for (ActivityEvent activityEvent : ActivityEvent.values()) {
                    if (activityEvent.getCode() == code) {
                        result = activityEvent;
                    }
                }
            }
            return result;
        }
    }


    /**
     * Other contacts, each stored as a SessionInfo with verified false. loadContactsWithLimit and
     * loadOtherContacts replace this list, and addContactToList and deleteContact edit it in
     * place.
     */
    private ArrayList contacts;
    /**
     * Accounts with a recent conversation, marked verified true and ordered newest message first
     * by loadRecentChats.
     */
    private ArrayList recentChats;
    /**
     * Account ids from the conversations table, newest message first. chatAccountIdStrings holds
     * the same ids as strings in the same order, and removeChat keeps the two lists in step.
     */
    private ArrayList chatAccountIds;
    private ArrayList chatAccountIdStrings;
    private long ownAccountId;
    /**
     * Projection used by every accounts query here. readContacts reads the cursor by index, so the
     * order of these names must match the indexes it reads.
     */
    private final String[] contactColumns = new String[]{
            "_id",
            "display_name",
            "identifier",
            "personal_message",
            "time_stamp",
            "isgroup",
            "relation_status"
    };
    /**
     * Result holders passed to VivaAppManager calls on worker threads; errorHolder's message is
     * toasted after a failed leave-group request.
     */
    private ParsedResult errorHolder = new ParsedResult();
    private IntCounter statusHolder = new IntCounter();
    private ValueHolder callbackHolder = new ValueHolder();
    /**
     * Progress dialog of the group action now running. Each action overwrites it, and that
     * action's worker or UI callback dismisses it.
     */
    ProgressDialog progressDialog24;
    /**
     * setData reads searchView's query, so searchView is looked up and configured before any load
     * can reach the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_filter);
        context = this;
        // Sent as CLIENT_ID in avatar URLs and compared with getLastUpdate in the context menu to
        // choose between leave-and-close and leave.
        ownAccountId = UserSession.getAccountId(this);

        // The extra is optional; without it isFromRecentChat stays false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isFromRecentChat = getIntent().getExtras().getBoolean("searchIsFromRecentChat", false);
        }
        rootView = (LinearLayout) findViewById(R.id.rootView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageButton) findViewById(R.id.ibBack);
        searchView = (SearchView) findViewById(R.id.searchView);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyView = (RobotoTextView) findViewById(R.id.rtvEmptyView);
        setSupportActionBar(toolbar);
        actionBarDelegate = getSupportActionBar();
        // Row context menus come from ContactViewHolder.onCreateContextMenu; onDestroy undoes this
        // registration.
        registerForContextMenu(recyclerView);
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(getString(R.string.broadcast_contacts_filter));
        LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver, filter);

        layoutManager = new LinearLayoutManager(context);
        // Starts empty; the first data arrives through updateAdapter further down.
        adapter = new ContactsAdapter(new ArrayList());
        recyclerView.setLayoutManager(layoutManager);
        // Closes the soft keyboard as soon as the user starts dragging the list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideKeyboard();
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Registered before any data is set so that every later notifyDataSetChanged reaches it.
        EmptyViewObserver observer =
                new EmptyViewObserver(recyclerView, emptyView);
        adapter.registerAdapterDataObserver(observer);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsFilterActivity.this.onBackPressed();
            }
        });

        setupSearchView();
        // Both a submit and each keystroke re-run the filter. Returning true marks the event as
        // handled, so SearchView takes no default action.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });

        // Recent chats are read on the UI thread so they show at once, and contacts follow from a
        // worker thread before refreshAll shows both. contacts is still null at the first
        // refreshAll, and setData skips a null list.
        if (isFromRecentChat) {
            loadRecentChatIds();
            loadRecentChats();
            refreshAll();
            new Thread(new Runnable() {
                public void run() {
                    loadOtherContacts();
                    refreshAll();
                }
            }).start();
        } else {
            // Shows the first 20 contacts by name right away; the worker thread then loads the
            // full lists and replaces them through refreshAll.
            int visibleLimit = 20;
            loadContactsWithLimit(visibleLimit);
            updateAdapter(ContactsFilterMode.SET_OTHER_CONTACTS_ONLY);
            new Thread(new Runnable() {
                public void run() {
                    // loadRecentChatIds must run before loadOtherContacts, which reads
                    // chatAccountIdStrings to leave chat accounts out.
                    loadRecentChatIds();
                    loadRecentChats();
                    loadOtherContacts();
                    refreshAll();
                }
            }).start();
        }
    }

    /**
     * Undoes the receiver and context menu registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        unregisterForContextMenu(recyclerView);
        this.hideKeyboard();
        super.onDestroy();
    }

    /**
     * Closes the keyboard whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.hideKeyboard();
    }

    /**
     * Fills contacts with at most limit non-group accounts, leaving out profile_type 4 and rows
     * whose raw_contact_id is not above 0. The LIMIT clause is appended to the sort-order string.
     * The rows arrive sorted by display_name and are sorted again by token, the name readContacts
     * derives.
     */
    private void loadContactsWithLimit(final int limit) {
        final String where = "profile_type != ? AND raw_contact_id > ? AND isgroup = ?";
        final String[] args = new String[]{"4", "0", "F"};
        contacts = new ArrayList<>();
        Cursor cr;

        cr = ChatRepository.queryAccounts(context, contactColumns, where, args,
                "display_name ASC LIMIT " + limit);
        if (cr != null) {
            try {
                readContacts(cr, contacts, false);
            } finally {
                cr.close();
            }
        }
        sortByName(contacts);
    }


    /**
     * Fills contacts with every account that matches the contact rule or has _id 0, minus the ids
     * in chatAccountIdStrings, which must already be loaded. Unlike loadContactsWithLimit, it does
     * not filter on isgroup.
     */
    private void loadOtherContacts() {
        contacts = new ArrayList<>();
        // With no chat ids, the NOT IN clause is left out and argList holds only the two arguments
        // the remaining placeholders need. With three chat ids, argList holds 4, 0 and the three
        // ids, one for each placeholder.
        final String whereOtherContacts = !TextUtils.isEmpty(AppUtils.makePlaceholders(chatAccountIdStrings.size()))
                ? "((profile_type != ? AND raw_contact_id > ?) OR (_id = 0))"
                + " AND _id NOT IN(" + AppUtils.makePlaceholders(chatAccountIdStrings.size()) + ")"
                : "((profile_type != ? AND raw_contact_id > ?) OR (_id = 0))";
        final ArrayList<String> argList = new ArrayList<>();
        argList.add("4");
        argList.add("0");
        argList.addAll(chatAccountIdStrings);
        final String[] ArgsOtherAccounts = argList.toArray(new String[argList.size()]);
        Cursor cr;

        cr = ChatRepository.queryAccounts(context, contactColumns, whereOtherContacts, ArgsOtherAccounts, "display_name ASC");
        if (cr != null) {
            try {
                readContacts(cr, contacts, false);
            } finally {
                cr.close();
            }
        }
        sortByName(contacts);
    }

    /**
     * Reads the account ids of conversations of type 0 or 1, newest message_id first, into two
     * parallel lists. An account with several such conversation rows is added once per row.
     */
    private void loadRecentChatIds() {
        chatAccountIds = new ArrayList<>();
        chatAccountIdStrings = new ArrayList<>();
        Cursor cr = this.getContentResolver().query(ConversationsContentProvider.CONTENT_URI,
                new String[]{"account_id"},
                "conversation_type IN(?, ?)",
                new String[]{String.valueOf(0), String.valueOf(1)},
                "message_id DESC");
        if (cr != null) {
            try {
                while (cr.moveToNext()) {
                    chatAccountIds.add(cr.getLong(0));
                    chatAccountIdStrings.add(String.valueOf(cr.getLong(0)));
                }
            } finally {
                cr.close();
            }
        }
    }

    /**
     * Loads the account rows for chatAccountIds, marks them verified and reorders them. With no
     * chat ids, recentChats stays an empty list.
     */
    private void loadRecentChats() {
        recentChats = new ArrayList<>();
        if (chatAccountIds != null && chatAccountIds.size() > 0) {
            final String whereChatAccounts = "_id IN(" + AppUtils.makePlaceholders(chatAccountIdStrings.size()) + ")";
            final String[] ArgsChatAccounts = (String[]) chatAccountIdStrings.toArray(new String[chatAccountIdStrings.size()]);
            Cursor cr;

            // No sort order is requested because the rows are put into place by id below.
            cr = ChatRepository.queryAccounts(context, contactColumns, whereChatAccounts, ArgsChatAccounts, null);
            if (cr != null) {
                try {
                    readContacts(cr, recentChats, true);
                } finally {
                    cr.close();
                }
                if (recentChats.size() > 0) {
                    // Put the chats back in the order of their most recent message
                    SessionInfo[] chats = new SessionInfo[chatAccountIds.size()];
                    for (SessionInfo session : (ArrayList<SessionInfo>) recentChats) {
                        // indexOf finds the slot of the session's id in the newest-first id list.
                        // Example: ids 42, 7, 13 with rows returned as 7, 13, 42 give slots 1, 2,
                        // 0, so chats becomes 42, 7, 13. An id with no account row, or a repeat of
                        // an id after its first slot, leaves a null slot.
                        final int key = chatAccountIds.indexOf(session.getTimestamp());
                        chats[key] = session;
                    }
                    // setData later passes this list to AppUtils.removeNulls before using it.
                    recentChats = AppUtils.toArrayList(chats, true);
                }
            }
        }
    }

    /**
     * Turns each cursor row into a SessionInfo by reusing its fields: _id goes to timestamp, the
     * shown name to token, identifier to host, personal_message to deviceName, time_stamp to
     * region, isgroup T to active and relation_status to retries. verified separates chats (true)
     * from contacts (false).
     */
    private void readContacts(Cursor cr, ArrayList list, boolean verified) {
        while (cr.moveToNext()) {
            final long id = cr.getLong(0);
            String identifier = cr.getString(2);
            // Null text columns become empty strings so that later lowercasing and matching can
            // use them.
            final String number = identifier == null ? "" : identifier;
            final String rawContactName = cr.getString(1);
            final String displayName = ContactSyncUtils.displayNameOrIdentifier(context, rawContactName, number);
            identifier = cr.getString(3);
            final String alias = identifier == null ? "" : identifier;
            identifier = cr.getString(4);
            final String region = identifier == null ? "" : identifier;
            final boolean isGroup = TextUtils.equals(cr.getString(5), "T");
            final int retries = cr.getInt(6);
            SessionInfo session = new SessionInfo();
            session.setTimestamp(id);
            session.setToken(displayName);
            session.setHost(number);
            session.setDeviceName(alias);
            session.setRegion(region);
            session.setActive(isGroup);
            session.setVerified(verified);
            session.setRetries(retries);
            list.add(session);
        }
    }

    /**
     * Posts to the UI thread because the worker threads in onCreate call it. The fields are read
     * when the runnable runs, not when it is posted.
     */
    private void updateAdapter(final ContactsFilterMode contactsFilterModeSet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (contactsFilterModeSet) {
                    case SET_RECENT_CHAT_ONLY:
                        adapter.setData(recentChats, null);
                        break;
                    case SET_OTHER_CONTACTS_ONLY:
                        adapter.setData(null, contacts);
                        break;
                    case SET_ALL:
                        adapter.setData(recentChats, contacts);
                        break;
                }
            }
        });
    }

    /**
     * Keeps the search field expanded at full width, hides the magnifier by giving it zero size,
     * and colors the text, hint and close button.
     */
    private void setupSearchView() {
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        TextView searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(context, R.color.grey));
        searchTextView.setTextColor(ContextCompat.getColor(context, R.color.default_text_color));
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        ViewGroup.LayoutParams zeroSize = new LinearLayout.LayoutParams(0, 0);
        searchIcon.setLayoutParams(zeroSize);
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(getResources().getColor(R.color.grey));
    }

    private void refreshAll() {
        updateAdapter(ContactsFilterMode.SET_ALL);
    }

    /**
     * Checks the input method service for null before hiding the soft keyboard of the window that
     * holds searchView.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * Drops id from both id lists and removes the first matching session from recentChats,
     * returning that session, or null when none matched. Callers refresh the adapter afterwards.
     */
    private SessionInfo removeChat(long id) {
        SessionInfo sessionInfo = null;

        final String accountId = String.valueOf(id);
        int position = chatAccountIdStrings.indexOf(accountId);
        if (position >= 0) {
            chatAccountIdStrings.remove(position);
        }
        // indexOf(id) boxes the long into a Long, so it matches the values stored by
        // loadRecentChatIds; remove(int) then deletes by position.
        position = chatAccountIds.indexOf(id);
        if (position >= 0) {
            chatAccountIds.remove(position);
        }
        Iterator it = recentChats.iterator();
        while (it.hasNext()) {
            SessionInfo candidate = (SessionInfo) it.next();
            if (candidate.getTimestamp() == id) {
                it.remove();
                sessionInfo = candidate;
                break;
            }
        }
        return sessionInfo;
    }

    /**
     * Runs on the UI thread from the confirm dialog. It deletes the account's conversations and
     * local state, then moves the row from the chat list into contacts. Unlike deleteContact, it
     * does not call ChatRepository.deleteAccounts.
     */
    private void deleteConversation(long accountId) {
        String where = "account_id = ?";
        String[] args = new String[]{String.valueOf(accountId)};
        getContentResolver().delete(ConversationsContentProvider.CONTENT_URI, where, args);
        VivaAppManager.getInstance(context).deleteLocalAccount(accountId);
        addContactToList(accountId);
        ActivityUtils.showShortToast(context, getString(R.string.conversation_deleted));
    }

    /**
     * Clearing verified matters because filter uses it to place the row under the favorites header
     * instead of the chats header. The adapter is refreshed even when no chat matched.
     */
    private void addContactToList(long accountId) {
        SessionInfo sessionInfo = removeChat(accountId);
        if (sessionInfo != null) {
            sessionInfo.setVerified(false);
            contacts.add(sessionInfo);
            sortByName(contacts);
        }
        refreshAll();
    }

    /**
     * Called from background threads. This is allowed because the list updates are posted to the
     * UI thread. Removes local state, the account row and its conversations.
     */
    private void deleteContact(final long accountId) {
        VivaAppManager.getInstance(context).deleteLocalAccount(accountId);
        String whereAccount = "_id = ?";
        String[] argsAccount = new String[]{String.valueOf(accountId)};
        ChatRepository.deleteAccounts(context, whereAccount, argsAccount);
        whereAccount = "account_id = ?";
        argsAccount = new String[]{String.valueOf(accountId)};
        context.getContentResolver().delete(ConversationsContentProvider.CONTENT_URI, whereAccount, argsAccount);
        // List changes run on the UI thread after the database work: the id leaves the chat lists
        // and every matching row leaves contacts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeChat(accountId);
                if (contacts != null) {
                    Iterator it = contacts.iterator();
                    while (it.hasNext()) {
                        if (((SessionInfo) it.next()).getTimestamp() == accountId) {
                            it.remove();
                        }
                    }
                }
                refreshAll();
            }
        });
    }

    /**
     * Sorts in place by token, ignoring case; a null element compares equal to anything. Null or
     * empty lists are left unchanged.
     */
    private void sortByName(ArrayList list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<SessionInfo>() {
                @Override
                public int compare(SessionInfo o1, SessionInfo o2) {
                    if (o1 != null && o2 != null) {
                        return o1.getToken().compareToIgnoreCase(o2.getToken());
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Calls renameAccount on a worker thread with loadChat T or F, as chosen in the
     * retrieve-missing-chats dialog.
     */
    private void renameContact(final long contactId, final String loadChat) {
        new Thread(new Runnable() {
            public void run() {
                VivaAppManager.getInstance(context).renameAccount(contactId, loadChat, errorHolder);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.hideKeyboard();
    }

    /**
     * Acts on the contact stored by the last onCreateContextMenu. Rows whose ContactInfo2
     * isFavorite get group-style actions and the others get contact actions. Item ids 0 to 4 are
     * the plain numbers used when the menu was built. It always returns true, so the selection
     * counts as handled even when the contact is null or no case matched.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final ContactInfo2 contact = adapter.getSelectedContact();
        if (contact != null) {
            final long contactId = contact.getId();
            final VivaAppManager vivaManager = VivaAppManager.getInstance(context);
            if (contact.isFavorite()) {
                // Counts this account's chat rows with message_type 26 on the UI thread before any
                // item is handled; hasChats changes how leave-group and close-group proceed.
                final String whereIncomingMessages = "account_id = ? AND message_type = ?";
                final String[] argsIncomingMessages = new String[]{String.valueOf(contactId), String.valueOf(26)};
                final Cursor cr = this.getContentResolver().query(
                        ChatsContentProvider.CONTENT_URI,
                        null,
                        whereIncomingMessages,
                        argsIncomingMessages,
                        null
                );
                final boolean hasChats = cr != null && cr.getCount() > 0;
                if (cr != null) {
                    cr.close();
                }
                switch (menuItem.getItemId()) {
                    case 2: {
                        // Exports this account's conversation through ConversationExportTask,
                        // labelled with the contact's display name.
                        new ConversationExportTask(context, contact.getDisplayName(false)).execute(contactId);
                    }
                    break;

                    case R.id.group_delete: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.confirm);
                        builder.setNegativeButton(getString(R.string.no), null);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.messenger_confirmleavegroup);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String processing = getString(R.string.processing);
                                // Shown on the UI thread before the worker starts; the worker
                                // dismisses it through AppUtils.dismissProgressDialog.
                                progressDialog24 = ProgressDialogs.showProgress(context, null, processing, true);
                                new Thread(new Runnable() {
                                    public void run() {
                                        // The deletion is local when matching messages exist or
                                        // getViewVisibility() is 1. Otherwise it happens only
                                        // after setGroupMembership succeeds, and on failure the
                                        // message left in errorHolder is toasted on the UI thread.
                                        if (hasChats || contact.getViewVisibility() == 1) {
                                            deleteContact(contactId);
                                        } else if (vivaManager.setGroupMembership(contactId, "F", "T", statusHolder, callbackHolder, errorHolder)) {
                                            deleteContact(contactId);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, errorHolder.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        // Runs on every path, after deleteContact has finished its
                                        // database work and posted its list update.
                                        AppUtils.dismissProgressDialog((Activity) context, progressDialog24);
                                    }
                                }).start();
                            }
                        });
                        builder.show();
                    }
                    break;

                    // Offered only when getLastUpdate equals ownAccountId; unlike group_delete,
                    // this dialog has no title.
                    case R.id.group_exit: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setNegativeButton(getString(R.string.no), null);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.messenger_confirmexitgroup);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String processing = getString(R.string.processing);
                                progressDialog24 = ProgressDialogs.showProgress(context, null, processing, true);
                                new Thread(new Runnable() {
                                    public void run() {
                                        // When there are no matching messages, deletion waits for
                                        // createOrCloseGroup to succeed. When it returns false, the
                                        // group stays and only the dialog is dismissed.
                                        if (hasChats || vivaManager.createOrCloseGroup(ownAccountId, "D", contactId, null, null, null, new NumericStringValue(), "F", errorHolder)) {
                                            deleteContact(contactId);
                                        }
                                        AppUtils.dismissProgressDialog((Activity) context, progressDialog24);
                                    }
                                }).start();
                            }
                        });
                        builder.show();
                    }
                    break;

                    case R.id.menu_create_shortcut:
                        ContactSyncUtils.addShortcut(context, contact);
                        break;

                    // After a successful request, relation_status 3 is written to the local
                    // account row; on failure nothing local changes. Both branches dismiss the
                    // dialog on the UI thread.
                    case R.id.pause_group: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.confirm);
                        builder.setNegativeButton(getString(R.string.no), null);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.messenger_confirmpausegroup);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String processing = getString(R.string.processing);
                                progressDialog24 = ProgressDialogs.showProgress(context, null, processing, true);
                                new Thread(new Runnable() {
                                    public void run() {
                                        if (vivaManager.setGroupMembership(contactId, "P", "F", statusHolder, callbackHolder, errorHolder)) {
                                            // The id is built into the where clause, so no
                                            // selection arguments are passed.
                                            final String where = "_id = " + contactId;
                                            final ContentValues values = new ContentValues();
                                            values.put("relation_status", 3);
                                            ChatRepository.updateAccount(context, values, where, null, contactId);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog24.dismiss();
                                                    ActivityUtils.showShortToast(context, getString(R.string.messenger_grouppaused));
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog24.dismiss();
                                                    ActivityUtils.showShortToast(context, getString(R.string.messenger_pausegroupfailed));
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        });
                        builder.show();
                    }
                    break;

                    // Resume starts without a confirmation dialog. The request runs on a worker
                    // thread, and all handling of its result, including the database update, runs
                    // on the UI thread.
                    case R.id.unpause_group: {
                        String processing = getString(R.string.processing);
                        progressDialog24 = ProgressDialogs.showProgress(context, null, processing, true);
                        new Thread(new Runnable() {
                            public void run() {
                                final boolean success = vivaManager.setGroupMembership(contactId, "U", "F", statusHolder, callbackHolder, errorHolder);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog24.dismiss();
                                        if (success) {
                                            final String where = "_id = " + contactId;
                                            final ContentValues values = new ContentValues();
                                            values.put("relation_status", 0);
                                            // relation_status 0 is written locally only after the
                                            // request succeeds.
                                            ChatRepository.updateAccount(context, values, where, null, contactId);
                                            Toast.makeText(context, getString(R.string.messenger_groupresumed), Toast.LENGTH_SHORT).show();

                                            // Either answer calls renameContact, with T for yes
                                            // and F for no; cancelling the dialog calls neither.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setTitle(R.string.confirm);
                                            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    renameContact(contactId, "F");
                                                }
                                            });
                                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    renameContact(contactId, "T");
                                                }
                                            });
                                            builder.setCancelable(true);
                                            builder.setMessage(R.string.messenger_retrievemissingchats);
                                            builder.show();
                                        } else {
                                            Toast.makeText(context, getString(R.string.messenger_resumegroupfailed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                }
            } else {
                switch (menuItem.getItemId()) {
                    // Opens the contact through IntentFactory, passing the contact's getDateAdded
                    // value.
                    case 0:
                        IntentFactory.openContactAsync(context, contact.getDateAdded());
                        break;
                    // After confirmation, deleteConversation removes the conversation, moves the
                    // row into contacts and shows a toast.
                    case 1: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setNegativeButton(getString(R.string.no), null);
                        builder.setCancelable(true);
                        builder.setMessage(getString(R.string.delete_contact_dialog_title, contact.getDisplayName(false)));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteConversation(contactId);
                            }
                        });
                        builder.show();
                        break;
                    }
                    case 2: {
                        // Exports the account through AccountExportTask, labelled with the
                        // contact's display name.
                        new AccountExportTask(context, contact.getDisplayName(false)).execute(contactId);
                    }
                    break;

                    case 3: {
                        // 1 requests an unblock and any other value a block. A local ParsedResult
                        // shadows the shared field so this flow does not share it with the
                        // threaded actions.
                        final ContactSyncUtils.BlockAction blockAction = contact.getViewVisibility() == 1 ? ContactSyncUtils.BlockAction.UNBLOCK : ContactSyncUtils.BlockAction.BLOCK;
                        final ParsedResult errorHolder = new ParsedResult();
                        ContactSyncUtils.BlockCallback blockCallback = new ContactSyncUtils.BlockCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onDialogDismissed(boolean success) {
                                if (success && adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                Toast.makeText(context, getString(success ? R.string.operationsucceded : R.string.operationfailed), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestDone(boolean result) {
                                if (result && adapter != null) {
                                    adapter.getSelectedChat().setRetries(contact.getViewVisibility());
                                }
                            }
                        };
                        ContactSyncUtils.requestBlockChange(ContactsFilterActivity.this, contact, blockAction, errorHolder, blockCallback);
                    }
                    break;

                    case 4:
                        ContactSyncUtils.fetchPinAndShowQr(context, contact.getId());
                        break;

                    // Shortcut creation is handled the same way in both branches.
                    case R.id.menu_create_shortcut:
                        ContactSyncUtils.addShortcut(context, contact);
                        break;
                }

            }
        }
        return true;
    }

    /**
     * Holds three lists: allItems has only recent chats, sourceItems has chats followed by other
     * contacts, and visibleItems is what is shown. setData and filter rebuild visibleItems from
     * the other two. Each item is a SessionInfo whose getState() is its view type.
     */
    public class ContactsAdapter extends RecyclerView.Adapter {

        private ArrayList visibleItems;
        private ArrayList allItems;
        private ArrayList sourceItems;
        /**
         * The application's primary domain, used as the start of every avatar URL.
         */
        private String baseUrl;
        /**
         * Current search text, kept so that bound rows can color where it occurs in the name.
         */
        private String query;
        /**
         * Set by onCreateContextMenu and read by onContextItemSelected, which runs after the menu
         * closes.
         */
        private ContactInfo2 selectedContact;
        private SessionInfo selectedChat;


        public ContactsAdapter(final ArrayList contacts) {
            allItems = new ArrayList(contacts);
            sourceItems = new ArrayList(contacts);
            visibleItems = new ArrayList(contacts);
            baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
            query = "";
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.contacts_filter_header, parent, false);
                    return new HeaderViewHolder(itemView);
                }

                case 1: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.contact_chat_row, parent, false);
                    return new ContactViewHolder(itemView);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (visibleItems != null && visibleItems.size() > position) {
                final SessionInfo session = (SessionInfo) visibleItems.get(position);
                switch (holder.getItemViewType()) {
                    case 0: {
                        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                        headerHolder.titleView.setText(session.getToken());
                        break;
                    }

                    case 1: {
                        ContactViewHolder contactHolder = (ContactViewHolder) holder;
                        // The avatar request carries the row's account id as REQUESTED, this
                        // user's id as CLIENT_ID and the row's time_stamp value as t.
                        final String imageUrl = baseUrl + "/?" +
                                "USERNAME=YOUR_USERNAME&" +
                                "PASSWORD=YOUR_PASSWORD&" +
                                "COMMAND_ID=CP&" +
                                "REQUESTED=" + session.getTimestamp() + "&" +
                                "CLIENT_ID=" + ownAccountId + "&" +
                                "t=" + session.getRegion();
                        ImageLoaderHolder.getInstance()
                                .load(imageUrl)
                                .centerCrop()
                                .transform(MessengerMainActivity.avatarTransformation)
                                .placeholder(R.drawable.contact)
                                .error(R.drawable.contact)
                                .centerCrop()
                                .into(contactHolder.avatarImage);
                        // A new listener is set on each bind so that the click uses this row's
                        // session. The avatar opens QuickContactDialogActivity with request code
                        // 998 and a shared-element transition from the tapped view, but only when
                        // isContactAvailable accepts the id.
                        contactHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!QuickContactDialogActivity.isContactAvailable(context, session.getTimestamp())) {
                                    return;
                                }
                                hideKeyboard();
                                rootView.requestFocus();
                                Intent intent = new Intent(context, QuickContactDialogActivity.class);
                                intent.putExtra("_id", session.getTimestamp());
                                final ComponentActivity baseActivity = (AppCompatActivity) context;
                                baseActivity.startActivityForResult(intent, 998,
                                        ActivityOptions.makeSceneTransitionAnimation(baseActivity,
                                                v,
                                                context.getString(R.string.transition_dialog)).toBundle());
                            }
                        });

                        // Plain text is used when there is no query or the name does not contain
                        // it, for example when only the number matched.
                        if (TextUtils.isEmpty(query) ||
                                !session.getToken().toLowerCase().contains(query.toLowerCase())) {
                            contactHolder.nameText.setText(session.getToken());
                        } else {
                            String item = ((ArrayList<SessionInfo>) visibleItems).get(position).getToken();
                            int auxEnd = -1;
                            int nameLength = item.length();
                            String itemLowerCased = item.toLowerCase();
                            String searchedStringLowerCased = query.toLowerCase();
                            SpannableStringBuilder sp = new SpannableStringBuilder(item);
                            // Color every occurrence of the query inside the name
                            while (auxEnd + 1 < nameLength) {
                                auxEnd = itemLowerCased.indexOf(searchedStringLowerCased, auxEnd + 1);
                                if (auxEnd <= -1) {
                                    break;
                                }
                                int colorToApply = ContextCompat.getColor(context, R.color.viva_default_color);
                                sp.setSpan(new ForegroundColorSpan(colorToApply), auxEnd, auxEnd + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            contactHolder.nameText.setText(sp, TextView.BufferType.SPANNABLE);
                        }
                        // retries holds relation_status: 0 shows the status indicator with the
                        // personal message, 1 the blocked text, and any other value the
                        // deactivated text.
                        if (session.getRetries() == 0) {
                            contactHolder.statusIndicator.setVisibility(View.VISIBLE);
                            contactHolder.secondaryText.setText(session.getDeviceName());
                        } else {
                            contactHolder.statusIndicator.setVisibility(View.GONE);
                            if (session.getRetries() == 1) {
                                contactHolder.secondaryText.setText(context.getString(R.string.status_blocked_contact));
                            } else {
                                contactHolder.secondaryText.setText(context.getString(R.string.messenger_statusdeactivated));
                            }
                        }
                        // The bottom divider shows only when a next row exists and is not a header
                        // (state 0), so no line is drawn above a header or after the last row.
                        if (position != visibleItems.size() - 1 && ((SessionInfo) visibleItems.get(position + 1)).getState() != 0) {
                            contactHolder.bottomDivider.setVisibility(View.VISIBLE);
                        } else {
                            contactHolder.bottomDivider.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (visibleItems != null && visibleItems.get(position) != null) {
                return ((SessionInfo) visibleItems.get(position)).getState();
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        /**
         * Empty or null text restores the unfiltered rows. Otherwise a row from sourceItems
         * matches when its name contains the text, or, for all-digit text, when its number does. A
         * chats or favorites header goes before the first match, and a favorites header goes
         * before an unverified match that follows a verified item. Example: query an with chat
         * Anna and contact Dan gives chats header, Anna, favorites header, Dan.
         */
        public void filter(String text) {
            query = text;
            if (TextUtils.isEmpty(text)) {
                rebuildVisibleItems();
            } else {
                visibleItems.clear();
                text = text.toLowerCase();
                for (SessionInfo session : (ArrayList<SessionInfo>) sourceItems) {
                    if (session.getToken().toLowerCase().contains(text) ||
                            TextUtils.isDigitsOnly(text) && session.getHost().toLowerCase().contains(text)) {
                        if (visibleItems.size() == 0) {
                            if (session.isVerified()) {
                                visibleItems.add(SessionInfo.create(getString(R.string.chats)));
                            } else {
                                visibleItems.add(SessionInfo.create(getString(R.string.favorites)));
                            }
                        } else if (!session.isVerified() && ((SessionInfo) visibleItems.get(visibleItems.size() - 1)).isVerified()) {
                            visibleItems.add(SessionInfo.create(getString(R.string.favorites)));
                        }
                        visibleItems.add(session);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces all three lists after passing the incoming lists to AppUtils.removeNulls;
         * allItems gets only the chats, and sourceItems gets chats followed by contacts. If the
         * search box holds text, filter runs again with it, so a refresh keeps the user's current
         * results.
         */
        public void setData(final ArrayList recentChats, final ArrayList allOtherContacts) {
            allItems.clear();
            sourceItems.clear();
            visibleItems.clear();
            if (recentChats != null && recentChats.size() > 0) {
                AppUtils.removeNulls(recentChats);
                allItems.addAll(recentChats);
                sourceItems.addAll(recentChats);
            }
            if (allOtherContacts != null && allOtherContacts.size() > 0) {
                AppUtils.removeNulls(allOtherContacts);
                sourceItems.addAll(allOtherContacts);
            }

            if (TextUtils.isEmpty(searchView.getQuery())) {
                rebuildVisibleItems();
                notifyDataSetChanged();
            } else {
                filter(searchView.getQuery().toString());
            }

        }

        public ContactInfo2 getSelectedContact() {
            return selectedContact;
        }

        private void setSelectedContact(ContactInfo2 contact) {
            this.selectedContact = contact;
        }

        public SessionInfo getSelectedChat() {
            return selectedChat;
        }

        public void setSelectedChat(SessionInfo chat) {
            this.selectedChat = chat;
        }

        /**
         * In recent-chat mode, the empty-query view is the chats alone. Otherwise chats and
         * contacts are merged, rows with active set (isgroup T) or id 0 are dropped, and the rest
         * are sorted by name.
         */
        private void rebuildVisibleItems() {
            visibleItems.clear();
            if (isFromRecentChat) {
                visibleItems.addAll(allItems);
            } else {
                visibleItems.addAll(sourceItems);
                Iterator it = visibleItems.iterator();
                while (it.hasNext()) {
                    SessionInfo session = (SessionInfo) it.next();
                    if (session.isActive() || session.getTimestamp() == 0) {
                        it.remove();
                    }
                }
                sortByName(visibleItems);
                // When ContactSyncUtils.loadContact returns a contact for id 0, a row built from
                // it goes first; its thumbKey goes into region, so its avatar URL gets that value
                // as t.
                ContactInfo2 contact = ContactSyncUtils.loadContact(context, 0);
                if (contact != null) {
                    SessionInfo headAccountSession = new SessionInfo();
                    headAccountSession.setTimestamp(0);
                    headAccountSession.setToken(contact.getName());
                    headAccountSession.setHost(contact.getNumber());
                    headAccountSession.setDeviceName(contact.getAlias());
                    headAccountSession.setRegion(contact.thumbKey);
                    headAccountSession.setActive(contact.isFavorite());
                    visibleItems.add(0, headAccountSession);
                }
            }
        }

        /**
         * Row holder for contacts. It also builds the row's context menu and opens the chat on
         * tap, both from the row's current adapter position.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
            private View separatorLine;
            private FrameLayout avatarFrame;
            private CirculImageView avatarImage;
            private View clickArea;
            private ImageView statusImage;
            private LinearLayout nameLayout;
            private RobotoTextView nameText;
            private RobotoTextView timeText;
            private TextView unreadIndicator;
            private ImageView statusIndicator;
            private RobotoTextView secondaryText;
            private View bottomDivider;

            public ContactViewHolder(View itemView) {
                super(itemView);
                // Adds a 1dp separator, inset 66dp from the left and 10dp from the right, at the
                // bottom of the row; the end of the constructor hides it again, and
                // onBindViewHolder drives the layout's own divider instead.
                separatorLine = new View(context);
                int dividerHeight = AppUtils.dpToPx(context, 1.0F);
                int leftMarginPxSize = AppUtils.dpToPx(context, 66.0F);
                int rightMarginPxSize = AppUtils.dpToPx(context, 10.0F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        dividerHeight);
                params.setMargins(leftMarginPxSize, 0, rightMarginPxSize, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                separatorLine.setLayoutParams(params);
                separatorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_default_color));
                ((ViewGroup) itemView).addView(separatorLine);
                // Gives rows the theme's selectable background as touch feedback.
                itemView.setBackgroundResource(AppUtils.resolveThemeColor(context, android.R.attr.selectableItemBackground));
                itemView.setClickable(true);
                this.avatarFrame = (FrameLayout) itemView.findViewById(R.id.image_frame);
                this.avatarImage = (CirculImageView) itemView.findViewById(R.id.cb_contact_image);
                this.clickArea = itemView.findViewById(R.id.imgclick);
                this.statusImage = (ImageView) itemView.findViewById(R.id.image_status);
                this.nameLayout = (LinearLayout) itemView.findViewById(R.id.ly_contact_name);
                this.nameText = (RobotoTextView) itemView.findViewById(R.id.tv_contact_name);
                this.timeText = (RobotoTextView) itemView.findViewById(R.id.tv_time);
                this.unreadIndicator = (TextView) itemView.findViewById(R.id.tv_indicator);
                this.statusIndicator = (ImageView) itemView.findViewById(R.id.status_indicator);
                this.secondaryText = (RobotoTextView) itemView.findViewById(R.id.tv_second_text);
                this.bottomDivider = itemView.findViewById(R.id.divider);
                // The row layout's status image, time and unread indicator are hidden because this
                // list never sets them.
                this.statusImage.setVisibility(View.GONE);
                this.timeText.setVisibility(View.GONE);
                this.unreadIndicator.setVisibility(View.GONE);
                this.separatorLine.setVisibility(View.GONE);
                // A tap on the whole row opens the chat, while clickArea, set in onBindViewHolder,
                // opens the quick-contact dialog.
                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final SessionInfo visibleItem = (SessionInfo) visibleItems.get(getAdapterPosition());
                final long contactAccountId = visibleItem.getTimestamp();
                final ContactInfo2 contact = ContactSyncUtils.loadContact(context, contactAccountId);
                setSelectedContact(contact);
                setSelectedChat(visibleItem);
                if (contact != null) {
                    hideKeyboard();
                    rootView.requestFocus();
                    if (contact.isFavorite()) {
                        boolean isGroupMediaType = contact.getMediaType() != 2;
                        if (isGroupMediaType) {
                            MenuItemCompat.setShowAsAction(contact.getLastUpdate() == ownAccountId
                                    ? menu.add(0, R.id.group_exit, 1, getString(R.string.menu_leaveandclosegroup))
                                    : menu.add(0, R.id.group_delete, 1, getString(R.string.menu_leavegroup)), MenuItem.SHOW_AS_ACTION_NEVER);
                            if (contact.getMediaType() != 4) {
                                MenuItemCompat.setShowAsAction(contact.getViewVisibility() == 3
                                        ? menu.add(0, R.id.unpause_group, 2, getString(R.string.menu_resumegroup))
                                        : menu.add(0, R.id.pause_group, 2, getString(R.string.menu_pausegroup)), MenuItem.SHOW_AS_ACTION_NEVER);
                            }
                        }
                        menu.add(0, 2, 3, getString(R.string.menu_emailconversation));
                    } else {
                        menu.add(0, 1, 1, getString(R.string.menu_deleteconversation));
                        if (contactAccountId > 0) {
                            menu.add(0, 3, 3, contact.getViewVisibility() == 1 ? getString(R.string.menu_unblockcontact) : getString(R.string.menu_blockcontact));
                            menu.add(0, 0, 0, getString(R.string.menu_contactinfo));
                        }
                        menu.add(0, 2, 2, getString(R.string.menu_emailconversation));
                    }
                    menu.add(0, R.id.menu_create_shortcut, 5, getString(R.string.create_shortcut));
                }
            }

            @Override
            public void onClick(View v) {
                if (visibleItems != null && visibleItems.size() > getAdapterPosition()) {
                    final SessionInfo session = (SessionInfo) visibleItems.get(getAdapterPosition());
                    Intent intentFromRecentCon = new Intent(context, session.isActive() ? GroupsActivity.class : ChatsActivity.class);
                    intentFromRecentCon.putExtra("account_id", session.getTimestamp());
                    startActivity(intentFromRecentCon);
                    finish();
                }
            }
        }

        /**
         * Holds the title view of a section header row; onBindViewHolder sets it to the header
         * item's token.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private RobotoTextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                this.titleView = (RobotoTextView) itemView.findViewById(R.id.txtHeader);
            }
        }
    }
}
