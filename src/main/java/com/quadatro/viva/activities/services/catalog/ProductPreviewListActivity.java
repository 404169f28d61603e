/*
 * Shows a searchable, filterable two-column grid of catalog products, loaded page by page from
 * VivaRepository, with a right-hand filter drawer for category type, category, price and distance.
 * Search submits, swipe-to-refresh, scrolling to the end and closing the drawer with changed
 * filters each set loadType, pageNumber and noMoreProducts and then call loadProducts, which reads
 * the current filter values and hands the response to one callback that fills, appends or empties
 * the adapter. The busy flag lets only one product request run at a time and locks the drawer
 * until the request ends. Category types, categories and settings fill the drawer's options
 * through three guarded loaders. A location client connected in onStart and disconnected in onStop
 * supplies lastLocation, which the distance filter needs.
 */
package com.quadatro.viva.activities.services.catalog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.activities.services.VivaRepository.ListMode;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.ChoiceFilter;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.DistanceFilter;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.FilterAction;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.FilterItem;
import com.quadatro.viva.activities.services.catalog.ProductFilterMenu.PriceFilter;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.Category;
import com.quadatro.viva.model.CategoryType;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.Settings;
import com.quadatro.viva.objects.NamedItem;

import app.base.BaseActivity;
import app.media.GridSpacingItemDecoration;

import androidx.appcompat.app.ActionBarDrawerToggle;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

import androidx.core.content.ContextCompat;

import ui.list.EndlessScrollListener;
import ui.list.ProductAdapter;

public class ProductPreviewListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Allows exactly one automatic retry after an HTTP 401. This class only ever sets it to false,
	 * so a second 401 in the same activity instance goes to the no-products path.
	 */
	public boolean canRetryUnauthorized = true;
	public Location lastLocation;
	public GoogleApiClient apiClient;
	public ImageView upButton;
	public ProgressBar progressBar;
	public EditText searchEditText;
	public RecyclerView recyclerView;
	public ArrayList products;
	public TextView emptyText;
	public TextView cartCountView;
	public NumberFormat numberFormat;
	/**
	 * pageNumber starts at 1 and goes back to 1 on every start or refresh. Each load-more adds
	 * pageSize to it, so successive requests send 1, 21, 41 and so on.
	 */
	public int pageSize = 20, pageNumber = 1, categoryType;
	public int textColor;
	public int hintColor;
	public ProductAdapter productAdapter;
	public SwipeRefreshLayout swipeRefresh;
	public GridLayoutManager layoutManager;
	public GridSpacingItemDecoration spacingDecoration;
	/**
	 * Set just before a programmatic setQuery so the query listener ignores the change event that
	 * call produces. The listener clears it on the first event it sees.
	 */
	public boolean ignoreQueryChange = false;
	public SearchView searchView;
	/**
	 * loadingMore is true between a load-more trigger and its response. noMoreProducts is set once
	 * a load-more returns an empty page, and every refresh clears it.
	 */
	public boolean loadingMore = false, noMoreProducts = false;
	/**
	 * Decides how handleResponse uses the result: Start replaces the list and shows a dialog when
	 * it is empty, Refresh replaces it and shows a toast when it is empty, LoadMore appends. After
	 * a load-more ends, it is set back to Start.
	 */
	public ListMode loadType = ListMode.Start;
	/**
	 * environmentKey picks the repository environment and the token-refresh path. It falls back to
	 * VIVA when the intent has no value.
	 */
	public String keyword, appToken, environmentKey = "VIVA";
	public long partnerId;
	public Context context;
	public boolean fromBranchDetails;
	/**
	 * True while a product request is pending. loadProducts refuses to start another one, and the
	 * filter menu item refuses to open the drawer.
	 */
	public boolean busy = false;
	public DrawerLayout drawerLayout;
	public LinearLayout drawerContainer;
	public ActionBarDrawerToggle drawerToggle;
	public ProductFilterMenu filterManager;
	/**
	 * lastCategoryTypeId is the category type the drawer last acted on. The applied* values are
	 * the snapshot taken when the drawer last closed. loadedCategoryTypeId is the type the current
	 * category options were fetched for, and 0 means none.
	 */
	public long lastCategoryTypeId, appliedCategoryTypeId = 0,
			appliedCategoryId = 0, loadedCategoryTypeId;
	public ArrayList categoryTypeList = new ArrayList();
	public ArrayList categoryTypeOptions = new ArrayList();
	public ArrayList categoryList = new ArrayList(), categoryOptions = new ArrayList();
	public int highlightedCategoryType, appliedMinPrice = 0, appliedMaxPrice = 0,
			appliedDistance = 0;
	public Settings settings = null;
	/**
	 * Each flag guards its own loader: pageLoading guards categories, the other two guard category
	 * types and settings. Each is set before a request and cleared on response, on failure or when
	 * offline.
	 */
	public boolean pageLoading, categoryTypesLoading, settingsLoading;
	public AddressCountry country;
	public Menu optionsMenu;
	public MenuItem basketMenuItem;
	public SimpleDateFormat dateFormat;
	public ArrayList currentItems;
	public int secondaryCount = 0, primaryCount = 0, totalCount;

	public AppPermissions.PermissionRequest locationPermissionRequest;
	/**
	 * Set when the user confirms the settings dialog after a permanent location denial. The next
	 * onStart then checks the permission again instead of connecting right away.
	 */
	public boolean pendingLocationPermission = false;

	/**
	 * Wires the toolbar, search view, grid, endless scrolling and filter drawer, then starts the
	 * first product load, the category-type load and, when no partner is given, the settings load.
	 * The order matters: the adapter and layout manager must exist before the scroll listener and
	 * span lookup use them. The filter map must be built before the drawer listeners read filters.
	 * Until filterManager is set, the filter getters return detached defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_grid);

		Toolbar toolbarTop = findViewById(R.id.toolbar);
		setSupportActionBar(toolbarTop);
		toolbarTop.setVisibility(View.VISIBLE);
		getSupportActionBar().setTitle("");

		// The location client is only built here. onStart connects it and onStop disconnects it.
		// onConnected receives the last known location.
		apiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

		drawerLayout = findViewById(R.id.drawerLayout);
		drawerContainer = findViewById(R.id.drawer);
		upButton = findViewById(R.id.up);
		// While the search view is in the state the code treats as active search, the up button
		// collapses it instead of leaving the screen.
		upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchView.isIconified() && !searchView.isIconfiedByDefault()) {
					searchView.onActionViewCollapsed();
				}
				else {
					onBackPressed();
				}
			}
		});

		swipeRefresh = findViewById(R.id.swipe_refresh_widget);
		swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color,
				R.color.primaryColor);
		swipeRefresh.setOnRefreshListener(this);
		int targetEnd = getResources().getDimensionPixelSize(R.dimen.indicator_end_target);
		swipeRefresh.setProgressViewEndTarget(true, targetEnd);
		int start = getResources().getDimensionPixelSize(R.dimen.indicator_start);
		int end = getResources().getDimensionPixelSize(R.dimen.indicator_end);
		swipeRefresh.setProgressViewOffset(true, start, end);

		// Up to four fraction digits, with no trailing zeros.
		numberFormat = new DecimalFormat("#.####");
		fromBranchDetails = getIntent().getBooleanExtra("fromBranchDetails", false);
		country = getIntent().getParcelableExtra("Country");

		environmentKey = getIntent().getStringExtra("EnvironmentKey");
		if (TextUtils.isEmpty(environmentKey)) {
			environmentKey = "VIVA";
		}

		// PartnerID -1 means no partner. In that case settings and the distance filter are set up,
		// and the product request sends no partner id.
		categoryType = getIntent().getIntExtra("categoryType", -1);
		keyword = getIntent().getStringExtra("Keyword");
		partnerId = getIntent().getLongExtra("PartnerID", -1);
		highlightedCategoryType = getIntent().getIntExtra("HighlightedCategoryType", -1);
		dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

		appToken = ((QuadatroApplication) getApplicationContext()).getSecondaryDomain();

		context = this;

		searchEditText = findViewById(R.id.et_search);
		// This hidden field filters the products already in the adapter on each keystroke. It
		// triggers no server request, unlike the search view below.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (productAdapter != null)
					productAdapter.getFilter().filter(s);
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		searchEditText.setVisibility(View.GONE);

		progressBar = findViewById(R.id.progress_bar);
		recyclerView = findViewById(R.id.recyclerView);
		emptyText = findViewById(R.id.text_empty);

		context = this;
		searchView = findViewById(R.id.search_view);
		LinearLayout searchBar = searchView.findViewById(R.id.search_bar);
		if (!AppUtils.isDarkMode(context)) {
			textColor = getResources().getColor(R.color.call_darker_gray);
			hintColor = getResources().getColor(R.color.grey);
		}
		else {
			textColor = getResources().getColor(R.color.white);
			hintColor = getResources().getColor(R.color.call_darker_gray);
		}

		searchView.setMaxWidth(Integer.MAX_VALUE);

		EditText searchTextView = searchView.findViewById(R.id.search_src_text);
		searchTextView.setTextColor(textColor);
		searchTextView.setHintTextColor(hintColor);

		int extraPadPx = AppUtils.dpToPx(this, 25);
		searchTextView.setPadding(searchTextView.getPaddingLeft()+ extraPadPx,
				searchTextView.getPaddingTop(),
				searchTextView.getPaddingRight(),
				searchTextView.getPaddingBottom());

		ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
		searchIcon.setColorFilter(textColor);

		ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
		searchClose.setColorFilter(textColor);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				if (ignoreQueryChange) {
					ignoreQueryChange = false;
					return false;
				}

				// Only clearing a non-empty keyword reloads. Typing does not reload, because
				// server searches start on submit.
				if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(keyword)) {

					// when the query is cleared, submit the request again
					keyword = "";

					loadType = ListMode.Refresh;
					pageNumber = 1;
					noMoreProducts = false;

					// Posted to the view's queue rather than called directly, so the indicator is
					// set on a later pass of the UI thread.
					swipeRefresh.post(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(true);
						}
					});

					loadProducts();
				}
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				keyword = query;

				loadType = ListMode.Refresh;
				pageNumber = 1;
				noMoreProducts = false;

				swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
					}
				});

				loadProducts();
				return false;
			}
		});

		// Runs on every layout of the search view. In active-search state it recolors the up
		// button, gives the search view a background, raises both above the toolbar and hides the
		// basket. Otherwise it restores the transparent look and shows the basket again. The
		// active branch waits 10 ms before it applies these changes.
		searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				final SearchView searchView = (SearchView) v;
				if (searchView.isIconified() && !searchView.isIconfiedByDefault()) {

					// search active
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							upButton.setColorFilter(textColor);
							searchView.setBackgroundColor(getResources().getColor(R.color.search_view_bg_color));
							searchView.bringToFront();
							upButton.bringToFront();
							if (basketMenuItem != null)
								basketMenuItem.setVisible(false);
						}
					}, 10);
				}
				else {
					// search inactive
					searchView.setBackgroundColor(getResources().getColor(R.color.transparent));
					upButton.setColorFilter(getResources().getColor(R.color.white));
					if (basketMenuItem != null)
						basketMenuItem.setVisible(true);
				}
			}
		});

		// Clicks on the partner image are ignored. Products with ServiceId 8 or 19 open the
		// display screen, and every other product opens the electronic screen for a result with
		// request code 0. onActivityResult only acts on code 4, so that result does nothing here.
		productAdapter = new ProductAdapter(this, new RowClickListener() {
			@Override
			public void onRowClick(View view, int position) {
				final CatalogProduct product = productAdapter.getItem(position);
				if (view.getId() == R.id.partnerImg) {
					return;
				}
				if (product.ServiceId == 8 || product.ServiceId == 19) {
					Intent intent = new Intent(context, ProductDisplayActivity.class);
					intent.putExtra("Product", product);
					intent.putExtra("PartnerID", partnerId);
					intent.putExtra("Country", country);
					intent.putExtra("EnvironmentKey", environmentKey);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(context, ProductElectronicActivity.class);
					intent.putExtra("Product", product);
					intent.putExtra("PartnerID", partnerId);
					intent.putExtra("Country", country);
					intent.putExtra("EnvironmentKey", environmentKey);
					startActivityForResult(intent, 0);
				}
			}
		});

		layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		// setGridSpanCount also installs the spacing decoration, so it must run after the layout
		// manager is attached.
		recyclerView.setHasFixedSize(true);
		setGridSpanCount(2);

		recyclerView.setAdapter(productAdapter);
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

			@Override
			public void onBottomVisibilityChanged(boolean isAtBottom, boolean directionDown) {}

			// Pull-to-refresh is allowed only at the top of the list and while the filter drawer
			// is closed.
			@Override
			public void onAtTopChanged(boolean isAtTop) {
				swipeRefresh.setEnabled(isAtTop && !drawerLayout.isDrawerOpen(GravityCompat.END));
			}

			@Override
			public boolean isLoading() {
				return noMoreProducts;
			}
			@Override
			public boolean isLastPage() {
				return loadingMore;
			}
			@Override
			public void loadMore() {

				loadingMore = true;
				loadType = ListMode.LoadMore;
				pageNumber = pageNumber + pageSize;

				loadProducts();
			}
		});

		// Items of adapter view type 1 span both columns, and every other item takes one of the
		// two.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (productAdapter.getItemViewType(position) == 1) ? 2 : 1;
			}
		});

		// Pre-fills the search view with the keyword from the intent. The flag makes the resulting
		// change event a no-op, so only the loadProducts call below loads the first page.
		if (!TextUtils.isEmpty(keyword)) {
			ignoreQueryChange = true;
			searchView.onActionViewExpanded();
			searchView.setQuery(keyword, false);
		}

		loadType = ListMode.Start;
		loadProducts();

		loadCategoryTypes(false);

		if (partnerId == -1) {
			loadSettings(false);
		}

		// Filter keys are 1 category type, 2 category, 3 price and 4 distance. The getters below
		// look filters up by these keys, and the drawer keeps this insertion order.
		LinkedHashMap filterItems = new LinkedHashMap<>();
		NamedItem item1 = new ChoiceFilter();
		item1.setItemId(1);
		item1.setItemName(getString(R.string.category_type));
		filterItems.put(1L, item1);

		NamedItem item2 = new ChoiceFilter();
		item2.setItemId(2);
		item2.setItemName(getString(R.string.category));
		filterItems.put(2L, item2);

		PriceFilter item3 = new PriceFilter("USD",0, 0);
		item3.setItemId(3);
		item3.setItemName(getString(R.string.price));
		item3.setValid(true);
		filterItems.put(3L, item3);

		// The distance filter exists only without a partner. With a partner, getDistanceFilter
		// returns a detached default, and the product request gets no coordinates.
		if (partnerId == -1) {
			NamedItem item4 = new DistanceFilter();
			item4.setItemId(4);
			item4.setItemName(getString(R.string.distance));
			filterItems.put(4L, item4);
		}

		filterManager = new ProductFilterMenu(this, filterItems);

		drawerContainer.addView(filterManager.createView());
		filterManager.setListener(new ProductFilterMenu.FilterActionListener() {

			@Override
			public void onFilterAction(FilterAction action, FilterItem filterItem) {

				switch (action) {
					case FILTER_ICON:

						if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
							drawerLayout.closeDrawer(GravityCompat.END);
						}
						break;

					// After a reset, category options are dropped and lastCategoryTypeId goes to
					// 0. The next category-type choice then counts as a change and reloads
					// categories.
					case BTN_RESET_CONFIRMED:

						loadedCategoryTypeId = 0;
						getCategoryFilter().setOptions(null);
						getCategoryFilter().setValid(false);

						lastCategoryTypeId = 0;
						break;

					// Category options depend on the chosen category type. When the type differs
					// from the last one, the category selection and options are cleared, and
					// categories are fetched again for any non-zero type. Choosing type 0 leaves
					// the category filter empty and invalid.
					case BTN_DONE:

						if (filterItem.getItemId() ==  1) {

							long selectedCategoryTypeId = getCategoryTypeFilter().getSelectedId();
							if (selectedCategoryTypeId != lastCategoryTypeId) {

								loadedCategoryTypeId = 0;
								getCategoryFilter().setOptions(null);
								getCategoryFilter().setSelectedId(0);
								getCategoryFilter().setValid(false);

								categoryList = new ArrayList();
								categoryOptions = new ArrayList();

								if (selectedCategoryTypeId != 0) {
									loadCategories(false);
								}

								lastCategoryTypeId = selectedCategoryTypeId;
							}
						}
						break;
				}
			}

			@Override
			public boolean onFilterItemClick(FilterItem item) {
				switch (item.getType()) {

					case SINGLE_CHOICE:

						if (item.getItemId() == 1) {

							if (!item.isValid()) {
								loadCategoryTypes(true);
								return true;
							}
						}
						else if (item.getItemId() == 2) {
							// A category needs a chosen category type. Options are refetched when
							// they were never loaded or were loaded for another type. For example,
							// options loaded for type 3 while type 5 is now selected trigger a
							// reload.
							long categoryTypeId = getCategoryTypeFilter().getSelectedId();
							if (categoryTypeId == 0) {
								categoryList = new ArrayList();
								categoryOptions = new ArrayList();
								loadedCategoryTypeId = 0;
								getCategoryFilter().setOptions(null);
								getCategoryFilter().setValid(false);
								Toast.makeText(context, R.string.msg_select_category_type, Toast.LENGTH_LONG).show();
								return true;
							}

							else if (!item.isValid() || (!AppUtils.isEmptyList(categoryList) &&
									loadedCategoryTypeId != categoryTypeId)) {
								loadCategories(true);
								return true;
							}

							if (AppUtils.isEmptyList(getCategoryFilter().getOptions())) {
								Toast.makeText(context, R.string.msg_no_sub_category, Toast.LENGTH_LONG).show();
								return true;
							}
						}
						else if (item.getItemId() == 4) {
							if (!item.isValid()) {
								loadSettings(true);
								return true;
							}
						}
						break;

					// The distance filter opens only when neither call returns true. A true result
					// means a permission request or a location-settings prompt took over the
					// click. The prompt uses request code 4, which onActivityResult answers by
					// connecting the location client.
					case DISTANCE:

						if (requestLocationPermission()) {
							return true;
						} else if (MapUtils.ensureLocationEnabled((Activity) context, 4)) {
							return true;
						}
						break;
				}

				return false;
			}
		});

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

			@Override
			public void onDrawerOpened(View drawerView) {
				swipeRefresh.setEnabled(false);
			}

			// Closing the drawer applies the filters. isFilterUnchanged must run before
			// saveAppliedFilters, because the snapshot would otherwise always match. Products
			// reload from page 1 only when one of the five values differs from the last applied
			// set.
			@Override
			public void onDrawerClosed(View drawerView) {
				AppUtils.hideSoftKeyboard(drawerContainer);
				filterManager.refreshMenu();
				swipeRefresh.setEnabled(true);

				boolean anyFilterChanged = !isFilterUnchanged();
				saveAppliedFilters();

				if (anyFilterChanged) {

					loadType = ListMode.Refresh;
					pageNumber = 1;
					noMoreProducts = false;

					swipeRefresh.post(new Runnable() {
						@Override
						public void run() {
							swipeRefresh.setRefreshing(true);
						}
					});

					loadProducts();
				}
			}
		};

		drawerToggle.syncState();
		drawerLayout.addDrawerListener(drawerToggle);
	}

	/**
	 * Item 101 toggles the filter drawer and will not open it while a request is busy. Item 1
	 * opens the messenger with CLEAR_TOP. Home and 101 also fall through to the superclass call at
	 * the end.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		else if (itemId == R.id.basket) {
			AppUtils.showFeatureComingSoon(context);
			return true;
		}
		else if (itemId == 101) {
			if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
				drawerLayout.closeDrawer(GravityCompat.END);
			} else if (!busy) {
				drawerLayout.openDrawer(GravityCompat.END);
			} else {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}
		}
		else if (itemId == 1) {

			Intent viva = new Intent(this, MessengerMainActivity.class);
			viva.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(viva);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the location permission request with request code 10, which
	 * onRequestPermissionsResult matches, and keeps it for the later permanent-denial check. The
	 * result of requestWithRationale is passed straight through to the filter click handler.
	 */
	private boolean requestLocationPermission() {

		locationPermissionRequest = AppPermissions.buildLocationRequest(this,
				R.string.permission_location_access_on_attaching_location_request,
				10);

		return AppPermissions.requestWithRationale(this, locationPermissionRequest);
	}

	/**
	 * The filter item is added in code with id 101, which onOptionsItemSelected matches. The
	 * basket uses a custom action view, so its click is forwarded through performIdentifierAction
	 * to reach onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem item1 = menu.add(Menu.NONE, 101, Menu.NONE, R.string.filters);
		item1.setIcon(R.drawable.ic_action_filter_vertical);
		item1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		getMenuInflater().inflate(R.menu.catalog_basket_menu, menu);

		optionsMenu = menu;
		basketMenuItem = optionsMenu.findItem(R.id.basket);
		basketMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsMenu.performIdentifierAction(basketMenuItem.getItemId(), 0);
			}
		});

		FrameLayout actionView = (FrameLayout) MenuItemCompat.getActionView(basketMenuItem);
		// cartCountView stays null until the menu is created. updateCartCount skips the text in
		// that case.
		cartCountView= actionView.findViewById(R.id.tv_pts);

		if (highlightedCategoryType == 3 && basketMenuItem != null)
			basketMenuItem.setVisible(false);

		return true;
	}

	/**
	 * LOCK_MODE_LOCKED_CLOSED keeps the end drawer shut and stops it from being swiped open.
	 * Unlocking restores normal behavior.
	 */
	private void setFilterDrawerLockMode(boolean locked) {
		drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
	}

	/**
	 * Sends one product page request built from the search keyword, the current drawer selections,
	 * loadType and pageNumber. It does nothing but show a toast while another request is busy.
	 * country is dereferenced, so the activity needs the Country extra.
	 */
	public void loadProducts() {

		if (busy) {
			Toast.makeText(context, R.string.processing, Toast.LENGTH_SHORT).show();
			return;
		}
		if (loadType == ListMode.Start) {
			recyclerView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		emptyText.setVisibility(View.GONE);
		busy = true;
		// The filter drawer stays locked while a page request is pending, and the filter menu item
		// refuses to open it while busy; handleResponse and onFailure unlock it.
		setFilterDrawerLockMode(true);

		long categoryTypeFilterId = getCategoryTypeFilter().getSelectedId();
		long categoryFilterId = getCategoryFilter().getSelectedId();

		int minPriceFilter = getPriceFilter().getFrom();
		int maxPriceFilter = getPriceFilter().getTo();
		int distanceFilter = getDistanceFilter().getCurrent();

		String currencyId = null, categoryTypeId = null,
				categoryId = null, minPrice = null, maxPrice = null,
				latitude = null, longitude = null, distance = null;

		Currency currency = UserSession.getInstance(context).getCurrency();
		if (currency != null) {
			currencyId = String.valueOf(currency.Id);
		}

		// The category is sent only together with a category type. A category left selected after
		// the type is cleared is ignored.
		if (categoryTypeFilterId != 0) {
			categoryTypeId = String.valueOf(categoryTypeFilterId);

			if (categoryFilterId != 0) {
				categoryId = String.valueOf(categoryFilterId);
			}
		}
		if (minPriceFilter > 0) {
			minPrice = String.valueOf(minPriceFilter);
		}
		if (maxPriceFilter > 0) {
			maxPrice = String.valueOf(maxPriceFilter);
		}
		// Distance narrows results only when a radius is chosen and a location is known. Without
		// lastLocation, all three values stay null.
		if (distanceFilter > 0 && lastLocation != null) {
			distance = String.valueOf(distanceFilter);
			latitude = String.valueOf(lastLocation.getLatitude());
			longitude = String.valueOf(lastLocation.getLongitude());
		}

		VivaRepository.getInstanceForEnvironment(context, environmentKey).searchCatalogProducts(country.MallId, country.Id,
				String.valueOf(highlightedCategoryType), categoryTypeId, keyword,
				categoryId, partnerId != -1 ? String.valueOf(partnerId) : null, null,
				minPrice, maxPrice, latitude, longitude, distance, currencyId, null,
				String.valueOf(pageNumber), String.valueOf(pageSize), new VivaRepository.ResultCallback2()
				{
					@Override
					public void onResponse(int statusCode, Object responseObject)
					{
						handleResponse(statusCode, (ArrayList) responseObject);
					}

					@Override
                    public void onFailure(Exception e) {

						// Skips UI updates when the activity is finishing. A failed load-more only
						// hides the footer and allows another scroll trigger, while a failed start
						// or refresh shows the empty text and an error toast.
						if (isFinishing()) {
							return;
						}
						swipeRefresh.setRefreshing(false);
						busy = false;
						setFilterDrawerLockMode(false);

						if (loadType == VivaRepository.ListMode.LoadMore) {
							productAdapter.hideLoadingFooter();
							loadingMore = false;
							loadType = VivaRepository.ListMode.Start;
						}
						else {
							recyclerView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							emptyText.setVisibility(View.VISIBLE);
							Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
						}
                    }

					// busy is cleared and the drawer unlocked before the status is checked. The
					// 401 retry depends on this, because loadProducts would otherwise reject
					// itself as busy. products always takes the latest result.
					public void handleResponse(int statusCode, ArrayList result)
					{
						if (isFinishing()) {
							return;
						}
						busy = false;
						setFilterDrawerLockMode(false);
						recyclerView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						swipeRefresh.setRefreshing(false);

						products = result;
						if (statusCode == HttpURLConnection.HTTP_OK)
						{
							// Start or Refresh with rows replaces the adapter content. An empty
							// Start shows the dialog. An empty Refresh shows a toast and still
							// replaces the items, so stale rows are cleared.
							if ((loadType == ListMode.Start || loadType == ListMode.Refresh) && products.size() > 0) {
								productAdapter.setItems(products);
								productAdapter.notifyDataChanged();
							}
							else if (loadType == ListMode.LoadMore) {
								productAdapter.hideLoadingFooter();

								if (products.size() > 0) {
									productAdapter.addItems(products);
									productAdapter.notifyDataChanged();
								}
								else {
									noMoreProducts = true;
								}

								loadingMore = false;
								loadType = ListMode.Start;
							}
							else {
								if (loadType == ListMode.Start) {
									showNoProductsDialog();
								}
								else if (loadType == ListMode.Refresh) {
									Toast.makeText(context, R.string.noproductsfound, Toast.LENGTH_SHORT).show();
									productAdapter.setItems(products);
								}
							}
						}
						else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && canRetryUnauthorized) {

							canRetryUnauthorized = false;

							if (environmentKey.equalsIgnoreCase("VIVA")) {
								VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
							}
							else {
								VivaAppManager.getInstance(getApplicationContext()).refreshServerToken(environmentKey);
							}

							loadProducts();
						}
						else {
							// Any other status ends a pending load-more the same way as a failure
							// and then shows the no-products dialog.
							if (loadType == ListMode.LoadMore) {
								productAdapter.hideLoadingFooter();
								loadingMore = false;
								loadType = ListMode.Start;
							}

							showNoProductsDialog();
						}
					}
				}
		);
	}

	/**
	 * Pressing OK leaves the screen only when nothing is listed, meaning the adapter or the last
	 * result is missing or empty. Otherwise the dialog just closes.
	 */
	private void showNoProductsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.noproductsfound));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (productAdapter == null || products == null || products.size() == 0)
					onBackPressed();
			}
		});
		builder.show();
	}

	/**
	 * Recounts the cart badge from the repository caches for this environment. Type 1 adds cached
	 * products and addresses, so 3 products and 2 addresses show 5. Type 2 counts products only,
	 * and any other type counts addresses only. A total of 0 clears the badge text.
	 */
	private void updateCartCount() {

		secondaryCount = 0;
		primaryCount = 0;
		totalCount = 0;

		if (this.highlightedCategoryType == 1) {

			currentItems = VivaRepository.getInstance(context).getCachedProducts(environmentKey);
			if (currentItems != null && currentItems.size() > 0) {
				primaryCount = currentItems.size();
			}

			currentItems = VivaRepository.getInstance(context).getCachedAddresses(environmentKey);
			if (currentItems != null && currentItems.size() > 0) {
				secondaryCount = currentItems.size();
			}
			totalCount = secondaryCount + primaryCount;
		}

		else if (highlightedCategoryType == 2) {
			currentItems = VivaRepository.getInstance(context).getCachedProducts(environmentKey);
			if (currentItems != null && currentItems.size() > 0) {
				totalCount = currentItems.size();
			}
		}

		else {
			currentItems = VivaRepository.getInstance(context).getCachedAddresses(environmentKey);
			if (currentItems != null && currentItems.size() > 0) {
				totalCount = currentItems.size();
			}
		}

		if (cartCountView != null) {
			if (totalCount == 0) {
				cartCountView.setText("");
			}
			else {
				cartCountView.setText(String.valueOf(totalCount));
			}
		}
	}

	/**
	 * The old spacing decoration is removed before the new one is added. Without this, each call
	 * would stack another layer of spacing.
	 */
	private void setGridSpanCount(int spanCount)
	{
		layoutManager.setSpanCount(spanCount);
		if (spacingDecoration != null)
			recyclerView.removeItemDecoration(spacingDecoration);
		spacingDecoration = new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);
		recyclerView.addItemDecoration(spacingDecoration);
	}

	/**
	 * Swipe-to-refresh restarts from page 1 and clears the end-of-list flag. The spinner is
	 * already showing, so it is not posted here.
	 */
	@Override
	public void onRefresh() {

		loadType = ListMode.Refresh;
		pageNumber = 1;
		noMoreProducts = false;

		loadProducts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the location-settings prompt. When the user enables location, the
		// client is connected to fetch a location.
		if (resultCode == RESULT_OK && requestCode == 4) {
			apiClient.connect();
		}
	}

	@Override
	public void onBackPressed() {

		// Back closes an open filter drawer first. The screen is only left when the drawer is
		// already closed.
		if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
			drawerLayout.closeDrawer(GravityCompat.END);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Fetches categories for the currently selected category type, with showMsg set for
	 * user-initiated loads. The request's type id is recorded as loadedCategoryTypeId when the
	 * response arrives. A response for type 5 therefore marks options as type 5, even if the
	 * selection changed meanwhile. A non-OK status keeps the old options, but the flag is still
	 * cleared.
	 */
	private synchronized void loadCategories(boolean showMsg) {

		if (pageLoading) {
			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}
			return;
		}
		pageLoading = true;
		long categoryTypeId = getCategoryTypeFilter().getSelectedId();

		if (AppUtils.isOnlineNotRoaming(context)) {

			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}

			VivaRepository.getInstance(context).getCategories(country.Id, categoryTypeId, new VivaRepository.ResultCallback2() {
				@Override
				public void onResponse(int statusCode, Object result) {
					handleResponse(statusCode, (ArrayList) result);
				}

				@Override
				public void onFailure(Exception e) {
					pageLoading = false;
				}

				public void handleResponse(int statusCode, ArrayList result) {

					if (statusCode == HttpURLConnection.HTTP_OK) {

						categoryList = result;
						categoryOptions = new ArrayList();

						if (!AppUtils.isEmptyList(result)) {

							for (Category item : (ArrayList<Category>) result) {
								categoryOptions.add(new NamedItem(item.Id, item.Name));
							}
						}

						loadedCategoryTypeId = categoryTypeId;
						getCategoryFilter().setOptions(categoryOptions);
						getCategoryFilter().setSelectedId(0);
						getCategoryFilter().setValid(true);
					}

					pageLoading = false;
				}
			});
		}
		else {
			if (showMsg) {
				Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
			}

			pageLoading = false;
		}
	}

	/**
	 * Loads the distance limits from settings. A successful response sets the distance range to 0
	 * through MaxRadiusMeter with the server step, resets the current value to 0 and marks the
	 * filter valid, so item 4 stops reloading on click. Other statuses leave the filter invalid.
	 */
	private synchronized void loadSettings(boolean showMsg) {

		if (settingsLoading) {
			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}
			return;
		}
		settingsLoading = true;

		if (AppUtils.isOnlineNotRoaming(context)) {

			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}

			VivaRepository.getInstance(context).loadSettings(country.Id, new VivaRepository.ResultCallback2() {
				@Override
				public void onResponse(int statusCode, Object result) {
					handleResponse(statusCode, (Settings) result);
				}

				@Override
				public void onFailure(Exception e) {
					settingsLoading = false;
				}

				public void handleResponse(int statusCode, Settings result) {

					if (statusCode == HttpURLConnection.HTTP_OK) {

						settings = result;

						getDistanceFilter().setMin(0);
						getDistanceFilter().setMax(settings.MaxRadiusMeter);
						getDistanceFilter().setStep(settings.Step);
						getDistanceFilter().setCurrent(0);
						getDistanceFilter().setValid(true);
					}
					settingsLoading = false;
				}
			});
		}
		else {
			if (showMsg) {
				Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
			}

			settingsLoading = false;
		}
	}

	/**
	 * Fetches category types for the highlighted category type and turns them into drawer options.
	 * After a successful response, the selection returns to 0, so a type chosen earlier is
	 * dropped. Until that response arrives, clicking the category-type filter calls this loader
	 * again.
	 */
	private synchronized void loadCategoryTypes(boolean showMsg) {

		if (categoryTypesLoading) {
			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}
			return;
		}
		categoryTypesLoading = true;

		if (AppUtils.isOnlineNotRoaming(context)) {

			if (showMsg) {
				Toast.makeText(context, R.string.msg_processing_try_again_after_few_moments, Toast.LENGTH_LONG).show();
			}

			VivaRepository.getInstance(context).getCategoryTypes(country.Id, highlightedCategoryType, new VivaRepository.ResultCallback2() {
				@Override
				public void onResponse(int statusCode, Object result) {
					handleResponse(statusCode, (ArrayList) result);
				}

				@Override
				public void onFailure(Exception e) {
					if (e != null)
						e.printStackTrace();
					categoryTypesLoading = false;
				}

				public void handleResponse(int statusCode, ArrayList result) {

					if (statusCode == HttpURLConnection.HTTP_OK) {

						categoryTypeList = result;
						categoryTypeOptions = new ArrayList();
						if (!AppUtils.isEmptyList(result)) {

							for (CategoryType item : (ArrayList<CategoryType>) result) {
								categoryTypeOptions.add(new NamedItem(item.Id, item.Name));
							}
						}
						getCategoryTypeFilter().setOptions(categoryTypeOptions);
						getCategoryTypeFilter().setSelectedId(0);
						getCategoryTypeFilter().setValid(true);
					}
					categoryTypesLoading = false;
				}
			});
		}
		else {
			if (showMsg) {
				Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_LONG).show();
			}
			categoryTypesLoading = false;
		}
	}

	/**
	 * Each getter returns the filter registered under its key. When the manager or key is absent,
	 * it returns a new default object, so callers need no null checks. Changes made to such an
	 * object never reach the drawer.
	 */
	private ChoiceFilter getCategoryFilter() {

		if (filterManager != null && filterManager.getFilterItems() != null &&
				filterManager.getFilterItems().containsKey((long) 2)) {

			return (ChoiceFilter) filterManager.getFilterItems().get((long) 2);
		}
		else {
			return new ChoiceFilter(null, 0);
		}
	}

	private ChoiceFilter getCategoryTypeFilter() {

		if (filterManager != null && filterManager.getFilterItems() != null &&
				filterManager.getFilterItems().containsKey((long) 1)) {

			return (ChoiceFilter) filterManager.getFilterItems().get((long) 1);
		}
		else {
			return new ChoiceFilter(null, 0);
		}
	}

	private PriceFilter getPriceFilter() {

		if (filterManager != null && filterManager.getFilterItems() != null &&
				filterManager.getFilterItems().containsKey((long) 3)) {

			return (PriceFilter) filterManager.getFilterItems().get((long) 3);
		}
		else {
			return new PriceFilter("USD", 0, 0);
		}
	}

	private DistanceFilter getDistanceFilter() {

		if (filterManager != null && filterManager.getFilterItems() != null &&
				filterManager.getFilterItems().containsKey((long) 4)) {

			return (DistanceFilter) filterManager.getFilterItems().get((long) 4);
		}
		else {
			return new DistanceFilter(0,0, 0, 0);
		}
	}

	/**
	 * Compares the drawer's five current values with the snapshot saved at the last close. Any
	 * difference means the products must reload.
	 */
	private boolean isFilterUnchanged() {

		long selectedCategoryTypeId = getCategoryTypeFilter().getSelectedId();
		long selectedCategoryId = getCategoryFilter().getSelectedId();
		int selectedMinPrice = getPriceFilter().getFrom();
		int selectedMaxPrice = getPriceFilter().getTo();
		int selectedDistance = getDistanceFilter().getCurrent();

		if (appliedCategoryTypeId != selectedCategoryTypeId ||
				appliedCategoryId != selectedCategoryId) {
			return false;
		}

		if (appliedMinPrice != selectedMinPrice ||
				appliedMaxPrice != selectedMaxPrice) {
			return false;
		}

		if (appliedDistance != selectedDistance) {
			return false;
		}
		return true;
	}
	private void saveAppliedFilters() {

		appliedCategoryTypeId = getCategoryTypeFilter().getSelectedId();
		appliedCategoryId = getCategoryFilter().getSelectedId();
		appliedMinPrice = getPriceFilter().getFrom();
		appliedMaxPrice = getPriceFilter().getTo();
		appliedDistance = getDistanceFilter().getCurrent();
	}

	/**
	 * Refreshes the cart badge 500 ms after start. When returning from the settings dialog, it
	 * connects only if fine location is now granted and no location-settings prompt was launched.
	 * Otherwise it connects on every start, and onStop pairs that with a disconnect.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateCartCount();
			}
		}, 500);

		if (pendingLocationPermission) {

			pendingLocationPermission = false;

			if (AppPermissions.canAccessFineLocation(this)) {
				if (!MapUtils.ensureLocationEnabled(this, 4)) {
					apiClient.connect();
				}
			}
		}
		else {
			apiClient.connect();
		}
	}

	@Override
	public void onStop()
	{
		apiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 10 is the location request built in requestLocationPermission. On grant, it either
		// prompts to enable location or connects. On a permanent denial, it offers the settings
		// dialog, whose confirm button makes the next onStart check again.
		if (requestCode == 10) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (!MapUtils.ensureLocationEnabled(this, 4)) {
					apiClient.connect();
				}
			}
			else {
				if (AppPermissions.isPermanentlyDenied(this, permissions, locationPermissionRequest)) {
					AppPermissions.showSettingsDialog(this, locationPermissionRequest, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pendingLocationPermission = true;
						}
					}, null);
				}
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Either fine or coarse permission is enough to read the last known location. A null location
	 * leaves lastLocation unchanged.
	 */
	@Override
	public void onConnected(Bundle bundle) {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (location != null) {
				onLocationChanged(location);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	/**
	 * lastLocation is only ever set here. The next product request reads it when a distance filter
	 * is active.
	 */
	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
