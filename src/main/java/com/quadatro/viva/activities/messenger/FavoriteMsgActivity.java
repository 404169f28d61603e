/*
 * Shows the messages marked as favorite. onCreate loads every message whose is_favorite column
 * equals 1 through ChatRepository.getMessages and hands the list to a FavoriteMsgAdapter in a
 * RecyclerView. With no favorites a toast is shown and no adapter is set. The menu only handles
 * going back; search and settings are consumed without any action.
 */
package com.quadatro.viva.activities.messenger;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.objects.ContactInfo2;

import app.base.BaseActivity;
import app.data.ChatRepository;

import java.util.ArrayList;

public class FavoriteMsgActivity extends BaseActivity {

    public RecyclerView messageList;

    public ArrayList favoriteMessages;
    public String serverUrl;
    public boolean isLoading = false;
    public int pageSize = 40;
    public ContactInfo2 selectedMessage;
    public int selectedIndex = -1;

    public FavoriteMsgAdapter messageAdapter;
    public static String lastQuery = "";
    public ChatRepository contentHelper;

    /**
     * Queries with a bound argument, so the selection stays "is_favorite = ?" and the value "1" is
     * passed separately.
     */
    public final ArrayList loadFavoriteMessages() {
        ArrayList mesllist = new ArrayList();
        String selection = "is_favorite = ?";
        String[] selectionArgs = {String.valueOf(1)};

        ArrayList favoriteMessages = ChatRepository.getMessages(hostContext, selection, selectionArgs);
        return favoriteMessages;
    }


    public void onCreate(Bundle bundlesselect) {
        setContentView(R.layout.favorite_msg);
        super.onCreate(bundlesselect);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        contentHelper = ChatRepository.getInstance(this);
        serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        messageList = (RecyclerView) findViewById(R.id.rvFavmsg);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A reverse layout stacked from the end draws item 0 at the bottom and starts the list
        // scrolled to the bottom.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        favoriteMessages = loadFavoriteMessages();

        if (favoriteMessages.isEmpty()) {
            Toast.makeText(this, "No favorite messages found.", Toast.LENGTH_SHORT).show();
        } else {
            messageAdapter = new FavoriteMsgAdapter(this, favoriteMessages);
            messageList.setAdapter(messageAdapter);
        }


    }

    /**
     * Returning true for search and settings keeps them from reaching the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_search) {
            return true;
        } else if (itemId == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }



}
