/*
 * Shows a paged, searchable list of catalog partners for one country and opens branch, sub-partner
 * or product screens when a row is tapped. Every list load goes through loadPartners, which reads
 * the current filter drawer selections, calls the repository search and, in its callback, replaces
 * or appends rows depending on loadMode. The page, loading, loadingMore and endReached fields are
 * the shared paging state that search, swipe refresh, the endless scroll listener and drawer close
 * reset or advance. The drawer's choice and distance items are filled by loadCategoryTypes,
 * loadCategories and loadSettings, each guarded by its own in-flight flag. A GoogleApiClient
 * connected in onStart and disconnected in onStop supplies the last known location that the
 * distance filter needs.
 */
package com.quadatro.viva.activities.services.catalog;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.ChoiceFilter;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.DistanceFilter;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.FilterAction;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.FilterActionListener;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.FilterItem;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.PriceFilter;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppPermissions.PermissionRequest;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.Category;
import com.quadatro.viva.model.CategoryType;
import com.quadatro.viva.model.PreviewPartner;
import com.quadatro.viva.model.Settings;
import com.quadatro.viva.objects.NamedItem;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.MenuItemCompat;
import ui.list.EndlessScrollListener;
import ui.list.PartnerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements the swipe-refresh and GoogleApiClient callbacks registered in onCreate;
 * onLocationChanged is also called directly from onConnected with the last known location.
 */
public class PartnerPreviewListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set to this activity in onCreate and used as the context for dialogs, toasts and repository
     * calls, including from async callbacks.
     */
    public Context context;

    /**
     * Allows exactly one automatic retry after a 401 from the partner search; once used it stays
     * false for the life of this activity, so a later 401 goes to the no-partners dialog.
     */
    public boolean retryAllowed = true;

    public ImageView upButton;
    public SearchView searchView;
    /**
     * Chosen in onCreate from the dark-mode check and reused when the search view expands, to tint
     * the up button.
     */
    public int searchTextColor, searchHintColor;
    public EditText searchEditText;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by openBranchDisplay and openSubPartners; each call replaces it with a new
     * non-cancelable dialog that its own callback dismisses.
     */
    public ProgressDialog loadingDialog;

    // Current list page
    public int pageSize = 20;
    /**
     * Sent to the search as-is; it starts at 1 and the load-more handler adds pageSize to it, so
     * successive loads send 1, 21, 41 and so on.
     */
    public int page = 1;
    /**
     * Reported to the endless scroll listener as its loading state; it is cleared in the LoadMore
     * success branch and in endLoadMore.
     */
    public boolean loadingMore = false;
    /**
     * Set only when a LoadMore response is empty, and reported to the scroll listener as the last
     * page; every reset to page 1 clears it.
     */
    public boolean endReached = false;
    /**
     * Decides how the next response is applied: Start hides the list behind the progress bar and
     * shows a dialog when empty, Refresh replaces rows and toasts when empty, LoadMore appends
     * rows.
     */
    public VivaRepository.ListMode loadMode = VivaRepository.ListMode.Start;

    /**
     * Guards loadPartners against overlapping requests and stops the menu button from opening the
     * filter drawer; it is set before the request and cleared in both callbacks unless the
     * activity is finishing.
     */
    public boolean loading = false;

    public RecyclerView recyclerView;
    public TextView emptyText;
    public ProgressBar progressBar;

    // Current data
    public String environmentKey = "VIVA";
    public AddressCountry country;
    /**
     * Read from an int extra with -1 as the default and forwarded to product and sub-partner
     * screens.
     */
    public Integer categoryType;
    /**
     * Becomes null when the regionID extra is absent (read as -1), so no region is sent to the
     * search.
     */
    public Long regionId;
    /**
     * Selects both the row-tap behaviour (1 opens branches, 2 and 3 open products) and whether the
     * basket menu appears (only 2).
     */
    public int highlightedCategoryType;
    public String keyword;
    /**
     * Holds only the rows from the most recent response, not everything the adapter shows.
     */
    public ArrayList<PreviewPartner> partners;
    public PartnerAdapter adapter;

    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public LinearLayout drawerContainer;
    public ProductFilterMenu catalogFilters;

    // Filter's data
    public boolean loadingSettings, loadingCategoryTypes;
    /**
     * Latest server data and the NamedItem options built from it for the two choice filters; each
     * successful load replaces these lists rather than appending.
     */
    public ArrayList<CategoryType> categoryTypes = new ArrayList<>();
    public ArrayList<NamedItem> categoryTypeOptions = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();
    public ArrayList<NamedItem> categoryOptions = new ArrayList<>();
    public Settings settings = null;

    // GPS
    public GoogleApiClient apiClient;
    public Location location = null;
    public PermissionRequest permissionRequest;

    // The filter that the user clicked on last time
    public long lastCategoryTypeId, lastCategoryId;
    public boolean loadingCategories;

    // The filter state that was applied to the list
    public long savedCategoryTypeId = 0, savedCategoryId = 0;
    public int savedPriceMin = 0, savedPriceMax = 0, savedDistance = 0;

    public Menu menu;
    public MenuItem basketMenuItem;

    public TextView basketCountView;
    /**
     * Set when the user confirms the settings dialog after a denial, so the next onStart re-checks
     * location access instead of connecting straight away.
     */
    public boolean pendingSettingsCheck = false;
    /**
     * Raw list from the repository's product cache; only its size is used, for the badge.
     */
    public ArrayList basketItems;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            apiClient.connect();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the end-side filter drawer first, so back does not leave the screen while filters
        // are open.
        if(drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Dialog for an empty Start load or a failed load; its OK button decides whether to leave the
     * screen.
     */
    public final void showNoPartnersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.nopartnersfound));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves only when the adapter is absent or the last response list is null or
                // empty; since partners holds just the last response, this tests that response,
                // not the rows already on screen.
                if (adapter == null || partners == null || partners.size() == 0) {
                    onBackPressed();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads the last known fused location once per connection if either fine or coarse
        // permission is held; a null result leaves the previous location in place.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (loc != null) {
                onLocationChanged(loc);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_grid);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);

        getSupportActionBar().setTitle("");

        // Initialize the GPS service
        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // Get drawer components
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerContainer = findViewById(R.id.drawer);

        upButton = findViewById(R.id.up);
        // While the search view is expanded, the up button collapses it instead of leaving the
        // screen.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchView.isIconfiedByDefault() && !searchView.isIconified()){
                    searchView.onActionViewCollapsed();
                }
                else{
                    onBackPressed();
                }

            }
        });

        swipeRefresh = findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.primaryColor);
        swipeRefresh.setOnRefreshListener(this);

        int offset = getResources().getDimensionPixelSize(R.dimen.indicator_end_target);
        swipeRefresh.setProgressViewEndTarget(true, offset);

        int start = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        int end = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        swipeRefresh.setProgressViewOffset(true, start, end);

        // country.Id and country.MallId are read for every repository call below, so this screen
        // expects a Country extra.
        country = getIntent().getParcelableExtra("Country");
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        // An absent or empty EnvironmentKey falls back to VIVA, which also picks the session-token
        // refresh path on a 401.
        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }

        categoryType = getIntent().getIntExtra("categoryType", -1);
        regionId = getIntent().getLongExtra("regionID", -1);

        highlightedCategoryType = getIntent().getIntExtra("HighlightedCategoryType", -1);
        // -1 is the sentinel for no region; turning it into null makes loadPartners and
        // openSubPartners send no region at all.
        if (regionId == -1) {
            regionId = null;
        }
        context = this;
        EditText et_search = findViewById(R.id.et_search);
        // Hides the layout's plain search field; the SearchView below is the one used.
        et_search.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recyclerView);
        emptyText = findViewById(R.id.text_empty);
        searchView = findViewById(R.id.search_view);
        // Text and hint colours swap with the theme so the query stays readable in both.
        if(!AppUtils.isDarkMode(context)) {
            searchTextColor = getResources().getColor(R.color.call_darker_gray);
            searchHintColor = getResources().getColor(R.color.grey);
        }
        else{
            searchTextColor = getResources().getColor(R.color.white);
            searchHintColor = getResources().getColor(R.color.call_darker_gray);
        }

        // Lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(searchTextColor);
        searchEditText.setHintTextColor(searchHintColor);
        int paddingIcon = AppUtils.dpToPx(this, 35);
        // Adds 35 dp to the left value so the text clears the magnifier icon; the values come from
        // the view's position getters, which are still zero before layout, giving roughly (35 dp,
        // 0, 0, 0).
        searchEditText.setPadding(searchEditText.getLeft()+paddingIcon, searchEditText.getTop(),
                searchEditText.getRight(), searchEditText.getBottom());

        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setColorFilter(searchTextColor);

        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(searchTextColor);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query restarts paging at page 1 in Refresh mode so results replace
                // the current rows; setRefreshing is posted so the spinner shows even before the
                // widget has been laid out.
                keyword = query;
                loadMode = VivaRepository.ListMode.Refresh;
                page = 1;
                endReached = false;
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                    swipeRefresh.setRefreshing(true);
                    }
                });

                loadPartners();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text reloads, and only when a keyword was active; typing alone
                // never searches, and clearing when no keyword is set does nothing.
                if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(keyword)) {
                    keyword = "";
                    loadMode = VivaRepository.ListMode.Refresh;
                    page = 1;
                    endReached = false;
                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });

                    loadPartners();
                }

                return false;
            }
        });

        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final SearchView changedView = (SearchView) v;

                // When expanded, after a 10 ms delay the search view gets its background and both
                // it and the up button are raised above their siblings; when collapsed the
                // background goes transparent and the up arrow returns to white.
                if(changedView.isIconfiedByDefault() && !changedView.isIconified()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upButton.setColorFilter(searchTextColor);
                            changedView.setBackgroundColor(getResources().getColor(R.color.search_view_bg_color));
                            changedView.bringToFront();
                            upButton.bringToFront();
                        }
                    }, 10);
                }
                else {
                    changedView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    upButton.setColorFilter(getResources().getColor(R.color.white));
                }
            }
        });

        // Item decoration values in pixels: 85 dp and 10 dp converted for this screen's density.
        int distance = AppUtils.dpToPx(this, 85);
        int spacing = AppUtils.dpToPx(this, 10);

        adapter = new PartnerAdapter(this, new RowClickListener() {

            @Override
            public void onRowClick(View v, int rowIndex) {
                // Looks the row up in the adapter, not in partners, because partners holds only
                // the last response.
                PreviewPartner partner = adapter.getPartner(rowIndex);

                // Values other than 1, 2 and 3 make a row tap do nothing.
                switch (highlightedCategoryType) {
                    case 1:
                        // Open branches display
                        if (partner.HasSubPartner) {
                            openSubPartners(partner);
                        } else {
                            openBranchDisplay(partner);
                        }
                        break;

                    case 2:
                    case 3:
                        // Open products display
                        Intent intent = new Intent(context, ProductPreviewListActivity.class);
                        intent.putExtra("Country", country);
                        intent.putExtra("EnvironmentKey", environmentKey);

                        intent.putExtra("categoryType", categoryType);
                        intent.putExtra("HighlightedCategoryType", highlightedCategoryType);

                        intent.putExtra("PartnerID", partner.Id);
                        // Forwards the active keyword, which may be null or empty.
                        intent.putExtra("Keyword", keyword);
                        startActivity(intent);
                        break;
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(this, distance, spacing));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onAtTopChanged(boolean isAtTop) {
                // Pull-to-refresh is enabled only while the list is at its top, so swiping down
                // mid-list scrolls instead of refreshing.
                swipeRefresh.setEnabled(isAtTop);
            }

            @Override
            public void onBottomVisibilityChanged(boolean isVisible, boolean isAtBottom) {

            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public void loadMore() {
                loadingMore = true;
                loadMode = VivaRepository.ListMode.LoadMore;
                page += pageSize;

                loadPartners();
            }
        });

        // This first load runs before catalogFilters is built, so every find*Filter helper returns
        // a newly built default filter and the request uses its values.
        loadMode = VivaRepository.ListMode.Start;
        loadPartners();
        // Both loads run silently (false) so no toast appears at startup; they prepare the
        // category type and distance filters ahead of the first drawer open.
        loadCategoryTypes(false);
        loadSettings(false);

        // Ids 1 to 4 are the map keys that findCategoryTypeFilter, findCategoryFilter,
        // findPriceFilter and findDistanceFilter look up, so an id changed here must change in the
        // matching helper; the LinkedHashMap keeps this insertion order for the menu.
        LinkedHashMap items = new LinkedHashMap<>();

        NamedItem categoryTypeFilter = new ChoiceFilter();
        categoryTypeFilter.setItemId(1L);
        categoryTypeFilter.setItemName(getString(R.string.category_type));
        items.put(1L, categoryTypeFilter);

        NamedItem categoryFilter = new ChoiceFilter();
        categoryFilter.setItemId(2L);
        categoryFilter.setItemName(getString(R.string.category));
        items.put(2L, categoryFilter);

        PriceFilter priceFilter = new PriceFilter("USD", 0, 0);
        priceFilter.setItemId(3L);
        priceFilter.setItemName(getString(R.string.price));
        // The price filter needs no server data, so it is valid at once; the others become valid
        // when their loads succeed.
        priceFilter.setValid(true);
        items.put(3L, priceFilter);

        NamedItem distanceFilter = new DistanceFilter();
        distanceFilter.setItemId(4L);
        distanceFilter.setItemName(getString(R.string.distance));
        items.put(4L, distanceFilter);

        catalogFilters = new ProductFilterMenu(this, items);
        drawerContainer.addView(catalogFilters.createView());
        catalogFilters.setListener(new FilterActionListener() {
            @Override
            public boolean onFilterItemClick(FilterItem item) {
                // Runs when a filter row is tapped; it returns true after starting a load, showing
                // a toast or asking for location access, and false otherwise.
                switch (item.getType()) {
                    case SINGLE_CHOICE: {
                        if (item.getItemId() == 1) {
                            // An invalid category type filter means its options have not arrived,
                            // so tapping it retries the load with user messages.
                            if (!item.isValid()) {
                                // The category type filter
                                loadCategoryTypes(true);
                                return true;
                            }
                        } else if (item.getItemId() == 2) {
                            // The category filter:
                            long selectedCategoryType = findCategoryTypeFilter().getSelectedId();

                            // The category type filter is required:
                            if (selectedCategoryType == 0) {
                                categories = new ArrayList<>();
                                categoryOptions = new ArrayList<>();
                                lastCategoryId = 0;

                                findCategoryFilter().setOptions(null);
                                findCategoryFilter().setValid(false);

                                Toast.makeText(context, R.string.msg_select_category_type, Toast.LENGTH_LONG).show();

                                return true;
                            }

                            // Reloads when the options never arrived, or when categories exist but
                            // were loaded for another type; e.g. options loaded for type 3 while
                            // type 5 is selected.
                            if (!item.isValid() || (!AppUtils.isEmptyList(categories) && lastCategoryId != selectedCategoryType)) {
                                loadCategories(true);
                                return true;
                            }

                            // Options loaded but empty mean this category type has no
                            // sub-categories.
                            if (AppUtils.isEmptyList(findCategoryFilter().getOptions())) {
                                Toast.makeText(context, R.string.msg_no_sub_category, Toast.LENGTH_LONG).show();
                                return true;
                            }
                        } else if (item.getItemId() == 4) {
                            // The distance filter:
                            if (!item.isValid()) {
                                loadSettings(true);
                                return true;
                            }
                        }
                    }
                    break;

                    case DISTANCE: {
                        // Distance rows first go through the location permission request and then
                        // the location-service check; if either call returns true the click
                        // returns true straight away.
                        if (requestLocationPermission()) {
                            return true;
                        }

                        if (MapUtils.ensureLocationEnabled((Activity) context, 4)) {
                            return true;
                        }
                    }
                    break;

                    default:
                        break;
                }

                return false;
            }

            @Override
            public void onFilterAction(FilterAction action, FilterItem item) {
                switch (action) {
                    case BTN_DONE:
                        // Confirming a different category type clears the chosen category and its
                        // options; new categories load silently only for a real type, not for 0.
                        if (item.getItemId() == 1) {
                            // Changed the category type
                            long selectedCategoryType = findCategoryTypeFilter().getSelectedId();
                            if (selectedCategoryType != lastCategoryTypeId) {
                                // Reset the category filter
                                lastCategoryId = 0;
                                findCategoryFilter().setOptions(null);
                                findCategoryFilter().setSelectedId(0);
                                findCategoryFilter().setValid(false);

                                categories = new ArrayList<>();
                                categoryOptions = new ArrayList<>();
                                if (selectedCategoryType != 0) {
                                    loadCategories(false);
                                }

                                lastCategoryTypeId = selectedCategoryType;
                            }
                        }
                        break;

                    case BTN_RESET_CONFIRMED:
                        // Reset the category filter
                        lastCategoryId = 0;
                        findCategoryFilter().setOptions(null);
                        findCategoryFilter().setValid(false);
                        lastCategoryTypeId = 0;
                        break;

                    case FILTER_ICON:
                            // The filter icon inside the drawer closes it, which runs
                            // onDrawerClosed below.
                            if(drawerLayout.isDrawerOpen(Gravity.END)) {
                                drawerLayout.closeDrawer(Gravity.END);
                            }
                        break;

                    default:
                        break;
                }
            }
        });

        // Drawer listener: opening disables pull-to-refresh, closing applies the filter selections
        // to the list.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AppUtils.hideSoftKeyboard(drawerContainer);

                // resetAllItems runs before the comparison, so matchesSavedFilter sees the
                // selections as they stand after it.
                catalogFilters.resetAllItems();
                swipeRefresh.setEnabled(true);

                // Reload only if the selected filter differs from the filter that was applied to the list
                if (!matchesSavedFilter()) {
                    loadMode = VivaRepository.ListMode.Refresh;

                    page = 1;
                    endReached = false;

                    swipeRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(true);
                        }
                    });

                    loadPartners();
                }

                // Save a copy of the active filter that can then be checked if another filter was selected
                saveFilterState();
            }
        };

        // The toggle is synced and registered as the drawer listener so its open and close hooks
        // above run.
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The filter item id Menu.FIRST + 100 is matched again in onOptionsItemSelected.
        MenuItem mi = menu.add(0, Menu.FIRST + 100, 0, R.string.filters);
        mi.setIcon(R.drawable.ic_action_filter_vertical);
        mi.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The basket exists only for highlighted category type 2; otherwise basketCountView stays
        // null and updateBasketBadge skips the badge.
        if (highlightedCategoryType == 2) {
            getMenuInflater().inflate(R.menu.catalog_basket_menu, menu);
            this.menu = menu;
            basketMenuItem = menu.findItem(R.id.basket);
            View view = MenuItemCompat.getActionView(basketMenuItem);


            // A custom action view does not deliver clicks to onOptionsItemSelected by itself, so
            // its click is forwarded through performIdentifierAction to reach the basket branch
            // there.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PartnerPreviewListActivity.this.menu.performIdentifierAction(basketMenuItem.getItemId(), 0);
                }
            });
            FrameLayout layout = (FrameLayout) MenuItemCompat.getActionView(basketMenuItem);
            basketCountView = layout.findViewById(R.id.tv_pts);

        }

        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stored; the next loadPartners sends it when a distance is selected.
        this.location = location;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case Menu.FIRST + 100:
                // The filter button toggles the drawer but will not open it while a partner load
                // runs, matching the lock set by updateDrawer.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else if (!loading) {
                    drawerLayout.openDrawer(Gravity.END);
                } else {
                    Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            case 1:
                // Opens the messenger; FLAG_ACTIVITY_CLEAR_TOP closes activities above it when it
                // already runs in the task.
                Intent intent=new Intent(this,MessengerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            default:
                // The basket, also reached through its action view, only shows a coming-soon
                // notice and consumes the click.
                if (id == R.id.basket) {
                    AppUtils.showFeatureComingSoon(context);
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 in Refresh mode; the widget already shows its own
        // spinner here, so nothing is posted.
        page = 1;
        endReached = false;
        loadMode = VivaRepository.ListMode.Refresh;
        loadPartners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Request code 10 comes from requestLocationPermission.
            case 10: {
                // If the request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // After the grant, this connects only when ensureLocationEnabled returns false.
                    if (!MapUtils.ensureLocationEnabled(this, 4)) {
                        apiClient.connect();
                    }
                } else {
                    // When AppPermissions.isPermanentlyDenied reports true, the settings dialog is
                    // shown and confirming it sets pendingSettingsCheck so onStart re-checks
                    // access on return; otherwise a denial does nothing more.
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        AppPermissions.showSettingsDialog(this, permissionRequest,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        pendingSettingsCheck = true;
                                    }
                                }, null);
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Loads the partner's default branch behind a blocking dialog and opens the branch display
     * with it; a null branch or a failure only shows a retry toast.
     */
    public void openBranchDisplay(PreviewPartner partner) {
        loadingDialog = ProgressDialog.show(context, null , getString(R.string.processing), true, false);

        VivaRepository.getInstanceForEnvironment(context, environmentKey).getBranch(
                this.country.Id,
                String.valueOf(partner.Id),
                String.valueOf(partner.DefaultBranchId),
                new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int status, Object result) {
                        onBranchLoaded(status, (Branch) result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                    }

                    void onBranchLoaded(int status, Branch branch) {
                        // A finishing activity skips dismissing the dialog and navigating.
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (branch != null) {
                            Intent intent = new Intent(context, BranchDisplayActivity.class);
                            intent.putExtra("Country", country);
                            intent.putExtra("EnvironmentKey", environmentKey);
                            intent.putExtra("PartnerID", partner.Id);
                            intent.putExtra("BranchDetails", branch);
                            intent.putExtra("HighlightedCategoryType", highlightedCategoryType);
                            intent.putExtra("PartnerName", partner.Name);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );
    }

    public final synchronized void loadCategories(final boolean loadMessageToUser) {
        // Overlapping calls are rejected by loadingCategories, which every path (offline, failure,
        // response) clears again; loadMessageToUser is true for taps and false for background
        // loads.
        if (loadingCategories) {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }
            return;
        }

        loadingCategories = true;

        // Get the selected category type
        long categoryTypeId = findCategoryTypeFilter().getSelectedId();
        if(AppUtils.isOnlineNotRoaming(context)) {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }

            VivaRepository.getInstance(context).getCategories(country.Id, categoryTypeId, new VivaRepository.ResultCallback2() {
                @Override
                public void onResponse(int status, Object result) {
                    onCategoriesLoaded(status, (ArrayList<Category>) result);
                }

                @Override
                public void onFailure(Exception exception) {
                    loadingCategories = false;
                }

                void onCategoriesLoaded(int status, ArrayList<Category> result) {
                    // Any status other than 200 leaves the previous options and validity as they
                    // were.
                    if (status == 200) {
                        categories = result;
                        categoryOptions = new ArrayList<>();
                        if (!AppUtils.isEmptyList(result)) {
                            for (Category category : result) {
                                categoryOptions.add(new NamedItem(category.Id, category.Name));
                            }
                        }

                        // Records which category type these options belong to; onFilterItemClick
                        // compares it with the selection to detect a stale list.
                        lastCategoryId = categoryTypeId;

                        ChoiceFilter categoryFilter = findCategoryFilter();
                        categoryFilter.setOptions(categoryOptions);
                        categoryFilter.setSelectedId(0);
                        categoryFilter.setValid(true);
                    }
                    loadingCategories = false;
                }
            });
        } else {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
            }
            loadingCategories = false;
        }
    }

    public final synchronized void loadCategoryTypes(final boolean loadMessageToUser) {
        // Same guarded pattern as loadCategories, scoped by country and highlightedCategoryType;
        // success resets the selection to 0 and marks the filter valid.
        if (loadingCategoryTypes) {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }
            return;
        }

        loadingCategoryTypes = true;

        if(AppUtils.isOnlineNotRoaming(context)) {

            if(loadMessageToUser){
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }

            VivaRepository.getInstance(context).getCategoryTypes(country.Id, highlightedCategoryType, new VivaRepository.ResultCallback2() {
                @Override
                public void onResponse(int status, Object result) {
                    onCategoryTypesLoaded(status, (ArrayList<CategoryType>) result);
                }

                @Override
                public void onFailure(Exception exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }

                    loadingCategoryTypes = false;
                }

                void onCategoryTypesLoaded(int status, ArrayList<CategoryType> result) {
                    if (status == 200) {
                        categoryTypes = result;
                        categoryTypeOptions = new ArrayList<>();
                        if (!AppUtils.isEmptyList(result)) {
                            for (CategoryType categoryType : result) {
                                categoryTypeOptions.add(new NamedItem(categoryType.Id, categoryType.Name));
                            }
                        }
                        ChoiceFilter categoryTypeFilter = findCategoryTypeFilter();
                        categoryTypeFilter.setOptions(categoryTypeOptions);
                        categoryTypeFilter.setSelectedId(0);
                        categoryTypeFilter.setValid(true);
                    }
                    loadingCategoryTypes = false;
                }
            });
        } else {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
            }

            loadingCategoryTypes = false;
        }
    }

    public final synchronized void loadSettings(final boolean loadMessageToUser) {
        // Same guarded pattern; fetches the country settings that give the distance filter its
        // range.
        if (loadingSettings) {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }
            return;
        }

        loadingSettings = true;

        if(AppUtils.isOnlineNotRoaming(context)) {

            if(loadMessageToUser){
                Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
            }

            VivaRepository.getInstance(context).loadSettings(country.Id, new VivaRepository.ResultCallback2() {
                @Override
                public void onResponse(int status, Object result) {
                    onSettingsLoaded(status, (Settings) result);
                }

                @Override
                public void onFailure(Exception exception) {
                    loadingSettings = false;
                }

                void onSettingsLoaded(int status, Settings result) {
                    if (status == 200) {
                        settings = result;

                        DistanceFilter distanceFilter = findDistanceFilter();
                        distanceFilter.setMin(0);
                        // Example: MaxRadiusMeter 10000 and Step 500 give a range of 0 to 10000 in
                        // steps of 500, with current reset to 0 so no distance is sent until the
                        // user picks one.
                        distanceFilter.setMax(result.MaxRadiusMeter);
                        distanceFilter.setStep(result.Step);
                        distanceFilter.setCurrent(0);
                        distanceFilter.setValid(true);
                    }
                    loadingSettings = false;
                }
            });
        } else {
            if (loadMessageToUser) {
                Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
            }

            loadingSettings = false;
        }
    }

    public final ChoiceFilter findCategoryFilter() {
        // Each lookup returns the live drawer item under its fixed key, or a new throwaway filter
        // when the menu or key is absent, so callers never get null but writes to the fallback are
        // lost.
        if(catalogFilters != null && catalogFilters.getFilterItems() != null){
            if(catalogFilters.getFilterItems().containsKey(2L)) {
                return  (ChoiceFilter)catalogFilters.getFilterItems().get(2L);
            }
        }

        return new ChoiceFilter(null, 0L);
    }

    public final ChoiceFilter findCategoryTypeFilter() {
        if(catalogFilters != null && catalogFilters.getFilterItems() != null){
            if(catalogFilters.getFilterItems().containsKey(1L)) {
                return  (ChoiceFilter)catalogFilters.getFilterItems().get(1L);
            }
        }

        return new ChoiceFilter(null, 0L);
    }

    public final DistanceFilter findDistanceFilter() {
        if(catalogFilters != null && catalogFilters.getFilterItems() != null){
            if(catalogFilters.getFilterItems().containsKey(4L)) {
                return  (DistanceFilter)catalogFilters.getFilterItems().get(4L);
            }
        }

        return new DistanceFilter(0, 0, 0, 0);
    }

    public final PriceFilter findPriceFilter() {
        if(catalogFilters != null && catalogFilters.getFilterItems() != null){
            if(catalogFilters.getFilterItems().containsKey(3L)) {
                return  (PriceFilter)catalogFilters.getFilterItems().get(3L);
            }
        }

        return new PriceFilter("USD", 0, 0);
    }

    public void loadPartners() {
        // A second call while a load runs only shows a toast; the caller's page and mode changes
        // stay as set.
        if (loading) {
            Toast.makeText(context, R.string.processing, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a Start load hides the list behind the full-screen progress bar; refreshes keep
        // rows visible under the swipe spinner.
        if (loadMode == VivaRepository.ListMode.Start) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        emptyText.setVisibility(View.GONE);
        loading = true;
        // Locks the drawer closed for the request so filters cannot change mid-load.
        updateDrawer(true);

        long categoryTypeId = findCategoryTypeFilter().getSelectedId();
        long categoryId = findCategoryFilter().getSelectedId();
        int priceFrom = findPriceFilter().getFrom();
        int priceTo = findPriceFilter().getTo();
        int maxDistance = findDistanceFilter().getCurrent();

        String highlightedCategoryTypeString = String.valueOf(highlightedCategoryType);

        String regionIdString = regionId != null ? String.valueOf(regionId) : null;
        String categoryTypeIdString = null, categoryIdString = null;
        String priceFromString = null, priceToString = null;

        // A category is sent only together with its category type; e.g. type 0 with category 7
        // sends neither.
        if (categoryTypeId != 0) {
            categoryTypeIdString = String.valueOf(categoryTypeId);
            if (categoryId != 0) {
                categoryIdString = String.valueOf(categoryId);
            }
        }

        // A zero price means no bound and is sent as null.
        if (priceFrom > 0) {
            priceFromString = String.valueOf(priceFrom);
        }

        if (priceTo > 0) {
            priceToString = String.valueOf(priceTo);
        }

        String latitude = null, longitude = null, maxDistanceString = null;
        // Distance is sent only with a known location; while location is null the distance
        // selection is left out of the request.
        if (maxDistance > 0 && location != null) {
            latitude = String.valueOf(this.location.getLatitude());
            longitude = String.valueOf(this.location.getLongitude());
            maxDistanceString = String.valueOf(maxDistance);
        }

        VivaRepository.getInstanceForEnvironment(context, environmentKey).searchCatalogPartners(
                this.country.MallId,
                this.country.Id,
                highlightedCategoryTypeString,
                regionIdString,
                categoryTypeIdString,
                categoryIdString,
                this.keyword,
                priceFromString,
                priceToString,
                latitude,
                longitude,
                maxDistanceString,
                String.valueOf(page),
                String.valueOf(pageSize),
                new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int status, Object result) {
                        onPartnersLoaded(status, (ArrayList<PreviewPartner>) result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A finishing activity skips all UI updates, including clearing loading.
                        if (isFinishing()) return;

                        loading = false;
                        updateDrawer(false);
                        swipeRefresh.setRefreshing(false);

                        if (loadMode == VivaRepository.ListMode.LoadMore) {
                            // Load more failed
                            endLoadMore();
                        } else {
                            // Start or Refresh failed
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }

                    void onPartnersLoaded(int status, ArrayList<PreviewPartner> partners) {
                        if (isFinishing()) return;

                        loading = false;
                        updateDrawer(false);
                        swipeRefresh.setRefreshing(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // The response replaces partners before the status is checked.
                        PartnerPreviewListActivity.this.partners = partners;
                        if (status == 200) {
                            // Start or Refresh with rows: the adapter's list is replaced and its
                            // footer spinner shown for the next page.
                            if ((loadMode == VivaRepository.ListMode.Start || loadMode == VivaRepository.ListMode.Refresh)
                                    && PartnerPreviewListActivity.this.partners.size() > 0) {
                                adapter.setPartners(PartnerPreviewListActivity.this.partners);
                                adapter.showProgress();
                            } else if (loadMode == VivaRepository.ListMode.LoadMore) {
                                adapter.hideProgress();

                                if (PartnerPreviewListActivity.this.partners.size() > 0) {
                                    // Add the items of the next page
                                    adapter.addPartners(PartnerPreviewListActivity.this.partners);
                                    adapter.showProgress();
                                } else {
                                    // We reached the end of the list
                                    endReached = true;
                                }

                                // loadMode returns to Start after every LoadMore response.
                                loadingMore = false;
                                loadMode = VivaRepository.ListMode.Start;
                            } else if (loadMode == VivaRepository.ListMode.Start) {
                                showNoPartnersDialog();
                            } else if (loadMode == VivaRepository.ListMode.Refresh) {
                                Toast.makeText(context, R.string.noproductsfound, Toast.LENGTH_SHORT).show();
                                adapter.setPartners(PartnerPreviewListActivity.this.partners);
                            }
                        } else if (status == 401 && retryAllowed) {
                            retryAllowed = false;

                            if (environmentKey.equalsIgnoreCase("VIVA")) {
                                VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
                            } else {
                                VivaAppManager.getInstance(getApplicationContext()).refreshServerToken(environmentKey);
                            }

                            loadPartners();
                        } else {
                            // Any other outcome ends a pending LoadMore and shows the no-partners
                            // dialog.
                            if (loadMode == VivaRepository.ListMode.LoadMore) {
                                endLoadMore();
                            }
                            showNoPartnersDialog();
                        }
                    }
                }
        );
    }

    /**
     * Ends a failed LoadMore: the list keeps its rows, the footer spinner goes and the mode drops
     * back to Start.
     */
    private void endLoadMore() {
        // Hiding the footer and clearing loadingMore lets the scroll listener ask for a page
        // again.
        adapter.hideProgress();
        loadingMore = false;
        loadMode = VivaRepository.ListMode.Start;
    }

    /**
     * Looks up the sub-partners of the tapped partner and opens the branch preview list with them;
     * a non-200 status or an empty result only closes the dialog.
     */
    public void openSubPartners(final PreviewPartner data) {

        loadingDialog = ProgressDialog.show(context, null , getString(R.string.processing), true, false);
        emptyText.setVisibility(View.GONE);

        VivaRepository.getInstanceForEnvironment(context, environmentKey).searchSubPartners(
                this.country.MallId,
                this.country.Id,
                data.Id,
                String.valueOf(this.highlightedCategoryType),
                this.regionId != null ? String.valueOf(this.regionId) : null,
                this.categoryType != null ? String.valueOf(this.categoryType) : null,
                null,
                this.keyword,
                null, null, null, null, null,
                new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int status, Object result) {
                        onSubPartnersLoaded(status, (ArrayList<PreviewPartner>) result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                    }

                    void onSubPartnersLoaded(int status, ArrayList<PreviewPartner> subPartners) {
                        if (isFinishing()) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (status == 200 && subPartners.size() > 0) {
                            // The tapped partner is inserted at index 0, so the next screen lists
                            // it ahead of its sub-partners.
                            subPartners.add(0, data);

                            Intent intent = new Intent(context, BranchPreviewListActivity.class);
                            intent.putExtra("isSubPartners", true);
                            intent.putExtra("Country", country);
                            intent.putExtra("countryID", country.Id);
                            intent.putExtra("EnvironmentKey", environmentKey);
                            intent.putExtra("PartnerName", data.Name);
                            intent.putExtra("Partner_id", data.Id);
                            intent.putParcelableArrayListExtra("Partners", subPartners);
                            startActivity(intent);
                        }

                    }
                }
        );

    }

    /**
     * Compares the five drawer values with the snapshot from the last close; any difference means
     * the list must reload.
     */
    public final boolean matchesSavedFilter() {
        if (savedCategoryTypeId != findCategoryTypeFilter().getSelectedId()) {
            return false;
        }

        if (savedCategoryId != findCategoryFilter().getSelectedId()) {
            return false;
        }

        if (savedPriceMin != findPriceFilter().getFrom()) {
            return false;
        }

        if (savedPriceMax != findPriceFilter().getTo()) {
            return false;
        }

        if (savedDistance != findDistanceFilter().getCurrent()) {
            return false;
        }

        return true;
    }

    public final void updateDrawer(boolean isProcessingData) {
        // True locks the end drawer closed; false unlocks it.
        drawerLayout.setDrawerLockMode(isProcessingData ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public final void updateBasketBadge() {
        // Reads the cached basket products each time; a null or empty cache clears the badge text.
        basketItems = VivaRepository.getInstance(context).getCachedProducts(environmentKey);
        if (basketCountView != null) {
            if (basketItems == null || basketItems.size() == 0) {
                basketCountView.setText("");
            } else {
                basketCountView.setText(String.valueOf(basketItems.size()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The badge refresh is posted 500 ms after onStart rather than run inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBasketBadge();
            }
        }, 500);
        // After returning from settings the client connects only if fine location is granted and
        // ensureLocationEnabled returns false; on a normal start it always connects.
        if (pendingSettingsCheck) {
            pendingSettingsCheck = false;
            if (AppPermissions.canAccessFineLocation(this)) {
                if (!MapUtils.ensureLocationEnabled(this, 4)) {
                    apiClient.connect();
                }
            }
        } else {
            this.apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    public final void saveFilterState() {
        // Snapshot read by matchesSavedFilter at the next drawer close.
        savedCategoryTypeId = findCategoryTypeFilter().getSelectedId();
        savedCategoryId = findCategoryFilter().getSelectedId();
        savedPriceMin = findPriceFilter().getFrom();
        savedPriceMax = findPriceFilter().getTo();
        savedDistance = findDistanceFilter().getCurrent();
    }

    private boolean requestLocationPermission() {
        // Stores the request built with code 10 so onRequestPermissionsResult can hand it to the
        // settings dialog helpers; the result of requestWithRationale is returned unchanged.
        this.permissionRequest = AppPermissions.buildLocationRequest(this,
                R.string.permission_location_access_on_attaching_location_request, 10);
        return AppPermissions.requestWithRationale(this, this.permissionRequest);
    }

}
