/*
 * Shows a live map of one chat contact's position next to the signed-in user's own position,
 * inside ChatsActivity, fed by a bound TrackingService. When the view is created it loads the
 * session's Tracking record for followerId, binds the service, registers a local broadcast
 * receiver and fills two TrackingMarker slots whose avatar icons load through Picasso with
 * retries. The listener installed in onServiceConnected moves remote positions onto the main
 * thread and into addLocationToTrail, which extends locationHistory, requests a route and moves
 * the contact's marker; the service's own fixes go through handleLocationUpdate. Menu items and
 * dialogs send, stop sharing or stop receiving tracking, editing the session's tracking map and
 * telling the service. An invalid or revoked token, or the terminated broadcast, clears the map
 * and calls finishTracking. googleMap only arrives in onMapReady, so many paths must cope with it
 * still being null.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.MainHandler;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.model.Tracking;
import com.quadatro.viva.model.TrackingToken;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.DirectionsRoute;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.services.TrackingService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import app.image.ImageLoaderHolder;

import logging.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The GoogleApiClient callbacks and the LocationListener provider methods have empty bodies, and
 * onLocationChanged changes no state. Only OnMapReadyCallback, which hands over the map, and
 * LocationSource, through which the map takes positions passed on by handleLocationUpdate, do real
 * work.
 */
public class TrackingMapFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, LocationSource {
    /**
     * Request code given to AppPermissions in requestLocationPermission.
     * onRequestPermissionsResult handles only this code and passes every other code to super.
     */
    private static final int LOCATION_REQ = 10;

    /**
     * Set by bindTrackingService and cleared by unbindTrackingService. finishTracking and
     * onDestroy can both unbind, and this flag makes sure unbindService runs only once per bind.
     */
    private boolean bound;

    /**
     * The listener this instance put on the service. unbindTrackingService compares the service's
     * listener with this reference and clears it only on a match, so a listener installed by
     * another instance stays in place.
     */
    private TrackingService.TrackingListener trackingListener;

    /**
     * Ids for the map items added in onCreateOptionsMenu and onPrepareOptionsMenu and handled in
     * onOptionsItemSelected. They are far from the ids 1, 2 and 3 that those methods use for the
     * invitation, stop-share and stop-track items, so the switch cases cannot collide.
     */
    public final int mergeLocationMenuId = 4353;
    public final int userLocationMenuId = 4354;
    public final int myLocationMenuId = 4355;
    public final int fullScreenMenuId = 4356;
    public final int mapModeMenuId = 4357;
    public final int drawRouteMenuId = 4358;

    /**
     * Slot indexes into trackingMarkers. Slot 0 is the signed-in user and slot 1 is the contact.
     * Every method that takes an index checks it with isValidMarkerIndex first.
     */
    private static final int TRACKED_USER_MARKER = 1;
    private static final int CURRENT_USER_MARKER = 0;
    /**
     * Edge length in dp of an avatar pin. onBitmapLoaded converts it to pixels before scaling the
     * downloaded bitmap.
     */
    private static final float DEFAULT_TRACKED_USER_MARKER_SIZE = 32.f;
    /**
     * Always two slots. Slot 1 stays null when contact is null at the time initTrackingMarkers
     * runs, and each marker method returns early on a null slot.
     */
    public final TrackingMarker[] trackingMarkers = new TrackingMarker[2];

    /**
     * Registered with LocalBroadcastManager in onViewCreated for the app's broadcast action and
     * the service-terminated action, and unregistered in onDestroy.
     */
    public BroadcastReceiver trackingReceiver;
    /**
     * Account id of the contact, read from the "id" argument with -1 as the default. It is the key
     * into the session's tracking map and is compared with the follower id of every service
     * callback, so callbacks about other contacts are ignored.
     */
    public long followerId;
    /**
     * The session's record for followerId, or null when the map has no entry. It decides which
     * tracking items the menu offers and whether startTrackingSession does anything.
     */
    public Tracking tracking;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It is null until the
     * asynchronous bind completes, so every caller checks it.
     */
    public TrackingService trackingService;
    /**
     * Menus are rebuilt only while fullScreen is true. fitBoundsEnabled, set by the merge item and
     * cleared by the jump items, makes each location update call zoomToBounds. visibleToUser
     * decides whether the activity is told that tracking stopped and whether finishTracking
     * presses back.
     */
    public boolean fullScreen = true, cameraFollowing, fitBoundsEnabled = false, visibleToUser;
    /**
     * Starting values only: onViewCreated replaces mapHeight and mapPadding with pixel conversions
     * of 230 dp and 48 dp, and leaving full screen reloads mapHeight from a dimension resource.
     * mapType is remembered so that onMapReady and the map-mode item apply the same type.
     */
    public int mapHeight = 230, mapPadding = 48, mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * routeInProgress blocks the route menu item while a route is shown. It is cleared when the
     * route callback gives no route, after the route's 30 s display, or when the transport mode
     * changes. followMyLocation is set in onStart so that the first own fix can center the camera.
     */
    public boolean routeInProgress = false, followMyLocation;
    /**
     * Zoom used when jumping to the contact's newest point and when jumping to the user's own
     * position.
     */
    public float defaultZoom = 17f, myLocationZoom = 16.5f;
    public ProgressDialog progressDialog;
    public DirectionsRoute directionsHelper;
    /**
     * Filled by requestTrackingTokens with the JSON text of the returned token list.
     * requestTracking then parses that text with Gson.
     */
    public TextSetting trackingTokenStore = new TextSetting();
    public ParsedResult requestParams = new ParsedResult();
    public GoogleMap googleMap;
    /**
     * Raw list of the contact's LatLng points, newest last, so each read casts its elements. It is
     * created in onViewCreated after loadTracking and before the service is bound.
     */
    public ArrayList locationHistory;
    public ImageView fullScreenButton;
    public Location lastLocation;
    /**
     * Labels for the transport spinner, built in onCreateView so they exist before onViewCreated
     * makes the adapter. Their order (driving, walking, bicycling, transit) matches positions 0 to
     * 3 in the adapter's icon switches. The selected label, lowercased, is the mode passed to
     * route requests.
     */
    public String[] transportModes;
    public Spinner transportModeSpinner;
    /**
     * Kept so that onRequestPermissionsResult can hand the same request to isPermanentlyDenied and
     * openSettingsDialog.
     */
    public AppPermissions.PermissionRequest permissionRequest;
    /**
     * Shows the route's duration and distance until its 30 s timer or onDestroy dismisses it.
     */
    public Snackbar routeSnackbar;
    public ContactInfo2 contact;
    /**
     * The callback the map registered through activate, or null after deactivate. While it is set,
     * handleLocationUpdate passes fixes to the map instead of calling updateMyLocation directly.
     */
    public OnLocationChangedListener locationListener = null;

    public TrackingMapFragment() {
        super();

        // The terminated action ends the screen: the record is reloaded, the activity is updated,
        // the map and trail are cleared and finishTracking runs. Any other action is read as a
        // message and acted on only when it concerns the current contact.
        trackingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if ("com.quadatro.viva.TRACKING_SERVICE_TERMINATED".equals(intent.getAction())) {
                        // The record is reloaded before the activity is asked to update, so that
                        // the cleared tracking state is what it reads.
                        loadTracking();
                        if (getActivity() != null && getActivity() instanceof ChatsActivity) {
                            ((ChatsActivity) getActivity()).updateTrackingStatus();

                            if (visibleToUser) {
                                ((ChatsActivity) getActivity()).onTrackingStopped();
                            }
                        }

                        if (googleMap != null) {
                            googleMap.clear();
                            if (!AppUtils.isEmptyList(locationHistory)) {
                                locationHistory.clear();
                            }
                        }

                        finishTracking();

                    } else {
                        Bundle extras = intent.getExtras();

                        // Messages whose "account_id" is not the contact's account id are ignored.
                        // So is every message while contact is still null.
                        long accountId = extras.getLong("account_id");
                        int msgType = extras.getInt("message_type");

                        if (contact != null && accountId == contact.getAccountId()) {
                            switch (msgType) {
                                case 48: //new tracking request
                                    Toast.makeText(getActivity(), getString(R.string.msg_received_new_tracking_request), Toast.LENGTH_LONG).show();
                                    // When device location is off, showGpsDisabledDialog opens the
                                    // settings prompt, which also asks for the location
                                    // permission.
                                    if (!ClipboardUtils.isLocationEnabled(getActivity())) {
                                        showGpsDisabledDialog();
                                    }
                                    break;
                                case 49: //accepted tracking request
                                    // The record must be reloaded first, because
                                    // startTrackingSession only starts when the freshly accepted
                                    // record has an active receive token. The menu is then rebuilt
                                    // to show the stop item.
                                    loadTracking();
                                    startTrackingSession();

                                    if (visibleToUser) {
                                        getActivity().supportInvalidateOptionsMenu();
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception is caught and printed here, including the null pointer from a
                    // broadcast that carries no extras, so the receiver never throws.
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * The binder is assumed to be TrackingService's LocalBinder. On connect the session is started
     * and this fragment's listener is installed. The disconnect callback only drops the service
     * reference.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            TrackingService.LocalBinder binder = (TrackingService.LocalBinder) iBinder;
            trackingService = binder.getService();

            if (trackingService != null) {
                // Background mode is switched off while this fragment is bound. Then an already
                // accepted session is started at once.
                trackingService.setBackgroundMode(false);
                startTrackingSession();

                // Assigned to both the service and the field, so that unbindTrackingService can
                // tell whether the service still holds this instance's listener.
                trackingService.listener = trackingListener = new TrackingService.TrackingListener() {
                    @Override
                    public void onTokenInvalid(final long followerId) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (followerId == TrackingMapFragment.this.followerId) {
                                            Toast.makeText(getActivity(), getString(R.string.msg_tokenexpired), Toast.LENGTH_LONG).show();
                                            if (googleMap != null) {
                                                googleMap.clear();
                                                if (!AppUtils.isEmptyList(locationHistory)) {
                                                    locationHistory.clear();
                                                }
                                            }

                                            // The map is cleared at once. 1000 ms later the record
                                            // is reloaded, the activity is told and the screen is
                                            // finished, with any exception along the way printed.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        loadTracking();
                                                        ((ChatsActivity) getActivity()).updateTrackingStatus();
                                                        if (visibleToUser) {
                                                            ((ChatsActivity) getActivity()).onTrackingStopped();
                                                        }
                                                        finishTracking();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTokenRevoked(final long followerId) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (followerId == TrackingMapFragment.this.followerId) {
                                            Toast.makeText(getActivity(), getString(R.string.tracking_stopsharinglocation, contact.getDisplayName(false)), Toast.LENGTH_LONG).show();
                                            if (googleMap != null) {
                                                googleMap.clear();
                                                if (!AppUtils.isEmptyList(locationHistory)) {
                                                    locationHistory.clear();
                                                }
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        loadTracking();
                                                        ((ChatsActivity) getActivity()).updateTrackingStatus();
                                                        if (visibleToUser) {
                                                            ((ChatsActivity) getActivity()).onTrackingStopped();
                                                        }
                                                        finishTracking();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        // The service may call from any thread, so the update is posted to the
                        // main thread.
                        MainHandler.runOnMain(() -> handleLocationUpdate(location));
                    }

                    @Override
                    public void onRemoteLocation(final long followerId, final LatLng location, final boolean addToHistory) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (followerId == TrackingMapFragment.this.followerId) {
                                            addLocationToTrail(location, addToHistory);
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            trackingService = null;
        }
    };

    /**
     * Fills slot 0 from the session's user id and avatar, and slot 1 from the contact when it is
     * loaded. The float argument ends up in BitmapDescriptorFactory.defaultMarker as the hue of
     * the fallback pin: 180 for the user and 120 for the contact.
     */
    public final void initTrackingMarkers() {
        Context context = AppUtils.getAppContext();
        long currentUserId = UserSession.getUserId(context);
        String currentUserThumb = UserSession.getSession(context).getAvatarUrl();
        this.trackingMarkers[CURRENT_USER_MARKER] = new TrackingMarker(currentUserId, currentUserThumb, 180.0F);

        if (contact != null) {
            long trackedUserId = contact.getAccountId();
            String trackedUserThumb = contact.getAvatarUrl();
            this.trackingMarkers[TRACKED_USER_MARKER] = new TrackingMarker(trackedUserId, trackedUserThumb, 120.0F);
        }
    }

    /**
     * Synchronized, so the checks and the retry increment happen together. It does nothing for a
     * bad index, an empty slot, an icon already loaded or a load in flight. retryCount caps the
     * outer attempts: calls made with counts 0, 1, 2 and 3 proceed and increment it, and the fifth
     * call sees 4 > 3 and stops. Attempts after the first also wait for a network connection.
     */
    public final synchronized void loadMarkerIcon(int markerIndex) {
        if (!isValidMarkerIndex(markerIndex)) {
            return;
        }
        final TrackingMarker trackingMarker = this.trackingMarkers[markerIndex];
        if (trackingMarker == null) {
            return;
        }
        if (trackingMarker.getIcon() != null) {
            return;
        }

        if (trackingMarker.isLoading()) {
            return;
        }

        if (trackingMarker.getRetryCount() > 3) {
            return;
        }

        if (trackingMarker.getRetryCount() > 0 && !QuadatroApplication.getInstance().isNetConnected()) {
            return;
        }

        // The pin URI is built from the marker's account id and avatar URL, and every inner retry
        // reuses this string.
        final String thumbUrl = ContactSyncUtils.buildClientPinUri(trackingMarker.getId(), trackingMarker.getImageUrl()).toString();

        // The Target is a local object and is the only reference the loader receives.
        // retryRunnable reloads the same URL into this same Target.
        final Target bitmapTarget = new Target() {
            public final Runnable retryRunnable = () -> loadInto(thumbUrl);

            public final int timeoutMs = 3000;
            public final int maxRetries = 3;
            // Counts every call to retry, whether it comes from a scaling error, a load failure or
            // the 3000 ms timeout posted in onPrepareLoad. Calls 1 to 3 reload the image, and the
            // fourth clears loading and gives up.
            public int attempts = 0;

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    // The bitmap is scaled to DEFAULT_TRACKED_USER_MARKER_SIZE converted from dp
                    // to pixels before it becomes the marker's BitmapDescriptor.
                    BitmapDrawable mapIcon = BitmapUtils.createScaledDrawable(AppUtils.getAppContext(), bitmap, AppUtils.dpToPxDensity(DEFAULT_TRACKED_USER_MARKER_SIZE));

                    trackingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapIcon.getBitmap()));
                    trackingMarker.setLoading(false);

                    // Redraws at the stored position with reloadMarker false. The icon is now set,
                    // so the redraw does not start another load.
                    drawMarker(markerIndex, trackingMarker.getPosition(), false);


                } catch (Exception e) {
                    Logger.tag("BitmapLoadError").d(e, "Error while loading bitmap");
                    retry();
                }

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                retry();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // The loading flag stops loadMarkerIcon from starting a second load for this slot.
                // A retry is posted for 3000 ms later.
                trackingMarker.setLoading(true);

                MainHandler.getInstance().postDelayed(() -> retry(), timeoutMs);
            }

            public final void loadInto(String fileUrl) {
                ImageLoaderHolder.getInstance().load(fileUrl).into(this);
            }

            public final synchronized void retry() {
                attempts++;

                if (attempts > maxRetries) {
                    trackingMarker.setLoading(false);
                    return;
                }

                // Any queued retryRunnable is removed before a new one is scheduled, so repeated
                // failures do not stack reloads in the queue.
                MainHandler.getInstance().removeCallbacks(retryRunnable);
                MainHandler.runOnMain(retryRunnable);
            }
        };

        // The outer count is raised before the load starts, so a load that never reports back
        // still uses up one of the four allowed attempts.
        trackingMarker.incrementRetryCount();
        // Picasso requires into(Target) to be called on the main thread, so the load is posted
        // there.
        MainHandler.runOnMain(() -> loadImage(thumbUrl, bitmapTarget));
    }

    public static void loadImage(String thumbUrl, Target bitmapTarget) {
        ImageLoaderHolder.getInstance()
                .load(thumbUrl)
                .into(bitmapTarget);
    }

    public final void loadAllMarkerIcons() {
        loadMarkerIcon(CURRENT_USER_MARKER);
        loadMarkerIcon(TRACKED_USER_MARKER);
    }

    /**
     * Needs the service's last own fix and at least one trail point, and otherwise does nothing.
     * The bounds cover only the newest trail point and the user's own position, and mapPadding is
     * the pixel margin. For example, own position at (10, 20) and newest trail point at (10.01,
     * 20.01) give bounds with those two points as corners.
     */
    public final void zoomToBounds() {
        Location currentLocation = getLastKnownLocation();
        if (currentLocation == null) {
            return;
        }

        if (!AppUtils.isEmptyList(locationHistory)) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LatLng locationPeer = (LatLng) locationHistory.get(locationHistory.size() - 1);

            LatLng locationMe = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            builder.include(locationPeer);
            builder.include(locationMe);
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Redraws with reloadMarker true, so a slot that still has no icon gets another icon load.
     */
    public final void refreshMarker(int markerIndex, LatLng position) {
        drawMarker(markerIndex, position, true);
    }

    public final boolean isValidMarkerIndex(int markerIndex) {
        return markerIndex >= 0 && markerIndex < this.trackingMarkers.length;
    }

    /**
     * Only stores the position. Nothing is drawn until drawMarker or refreshMarker runs.
     */
    public final void setMarkerPosition(int markerIndex, LatLng position) {
        if (!isValidMarkerIndex(markerIndex)) {
            return;
        }
        TrackingMarker trackingMarker = this.trackingMarkers[markerIndex];
        if (trackingMarker != null) {
            trackingMarker.setPosition(position);
        }
    }

    /**
     * Checks the index and the slot, then posts the map work to the main thread.
     */
    public final void drawMarker(int markerIndex, LatLng position, boolean reloadMarker) {
        if (!isValidMarkerIndex(markerIndex)) {
            return;
        }

        TrackingMarker marker = this.trackingMarkers[markerIndex];
        if (marker == null) {
            return;
        }

        MainHandler.runOnMain(() -> addOrUpdateMarker(marker, reloadMarker, markerIndex, position));
    }

    /**
     * Until the avatar icon loads, a default pin tinted with the slot's hue is drawn, and an icon
     * load is started when reloadMarker asks for one. The previous marker is removed before the
     * new one is added, so each slot keeps at most one marker on the map. Any exception, for
     * example from addMarker while googleMap is still null, is swallowed.
     */
    public final void addOrUpdateMarker(TrackingMarker trackingMarker,
                                        boolean reloadMarker, int markerIndex, LatLng position) {
        try {

            BitmapDescriptor marker = trackingMarker.getIcon();
            if (marker == null) {
                marker = BitmapDescriptorFactory.defaultMarker(trackingMarker.getIconSize());
                if (reloadMarker) {
                    loadMarkerIcon(markerIndex);
                }
            }

            if (trackingMarker.getMarker() != null) {
                trackingMarker.getMarker().remove();
            }

            MarkerOptions markerOptions =
                    new MarkerOptions()
                            .position(position)
                            .icon(marker);

            trackingMarker.setMarker(googleMap.addMarker(markerOptions));

        } catch (Exception ignored) {
        }
    }

    /**
     * Own location comes only from the bound service. The result is null before binding completes
     * or before the service has a fix.
     */
    public final Location getLastKnownLocation() {
        if (trackingService != null && trackingService.lastLocation != null) {
            return trackingService.lastLocation;
        }

        return null;
    }

    /**
     * Chooses the rationale text by context (a tracking request or another location request) and
     * returns what requestWithRationale reports.
     */
    public final boolean requestLocationPermission(boolean isTrackingRequest) {
        permissionRequest = AppPermissions.buildLocationRequest(this,
                isTrackingRequest ? R.string.permission_location_access_on_tracking_request : R.string.permission_location_access_on_sending_location_request, LOCATION_REQ);
        return AppPermissions.requestWithRationale(this, permissionRequest);
    }

    /**
     * Only a denial is acted on here: when the denial is permanent, a dialog pointing to app
     * settings opens. A grant needs no work, and the user presses send again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_REQ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                && AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
            AppPermissions.openSettingsDialog(this, permissionRequest);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map child fragment is created once per googleMap. followMyLocation is set so that
        // the first own fix centers the camera.
        if (googleMap == null) {
            followMyLocation = true;

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SupportMapFragment supportMapFragment = new SupportMapFragment();
            ft.replace(R.id.map_holder, supportMapFragment).commit();
            // Runs the commit at once, so the SupportMapFragment is attached in map_holder before
            // getMapAsync registers this fragment for onMapReady.
            fm.executePendingTransactions();
            supportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Replaces the field defaults with pixel values for the current screen density.
        mapHeight = AppUtils.dpToPx(getActivity(), 230f);
        mapPadding = AppUtils.dpToPx(getActivity(), 48f);

        directionsHelper = new DirectionsRoute();

        followerId = getArguments().getLong("id", -1);

        transportModeSpinner = getView().findViewById(R.id.sp_mode);

        // The drop-down rows show the colored mode icons. The closed spinner shows a white icon,
        // white text and the spinner arrow on the right. Any position without its own case falls
        // back to the driving icon.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, transportModes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                switch (position) {
                    case 0:
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_drive, 0, 0, 0);
                        break;
                    case 1:
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_walking, 0, 0, 0);
                        break;
                    case 2:
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_biking, 0, 0, 0);
                        break;
                    case 3:
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_transit_icon, 0, 0, 0);
                        break;
                    default:
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_drive, 0, 0, 0);
                        break;
                }

                // Padding values here are raw pixels, not dp.
                tv.setPadding(14, 0, 0, 0);
                tv.setCompoundDrawablePadding(16);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                int drawableResId = R.drawable.mode_drive_white;

                switch (position) {
                    case 0:
                        drawableResId = R.drawable.mode_drive_white;
                        break;
                    case 1:
                        drawableResId = R.drawable.mode_walking_white;
                        break;
                    case 2:
                        drawableResId = R.drawable.mode_biking_white;
                        break;
                    case 3:
                        drawableResId = R.drawable.mode_transit_white;
                        break;
                }

                tv.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv.setCompoundDrawablePadding(16);
                tv.setPadding(14, 0, 0, 0);
                tv.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, R.drawable.abc_spinner_mtrl_am_alpha, 0);
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transportModeSpinner.setAdapter(adapter);
        transportModeSpinner.bringToFront();
        transportModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Changing the mode clears the whole map, including any drawn route, and clears
            // routeInProgress so a new route can be requested. Only the contact's marker is
            // redrawn at once, from the newest trail point. The user's marker comes back with the
            // next own fix.
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                if (googleMap != null) {
                    googleMap.clear();
                }

                routeInProgress = false;
                if (!AppUtils.isEmptyList(locationHistory)) {
                    LatLng latLng = (LatLng) locationHistory.get(locationHistory.size() - 1);
                    setMarkerPosition(TRACKED_USER_MARKER, latLng);
                    refreshMarker(TRACKED_USER_MARKER, latLng);
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });
        // Placed above the map by bringToFront. It stays visible.
        transportModeSpinner.setVisibility(View.VISIBLE);

        // The contact must be loaded before initTrackingMarkers runs below, or slot 1 stays empty.
        contact = ContactSyncUtils.loadContact(getActivity(), followerId);
        fullScreenButton = getView().findViewById(R.id.full_screen);
        fullScreenButton.setVisibility(View.VISIBLE);
        fullScreenButton.setImageResource(R.drawable.ic_track_map_off);

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches lay out the activity's map container below the toolbar and then
                // invalidate the menu, because the menu methods only rebuild the menu in full
                // screen. Full screen uses all the height and hides the chat. The other mode uses
                // the tracking_screen_height dimension and shows the chat.
                if (!fullScreen) {
                    if (fitBoundsEnabled) {
                        zoomToBounds();
                    }

                    ((ChatsActivity) getActivity()).prepareMapContainer();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, R.id.tool_bar);

                    ((ChatsActivity) getActivity()).mapContainer.setLayoutParams(params);

                    fullScreen = true;
                    fullScreenButton.setImageResource(R.drawable.ic_track_map_off);
                    getActivity().invalidateOptionsMenu();
                    ((ChatsActivity) getActivity()).chatContainer.setVisibility(View.GONE);
                } else {
                    if (fitBoundsEnabled) {
                        zoomToBounds();
                    }

                    ((ChatsActivity) getActivity()).prepareMapContainer();
                    mapHeight = (int) getResources().getDimension(R.dimen.tracking_screen_height);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight);
                    params.addRule(RelativeLayout.BELOW, R.id.tool_bar);

                    ((ChatsActivity) getActivity()).mapContainer.setLayoutParams(params);

                    fullScreen = false;
                    fullScreenButton.setImageResource(R.drawable.ic_track_map_on);
                    getActivity().invalidateOptionsMenu();
                    ((ChatsActivity) getActivity()).chatContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // loadTracking must run before trackingRequestRunnable below, which opens the request
        // dialog only when there is no record.
        loadTracking();

        locationHistory = new ArrayList<LatLng>();

        // The bind is asynchronous. The session starts later, in onServiceConnected.
        bindTrackingService();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.broadcast_action));
        filter.addAction("com.quadatro.viva.TRACKING_SERVICE_TERMINATED");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trackingReceiver, filter);

        checkLocationForActiveTracking();

        // Run directly, not posted, so the request dialog appears as soon as the view is set up
        // whenever the contact has no record.
        trackingRequestRunnable.run();

        visibleToUser = true;

        // Markers are built after contact is loaded, and their icons start loading right away.
        initTrackingMarkers();

        loadAllMarkerIcons();
    }

    /**
     * Scans every record in the session on a background thread. The first record with a non-empty
     * send token and SendTrackingStatus 2 makes the UI thread show the location dialog if device
     * location is off, and the scan stops there. Any exception ends the scan without notice.
     */
    private void checkLocationForActiveTracking() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator it = UserSession.getSession(getActivity()).getTrackingMap().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        if (((Tracking) pairs.getValue()).SendTrackingToken != null && ((Tracking) pairs.getValue()).SendTrackingStatus == 2 &&
                                !TextUtils.isEmpty(((Tracking) pairs.getValue()).SendTrackingToken.Token)) {
                            //show Location Disabled Dialog
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ClipboardUtils.isLocationEnabled(getActivity())) {
                                        showGpsDisabledDialog();
                                    }
                                }
                            });

                            return;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * bound is this instance's own flag. It is set straight after the bind call.
     */
    public final void bindTrackingService() {
        Intent trackingIntent = new Intent(getActivity(), TrackingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected is called
        // later, on the main thread.
        getActivity().bindService(trackingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * The unbind is skipped when this instance is not bound. Any exception from unbinding is
     * ignored.
     */
    public final void unbindTrackingService() {
        try {
            // The listener is detached first so that service callbacks stop reaching this
            // fragment, even when the unbind itself throws.
            if (trackingService != null && trackingService.listener == trackingListener) {
                trackingService.listener = null;
            }
            if (bound) {
                getActivity().unbindService(serviceConnection);
                bound = false;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Applies the remembered map type and turns off the built-in zoom, compass and my-location
     * buttons. Making this fragment the map's LocationSource triggers activate, and the map then
     * receives fixes from handleLocationUpdate.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.setMapType(mapType);

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setLocationSource(this);

        // The button listener below flips this flag on every click that reaches the toggle.
        cameraFollowing = false;

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Location ll;
                if (!cameraFollowing && (ll = getLastKnownLocation()) != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(ll.getLatitude(), ll.getLongitude()), 16.5f);
                    TrackingMapFragment.this.googleMap.animateCamera(cu);
                } else {
                    if (AppUtils.isEmptyList(locationHistory)) {
                        return true;
                    }
                    LatLng latLng = (LatLng) locationHistory.get(locationHistory.size() - 1);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                    TrackingMapFragment.this.googleMap.animateCamera(cu);
                }
                cameraFollowing = !cameraFollowing;
                return true;
            }
        });

        if (googleMap != null) {
            // Fixes from the map's my-location layer go through the same path as direct updates.
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    updateMyLocation(location);
                }
            });
        }

        // Replays the service's last fix, so the user's marker appears without waiting for the
        // next update.
        if (trackingService != null) {
            Location mLastLocation = null;

            if (trackingService != null && trackingService.lastLocation != null) {
                mLastLocation = trackingService.lastLocation;
            }

            if (mLastLocation != null) {
                handleLocationUpdate(mLastLocation);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map after setLocationSource. From now on handleLocationUpdate hands
        // positions to the map.
        this.locationListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.locationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        new StringBuilder().append("onLocationChanged: ").append(location.getLatitude()).append(" - ")
                .append(location.getLongitude());
    }

    /**
     * Moves slot 0 and redraws it, loading its icon if needed. The first fix after onStart centers
     * the camera at zoom 16 only when no trail exists yet, and followMyLocation is cleared then.
     * With a trail, the flag stays set, but this branch never acts while the trail holds points.
     */
    public final void updateMyLocation(Location location) {
        lastLocation = location;
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();

        Logger.tag("mMap")
                .e("onMyLocationChange: " + lat + " - " + lng);

        LatLng ll = new LatLng(lat, lng);
        setMarkerPosition(CURRENT_USER_MARKER, ll);
        refreshMarker(CURRENT_USER_MARKER, ll);
        // Merge mode wins over the centering step: when fitBoundsEnabled is on, zoomToBounds
        // re-frames both users after it.
        if (followMyLocation) {
            if (AppUtils.isEmptyList(locationHistory)) {
                followMyLocation = false;
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(ll, 16);
                googleMap.animateCamera(cu);
            }
        }

        if (fitBoundsEnabled) {
            zoomToBounds();
        }
    }

    /**
     * Ids 1, 2 and 3 are the tracking items added by the menu builders. Every id, including
     * unknown ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);

        int id = menuItem.getItemId();
        switch (id) {
            case 1:
                showTrackingRequestDialog();
                return true;
            case 2:
                showStopShareTrackingDialog();
                return true;
            case 3:
                showStopReceiveTrackingDialog();
                return true;
            case mergeLocationMenuId: {
                // Merge mode stays on until one of the two jump items turns it off, so each later
                // location update re-frames both users.
                fitBoundsEnabled = true;
                zoomToBounds();
                return true;
            }
            case userLocationMenuId: {
                fitBoundsEnabled = false;
                if (!AppUtils.isEmptyList(locationHistory)) {
                    LatLng latLng = (LatLng) locationHistory.get(locationHistory.size() - 1);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom);
                    googleMap.animateCamera(cu);
                }

                return true;
            }
            case myLocationMenuId: {
                fitBoundsEnabled = false;
                Location mLocation = getLastKnownLocation();
                if (mLocation != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), myLocationZoom);
                    googleMap.animateCamera(cu);
                }

                return true;
            }
            case fullScreenMenuId: {
                // Same layout switch as the full-screen button, but the button gets the
                // btn_map_fullscreen drawables here.
                if (!fullScreen) {
                    ((ChatsActivity) getActivity()).prepareMapContainer();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, R.id.tool_bar);

                    ((ChatsActivity) getActivity()).mapContainer.setLayoutParams(params);

                    fullScreen = true;
                    fullScreenButton.setImageResource(R.drawable.btn_map_fullscreen_off);
                    getActivity().supportInvalidateOptionsMenu();
                    ((ChatsActivity) getActivity()).chatContainer.setVisibility(View.GONE);
                } else {
                    ((ChatsActivity) getActivity()).prepareMapContainer();
                    mapHeight = (int) getResources().getDimension(R.dimen.tracking_screen_height);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight);
                    params.addRule(RelativeLayout.BELOW, R.id.tool_bar);

                    ((ChatsActivity) getActivity()).mapContainer.setLayoutParams(params);

                    fullScreen = false;
                    fullScreenButton.setImageResource(R.drawable.btn_map_fullscreen_on);
                    getActivity().supportInvalidateOptionsMenu();
                    ((ChatsActivity) getActivity()).chatContainer.setVisibility(View.VISIBLE);
                }

                return true;
            }
            case mapModeMenuId: {
                // Switches between normal and satellite only. Nothing changes while the map is not
                // ready.
                if (googleMap != null) {
                    if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                        mapType = GoogleMap.MAP_TYPE_SATELLITE;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else {
                        mapType = GoogleMap.MAP_TYPE_NORMAL;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }

                return true;
            }
            case drawRouteMenuId: {
                // No new route is drawn while one is already shown, or when there is no trail. The
                // route always leads to the contact's newest point.
                if (!routeInProgress && !AppUtils.isEmptyList(locationHistory)) {
                    drawRouteTo((LatLng) locationHistory.get(locationHistory.size() - 1));
                }
                return true;
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Everything runs inside one try block, so an unattached activity or a receiver that was
        // never registered cannot stop super.onDestroy from running.
        try {

            // Clearing the active follower and token unlinks the service from this contact before
            // the fragment unbinds.
            if (trackingService != null) {
                trackingService.activeFollowerId = "";
                trackingService.activeToken = "";
            }

            if (routeSnackbar != null && routeSnackbar.isShown()) {
                routeSnackbar.dismiss();
            }
            unbindTrackingService();

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trackingReceiver);

            // Removes the keep-screen-on flag that onCreateView added.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on for as long as this fragment lives, until onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.layout_viewonmap, container, false);

        ((ChatsActivity) getActivity()).prepareMapContainer();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.tool_bar);
        ((ChatsActivity) getActivity()).mapContainer.setLayoutParams(params);

        // Must exist before onViewCreated builds the spinner adapter from it.
        transportModes = new String[]{getString(R.string.transport_mode_driving),
                getString(R.string.transport_mode_walking),
                getString(R.string.transport_mode_bicycling),
                getString(R.string.transport_mode_transit)};

        fullScreen = true;

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * These connection and provider callbacks do no work here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Out of full screen, the menu is left as super built it. With a record, a duplex record whose
     * receive token is active (status 2, non-empty) gets only the stop-track item. Otherwise the
     * menu shows stop-track or the invitation, and adds stop-share when the send token is active.
     * Without a record, only the invitation is shown. The map items follow, using orders 4 and 6
     * to 9.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        if (!fullScreen) {
            return;
        }

        menu.clear();

        if (tracking != null) {
            if (tracking.isDuplex && tracking.RecTrackingToken != null && tracking.RecTrackingStatus == 2 &&
                    !TextUtils.isEmpty(tracking.RecTrackingToken.Token)) {
                menu.add(1, 3, 3, getString(R.string.menu_stop_track));
            } else {
                if (tracking.RecTrackingToken != null && tracking.RecTrackingStatus == 2 && !TextUtils.isEmpty(tracking.RecTrackingToken.Token)) {
                    menu.add(1, 3, 3, getString(R.string.menu_stop_track));
                } else {
                    menu.add(1, 1, 1, getString(R.string.neighbors_sendinvitation)).setIcon(R.drawable.ic_tracking_white);
                }

                if (tracking.SendTrackingToken != null && tracking.SendTrackingStatus == 2 && !TextUtils.isEmpty(tracking.SendTrackingToken.Token)) {
                    menu.add(1, 2, 2, getString(R.string.menu_stop_share_location));
                }
            }
        } else {
            menu.add(1, 1, 1, getString(R.string.neighbors_sendinvitation)).setIcon(R.drawable.ic_tracking_white);
        }

        menu.add(1, mapModeMenuId, 4, getString(R.string.menu_map_mode)).setIcon(R.drawable.ic_track_mapmode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, mergeLocationMenuId, 6, getString(R.string.menu_merge_location)).setIcon(R.drawable.ic_track_merge).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, userLocationMenuId, 7, getString(R.string.menu_user_location)).setIcon(R.drawable.ic_track_hislocation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, myLocationMenuId, 8, getString(R.string.menu_mylocation)).setIcon(R.drawable.ic_track_mylocation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, drawRouteMenuId, 9, getString(R.string.menu_draw_route)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Rebuilds the same menu every time it is invalidated, so it follows changes to tracking and
     * fullScreen. Its rules must stay the same as in onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!fullScreen) {
            return;
        }

        menu.clear();

        if (tracking != null) {
            if (tracking.isDuplex && tracking.RecTrackingToken != null && tracking.RecTrackingStatus == 2 &&
                    !TextUtils.isEmpty(tracking.RecTrackingToken.Token)) {
                menu.add(1, 3, 3, getString(R.string.menu_stop_track));
            } else {
                if (tracking.RecTrackingToken != null && tracking.RecTrackingStatus == 2 && !TextUtils.isEmpty(tracking.RecTrackingToken.Token)) {
                    menu.add(1, 3, 3, getString(R.string.menu_stop_track));
                } else {
                    menu.add(1, 1, 1, getString(R.string.neighbors_sendinvitation)).setIcon(R.drawable.ic_tracking_white);
                }

                if (tracking.SendTrackingToken != null && tracking.SendTrackingStatus == 2 && !TextUtils.isEmpty(tracking.SendTrackingToken.Token)) {
                    menu.add(1, 2, 2, getString(R.string.menu_stop_share_location));
                }
            }
        } else {
            menu.add(1, 1, 1, getString(R.string.neighbors_sendinvitation)).setIcon(R.drawable.ic_tracking_white);
        }

        menu.add(1, mapModeMenuId, 4, getString(R.string.menu_map_mode)).setIcon(R.drawable.ic_track_mapmode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, mergeLocationMenuId, 6, getString(R.string.menu_merge_location)).setIcon(R.drawable.ic_track_merge).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, userLocationMenuId, 7, getString(R.string.menu_user_location)).setIcon(R.drawable.ic_track_hislocation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, myLocationMenuId, 8, getString(R.string.menu_mylocation)).setIcon(R.drawable.ic_track_mylocation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, drawRouteMenuId, 9, getString(R.string.menu_draw_route)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Opens the request dialog only when the contact has no tracking record.
     */
    public Runnable trackingRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (tracking == null) {
                showTrackingRequestDialog();
            }
        }
    };

    /**
     * The long followerId is boxed to match the map's Long keys. When there is no entry, tracking
     * becomes null.
     */
    public final void loadTracking() {
        HashMap<Long, Tracking> mp = UserSession.getSession(getActivity()).getTrackingMap();
        if (mp.containsKey(followerId)) {
            tracking = mp.get(followerId);
        } else {
            tracking = null;
        }
    }

    /**
     * The duplex box starts checked. Pressing send without fine-location access reopens this
     * dialog and asks for the permission, so the user must press send again after granting it.
     * With access, the request is sent with "T" for a checked box and "F" for an unchecked one.
     */
    private void showTrackingRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tracking_request);

        View v = getActivity().getLayoutInflater().inflate(R.layout.tracking_request_layout, null);
        TextView tvRequest = (TextView) v.findViewById(R.id.tv_request);

        final AppCompatCheckBox duplexCheckBox = v.findViewById(R.id.cb_duplex);
        duplexCheckBox.setChecked(true);

        builder.setView(v);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!AppPermissions.canAccessFineLocation(getContext())) {
                    showTrackingRequestDialog();
                    requestLocationPermission(true);
                } else {
                    requestTracking(duplexCheckBox.isChecked() ? "T" : "F");
                }
            }
        });

        builder.show();
    }

    /**
     * Works only while the service is bound. The sending token is stopped on the service and
     * removed from the record. The record is dropped from the session when it has no receive
     * token, and saved otherwise. The session is saved and the service, menu and activity are
     * refreshed, while the screen stays open.
     */
    public final void showStopShareTrackingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_stop_share_tracking));
        builder.setMessage(getString(R.string.msg_sure_stop_tracking));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (trackingService != null) {
                    trackingService.stopFollower(followerId + "", tracking.SendTrackingToken.Token);
                    tracking.SendTrackingToken = null;
                    HashMap<Long, Tracking> mp = UserSession.getSession(getActivity()).getTrackingMap();

                    if (tracking.RecTrackingToken == null) {
                        tracking = null;
                        mp.remove(followerId);
                    } else {
                        mp.put(followerId, tracking);
                    }

                    UserSession.getSession(getActivity()).saveTrackingMap(mp);
                    trackingService.updateTrackingState();
                    getActivity().supportInvalidateOptionsMenu();
                    ((ChatsActivity) getActivity()).updateTrackingStatus();
                    ((ChatsActivity) getActivity()).onTrackingStopped();
                }
            }
        });

        builder.show();
    }

    /**
     * Stops the receive token on the service. The record is dropped when it has no send token or
     * is duplex, and saved otherwise. The map is cleared and the service stops receiving.
     * finishTracking runs even when the service is not bound.
     */
    public final void showStopReceiveTrackingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_stop_receive_tracking));
        builder.setMessage(getString(R.string.msg_sure_stop_tracking));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (trackingService != null) {
                    trackingService.stopTracking(followerId + "", tracking.RecTrackingToken.Token);
                    tracking.RecTrackingToken = null;
                    HashMap<Long, Tracking> mp = UserSession.getSession(getActivity()).getTrackingMap();
                    if (tracking.SendTrackingToken == null || tracking.isDuplex) {
                        tracking = null;
                        mp.remove(followerId);
                    } else {
                        mp.put(followerId, tracking);
                    }

                    UserSession.getSession(getActivity()).saveTrackingMap(mp);
                    trackingService.updateTrackingState();

                    ((ChatsActivity) getActivity()).updateTrackingStatus();
                    ((ChatsActivity) getActivity()).onTrackingStopped();

                    if (googleMap != null) {
                        googleMap.clear();
                        if (!AppUtils.isEmptyList(locationHistory)) {
                            locationHistory.clear();
                        }
                    }

                    trackingService.receiving = false;
                }

                finishTracking();
            }
        });

        builder.show();
    }

    /**
     * The progress dialog cannot be cancelled. The network call runs on a background thread, and
     * every result is handled on the UI thread.
     */
    private void requestTracking(String duplex) {
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean success = VivaAppManager
                            .getInstance(getActivity()).requestTrackingTokens(followerId, duplex, trackingTokenStore, requestParams);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isVisible = progressDialog != null;
                            if (isVisible & progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (success) {
                                Gson gson = new Gson();
                                Type TrackingTokenListType = new TypeToken<ArrayList<TrackingToken>>() {
                                }.getType();
                                // A token whose FollowerId equals followerId becomes the send
                                // token, and any other token becomes the receive token, each with
                                // status 1. Two tokens mark the record as duplex with
                                // InvitationType 1. For example, tokens for followerId and for
                                // another id fill both sides and make it duplex. The new record
                                // replaces any existing entry in the session.
                                ArrayList<TrackingToken> listTrackingToken = gson.fromJson(trackingTokenStore.getText(), TrackingTokenListType);

                                final Tracking ss = new Tracking();
                                for (TrackingToken t : listTrackingToken) {
                                    if (t.FollowerId == followerId) {
                                        ss.SendTrackingToken = t;
                                        ss.SendTrackingStatus = 1;
                                    } else {
                                        ss.RecTrackingToken = t;
                                        ss.RecTrackingStatus = 1;
                                    }
                                }

                                if (listTrackingToken.size() == 2) {
                                    ss.isDuplex = true;
                                    ss.InvitationType = 1;
                                }

                                HashMap<Long, Tracking> mp = UserSession.getSession(getActivity()).getTrackingMap();
                                mp.put(followerId, ss);
                                UserSession.getSession(getActivity()).saveTrackingMap(mp);
                                tracking = ss;

                                Toast.makeText(getActivity(), getString(R.string.msg_invitation_sent_successfully), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.trackingreq_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the request threw, the dialog is dismissed and an error toast shown,
                    // unless the fragment has already lost its activity.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isVisible = progressDialog != null;
                            if (isVisible & progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getActivity(), getString(R.string.trackingreq_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts only for a receive token with RecTrackingStatus 2 and a non-empty value, and only
     * while the service is bound. The active follower, token and receiving flag are set at once.
     * Tracking, and sharing for duplex records, starts 3000 ms later on the main looper. It is
     * called from onServiceConnected and from the accepted-request broadcast.
     */
    public final void startTrackingSession() {
        try {
            if (tracking != null && tracking.RecTrackingToken != null && tracking.RecTrackingStatus == 2 &&
                    !TextUtils.isEmpty(tracking.RecTrackingToken.Token)) {
                if(trackingService != null) {
                    trackingService.activeFollowerId = followerId + "";
                    trackingService.activeToken = tracking.RecTrackingToken.Token;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                trackingService.startTracking(followerId, tracking.RecTrackingToken.Token);
                                if (tracking.isDuplex) {
                                    trackingService.duplex = true;
                                    trackingService.startSharing();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);

                    trackingService.receiving = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always unbinds. It leaves the screen through the activity's back press only while
     * visibleToUser is set.
     */
    public final void finishTracking() {
        unbindTrackingService();
        if (getActivity() != null && visibleToUser) {
            getActivity().onBackPressed();
        }
    }

    /**
     * BackgroundMessengerService.initialized is a static flag shared across instances: it keeps a
     * second dialog from opening while one is showing, and the dismiss listener clears it. When
     * the flag is already set, the method returns before asking for permission.
     */
    public void showGpsDisabledDialog() {
        if (BackgroundMessengerService.initialized) {
            return;
        }

        BackgroundMessengerService.initialized = true;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.msg_gps_seems_disabled_tracking_not_work_till_enable_it).setCancelable(false).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
        ).setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        ).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BackgroundMessengerService.initialized = false;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Asks for location permission with the rationale text that is not tied to a tracking
        // request.
        requestLocationPermission(false);
    }

    /**
     * With addToHistory, a point is stored only if it lies more than the threshold from the newest
     * point; the first point is always stored. For example, 15 m away means the point is dropped
     * and the map is not touched; 25 m away means it is appended. Without addToHistory, nothing is
     * stored, but the route, camera and marker still update.
     */
    public final void addLocationToTrail(LatLng location, boolean addToHistory) {
        boolean shouldUpdate = true;
        if (addToHistory) {
            if (!AppUtils.isEmptyList(locationHistory)) {
                float[] distances = new float[1];
                Location.distanceBetween(location.latitude, location.longitude,
                        ((LatLng) locationHistory.get(locationHistory.size() - 1)).latitude,
                        ((LatLng) locationHistory.get(locationHistory.size() - 1)).longitude, distances);
                new StringBuilder().append(" Distance ").append(distances[0]);

                // 20 meters
                if (distances[0] > 20f) {
                    locationHistory.add(location);
                } else {
                    shouldUpdate = false;
                }

            } else {
                locationHistory.add(location);
            }
        }

        try {
            if (googleMap != null) {
                if (!shouldUpdate) {
                    return;
                }

                String dest = ((String) transportModeSpinner.getSelectedItem()).toLowerCase();
                // A route is requested along the whole trail, using the lowercased spinner label
                // as the mode.
                directionsHelper.requestRoute(googleMap, getActivity(),
                        locationHistory, false, "en", true, dest);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : (ArrayList<LatLng>) locationHistory) {
                    builder.include(latLng);
                }

                if (fitBoundsEnabled) {
                    zoomToBounds();
                } else {
                    // The current zoom is kept when it is above 8, and defaultZoom is used
                    // otherwise. For example, zoom 12 stays 12, and zoom 5 becomes 17.
                    float zoomLevel = defaultZoom;
                    zoomLevel = googleMap != null && googleMap.getCameraPosition().zoom > 8 ?
                            googleMap.getCameraPosition().zoom : zoomLevel;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(location, zoomLevel);
                    googleMap.animateCamera(cu);
                }

                setMarkerPosition(TRACKED_USER_MARKER, location);
                refreshMarker(TRACKED_USER_MARKER, location);

                // When the trail holds just one point, a route from the user's own position to
                // that point is also drawn.
                if (locationHistory != null && locationHistory.size() == 1) {
                    drawRouteTo((LatLng) locationHistory.get(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs an own fix and a destination. A distance of 3 m or less shows a toast instead of a
     * route, and so does a NaN distance, because the comparison is negated.
     */
    public final void drawRouteTo(final LatLng destination) {
        LatLng latLng = null;

        Location currentLocation = getLastKnownLocation();
        if (currentLocation == null || destination == null) {
            return;
        }

        float[] distances = new float[1];
        latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        Location.distanceBetween(latLng.latitude, latLng.longitude, destination.latitude, destination.longitude, distances);
        if (!(distances[0] > 3f)) {
            Toast.makeText(getActivity(), getString(R.string.msg_locations_are_so_close), Toast.LENGTH_SHORT).show();
            return;
        }

        String dest = ((String) transportModeSpinner.getSelectedItem()).toLowerCase();

        // routeInProgress is set only after the request is made, because onRouteReady may be
        // called later.
        directionsHelper.requestRouteBetween(googleMap, getActivity(),
                latLng, destination, false, "en", true, dest, new RouteCallback() {
                    @Override
                    public void onRouteReady(final Polyline route, String distance, String duration) {
                        if (isAdded() && getActivity() != null) {
                            // A null route only clears routeInProgress, so the menu can try again.
                            if (route == null) {
                                routeInProgress = false;
                                return;
                            }

                            // The snackbar stays until the timer below dismisses it. It is moved
                            // to the top and pushed down by the theme's action bar height, which
                            // stays 0 if the attribute does not resolve.
                            routeSnackbar = Snackbar.make(transportModeSpinner,
                                    getString(R.string.tracking_duration_and_distance, duration, distance),
                                    Snackbar.LENGTH_INDEFINITE);
                            routeSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
                            View snackbarView = routeSnackbar.getView();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                            params.gravity = Gravity.TOP;

                            TypedValue typedValue = new TypedValue();
                            int actionBarSize = 0;
                            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                                actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                            }

                            params.setMargins(0, actionBarSize, 0, 0);
                            snackbarView.setLayoutParams(params);

                            routeSnackbar.show();

                            // After 30 s the polyline is removed from the map, the flag is cleared
                            // and the snackbar is dismissed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (route != null) {
                                        route.remove();
                                    }
                                    routeInProgress = false;
                                    routeSnackbar.dismiss();
                                }
                            }, 30 * 1000);
                        }
                    }

                    @Override
                    public void onRouteDrawn(Polyline route) {

                    }
                });

        routeInProgress = true;
    }

    /**
     * When the map's LocationSource is active, the fix goes to the map. Otherwise updateMyLocation
     * runs only while the map's my-location layer is off. A null googleMap throws, and the
     * exception is caught and printed.
     */
    public void handleLocationUpdate(Location location) {
        try {
            if (location != null) {
                if (locationListener != null) {
                    locationListener.onLocationChanged(location);
                } else {
                    if (!googleMap.isMyLocationEnabled()) {
                        updateMyLocation(location);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by drawRouteTo. Only onRouteReady does work here.
     */
    public interface RouteCallback {
        void onRouteReady(Polyline route, String distance, String duration);

        void onRouteDrawn(Polyline route);
    }

    /**
     * Also set to true in onViewCreated. This hint controls the activity notifications and the
     * back press in finishTracking.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    /**
     * State for one map slot. id and imageUrl build the avatar pin URI. iconSize is passed to
     * defaultMarker as the fallback pin's hue. icon stays null until an avatar load succeeds.
     * position is the last stored point. marker is the one currently on the map. retryCount and
     * loading control loadMarkerIcon.
     */
    public static class TrackingMarker {
        public final long id;
        public final String imageUrl;
        public final float iconSize;

        public BitmapDescriptor icon;
        public LatLng position;
        public Marker marker;

        /**
         * Counts loadMarkerIcon attempts for this slot and is never reset, so once it passes 3 no
         * further loads start.
         */
        public int retryCount;
        public boolean loading;

        public TrackingMarker(long id, String imageUrl, float iconSize) {
            this.id = id;
            this.imageUrl = imageUrl;
            this.iconSize = iconSize;
        }

        public long getId() {
            return id;
        }

        public BitmapDescriptor getIcon() {
            return icon;
        }

        public float getIconSize() {
            return iconSize;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public LatLng getPosition() {
            return position;
        }

        public Marker getMarker() {
            return marker;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void incrementRetryCount() {
            retryCount++;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setIcon(BitmapDescriptor icon) {
            this.icon = icon;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }
}
