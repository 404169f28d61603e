/*
 * Shows a Google Map in one of several modes chosen from intent extras: a single profile or branch
 * location, the branches of many partners, the branches of one partner, friends with their
 * distances, or a tap-to-pick address picker. onCreate reads the extras and starts image loads
 * into LogoTarget objects. onStart attaches a SupportMapFragment, and onMapReady then wires the
 * listeners and draws markers with whatever images have already arrived. Image loads and map
 * readiness can finish in either order: LogoTarget stores each bitmap in logoBitmaps or
 * defaultIcon and redraws markers when the map exists. Address picking reverse-geocodes on a
 * background thread and drops results for points that are no longer selected.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.CheckFriend;
import com.quadatro.viva.model.Partner;
import com.quadatro.viva.model.PartnerBranch;
import com.quadatro.viva.objects.LocationAddress;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import app.media.CircleTransformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

/**
 * Implements OnMapReadyCallback so that onStart can pass the activity itself to getMapAsync.
 */
public class ViewOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    // Configuration flags for map mode
    public boolean isProfile;
    public boolean isBranchDetails;
    public boolean isPartner;
    /**
     * Set to true only in onCreate's final else, when none of the profile, branch details,
     * partner, friend or address picker flags are set.
     */
    public boolean isBranchList = false;
    public boolean isCheckFriend;
    public boolean isAddressPicker;

    // UI Components
    public ProgressDialog processingDialog;
    /**
     * Null until onMapReady runs; LogoTarget checks it before redrawing markers, so images that
     * arrive earlier are only stored.
     */
    public GoogleMap map;
    /**
     * Holds the latest bounds update built by one of the add*Markers methods; the my-location
     * button replays it on alternate presses.
     */
    public CameraUpdate boundsUpdate;
    /**
     * In profile and branch details modes this is the single location marker; in the address
     * picker it is the marker for the last tap, whose title geocodeTask fills in.
     */
    public Marker marker;
    public Context activityContext;

    // Location & tracking
    public ArrayList pathPoints, extraPathPoints;
    public PolylineOptions pathOptions, extraPathOptions;
    /**
     * followingMyLocation flips on every my-location button press; isFirstLocation lets the
     * address picker centre the camera on the first location fix only.
     */
    public boolean followingMyLocation, isFirstLocation = true;
    public boolean isTracking = false;

    // Network & API
    public String baseUrl, requestUrl, apiUrl;
    public Timer timer;
    /**
     * Keeps a strong reference to each per-item LogoTarget. Picasso holds targets only weakly, so
     * without this list a target could be collected before its callback runs.
     */
    public final List pendingRequests = new ArrayList();

    // Data holders
    public HashMap markerIcons, logoBitmaps;
    public ArrayList branches, partners, friends;

    // Profile location data
    public String latitude = "", longitude = "", displayName = "", accountId = "";

    // Address selection
    public float selectedLatitude, selectedLongitude;
    public LocationAddress selectedAddress;

    // Image loading & UI
    public Target logoTarget;
    public Bitmap defaultIcon;
    /**
     * iconSize starts as a value in dp, and onCreate converts it to pixels once before any image
     * request uses it.
     */
    public int iconSize = 35, pendingCount = 0;
    public double boundsPadding = 0.25;

    // Threading
    public Thread geocodeThread = new Thread();

    // Counters & state
    public int loadedCount = 0;

    // UI lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_viewonmap);
        activityContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Load configuration
        baseUrl = ((QuadatroApplication) getApplicationContext()).getSecondaryDomain();
        apiUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();

        // Initialize icon size
        isPartner = getIntent().getBooleanExtra("isPartner", false);
        // The conversion must happen before the resize calls below, which all use the pixel value.
        iconSize = AppUtils.dpToPx(this, iconSize);

        // Initialize display mode flags
        isProfile = getIntent().getBooleanExtra("isPofile", false);
        isAddressPicker = getIntent().getBooleanExtra("isAddress", false);
        isBranchDetails = getIntent().getBooleanExtra("BranchDetails", false);
        isCheckFriend = getIntent().getBooleanExtra("CheckFriend", false);
        getSupportActionBar().setTitle(R.string.location);
        if (isProfile) {
            // Profile mode: Setup location marker with profile picture
            latitude = getIntent().getStringExtra("Latitude");
            longitude = getIntent().getStringExtra("Longitude");
            displayName = getIntent().getStringExtra("DisplayName");
            accountId = getIntent().getStringExtra("AccountID");
            getSupportActionBar().setTitle(getString(R.string.title_x_location, displayName));
            timer = new Timer();
            // Load profile picture from server
            requestUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain() + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&SENDER_ID=" + accountId + "&REQUESTED=MY_PROFILE_PIC&t=" + new Date().getTime();
            // An owner id of -1 marks the single image that becomes defaultIcon and the location
            // marker's icon, rather than an entry in logoBitmaps.
            logoTarget = new LogoTarget(-1);
            ImageLoaderHolder.getInstance().load(requestUrl).resize(this.iconSize, this.iconSize).transform(new CircleTransformation()).into(logoTarget);
            // Initialize location tracking polylines
            pathPoints = new ArrayList();
            pathOptions = new PolylineOptions().width(10.0f).color(Color.BLUE).geodesic(true);
            extraPathPoints = new ArrayList();
            extraPathOptions = new PolylineOptions().width(10.0f).color(Color.GREEN).geodesic(true);

        } else if (isBranchDetails) {
            // Branch details mode: Setup single branch marker
            latitude = getIntent().getStringExtra("Latitude");
            longitude = getIntent().getStringExtra("Longitude");
            displayName = getIntent().getStringExtra("DisplayName");

            long partnerId = getIntent().getLongExtra("PartnerID", 0);
            // Here t is the logo's last-modified value, so the URL changes only when the logo does
            // and a cached copy can be reused otherwise.
            String logoLastModified = getIntent().getStringExtra("LogoLastModified");

            getSupportActionBar().setTitle(getString(R.string.title_x_location, displayName));
            timer = new Timer();

            // Load partner logo
            requestUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
                    "&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partnerId + "&t=" + logoLastModified;

            logoTarget = new LogoTarget(-1);
            ImageLoaderHolder.getInstance().load(requestUrl)
                    .resize(this.iconSize, this.iconSize)
                    .transform(new CircleTransformation()).into(logoTarget);

            // Initialize tracking polylines
            pathPoints = new ArrayList();
            pathOptions = new PolylineOptions().width(10.0f).color(Color.BLUE).geodesic(true);
            extraPathPoints = new ArrayList();
            extraPathOptions = new PolylineOptions().width(10.0f).color(Color.GREEN).geodesic(true);

        } else if (isPartner) {
            // Partner branches mode: Load all partners and their branches
            getSupportActionBar().setTitle(R.string.branches);
            // partners drives the logo requests, and branches supplies the marker positions; the
            // two are joined on PARTNER_ID.
            partners = getIntent().getParcelableArrayListExtra("ListPartners");
            branches = getIntent().getParcelableArrayListExtra("ListBranchs");

            markerIcons = new HashMap();
            logoBitmaps = new HashMap();

            // Pre-load partner logos for markers
            for (Object obj : partners) {
                Partner partner = (Partner) obj;
                requestUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
                        "&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partner.PARTNER_ID +
                        "&t=" + partner.LogoLastModified;

                Target partnerTarget = new LogoTarget(partner.PARTNER_ID);
                pendingRequests.add(partnerTarget);

                ImageLoaderHolder.getInstance().load(requestUrl)
                        .resize(this.iconSize, this.iconSize)
                        .into(partnerTarget);
            }
        } else if (isCheckFriend) {
            // Friend location mode: Show friends on map
            getSupportActionBar().setTitle(R.string.available_friends);
            logoBitmaps = new HashMap();

            friends = getIntent().getParcelableArrayListExtra("CheckFriends");

            // Pre-load friend profile pictures
            for (Object obj : friends) {
                CheckFriend friend = (CheckFriend) obj;
                requestUrl = apiUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
                        "&COMMAND_ID=CP&REQUESTED=" + friend.Id +
                        "&CLIENT_ID=" + UserSession.getClientId(activityContext) +
                        "&t=" + friend.ProfilePicLastModified;

                Target friendTarget = new LogoTarget(friend.Id);
                pendingRequests.add(friendTarget);

                ImageLoaderHolder.getInstance().load(requestUrl)
                        .resize(this.iconSize, this.iconSize)
                        .transform(new CircleTransformation())
                        .into(friendTarget);
            }

        } else if (isAddressPicker) {
            // Address picker mode: Allow user to select location
            selectedLatitude = 0.0f;
            selectedLongitude = 0.0f;
            getSupportActionBar().setTitle(R.string.title_tab_screen_to_select_location);
        } else {
            // Branch list mode: Show all branches with the partner logo
            isBranchList = true;
            // The title, partner id and logo time all come from the first branch, so this mode
            // needs at least one branch in the list. Its single logo becomes the icon for every
            // branch.
            branches = getIntent().getParcelableArrayListExtra("ListBranchs");
            getSupportActionBar().setTitle(((PartnerBranch) branches.get(0)).PARTNER_NAME + " Branches");

            // Load single partner logo for all branches
            requestUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
                    "&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + ((PartnerBranch) branches.get(0)).PARTNER_ID +
                    "&t=" + ((PartnerBranch) branches.get(0)).LogoLastModified;

            logoTarget = new LogoTarget(-1);
            ImageLoaderHolder.getInstance().load(requestUrl)
                    .resize(this.iconSize, this.iconSize)
                    .into(logoTarget);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isAddressPicker) {
            // Item id 1 is the value that onOptionsItemSelected matches to confirm the picked
            // location.
            menu.add(1, 1, 1, R.string.title_select_address).setIcon(R.drawable.ic_navigation_accept_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // timer is created only in profile and branch details modes. In the other modes the call
        // throws on null, and the empty catch absorbs that so super.onDestroy still runs.
        try {
            this.timer.cancel();
            this.timer.purge();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first so that later LogoTarget callbacks and listeners see a non-null
        // map.
        this.map = googleMap;

        // Check permission and set location
        if (AppPermissions.canAccessFineLocation(this)) {
            this.map.setMyLocationEnabled(true);
        }

        // Configure map UI settings
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setAllGesturesEnabled(true);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        // Setup marker click listeners for different modes
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Profile and branch details markers open an address dialog and never reach the
                // matching below.
                if (isProfile || isBranchDetails) {
                    // Profile/Branch mode: Show location details dialog
                    showLocationDetails();
                    return;
                }
                if (isCheckFriend) {
                    // Friends are matched on the marker title against DisplayName, ignoring case.
                    // The first friend in list order whose name matches gets the chat, and this
                    // activity then finishes.
                    int i = 0;
                    while (true) {
                        if (i >= friends.size()) {
                            break;
                        } else if (marker.getTitle().equalsIgnoreCase(((CheckFriend) friends.get(i)).DisplayName)) {
                            CheckFriend checkFriend = (CheckFriend) friends.get(i);
                            Intent intent = new Intent(activityContext, ChatsActivity.class);
                            intent.putExtra("account_id", checkFriend.Id);
                            intent.putExtra("InDirect", true);
                            intent.putExtra("display_name", checkFriend.DisplayName);
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            i++;
                        }
                    }
                }

                // Branch markers are matched by looking for BRANCH_NAME inside the snippet
                // "name\nphone". The first branch in list order whose name occurs anywhere in the
                // snippet is opened.
                if (branches != null) {
                    Iterator it = branches.iterator();
                    while (it.hasNext()) {
                        PartnerBranch branch = (PartnerBranch) it.next();
                        if (marker.getSnippet().contains(branch.BRANCH_NAME)) {
                            Intent intent = new Intent(ViewOnMapActivity.this, BranchDetailsActivity.class);
                            intent.putExtra("BranchDetails", branch);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                }
            }
        });

        // Center on the first location fix in address picker mode
        if (this.map != null) {
            // In address picker mode only the first fix moves the camera, because isFirstLocation
            // is cleared before animating; later fixes leave the camera alone.
            this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (isAddressPicker && isFirstLocation) {
                        isFirstLocation = false;
                        animateCameraTo(location);
                    }
                }
            });
        }

        // latitude is filled only in profile and branch details modes, so in the other modes this
        // single-marker block is skipped.
        if ((isProfile || isBranchDetails || isPartner) && !TextUtils.isEmpty(latitude)) {
            LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            MarkerOptions options = new MarkerOptions().position(position);
            marker = this.map.addMarker(options);
            marker.setTitle(displayName);
            marker.showInfoWindow();
            // The image may have arrived before the map was ready. In that case it was only stored
            // in defaultIcon and is applied here; otherwise onBitmapLoaded sets the icon later.
            if (defaultIcon != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(defaultIcon));
            }

            // If points were collected before, they are drawn as a polyline. Otherwise the marker
            // position becomes the first point.
            if (pathPoints.size() > 0) {
                int i = 0;
                while (i < pathPoints.size()) {
                    pathOptions.add((LatLng) pathPoints.get(i));
                    i++;
                }
                this.map.addPolyline(pathOptions);
            } else {
                pathPoints.add(position);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(position).zoom(15.0f).bearing(0).tilt(20).build();
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
            followingMyLocation = false;
        }

        // Setup map listeners and interactions
        followingMyLocation = false;
        this.map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                Location myLoc;
                // Presses alternate. The first press with a fix goes to the device at zoom 14.5
                // and sets the flag; the next press goes back to the profile point at zoom 16, or
                // to boundsUpdate. Without a fix the else branch runs, but the flag still flips.
                // Returning true consumes the click, so the map's default my-location move does
                // not also run.
                if (!followingMyLocation && (myLoc = map.getMyLocation()) != null) {
                    CameraUpdate updates = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(myLoc.getLatitude(), myLoc.getLongitude()), 14.5f);
                    map.animateCamera(updates);
                } else {
                    if (isProfile || isBranchDetails) {
                        CameraUpdate updates = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 16);
                        map.animateCamera(updates);
                        marker.showInfoWindow();
                    } else if (boundsUpdate != null) {
                        map.animateCamera(boundsUpdate);
                    }
                }
                followingMyLocation = !followingMyLocation;
                return true;
            }
        });

        // Setup address picker mode with touch interaction
        if (isAddressPicker) {
            this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // The old address is cleared first, so confirming before the lookup finishes
                    // returns coordinates without a Location extra.
                    selectedAddress = null;
                    selectedLatitude = (float) latLng.latitude;
                    selectedLongitude = (float) latLng.longitude;
                    // clear() removes the previous tap marker, leaving only the new one.
                    map.clear();
                    marker = map.addMarker(new MarkerOptions().position(latLng));

                    // Cancel previous geocode thread if running
                    if (geocodeThread != null && geocodeThread.isAlive())
                        geocodeThread.interrupt();

                    // Start new geocode task to get address information
                    geocodeThread = new Thread(geocodeTask);
                    geocodeThread.start();
                }
            });
        }

        // Setup custom info window for all modes except profile
        if (!isProfile) {
            this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(final Marker marker) {
                    LinearLayout lnrLayout = new LinearLayout(activityContext);
                    lnrLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView txtTitle = new TextView(activityContext);
                    txtTitle.setTextColor(Color.BLACK);
                    txtTitle.setGravity(Gravity.CENTER);
                    txtTitle.setTypeface(null, Typeface.BOLD);
                    txtTitle.setText(marker.getTitle());
                    TextView txtSnippet = new TextView(activityContext);
                    txtSnippet.setTextColor(Color.GRAY);
                    txtSnippet.setText(marker.getSnippet());
                    lnrLayout.addView(txtTitle);
                    lnrLayout.addView(txtSnippet);

                    return lnrLayout;
                }
            });
        }

        // Load markers based on activity mode
        if (this.isPartner) {
            this.addBranchMarkers();
        } else if (this.isBranchList) {
            this.addBranchMarkersDefaultIcon();
        } else if (this.isCheckFriend) {
            this.addFriendMarkers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case android.R.id.home: // Back button
                onBackPressed();
                break;
            case 1: // Confirm selection
                // The initial 0,0 means nothing was picked.
                if (selectedLatitude != 0.0f || selectedLongitude != 0.0f) {
                    // Coordinates go back as float extras. The Location extra is included only
                    // when a geocode result was stored for the current point.
                    Intent intent = new Intent();
                    intent.putExtra("Latitude", selectedLatitude);
                    intent.putExtra("Longitude", selectedLongitude);
                    if (selectedAddress != null)
                        intent.putExtra("Location", selectedAddress);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(activityContext, R.string.msg_no_location_selected, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returns true for every item, including ones not handled by the switch.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_holder);
        // A new fragment is committed only when none is in the holder yet.
        if (mapFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mapFragment = new SupportMapFragment();
            ft.add(R.id.map_holder, mapFragment).commit();

            // Running the commit now attaches the fragment before getMapAsync is called on it.
            fm.executePendingTransactions();
            mapFragment.getMapAsync(this);
        } else if (map == null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Animates camera to a specific location
     */
    public final void animateCameraTo(Location location) {
        // Does nothing without a map or a fix. Any exception from building or animating the camera
        // is swallowed.
        if (map == null || location == null)
            return;

        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(16)       // Zoom level
                    .bearing(0)     // Camera rotation
                    .tilt(25)       // Camera tilt
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Image target that puts a loaded logo or profile picture on the map markers
     */
    public final class LogoTarget implements Target {
        public long ownerId;

        public LogoTarget(long ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
            loadedCount++;
            if (!isPartner && !isCheckFriend)
                return;
            if (map == null)
                return;
            if (getExpectedCount() != (isPartner ? partners.size() : friends.size()))
                return;
            if (isPartner)
                addBranchMarkers();
            else
                addFriendMarkers();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // In per-item modes the markers are redrawn after every tenth stored bitmap and once
            // all loads have finished. Example: with 25 partners, redraws happen at 10, at 20, and
            // when successes plus failures reach 25.
            try {
                if (isProfile || isBranchDetails) {
                    // defaultIcon is set before the marker is touched. If the marker does not
                    // exist yet, the exception is caught and onMapReady applies the stored bitmap
                    // later.
                    defaultIcon = bitmap;
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    marker.showInfoWindow();

                } else if (isPartner) {
                    logoBitmaps.put(ownerId, bitmap);

                    if (map != null) {
                        if (logoBitmaps.size() % 10 == 0 || getExpectedCount() == partners.size())
                            addBranchMarkers();
                    }
                } else if (isCheckFriend) {
                    logoBitmaps.put(ownerId, bitmap);

                    if (map != null) {
                        if (logoBitmaps.size() % 10 == 0 || getExpectedCount() == friends.size())
                            addFriendMarkers();
                    }
                } else {
                    // Branch list mode redraws every branch with the shared logo. If the map is
                    // not ready, the exception is caught and onMapReady draws with defaultIcon
                    // later.
                    defaultIcon = bitmap;
                    addBranchMarkersDefaultIcon();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        /**
         * Returns the number of finished loads, successes plus failures, in partner or friend
         * mode, and 0 in every other mode.
         */
        public final int getExpectedCount() {
            if (isPartner || isCheckFriend) {
                return logoBitmaps.size() + loadedCount;
            } else {
                return 0;
            }
        }
    }


    /**
     * Rebuilds all friend markers from scratch, so repeated calls from LogoTarget do not stack
     * duplicate markers.
     */
    public final synchronized void addFriendMarkers() {
        map.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLng lastPosition = null;
        for (CheckFriend friend : (ArrayList<CheckFriend>) friends) {
            String distanceText = "";
            LatLng position;
            try {
                // A friend at 0,0 has no known position and is skipped.
                if (friend.X != 0 || friend.Y != 0) {
                    // For a Distance of 1500 the snippet reads "1.50 km". A distance of exactly
                    // 1000 is not over the limit and reads "1000.00 m". The decimal separator
                    // follows the default locale.
                    if (friend.Distance > 1000) {
                        distanceText = String.format(Locale.getDefault(), "%.2f km", (friend.Distance / 1000));
                    } else {
                        distanceText = String.format(Locale.getDefault(), "%.2f m", (friend.Distance));
                    }
                    // X is used as the latitude and Y as the longitude.
                    position = new LatLng(friend.X, friend.Y);
                    lastPosition = position;
                } else {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            try {
                MarkerOptions options = new MarkerOptions().position(position).title(friend.DisplayName).snippet(distanceText);
                // A friend whose picture has not loaded, or failed to load, gets the default pin.
                if (logoBitmaps.containsKey(friend.Id)) {
                    options.icon(BitmapDescriptorFactory.fromBitmap((Bitmap) logoBitmaps.get(friend.Id)));
                }
                boundsBuilder.include(options.getPosition());
                map.addMarker(options);
            } catch (Exception e) {
            }
        }

        // lastPosition only records that at least one marker was added; LatLngBounds.Builder.build
        // throws when no point was included. Padding is the action bar height, and the fit waits
        // for the first camera change, after the map has a size, then removes its own listener.
        if (lastPosition != null) {
            boundsUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getActionBarHeight());
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    map.animateCamera(boundsUpdate);
                    map.setOnCameraChangeListener(null);
                }
            });
        }
    }

    /**
     * Same rebuild as addFriendMarkers, but for branches, with each icon looked up by partner id.
     */
    public final synchronized void addBranchMarkers() {
        map.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLng lastPosition = null;
        for (PartnerBranch branch : (ArrayList<PartnerBranch>) branches) {
            LatLng position;
            try {
                // Branches with an empty latitude, a latitude of -1, or coordinates that fail to
                // parse are skipped and add nothing to the bounds.
                if (TextUtils.isEmpty(branch.BRANCH_LATITUDE)) {
                    continue;
                }
                if (Double.parseDouble(branch.BRANCH_LATITUDE) == -1) {
                    continue;
                }
                position = new LatLng(Double.parseDouble(branch.BRANCH_LATITUDE), Double.parseDouble(branch.BRANCH_LONGTITUDE));
                lastPosition = position;
            } catch (Exception ignore) {
                continue;
            }

            try {
                // The snippet format "name\nphone" is what the info window click handler searches
                // for the branch name.
                MarkerOptions options = new MarkerOptions().position(position).title(branch.PARTNER_NAME).snippet(branch.BRANCH_NAME + "\n" + branch.BRANCH_PHONE);
                if (logoBitmaps.containsKey(branch.PARTNER_ID)) {
                    options.icon(BitmapDescriptorFactory.fromBitmap((Bitmap) logoBitmaps.get(branch.PARTNER_ID)));
                }
                boundsBuilder.include(options.getPosition());
                map.addMarker(options);
            } catch (Exception ignored) {
            }
        }

        if (lastPosition != null) {
            boundsUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getActionBarHeight());
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    map.animateCamera(boundsUpdate);
                    map.setOnCameraChangeListener(null);
                }
            });
        }
    }


    /**
     * Same as addBranchMarkers, except every branch uses the one shared defaultIcon, or the
     * default pin while it is null.
     */
    public final void addBranchMarkersDefaultIcon() {
        map.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLng lastPosition = null;
        for (PartnerBranch branch : (ArrayList<PartnerBranch>) branches) {
            LatLng position;
            try {
                if (TextUtils.isEmpty(branch.BRANCH_LATITUDE)) {
                    continue;
                }
                if (Double.parseDouble(branch.BRANCH_LATITUDE) == -1) {
                    continue;
                }
                position = new LatLng(Double.parseDouble(branch.BRANCH_LATITUDE), Double.parseDouble(branch.BRANCH_LONGTITUDE));
                lastPosition = position;
            } catch (Exception ignore) {
                continue;
            }
            try {
                MarkerOptions options = new MarkerOptions().position(position).title(branch.PARTNER_NAME).snippet(branch.BRANCH_NAME + "\n" + branch.BRANCH_PHONE);
                if (defaultIcon != null) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(defaultIcon));
                }
                boundsBuilder.include(options.getPosition());
                map.addMarker(options);
            } catch (Exception ignored) {
            }
        }

        if (lastPosition != null) {
            boundsUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getActionBarHeight());
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    map.animateCamera(boundsUpdate);
                    map.setOnCameraChangeListener(null);
                }
            });
        }
    }

    /**
     * Runs on geocodeThread. It copies the selected coordinates first, so the later stale check
     * compares against the exact point that was looked up.
     */
    public Runnable geocodeTask = new Runnable() {

        @Override
        public void run() {
            final float lat = selectedLatitude, lng = selectedLongitude;
            // The lookup runs off the UI thread; its result is handed to the UI thread below.
            final LocationAddress address = LocationAddress.fromCoordinates(activityContext, lat, lng);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A result for a point that is no longer selected is dropped.
                    if (lat != selectedLatitude || lng != selectedLongitude)
                        return;
                    // A null result is stored as well, which means confirming will omit the
                    // Location extra.
                    selectedAddress = address;
                    if (marker != null && selectedAddress != null) {
                        // The title is built as "Country \nCity \nDistrict Street", with the
                        // district and street each added only when non-empty.
                        StringBuilder sb = new StringBuilder("");
                        sb.append(selectedAddress.getCountry() + " \n");
                        sb.append(selectedAddress.getCity() + " \n");
                        if (!TextUtils.isEmpty(selectedAddress.getDistrict()))
                            sb.append(selectedAddress.getDistrict() + " ");
                        if (!TextUtils.isEmpty(selectedAddress.getStreet()))
                            sb.append(selectedAddress.getStreet());
                        marker.setTitle(sb.toString());
                    }
                }
            });
        }
    };


    public void showLocationDetails() {
        // The progress dialog is shown on the UI thread before the background lookup starts, and
        // it is dismissed when the result is posted back.
        processingDialog = ProgressDialog
                .show(activityContext, null, getString(R.string.msg_progressing), false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
                    return;
                // The address lookup runs on a new background thread. Parsing latitude and
                // longitude here relies on the emptiness check just above.
                final LocationAddress address = LocationAddress.fromGoogleApi(activityContext,
                        Double.parseDouble(latitude), Double.parseDouble(longitude));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (processingDialog != null && processingDialog.isShowing())
                            processingDialog.dismiss();
                        try {
                            // A null address simply closes the progress dialog with no dialog or
                            // message.
                            if (address != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                                builder.setTitle(getString(R.string.title_location_details));
                                // The message lists country and city, then area and street lines
                                // only when non-empty. Example: "Country:  X\nCity:  Y\nStreet:
                                // Z" when there is no district.
                                StringBuilder sb = new StringBuilder();
                                sb.append(getString(R.string.Country) + ":  " + address.getCountry() + "\n");
                                sb.append(getString(R.string.city) + ":  " + address.getCity());
                                if (!TextUtils.isEmpty(address.getDistrict()))
                                    sb.append("\n" + getString(R.string.area) + ":  " + address.getDistrict());
                                if (!TextUtils.isEmpty(address.getStreet()))
                                    sb.append("\n" + getString(R.string.street) + ":  " + address.getStreet());
                                builder.setMessage(sb.toString());
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                            }
                        } catch (Exception ex) {
                            // This code is already on the UI thread, so runOnUiThread runs the
                            // toast immediately instead of queuing it.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (processingDialog != null && processingDialog.isShowing())
                                        processingDialog.dismiss();
                                    Toast.makeText(activityContext, getString(R.string.msg_try_again_later),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });
            }
        }).start();
    }

}
