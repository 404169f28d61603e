/*
 * Shows the users who took a given interaction on an object and lets the current user act on each
 * one through a context menu. onCreate reads the target from the launching intent and calls
 * loadLikes. loadLikes fetches the list on a worker thread, then on the UI thread optionally puts
 * an entry for the current user first and binds LikesAdapter. Tapping a row stores
 * selectedPosition and opens the context menu. Both menu callbacks take the row from the menu
 * info, or fall back to selectedPosition, and item ids 0, 1 and 3 lead to chat, invitation and
 * mutual friends.
 */
package com.quadatro.viva.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.MutualFriendsActivity;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.LikeDetails;

import retrofit2.Response;
import app.image.ImageLoaderHolder;
import app.contacts.AddContactTask;

import java.util.ArrayList;
import java.util.Date;

import app.base.BaseActivity;

public class LikesDetailsActivity extends BaseActivity {
    public ListView listView;
    public long contactId;
    public boolean includeMe;
    public int interactionId;
    /**
     * Raw list of LikeDetails, written by the worker thread in loadLikes and read on the UI
     * thread. It stays null when the request fails or returns no body, and then neither the self
     * entry nor the adapter is set up.
     */
    public ArrayList likes;
    public LikesAdapter adapter;
    /**
     * Row last tapped. Both menu callbacks use it as the position when they receive no
     * AdapterContextMenuInfo.
     */
    public int selectedPosition;
    public ProgressDialog progressDialog;

    public ValueHolder globalState = new ValueHolder();
    public ParsedResult globalCache = new ParsedResult();

    public EditText pinCodeInput;
    public EditText messageInput;
    public String objectId = "";
    public int objectTypeId;

    /**
     * Writes position into the given instance and returns it unchanged, so a caller can assign and
     * use it in one expression.
     */
    public static int setSelectedPosition(LikesDetailsActivity instance, int position) {
        instance.selectedPosition = position;
        return position;
    }

    public void loadLikes() {
        // The dialog is indeterminate and not cancelable, so it stays up until one of the two
        // UI-thread callbacks below dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Retrofit's execute() blocks, which is why this runs off the main thread. The
                    // session user id and the contactId, objectTypeId, interactionId and objectId
                    // read in onCreate are passed as string arguments.
                    Response result = ApiClient.getInstance(LikesDetailsActivity.this).create(ApiClient.LikeDetailsApi.class)
                            .getInteractionDetails("YOUR_API_USERNAME",
                                    "YOUR_API_PASSWORD",
                                    "socialInteraction",
                                    String.valueOf(UserSession.getUserId(LikesDetailsActivity.this)),
                                    String.valueOf(contactId),
                                    String.valueOf(objectTypeId),
                                    "details",
                                    String.valueOf(interactionId),
                                    objectId,
                                    "1").execute();
                    // A non-2xx response leaves likes unchanged, null on a first load, so the UI
                    // step shows an empty list and no error toast.
                    if (result.isSuccessful()) {
                        likes = (ArrayList) result.body();
                    }

                    // Views and the adapter may only be touched on the main thread, so the result
                    // is handed back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            // The self entry is inserted at index 0 only when a list came back. It
                            // has zero mutual friends, and onCreateContextMenu adds no items for
                            // it because its userID equals the session user.
                            if (likes != null && includeMe) {
                                LikeDetails me = new LikeDetails();
                                me.VIVAPin = UserSession.getVivaPin(LikesDetailsActivity.this);
                                me.userDisplayName = getString(R.string.Me);
                                me.userID = UserSession.getUserId(LikesDetailsActivity.this);
                                me.mutualFriends = 0;
                                likes.add(0, me);
                            }

                            // An empty list binds no adapter and registers no context menu, so the
                            // list stays blank.
                            if (likes != null && likes.size() > 0) {
                                adapter = new LikesAdapter(LikesDetailsActivity.this, likes);
                                listView.setAdapter(adapter);
                                registerForContextMenu(listView);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Exceptions thrown by the request or the cast above dismiss the dialog and
                    // show the exception message as a long toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(LikesDetailsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The pin field is prefilled with accountKey and disabled, so only the message can be edited.
     * On Send, the trimmed pin and message go to a new AddContactTask.
     */
    public final void showInvitationDialog(String accountKey) {

        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(R.string.contact_invitation);
        LayoutInflater inflater = getLayoutInflater();

        // A null parent lets the dialog supply its own container, and with no parent the attach
        // flag has no effect.
        @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.send_pincode_invitation, null, true);
        d.setView(convertView);
        pinCodeInput = convertView.findViewById(R.id.tv_pinCode);
        pinCodeInput.setText(accountKey);
        pinCodeInput.setEnabled(false);

        messageInput = convertView.findViewById(R.id.tv_message);
        messageInput.requestFocus();

        d.setPositiveButton(getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time through the static getters, so they
                        // refer to the views of the most recently built dialog.
                        AddContactTask invitationTask = new AddContactTask(getContext(LikesDetailsActivity.this),
                                getPinCodeInput(LikesDetailsActivity.this).getText().toString().trim(),
                                getMessageInput(LikesDetailsActivity.this).getText().toString().trim());
                        invitationTask.execute();
                    }
                });

        // A null listener just dismisses the dialog.
        d.setNegativeButton(getString(R.string.cancel), null);
        d.show();
    }

    public static Context getContext(LikesDetailsActivity instance) {
        return instance.hostContext;
    }

    public static EditText getPinCodeInput(LikesDetailsActivity instance) {
        return instance.pinCodeInput;
    }

    public static EditText getMessageInput(LikesDetailsActivity instance) {
        return instance.messageInput;
    }

    /**
     * Finds the row the menu was built for, taking the menu info position first and
     * selectedPosition otherwise. It then dispatches on the item ids that onCreateContextMenu
     * added.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = selectedPosition;
        if (info != null) {
            position = info.position;
        }
        LikeDetails details = (LikeDetails) listView.getAdapter().getItem(position);

        switch (item.getItemId()) {
            case 0:
                Intent chatIntent = new Intent(this, ChatsActivity.class);
                chatIntent.putExtra("account_id", details.userID);
                // NEW_TASK together with CLEAR_TASK starts the chat in a fresh task, which removes
                // this activity and the rest of the current task.
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(chatIntent);
                break;

            case 1:
                showInvitationDialog(details.VIVAPin);
                break;

            case 3:
                Intent mutualFriendsIntent = new Intent(this, MutualFriendsActivity.class);
                mutualFriendsIntent.putExtra("account_id", details.userID);
                startActivity(mutualFriendsIntent);
                break;
        }
        // True is returned for every item, including ids not handled here, so the event always
        // counts as consumed.
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults when extras are missing are contact 0, no self entry, interaction 1 and object
        // type 1. objectId becomes null if ObjectID is absent.
        contactId = getIntent().getLongExtra("contactID", 0);
        includeMe = getIntent().getBooleanExtra("MeInclude", false);
        interactionId = getIntent().getIntExtra("InteractionID", 1);
        objectId = getIntent().getStringExtra("ObjectID");
        objectTypeId = getIntent().getIntExtra("ObjectTypeID", 1);

        // Interaction 1 gets the like title, and every other value gets the dislike title.
        if (interactionId == 1) getSupportActionBar().setTitle(R.string.title_like_photo);
        else getSupportActionBar().setTitle(R.string.title_dislike_photo);

        // listView must be assigned before loadLikes because its UI callback binds the adapter to
        // it.
        listView = findViewById(R.id.list);

        loadLikes();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the menu opens, so both menu callbacks still have
                // one if their menu info is null.
                selectedPosition = position;
                listView.showContextMenuForChild(view);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = selectedPosition;
        if (info != null) {
            position = info.position;
        }
        LikeDetails contact = (LikeDetails) listView.getAdapter().getItem(position);
        // No items are added for the session user's own row.
        if (contact.userID == UserSession.getUserId(this))
            return;

        // Friends get send message (id 0) and others get send invitation (id 1). Mutual friends
        // (id 3) is added only when the count is positive, so a non-friend with 2 mutual friends
        // gets ids 1 and 3.
        if (contact.isFriend)
            menu.add(0, 0, 0, R.string.menu_sendmessage);
        else
            menu.add(0, 1, 1, R.string.neighbors_sendinvitation);
        if (contact.mutualFriends > 0)
            menu.add(0, 3, 3, R.string.mutual_friends);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handler runs first, but its return value is ignored and true is returned
        // for every item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Adapter over the LikeDetails list. getCount and getView read its own likes field, which
     * holds the list passed to the constructor.
     */
    public class LikesAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList likes;
        public long userId;
        public String baseUrl;

        public LikesAdapter(Context context, ArrayList objects) {
            // getView inflates its own row layout and does not use the layout id passed to super.
            super(context, R.layout.contact_chat_row, objects);
            this.context = context;
            this.likes = objects;
            // The session user id and primary domain are read once here and reused for every row's
            // image URL.
            userId = UserSession.getUserId(context);
            baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
        }

        @Override
        public int getCount() {
            return likes.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the tag. A recycled row takes the holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.neighbors_list_row, parent, false);
                holder.nameView = convertView.findViewById(R.id.tv_contact_name);
                holder.distanceView = convertView.findViewById(R.id.tv_meternb);
                holder.contactImage = convertView.findViewById(R.id.cb_contact_image);
                holder.starImage = convertView.findViewById(R.id.image_star);
                holder.pinView = convertView.findViewById(R.id.tv_pin);
                holder.mutualFriendsView = convertView.findViewById(R.id.tv_mfriends);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The URL is the primary domain plus a query naming the listed user as REQUESTED and
            // the session user as CLIENT_ID. The trailing t is the current time in milliseconds,
            // so each bind builds a different URL.
            String url = baseUrl + "/?USERNAME=YOUR_API_USERNAME&PASSWORD=YOUR_API_PASSWORD&COMMAND_ID=CP" +
                    "&REQUESTED=" + ((LikeDetails) likes.get(position)).userID + "&CLIENT_ID=" + userId + "&t=" + (new Date()).getTime();
            // The default contact drawable shows while loading and again if the load fails.
            ImageLoaderHolder.getInstance().load(url)
                    .placeholder(R.drawable.contact)
                    .error(R.drawable.contact)
                    .into(holder.contactImage);

            String text = ((LikeDetails) likes.get(position)).userDisplayName;
            holder.nameView.setText(text);
            holder.pinView.setText(((LikeDetails) likes.get(position)).VIVAPin);
            if (((LikeDetails) likes.get(position)).isFriend)
                holder.starImage.setVisibility(View.VISIBLE);
            else
                holder.starImage.setVisibility(View.GONE);
            // The mutual friends count is written into distanceView, so a count of 2 appears as
            // the label text followed by ": 2".
            holder.distanceView.setText(getString(R.string.mutual_friends) + ": " + ((LikeDetails) likes.get(position)).mutualFriends);

            return convertView;
        }

        /**
         * Caches one row's child views so that findViewById runs only when the row is first
         * inflated.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView distanceView;
            public ImageView contactImage;
            public ImageView starImage;
            public TextView pinView;
            public TextView mutualFriendsView;
        }
    }
}
