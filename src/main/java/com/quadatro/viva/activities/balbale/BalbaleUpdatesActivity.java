/*
 * Shows the stored notification updates as a list, newest first, and lets the user open or delete
 * them. A CursorLoader with id 0 queries UpdatesContentProvider for object types 1, 3 and 4.
 * onLoadFinished passes the cursor to showUpdates, which builds UpdateItem objects and installs a
 * fresh NotificationAdapter on the ListView. Deleting rows or returning to the screen restarts
 * that loader, so the list is rebuilt from the provider rather than edited in place.
 * markUpdatesRead flips unread rows to read both when the screen is created and when it is
 * destroyed.
 */
package com.quadatro.viva.activities.balbale;

import androidx.loader.app.LoaderManager;
import app.image.ImageLoaderHolder;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.UpdatesContentProvider;
import com.quadatro.viva.globaltools.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BalbaleUpdatesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Column order matters: showUpdates reads the cursor by index, so 0 is the row id, 1 the
     * account list, 2 the raw timestamp, 3 the icon subtype, 4 the text, 5 the target post id and
     * 6 the object type that decides navigation.
     */
    public static final String[] UPDATES_PROJECTION = new String[]{
            "_id", "account_id", "updates_date",
            "updates_type", "updates_message",
            "updates_object_id", "updates_object_type"};

    public static String[] USER_PROJECTION = new String[]{"display_name", "identifier"};

    //UI elements
    public ListView listView;
    /**
     * Replaced by a new instance on every load, so context-menu lookups always go through the
     * adapter currently attached to the list.
     */
    public NotificationAdapter adapter;
    public Context context;
    public Toolbar toolbar;
    //Item Holders
    public ArrayList<UpdateItem> items;
    public int count = 0;
    /**
     * Pattern "dd MMM" in the device locale, used by formatTime for updates not from today.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Primary domain from the application, used as the prefix of every avatar URL built in
     * getView.
     */
    public String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.balbale_search_layout);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.notifications));
        setSupportActionBar(toolbar);
        // The shared layout has a search bar that this screen hides.
        findViewById(R.id.ly_search).setVisibility(View.GONE);
        // Display the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        QuadatroApplication mApplication = (QuadatroApplication) getApplicationContext();
        baseUrl = mApplication.getPrimaryDomain();

        listView = findViewById(R.id.list);

        items = new ArrayList<>();
        adapter = new NotificationAdapter(this, items);
        listView.setAdapter(adapter);

        // Loader id 0 is the only id showUpdates accepts; results arrive later through
        // onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                UpdateItem item = (UpdateItem) adapter.getItemAtPosition(position);

                // Types 1 and 3 point at a post and open its details only when a post id above
                // zero was stored; every other type, which under the loader's filter means type 4,
                // opens the current user's followers list.
                if (item.type == 3 || item.type == 1) {
                    if (item.postId > 0) {
                        Intent i = new Intent(context, BalbalePostDetailsActivity.class);
                        i.putExtra("POSTID", item.postId);
                        startActivity(i);
                    }
                } else {
                    Intent intent = new Intent(context, FollowUserListActivity.class);
                    intent.putExtra("mUserId", UserSession.getUserId(context));
                    intent.putExtra("FollowType", "Followers");
                    intent.putExtra("ActionType", 0);
                    startActivity(intent);
                }

            }
        });

        // Long-pressing a row builds the menu in onCreateContextMenu and handles it in
        // onContextItemSelected.
        registerForContextMenu(listView);

        // Clears the unread flag as soon as the screen opens, before the loader has delivered any
        // rows.
        markUpdatesRead();

        items = new ArrayList<>();
        dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    }

    /**
     * Turns an epoch-millisecond string into a short label. Example: a time from today that is
     * 7,500,000 ms old gives hour 2, so "2" plus the hours abbreviation. 3 seconds old gives the
     * "now" string, and 40 seconds gives "40" plus the seconds abbreviation. A time from another
     * day is formatted as day and short month. A string that is not a number ends in the catch and
     * returns "".
     */
    private String formatTime(String dirtyTimestamp) {
        try {
            Date dUpdate = new Date();
            dUpdate.setTime(Long.parseLong(dirtyTimestamp));
            if (DateUtils.isToday(dUpdate.getTime())) {
                Date now = new Date();
                long millis = now.getTime() - dUpdate.getTime();

                // Each unit is taken modulo the next larger one, and the checks run from hour
                // down, so only the largest non-zero unit is shown.
                long second = (millis / 1000) % 60;
                long minute = (millis / (1000 * 60)) % 60;
                long hour = (millis / (1000 * 60 * 60)) % 24;

                if (hour > 0)
                    return hour + " " + getString(R.string.hours_abbrev);
                else if (minute > 0)
                    return minute + " " + getString(R.string.minutes_abbrev);
                else if (second < 5)
                    return getString(R.string.now);
                else
                    return second + " " + getString(R.string.seconds_abbrev);

            } else {
                return dateFormat.format(dUpdate);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }

    /**
     * Sets updates_status to 0 on every row where it is 1, across the whole provider rather than
     * only the rows this screen shows.
     */
    public final void markUpdatesRead() {
        ContentValues cv = new ContentValues();
        cv.put("updates_status", 0);
        getContentResolver().update(UpdatesContentProvider.contentUri, cv, "updates_status"
                + "=?", new String[]{"" + 1});
    }

    /**
     * Rebuilds the whole list from the cursor. Each row becomes one UpdateItem holding a single
     * Attachment, whose imageUrls carries the raw account_id text that getView later splits into
     * avatars.
     */
    public void showUpdates(Loader loader, Cursor cursor) {
        ArrayList<UpdateItem> items = new ArrayList<>();

        // Only loader 0 is handled; a cursor from any other id leaves the list unchanged.
        if (loader.getId() == 0) {
            items = new ArrayList<>();
            while (cursor.moveToNext()) {
                UpdateItem item = new UpdateItem();
                item.type = cursor.getInt(6);
                item.id = cursor.getLong(0);
                item.postId = cursor.getLong(5);
                item.dateText = formatTime(cursor.getString(2));
                item.subType = cursor.getInt(3);
                item.message = cursor.getString(4);
                ArrayList<Attachment> attachments1 = new ArrayList<>();
                Attachment attachment1 = new Attachment();
                attachment1.imageUrls = cursor.getString(1);
                attachments1.add(attachment1);
                item.attachments = attachments1;
                items.add(item);
            }
            // A new adapter is attached instead of updating the old one, so the list shows exactly
            // the rows of the latest cursor.
            adapter = new NotificationAdapter(this, items);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 and 2 are matched by the switch in onContextItemSelected.
        menu.add(1, 1, 1, getString(R.string.menu_view));
        menu.add(1, 2, 2, getString(R.string.menu_delete));

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed position is resolved against the current adapter, whose rows come from
        // the most recent load.
        final UpdateItem a = (UpdateItem) adapter.getItem(info.position);

        switch (item.getItemId()) {
            case 1:

                // Here only type 3 opens the post; types 1 and 4 both go to the followers list,
                // and postId is not checked before it is passed.
                if (a.type == 3) {
                    Intent intent = new Intent(context, BalbalePostDetailsActivity.class);
                    intent.putExtra("POSTID", a.postId);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(context, FollowUserListActivity.class);
                    intent.putExtra("mUserId", UserSession.getUserId(context));
                    intent.putExtra("FollowType", "Followers");
                    intent.putExtra("ActionType", 0);
                    startActivity(intent);

                }

                break;

            case 2:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_delete_item_confirmation));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletes the single row whose _id matches the item, then restarts loader
                        // 0 so the list is read again without it.
                        getContentResolver().delete(UpdatesContentProvider.contentUri, "_id" + "=?",
                                new String[]{a.id + ""});
                        getSupportLoaderManager().restartLoader(0, null, BalbaleUpdatesActivity.this);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();

                break;

        }

        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 here is the "delete all" action matched in onOptionsItemSelected, separate
        // from the context menu's id 1.
        menu.add(1, 1, 1, getString(R.string.menu_delete_all));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case 1:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_delete_all_notifications_confirmation));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletes by the same object-type filter the loader uses, so it removes
                        // every row this screen can show and no others.
                        getContentResolver().delete(UpdatesContentProvider.contentUri,
                                "updates_object_type" + " IN(1,3,4)", null);
                        getSupportLoaderManager().restartLoader(0, null, BalbaleUpdatesActivity.this);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();

                break;

        }
        return true;
    }

    @Override
    public void onDestroy() {

        // Runs again on exit so updates that arrived while the screen was open are also marked
        // read.
        markUpdatesRead();

        super.onDestroy();
    }

    // Data structures

    public class UpdateItem {
        public long id;
        public String dateText;
        public int subType;
        public String message;
        public int type;
        public long postId;
        public ArrayList<Attachment> attachments;
    }


    /**
     * Inflates rows from balbale_row_updates. Each row shows an icon chosen by subType, one
     * rounded avatar per account in the attachment, the message and the formatted date.
     */
    public class NotificationAdapter extends ArrayAdapter {

        public List items;
        public LayoutInflater inflater;
        public int avatarSize;
        public int avatarMargin;
        public long userId;

        public NotificationAdapter(Context context, List items) {
            super(context, R.layout.balbale_row_updates, R.id.tv_details, items);
            this.items = items;
            this.inflater = LayoutInflater.from(BalbaleUpdatesActivity.this.context);
            // Sizes are converted from dp once here: 40dp avatars with 2dp margins on every side.
            this.avatarSize = AppUtils.dpToPx(BalbaleUpdatesActivity.this.context, 40.0F);
            this.avatarMargin = AppUtils.dpToPx(BalbaleUpdatesActivity.this.context, 2.0F);
            this.userId = UserSession.getUserId(BalbaleUpdatesActivity.this.context);
        }

        @Override
        public int getCount() {
            super.getCount();
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view is discarded; the row is built from the layout and the holder below.
            super.getView(position, convertView, parent);
            ViewHolder holder; // view lookup cache stored in tag
            // Rows are recycled: a new layout is inflated only when no old row is passed in, and
            // the looked-up child views are kept in the ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.balbale_row_updates, null);
                holder = new ViewHolder();

                holder.setUserLayout((LinearLayout) convertView.findViewById(R.id.imguser));
                holder.setDetails((TextView) convertView.findViewById(R.id.tv_details));
                holder.setTypeImage((ImageView) convertView.findViewById(R.id.imgtype));
                holder.setDate((RobotoTextView) convertView.findViewById(R.id.tvDate));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UpdateItem item = (UpdateItem) items.get(position);
            // Maps the update subtype to its icon; any value not listed falls to the follow icon.
            switch (item.subType) {

                case 1:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_like_on);
                    break;

                case 8:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_retweet_on);
                    break;
                case 9:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_interest_on);
                    break;

                case 2:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_reply_on);
                    break;

                case 11:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_follow_on);
                    break;

                case 3:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_dislike_on);
                    break;

                case 5:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_reply_on);
                    break;

                case 14:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_tag_on);
                    break;

                case 16:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_love_on);
                    break;

                case 17:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_sad_on);
                    break;

                case 18:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_angry_on);
                    break;

                case 19:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_haha_on);
                    break;

                case 20:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_wow_on);
                    break;

                case 21:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_prayer_on);
                    break;

                default:
                    holder.getTypeImage().setImageResource(R.drawable.ic_action_follow_on);
                    break;

            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize,
                    avatarSize);
            layoutParams.setMargins(avatarMargin, avatarMargin, avatarMargin, avatarMargin);

            // A recycled row still holds the previous item's avatars, so they are removed before
            // new ones are added.
            if (holder.getUserLayout().getChildCount() > 0)
                holder.getUserLayout().removeAllViews();

            if (item.attachments.get(0).imageUrls != null) {
                // The account text is treated as a bracketed comma list. Example: "[12,34]"
                // becomes "12,34" and then splits into "12" and "34", giving two avatar views in
                // the row.
                String urls = (item.attachments.get(0).imageUrls.replace("]", "")).replace("[", "");
                String[] files = urls.split("[,]");
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {

                        ImageView img = new ImageView(context);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);

                        img.setLayoutParams(layoutParams);

                        // Download the image
                        String imgUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER"
                                + "&COMMAND_ID=CP&REQUESTED="
                                + files[i]
                                + "&CLIENT_ID="
                                + userId
                                + "&t=" + BalbaleMainActivity.avatarTimestamp;
                        // Each request carries the shared avatar tag and timestamp from
                        // BalbaleMainActivity. It is cropped by the rounded-avatar transform with
                        // 10dp and 1dp values and shows the default contact image while loading or
                        // on error.
                        ImageLoaderHolder.getInstance().load(imgUrl)
                                .tag(BalbaleMainActivity.avatarRequestTag)
                                .transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(
                                        context, 10.0F), AppUtils.dpToPx(context, 1.0F))).fit()
                                .placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact)
                                .into(img);
                        holder.getUserLayout().addView(img);

                    }
                }
            }
            holder.getDetails().setText(item.message);
            holder.getDate().setText(item.dateText);
            return convertView;
        }


        /**
         * Caches the four child views of a row so recycled rows skip repeated findViewById calls.
         */
        public class ViewHolder {
            public TextView details;
            public ImageView typeImage;
            public RobotoTextView date;
            public LinearLayout userLayout;

            public LinearLayout getUserLayout() {
                return userLayout;
            }

            public void setUserLayout(LinearLayout userLayout) {
                this.userLayout = userLayout;
            }

            public TextView getDetails() {
                return details;
            }

            public void setDetails(TextView details) {
                this.details = details;
            }


            public ImageView getTypeImage() {
                return typeImage;
            }

            public void setTypeImage(ImageView typeImage) {
                this.typeImage = typeImage;
            }

            public RobotoTextView getDate() {
                return date;
            }

            public void setDate(RobotoTextView date) {
                this.date = date;
            }


        }
    }

    /**
     * Holds the raw account text of one update; showUpdates creates exactly one per item, and
     * getView reads only index 0.
     */
    public static class Attachment {
        public String imageUrls;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Restricts the query to object types 1, 3 and 4, with the newest updates_date first, so
        // the list runs newest to oldest.
        return new CursorLoader(context, UpdatesContentProvider.contentUri, UPDATES_PROJECTION, "updates_object_type"
                + " IN(1,3,4)", null, "updates_date" + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw Loader interface passes an Object, so the cursor is cast here before showUpdates
        // reads it.
        showUpdates(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requeries each time the screen becomes visible, so rows added or deleted elsewhere
        // appear when the user returns.
        getSupportLoaderManager().restartLoader(0, null, this);
    }
}
