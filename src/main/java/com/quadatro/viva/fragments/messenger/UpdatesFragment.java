/*
 * Shows a list that merges event rows with per-contact update rows, and lets the user act on a
 * contact from a bottom dialog. UpdatesLoader reads the events provider and then the updates
 * provider, joining account data to each update row. onLoadFinished hands that list to
 * UpdatesAdapter, which picks the row look and text by the item's type. Taps go through
 * UpdateRowListener to showUpdateDialog, whose actions start other activities, delete the row or
 * place a call. The call service is bound in onStart and unbound in onStop. Call permissions
 * continue through request codes 2050 for audio and 2051 for video.
 */
package com.quadatro.viva.fragments.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.RemoteConfigManager;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.balbale.BalbaleUserActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.ContactProfileActivity;
import com.quadatro.viva.activities.messenger.MutualFriendsActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.UpdatesContentProvider;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

import app.base.ActionCallback;
import app.base.BaseLazyFragment;
import app.media.CircleTransformation;
import app.media.EmptyLoader;
import app.media.SpacingItemDecoration2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.loader.app.LoaderManager;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import androidx.collection.LongSparseArray;

/**
 * Loading is lazy: onCreateLoader returns an EmptyLoader until isLoaded() is true. load() then
 * restarts loader 0, which makes onCreateLoader return a real UpdatesLoader.
 */
public class UpdatesFragment extends BaseLazyFragment implements LoaderManager.LoaderCallbacks<ArrayList<UpdatesFragment.UpdateItem>>, ActionCallback {
    /**
     * These four types are also the ones onIntent reloads for and the ones whose rows open the
     * update dialog. The clear-all action deletes only rows of these types, so keep all of these
     * lists in step.
     */
    private static String updatesSelection = "updates_type IN ( 21,4,18,61)";

    /**
     * Updates adapter
     */
    UpdatesAdapter adapter;

    /**
     * Base url
     */
    private String baseUrl;

    /**
     * Permission request returned by CallUtils when a dial first needs permissions;
     * onActivityResult and onRequestPermissionsResult use it to carry that call on.
     */
    private AppPermissions.PermissionRequest pendingCall;

    /**
     * Set from the binder in onServiceConnected and used to dial once serviceBound has been
     * checked.
     */
    private ManageCallService callService;
    /**
     * This is true only once the connection delivered a non-null service. Dialing checks it.
     */
    private boolean serviceBound = false;
    /**
     * True once bindService reported success; it keeps onStart from binding twice and onStop from
     * unbinding a connection that was never bound.
     */
    private boolean serviceBinding;
    /**
     * Pin of the last dial attempt, kept so the call can still be placed when a permission result
     * arrives later.
     */
    private String callIdentifier;


    /**
     * The cast in onServiceConnected assumes ManageCallService hands back its LocalBinder; other
     * binder types would throw ClassCastException.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ManageCallService.LocalBinder binder = (ManageCallService.LocalBinder) service;
            callService = binder.getService();
            // Only a non-null service marks the fragment as bound and prepares the call media, so
            // a null service leaves dialing disabled.
            if (callService != null) {
                serviceBound = true;
                callService.initMediaIfNeeded();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On a lost connection callService is left as it was, but clearing the flag stops both
            // the dial path and the post-permission dial.
            serviceBound = false;
        }
    };


    /**
     * Called from onStart; while serviceBinding is true, repeated starts do nothing.
     */
    private void bindCallService() {
        if (serviceConnection != null && getActivity() != null && !serviceBinding) {
            Intent bindIntent = new Intent(getActivity(), ManageCallService.class);
            // bindService returns false when the service can't be bound, which leaves
            // serviceBinding false so the next onStart tries again.
            serviceBinding = getActivity().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called from onStop as the counterpart of bindCallService; it does nothing if the earlier
     * bind failed.
     */
    private void unbindCallService() {
        if (serviceConnection != null && getActivity() != null && serviceBinding) {
            getActivity().unbindService(serviceConnection);
            // An explicit unbind does not trigger onServiceDisconnected, so the flags are cleared
            // here.
            serviceBinding = false;
            serviceBound = false;
        }
    }


    /**
     * Entry point used by the lazy-loading base class; the delayed onAction restarts loader 0 so
     * that onCreateLoader now sees isLoaded() true and builds the real loader.
     */
    @Override
    public void load() {
        super.load();
        final Handler handler = new Handler(Looper.getMainLooper());
        // onAction runs on the main thread 100 ms after load() returns, not inside it.
        handler.postDelayed(this::onAction, 100);
    }

    /**
     * Show the updates into gui
     *
     * @param loader
     * @param data
     */
    public void showUpdates(Loader<ArrayList<UpdateItem>> loader, ArrayList<UpdateItem> data) {
        // Results delivered while the fragment is not yet loaded are dropped, so the list stays as
        // it was until the real loader reports.
        if (!isLoaded()) {
            return;
        }

        // replaceItems copies the elements into the adapter's own list, so later changes to data
        // do not change the rows on screen.
        this.adapter.replaceItems(data);
    }


    /**
     * Builds and shows a bottom-anchored dialog for one contact update row, with hide, profile,
     * wink, chat, mutual, audio call, video call and phone actions. UpdateRowListener calls it for
     * types 4, 18, 21 and 61.
     */
    public void showUpdateDialog(UpdateItem updateItem) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; the dialog's size is set later through the window's setLayout
        // call.
        View dialogLayout = inflater.inflate(R.layout.updates_row_dialog, null);
        dialog.setContentView(dialogLayout);
        CirculImageView avatarImageView = (CirculImageView) dialogLayout.findViewById(R.id.imageView);
        CirculImageView imgFlag = dialogLayout.findViewById(R.id.imgFlag);
        RobotoTextView titleTextView = (RobotoTextView) dialogLayout.findViewById(R.id.tvTitle);
        LinearLayout hideLayout = (LinearLayout) dialogLayout.findViewById(R.id.ly_hide);
        LinearLayout profileLayout = (LinearLayout) dialogLayout.findViewById(R.id.ly_profile);
        LinearLayout winkLayout = (LinearLayout) dialogLayout.findViewById(R.id.ly_wink);
        LinearLayout lyChat = (LinearLayout) dialogLayout.findViewById(R.id.ly_chat);
        LinearLayout lyCall = (LinearLayout) dialogLayout.findViewById(R.id.ly_call);
        LinearLayout lyVideoCall = (LinearLayout) dialogLayout.findViewById(R.id.ly_video_call);
        LinearLayout lyPhoneCall = (LinearLayout) dialogLayout.findViewById(R.id.ly_phoneCall);
        LinearLayout lyMutual = (LinearLayout) dialogLayout.findViewById(R.id.ly_mutual);
        TextView tvProfile = (TextView) dialogLayout.findViewById(R.id.tvProfile);
        TextView tvChat = (TextView) dialogLayout.findViewById(R.id.tvChat);
        TextView tvCall = (TextView) dialogLayout.findViewById(R.id.tvCall);
        TextView tvVideoCall = (TextView) dialogLayout.findViewById(R.id.tvVideoCall);
        // Group contacts get no audio call row; the video row depends only on the remote config
        // flag in the next check.
        if (updateItem.isGroup) {
            lyCall.setVisibility(View.GONE);
        }
        if (!RemoteConfigManager.getInstance().getFeatures().isVideoCallEnabled()) {
            lyVideoCall.setVisibility(View.GONE);
        }

       String text = updateItem.message;
        // Type 61 messages may be JSON holding a Preview text and a two-letter country code. The
        // flag image is shown only when CountryFlags has a resource for that code.
        if (updateItem.type == 61 && AppUtils.isJsonOrArray(text)) {
            try {
                JSONObject jsonObj = new JSONObject(updateItem.message);
                text = jsonObj.getString("Preview");

                String isoCode = jsonObj.getString("CountryISOCode2");
                LinkedHashMap<String, Integer> flagMap = CountryFlags.flagResources;
                // Lower-casing with Locale.US keeps the key lookup independent of the device
                // language; for example, "IT" becomes "it" even under a Turkish locale.
                if (flagMap.containsKey(isoCode.toLowerCase(Locale.US))) {
                    int flagId = flagMap.get(isoCode.toLowerCase(Locale.US));
                    imgFlag.setImageResource(flagId);
                    imgFlag.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // On a JSON error, text keeps what was read so far: the raw message if Preview was
                // missing, or the preview if only the country code was missing. The flag is not
                // made visible.
                e.printStackTrace();
            }
        }
        // The avatar URL carries the account id, the session key and the account time stamp as t,
        // so a changed time stamp gives a different URL for Picasso to load.
        String url = baseUrl + "/?USERNAME=demo_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + updateItem.accountId + "&CLIENT_ID=" + UserSession.getSessionKey(getActivity()) + "&t=" + updateItem.timeStamp;
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.contact)
                .error(R.drawable.contact)
                .into(avatarImageView);

        // The title is "name text" with the first character upper-cased, and the bold and 1.2x
        // spans cover exactly the name's length. For example, name "anna" and text "joined" give
        // "Anna joined" with "Anna" styled.
        CharSequence rawTitle = TextUtils.concat(updateItem.displayName, " ", text);
        String sentence = rawTitle.toString();
        sentence = String.valueOf(Character.toUpperCase(sentence.charAt(0))) + sentence.substring(1, sentence.length());
        SpannableStringBuilder str = new SpannableStringBuilder(sentence);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, updateItem.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(1.2f), 0, updateItem.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleTextView.setText(str);

        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only this update row by its _id, then restarts loader 0 so the list is
                // rebuilt without it.
                getActivity().getContentResolver().delete(UpdatesContentProvider.contentUri, "_id =?", new String[]{updateItem.rowId});

                getLoaderManager().restartLoader(0, null, UpdatesFragment.this);
                dialog.dismiss();
            }
        });

        // The profile, wink, chat and mutual actions each pass the contact's accountId under the
        // key their target activity reads, which differs per target ("_id", "mUserId",
        // "account_id"). Each then closes the dialog.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactProfileActivity.class);
                intent.putExtra("_id", updateItem.accountId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        winkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalbaleUserActivity.class);
                intent.putExtra("mUserId", updateItem.accountId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        lyChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatsActivity.class);
                intent.putExtra("account_id", updateItem.accountId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        lyMutual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MutualFriendsActivity.class);
                i.putExtra("account_id", updateItem.accountId);
                startActivity(i);
                dialog.dismiss();
            }
        });
        // Shared by the audio and the video call rows
        View.OnClickListener callClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vCallTargetMenu(view);
            }

            // Dials only when the call service is bound and the contact has a pin. Otherwise the
            // tap does nothing and the dialog stays open.
            public void vCallTargetMenu(View vClickedOn) {
                if (!serviceBound || TextUtils.isEmpty(updateItem.vivaPin)) {
                    return;
                }
                String targetContactPN = updateItem.vivaPin;
                Runnable dialContact = () -> dialTargetVivaPhoneNumber(vClickedOn, targetContactPN, dialog);
                // checkContactAndRun decides whether and when dialContact runs, so the actual dial
                // is deferred into that runnable.
                AppUtils.checkContactAndRun(getActivity(), targetContactPN, dialContact);
            }

            private void dialTargetVivaPhoneNumber(final View view, String number, Dialog dialog) {
                // The runnable can run after the fragment has been detached, so it stops when the
                // fragment is no longer added.
                if (!isAdded()) {
                    return;
                }
                // Both call rows share this listener, so the id of the clicked view chooses video
                // or audio.
                boolean isVideo = view.getId() == R.id.ly_video_call;

                // callIdentifier and pendingCall are stored before dialing, so a dial that first
                // needs permissions can be completed later in onRequestPermissionsResult or
                // onActivityResult.
                callIdentifier = number;
                pendingCall = CallUtils.dialOrRequestPermissions(getActivity(), callService, callIdentifier, isVideo);
                dialog.dismiss();
            }
        };
        lyCall.setOnClickListener(callClickListener);
        lyVideoCall.setOnClickListener(callClickListener);

        // Hands the contact's phone number to a dial intent. Any exception, such as no activity
        // able to handle it, is swallowed and the dialog stays open.
        lyPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = IntentFactory.createDialIntent(updateItem.phoneNumber);
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
        // Both call labels embed the contact's display name through format strings.
        tvCall.setText(getString(R.string.update_audio_call_message, updateItem.displayName));
        tvVideoCall.setText(getString(R.string.update_video_call_message, updateItem.displayName));
        dialog.show();
        // Full width, wrap-content height, a transparent background, the custom animation and
        // bottom gravity are applied to the shown window, so the dialog appears as a panel at the
        // bottom of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2050 and 2051 are the call permission codes. When PermissionsActivity returns OK outside
        // its settings mode, the stored pendingCall is requested again directly.
        if (requestCode == 2050 || requestCode == 2051) {
            if (resultCode == Activity.RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
                AppPermissions.requestPermissionsDirectly(getActivity(), pendingCall);
            }
        }
    }

    @Override
    public Loader<ArrayList<UpdateItem>> onCreateLoader(int id, Bundle args) {
        // Before the lazy load an EmptyLoader is returned for id 0. After load() restarts that id,
        // an UpdatesLoader is built instead.
        if (!isLoaded()) {
            return new EmptyLoader(getContext());
        }
        return new UpdatesLoader(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu so that onOptionsItemSelected receives the delete_item action.
        this.setHasOptionsMenu(true);

        View viewer = inflater.inflate(R.layout.recyclerview_layout, null);
        // The base URL for avatar requests is read each time the view is created, before any row
        // is bound.
        baseUrl = ((QuadatroApplication) getActivity().getApplicationContext()).getPrimaryDomain();

        // Configuring the recycler view
        RecyclerView updatesList = (RecyclerView) viewer.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        updatesList.setLayoutManager(layoutManager);
        // Nested scrolling is turned off for this list.
        updatesList.setNestedScrollingEnabled(false);

        updatesList.addItemDecoration(new SpacingItemDecoration2(getActivity(), R.drawable.list_divider_rv));

        // Linking the adapter
        this.adapter = new UpdatesAdapter(getActivity());
        updatesList.setAdapter(this.adapter);
        // With clip-to-padding off and bottom padding equal to the nav bar height, the last rows
        // can scroll up above the bottom navigation bar.
        updatesList.setClipToPadding(false);
        int height = (int) getResources().getDimension(R.dimen.bottom_nav_bar_height);
        updatesList.setPadding(0, 0, 0, height);

        // Attach click action
        this.adapter.setClickListener(new UpdateRowListener(this));

        // Linking the loader
        this.getLoaderManager().initLoader(0, null, this);

        // Called last, after the adapter, click listener and loader are set up.
        this.markViewReady();

        return viewer;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<UpdateItem>> loader, ArrayList<UpdatesFragment.UpdateItem> data) {
        this.showUpdates(loader, data);
    }

    /**
     * Nothing to release: the adapter already holds its own copy of the items.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<UpdateItem>> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing asks for confirmation first. OK deletes every row matching updatesSelection and
        // reloads, so update rows of other types stay in the database.
        if (id == R.id.delete_item) {
            AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(getActivity());
            builder.setMessage(R.string.clear_updates_messages);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deleting all the listed updates
                    getActivity().getContentResolver().delete(UpdatesContentProvider.contentUri, updatesSelection, null);
                    getLoaderManager().restartLoader(0, null, UpdatesFragment.this);
                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
            return true;
        }
        // Other menu ids are reported as not handled.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than the two call codes go to the default handling.
        if (requestCode != 2050 && requestCode != 2051) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            CallUtils.PermissionResultListener callPermissionListener = new CallUtils.PermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    // Dials only if the service is still bound and a pin was stored by the dial
                    // attempt; 2051 means video and 2050 means audio.
                    if (serviceBound && !TextUtils.isEmpty(callIdentifier)) {
                        boolean isVideo = requestCode == 2051;
                        CallUtils.dialNumberOrVideo(callService, callIdentifier, isVideo);
                    }
                }

                @Override
                public void onPermissionRequested(AppPermissions.PermissionRequest permissionRequest) {
                    // When permissions still have to be asked for, PermissionsActivity is opened
                    // with the settings option for the stored pendingCall. onActivityResult
                    // handles the 2050 and 2051 results.
                    PermissionsActivity.startPermissionRequestWithSettings(getActivity(), pendingCall, true);
                }

                // A denial drops the pending call without any message.
                @Override
                public void onPermissionDenied() {
                }
            };
            CallUtils.onPermissionsResult(getActivity(), permissions, grantResults, pendingCall, callPermissionListener);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment resumes, chat and call notifications are switched off in the user
        // session.
        UserSession.getInstance(getActivity()).setChatNotifications(false);
        UserSession.getInstance(getActivity()).setCallNotifications(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound from onStart to onStop, so dialing works only between those two calls.
        bindCallService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here also clears serviceBound, which disables dialing until the next onStart.
        unbindCallService();
    }


    @Override
    public void onText(CharSequence query) {

    }

    /**
     * Action callback
     */
    @Override
    public void onIntent(Intent intent) {
        // Only a positive message_type that is one of the four dialog types triggers a reload.
        // Missing extras, a missing key (default -1) and other types, including 102, are ignored.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getInt("message_type", -1) > 0) {
                int messageType = intent.getExtras().getInt("message_type");
                if (messageType == 4 || messageType == 18 || messageType == 21 || messageType == 61) {
                    getLoaderManager().restartLoader(0, null, this);
                }
            }
        }
    }

    /**
     * Reload the list of updates
     */
    @Override
    public void onAction() {
        // Restarting loader 0 drops any running load and, once the fragment is loaded, creates a
        // fresh UpdatesLoader with empty account caches.
        this.getLoaderManager().restartLoader(0, null, this);
    }


    /**
     * The adapter to show the updates
     */
    public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.UpdateViewHolder> {
        /**
         * The updates to show
         */
        private ArrayList<UpdateItem> items;
        /**
         * Context used for colors and the session key when binding rows.
         */
        private Context context;
        private RowClickListener clickListener;
        /**
         * Day and month-name format, padded with spaces, used for dates inside the current year.
         */
        private SimpleDateFormat monthDateFormat;
        /**
         * Day, month number and four-digit year format, padded with spaces, used for dates outside
         * the current year.
         */
        private SimpleDateFormat numericDateFormat;


        public UpdatesAdapter(Context context) {
            this.items = new ArrayList<>();
            this.context = context;
            // Locale.US keeps English month names whatever the device language.
            monthDateFormat = new SimpleDateFormat(" dd MMMM ", Locale.US);
            numericDateFormat = new SimpleDateFormat(" dd MM yyyy ", Locale.US);
        }


        @Override
        public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's root layout params are not taken from the XML;
            // the RecyclerView's layout manager supplies default ones.
            View row = getLayoutInflater().inflate(R.layout.updates_row, null);
            UpdateViewHolder holder = new UpdateViewHolder(row);

            return holder;
        }

        @Override
        public void onBindViewHolder(UpdateViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }


        public void setClickListener(RowClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Replace the list of updates
         *
         * @param newItems
         */
        public void replaceItems(ArrayList<UpdatesFragment.UpdateItem> newItems) {
            // Clears and then refills the list and redraws every row; the list passed in is not
            // kept.
            this.items.clear();
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * UpdateRowListener uses this to find the tapped item by adapter position.
         */
        public UpdateItem getItem(int position) {
            return this.items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a holder is reused only at the same
            // position. The layout param changes made for the placeholder event row therefore
            // never reach other rows.
            return position;
        }

        /**
         * Bind an update to its row
         *
         * @param holder
         * @param position
         */
        public void bindRow(UpdateViewHolder holder, int position) {
            // Background, type icon and title visibility are reset on every bind, before the type
            // switch changes them.
            UpdateItem item = items.get(position);
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color_background));
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);

            // The type picks the row look. 102 is an event row built by the loader. 4, 18, 21 and
            // 61 are contact updates with avatar, title and date. 1 and 3 show only the message
            // and date. Any other type gets the partner icon and the message as title.
            switch (item.type) {
                case 102: {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
                    // rowId -1 marks the row the loader adds when there are no events. It gets the
                    // event background, an 8 dp start margin and vertical centering, and the
                    // default event message in bold at 1.2x. Title and type icon are hidden.
                    if (item.rowId.equals("-1")) {
                        holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.event_row));
                        params.setMarginStart(AppUtils.dpToPxDensity(8.0f));
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.contentLayout.setLayoutParams(params);
                        holder.contentLayout.requestLayout();
                        holder.contentLayout.invalidate();
                        Picasso.get()
                                .load(R.drawable.ic_event_icon)
                                .placeholder(R.drawable.ic_event_default)
                                .error(R.drawable.ic_event_default)
                                .into(holder.avatar);
                        SpannableStringBuilder str = new SpannableStringBuilder(item.message);
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(new RelativeSizeSpan(1.2f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.content.setText(str);
                        holder.title.setVisibility(View.GONE);
                        holder.typeIcon.setVisibility(View.GONE);
                    } else {
                        // Real events show the event picture from eventUrl, the event name as a
                        // bold 1.2x title, and a start-to-end date range as content.
                        Picasso.get()
                                .load(item.eventUrl)
                                .placeholder(R.drawable.ic_event_default)
                                .error(R.drawable.ic_event_default)
                                .into(holder.avatar);
                        holder.typeIcon.setImageResource(R.drawable.ic_updates_event);
                        SpannableStringBuilder str = new SpannableStringBuilder(item.displayName);
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        str.setSpan(new RelativeSizeSpan(1.2f), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.title.setText(str);

                        String strStartTime, strEndTime;
                        // The loader stores the start in timeMillis and the end in
                        // eventTimeMillis, both as millisecond strings.
                        Date startDate = new Date(Long.parseLong(item.timeMillis));
                        // Each end of the range is the today label, day and month in the current
                        // year, or the full numeric date otherwise. The end is appended after " -
                        // " to the start text.
                        if (AppUtils.isToday(startDate))
                            strStartTime = getString(R.string.msg_chat_datetime_today);
                        else {
                            if (AppUtils.isInCurrentYear(startDate))
                                strStartTime = monthDateFormat.format(startDate);
                            else
                                strStartTime = numericDateFormat.format(startDate);
                        }
                        Date endDate = new Date(Long.parseLong(item.eventTimeMillis));
                        if (AppUtils.isToday(endDate))
                            strEndTime = strStartTime.concat(" - " + getString(R.string.msg_chat_datetime_today));
                        else {
                            if (AppUtils.isInCurrentYear(endDate))
                                strEndTime = strStartTime.concat(" - " + monthDateFormat.format(endDate));
                            else
                                strEndTime = strStartTime.concat(" - " + numericDateFormat.format(endDate));
                        }

                        holder.content.setText(strEndTime);
                    }
                    break;
                }
                case 4:
                case 18:
                case 21: {
                    // Type 18 gets the joined icon, while 4 and 21 share the message icon.
                    if (item.type == 18)
                        holder.typeIcon.setImageResource(R.drawable.ic_updates_joined);
                    else
                        holder.typeIcon.setImageResource(R.drawable.ic_updates_pm);
                    // Same avatar URL form as in showUpdateDialog, built with the adapter's
                    // context for the session key.
                    String url = baseUrl + "/?USERNAME=demo_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + item.accountId + "&CLIENT_ID=" + UserSession.getSessionKey(this.context) + "&t=" + item.timeStamp;

                    Picasso.get()
                            .load(url)
                            .placeholder(R.drawable.contact)
                            .error(R.drawable.contact)
                            .into(holder.avatar);

                    // Same title building as the dialog, but the name is scaled to 1.1x instead of
                    // 1.2x.
                    CharSequence rawTitle = TextUtils.concat(item.displayName, " ", item.message);
                    String sentence = rawTitle.toString();
                    sentence = String.valueOf(Character.toUpperCase(sentence.charAt(0))) + sentence.substring(1, sentence.length());
                    SpannableStringBuilder str = new SpannableStringBuilder(sentence);
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new RelativeSizeSpan(1.1f), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.title.setText(str);
                    // timeMillis comes straight from the updates_date column and has to parse as a
                    // long number of milliseconds.
                    Date updateDate = new Date(Long.parseLong(item.timeMillis));

                    // Today shows the today label; otherwise the current-year or the full numeric
                    // format is used.
                    if (AppUtils.isToday(updateDate))
                        holder.content.setText(R.string.msg_chat_datetime_today);
                    else {
                        if (AppUtils.isInCurrentYear(updateDate))
                            holder.content.setText(monthDateFormat.format(updateDate));
                        else
                            holder.content.setText(numericDateFormat.format(updateDate));
                    }

                    break;
                }
                case 1:
                case 3: {
                    // These rows use the default contact image instead of a fetched avatar.
                    Picasso.get()
                            .load(R.drawable.contact)
                            .error(R.drawable.contact)
                            .into(holder.avatar);
                    holder.typeIcon.setImageResource(R.drawable.ic_updates_profile);
                    holder.title.setText(item.message);
                    Date updateDate = new Date(Long.parseLong(item.timeMillis));
                    if (AppUtils.isToday(updateDate))
                        holder.content.setText(R.string.msg_chat_datetime_today);
                    else {
                        if (AppUtils.isInCurrentYear(updateDate))
                            holder.content.setText(monthDateFormat.format(updateDate));
                        else
                            holder.content.setText(numericDateFormat.format(updateDate));
                    }
                    break;
                }
                case 61: {
                    String text = item.message;
                    String imgabla;
                    // JSON messages get a circle-cropped type icon. It is the country flag when
                    // the code is known, and the message icon when the code is unknown or the JSON
                    // can't be read. Plain text messages get the message icon directly.
                    if (AppUtils.isJsonOrArray(text)) {
                        try {
                            JSONObject jsonObj = new JSONObject(item.message);
                            text = jsonObj.getString("Preview");

                            String isoCode = jsonObj.getString("CountryISOCode2");
                            LinkedHashMap<String, Integer> flagMap = CountryFlags.flagResources;
                            if (flagMap.containsKey(isoCode.toLowerCase(Locale.US))) {
                                int flagId = flagMap.get(isoCode.toLowerCase(Locale.US));
                                // The chosen resource id is kept as a string in imgabla and turned
                                // back into an Integer for Picasso.
                                imgabla = String.valueOf(flagId);
                            } else {
                                int flagId = R.drawable.ic_updates_pm;
                                imgabla = String.valueOf(flagId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            int flagId = R.drawable.ic_updates_pm;
                            imgabla = String.valueOf(flagId);
                        }
                        Picasso.get()
                                .load(Integer.valueOf(imgabla))
                                .transform(new CircleTransformation())
                                .into(holder.typeIcon);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_updates_pm);
                    }
                    String url = baseUrl + "/?USERNAME=demo_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + item.accountId + "&CLIENT_ID=" + UserSession.getSessionKey(this.context) + "&t=" + item.timeStamp;

                    Picasso.get()
                            .load(url)
                            .placeholder(R.drawable.contact)
                            .error(R.drawable.contact)
                            .into(holder.avatar);
                    // The title uses the JSON preview when it was read, otherwise the raw message,
                    // styled like the other contact rows at 1.2x.
                    CharSequence rawTitle = TextUtils.concat(item.displayName, " ", text);
                    String sentence = rawTitle.toString();
                    sentence = String.valueOf(Character.toUpperCase(sentence.charAt(0))) + sentence.substring(1, sentence.length());
                    SpannableStringBuilder str = new SpannableStringBuilder(sentence);
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new RelativeSizeSpan(1.2f), 0, item.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.title.setText(str);
                    Date updateDate = new Date(Long.parseLong(item.timeMillis));

                    if (AppUtils.isToday(updateDate))
                        holder.content.setText(R.string.msg_chat_datetime_today);
                    else {
                        if (AppUtils.isInCurrentYear(updateDate))
                            holder.content.setText(monthDateFormat.format(updateDate));
                        else
                            holder.content.setText(numericDateFormat.format(updateDate));
                    }

                    break;
                }
                // Default rows set only the type icon and the title.
                default:
                    holder.typeIcon.setImageResource(R.drawable.ic_updates_partner);
                    holder.title.setText(item.message);
            }
        }

        /**
         * The view holder to wrap the row layout
         */
        public class UpdateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CirculImageView avatar;
            public RobotoTextView title;
            public ImageView typeIcon;
            public TextView content;
            public ImageView moreIcon;
            public LinearLayout contentLayout;
            public RelativeLayout rowLayout;


            /**
             * The row views are looked up once per holder and kept in its public fields.
             */
            public UpdateViewHolder(View itemView) {
                super(itemView);

                avatar = (CirculImageView) itemView.findViewById(R.id.imageView);
                title = (RobotoTextView) itemView.findViewById(R.id.tvTitle);
                typeIcon = (ImageView) itemView.findViewById(R.id.imgType);
                content = (TextView) itemView.findViewById(R.id.tvContent);
                moreIcon = (ImageView) itemView.findViewById(R.id.imgMore);
                contentLayout = itemView.findViewById(R.id.ly_content);
                rowLayout = itemView.findViewById(R.id.content);

                // The whole row view is the click target.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // clickListener has to be set before the first tap; onCreateView sets it right
                // after creating the adapter.
                UpdatesAdapter.this.clickListener.onRowClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * Plain row model filled by UpdatesLoader. Event rows use rowId, type, message, displayName,
     * the times and eventUrl. Update rows use the account fields, the type, the date and the
     * message.
     */
    public static class UpdateItem {
        public String rowId;
        public int type;
        public String message;
        /**
         * Milliseconds as a string: the parsed start time for events, or the raw updates_date for
         * updates.
         */
        public String timeMillis;
        /**
         * Account id from the update row; it is the key for the loader's caches and is passed to
         * the dialog's target activities.
         */
        public long accountId;
        public String displayName;
        /**
         * Phone number taken from the account identifier, with a leading "00" turned into "+".
         */
        public String phoneNumber;
        /**
         * Account time stamp, used as the t parameter of the avatar URL; it is an empty string
         * when the account has none.
         */
        public String timeStamp;
        public boolean isGroup;
        /**
         * Pin used for dialing through the call service; call taps do nothing when it is empty.
         */
        public String vivaPin;
        public String eventUrl;
        /**
         * Parsed event end time in milliseconds, as a string.
         */
        public String eventTimeMillis;
    }


    /**
     * The loader to fetch the updates from the cache database
     */
    public static class UpdatesLoader extends AsyncTaskLoader<ArrayList<UpdateItem>> {
        /**
         * One cache per account field, keyed by account id and filled together on the first row
         * for an account. Later rows of the same account skip the provider query. Each restart
         * builds a new loader through onCreateLoader, so the caches start empty.
         */
        private LongSparseArray nameCache;
        private LongSparseArray phoneCache;
        private LongSparseArray timeStampCache;
        private LongSparseArray groupCache;
        private LongSparseArray vivaPinCache;
        private Context context;

        public UpdatesLoader(Context context) {
            super(context);
            nameCache = new LongSparseArray();
            phoneCache = new LongSparseArray();
            timeStampCache = new LongSparseArray();
            groupCache = new LongSparseArray();
            vivaPinCache = new LongSparseArray();
            this.context = context;
            // Marks the content as changed so that the first onStartLoading sees
            // takeContentChanged() as true and forces a load.
            onContentChanged();
        }


        @Override
        public ArrayList<UpdateItem> loadInBackground() {
            ArrayList<UpdateItem> updates = new ArrayList<>();
            // Event start and end values are expected in this pattern. A value that can't be
            // parsed falls back to the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Updates projection
            String[] updatesProjection = new String[]{"_id", "account_id", "updates_date", "updates_type", "updates_message", "updates_object_id"};

            // Account projection
            String[] accountProjection = new String[]{"display_name", "identifier", "time_stamp", "isgroup", "vivapin"};

            Cursor cursor = null;
            // The events come first, or a default row when there is none
            cursor = this.context.getContentResolver().query(VivaEventsContentProvider.contentUri, null, null, null, null);
            // A null cursor adds neither events nor the placeholder row.
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        UpdateItem updateItem = new UpdateItem();
                        updateItem.rowId = cursor.getString(0);
                        updateItem.type = 102;
                        updateItem.message = cursor.getString(7);
                        updateItem.displayName = cursor.getString(2);
                        String startDateStr = cursor.getString(3);
                        String endDateStr = cursor.getString(4);
                        Date date;
                        try {
                            date = sdf.parse(startDateStr);
                        } catch (ParseException ex) {
                            date = new Date();
                        }
                        long msStartTime = date.getTime();
                        updateItem.timeMillis = String.valueOf(msStartTime);
                        try {
                            date = sdf.parse(endDateStr);
                        } catch (ParseException ex) {
                            date = new Date();
                        }
                        long msEndTime = date.getTime();
                        updateItem.eventTimeMillis = String.valueOf(msEndTime);
                        // The pictures column holds ';'-separated entries whose first
                        // ','-separated part is a picture name. For example, "a.jpg,x;b.jpg,y"
                        // gives "a.jpg".
                        String strPics = cursor.getString(8);
                        String delims = "[;]";
                        String picSplit[] = strPics.split(delims);
                        delims = "[,]";
                        String strPic[] = picSplit[0].split(delims);
                        // The event picture URL combines the row id and that first picture name,
                        // with the raw start date string as the t parameter.
                        updateItem.eventUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain() + "/?USERNAME=demo_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_EVENT&CLIENT_ID=" + UserSession.getSessionKey(context) + "&REQUESTED=" + updateItem.rowId + "/" + strPic[0] + "&t=" + startDateStr;

                        updates.add(updateItem);

                    }
                    cursor.close();
                } else {
                    cursor.close();
                    UpdateItem updateItem = new UpdateItem();
                    // rowId -1 marks the placeholder row that bindRow and UpdateRowListener treat
                    // specially; it has no account fields and no times.
                    updateItem.rowId = "-1";
                    updateItem.type = 102;
                    updateItem.message = context.getString(R.string.default_event_message);
                    updates.add(updateItem);
                }
            }

            // Make a query to the content resolver with the defined conditions
            Cursor updatesCursor = this.context.getContentResolver().query(UpdatesContentProvider.contentUri, updatesProjection, updatesSelection, null, "updates_date DESC");
            // No updates: return the events only
            if (updatesCursor == null || updatesCursor.getCount() == 0) {
                // With no update rows, the result holds only the event rows or the placeholder
                // row.
                if (updatesCursor != null) {
                    updatesCursor.close();
                }
                return updates;
            }

            // Creating a list of updates
            while (updatesCursor.moveToNext()) {
                UpdateItem updateItem = new UpdateItem();

                updateItem.rowId = updatesCursor.getString(0);
                updateItem.accountId = updatesCursor.getLong(1);
                Cursor accountCursor = null;
                // Querying user account information
                if (nameCache.get(updateItem.accountId) != null) {
                    // On a cache hit, the other four caches hold entries for this id too, because
                    // all five are filled together on a miss. That includes the Boolean group
                    // flag.
                    updateItem.displayName = (String) nameCache.get(updateItem.accountId);
                    updateItem.phoneNumber = (String) phoneCache.get(updateItem.accountId);
                    updateItem.timeStamp = (String) timeStampCache.get(updateItem.accountId);
                    updateItem.isGroup = (Boolean) groupCache.get(updateItem.accountId);
                    updateItem.vivaPin = (String) vivaPinCache.get(updateItem.accountId);
                } else {
                    String displayName = "";
                    String timestamp = "";
                    boolean isgroup = false;
                    String vivaPin = "";
                    // On a cache miss, one account lookup by _id supplies every account field for
                    // this row.
                    accountCursor = this.context.getContentResolver().query(AccountsContentProvider.CONTENT_URI, accountProjection, "_id=?", new String[]{String.valueOf(updateItem.accountId)}, null);

                    if (accountCursor != null && accountCursor.moveToFirst()) {
                        // Getting the values
                        displayName = accountCursor.getString(0);
                        // identifier holds one value or comma-separated values. With exactly two,
                        // the second is used, otherwise the first. A leading "00" becomes "+", so
                        // "x,0044123" gives "+44123".
                        String[] ips = accountCursor.getString(1).split(",");
                        if (ips.length == 2) {
                            if (ips[1].startsWith("00")) {
                                updateItem.phoneNumber = ips[1].replaceFirst("00", "+");
                            } else {
                                updateItem.phoneNumber = ips[1];
                            }
                        } else {
                            if (ips[0].startsWith("00")) {
                                updateItem.phoneNumber = ips[0].replaceFirst("00", "+");
                            } else {
                                updateItem.phoneNumber = ips[0];
                            }
                        }
                        timestamp = accountCursor.getString(2);
                        // isgroup is stored as text, and only "T" counts as a group.
                        isgroup = accountCursor.getString(3).equals("T");
                        vivaPin = accountCursor.getString(4);

                        // A missing name falls back to the phone number. If that is empty too, the
                        // unknown label below is used.
                        if ((displayName == null) || displayName.isEmpty()) {
                            displayName = updateItem.phoneNumber;
                        }
                    }

                    if (!TextUtils.isEmpty(displayName)) {
                        updateItem.displayName = displayName;
                    } else {
                        updateItem.displayName = context.getString(R.string.unknown);
                    }
                    // A null or empty time stamp becomes "", so the avatar URL gets an empty t
                    // value.
                    if (!TextUtils.isEmpty(timestamp)) {
                        updateItem.timeStamp = timestamp;
                    } else {
                        updateItem.timeStamp = "";
                    }

                    updateItem.isGroup = isgroup;
                    // The values are cached even when no account row was found, so that account is
                    // not queried again in this load and its rows show the unknown label.
                    groupCache.put(updateItem.accountId, isgroup);
                    updateItem.vivaPin = vivaPin;
                    vivaPinCache.put(updateItem.accountId, vivaPin);
                    nameCache.put(updateItem.accountId, updateItem.displayName);
                    phoneCache.put(updateItem.accountId, updateItem.phoneNumber);
                    timeStampCache.put(updateItem.accountId, updateItem.timeStamp);
                    if (accountCursor != null) {
                        accountCursor.close();
                    }
                }

                // Type, date and message always come from the update row itself, whether or not
                // the account data was cached.
                updateItem.type = updatesCursor.getInt(3);

                updateItem.timeMillis = updatesCursor.getString(2);
                updateItem.message = updatesCursor.getString(4);

                updates.add(updateItem);
            }

            updatesCursor.close();

            return updates;
        }

        @Override
        protected void onStartLoading() {
            // Loads only when the content was flagged as changed, which the constructor does once,
            // so starting again without a new change does not reload.
            if (takeContentChanged()) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

    }
}
