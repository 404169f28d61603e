/*
 * Shows a country selector and up to four highlighted category tiles, and swaps the tile grid for
 * a two-page tabbed pager of catalog list fragments when a search is submitted. onCreate wires the
 * toolbar, search view and swipe-to-refresh, then starts three independent loads: countries,
 * highlighted category types, and a device location lookup. Both the country load and the location
 * callback can call selectDefaultCountry, which picks the selected country, syncs countryId and
 * sets the currency. The static helpers that take a host instance let anonymous callbacks read and
 * write the activity's fields. Tapping a tile opens a preview screen for the selected country, and
 * the country label opens a picker whose result returns under request code 104.
 */
package com.quadatro.viva.activities.services.catalog;

import app.base.ActionCallback;
import app.base.BaseActivity;
import app.catalog.CatalogListFragment;
import app.image.ImageLoaderHolder;
import app.media.DebouncedClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.widget.GridLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.services.SelectCountry;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.LocationCallback2;
import com.quadatro.viva.globaltools.LocationTracker;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.HighlightedCategoryType;
import com.quadatro.viva.objects.LocationAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener itself so that both the country label and every inflated category
 * tile route to onClick, which tells them apart by view id.
 */
public class PartnersCategoriesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    public SearchView searchView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public AddressCountry selectedCountry;
    public ImageView upButton;
    public TextView selectedCountryText;
    /**
     * Text colour for the search field and icon tints: dark grey in light mode and white in dark
     * mode, set once in onCreate.
     */
    public int primaryTextColor;
    public int secondaryTextColor;
    public EditText searchEditText;
    public Context context;
    /**
     * Raw list of AddressCountry items. It starts empty in onCreate and is replaced by the server
     * response, so size checks rather than null checks decide whether countries are loaded.
     */
    public ArrayList countries;
    public TextView emptyText;
    public ProgressBar progressBar;
    public ProgressBar countryProgressBar;
    public SimpleDateFormat dateFormat;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Raw list of HighlightedCategoryType from the last successful load; renderHighlightCategories
     * reads it and casts each element.
     */
    public ArrayList highlightedTypes;
    public GridLayout gridLayout;
    /**
     * Address resolved from the device location. It stays null until the location callback fires,
     * and selectDefaultCountry then matches countries by its country code.
     */
    public LocationAddress geoCountry;
    /**
     * Stays null until the first search. After a submit with an empty keyword it holds an adapter
     * with zero pages.
     */
    public CategoryPagerAdapter pagerAdapter;
    /**
     * Static, so the value is shared by every instance in the process. -1 means no country;
     * onCreate reseeds it from the user session.
     */
    public static long countryId = -1L;  //Country Id to search
    /**
     * Sent as-is to the partner preview screen; no code here assigns it after declaration.
     */
    public long regionId = -1L;   // Region Id to search
    /**
     * Permits one retry of the country load after a 401 response; it is cleared before that retry
     * starts.
     */
    public boolean retryAllowed = true;
    /**
     * Compared case-insensitively with the picked country's EnvironmentKey to decide whether the
     * repository must register and load a new environment.
     */
    public String environmentKey = "VIVA";
    public boolean loadingFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.partnercategory_layout);
        // Pattern used to parse each category's LogoLastModified string in
        // renderHighlightCategories; Locale.US keeps parsing independent of the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        context = this;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.primaryColor);
        swipeRefresh.setOnRefreshListener(this);
        // The end target is set first and the start/end offsets after it; both read dimension
        // resources in pixels.
        int start = getResources().getDimensionPixelSize(R.dimen.indicator_end_target);
        swipeRefresh.setProgressViewEndTarget(true, start);
        start = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        int end = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        swipeRefresh.setProgressViewOffset(true, start, end);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("");
        // Overwrites any countryId left in the static field by an earlier instance with the
        // session's stored country.
        countryId = UserSession.getCountryId(this);
        // Empty, not null, so the location callback's size check and onRefresh's reload check work
        // before the server answers.
        countries = new ArrayList();
        this.upButton = findViewById(R.id.up);
        this.upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectedCountryText = (TextView) findViewById(R.id.selectedcountry);
        selectedCountryText.setClickable(true);
        selectedCountryText.setOnClickListener(this);
        searchView = findViewById(R.id.search_view);
        gridLayout = findViewById(R.id.gridLayout);
        LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(R.id.search_bar);
        // The secondary colour goes to the hint text; the primary colour also tints the magnifier
        // and close icons below.
        if (!AppUtils.isDarkMode(this)) {
            primaryTextColor = this.getResources().getColor(R.color.call_darker_gray);
            secondaryTextColor = this.getResources().getColor(R.color.grey);
        } else {
            primaryTextColor = this.getResources().getColor(R.color.white);
            secondaryTextColor = this.getResources().getColor(R.color.call_darker_gray);
        }
        // Without this the SearchView caps its own width and does not span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);  // Span to the end of the toolbar
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(primaryTextColor);
        searchEditText.setHintTextColor(secondaryTextColor);
        int px = AppUtils.dpToPx(this, 35.0F);
        searchEditText.setPadding(searchEditText.getLeft() + px, searchEditText.getTop(), searchEditText.getRight(), searchEditText.getBottom());
        ImageView mag_icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        mag_icon.setColorFilter(primaryTextColor);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(primaryTextColor);
        // Returning true consumes the close event, so resetSearchView does all the collapsing and
        // restyling instead of the SearchView's default handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                collapseSearch(PartnersCategoriesActivity.this);
                return true;
            }
        });
        // Clicks less than 400 ms apart are dropped. Each accepted click expands the search field
        // by clearing its iconified state.
        searchButton.setOnClickListener(new DebouncedClickListener(400L) {
            @Override
            public void onSafeClick(View v) {
                PartnersCategoriesActivity.this.getSearchView(PartnersCategoriesActivity.this).setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView free to run its default submit action
                // after the pager has been built.
                triggerSearch(PartnersCategoriesActivity.this, query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Runs on every layout pass of the search view, so it acts as a state watcher. While the
        // view is expanded it tints the up button, paints the search background and raises both
        // views above the toolbar content. Once the view is collapsed and search tabs are still
        // visible, it resets the screen back to the tile grid.
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                SearchView search = (SearchView) v;
                if (search.isIconfiedByDefault() && !search.isIconified()) {
                    PartnersCategoriesActivity.this.getUpButton(PartnersCategoriesActivity.this).setColorFilter(PartnersCategoriesActivity.this.getPrimaryTextColor(PartnersCategoriesActivity.this));
                    int color = PartnersCategoriesActivity.this.getResources().getColor(R.color.search_view_bg_color);
                    search.setBackgroundColor(color);
                    // bring search assembly to front
                    search.bringToFront();
                    PartnersCategoriesActivity.this.getUpButton(PartnersCategoriesActivity.this).bringToFront();
                } else {
                    TabLayout tabLayout = PartnersCategoriesActivity.this.getTabLayout(PartnersCategoriesActivity.this);
                    if (tabLayout.getVisibility() == View.VISIBLE) {
                        PartnersCategoriesActivity.collapseSearch(PartnersCategoriesActivity.this);
                    }
                }
            }
        });
        emptyText = (TextView) findViewById(R.id.text_empty);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        countryProgressBar = (ProgressBar) findViewById(R.id.country_progress_bar);
        countryProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        // The country and highlight requests run in parallel. The views they update were all
        // looked up above, so these calls must come after the findViewById lines.
        this.loadCountries();
        this.loadHighlights();
        // Location may arrive before or after the countries. If it comes first, the callback's
        // checks fail here, and loadCountries' success path later runs selectDefaultCountry, which
        // reads the geoCountry already stored.
        LocationTracker helper = new LocationTracker(PartnersCategoriesActivity.this);
        helper.start(new LocationCallback2() {
            @Override
            public void onLocationReceived(Location location) {
                    // Selection runs only while no country is chosen and at least one country is
                    // loaded, so a country already picked by the user is not replaced.
                    geoCountry = LocationAddress.fromCoordinates(PartnersCategoriesActivity.this.getContext(PartnersCategoriesActivity.this),
                            location.getLatitude(),
                            location.getLongitude());
                    // if there is no selected country
                    if (selectedCountry == null && PartnersCategoriesActivity.this.getCountries(
                            PartnersCategoriesActivity.this) != null && PartnersCategoriesActivity.this.getCountries(
                            PartnersCategoriesActivity.this).size() > 0) {
                        PartnersCategoriesActivity.this.triggerDefaultCountry(PartnersCategoriesActivity.this);
                    }
                }
        });
    }


    /**
     * The static helpers from here on take the activity explicitly. Callbacks call them to reach
     * fields and methods, and each setter returns the value it stored.
     */
    public static void collapseSearch(PartnersCategoriesActivity host) {
        host.resetSearchView();
    }


    public static SearchView getSearchView(PartnersCategoriesActivity host) {
        return host.searchView;
    }

    public static ArrayList setHighlightedTypes(PartnersCategoriesActivity host, ArrayList args) {
        host.highlightedTypes = args;
        return host.highlightedTypes;
    }

    public static void renderHighlights(PartnersCategoriesActivity host) {
        host.renderHighlightCategories();
    }

    public static void updateContentVisible(PartnersCategoriesActivity host, Boolean args) {
        host.setContentVisible(args);
    }

    public static ProgressBar getProgressBar(PartnersCategoriesActivity host) {
        return host.progressBar;
    }

    public static TextView getEmptyText(PartnersCategoriesActivity host) {
        return host.emptyText;
    }

    public static boolean isRetryAllowed(PartnersCategoriesActivity host) {
        return host.retryAllowed;
    }

    public static boolean setRetryAllowed(PartnersCategoriesActivity host, boolean args) {
        host.retryAllowed = args;
        return host.retryAllowed;
    }

    public static ProgressBar getCountryProgressBar(PartnersCategoriesActivity host) {
        return host.countryProgressBar;
    }

    public static TextView getSelectedCountryText(PartnersCategoriesActivity host) {
        return host.selectedCountryText;
    }

    public static void triggerSearch(PartnersCategoriesActivity host,String args) {
        host.setupSearchPages(args);
    }

    public static int getPrimaryTextColor(PartnersCategoriesActivity host) {
        return host.primaryTextColor;
    }

    public static ImageView getUpButton(PartnersCategoriesActivity host) {
        return host.upButton;
    }

    public static TabLayout getTabLayout(PartnersCategoriesActivity host) {
        return host.tabLayout;
    }

    public static LocationAddress setGeoCountry(PartnersCategoriesActivity host, LocationAddress args) {
        host.geoCountry = args;
        return host.geoCountry;
    }

    public static Context getContext(PartnersCategoriesActivity host) {
        return host.context;
    }

    public static ArrayList getCountries(PartnersCategoriesActivity host) {
        return host.countries;
    }

    public static ArrayList setCountries(PartnersCategoriesActivity host, ArrayList args) {
        host.countries = args;
        return host.countries;
    }

    public static void triggerDefaultCountry(PartnersCategoriesActivity host) {
        host.selectDefaultCountry();
    }



    /**
     * Selection order: a single country wins outright. Otherwise each entry whose ISO code matches
     * the geo code, or whose Id equals countryId, overwrites selectedCountry, so the last match in
     * list order wins. Example: [A(Id 5,"DE"), B(Id 9,"FR")] with geo "DE" and countryId 9 selects
     * A and then B, leaving B. Only when nothing has been selected does the entry with Id 117
     * apply. selectedCountry is not cleared first, so an earlier choice stays when no entry
     * matches.
     */
    private void selectDefaultCountry() {
        // Get the country code
        String ISOCode2 = null;
        if (geoCountry != null) {
            ISOCode2 = geoCountry.getCountryCode();
        } else {
            // An empty code makes the loop below match by countryId alone.
            ISOCode2 = "";
        }
        if (countries != null) {
            // If there is only a single country --- select the country by default
            if (countries.size() == 1) {
                selectedCountry = (AddressCountry) countries.get(0);
            } else {
                // Find the country and set it by default
                AddressCountry defaultCountry = null;
                for (int i = 0; i < countries.size(); i++) {
                    if (!TextUtils.isEmpty(ISOCode2)) {
                        if (((AddressCountry) countries.get(i)).ISOCode2.equalsIgnoreCase(ISOCode2)) {
                            selectedCountry = (AddressCountry) countries.get(i);
                        } else if (countryId == ((AddressCountry) countries.get(i)).Id) {
                            selectedCountry = (AddressCountry) countries.get(i);
                        }
                    } else {  // if there is no ISO2 Code resolved, match the country based on the country id
                        if (countryId == ((AddressCountry) countries.get(i)).Id) {
                            selectedCountry = (AddressCountry) countries.get(i);
                        }
                    }

                    if (((AddressCountry) countries.get(i)).Id == 117) {
                        defaultCountry = (AddressCountry) countries.get(i);
                    }
                }
                // If there is no selected country, fall back to the default country (Id 117)
                if (selectedCountry == null && defaultCountry != null) {
                    selectedCountry = defaultCountry;
                }
            }
        }
        // Keeps the static countryId in step with the chosen country, so the currency call below
        // and later intents use its Id.
        if (selectedCountry != null && selectedCountry.Id != countryId) {
            countryId = selectedCountry.Id;
        }
        // Ends the country-loading state started in loadCountries by hiding the spinner and
        // restoring the down arrow.
        countryProgressBar.setVisibility(View.GONE);
        selectedCountryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        if (selectedCountry != null) {
            selectedCountryText.setText(selectedCountry.Name);
        }
        // Set the currency
        if (countryId > 0) {
            // A positive countryId passes that country's Id as a string. Otherwise the user's id
            // from the session is passed, for example "-1" never reaches the repository.
            VivaRepository.getInstance(context).applyDefaultCurrency(String.valueOf(countryId));
        } else {
            // if there is no country selected --- then use the user profile currency
            VivaRepository.getInstance(context).applyDefaultCurrency(String.valueOf(UserSession.getUserId(context)));
        }
    }

    /**
     * Must run after tabLayout.setupWithViewPager, which creates the tabs from the adapter's empty
     * page titles; this then replaces them. The second tab is renamed only when the adapter has
     * two pages.
     */
    private void setupTabTitles() {
        tabLayout.getTabAt(0).setText(R.string.products);
        if (pagerAdapter.getCount() > 1) {
            tabLayout.getTabAt(1).setText(R.string.Partner);
        }
    }

    /**
     * Rebuilds the grid from highlightedTypes, showing at most the first four entries. Each tile's
     * view id is the category Id, which onClick switches on, and its tag holds the category
     * object. highlightedTypes must be non-null here; loadHighlights stores it before rendering.
     */
    public final void renderHighlightCategories() {
        gridLayout.removeAllViews();
        int itemCount = 4;
        for (int i = 0; i < highlightedTypes.size() && i < itemCount; i++) {
            HighlightedCategoryType category = (HighlightedCategoryType) highlightedTypes.get(i);
            // attachToRoot is false so the GridLayout's layout params are applied, while the tile
            // is added explicitly just below.
            View preview = LayoutInflater.from(this).inflate(R.layout.highlightcategory_row, gridLayout, false);
            preview.setId(category.Id);
            preview.setTag(category);
            preview.setOnClickListener(this);
            AppCompatImageView logo = (AppCompatImageView) preview.findViewById(R.id.categorythumb);
            TextView title = (TextView) preview.findViewById(R.id.categortitle);
            gridLayout.addView(preview);
            title.setText(category.Name);
            Date modified;
            try {
                modified = dateFormat.parse(category.LogoLastModified);
            } catch (Exception ex) {
                // On Error --- initialize to default date
                modified = new Date();
            }
            long lastModifiedTicks = modified.getTime();
            // The category default drawable is shown while the logo loads and stays if the load
            // fails.
            ImageLoaderHolder.getInstance().load(category.Url)
                    .placeholder(R.drawable.ic_category_default)
                    .error(R.drawable.ic_category_default)
                    .into(logo);
        }
    }

    /**
     * isShown is unboxed, so a null argument throws. Hiding shows the empty text through a posted
     * Runnable, which makes it visible only after the current message-queue work has run.
     */
    public final void setContentVisible(Boolean isShown) {
        if (isShown) {
            gridLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            gridLayout.setVisibility(View.GONE);
            emptyText.post(new Runnable() {
                @Override
                public void run() {
                    getEmptyText(PartnersCategoriesActivity.this).setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Countries are reloaded only when none are held, while highlights reload on every pull.
     * loadHighlights disables swipe-refresh after a successful load, so pulling only remains
     * possible after failures.
     */
    @Override
    public void onRefresh() {
        if (this.countries == null || this.countries.size() == 0) {
            loadCountries();
        }
        // Fetch highlighted categories
        loadHighlights();
    }

    /**
     * Keeps two parallel lists, fragments and titles, whose positions match because addFragment
     * appends to both. Pages must be added before the adapter is attached to the pager.
     */
    public static class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        public final List fragments;
        public final List titles;

        public CategoryPagerAdapter(FragmentManager manager) {
            super(manager);
            fragments = new ArrayList();
            titles = new ArrayList();
        }

        /**
         * This returns the fragment at the given position, and getCount returns how many there are.
         */
        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }
    /**
     * Resets the SearchView back to its initial state
     */
    public final void resetSearchView() {
        searchView.onActionViewCollapsed();
        int color = this.getResources().getColor(R.color.transparent);
        searchView.setBackgroundColor(color);
        upButton.setColorFilter(this.getResources().getColor(R.color.white));
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        setContentVisible(true);
    }


    /**
     * Shows the country spinner and passes 1000 to fetchDelayed. Every response path checks
     * isFinishing first so a closing activity's views are left alone.
     */
    public void loadCountries() {
        selectedCountryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        countryProgressBar.setVisibility(View.VISIBLE);
        // Fetch the countries
        VivaRepository repository = VivaRepository.getInstance(context);
        repository.fetchDelayed(1000, new VivaRepository.ResultCallback2<ArrayList<AddressCountry>>() {
            @Override

            public void onResponse(int code, ArrayList<AddressCountry> response) {
                if (isFinishing()) {
                    return;
                }
                // A 200 response stores the list and runs default selection, which also hides the
                // spinner. Any other code, or a second 401, just hides the spinner and restores
                // the arrow.
                if (code == 200) {
                    // Set the countries
                    setCountries(PartnersCategoriesActivity.this, response);
                    // Select the default country
                    triggerDefaultCountry(PartnersCategoriesActivity.this);
                } else if (code == 401 && isRetryAllowed(PartnersCategoriesActivity.this)) {
                    // The flag is cleared before the retry, so a 401 on the retried call goes to
                    // the else branch and the loop stops after one retry.
                    setRetryAllowed(PartnersCategoriesActivity.this, false);
                    VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
                    loadCountries();
                } else {
                    getCountryProgressBar(PartnersCategoriesActivity.this).setVisibility(View.GONE);
                    getSelectedCountryText(PartnersCategoriesActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                if (isFinishing()) {
                    return;
                }
                getCountryProgressBar(PartnersCategoriesActivity.this).setVisibility(View.GONE);
                getSelectedCountryText(PartnersCategoriesActivity.this).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        });
    }

    /**
     * Shows only the progress bar while the request runs. On any response the progress bar and
     * refresh indicator are cleared before the status code is checked.
     */
    public void loadHighlights() {
    gridLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    emptyText.setVisibility(View.GONE);
    VivaRepository.getInstance(context).getHighlightedCategoryTypes(new VivaRepository.ResultCallback2<ArrayList<HighlightedCategoryType>>() {
        @Override
        public void onResponse(int code, ArrayList<HighlightedCategoryType> response) {
            if (isFinishing()) {
                return;
            }
            getProgressBar(PartnersCategoriesActivity.this).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            if (code == 200) {
                // Pull-to-refresh is turned off after the first successful load. A failure leaves
                // it enabled so the user can pull again.
                swipeRefresh.setEnabled(false);
                // Set the highlightsTypes
                // Render highlights
                setHighlightedTypes(PartnersCategoriesActivity.this, response);
                renderHighlights(PartnersCategoriesActivity.this);
                updateContentVisible(PartnersCategoriesActivity.this, true);
            } else {
                // Non-200 codes hide the grid and show the empty text, the same as a network
                // failure.
                updateContentVisible(PartnersCategoriesActivity.this, false);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            if (isFinishing()) {
                return;
            }
            swipeRefresh.setRefreshing(false);
            updateContentVisible(PartnersCategoriesActivity.this, false);
            getProgressBar(PartnersCategoriesActivity.this).setVisibility(View.GONE);
        }
    });
}

    /**
     * Triggered when the user submits a search query
     *
     * @param keyWord The keyword to search
     */
    public final void setupSearchPages(final String keyWord) {
        // Just set the search text
        if (pagerAdapter != null) {
            // With a pager already showing, the new keyword goes to the two existing fragments
            // through ActionCallback and no pages are rebuilt. This relies on both pages existing,
            // which holds because pages are only ever added as a pair.
            if (viewPager.getVisibility() == View.VISIBLE) {
                ((ActionCallback) pagerAdapter.getItem(0)).onText(keyWord);
                ((ActionCallback) pagerAdapter.getItem(1)).onText(keyWord);
                return;
            } else {
                // Detach the existing fragments before creating the new page adapter
                viewPager.removeAllViews();
                // Detaching the old adapter before a new one is built keeps the pager from holding
                // the previous adapter's fragments.
                viewPager.setAdapter(null);
            }
        }
        // Hide the tab layout for now
        tabLayout.setVisibility(View.GONE);
        // Setup new page adapter
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        // An empty keyword creates no pages, so the block below is skipped and the grid stays as
        // it was. The first page gets ProductPreview=true; the second is identical without that
        // flag. Both receive the selected country, which may be null.
        if (!TextUtils.isEmpty(keyWord)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Country", selectedCountry);
            bundle.putBoolean("ProductPreview", true);
            bundle.putString("keyWord", keyWord);
            Fragment f = Fragment.instantiate(context, CatalogListFragment.class.getName());
            f.setArguments(bundle);
            pagerAdapter.addFragment(f, "");  //Setting Empty Title
            bundle = new Bundle();
            bundle.putParcelable("Country", selectedCountry);
            bundle.putString("keyWord", keyWord);
            f = Fragment.instantiate(context, CatalogListFragment.class.getName());
            f.setArguments(bundle);
            pagerAdapter.addFragment(f, "");  //Setting Empty Title
        }
        // setupWithViewPager must come after setAdapter, because it builds one tab per adapter
        // page; setupTabTitles then renames those tabs.
        if (pagerAdapter.getCount() > 0) {
            // Attach the pager adapter
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            // Link to the ViewPager and setup tabs
            tabLayout.setupWithViewPager(viewPager);
            setupTabTitles();
            // Show the viewpager and bring content to front
            viewPager.setVisibility(View.VISIBLE);
            viewPager.bringToFront();
            // Show the tab layout
            tabLayout.setVisibility(View.VISIBLE);
            // Hide the categories preview
            gridLayout.setVisibility(View.GONE);
        }
        // Clear focus on search view
        searchView.clearFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 104 is the request code sent when the country picker is opened from onClick.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                selectedCountry = data.getParcelableExtra("Country");
                // Check if the current country has a different EnvironmentKey
                if (!TextUtils.isEmpty(selectedCountry.EnvironmentKey) &&
                        !selectedCountry.EnvironmentKey.equalsIgnoreCase(environmentKey)) {
                    // update the EnvironmentKey value
                    environmentKey = selectedCountry.EnvironmentKey;
                    // Registering and loading run only when the picked country carries a non-empty
                    // key that differs from the current one, ignoring case.
                    VivaRepository.getInstance(context).registerEnvironment(environmentKey);
                    VivaRepository.getInstance(context).loadIfNotLoaded(environmentKey);
                }
                if (selectedCountry.Id != countryId) {
                    countryId = selectedCountry.Id;
                }
                // After the Id sync above, countryId is finally set from the result's "_id" long
                // extra, or -1 when that extra is missing. This value drives the currency call
                // below.
                countryId = data.getLongExtra("_id", -1L);
                selectedCountryText.setText(selectedCountry.Name);
                VivaRepository.getInstance(context).applyDefaultCurrency(String.valueOf(countryId));
            }
        }
    }

    /**
     * An expanded search field is collapsed and the screen reset first, so Back leaves the
     * activity only when search is not open.
     */
    public void onBackPressed() {
        if (searchView.isIconfiedByDefault() && !searchView.isIconified()) {   // Check if the search view is expanded
            resetSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Tile views carry their category Id as view id, so ids 1–3 open the partner preview and
        // id 4 opens the product preview. The country label is matched by its resource id, and any
        // other id does nothing.
        switch (view.getId()) {
            case 1:
            case 2:
            case 3:
                if (selectedCountry != null) {     // Country Available
                    HighlightedCategoryType category = (HighlightedCategoryType) view.getTag();
                    Intent intent = new Intent(context, PartnerPreviewListActivity.class);
                    intent.putExtra("Country", selectedCountry);
                    intent.putExtra("countryID", countryId);
                    intent.putExtra("EnvironmentKey", environmentKey);
                    // regionId is sent unchanged; only this partner branch sends countryId and
                    // regionId, while the product branch below does not.
                    intent.putExtra("regionID", regionId); // -1
                    intent.putExtra("categoryType", category.CategoryTypeId);
                    intent.putExtra("HighlightedCategoryType", view.getId());
                    intent.putExtra("keyword", "");
                    startActivity(intent);
                } else {    // Country Not Selected
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.msg_need_select_country)
                            .setPositiveButton(R.string.ok, null).show();
                }
                break;
            case 4:
                if (selectedCountry != null) {     // Country Available
                    HighlightedCategoryType category = (HighlightedCategoryType) view.getTag();
                    Intent intent = new Intent(context, ProductPreviewListActivity.class);
                    intent.putExtra("Country", selectedCountry);
                    intent.putExtra("EnvironmentKey", environmentKey);
                    intent.putExtra("categoryType", category.CategoryTypeId);
                    intent.putExtra("HighlightedCategoryType", view.getId());
                    intent.putExtra("keyword", "");
                    startActivity(intent);
                } else {    // Country Not Selected
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.msg_need_select_country).setPositiveButton(R.string.ok, null).show();
                }
                break;
            case R.id.selectedcountry:
                // With countries loaded, the picker opens and returns through onActivityResult
                // with code 104. With none loaded, they are fetched again when online, and
                // otherwise a connection toast is shown.
                if (countries != null && countries.size() > 0) {
                    Intent intent = new Intent(context, SelectCountry.class);
                    intent.putParcelableArrayListExtra("Countries", countries);  // countries to select
                    intent.putExtra("Country", selectedCountry);
                    intent.putExtra("countryID", countryId);
                    intent.putExtra("isPartner", true);
                    startActivityForResult(intent, 104);
                } else  // No Countries Listed
                {
                    // Check if there is an internet connection
                    boolean isOnline = AppUtils.isOnlineNotRoaming(context);
                    if (isOnline) {
                        loadCountries();
                    } else {   // Display check connection toast and break
                        Toast.makeText(context, getString(R.string.checkconnectionerror), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home case breaks rather than returning, so super.onOptionsItemSelected still
            // runs after the back handling.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.basket:
                AppUtils.showFeatureComingSoon(context);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate, so the saved key and country id replace the session value onCreate put
     * into countryId.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EnvironmentKey")) {
                environmentKey = savedInstanceState.getString("EnvironmentKey");
            }
            if (savedInstanceState.containsKey("CountryID")) {
                countryId = savedInstanceState.getLong("CountryID");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the two values that onRestoreInstanceState reads back under the same keys.
        state.putString("EnvironmentKey", environmentKey);
        state.putLong("CountryID", countryId);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Collapses an expanded search only when no result tabs are showing, so a visible result
        // pager survives the stop. Unlike resetSearchView, it does not touch pager, tab or grid
        // visibility.
        if (searchView.isIconfiedByDefault() && !searchView.isIconified() && tabLayout.getVisibility() != View.VISIBLE) {   // Check if the search view is expanded
            searchView.onActionViewCollapsed();
            int color = this.getResources().getColor(R.color.transparent);
            searchView.setBackgroundColor(color);
            upButton.setColorFilter(this.getResources().getColor(R.color.white));
        }
        super.onStop();
    }

}
