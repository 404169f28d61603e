/*
 * Shows the branch list in a sliding-up panel over a map and keeps the two in step. onCreate
 * attaches a SupportMapFragment, asks for the map asynchronously and starts the branch fetch. The
 * map and the server reply can arrive in either order, so onMapReady and the fetch callback each
 * check that the other side is ready before calling addMarkers. addMarkers stores the markers'
 * extent in the shared bounds field. The panel listener reuses that field to refit the camera when
 * the panel settles collapsed or anchored. A row tap sets padding for the current panel state,
 * then moves the camera to that branch.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.MapCameraController;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.model.ZalbeTia;

import app.base.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ZalbeTiaOurLocationsListActivity extends BaseActivity implements OnMapReadyCallback {

    public Context context;
    public RecyclerView recyclerView;
    /**
     * Last non-empty list from the server; null until a fetch succeeds with at least one entry. It
     * is the same list object the adapter shows.
     */
    public ArrayList<ZalbeTia.SPBranch> branches;
    public LocationsAdapter locationsAdapter;
    public GoogleMap map;
    public MapCameraController mapManager;
    public SupportMapFragment mapFragment;
    /**
     * Extent of the markers placed by the last addMarkers run that found a usable position; null
     * until then. The panel listener does nothing while it is null.
     */
    public LatLngBounds bounds;
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Zoom used when centring on a tapped row. It is separate from the 17f level given to
     * mapManager in onMapReady.
     */
    public float zoom = 16f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ourlocationslist_layout);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_our_branches);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        slidingPanel = findViewById(R.id.sliding_layout);
        recyclerView = findViewById(R.id.recyclerView);

        mapManager = new MapCameraController(this.context);

        // Setup map fragment.
        mapFragment = new SupportMapFragment();
        FragmentManager fm = this.getSupportFragmentManager();
        // Running the pending transaction at once attaches the new fragment now rather than later,
        // before getMapAsync is called on it.
        fm.beginTransaction().replace(R.id.map_holder, mapFragment).commit();
        fm.executePendingTransactions();
        mapFragment.getMapAsync(ZalbeTiaOurLocationsListActivity.this);

        locationsAdapter = new LocationsAdapter((v, position) -> {
            ZalbeTia.SPBranch branch = locationsAdapter.getBranch(position);

            // Padding is set before the camera moves, so the move accounts for the inset the panel
            // currently needs.
            refreshPadding();
            LatLng branchLocation = MapUtils.parseLatLng(branch.getCoordinatesX(), branch.getCoordinatesY());
            CameraUpdate update = null;

            // When the coordinates do not parse, update stays null and that null is still passed
            // on.
            if(branchLocation != null) {
                update = CameraUpdateFactory.newLatLngZoom(branchLocation, zoom);
            }

            mapManager.animateCamera(update);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(locationsAdapter);

        // The panel starts collapsed, which matches the no-padding case in applyPadding.
        slidingPanel.setPanelState(PanelState.COLLAPSED);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {}

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // State changes are ignored until the map exists and addMarkers has computed
                // bounds.
                if (map == null || bounds == null) return;

                switch (newState) {
                    case COLLAPSED:
                    case ANCHORED:
                        // The padding is applied before the fit, so with an anchored panel all
                        // branches are framed inside the padded area.
                        applyPadding(newState);
                        // The action bar height is the edge margin, in pixels, around the fitted
                        // bounds.
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, getActionBarHeight());
                        mapManager.animateCamera(update);
                        break;

                    default:
                        break;
                }
            }
        });
        loadBranches();
    }

    // Fetches branches from server.
    public void loadBranches() {
        // Create API .
        showProgress();
        ApiClient.ZalbeTiaApi api = ApiClient.createTimeoutRetrofit(this.context).create(ApiClient.ZalbeTiaApi.class);

        // Fetch branches.
        UserSession session = UserSession.getInstance(context);
        // The session token goes with every request; the other three arguments are fixed.
        Call call = api.fetchBranches(session.getToken(), null, null, "0");
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call apiCall, Response response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    // Refresh adapter.
                    branches = (ArrayList<ZalbeTia.SPBranch>) response.body();
                    // A null or empty body leaves the list, the adapter and the map as they were.
                    if (branches != null && branches.size() > 0) {
                        locationsAdapter.setBranches(branches);

                        // Update markers.
                        if(map != null) {
                            addMarkers();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dismissProgress();
            }
        });
    }

    // Configures the map and adds markers if branches are already loaded.
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapManager.setMapFragment(mapFragment);
        mapManager.setMap(googleMap);
        mapManager.setZoomLevel(17f);

        map = googleMap;

        // setMyLocationEnabled needs the fine location permission, so the location layer is turned
        // on only when it is granted.
        if (AppPermissions.canAccessFineLocation(this)) {
            map.setMyLocationEnabled(true);
        }

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        // This later call wins, so the my-location button ends up shown.
        map.getUiSettings().setMyLocationButtonEnabled(true);

        map.setOnInfoWindowClickListener(marker -> {
        });

        // The bounds check stops a second marker pass when the fetch callback has already placed
        // them.
        if(branches != null && branches.size() > 0 && bounds == null) {
            addMarkers();
        }
    }

    // Updates the map with the branch locations.
    private void addMarkers() {
        // Clearing first means repeated calls replace markers instead of stacking them.
        map.clear();

        boolean hasLocation = false;
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Add markers to map and collect their bounds.
        for(ZalbeTia.SPBranch location : branches) {
            try {
                // Ignore entries whose X coordinate is -1.
                if (!TextUtils.isEmpty(location.getCoordinatesX()) && Double.parseDouble(location.getCoordinatesX()) != -1) {
                    LatLng position = MapUtils.parseLatLng(location.getCoordinatesX(), location.getCoordinatesY());

                    // Entries whose pair does not parse are left off the map.
                    if (position != null) {
                        MarkerOptions markerOptions = new MarkerOptions().position(position).title(location.getName());
                        builder.include(markerOptions.getPosition());

                        map.addMarker(markerOptions);
                        hasLocation = true;
                    }
                }
            }
            catch (Exception ex) { }
        }

        // LatLngBounds.Builder.build throws when nothing was included, hence the flag. For
        // example, if every branch has X "-1", no marker is added and bounds keeps its earlier
        // value.
        if(hasLocation) {
            bounds = builder.build();
            refreshPadding();

            // Create camera update.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, getActionBarHeight());
            mapManager.animateCamera(update);
        }
    }

    // Applies padding for the current panel state.
    public final void refreshPadding() {
        // Reads the panel's live state, so callers need not know which state it is in.
        applyPadding(slidingPanel.getPanelState());
    }

    // Applies correct padding for map based on panel state.
    public final void applyPadding(PanelState state) {
        // Anchored panel: add bottom padding.
        if(state == PanelState.ANCHORED) {
            // Only the anchored state reserves a bottom inset of 400. Every other state, including
            // EXPANDED, clears the insets.
            mapManager.setPadding(0, 0, 0, 400);
        }
        // Otherwise no padding.
        else {
            mapManager.setPadding(0, 0, 0, 0);
        }
    }

    // Collapses the panel first; goes back only when it is already collapsed.
    @Override
    public void onBackPressed() {
        if(slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Up goes through onBackPressed, so it collapses an open panel before leaving. True is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    // Adapter for branch locations.
    public class LocationsAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty, so the list shows no rows until setBranches is called.
         */
        public ArrayList<ZalbeTia.SPBranch> items = new ArrayList<>();
        public RowClickListener listener;

        public LocationsAdapter(RowClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ZalbeTia.SPBranch getBranch(int position) {
            return items.get(position);
        }

        public void bindBranch(LocationViewHolder viewHolder, int position) {
            ZalbeTia.SPBranch branch = items.get(position);

            viewHolder.nameView.setText(branch.getName());
            viewHolder.hoursView.setText(branch.getWorkHours());
        }

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_locations, parent, false);
            return new LocationViewHolder(view, listener);
        }

        public void setBranches(ArrayList<ZalbeTia.SPBranch> branches){
            // The list reference is stored rather than copied, so it is the activity's branches
            // object.
            items = branches;

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LocationViewHolder viewHolder = (LocationViewHolder) holder;

            bindBranch(viewHolder, position);
        }

        public class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameView, hoursView;
            public RowClickListener listener;

            public LocationViewHolder(View itemView, RowClickListener listener) {
                super(itemView);

                nameView = itemView.findViewById(R.id.tvTitle);
                hoursView = itemView.findViewById(R.id.tvTime);

                itemView.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                // The adapter position is handed to the row listener, which reads the branch back
                // through getBranch.
                this.listener.onRowClick(v, getAdapterPosition());
            }
        }
    }
}
