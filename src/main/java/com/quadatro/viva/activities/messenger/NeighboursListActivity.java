/*
 * Shows the users found near the device's current position and lets the user act on each of them.
 * A fused location client, reached through a GoogleApiClient connection, delivers a position. That
 * position starts NearbyUsersTask, which fetches neighbours from the server off the main thread.
 * The result becomes a NeighboursAdapter whose distance filter is driven by a seek bar over
 * distance steps that loadSeekSteps fetches separately. Tapping a row opens a context menu for
 * chat, invitation, map, profiles and audio or video calls. Between onStart and onStop the
 * activity binds to ManageCallService and keeps a "return to call" bar in step with the call
 * state, using the inherited handler.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.RemoteConfigManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.contacts.AddContactTask;
import app.image.ImageLoaderHolder;
import streams.StreamUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.balbale.BalbaleUserActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.CheckFriend;
import com.quadatro.viva.objects.Currency2;
import com.quadatro.viva.objects.LocationAddress;
import com.quadatro.viva.objects.Place;
import com.quadatro.viva.services.LocationWorker;
import com.quadatro.viva.vcall.CallActivity;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own listener for swipe refresh, API client connection events, legacy
 * location updates, handler messages and row clicks, so every one of these callbacks runs against
 * the fields below.
 */
public class NeighboursListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, Handler.Callback, AdapterView.OnItemClickListener {

    // Constants
    private static final int PERMISSIONS_REQUEST_AUDIO_CALL = 2050;
    /**
     * These codes serve both onActivityResult, when the permission screen returns, and
     * onRequestPermissionsResult. The video code is how the permission listener knows the pending
     * call should be a video call.
     */
    private static final int PERMISSIONS_REQUEST_VIDEO_CALL = 2051;

    // Location
    public GoogleApiClient googleApiClient;
    /**
     * Built in setupLocationClient with balanced power accuracy, a 10 s interval and a 5 s fastest
     * interval, then used by onConnected when it requests updates.
     */
    public LocationRequest locationRequest;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Taken from the launching intent's "getLocationPermission" extra. While true, the next
     * location that is received is sent once through LocationWorker.SendLocationTask, and the flag
     * is cleared before that send starts.
     */
    public boolean needsLocationPermission = false;

    // UI Components
    public Context appContext;
    /**
     * appContext is set to this activity in onCreate, so it is an Activity context. The
     * AlertDialog builders that take it depend on that.
     */
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;
    public TextView emptyView;
    public TextView distanceText;
    public TextView footerText;
    public SeekBar distanceSeekBar;
    public LinearLayout returnToCallLayout;
    public TextView callStatusText;

    // Adapter and data
    public NeighboursAdapter adapter;
    /**
     * Raw list of Place objects from the last successful fetch. The location callbacks start a
     * fetch only while it is empty, so once neighbours exist, later updates do not refetch;
     * refreshNearby fetches regardless.
     */
    public ArrayList friends = new ArrayList();
    public ValueHolder valueHolder = new ValueHolder();
    public ErrorHolder errorHolder = new ErrorHolder();
    /**
     * The most recently started fetch; onStop cancels it if it is still running.
     */
    public NearbyUsersTask nearbyUsersTask;

    // Dialog views
    public EditText pinCodeEdit;
    /**
     * The invitation dialog's fields. The Send button reads them back when it is clicked, not when
     * the dialog is built.
     */
    public EditText messageEdit;

    // State
    public int selectedPosition;
    /**
     * True from onPreExecute until showResult runs; onDestroy checks it.
     */
    public boolean loadingNearby = false;
    /**
     * Set when the bar is moved to the server's default step, so onProgressChanged attaches the
     * fallback check that jumps to the widest step if that default shows no users.
     */
    public boolean seekBarPending = false;

    // Distance steps loaded from the server
    public int[] seekSteps;
    /**
     * seekSteps holds distances in meters and seekLabels their formatted text, index for index.
     * Both are written on loadSeekSteps' worker thread and read on the main thread.
     */
    public String[] seekLabels;
    /**
     * A distance value, not an index; indexOfStep converts it. -1 means the server sent no
     * DEFAULT_STEP.
     */
    public int defaultStep = -1;
    /**
     * False while loadSeekSteps' thread is running. Seek bar setup is skipped until it is true
     * again.
     */
    public boolean seekStepsIdle = true;

    // Service
    public boolean serviceBound = false;
    /**
     * Records whether bindService has been called since the last unbind, which is separate from
     * whether the connection callback has fired yet.
     */
    private boolean callServiceBindRequested = false;
    public ManageCallService callService;
    /**
     * Runs handleMessage on the main thread. It is handed to the call service as its eventHandler
     * once bound.
     */
    public Handler messageHandler = new Handler(this);

    // Call helpers
    public String pendingRecipient;
    /**
     * The recipient pin code and the permission request from the last call attempt, kept so the
     * call can resume after permissions are granted on another screen or in the system dialog.
     */
    public AppPermissions.PermissionRequest pendingPermission;

    /**
     * Stores the recipient before CallUtils runs, because the permission callbacks read
     * pendingRecipient later to place the call. The request that CallUtils returns is kept for
     * onActivityResult and onRequestPermissionsResult.
     */
    public final void startCallFor(String recipient, boolean isVideo) {
        pendingRecipient = recipient;
        pendingPermission = CallUtils.dialOrRequestPermissions(activity, callService, recipient, isVideo);
    }

    /**
     * Offers the system location settings. Request code 1234 makes onActivityResult check the
     * providers again and refresh when the user comes back. Cancel only closes the dialog.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.messenger_locationdisabled);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1234);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Adapter over Place rows. items is what is shown and allItems is the full list from the
     * constructor; both start as the same list object. Filtering replaces only items, so widening
     * the radius brings rows back. baseUrl and clientId are read once here and reused for every
     * row's picture URL.
     */
    public class NeighboursAdapter extends ArrayAdapter {

        public ArrayList items;
        public ArrayList allItems;
        public LayoutInflater inflater;
        public Context context;
        public String baseUrl;
        public long clientId;

        public ContactFilter filter;

        public NeighboursAdapter(Context context, ArrayList items) {
            super(context, R.layout.contact_chat_row, items);
            this.context = context;
            this.items = items;
            this.allItems = items;
            this.clientId = UserSession.getClientId(context);
            this.baseUrl = ((QuadatroApplication) context.getApplicationContext()).getBaseUrl(UserSession.getUserId(context), false);
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns the filtered list, so showNeighboursOnMap maps only the rows that are currently
         * visible.
         */
        public ArrayList getItems() {
            return items;
        }

        /**
         * getItem and getCount read items rather than the list given to super, so the filtered
         * result is what the ListView and the context menu see.
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Created once and reused, so successive filter calls go to the same Filter instance.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new ContactFilter();
            }
            return filter;
        }

        /**
         * Filters by distance, not by text. The constraint is a whole number of meters, passed by
         * applySeekStep as seekSteps[progress], and a user is kept when its distance is at most
         * that value. Example: constraint "500" keeps a user at 320 m and drops one at 1200 m. An
         * empty constraint returns allItems unchanged.
         */
        public class ContactFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                // Lowercasing leaves a numeric constraint as it is.
                constraint = constraint.toString().toLowerCase(Locale.getDefault());
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList filt = new ArrayList();

                    int size = allItems.size();
                    Place contact;
                    for (int i = 0; i < size; i++) {
                        contact = (Place) allItems.get(i);
                        // Keep the users within the selected distance
                        if (Integer.parseInt("" + constraint) >= contact.getDistance()) {
                            filt.add(contact);
                        }
                    }
                    result.count = filt.size();
                    result.values = filt;
                } else {
                    // An empty constraint hands back the original list object itself, not a copy.
                    synchronized (this) {
                        result.values = allItems;
                        result.count = allItems.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after filtering. Only items is swapped, and the footer
                // shows the new count before the list is redrawn.
                items = (ArrayList) results.values;
                footerText.setText(getString(R.string.messenger_displayingcontacts, items.size()));
                notifyDataSetChanged();
            }

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled. A ViewHolder is created and attached as the tag only when a new
            // row is inflated; otherwise the tag is reused.
            ViewHolder holder = null;

            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.neighbors_list_row, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_contact_name);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_meternb);
                holder.avatar = (ImageView) convertView.findViewById(R.id.cb_contact_image);
                holder.starIcon = (ImageView) convertView.findViewById(R.id.image_star);
                holder.pinText = (TextView) convertView.findViewById(R.id.tv_pin);
                holder.friendsText = (TextView) convertView.findViewById(R.id.tv_mfriends);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The URL carries the requested user's id, this client's id and the user's
            // last-modified value as "t", so the URL changes whenever that value changes. The
            // contact drawable is shown while the image loads and if it fails.
            String profilePicUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=REPLACE_WITH_PASSWORD&COMMAND_ID=CP&REQUESTED=" + ((Place) items.get(position)).getId() + "&CLIENT_ID=" + clientId + "&t=" + ((Place) items.get(position)).getLastModified();

            // Profile picture
            ImageLoaderHolder.getInstance().load(profilePicUrl)
                    .placeholder(R.drawable.contact).error(R.drawable.contact)
                    .into(holder.avatar);

            String name = ((Place) items.get(position)).getDisplayName();

            // Format the name
            try {
                // The display name is turned into bytes and read back as UTF-8. Any failure keeps
                // the name as returned by getDisplayName.
                byte[] nmB = Encoder.toBytes(name);
                name = new String(nmB, "UTF-8");
            } catch (Throwable e1) {
            }

            holder.nameText.setText(name);
            holder.pinText.setText(((Place) items.get(position)).getPinCode());
            holder.distanceText.setText(formatDistance(((Place) items.get(position)).getDistance()));

            // Only the exact value "T" shows the star. Both branches set visibility, because a
            // recycled row may still show the previous user's star.
            if (((Place) items.get(position)).getFriendFlag().equals("T")) {
                holder.starIcon.setVisibility(View.VISIBLE);
            } else {
                holder.starIcon.setVisibility(View.GONE);
            }

            // The count is shown even when it is zero.
            holder.friendsText.setText(((Place) items.get(position)).getMutualFriendsCount() + " " + getString(R.string.mutual_friends));

            return convertView;
        }

        /**
         * Holds the row's views so getView does not repeat findViewById on recycled rows.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView distanceText;
            public ImageView avatar;
            public ImageView starIcon;
            public TextView pinText;
            public TextView friendsText;
        }

    }

    /**
     * True only while bound and while the service reports no stop, hang-up or end. serviceBound is
     * checked first, so callService is not touched when unbound.
     */
    private boolean isCallReturnable() {
        return serviceBound && !callService.isStopping && !callService.isHangingUp && !callService.isEnded;
    }

    /**
     * Reads the service's static callState, so it works without a binding. Any state other than
     * UNAVAILABLE or DISCONNECTED counts as active.
     */
    private boolean isCallActive() {
        return ManageCallService.callState != ManageCallService.CallState.UNAVAILABLE && ManageCallService.callState != ManageCallService.CallState.DISCONNECTED;
    }

    /**
     * True from the moment a show is scheduled until showCallBarRunnable runs and clears it.
     */
    public boolean callBarScheduled = false;

    /**
     * Example: with a 500 ms show already pending, another 500 ms request returns at once. A 0 ms
     * request cancels the pending post and shows the bar now, directly on the main thread or
     * posted from any other thread.
     */
    private void scheduleCallBarInternal(int delayMs) {
        // skip when the bar is already visible or a delayed show is already pending
        if (returnToCallLayout.getVisibility() == View.VISIBLE) return;
        if (callBarScheduled && delayMs > 0) return;
        callBarScheduled = true;
        // Removing the runnable first keeps at most one show queued on the handler.
        handler.removeCallbacks(showCallBarRunnable);
        if (delayMs > 0) {
            handler.postDelayed(showCallBarRunnable, delayMs);
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showCallBarRunnable.run();
            } else {
                handler.post(showCallBarRunnable);
            }
        }
    }

    /**
     * Polls every 2 s while the bar is visible. It stops rescheduling itself once the bar is
     * hidden or the call can no longer be returned to. When bound it uses the service's own flags,
     * otherwise the static state.
     */
    public Runnable callBarWatcher = new Runnable() {
        @Override
        public void run() {
            if (returnToCallLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            // hide the bar once the call can no longer be returned to
            boolean canReturn = serviceBound ? isCallReturnable() : isCallActive();
            if (!canReturn) {
                returnToCallLayout.setVisibility(View.GONE);
                return;
            }
            handler.postDelayed(this, 2000);
        }
    };

    public Runnable showCallBarRunnable = new Runnable() {
        public void run() {
            // When MessengerMainActivity is on top, the stricter bound-service check applies,
            // which is false when unbound; otherwise the static call state decides. The flag is
            // cleared whether or not the bar is shown.
            boolean canShow = AppUtils.getTopActivityClassName().equals(MessengerMainActivity.class.getName()) ? isCallReturnable() : isCallActive();
            if (canShow && !isFinishing()) {
                returnToCallLayout.setVisibility(View.VISIBLE);
            }
            callBarScheduled = false;
        }
    };

    /**
     * Called from handleMessage with the service's status text, and always applied on the UI
     * thread. When bound and returnable, it sets the text, schedules the bar 500 ms later and
     * restarts the 2 s watcher.
     */
    private void showCallStatus(String status) {
        Runnable updateIfBound = new Runnable() {
            @Override
            public void run() {
                if (!serviceBound) {
                    // if not bound, only reset when there is no active call at all
                    if (!isCallActive()) {
                        returnToCallLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                if (!isCallReturnable()) {
                    // not returnable; hide the bar
                    returnToCallLayout.setVisibility(View.GONE);
                    return;
                }
                // Text is updated only in the returnable case, so a hidden bar keeps its last
                // status.
                callStatusText.setText(status);
                scheduleCallBarInternal(500);
                handler.removeCallbacks(callBarWatcher);
                handler.postDelayed(callBarWatcher, 2000);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateIfBound.run();
        } else {
            runOnUiThread(updateIfBound);
        }
    }

    /**
     * On connect it keeps the service, marks it bound, prepares media and sends the service's
     * events to messageHandler. It then hides the bar or shows it at once with the service's
     * static status text, with the watcher starting after 250 ms. A null service changes nothing.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            ManageCallService.LocalBinder binder = (ManageCallService.LocalBinder) service;

            callService = binder.getService();

            if (callService != null) {

                serviceBound = true;

                callService.initMediaIfNeeded();

                // Watch for events from the service.
                callService.eventHandler = messageHandler;

                if (!isCallReturnable()) {
                    returnToCallLayout.setVisibility(View.GONE);
                } else {
                    // show the bar right away
                    callStatusText.setText(ManageCallService.statusText);
                    scheduleCallBarInternal(0);
                    handler.removeCallbacks(callBarWatcher);
                    handler.postDelayed(callBarWatcher, 250);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; callService keeps its last reference, and isCallReturnable
            // does not reach it while unbound.
            serviceBound = false;
        }
    };

    /**
     * Called from onStart and paired with unbindCallService in onStop. BIND_AUTO_CREATE creates
     * the service if it is not running. The flag is set even before the connection callback
     * arrives.
     */
    private void bindCallService() {
        if (serviceConnection == null) {
            return;
        }
        Intent intent = new Intent(activity, ManageCallService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        callServiceBindRequested = true;
    }

    private void unbindCallService() {
        if (serviceConnection == null) {
            return;
        }
        // unbindService runs only after a bind was requested. Unbinding a connection that is not
        // bound throws IllegalArgumentException.
        if (callServiceBindRequested) {
            unbindService(serviceConnection);
            callServiceBindRequested = false;
            // serviceBound is reset here because onServiceDisconnected is not called for an unbind
            // the client asks for.
            serviceBound = false;
        }
    }

    /**
     * Receives the updates requested in onConnected. Coordinates are formatted with Locale.ENGLISH
     * and "%f", giving six decimals with a dot in every locale, for example 48.858370, which is
     * what the fetch expects as strings.
     */
    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            // App is just start and this is the first location provider get. We don't have any user yet.
            if (friends.size() == 0 && locationResult.getLastLocation() != null) {
                // Find the nearby users.
                Location location = locationResult.getLastLocation();
                nearbyUsersTask = new NearbyUsersTask();
                nearbyUsersTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.format(Locale.ENGLISH, "%f", location.getLatitude()),
                        String.format(Locale.ENGLISH, "%f", location.getLongitude())}
                );
                handleLocation(location);
            }

            // This check is separate from the fetch above, so it fires on the first callback even
            // when neighbours are already loaded.
            if (needsLocationPermission) {
                needsLocationPermission = false;
                // Send the current location once.
                LocationWorker.SendLocationTask sendLocationTask = new LocationWorker.SendLocationTask(getApplicationContext(), locationResult.getLastLocation());
                sendLocationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
            }

        }

    };

    /**
     * When refreshNearby returns true, the spinner stays on for the fetch it started, and
     * showResult turns it off.
     */
    @Override
    public void onRefresh() {
        // Stop the spinner when no refresh could be started.
        if (!refreshNearby()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what == 6) {
            // Call status text from the service
            showCallStatus((String) message.obj);
        } else if (what == 99) {
            returnToCallLayout.setVisibility(View.GONE);
            if (serviceBound) {
                callService.eventHandler = messageHandler;
            }
        }
        return true;
    }

    /**
     * Takes two string parameters, latitude then longitude. Its own valueHolder and errorHolder
     * hide the activity's fields of the same names, so results are read from the task.
     */
    public class NearbyUsersTask extends AsyncTask {

        public ValueHolder valueHolder = new ValueHolder();
        public ErrorHolder errorHolder = new ErrorHolder();

        /**
         * Tries up to three times, sleeping 1.5 s after each failure, including the third, before
         * returning false. Example: fail, fail, success returns true after about 3 s of sleeping.
         * An interrupt, such as one from cancel(true), only ends the current sleep early; the loop
         * keeps going.
         */
        public Boolean fetchNearby(String... params) {

            boolean result = false;

            int requestTryCount = 0;
            while (requestTryCount < 3) {

                String latitude = params[0];
                String longitude = params[1];

                // fetchNeighbours fills valueHolder with the list on success and errorHolder with
                // details on failure, and returns whether it succeeded.
                result = VivaAppManager.getInstance(getAppContext(NeighboursListActivity.this)).fetchNeighbours(latitude, longitude, valueHolder, errorHolder);

                if (result) {
                    return true;
                } else {
                    requestTryCount++;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }

            }

            return result;

        }

        @Override
        public Boolean doInBackground(Object... params) {
            return fetchNearby((String[]) params);
        }

        @Override
        public void onPreExecute() {
            // load seek steps if they are not loaded yet
            if (seekSteps == null || seekSteps.length == 0) {
                loadSeekSteps();
            }
            getSwipeRefresh(NeighboursListActivity.this).setRefreshing(true);
            try {
                emptyView.setVisibility(View.GONE);
                getListView(NeighboursListActivity.this).setEmptyView(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingNearby = true;
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((Boolean) result);
        }

        /**
         * Each success builds a new adapter, which resets allItems and the filter. The seek bar is
         * set up only once steps have loaded and no load is running. With a default step, progress
         * goes to its index and pending is set. Example: steps [100, 500, 1000, 5000] with default
         * 500 gives max 3 and progress 1. If nobody is within 500 m, the fallback moves the bar to
         * 3, or 5000 m.
         */
        public void showResult(Boolean result) {

            super.onPostExecute(result);

            // A finishing activity skips every view update.
            if (isFinishing()) {
                return;
            }

            // Stop refreshing.
            getSwipeRefresh(NeighboursListActivity.this).setRefreshing(false);

            loadingNearby = false;

            emptyView.setText(R.string.emptyview_neighbours);

            if (result) {

                // Get the array list of friends
                friends = (ArrayList) valueHolder.getValue();

                if (friends.size() == 0) {
                    try {
                        // Don't have any friends arround the world. Display the no neighbour screen.
                        getListView(NeighboursListActivity.this).setEmptyView(emptyView);
                    } catch (Exception e) {
                    }
                } else {
                    // Create the adapter
                    adapter = new NeighboursAdapter(getAppContext(NeighboursListActivity.this), friends);
                    // Set the adapter
                    getListView(NeighboursListActivity.this).setAdapter(adapter);
                    // Update the footer view
                    getFooterText(NeighboursListActivity.this).setText(getString(R.string.messenger_displayingcontacts, adapter.getCount()));
                    // Set values to seekbar
                    if (seekStepsIdle && seekSteps != null && seekSteps.length > 0) {
                        distanceSeekBar.setVisibility(View.VISIBLE);
                        distanceSeekBar.setMax(seekSteps.length - 1);
                        // indexOfStep maps a value that is not in the list, including -1, to index
                        // 0.
                        distanceText.setText(formatDistance(seekSteps[getStepIndex(NeighboursListActivity.this, defaultStep)]));
                        if (defaultStep != -1) {
                            setSeekBarPending(NeighboursListActivity.this, true);
                            distanceSeekBar.setProgress(getStepIndex(NeighboursListActivity.this, defaultStep));
                        } else {
                            // With no default step, the bar starts at the widest distance, so
                            // every fetched user is shown.
                            distanceSeekBar.setProgress(seekSteps.length - 1);
                        }
                    }
                }

            } else {

                try {
                    // Don't have any friends arround the world. Display the no neighbour screen.
                    getListView(NeighboursListActivity.this).setEmptyView(emptyView);
                } catch (Exception e) {
                }

                // The server's error detail is shown when present; otherwise a generic timeout
                // message.
                if (!TextUtils.isEmpty(errorHolder.getDetail())) {
                    Toast.makeText(getAppContext(NeighboursListActivity.this), errorHolder.getDetail(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getAppContext(NeighboursListActivity.this), getString(R.string.msg_connection_timeout), Toast.LENGTH_LONG).show();
                }

            }

            loadingNearby = false;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 1234:
                if (isLocationEnabled()) {
                    refreshNearby();
                } else {
                    emptyView.setText(R.string.msg_location_not_available);
                    listView.setEmptyView(emptyView);
                }
                break;
            case PERMISSIONS_REQUEST_AUDIO_CALL:
            case PERMISSIONS_REQUEST_VIDEO_CALL:
                if (resultCode == RESULT_OK) {
                    if (!PermissionsActivity.isSettingsMode(data)) {
                        AppPermissions.requestPermissionsDirectly(activity, pendingPermission);
                    }
                }
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (!isLocationEnabled()) {
            showLocationDisabledDialog();
        } else {
            // We connected to service and start to get location update.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            swipeRefresh.setRefreshing(true);
        }

    }

    /**
     * These item ids are what onContextItemSelected switches on; the order values are given
     * separately in each menu.add call.
     */
    private static final int ID_SEND_MESSAGE = 0;
    private static final int ID_SEND_INVITATION = 1;
    private static final int ID_SHOW_ON_MAP = 2;
    private static final int ID_MUTUAL_FRIENDS = 3;
    private static final int ID_VIEW_PROFILE = 4;
    private static final int ID_VIEW_WINK_PROFILE = 5;
    private static final int ID_AUDIO_CALL = 6;
    private static final int ID_VIDEO_CALL = 7;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        int itemPos;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (info != null) {
            itemPos = info.position;
        } else {
            itemPos = selectedPosition;
        }

        // With a footer present, the ListView's adapter wraps NeighboursAdapter. Data positions
        // still match rows, because the footer comes after them.
        Place item = (Place) listView.getAdapter().getItem(itemPos);

        if (item.getFriendFlag().equals("T")) {
            menu.add(Menu.NONE, ID_SEND_MESSAGE, ID_SEND_MESSAGE, R.string.menu_sendmessage);
            menu.add(Menu.NONE, ID_VIEW_PROFILE, 1, R.string.view_profile);
            menu.add(Menu.NONE, ID_VIEW_WINK_PROFILE, 2, R.string.view_wink_profile);
            // add audio call option
            menu.add(Menu.NONE, ID_AUDIO_CALL, 2, R.string.call_audio_call);
            if (RemoteConfigManager.getInstance().getFeatures().isVideoCallEnabled()) {
                // add video call option
                menu.add(Menu.NONE, ID_VIDEO_CALL, 2, R.string.call_video_call);
            }
        } else {
            menu.add(Menu.NONE, ID_SEND_INVITATION, 1, R.string.neighbors_sendinvitation);
        }

        menu.add(Menu.NONE, ID_SHOW_ON_MAP, 2, R.string.neighbors_showonmap);

        if (item.getMutualFriendsCount() > 0) {
            menu.add(Menu.NONE, ID_MUTUAL_FRIENDS, 3, R.string.mutual_friends);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemPos;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            itemPos = info.position;
        } else {
            itemPos = selectedPosition;
        }

        if (itemPos > listView.getAdapter().getCount()) {
            return false;
        }

        Place place = (Place) listView.getAdapter().getItem(itemPos);
        Intent intent = null;
        Runnable runnable = null;
        switch (item.getItemId()) {
            case ID_SEND_MESSAGE:
                intent = new Intent(appContext, ChatsActivity.class);
                intent.putExtra("account_id", place.getId());
                startActivity(intent);
                break;
            case ID_SEND_INVITATION:
                showInvitationDialog(place.getPinCode());
                break;
            case ID_MUTUAL_FRIENDS:
                intent = new Intent(appContext, MutualFriendsActivity.class);
                intent.putExtra("account_id", place.getId());
                startActivity(intent);
                break;
            case ID_SHOW_ON_MAP:
                if (place != null) {
                    startActivity(IntentFactory.createMapLocationIntent(place.getX(), place.getY(), place.getDisplayName()));
                }
                break;
            case ID_VIEW_PROFILE:
                intent = new Intent(appContext, ContactProfileActivity.class);
                intent.putExtra("_id", place.getId());
                startActivity(intent);
                break;
            case ID_VIEW_WINK_PROFILE:
                intent = new Intent(appContext, BalbaleUserActivity.class);
                intent.putExtra("mUserId", place.getId());
                startActivity(intent);
                break;
            case ID_AUDIO_CALL:
            case ID_VIDEO_CALL:
                boolean isVideo = item.getItemId() == ID_VIDEO_CALL;
                if (serviceBound) {
                    String recipient = place.getPinCode();
                    // recipient and isVideo are effectively final locals, which the lambda needs
                    // in order to capture them.
                    runnable = () -> startCallFor(recipient, isVideo);
                    AppUtils.checkContactAndRun(activity, recipient, runnable);
                }
                break;
        }
        return true;
    }

    /**
     * Posted 1.5 s after onCreate. It is skipped when the activity is already finishing.
     */
    private void promptLocation() {
        if (!isFinishing()) {
            AppUtils.promptBackgroundLocation(appContext);
        }
    }

    /**
     * The pin is filled in and locked. Send starts AddContactTask with the trimmed pin and
     * message, read from the fields when the button is clicked. Cancel only closes the dialog.
     */
    private void showInvitationDialog(String pinCode) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);

        dialogBuilder.setTitle(R.string.contact_invitation);
        // Activity is this
        View view = getLayoutInflater().inflate(R.layout.send_pincode_invitation, null, true);

        dialogBuilder.setView(view);

        pinCodeEdit = (EditText) view.findViewById(R.id.tv_pinCode);
        // We rely completely on pin code of the user, so pin code editor widget should be disabled.
        pinCodeEdit.setText(pinCode);
        pinCodeEdit.setEnabled(false);

        messageEdit = (EditText) view.findViewById(R.id.tv_message);
        messageEdit.requestFocus();

        dialogBuilder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new AddContactTask(getAppContext(NeighboursListActivity.this), getPinCodeEdit(NeighboursListActivity.this).getText().toString().trim(), getMessageEdit(NeighboursListActivity.this).getText().toString().trim()).execute(new String[0]);
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        dialogBuilder.show();

    }

    // This method only checks the returnable state, not whether the bar is displayed.
    public static boolean isCallReturnable(NeighboursListActivity instance) {
        return instance.isCallReturnable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_list_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_Viva_Neighbors);
        }

        // We are definitely have to request the location. Possibly app just started first time.
        needsLocationPermission = getIntent().getBooleanExtra("getLocationPermission", false);

        // The dialogs and adapters that use appContext need it set this early.
        appContext = this;

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.primaryColor);
        swipeRefresh.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.content);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        listView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.emptyView);

        returnToCallLayout = (LinearLayout) findViewById(R.id.lyReturnToCall);
        callStatusText = (TextView) findViewById(R.id.txtCallStatus);

        // Checks returnability again on click and hides a stale bar instead of opening the call.
        // NEW_TASK with CLEAR_TOP brings back an existing CallActivity rather than stacking
        // another one.
        returnToCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCallReturnable(NeighboursListActivity.this)) {
                    getReturnToCallLayout(NeighboursListActivity.this).setVisibility(View.GONE);
                    return;
                }
                Intent intent = new Intent(getActivity(NeighboursListActivity.this), CallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Create a linear layout
        LinearLayout footerLayout = new LinearLayout(this);
        // Create a textview
        footerText = new TextView(this);
        // The footer shows the displayed-user count; publishResults and showResult keep it
        // current.
        footerText.setTextSize(14f);
        footerText.setTypeface(null, Typeface.BOLD);
        footerText.setGravity(Gravity.CENTER);

        // Create linear layout params
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(5, 5, 5, 5);
        // Add textview to the linear layout
        footerLayout.addView(footerText, layoutParams);
        // Set linear layout center gravity
        footerLayout.setGravity(Gravity.CENTER);

        // Add the footer layout to the listView
        listView.addFooterView(footerLayout, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
            // pulling down anywhere else scrolls the list instead.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = true;
                if (getListView(NeighboursListActivity.this) != null && getListView(NeighboursListActivity.this).getChildCount() > 0) {
                    // First item must be fully visible to enable the refreshing.
                    // top must be 0, which means the list is scrolled to its very top.
                    boolean firstItemVisible = getListView(NeighboursListActivity.this).getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = getListView(NeighboursListActivity.this).getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Enable or disable SwipeRefreshLayout refresh
                getSwipeRefresh(NeighboursListActivity.this).setEnabled(enable);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

        });

        //// Set the seekbar click events, so it will locate the users according to distance
        distanceSeekBar = (SeekBar) findViewById(R.id.nb_seekbar);
        // Hidden until both the steps and a non-empty result are available; showResult makes it
        // visible.
        distanceSeekBar.setVisibility(View.GONE);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adapter == null || seekSteps == null) {
                    seekBar.setThumb(createSeekThumb(formatDistance(0)));
                    return;
                }
                // Each progress change filters the list to the step at that index and updates the
                // thumb and label. While the default step is pending, the filter's result is
                // checked for the fallback below.
                Filter.FilterListener fallbackCheck = null;
                if (isSeekBarPending(NeighboursListActivity.this)) {
                    fallbackCheck = new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (adapter.getCount() == 0 && getStepIndex(NeighboursListActivity.this, defaultStep) == progress && isSeekBarPending(NeighboursListActivity.this)) {
                                distanceSeekBar.setProgress(seekSteps.length - 1);
                                setSeekBarPending(NeighboursListActivity.this, false);
                            }
                        }
                    };
                }
                applySeekStep(NeighboursListActivity.this, progress, fallbackCheck);
            }
        });

        // Use saved valuse if they are ready.
        if (friends != null && friends.size() > 0) {

            // Create the adapter
            adapter = new NeighboursAdapter(appContext, friends);
            // Set the adapter
            listView.setAdapter(adapter);

            footerText.setText(getString(R.string.messenger_displayingcontacts, adapter.getCount()));

            // Set values to the seek bar
            if (seekStepsIdle && seekSteps != null && seekSteps.length > 0) {
                distanceSeekBar.setVisibility(View.VISIBLE);
                distanceSeekBar.setMax(seekSteps.length - 1);
                distanceText.setText(formatDistance(seekSteps[defaultStep]));
                if (defaultStep != -1) {
                    // indexOfStep turns the stored default distance into its position on the bar.
                    distanceSeekBar.setProgress(indexOfStep(defaultStep));
                } else {
                    distanceSeekBar.setProgress(seekSteps.length - 1);
                }
            }

        }

        // Regssitr the popup menu
        registerForContextMenu(listView);

        // Check if we can get location from provider.
        if (!isLocationEnabled()) {

            showLocationDisabledDialog();

        } else {

            // Setup locations stuff. We need to get locations to find out the nearby users.
            setupLocationClient();

        }

        // load seek steps only if not loaded yet
        if (seekStepsIdle && (seekSteps == null || seekSteps.length == 0)) {
            loadSeekSteps();
        }

        // Runs on the inherited handler, 1.5 s after creation.
        handler.postDelayed(() -> promptLocation(), 1500L);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item;
        item = menu.add(0, R.id.refresh_neighbours, 0, R.string.menu_refresh);
        item.setIcon(R.drawable.ic_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.show_neighbours_on_map, 1, R.string.neighbours_on_map);
        item.setIcon(R.drawable.ic_location_place_dark);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.all_friends, 2, R.string.all_friends);
        item.setIcon(getCountryFlagRes());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }

    /**
     * Session country id, then the country record, then its symbol in lowercase, then a flag
     * resource. A missing link at any step, or an id of zero or less, gives the unknown flag.
     */
    public final int getCountryFlagRes() {
        int countryId = UserSession.getInstance(appContext).getCountryId();
        if (countryId > 0) {
            Currency2 country = AppUtils.findCountryById(appContext, countryId);
            if (country != null) {
                Integer flagRes = CountryFlags.getFlag(country.symbol.toLowerCase());
                if (flagRes != null) {
                    return flagRes;
                }
            }
        }
        // default flag for unknown country
        return R.drawable.ic_unknown_flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Go to parent activity.
                onBackPressed();
                break;
            case R.id.all_friends:
                startActivity(new Intent(appContext, CheckFriendsByCountryActivity.class));
                break;
            case R.id.show_neighbours_on_map:
                showNeighboursOnMap();
                break;
            case R.id.refresh_neighbours:
                refreshNearby();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a new thread with a 20 s connect timeout. Only a 200 response is parsed.
     * DEFAULT_STEP is optional, and seek_steps is an array of objects with STEP_VALUE. Example:
     * {"DEFAULT_STEP":500,"seek_steps":[{"STEP_VALUE":100},{"STEP_VALUE":500}]} gives seekSteps
     * [100, 500] and a default of 500. Any other status or an exception leaves the previous arrays
     * as they were.
     */
    public void loadSeekSteps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared on the worker thread, so the main thread can still read true
                // just after start() returns.
                seekStepsIdle = false;
                QuadatroApplication app = (QuadatroApplication) getApplicationContext();
                String baseUrl = app.resolvePrimaryDomain(true);
                String url = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=REPLACE_WITH_PASSWORD&COMMAND_ID=SEEK_STEPS&REQUESTED=NearByUsers";
                try {
                    java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    if (conn.getResponseCode() == 200) {
                        String response = StreamUtils.readText(new java.io.InputStreamReader(conn.getInputStream()));
                        org.json.JSONObject json = new org.json.JSONObject(response);
                        if (json.has("DEFAULT_STEP")) {
                            defaultStep = json.getInt("DEFAULT_STEP");
                        }
                        if (json.has("seek_steps")) {
                            org.json.JSONArray steps = json.getJSONArray("seek_steps");
                            // Both arrays are replaced as new arrays only when the key is present,
                            // so seekLabels always matches seekSteps in length.
                            seekSteps = new int[steps.length()];
                            seekLabels = new String[steps.length()];
                            for (int i = 0; i < steps.length(); i++) {
                                int value = steps.getJSONObject(i).getInt("STEP_VALUE");
                                seekSteps[i] = value;
                                seekLabels[i] = formatDistance(value);
                            }
                        }
                    }
                    // Both paths set the flag back, so a failed load does not block later setup or
                    // reloads.
                    seekStepsIdle = true;
                } catch (Exception e) {
                    seekStepsIdle = true;
                }
            }
        }).start();
    }

    /**
     * Inflates the thumb layout, measures it unconstrained, lays it out at that size and draws it
     * into an ARGB bitmap. A new bitmap is built on every progress change.
     */
    public Drawable createSeekThumb(final String pSeekBarText) {

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View progressView = inflater.inflate(R.layout.layout_seekbar_thumb, null, false);
        final TextView progressTextView = (TextView) progressView.findViewById(R.id.tvProgress);
        progressTextView.setText("" + pSeekBarText);
        // A measure spec of 0 is UNSPECIFIED, so the view takes the size its text needs.
        progressView.measure(0, 0);

        final Bitmap progressBitmap = Bitmap.createBitmap(progressView.getMeasuredWidth(), progressView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        final Canvas progressCanvas = new Canvas(progressBitmap);

        progressView.layout(0, 0, progressView.getMeasuredWidth(), progressView.getMeasuredHeight());
        progressView.draw(progressCanvas);

        return new BitmapDrawable(getResources(), progressBitmap);

    }

    /**
     * connect() is asynchronous; onConnected requests updates with the request built here and the
     * fused client created below.
     */
    public final void setupLocationClient() {
        googleApiClient = new GoogleApiClient.Builder(appContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        // Create an instance of fused location client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(appContext);
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public final boolean isLocationEnabled() {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Check if at least one provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    }

    @Override
    public void onStart() {
        super.onStart();
        bindCallService();
    }

    @Override
    public void onDestroy() {
        // Updates are removed from both the fused client and the older API. Any error while
        // removing or disconnecting is ignored so that teardown finishes.
        unregisterForContextMenu(listView);
        if (loadingNearby) {
            swipeRefresh.removeAllViews();
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
            } catch (Throwable e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {

        // Stop nearby users task if it has been started
        if (nearbyUsersTask != null && nearbyUsersTask.getStatus() == AsyncTask.Status.RUNNING) {
            nearbyUsersTask.cancel(true);
        }

        // Stop animation on swipe refresh layout
        swipeRefresh.setRefreshing(false);
        unbindCallService();
        super.onStop();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Show the context menu for the clicked row.
        listView.showContextMenuForChild(view);
    }

    @Override
    public void onLocationChanged(Location location) {

        // App is just start and this is the first location provider get. We don't have any user yet.
        if (location != null && friends.size() == 0) {
            // Find the nearby users.
            nearbyUsersTask = new NearbyUsersTask();
            nearbyUsersTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.format(Locale.ENGLISH, "%f", location.getLatitude()),
                    String.format(Locale.ENGLISH, "%f", location.getLongitude())}
            );
            handleLocation(location);
        }

    }

    /**
     * Reverse-geocodes the position into a country code. A positive country id is saved in the
     * session and the menu is rebuilt so the flag updates. A null address or an unknown code
     * leaves the session unchanged.
     */
    public final void handleLocation(Location location) {
        LocationAddress locationAddress = LocationAddress.fromCoordinates(appContext, location.getLatitude(), location.getLongitude());
        if (locationAddress != null) {
            String countryCode = locationAddress.getCountryCode();
            int countryId = AppUtils.getCountryIdByCode(appContext, countryCode);
            if (countryId > 0) {
                UserSession.getInstance(appContext).setCountryId(countryId);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Converts the currently filtered Places to CheckFriend entries for the map screen. With no
     * adapter or an empty filtered list, an alert is shown instead.
     */
    public final void showNeighboursOnMap() {
        ArrayList<Place> neighbours = adapter != null ? adapter.getItems() : null;
        if (neighbours != null && neighbours.size() != 0) {
            ArrayList<CheckFriend> friends = new ArrayList<>();
            // One timestamp is used for every entry's ProfilePicLastModified.
            long time = System.currentTimeMillis();
            for (Place neighbour: neighbours) {
                CheckFriend friend = new CheckFriend();
                friend.Id = neighbour.getId();
                friend.DisplayName = neighbour.getDisplayName();
                friend.ProfilePicLastModified = String.valueOf(time);
                friend.Distance = neighbour.getDistance();
                friend.X = neighbour.getX();
                friend.Y = neighbour.getY();

                friends.add(friend);
            }

            Intent intent = IntentFactory.createViewOnMapIntent(appContext);
            intent.putExtra("CheckFriend", true);
            intent.putParcelableArrayListExtra("CheckFriends", friends);
            startActivity(intent);
        } else {
            String msg = getString(R.string.no_neighbours_to_show_on_map);
            AppUtils.showAlertDialog(appContext, null, msg, null);
        }
    }

    /**
     * Returns true only when a last-location request was issued. Each other path returns false:
     * location off shows the dialog, a missing client is set up, a disconnected client is
     * reconnected, and a missing fused client shows a toast. Unlike the update callbacks, this
     * fetches even when neighbours are already loaded.
     */
    public final boolean refreshNearby() {
        if (NotificationHelper.isLocationEnabled(appContext)) {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    if (fusedLocationClient != null) {
                        swipeRefresh.setRefreshing(true);
                        // Tying the listener to this activity makes the Tasks API remove it when
                        // the activity stops.
                        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // Find the nearby users.
                                    nearbyUsersTask = new NearbyUsersTask();
                                    nearbyUsersTask.executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.format(Locale.ENGLISH, "%f", location.getLatitude()),
                                            String.format(Locale.ENGLISH, "%f", location.getLongitude())}
                                    );
                                    handleLocation(location);
                                    if (needsLocationPermission) {
                                        needsLocationPermission = false;
                                        // Send the current location once.
                                        LocationWorker.SendLocationTask sendLocationTask = new LocationWorker.SendLocationTask(getApplicationContext(), location);
                                        sendLocationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
                                    }
                                } else {
                                    // With no cached location, reconnecting leads to onConnected,
                                    // which requests fresh updates.
                                    getGoogleApiClient(NeighboursListActivity.this).connect();
                                }
                            }
                        });
                        return true;
                    }
                    Toast.makeText(appContext, getString(R.string.msg_location_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    googleApiClient.connect();
                }
            } else {
                setupLocationClient();
            }
        } else {
            showLocationDisabledDialog();
        }
        return false;
    }

    /**
     * The static accessors below each read or write the named field, or call the named method, on
     * the given instance. Setters return the value they wrote.
     */
    public static GoogleApiClient getGoogleApiClient(NeighboursListActivity instance) {
        return instance.googleApiClient;
    }

    public static Context getAppContext(NeighboursListActivity instance) {
        return instance.appContext;
    }

    public static TextView getFooterText(NeighboursListActivity instance) {
        return instance.footerText;
    }

    public static EditText getPinCodeEdit(NeighboursListActivity instance) {
        return instance.pinCodeEdit;
    }

    public static EditText getMessageEdit(NeighboursListActivity instance) {
        return instance.messageEdit;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_AUDIO_CALL:
            case PERMISSIONS_REQUEST_VIDEO_CALL:
                CallUtils.PermissionResultListener listener = new CallUtils.PermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        if (isServiceBound(NeighboursListActivity.this)
                                && !TextUtils.isEmpty(getPendingRecipient(NeighboursListActivity.this))) {
                            // requestCode is an effectively final parameter captured by the
                            // listener, so the video choice matches the request that produced this
                            // result.
                            CallUtils.dialNumberOrVideo(getCallService(NeighboursListActivity.this)
                                    , getPendingRecipient(NeighboursListActivity.this), requestCode == PERMISSIONS_REQUEST_VIDEO_CALL);
                        }
                    }

                    @Override
                    public void onPermissionRequested(AppPermissions.PermissionRequest request) {
                        PermissionsActivity.startPermissionRequestWithSettings(getHostActivity(NeighboursListActivity.this), getPendingPermission(NeighboursListActivity.this), true);
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                };
                CallUtils.onPermissionsResult(this, permissions, grantResults, pendingPermission, listener);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public static ManageCallService getCallService(NeighboursListActivity instance) {
        return instance.callService;
    }

    public static ManageCallService setCallService(NeighboursListActivity instance, ManageCallService service) {
        return instance.callService = service;
    }

    public static boolean isServiceBound(NeighboursListActivity instance) {
        return instance.serviceBound;
    }

    public static boolean setServiceBound(NeighboursListActivity instance, boolean bound) {
        return instance.serviceBound = bound;
    }

    public static Handler getMessageHandler(NeighboursListActivity instance) {
        return instance.messageHandler;
    }

    /**
     * getActivity and getHostActivity both return the inherited activity field.
     */
    public static Activity getActivity(NeighboursListActivity instance) {
        return instance.activity;
    }

    public static TextView getCallStatusText(NeighboursListActivity instance) {
        return instance.callStatusText;
    }

    public static void scheduleCallBar(NeighboursListActivity instance, int delayMs) {
        instance.scheduleCallBarInternal(delayMs);
    }

    public static Runnable getCallBarRunnable(NeighboursListActivity instance) {
        return instance.callBarWatcher;
    }

    public static Handler getHandler(NeighboursListActivity instance) {
        return instance.handler;
    }

    public static String getPendingRecipient(NeighboursListActivity instance) {
        return instance.pendingRecipient;
    }

    public static Activity getHostActivity(NeighboursListActivity instance) {
        return instance.activity;
    }

    public static AppPermissions.PermissionRequest getPendingPermission(NeighboursListActivity instance) {
        return instance.pendingPermission;
    }

    public static boolean isCallActive(NeighboursListActivity instance) {
        return instance.isCallActive();
    }

    public static LinearLayout getReturnToCallLayout(NeighboursListActivity instance) {
        return instance.returnToCallLayout;
    }

    /**
     * getHandler, getCallBarHandler, getStatusHandler and getRecheckHandler all return the same
     * inherited handler, so removeCallbacks through one of them affects callbacks posted through
     * any other.
     */
    public static Handler getCallBarHandler(NeighboursListActivity instance) {
        return instance.handler;
    }

    public static Handler getStatusHandler(NeighboursListActivity instance) {
        return instance.handler;
    }

    public static ListView getListView(NeighboursListActivity instance) {
        return instance.listView;
    }

    public static boolean setCallBarScheduled(NeighboursListActivity instance, boolean scheduled) {
        return instance.callBarScheduled = scheduled;
    }

    public static Handler getRecheckHandler(NeighboursListActivity instance) {
        return instance.handler;
    }

    public static SwipeRefreshLayout getSwipeRefresh(NeighboursListActivity instance) {
        return instance.swipeRefresh;
    }

    public static void applySeekStep(NeighboursListActivity instance, int progress, Filter.FilterListener listener) {
        instance.applySeekStep(progress, listener);
    }

    public static boolean isSeekBarPending(NeighboursListActivity instance) {
        return instance.seekBarPending;
    }

    public static boolean setSeekBarPending(NeighboursListActivity instance, boolean pending) {
        return instance.seekBarPending = pending;
    }

    public static int getStepIndex(NeighboursListActivity instance, int value) {
        return instance.indexOfStep(value);
    }

    /**
     * progress must lie in 0 to seekSteps.length - 1. setMax(seekSteps.length - 1) keeps the bar
     * inside that range. The listener, which may be null, is told when the filter has finished.
     */
    public final void applySeekStep(int progress, Filter.FilterListener listener) {
        distanceSeekBar.setThumb(createSeekThumb(formatDistance(seekSteps[progress])));
        // Filtering is asynchronous, so the footer count changes later in publishResults, while
        // the thumb and the label change at once.
        adapter.getFilter().filter("" + seekSteps[progress], listener);
        distanceText.setText(formatDistance(seekSteps[progress]));
    }

    /**
     * Linear search for an exact match that returns 0 when the value is absent. Example: for steps
     * [100, 500, 1000], 1000 gives 2, while 750 or -1 give 0.
     */
    public final int indexOfStep(int value) {
        for (int i = 0; i < seekSteps.length; i++) {
            if (seekSteps[i] == value) {
                return i;
            }
        }
        return 0;
    }

    public static boolean needsLocationPermission(NeighboursListActivity instance) {
        return instance.needsLocationPermission;
    }

    public static boolean setNeedsLocationPermission(NeighboursListActivity instance, boolean needs) {
        instance.needsLocationPermission = needs;
        return needs;
    }

    public static void applyLocation(NeighboursListActivity instance, Location location) {
        instance.handleLocation(location);
    }

    /**
     * Below 1000 the meters are printed as an integer with the meter abbreviation. From 1000 up
     * the value is converted to kilometers with at most four decimals and no trailing zeros.
     * Example: 999 gives 999 plus the abbreviation, 1000 gives 1 km, and 1500 gives 1.5 km.
     * DecimalFormat uses the default locale's decimal separator.
     */
    public String formatDistance(int meter) {
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        return meter >= 1000 ? decimalFormat.format(meter * 0.001) + " " + getString(R.string.km) :
                meter + " " + getString(R.string.meter_abbrev);
    }
}
