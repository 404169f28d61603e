/*
 * Lets the user pick one or more recipients for forwarding messages, whose ids arrive in the
 * launching intent. onCreate first reads the account ids of existing conversations and loads those
 * accounts synchronously as the forward items. It then loads all other eligible contacts on a
 * background thread and appends them, so conversations always precede contacts in the adapter.
 * ContactAdapter filters that combined list under section headers and tracks the selected ids. The
 * floating button turns the selection into ContactInfo2 objects and either opens a single chat or
 * returns the whole list as the activity result.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import com.squareup.picasso.Picasso;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.SessionInfo;
import app.base.BaseActivity;
import app.data.ChatRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForwardMultiSelectActivity extends BaseActivity {
    /**
     * Account ids of conversations, in the provider's message_id descending order;
     * loadForwardItems uses each id's index here as the display position.
     */
    public ArrayList<Long> accountIds;
    /**
     * String copies of accountIds in the same order, used directly as SQL selection arguments.
     */
    public ArrayList<String> accountIdStrings;
    public ArrayList<SessionInfo> forwardItems;
    public ArrayList<SessionInfo> contacts;
    public ContactAdapter adapter;
    public LinearLayout rootView;
    public ImageButton backButton;
    public SearchView searchView;
    public EditText searchText;
    public HorizontalScrollView contactsScroll;
    public RobotoTextView contactsText;
    public RecyclerView recyclerView;
    public Context context;
    /**
     * Ids of the messages being forwarded, read from the "_id" extra and passed unchanged to
     * whichever screen handles the forward.
     */
    public long[] messageIds;
    public long accountId;
    /**
     * Column order matters: readContacts reads these by index 0 to 6, so adding or reordering a
     * column here shifts every field it fills.
     */
    public final String[] projection = {"_id", "display_name", "identifier", "personal_message", "time_stamp", "isgroup", "relation_status"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forward_multiselect_layout);
        context = this;
        accountId = UserSession.getCurrentUserId(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.messenger_statusforward);
        }

        messageIds = getIntent().getLongArrayExtra("_id");

        rootView = findViewById(R.id.rootView);
        backButton = findViewById(R.id.ibBack);
        searchView = findViewById(R.id.searchView);
        recyclerView = findViewById(R.id.recyclerView);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is resolved against adapter.allItems, so items hidden by the current
                // search still count as selected.
                ArrayList<ContactInfo2> contactInfos = getSelectedContacts();
                if (contactInfos.size() > 0) {
                    if (contactInfos.size() == 1) {
                        ContactInfo2 contactInfo = contactInfos.get(0);
                        Intent intent;
                        // isFavorite comes from the isgroup column being "T" (see toContactInfo
                        // and readContacts), so group conversations open GroupsActivity and others
                        // ChatsActivity.
                        if (contactInfo.isFavorite())
                            intent = new Intent(context, GroupsActivity.class);
                        else
                            intent = new Intent(context, ChatsActivity.class);
                        intent.putExtra("account_id", contactInfo.getId());
                        intent.putExtra("COLUMN_MESSAGE_ID", messageIds);
                        // Forward=1 tells the target screen that COLUMN_MESSAGE_ID holds messages
                        // to forward rather than a normal chat launch.
                        intent.putExtra("Forward", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        // With two or more recipients nothing is sent here; the caller gets
                        // RESULT_OK with the contact list and message ids and must do the
                        // forwarding itself.
                        Intent resultIntent = new Intent();
                        resultIntent.putParcelableArrayListExtra("Contacts", contactInfos);
                        resultIntent.putExtra("COLUMN_MESSAGE_ID", messageIds);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } else {
                    Toast.makeText(context, R.string.messenger_noselectedcontact, Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactsScroll = findViewById(R.id.scrollViewContacts);
        // Stays invisible until the selection is non-empty; SelectionRunnable toggles it after
        // each change.
        contactsScroll.setVisibility(View.INVISIBLE);
        contactsText = findViewById(R.id.tvContacts);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the search field is expanded, the back arrow first collapses it and clears
                // the query (which resets the filter) instead of leaving the screen.
                if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                } else {
                    onBackPressed();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContactAdapter(new ArrayList<SessionInfo>());
        // Dragging the list hides the soft keyboard so the search input does not cover results
        // while scrolling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });
        recyclerView.setAdapter(adapter);

        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchText = searchView.findViewById(R.id.search_src_text);
        int padding = AppUtils.dpToPx(this, 35);
        // Shifts the query text right by 35dp so it does not sit under the back button that is
        // brought in front of the search view.
        searchText.setPadding(searchText.getLeft() + padding, searchText.getTop(), searchText.getRight(), searchText.getBottom());
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final SearchView search = (SearchView) view;
                if (search.isIconfiedByDefault() && !search.isIconified()) {
                    // The 10ms delay runs the recolor and reordering after the current layout pass
                    // rather than inside the callback that reported it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            search.setBackgroundColor(getResources().getColor(R.color.primaryColor));
                            search.bringToFront();
                            backButton.bringToFront();
                        }
                    }, 10);
                } else {
                    search.setBackgroundColor(getResources().getColor(R.color.transparent));
                    backButton.setColorFilter(getResources().getColor(R.color.white));
                }
            }
        });

        // Order matters: loadForwardItems needs accountIds, and loadContacts later uses
        // accountIdStrings to exclude those same accounts.
        loadAccountIds();
        loadForwardItems();
        // Forward items are set on the main thread before contacts are appended, so filter sees
        // every verified item before any unverified one when placing headers.
        adapter.setItems(forwardItems);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The contact query runs off the main thread; only the adapter update is posted
                // back to the UI thread.
                loadContacts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addItems(contacts);
                    }
                });
            }
        }).start();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the home button has an action.
        super.onOptionsItemSelected(item);
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else return true;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchView != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /**
     * Fills contacts with accounts that have no conversation and sorts them by resolved name.
     */
    private void loadContacts() {
        contacts = new ArrayList<>();
        String selection;
        String nullPlaceHolder = AppUtils.makePlaceholders(accountIdStrings.size());
        // Contacts that already have a conversation are listed among the forward items instead.
        if (!TextUtils.isEmpty(nullPlaceHolder)) {
            // Keeps rows whose profile_type is not 4 and raw_contact_id is above 0, plus the row
            // with _id 0 whatever its other columns.
            selection = "((profile_type != ? AND raw_contact_id > ?) OR (_id = 0))";
            // Excludes every account already shown as a forward item, so no account appears twice.
            selection += " AND _id NOT IN(" + AppUtils.makePlaceholders(accountIdStrings.size()) + ")";
        } else {
            // If makePlaceholders yields nothing, the NOT IN clause is left off, so the query
            // never contains an empty IN().
            selection = "((profile_type != ? AND raw_contact_id > ?) OR (_id = 0))";
        }
        List<String> queryArgs = new ArrayList<>();
        // Arguments follow placeholder order: "4" for profile_type, "0" for raw_contact_id, then
        // one per excluded account id.
        queryArgs.add("4");
        queryArgs.add(String.valueOf(0));
        queryArgs.addAll(accountIdStrings);
        String[] selectionArgs = queryArgs.toArray(new String[queryArgs.size()]);
        String sortOrder = "display_name ASC";
        Cursor newCursor = ChatRepository.queryAccounts(context, projection, selection, selectionArgs, sortOrder);
        if (newCursor != null) {
            try {
                readContacts(newCursor, contacts, false);
            } finally {
                newCursor.close();
            }
        }

        // The query already sorts by the display_name column, but displayNameOrIdentifier can replace
        // the name, so the list is sorted again on the resolved name.
        sortContacts(contacts);
    }

    /**
     * Collects account ids of conversations with conversation_type 0 or 1, newest message first,
     * in both Long and String form.
     */
    private void loadAccountIds() {
        accountIds = new ArrayList<>();
        accountIdStrings = new ArrayList<>();
        Uri uri = ConversationsContentProvider.contentUri;
        String[] projection = {"account_id"};
        String selection = "conversation_type IN(?, ?)";
        String[] selectionArgs = {String.valueOf(0), String.valueOf(1)};
        String sortOrder = "message_id DESC";
        Cursor newCursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (newCursor != null) {
            try {
                while (newCursor.moveToNext()) {
                    accountIds.add(newCursor.getLong(0));
                    accountIdStrings.add(String.valueOf(newCursor.getLong(0)));
                }
            } finally {
                newCursor.close();
            }
        }

    }

    /**
     * Loads the accounts that already have a conversation and orders them like accountIds rather
     * than by the provider's order.
     */
    private void loadForwardItems() {
        forwardItems = new ArrayList<>();
        if (accountIds != null && accountIds.size() > 0) {
            String selection = "_id IN(" + AppUtils.makePlaceholders(accountIdStrings.size()) + ")";

            String[] selectionArgs = accountIdStrings.toArray(new String[accountIdStrings.size()]);

            Cursor newCursor = ChatRepository.queryAccounts(context, projection, selection, selectionArgs, null);
            if (newCursor != null) {
                try {
                    // Passing true marks these items verified, which filter uses to place them
                    // under the chats header.
                    readContacts(newCursor, forwardItems, true);
                } finally {
                    newCursor.close();
                }

                // Keep the order of the conversations, most recent message first.
                if (forwardItems.size() > 0) {
                    // Each item goes to the slot matching its id's index in accountIds; for
                    // accountIds [42, 7] and rows 7 then 42, the result is 42 then 7.
                    SessionInfo[] orderedItems = new SessionInfo[accountIds.size()];
                    for (SessionInfo info : forwardItems) {
                        orderedItems[accountIds.indexOf(info.getTimestamp())] = info;
                    }
                    // The array is converted back to a list before being handed to the adapter.
                    forwardItems = AppUtils.toArrayList(orderedItems, true);
                }
            }
        }
    }


    /**
     * Appends one SessionInfo per cursor row, mapping columns by their index in projection;
     * verified records which query the rows came from.
     */
    private void readContacts(Cursor cursor, ArrayList<SessionInfo> sessionInfos, boolean verified) {
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String displayName = cursor.getString(1);
            String identityKey = cursor.getString(2);
            String deviceName = cursor.getString(3);
            String registrationId = cursor.getString(4);
            // Only the exact string "T" in the isgroup column counts as active; null or any other
            // value gives false.
            boolean active = TextUtils.equals(cursor.getString(5), "T");
            int recordStatus = cursor.getInt(6);
            // identityKey is set to empty before use, so displayNameOrIdentifier never gets null
            // for it.
            if (identityKey == null)
                identityKey = "";

            // The shown name may be replaced by the identifier, which is why loadContacts sorts
            // again after reading.
            displayName = ContactSyncUtils.displayNameOrIdentifier(context, displayName, identityKey);

            if (deviceName == null)
                deviceName = "";
            if (registrationId == null)
                registrationId = "";

            SessionInfo sessionInfo = new SessionInfo();
            // The account _id is kept in the timestamp field; selection, avatar URLs and ordering
            // all read the id from there.
            sessionInfo.setTimestamp(id);
            sessionInfo.setToken(displayName);
            sessionInfo.setHost(identityKey);
            sessionInfo.setDeviceName(deviceName);;
            sessionInfo.setRegion(registrationId);;
            sessionInfo.setActive(active);
            sessionInfo.setVerified(verified);
            // relation_status is kept as retries and drives click handling and the subtitle: 0
            // normal, 1 blocked, 8 deactivated.
            sessionInfo.setRetries(recordStatus);

            sessionInfos.add(sessionInfo);

        }
    }

    private void sortContacts(ArrayList<SessionInfo> sessionInfos) {
        if (sessionInfos == null || sessionInfos.size() == 0)
            return;
        // Sorting ignores case, so "alice" and "Bob" order as alice, Bob; null entries compare
        // equal to anything.
        Collections.sort(sessionInfos, new Comparator<SessionInfo>() {
            @Override
            public int compare(SessionInfo sessionInfo, SessionInfo sessionInfo2) {
                if (sessionInfo == null || sessionInfo2 == null)
                    return 0;
                return sessionInfo.getToken().compareToIgnoreCase(sessionInfo2.getToken());
            }
        });
    }

    /**
     * Holds allItems, the unfiltered list, and visibleItems, the filtered list with header rows
     * inserted; selectedIds survive filtering because they store account ids, not positions.
     */
    public class ContactAdapter extends RecyclerView.Adapter {
        public ArrayList<Long> selectedIds;
        public ArrayList<SessionInfo> allItems;
        public ArrayList<SessionInfo> visibleItems;
        public String query;
        public String baseUrl;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public RobotoTextView headerText;

            public HeaderViewHolder(View headerView) {
                super(headerView);
                headerText = headerView.findViewById(R.id.txtHeader);
            }
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public FrameLayout imageFrame;
            public CirculImageView avatar;
            public View divider;
            public View imageClick;
            public ImageView statusImage;
            public LinearLayout nameLayout;
            public RobotoTextView nameText;
            public RobotoTextView secondText;
            public RobotoTextView timeText;
            public TextView indicatorText;
            public ImageView statusIndicator;
            public AppCompatCheckBox checkBox;

            public ContactViewHolder(View view) {
                super(view);
                // Each row gets a 1dp divider pinned to its bottom, inset 66dp on the left and
                // 10dp on the right; the RelativeLayout params require the row root to be a
                // RelativeLayout.
                divider = new View(context);
                int dividerHeight = AppUtils.dpToPx(context, 1);
                int avatarSize = AppUtils.dpToPx(context, 66);
                int nameEnd = AppUtils.dpToPx(context, 10);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                params.setMargins(avatarSize, 0, nameEnd, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_gray));
                ((ViewGroup) view).addView(divider);
                int background = AppUtils.resolveThemeColor(context, android.R.attr.selectableItemBackground);
                view.setBackgroundResource(background);
                view.setClickable(true);
                imageFrame = view.findViewById(R.id.image_frame);
                avatar = view.findViewById(R.id.cb_contact_image);
                imageClick = view.findViewById(R.id.imgclick);
                statusImage = view.findViewById(R.id.image_status);
                nameLayout = view.findViewById(R.id.ly_contact_name);
                nameText = view.findViewById(R.id.tv_contact_name);
                timeText = view.findViewById(R.id.tv_time);
                indicatorText = view.findViewById(R.id.tv_indicator);
                statusIndicator = view.findViewById(R.id.status_indicator);
                secondText = view.findViewById(R.id.tv_second_text);
                checkBox = view.findViewById(R.id.contactChecked);
                statusImage.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                indicatorText.setVisibility(View.GONE);

                // The checkbox ignores taps so that every tap reaches the row's listener and goes
                // through the status checks below.
                checkBox.setClickable(false);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                final int position = getAdapterPosition();
                // position is the adapter position at tap time and indexes visibleItems, which
                // holds the header rows too.
                final SessionInfo sessionInfo = visibleItems.get(position);
                int recordStatus = sessionInfo.getRetries();

                // Toggles the selection after running an optional preceding action.
                class SelectionRunnable implements Runnable {
                    final Runnable action;

                    SelectionRunnable() {
                        this(null);
                    }

                    SelectionRunnable(Runnable action) {
                        this.action = action;
                    }

                    @Override
                    public void run() {
                        if (action != null) {
                            action.run();
                        }
                        // Selection is by account id, so toggling one row changes the state of
                        // that account wherever it appears.
                        if (AppUtils.containsItem(selectedIds, sessionInfo.getTimestamp())) {
                            selectedIds.remove(sessionInfo.getTimestamp());
                        } else {
                            selectedIds.add(sessionInfo.getTimestamp());
                        }

                        notifyItemChanged(position);

                        ArrayList<ContactInfo2> contactInfos = getSelectedContacts();
                        StringBuilder stringBuilder = new StringBuilder();
                        if (!AppUtils.isEmptyList(contactInfos)) {
                            for (ContactInfo2 contact : contactInfos) {
                                stringBuilder.append(contact.getDisplayName(false))
                                        .append(", ");
                            }
                            // Removes the trailing ", "; for Ann and Bob the builder holds "Ann,
                            // Bob, " and becomes "Ann, Bob".
                            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                        }
                        contactsText.setText(stringBuilder);
                        // The summary bar is shown only while at least one contact is selected.
                        contactsScroll.setVisibility(TextUtils.isEmpty(stringBuilder) ? View.INVISIBLE : View.VISIBLE);
                    }
                }

                // Status 0 toggles at once; 1 goes through checkBlockedAndRun, whose runnable sets
                // the status to 0 before toggling; 8 only shows a toast; other values do nothing.
                switch (recordStatus) {
                    case 0:
                        new SelectionRunnable().run();
                        break;
                    case 1:
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                resetRetries(sessionInfo);
                            }
                        };
                        Runnable r = new SelectionRunnable(action);
                        AppUtils.checkBlockedAndRun(activity, sessionInfo.getTimestamp(), r);
                        break;
                    case 8:
                        Toast.makeText(context, R.string.status_deactivated_contact, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            /**
             * Sets the in-memory status to 0 so later taps and binds treat the contact as not
             * blocked.
             */
            public void resetRetries(SessionInfo item) {
                item.setRetries(0);
            }
        }

        /**
         * An empty query makes filter show every item, with headers.
         */
        private void clearFilter() {
            filter("");
        }

        public ContactAdapter(ArrayList<SessionInfo> items) {
            selectedIds = new ArrayList<>();
            allItems = new ArrayList<>(items);
            visibleItems = new ArrayList<>(items);
            // baseUrl is the application's primary domain and prefixes every avatar request built
            // in onBindViewHolder.
            baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
            query = "";
        }

        @Override
        public int getItemViewType(int position) {
            if (visibleItems != null && visibleItems.get(position) != null) {
                // The item's state is the view type: onCreateViewHolder treats 0 as a header row
                // and 1 as a contact row.
                return visibleItems.get(position).getState();
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_filter_header, parent, false);
                    viewHolder = new HeaderViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_chat_row, parent, false);
                    viewHolder = new ContactViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
            if (visibleItems != null && visibleItems.size() > position) {
                SessionInfo item = visibleItems.get(position);
                switch (vHolder.getItemViewType()) {
                    case 0:
                        HeaderViewHolder headerHolder = ((HeaderViewHolder) vHolder);
                        headerHolder.headerText.setText(item.getToken());
                        break;
                    case 1:
                        ContactViewHolder holder = (ContactViewHolder) vHolder;
                        // The avatar request carries the item's account id, the current account id
                        // and the item's region, which readContacts filled from the time_stamp
                        // column.
                        String url = baseUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + item.getTimestamp() + "&CLIENT_ID=" + accountId + "&t=" + item.getRegion();
                        Picasso.get().load(url).fit().transform(MessengerMainActivity.avatarTransformation).placeholder(R.drawable.contact).error(R.drawable.contact).fit().into(holder.avatar);


                        // Highlighting needs a non-empty query that occurs in the name, ignoring
                        // case; otherwise the plain name is shown.
                        if (!TextUtils.isEmpty(query) && item.getToken().toLowerCase().contains(query.toLowerCase())) {
                            int length = item.getToken().length();
                            String nameLowercase = item.getToken().toLowerCase();
                            String queryLowercase = query.toLowerCase();

                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(item.getToken());
                            int previousIndex = -1;

                            // Highlight every occurrence of the query in the name.
                            while (previousIndex + 1 < length &&
                                    (previousIndex = nameLowercase.indexOf(queryLowercase, previousIndex + 1)) > -1) {

                                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.viva_default_color)), previousIndex, previousIndex + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            holder.nameText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                        } else {
                            holder.nameText.setText(item.getToken());
                        }

                        // Normal contacts show the personal_message column as subtitle plus a
                        // status dot; blocked and deactivated contacts show a status string and no
                        // dot.
                        if (item.getRetries() == 0) {
                            holder.secondText.setText(item.getDeviceName());
                            holder.statusIndicator.setVisibility(View.VISIBLE);
                        } else {
                            if (item.getRetries() == 1) {
                                holder.secondText.setText(context.getString(R.string.status_blocked_contact));
                            } else {
                                holder.secondText.setText(context.getString(R.string.messenger_statusdeactivated));
                            }
                            holder.statusIndicator.setVisibility(View.GONE);
                        }

                        // The divider shows only when the next row exists and is not a header, so
                        // no line is drawn above a section title or after the last row.
                        if ((position != visibleItems.size() - 1) && visibleItems.get(position + 1).getState() != 0) {
                            holder.divider.setVisibility(View.VISIBLE);
                        } else {
                            holder.divider.setVisibility(View.GONE);
                        }

                        holder.checkBox.setVisibility(View.VISIBLE);

                        // The check state is derived from selectedIds on every bind, so recycled
                        // rows never keep another contact's check mark.
                        if (AppUtils.containsItem(selectedIds, item.getTimestamp())) {
                            holder.checkBox.setChecked(true);
                            holder.checkBox.setBackgroundResource(R.drawable.rounded_primary);
                            holder.itemView.setSelected(true);
                        } else {
                            holder.checkBox.setChecked(false);
                            holder.itemView.setSelected(false);
                            holder.checkBox.setBackgroundDrawable(null);
                        }
                        break;
                }
            }
        }

        /**
         * Replaces the whole list and reapplies the text now in the search view, so a query typed
         * before loading still filters the new items.
         */
        public void setItems(ArrayList<SessionInfo> items) {
            allItems.clear();
            visibleItems.clear();
            if (items != null && items.size() > 0) {
                AppUtils.removeNulls(items);
                allItems.addAll(items);
            }
            if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
                filter(searchView.getQuery().toString());
            } else {
                clearFilter();
            }
        }

        /**
         * Appends to allItems without clearing, then refilters; onCreate uses this to add contacts
         * after the forward items.
         */
        public void addItems(ArrayList<SessionInfo> items) {
            if (items != null && items.size() > 0) {
                AppUtils.removeNulls(items);
                allItems.addAll(items);
            }
            if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
                filter(searchView.getQuery().toString());
            } else {
                clearFilter();
            }
        }

        /**
         * Rebuilds visibleItems from allItems, keeping this.query in its original case for
         * highlighting while matching in lower case.
         */
        public void filter(String query) {
            this.query = query;
            boolean matches;
            boolean emptyQuery = TextUtils.isEmpty(query);
            if (!emptyQuery)
                query = query.toLowerCase();
            visibleItems.clear();
            for (SessionInfo item : allItems) {
                matches = true;
                if (!emptyQuery) {
                    // Names match by substring ignoring case; a digits-only query also matches the
                    // identifier, so "555" finds a contact whose identifier holds 555.
                    matches = item.getToken().toLowerCase().contains(query) || (TextUtils.isDigitsOnly(query) && item.getHost().toLowerCase().contains(query));
                }
                if (matches) {
                    // The first match gets a chats header if verified, else favorites; a favorites
                    // header is added again when the matches pass from verified to unverified
                    // items.
                    if (visibleItems.size() == 0) {
                        if (item.isVerified()) {
                            visibleItems.add(SessionInfo.create(getString(R.string.chats)));
                        } else {
                            visibleItems.add(SessionInfo.create(getString(R.string.favorites)));
                        }
                    } else {
                        if (!item.isVerified() && visibleItems.get(visibleItems.size() - 1).isVerified()) {
                            visibleItems.add(SessionInfo.create(getString(R.string.favorites)));
                        }
                    }
                    visibleItems.add(item);
                }
            }
            notifyDataSetChanged();
        }

        public final ArrayList<Long> getSelectedIds() {
            return selectedIds;
        }
    }

    /**
     * Copies the fields callers need: id, group flag from isActive, name, identifier as number,
     * and status as view visibility.
     */
    public final ContactInfo2 toContactInfo(SessionInfo sessionInfo) {
        ContactInfo2 contactInfo = new ContactInfo2();
        contactInfo.setId(sessionInfo.getTimestamp());
        contactInfo.setFavorite(sessionInfo.isActive());
        contactInfo.setName(sessionInfo.getToken());
        contactInfo.setNumber(sessionInfo.getHost());
        contactInfo.setViewVisibility(sessionInfo.getRetries());
        return contactInfo;
    }

    /**
     * Looks in allItems, not visibleItems, so selected accounts hidden by the filter are still
     * found; returns null if the id is absent.
     */
    public final ContactInfo2 findContactInfo(long sessionInfoId) {
        ArrayList<SessionInfo> items = adapter.allItems;
        for (SessionInfo info : items) {
            if (info.getTimestamp() == sessionInfoId) {
                return toContactInfo(info);
            }
        }
        return null;
    }

    /**
     * Result follows selection order, skipping any id that no longer maps to an item in the
     * adapter.
     */
    public final ArrayList<ContactInfo2> getSelectedContacts() {
        ArrayList<ContactInfo2> selectedContacts = new ArrayList<>();
        for (Long contactId : adapter.getSelectedIds()) {
            ContactInfo2 contactInfo = findContactInfo(contactId);
            if (contactInfo != null)
                selectedContacts.add(contactInfo);
        }
        return selectedContacts;
    }
}
