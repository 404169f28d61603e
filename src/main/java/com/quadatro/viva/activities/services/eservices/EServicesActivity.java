/*
 * Shows a per-country catalogue of categories, brands, sub-brands and products, with a country
 * spinner, a search filter, drag-to-reorder categories and a strip of favourite products. On
 * create, a sync on the disk executor reads countries from the local database or fetches them from
 * the API. Each country then either reuses its stored categories or has its products fetched,
 * stored as a category, brand, sub-brand and product tree, and marked idle. When no country in
 * loadingStates is still loading, syncListener clears busy, reloads favourites and redraws the
 * strip. The user's category order is saved per country and reapplied whenever categories are
 * shown.
 */
package com.quadatro.viva.activities.services.eservices;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.callback.StateListener;
import app.image.ImageLoaderHolder;
import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Brand;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Category;
import com.quadatro.viva.activities.services.eservices.EServicesModel.CategoryOrder;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Config;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Country;
import com.quadatro.viva.activities.services.eservices.EServicesModel.CountryFromAPI;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Favourite;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Product;
import com.quadatro.viva.activities.services.eservices.EServicesModel.ProductFromAPI;
import com.quadatro.viva.activities.services.eservices.EServicesModel.SubBrand;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.airbnb.lottie.LottieCompositionFactory;

public class EServicesActivity extends BaseActivity implements CategoryTouchListener {

    private LayoutInflater inflater;
    private RecyclerView productRecyclerView;
    private TextView noDataText;
    private EServicesAdapter productAdapter;
    private Spinner countrySpinner;
    private CountrySpinnerAdapter countryAdapter;
    private LinearLayout favouriteProductsLayout, favouritesLayout;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Starts as an empty Country and is replaced by the spinner's chosen item;
     * isValidCategoryListUpdate compares it to the adapter's country by reference, not by ID.
     */
    private EServicesModel.Country selectedCountry = new EServicesModel.Country();
    /**
     * countries stays null until loadCountriesInBackground reads it from the database, and
     * fetchCountries appends to that same list; favouriteProducts is replaced whole by
     * refreshFavouriteProducts.
     */
    private List favouriteProducts = new ArrayList<>(), countries;
    /**
     * Maps a product ID to the generated view ID of its favourite tile, so onActivityResult can
     * find the tile to remove.
     */
    private final HashMap favouriteViewIds = new HashMap<>();
    private EServicesDatabase database;
    /**
     * Country ID to a Boolean that is true while that country's product request is in flight; it
     * is read and written under the activity's monitor.
     */
    private final LongSparseArray loadingStates = new LongSparseArray<>();

    private DebouncedClickListener productClickListener;

    /**
     * Set true by syncListener.reset and false by setEnabled; while true, startSync returns at
     * once and the refresh menu shows a toast.
     */
    private boolean busy = false;

    /**
     * Cleared by refreshAllCountries while it walks the countries, so syncWhenIdle cannot end the
     * sync partway through that loop.
     */
    private boolean autoSyncEnabled = true;

    /**
     * Set by any failed request and cleared when a sync starts; syncWhenIdle passes its negation
     * to syncListener.setEnabled.
     */
    private boolean hasError = false;

    /**
     * Last text from the search view, handed back to the adapter each time showProductList runs so
     * the filter survives reloads.
     */
    private String searchQuery = "";

    /**
     * Runs on the disk executor from onDestroy: writes the adapter's current categories into the
     * selected country's stored record, then also rewrites the order table through
     * postCountryUpdate.
     */
    private void saveProductsOnDestroy() {
        EServicesLoader.CountryDao countryDao = database.getCountryDao();
        countryDao.updateCountryList(selectedCountry.getCountryID(), productAdapter.getCategoryList());

        postCountryUpdate();
    }

    /**
     * Same write as saveProductsOnDestroy but without rewriting the category order table; run from
     * onStop.
     */
    private void saveProductsOnStop() {
        EServicesLoader.CountryDao countryDao = database.getCountryDao();
        countryDao.updateCountryList(selectedCountry.getCountryID(), productAdapter.getCategoryList());
    }

    /**
     * False when no country is selected, so callbacks for other countries leave the screen alone.
     */
    private boolean isCountrySelected(long countryId) {
        return selectedCountry != null && selectedCountry.getCountryID() == countryId;
    }

    /**
     * Swaps the list for a coloured message; must run on the UI thread, which showStatusOnUi
     * ensures.
     */
    private void showStatusMessage(String statusMessage, int colorResId) {
        productRecyclerView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(statusMessage);
        noDataText.setTextColor(ContextCompat.getColor(hostContext, colorResId));
    }

    /**
     * Must run on the UI thread; giving the adapter selectedCountry itself also makes
     * isValidCategoryListUpdate true again.
     */
    private void showProductList() {
        productRecyclerView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);

        productAdapter.setData(selectedCountry, searchQuery);
    }

    /**
     * Sets the list on selectedCountry first, then reorders it in place, so the country sees the
     * final order. Categories named by the stored orders move to the front in the sequence the DAO
     * returns them; the rest keep their relative order behind them. Example: categories A, B, C, D
     * with orders for C then A give C, A, B, D. Order rows with no matching category are skipped,
     * and with no rows the list is shown unchanged.
     */
    private void applyCategoryOrder(List categories) {
        selectedCountry.setCategories(categories);

        List<CategoryOrder> orders = database.getCategoryOrderDao().findAllById(selectedCountry.getCountryID());
        if (!AppUtils.isEmptyList(orders)) {
            List ordered = new ArrayList();
            for (CategoryOrder order : orders) {
                // Removing the match keeps it from being added twice and leaves only unordered
                // categories for the addAll below.
                for (Iterator<Category> it = categories.iterator(); it.hasNext(); ) {
                    Category cat = it.next();
                    if (cat.getCategoryID() == order.getCategoryID()) {
                        ordered.add(cat);
                        it.remove();
                        break;
                    }
                }
            }
            ordered.addAll(categories);
            categories.clear();
            categories.addAll(ordered);
        }
        runOnUiThread(this::showProductList);
    }

    /**
     * Called by the adapter through CategoryTouchListener; the helper attached in onCreate then
     * performs the drag.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * The busy check and reset run inside the lock before any background work, so a second call
     * during a sync returns without effect. When deleteBeforeLoading is true the database is
     * cleared before countries are read.
     */
    private synchronized void startSync(boolean deleteBeforeLoading) {
        if (busy) return;
        syncListener.reset();

        showLoadingStatus(R.string.eservices_operation_in_process);

        AppExecutors.getInstance().getDiskIO().execute(() -> loadCountriesInBackground(deleteBeforeLoading));
    }

    /**
     * Posts bindCountrySpinner to the UI thread; called at the end of refreshAllCountries.
     */
    private void renderFavouritesOnUi() {
        runOnUiThread(this::bindCountrySpinner);
    }

    /**
     * Rebuilds the spinner from countries and reselects the current country by ID, using country
     * ID 117 when none with a positive ID is selected. If that ID is not in the list the first
     * entry is chosen. Selection changes reach the listener set in onCreate, which refreshes that
     * country.
     */
    private void bindCountrySpinner() {
        countryAdapter = new CountrySpinnerAdapter(this, countries);
        countrySpinner.setAdapter(countryAdapter);

        long selectedId = selectedCountry != null && selectedCountry.getCountryID() > 0
                ? selectedCountry.getCountryID() : 117;
        for (Country c : (List<Country>) countries) {
            if (c.getCountryID() == selectedId) {
                countrySpinner.setSelection(countries.indexOf(c));
                return;
            }
        }
        countrySpinner.setSelection(0);
    }

    /**
     * Runs on the disk executor. Saving the visible category order comes first, before an optional
     * clear, so a pending reorder is written before the data is reloaded.
     */
    private void loadCountriesInBackground(boolean deleteBeforeLoading) {
        postCountryUpdate();

        if (deleteBeforeLoading) EServicesMapper.clearDatabase(database);

        countries = database.getCountryDao().getAllCountries();

        // An empty table means nothing has been stored yet, so the list comes from the API;
        // otherwise each stored country is checked.
        if (countries.isEmpty()) {
            fetchCountries();
        } else {
            refreshAllCountries();
        }
    }

    /**
     * Replaces this country's order rows: deletes them all, then numbers the categories from 1 in
     * list order. Example: C, A, B store C=1, A=2, B=3. An empty list leaves no rows, so
     * applyCategoryOrder shows the default order.
     */
    private void saveCategoryOrder(long countryID, List categories) {
        EServicesLoader.ListDao categoryOrderDao = database.getCategoryOrderDao();
        categoryOrderDao.deleteById(countryID);

        List orders = new ArrayList();
        int displayOrder = 1;

        for (Category category : (List<Category>) categories) {
            CategoryOrder categoryOrder = new CategoryOrder();
            categoryOrder.setCountryID(countryID);
            categoryOrder.setCategoryID(category.getCategoryID());
            categoryOrder.setDisplayOrder(displayOrder++);

            orders.add(categoryOrder);
        }

        if (!orders.isEmpty()) categoryOrderDao.saveAll(orders);
    }

    /**
     * Runs off the UI thread. A country with no stored record is fetched. A stored one keeps its
     * categories minus empty ones, and is fetched again when none remain or no API products are
     * counted for it. For the selected country the screen then shows either the loading message,
     * if a fetch is in flight, or the categories.
     */
    private void refreshCountryData(Country country) {
        EServicesLoader.CountryDao countryDao = database.getCountryDao();
        Country countryFromDB = countryDao.getCountry(country.getCountryID());

        // Stays empty when the country is not stored; loadCategories then returns at once, and the
        // fetch's own callback shows the data.
        List<Category> categories = new ArrayList<>();

        if (countryFromDB == null) {
            fetchCountryData(country);
        } else {
            categories = countryFromDB.getCategories();

            long countryID = country.getCountryID();

            EServicesLoader.ProductDao productDao = database.getProductFromApiDao();
            int totalProductsFromAPI = productDao.countById(countryID);

            // drop empty categories from the list
            if (!categories.isEmpty()) {
                for (Iterator<Category> it = categories.iterator(); it.hasNext(); ) {
                    Category category = it.next();
                    if (category.isEmpty()) it.remove();
                }
            }

            /*
                If there are no products or
                there are no non-empty categories,
                reload country data
             */
            if (categories.isEmpty() || totalProductsFromAPI == 0) {
                fetchCountryData(country);
            }
        }

        if (isCountrySelected(country.getCountryID())) {
            boolean isFetching;
            // Same monitor as the synchronized methods that write loadingStates, so the flag read
            // here is consistent.
            synchronized (this) {
                isFetching = (boolean) loadingStates.get(country.getCountryID(), false);
            }
            // A fetch started just above has already set its flag, so the loading message appears
            // until saveCountryData calls loadCategories.
            if (isFetching) {
                showLoadingStatus(R.string.eservices_operation_in_process);
            } else {
                loadCategories(categories);
            }
        }
    }

    /**
     * reset marks a sync as running; setEnabled marks it finished for any argument, then reloads
     * favourites and redraws the strip.
     */
    private final StateListener syncListener = new StateListener() {
        @Override
        public void setEnabled(boolean success) {
            busy = false;

            // Routed through runOnBackgroundThread because markFailed calls setEnabled from
            // Retrofit callbacks on the main thread, and the reload reads the database.
            Runnable action = () -> reloadAndRender();
            runOnBackgroundThread(action);
        }

        @Override
        public void reset() {
            busy = true;
            hasError = false;
        }

        private void reloadAndRender() {
            refreshFavouriteProducts();
            updateFavouritesUi();
        }
    };

    /**
     * Re-reads each stored favourite from the product table by ID. Favourites whose product is
     * gone are dropped from the list; changed ones are replaced in the list and their favourite
     * record is updated with the fresh product. A null result counts as no favourites.
     */
    private void refreshFavouriteProducts() {
        List favourites = database.getProductDao().getFavourites(database);

        if (favourites == null) favourites = new ArrayList<>();

        for (ListIterator it = favourites.listIterator(); it.hasNext(); ) {
            Product item = (Product) it.next();

            long productID = item.getProductID();

            EServicesLoader.FavouriteRepository productDao = database.getProductDao();
            Product productFromDB = productDao.findProduct(productID);

            if (productFromDB == null) {
                it.remove();
                continue;
            }

            if (!productFromDB.equals(item)) {
                it.set(productFromDB);

                EServicesLoader.FavouriteDao favouriteDao = database.getFavouriteDao();
                Favourite favouriteRecord = favouriteDao.getFavourite(productID);
                favouriteRecord.setFavProduct(productFromDB);
                favouriteDao.updateFavourite(favouriteRecord);
            }
        }
        // Assigned only after the loop, so the UI never sees a half-refreshed list.
        favouriteProducts = favourites;
    }

    /**
     * Ends the sync only when the country loop is not running and no country is loading, reporting
     * success when no error was recorded.
     */
    private void syncWhenIdle() {
        if (autoSyncEnabled && allCountriesIdle()) {
            syncListener.setEnabled(!hasError);
        }
    }

    /**
     * Work posted from the main thread goes to the disk executor; from any other thread it runs
     * inline on the caller's thread.
     */
    private void runOnBackgroundThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppExecutors.getInstance().getDiskIO().execute(action);
        } else {
            action.run();
        }
    }

    /**
     * Acts only while the adapter shows the selected country. ID and list are captured now, so a
     * later change of selection cannot alter what gets saved. In onItemSelected this runs before
     * the adapter gets a blank Country, so the previous country's order is kept.
     */
    private void postCountryUpdate() {
        if (isValidCategoryListUpdate()) {
            Country currentCountry = productAdapter.getCountry();
            long countryID = currentCountry.getCountryID();
            List categories = productAdapter.getCategoryList();

            runOnBackgroundThread(() -> saveCategoryOrder(countryID, categories));
        }
    }

    /**
     * Reference equality: after onItemSelected gives the adapter a new blank Country this is false
     * until showProductList passes selectedCountry back in.
     */
    private boolean isValidCategoryListUpdate() {
        return productAdapter != null &&
                productAdapter.getCountry() != null &&
                productAdapter.getCountry() == selectedCountry;
    }

    /**
     * Example: {5: false, 9: true} returns false; an empty array returns true.
     */
    private synchronized boolean allCountriesIdle() {
        for (int i = 0; i < loadingStates.size(); i++) {
            if ((boolean) loadingStates.valueAt(i)) return false;
        }
        return true;
    }

    /**
     * Stores false rather than removing the key, so the country still counts as idle in
     * allCountriesIdle.
     */
    private synchronized void markCountryIdle(long countryID) {
        loadingStates.put(countryID, false);
    }

    private void showLoadingStatus(int resID) {
        int color = R.color.default_text_color_2;
        showStatusResource(resID, color);
    }

    private void showStatusResource(int resID, int colorResId) {
        String statusMessage = getString(resID);
        showStatusOnUi(statusMessage, colorResId);
    }

    private void showStatusOnUi(String statusMessage, int colorResId) {
        runOnUiThread(() -> showStatusMessage(statusMessage, colorResId));
    }

    /**
     * Empty lists are ignored, leaving the current message shown; an ID of 0 means no real country
     * is selected yet.
     */
    private void loadCategories(List categories) {
        if (AppUtils.isEmptyList(categories)) return;
        if (selectedCountry == null || selectedCountry.getCountryID() == 0) return;

        runOnBackgroundThread(() -> applyCategoryOrder(categories));
    }

    /**
     * Called when the country table is empty. A 200 response with a null or empty body, or any
     * other code, marks the sync failed and shows an error. Otherwise countries are sorted by
     * lower-case name, appended to countries, saved and refreshed on the disk executor.
     */
    private void fetchCountries() {
        ApiClientFactory.EServicesApi apiService = ApiClientFactory.getCountryClient()
                .create(ApiClientFactory.EServicesApi.class);
        int updatedSinceTimestamp = 0;
        apiService.getCountries(updatedSinceTimestamp).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int responseCode = response.code();
                if (responseCode == 200) {
                    ArrayList<CountryFromAPI> countriesFromApi = (ArrayList<CountryFromAPI>) response.body();
                    if (countriesFromApi == null) {
                        markFailed();
                        int resID = R.string.msg_error_occurred;
                        int colorResId = R.color.profile_btn_red_text_color;
                        showStatusResource(resID, colorResId);
                        return;
                    }

                    if (countriesFromApi.isEmpty()) {
                        markFailed();
                        int resID = R.string.no_data_found;
                        int colorResId = R.color.profile_btn_red_text_color;
                        showStatusResource(resID, colorResId);
                        return;
                    }

                    // Comparator.comparing needs API 24; the lambda gives the same ordering on
                    // older devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Collections.sort(countriesFromApi, Comparator.comparing(CountryFromAPI::getNameInLowerCase));
                    } else {
                        Collections.sort(countriesFromApi, (a, b) -> a.getNameInLowerCase().compareTo(b.getNameInLowerCase()));
                    }

                    for (CountryFromAPI countryFromApi : countriesFromApi) {
                        Country country = new Country(countryFromApi);
                        countries.add(country);
                    }

                    // The callback runs on the main thread, so the database write and the
                    // per-country refresh move to the disk executor.
                    AppExecutors.getInstance().getDiskIO().execute(() -> {
                        database.getCountryDao().saveCountries(countries);
                        refreshAllCountries();
                    });
                } else {
                    markFailed();
                    int resID = R.string.msg_error_occurred;
                    int colorResId = R.color.profile_btn_red_text_color;
                    showStatusResource(resID, colorResId);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                markFailed();

                // IOException means the request did not complete over the network, so a connection
                // hint is shown; any other failure gets the generic error.
                if (t instanceof IOException) {
                    showStatusResource(R.string.eservices_check_connection, R.color.profile_btn_red_text_color);
                } else {
                    showStatusResource(R.string.msg_error_occurred, R.color.profile_btn_red_text_color);
                }
            }

            // No country fetch will follow, so the sync is ended here with the error recorded.
            private void markFailed() {
                hasError = true;
                syncListener.setEnabled(false);
            }
        });
    }

    /**
     * The flag check and set happen under the lock, so a country already in flight is never
     * requested twice. Every outcome clears the flag: saveCountryData, clearCountryData or the
     * network-failure branch.
     */
    private synchronized void fetchCountryData(Country country) {
        if ((boolean) loadingStates.get(country.getCountryID(), false)) return;
        loadingStates.put(country.getCountryID(), true);

        ApiClientFactory.EServicesApi apiService = ApiClientFactory.getProductClient()
                .create(ApiClientFactory.EServicesApi.class);
        int filter = 1;
        apiService.getCategories(filter, "1970-01-01 00:00:01", country.getOperatorStoreID()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                int responseCode = response.code();
                // A non-200 code, null body or null data each wipe the country's categories
                // through clearCountryData.
                if (responseCode != 200) {
                    scheduleClearCountry();
                    return;
                }

                EServicesModel.ApiResponse apiResponse = (EServicesModel.ApiResponse) response.body();
                if (apiResponse == null) {
                    scheduleClearCountry();
                    return;
                }

                ArrayList products = apiResponse.getData();
                if (products == null) {
                    scheduleClearCountry();
                    return;
                }

                // A missing config is replaced by a default Config, so the country never stores
                // null.
                Config config = apiResponse.getConfig() != null ? apiResponse.getConfig() : new Config();
                country.setConfig(config);

                // Tag each product with its country so deleteById and countById find it.
                for (ProductFromAPI productFromAPI : (ArrayList<ProductFromAPI>) products) {
                    productFromAPI.setCountryId(country.getCountryID());
                }

                // The database work in saveCountryData must stay off the main thread where this
                // callback runs.
                AppExecutors.getInstance().getDiskIO().execute(() -> saveCountryData(country, products));
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network failures leave the stored data untouched and only mark the country idle
                // with an error; other failures clear its categories.
                if (t instanceof IOException) {
                    markCountryIdle(country.getCountryID());

                    hasError = true;
                    syncWhenIdle();

                    if (isCountrySelected(country.getCountryID())) {
                        int resId = R.string.eservices_check_connection;
                        int colorResId = R.color.profile_btn_red_text_color;
                        showStatusResource(resId, colorResId);
                    }
                } else {
                    scheduleClearCountry();
                }
            }

            private void scheduleClearCountry() {
                AppExecutors.getInstance().getDiskIO().execute(() -> clearCountryData(country));
            }

            // Saves the country with its config, replaces its API products, then builds the
            // category tree from them. Categories are sorted by lower-case name and each level
            // sorts its children, and parent IDs are stamped downward. Rows are saved from
            // products up to categories, then the country again with its categories.
            private void saveCountryData(Country country, ArrayList<ProductFromAPI> products) {
                database.getCountryDao().saveCountry(country);

                database.getProductFromApiDao().deleteById(country.getCountryID());
                database.getProductFromApiDao().insertAll(products);

                HashMap<Long, Category> categoryHashMap = EServicesMapper.buildCategoryMap(products, country);
                List<Category> categories = new ArrayList<>(categoryHashMap.values());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Collections.sort(categories, Comparator.comparing(Category::getNameInLowerCase));
                } else {
                    Collections.sort(categories, (a, b) -> a.getNameInLowerCase().compareTo(b.getNameInLowerCase()));
                }

                // Each child gets its parent's ID before it is saved, so every stored row links to
                // its parent.
                for (Category category : categories) {
                    category.sortChildList();
                    category.setCountryID(country.getCountryID());

                    List<Brand> brands = category.getBrands();
                    for (Brand brand : brands) {
                        brand.sortChildList();
                        brand.setCategoryID(category.getCategoryID());

                        List<SubBrand> subBrands = brand.getSubBrands();
                        for (SubBrand subBrand : subBrands) {
                            subBrand.sortChildList();
                            subBrand.setBrandID(brand.getBrandID());

                            List<Product> subBrandProducts = subBrand.getProducts();
                            for (Product product : subBrandProducts) {
                                product.setSubBrandID(subBrand.getSubBrandID());
                                database.getProductDao().saveProduct(product);
                            }
                            database.getSubBrandDao().onSubBrand(subBrand);
                        }
                        database.getBrandDao().onBrand(brand);
                    }
                    database.getCategoryDao().onCategory(category);
                }

                country.setCategories(categories);

                EServicesLoader.CountryDao countryDao = database.getCountryDao();
                countryDao.saveCountry(country);

                // Must precede syncWhenIdle, or this country would still count as loading and the
                // sync could not end.
                markCountryIdle(country.getCountryID());

                syncWhenIdle();

                if (isCountrySelected(country.getCountryID())) {
                    loadCategories(categories);
                }
            }

            // Stores the country with no categories so the next refreshCountryData fetches it
            // again, then ends the load with an error and, for the selected country, shows the
            // no-data message.
            private void clearCountryData(Country country) {
                country.setCategories(new ArrayList<>());

                EServicesLoader.CountryDao countryDao = database.getCountryDao();
                countryDao.saveCountry(country);

                markCountryIdle(country.getCountryID());

                hasError = true;
                syncWhenIdle();

                if (isCountrySelected(country.getCountryID())) {
                    int resId = R.string.eservices_no_data;
                    int colorResId = R.color.profile_btn_red_text_color;
                    showStatusResource(resId, colorResId);
                }
            }
        });
    }

    /**
     * Runs on the disk executor. Auto-sync is off during the loop, so a fetch that finishes early
     * cannot end the sync while later countries have not started. The single syncWhenIdle
     * afterwards ends it when nothing was fetched.
     */
    private void refreshAllCountries() {
        if (countries.isEmpty()) return;
        autoSyncEnabled = false;

        for (Country country : (List<Country>) countries) {
            refreshCountryData(country);
        }

        autoSyncEnabled = true;
        syncWhenIdle();

        renderFavouritesOnUi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eservices_activity_main);

        // Starts loading the raw Lottie animation before it is needed.
        LottieCompositionFactory.fromRawRes(getApplicationContext(), R.raw.lf20_fxvnuois);

        // Must be set before startSync at the end, which uses it on the disk executor.
        database = EServicesDatabase.getInstance(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.eservices);
        }

        Window window = getWindow();
        int color = ContextCompat.getColor(hostContext, R.color.primaryColor);
        window.setStatusBarColor(color);

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        productRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noDataText = (TextView) findViewById(R.id.txt_no_data);
        countrySpinner = (Spinner) findViewById(R.id.spinner_countries);
        favouriteProductsLayout = (LinearLayout) findViewById(R.id.lyFavProducts);
        favouritesLayout = (LinearLayout) findViewById(R.id.lyFavourites);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productRecyclerView.setLayoutManager(layoutManager);

        // The activity is passed as context and as the CategoryTouchListener that starts drags.
        productAdapter = new EServicesAdapter(this, this);
        productRecyclerView.setAdapter(productAdapter);

        ProductTouchCallback touchCallback = new ProductTouchCallback(productAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(productRecyclerView);

        // Saves the previous country's order, then gives the adapter a blank Country so no later
        // save writes that list under the new country. The new country is then refreshed on the
        // disk executor.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, final View view, int position, long id) {
                postCountryUpdate();

                Country newCountry = new Country();
                productAdapter.setCountry(newCountry);

                selectedCountry = (Country) parent.getItemAtPosition(position);

                AppExecutors.getInstance().getDiskIO().execute(() -> {
                    refreshCountryData(selectedCountry);
                });
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        // Debounced so rapid taps open one screen. The tile's tag holds its Product, whose ID goes
        // to ProductActivity with request code 100. That code is matched in onActivityResult,
        // which also clears the overlay.
        productClickListener = new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                final Product product = (Product) v.getTag();

                Context context = getApplicationContext();
                Intent intent = new Intent(context, ProductActivity.class);

                long productID = product.getProductID();
                intent.putExtra("ProductID", productID);

                int requestCode = 100;
                startActivityForResult(intent, requestCode);

                // The overlay is shown 60 ms later and only if the activity is not finishing.
                handler.postDelayed(() -> showLoadingOverlayIfAlive(), 60);
            }

            private void showLoadingOverlayIfAlive() {
                if (!isFinishing()) AppUtils.showLoadingOverlay(activity);
            }
        };

        // The flag is cleared before syncing, so only this creation wipes the database.
        boolean sync = sessionManager.isSyncRequired();
        if (sync) sessionManager.setSyncRequired(false);

        startSync(sync);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eservices_menu, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();

        // Submit and change both store the query and filter, so showProductList reapplies the same
        // text after reloads.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                productAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                productAdapter.getFilter().filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Null check guards a destroy before onCreate set the adapter; saving runs on the disk
        // executor.
        if (productAdapter != null) {
            AppExecutors.getInstance().getDiskIO().execute(this::saveProductsOnDestroy);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (itemId == R.id.action_search) return true;

        if (itemId == R.id.menu_refresh) {
            // A tap during a sync only shows a toast; otherwise a full sync clears the database
            // first.
            if (busy) {
                AppUtils.showToastRes(getApplicationContext(), R.string.eservices_operation_in_process, Toast.LENGTH_SHORT);
            } else {
                startSync(true);
            }
            return true;
        }

        if (itemId == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Stores the category list in the country record only; the order table is rewritten by
        // postCountryUpdate elsewhere.
        if (productAdapter != null) {
            AppExecutors.getInstance().getDiskIO().execute(this::saveProductsOnStop);
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the product screen opened by productClickListener; the overlay is
        // cleared whatever the result code.
        if (requestCode == 100) {
            AppUtils.clearLoadingOverlay(activity);

            if (resultCode == RESULT_OK) {
                if (data == null) return;

                // Missing extras read as 0, matching neither code, so nothing changes.
                long favouriteID = data.getLongExtra("FavouriteID", 0);
                int addOrRemove = data.getIntExtra("AddOrRemove", 0);

                AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 10: added to favourites, 20: removed from favourites
                        if (addOrRemove == 10) {
                            EServicesLoader.FavouriteRepository productDao = database.getProductDao();
                            Product favourite = productDao.findProduct(favouriteID);

                            // Favourites are refreshed before the UI update is posted, so
                            // removeProductView sees the new list.
                            refreshFavouriteProducts();
                            runOnUiThread(() -> addProductView(favourite));

                        } else if (addOrRemove == 20) {
                            View favouriteView = null;

                            // The tile is found through the ID saved when it was built; with no
                            // mapping or no view, neither the list nor the strip changes.
                            Integer generatedID = (Integer) favouriteViewIds.get(favouriteID);
                            if (generatedID != null) {
                                favouriteView = favouriteProductsLayout.findViewById(generatedID);
                            }

                            if (favouriteView != null) {
                                refreshFavouriteProducts();

                                View finalFavouriteView = favouriteView;
                                runOnUiThread(() -> removeProductView(finalFavouriteView));
                            }
                        }
                    }

                    private void addProductView(Product favouriteProduct) {
                        favouritesLayout.setVisibility(View.VISIBLE);

                        addFavouriteProductView(favouriteProduct);

                        favouriteProductsLayout.requestLayout();
                    }

                    // Hides the whole section once the refreshed list is empty.
                    private void removeProductView(View favouriteView) {
                        favouriteProductsLayout.removeView(favouriteView);
                        favouriteProductsLayout.requestLayout();

                        if (favouriteProducts.isEmpty()) {
                            favouritesLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts renderFavouriteViews to the UI thread; called after each sync.
     */
    private void updateFavouritesUi() {
        runOnUiThread(this::renderFavouriteViews);
    }

    /**
     * Clears the strip and rebuilds one tile per favourite, hiding the section when there are
     * none. Each tile gets the shared click listener, its Product as tag and a generated ID. That
     * ID is recorded in favouriteViewIds, replacing any earlier entry for the product.
     */
    private void renderFavouriteViews() {
        favouriteProductsLayout.removeAllViews();
        if (favouriteProducts.isEmpty()) {
            favouritesLayout.setVisibility(View.GONE);
            return;
        }

        favouritesLayout.setVisibility(View.VISIBLE);

        for (Product product : (List<Product>) favouriteProducts) {
            View v = inflater.inflate(R.layout.eservices_product_favourite, null);

            LinearLayout linearLayout = v.findViewById(R.id.lyFavProduct);
            ImageView imageView = v.findViewById(R.id.favProduct);
            String imageUrl = product.getImagePath();
            ImageLoaderHolder.getInstance().load(imageUrl).into(imageView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 16 dp before and 8 dp after each tile, converted to pixels for LayoutParams.
            int startMargin = AppUtils.dpToPx(getApplicationContext(), 16.0F);
            int endMargin = AppUtils.dpToPx(getApplicationContext(), 8.0F);
            layoutParams.setMargins(startMargin, 0, endMargin, 0);

            v.setLayoutParams(layoutParams);

            linearLayout.setOnClickListener(productClickListener);
            linearLayout.setTag(product);
            int generatedViewId = View.generateViewId();

            long productID = product.getProductID();
            favouriteViewIds.put(productID, generatedViewId);

            linearLayout.setId(generatedViewId);
            favouriteProductsLayout.addView(v);
        }
    }

    /**
     * Builds one tile the same way as renderFavouriteViews and appends it without rebuilding the
     * strip.
     */
    private void addFavouriteProductView(Product favouriteProduct) {
        View v = inflater.inflate(R.layout.eservices_product_favourite, null);

        LinearLayout linearLayout = v.findViewById(R.id.lyFavProduct);
        ImageView imageView = v.findViewById(R.id.favProduct);

        String imageUrl = favouriteProduct.getImagePath();
        ImageLoaderHolder.getInstance().load(imageUrl).into(imageView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int startMargin = AppUtils.dpToPx(getApplicationContext(), 16.0F);
        int endMargin = AppUtils.dpToPx(getApplicationContext(), 8.0F);
        layoutParams.setMargins(startMargin, 0, endMargin, 0);

        v.setLayoutParams(layoutParams);

        linearLayout.setOnClickListener(productClickListener);
        linearLayout.setTag(favouriteProduct);

        int generatedViewId = View.generateViewId();
        long productID = favouriteProduct.getProductID();

        favouriteViewIds.put(productID, generatedViewId);
        linearLayout.setId(generatedViewId);

        favouriteProductsLayout.addView(v);
    }
}
