/*
 * Shows a list of the user's friends in one country, fetched from the server with the session id
 * and a country id. onCreate builds the list and its adapter, then loadFriends fills
 * FriendsAdapter or shows an empty message. Tapping or long-pressing a row stores its position in
 * selectedPosition. The context-menu handlers read that position to open a chat with that friend
 * or show them on a map. An options item sends the whole list to a map screen.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.model.CheckFriend;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CheckFriendsByCountryActivity extends BaseActivity {
    private FriendsAdapter adapter;
    private Context context;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Written by the row click handlers and read by the context-menu methods, so it must be set
     * before the menu opens; those methods check it against the current list size before using it.
     */
    private int selectedPosition;
    /**
     * Server root taken from the application, used in bindRow to build each profile photo URL.
     */
    private String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);

        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.all_friends);
        }

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.text_empty);
        emptyText.setVisibility(View.GONE);

        // Clears any icons around the empty-state text, so only the message shows.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        QuadatroApplication application = (QuadatroApplication)getApplicationContext();
        baseUrl = application.getPrimaryDomain();

        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.setNestedScrollingEnabled(false);


        adapter = new FriendsAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View v, int position) {

            }
        });

        recyclerView.setAdapter(adapter);

        // Registering the list lets context menus requested from its rows reach
        // onCreateContextMenu, both from a long press and from openContextMenu in a row's onClick.
        registerForContextMenu(recyclerView);

        // Falls back to the default country when the session has none
        long countryId = UserSession.getInstance(context).getCountryId();
        if (countryId <= 0){
            countryId = UserSession.getDefaultCountryId(context);
        }

        loadFriends(countryId);
    }

    /**
     * Shows the spinner and hides the empty message, then runs the request asynchronously;
     * Retrofit on Android delivers the callback on the main thread. A non-empty body replaces the
     * adapter's list, and a null or empty body shows the no-friends message. An unsuccessful
     * response or a failure only hides the spinner and leaves the list as it was.
     */
    private void loadFriends(long countryId){
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        Retrofit retrofit = ApiClient.createSessionRetrofit(context);
        ApiClient.FriendApi friendApi = retrofit.create(ApiClient.FriendApi.class);
        String sessionId = UserSession.getInstance(context).getSessionId();
        Call<ArrayList<CheckFriend>> getFriendsCall = friendApi.getFriendsByCountry(sessionId, String.valueOf(countryId));
        getFriendsCall.enqueue(new Callback<ArrayList<CheckFriend>>() {
            @Override
            public void onResponse(Call<ArrayList<CheckFriend>> apiCall, Response<ArrayList<CheckFriend>> apiResponse) {
                progressBar.setVisibility(View.GONE);
                if (apiResponse.isSuccessful()){
                    ArrayList<CheckFriend> results = apiResponse.body();
                    if (results != null && results.size() > 0){
                        adapter.setFriends(results);
                    } else {
                        emptyText.setText(R.string.no_friends_in_your_country);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CheckFriend>> apiCall, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterForContextMenu(recyclerView);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item;
        // Item id 2 is kept apart from the context-menu ids 0 and 1, and onOptionsItemSelected
        // handles it.
        item = menu.add(0,2 , 1, R.string.neighbors_showonmap);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case 2: {
                // Launches only when friends are loaded, passing the whole list together with a
                // flag that marks it as check-in friends.
                if (adapter.friends.size() > 0) {
                    Intent i = IntentFactory.createViewOnMapIntent(context);
                    i.putExtra("CheckFriend", true);
                    i.putParcelableArrayListExtra("CheckFriends", adapter.friends);
                    startActivity(i);
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (adapter == null) return;

        int count = adapter.friends.size();
        // Adds no items when the stored position is outside the current list, so no menu is shown
        // for a row that is no longer there.
        if (count == 0 || selectedPosition >= count) return;

        menu.add(0, 0, 0, R.string.menu_sendmessage);
        menu.add(0, 1, 1, R.string.neighbors_showonmap);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (adapter == null) return false ;

        int count = adapter.friends.size();
        // Checks again because the list can be replaced between showing the menu and choosing an
        // item.
        if (count == 0 || selectedPosition >= count) return false;

        CheckFriend friend = adapter.friends.get(selectedPosition);
        if (friend == null) return false;

        switch (item.getItemId()){
            case 0:{
                // Opens a direct chat, identified by the friend's id and display name.
                Intent intent = new Intent(context, ChatsActivity.class);
                intent.putExtra("account_id", friend.Id);
                intent.putExtra("InDirect", true);
                intent.putExtra("display_name", friend.DisplayName);
                startActivity(intent);
                return true;
            }
            case 1:{
                // Shows the friend's single location from their X and Y coordinates, labelled with
                // their name.
                Intent intent = IntentFactory.createMapLocationIntent(friend.X, friend.Y, friend.DisplayName);
                startActivity(intent);
                return true;
            }
        }
        return true;
    }

    class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
        /**
         * Starts empty, so the item count and menu checks work before the load finishes.
         * setFriends stores the given list itself, and the activity reads this field directly.
         */
        private ArrayList<CheckFriend> friends = new ArrayList<>();
        private SimpleDateFormat inputDateFormat;
        private SimpleDateFormat timeFormat;
        private RowClickListener listener;

        public FriendsAdapter(RowClickListener listener){
            this.listener = listener;
            // Fixed pattern with the US locale, so parsing the server's check-in time does not
            // depend on the device's locale.
            inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }

        @Override
        public FriendsAdapter.FriendViewHolder onCreateViewHolder(ViewGroup p, int t) {
            View root = View.inflate(p.getContext(), R.layout.contact_share_row, null);
            FriendViewHolder holder = new FriendViewHolder(root, listener);
            return holder;
        }

        public void setFriends(ArrayList<CheckFriend> friends){
            this.friends = friends;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FriendViewHolder viewHolder, int position) {
            bindRow(viewHolder, position);
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }

        public void bindRow(FriendViewHolder viewHolder, int position) {
            CheckFriend item = friends.get(position);

            viewHolder.nameView.setText(item.DisplayName);

            // Above 1000 the distance is shown in kilometres: 2500 becomes "2.50 km", while
            // exactly 1000 stays "1000.00 m".
            if (item.Distance > 1000.0) {
                viewHolder.accountView.setText(String.format(Locale.getDefault(), "%.2f km", (item.Distance / 1000.0)));
            } else {
                viewHolder.accountView.setText(String.format(Locale.getDefault(), "%.2f m", item.Distance));
            }

            // If parsing throws ParseException, fd stays the current time and the row is labelled
            // as today.
            Date fd = new Date();
            try {
                fd = inputDateFormat.parse(item.CheckinAt);
            } catch (ParseException e) {
            }

            String displayText = "";
            Date toDate = new Date();
            // Checks run from the narrowest to the widest: today and yesterday get a label plus
            // the time, this week gets the weekday and time, and older dates get the full date.
            if (AppUtils.isSameDay(fd, toDate)){
                timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                displayText = CheckFriendsByCountryActivity.this.getString(R.string.msg_chat_datetime_today) + " " + timeFormat.format(fd);
            }
            else if (AppUtils.isYesterday(fd)){
                timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                displayText = CheckFriendsByCountryActivity.this.getString(R.string.msg_chat_datetime_yesterday) + " " + timeFormat.format(fd);
            } else if (AppUtils.isInCurrentWeek(fd)){
                timeFormat = new SimpleDateFormat("EEE 'at' hh:mm a", Locale.getDefault());
                displayText = timeFormat.format(fd);
            } else {
                timeFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
                displayText = timeFormat.format(fd);
            }

            // The text is passed through HTML conversion before it is shown.
            viewHolder.statusView.setText(AppUtils.fromHtmlCompat(displayText));


            // Builds the photo request from the server root, the friend's Id and the client id.
            // The friend's ProfilePicLastModified value goes in as t, so the URL changes whenever
            // that value changes. The contact drawable is used while the image loads and if
            // loading fails.
            String photoUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&" +
                    "COMMAND_ID=CP&REQUESTED=" + item.Id + "&CLIENT_ID=" +
                    UserSession.getClientId(context) +
                    "&t=" + item.ProfilePicLastModified;
            ImageLoaderHolder.getInstance().load(photoUrl).placeholder(R.drawable.contact)
                    .error(R.drawable.contact)
                    .into(viewHolder.imageView);

            ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
            // Sets a 5dp top margin on the name, converted to pixels, on every bind.
            nameParams.topMargin = AppUtils.dpToPxDensity(5);
            viewHolder.nameView.setLayoutParams(nameParams);
        }

        class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public TextView nameView;
            public TextView accountView;
            public TextView statusView;
            public ImageView imageView;
            public RowClickListener clickListener;

            public FriendViewHolder(View v, RowClickListener listener){
                super(v);
                nameView = v.findViewById(R.id.displayname);
                statusView = v.findViewById(R.id.status);
                imageView = v.findViewById(R.id.image);
                accountView = v.findViewById(R.id.account);

                v.setOnClickListener(this);
                v.setOnLongClickListener(this);

                clickListener = listener;
            }

            @Override
            public void onClick(View view) {
                // A single tap records the row, then opens the same context menu that a long press
                // would.
                selectedPosition = getAdapterPosition();
                CheckFriendsByCountryActivity.this.openContextMenu(view);
            }

            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled, so the list's registered
                // context menu opens with this row's position already stored.
                selectedPosition = getAdapterPosition();
                return false;
            }
        }

    }

}
