/*
 * A partner-search form that works in one of three modes picked by the "Viva_Pay" intent extra: by
 * country (country, casa, town, category and subcategory pickers), nearby (categories for the
 * current location) or free-text search. Each picker is a single-choice AlertDialog built from a
 * names array. Worker threads fill those arrays by synchronous Retrofit calls, then return to the
 * UI thread to dismiss the shared progress dialog and, if the user tapped a picker mid-load, open
 * it. A GoogleApiClient supplies the location that nearby search and country preselection read.
 * The search button packs the chosen ids or text into extras for VivaPayListActivty.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.model.PartnerCasa;
import com.quadatro.viva.model.PartnerCategory;
import com.quadatro.viva.model.PartnerCountry;
import com.quadatro.viva.model.PartnerSubCategory;
import com.quadatro.viva.model.PartnerTown;
import com.quadatro.viva.objects.LocationAddress;

import app.base.BaseActivity;
import retrofit2.Retrofit;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every picker row and the search button. It also takes the
 * GoogleApiClient connection callbacks and fused-location updates itself, so onConnected and
 * onLocationChanged run on this instance.
 */
public class PaymentSearchActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {
    /**
     * Rebuilt by each picker. The picker's item listener dismisses through the dialog field, so it
     * closes whichever dialog was created last.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Also read by onConnected, which skips the location-settings prompt while a picker is
     * showing.
     */
    public AlertDialog dialog;
    public RelativeLayout countryLayout, casaLayout, townLayout, categoryLayout, subCategoryLayout;
    public TextView countryText, casaText, categoryText, townText, subCategoryText;
    public EditText searchEditText;
    public Button searchButton;
    /**
     * Set from the "Viva_Pay" extra, defaulting to 1. It matches the constants viewTypeCountry,
     * viewTypeNearby and viewTypeSearch (1, 2 and 3), while the search button's switch uses the
     * bare numbers.
     */
    public int viewType;
    /**
     * Each names array lines up with its list after a load: names[i] is the name of list element
     * i. The {"All"} arrays are what a picker shows until a load replaces them. countryNames stays
     * null until loadCountries builds it.
     */
    public String countryNames[], casaNames[] = {"All"}, townNames[] = {"All"},
            categoryNames[] = {"All"}, subCategoryNames[] = {"All"};
    /**
     * Positions passed as the checked item to setSingleChoiceItems. countryIndex is -1 until a
     * country is preselected or picked, which leaves no item checked.
     */
    public int countryIndex = -1, casaIndex = 0, categoryIndex = 0, townIndex = 0, subCategoryIndex;
    /**
     * -1 marks "not chosen". The loaders send it as the string "-1", and the search button puts it
     * in the extras unchanged.
     */
    public int countryId = -1, casaId = -1, townId = -1, categoryId = -1, subCategoryId = -1;
    /**
     * Raw lists holding the model objects from the latest successful load. The find methods cast
     * each element back to its model type.
     */
    public ArrayList countries, casas, towns, categories, subCategories;
    /**
     * Shared by every loader. Any finishing load dismisses whichever progress dialog is current,
     * even one another load opened. A load that finishes after the screen is left does nothing.
     */
    public ProgressDialog processingDialog;
    /**
     * Connected in onCreate and disconnected in onStop. Afterwards only the search button and
     * onActivityResult reconnect it.
     */
    public GoogleApiClient apiClient;
    /**
     * Set by onLocationChanged or by the search button in nearby mode. Nearby category loading and
     * nearby search both need it non-null.
     */
    public Location lastLocation;
    public LinearLayout contentLayout;
    public Context context;
    public LocationRequest locationRequest;
    /**
     * Reverse-geocoded from the latest fix in onLocationChanged. loadCountries reads its country
     * name to preselect a country.
     */
    public LocationAddress geoAddress;
    public final int viewTypeCountry = 1, viewTypeNearby = 2, viewTypeSearch = 3;
    /**
     * Allows one session refresh and retry on a 401 from the country request for the life of this
     * activity instance.
     */
    public boolean firstAttempt = true;

    /**
     * True when either the GPS or the network provider is on. Only when both are off does the code
     * ask Play services to resolve the location settings.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True from the start of loadCasas until its UI callback runs. showCasaDialog reads it to
     * choose between waiting and showing the list.
     */
    public boolean casaLoading = false;
    /**
     * Set when the casa picker is asked for during a load, so loadCasas's callback opens it once
     * the names are ready.
     */
    public boolean casaDialogPending = false;
    /**
     * Set when the category picker is asked for while categories is empty. loadCategories's
     * callback reopens the picker when this flag is set.
     */
    public boolean categoryDialogPending = false;

    /**
     * While a casa load is running, this shows the progress dialog and marks the picker pending.
     * loadCasas clears casaLoading before calling back through showPendingCasaDialog, so the
     * second pass takes the list branch instead of waiting again.
     */
    private void showCasaDialog() {
        if (casaLoading) {
            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
            casaDialogPending = true;
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.Casa);
            dialogBuilder.setSingleChoiceItems(casaNames, casaIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentSearchActivity.this.dialog.dismiss();
                    casaText.setText(PaymentSearchActivity.this.casaNames[which]);
                    casaIndex = which;
                    // The name maps back to an id by the first casa with that exact name. The
                    // initial {"All"} entry gives -1 while casas is empty.
                    casaId = PaymentSearchActivity.this.findCasaId(PaymentSearchActivity.this.casaNames[which]);
                    // Categories are filtered by casaId too, so a new casa refreshes them.
                    loadCategories();
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * An empty category list triggers a load instead of a picker. Country mode filters by
     * countryId, casaId and townId. Every other mode, including text search, where the category
     * row is hidden, uses the location-based loader.
     */
    private void showCategoryDialog() {
        if (categories.size() > 0) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.category);
            dialogBuilder.setSingleChoiceItems(categoryNames, categoryIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentSearchActivity.this.dialog.dismiss();
                    categoryText.setText(categoryNames[which]);
                    // Picking a category reloads subcategories, which are filtered by categoryId
                    // only, and drops the subcategory picked under the previous one.
                    categoryIndex = which;
                    categoryId = findCategoryId(categoryNames[which]);
                    subCategoryIndex = 0;
                    subCategoryId = -1;
                    subCategoryText.setText("");
                    loadSubCategories();
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        } else {
            if (viewType == viewTypeCountry) {
                loadCategories();
                categoryDialogPending = true;
            } else {
                loadNearbyCategories();
                categoryDialogPending = true;
            }
        }
    }

    /**
     * Has no loading guard. It shows whatever subCategoryNames holds, which is {"All"} until a
     * category is picked and loadSubCategories finishes.
     */
    private void showSubCategoryDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.subcategory);
        dialogBuilder.setSingleChoiceItems(subCategoryNames, subCategoryIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PaymentSearchActivity.this.dialog.dismiss();
                subCategoryText.setText(subCategoryNames[which]);
                subCategoryIndex = which;
                // Unlike the country and category pickers, this one reloads nothing, since no list
                // here depends on the subcategory.
                subCategoryId = findSubCategoryId(subCategoryNames[which]);
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * While true, showTownDialog defers the town picker the same way casaLoading does for casas.
     */
    public boolean townLoading = false;
    public boolean townDialogPending;

    /**
     * Works like showCasaDialog. While townLoading is set it shows progress and marks the picker
     * pending. Otherwise it lists townNames with townIndex checked.
     */
    private void showTownDialog() {
        if (townLoading) {
            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
            townDialogPending = true;
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.Town);
            dialogBuilder.setSingleChoiceItems(townNames, townIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PaymentSearchActivity.this.dialog.dismiss();
                    townText.setText(townNames[which]);
                    townIndex = which;
                    townId = findTownId(townNames[which]);
                    // Categories are filtered by townId, so a new town refreshes them.
                    loadCategories();
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Linear scan with case-sensitive equals that returns the first matching town's id, or -1 when
     * none matches. The other find methods below follow the same rule for their own list.
     */
    private int findTownId(String name) {
        for (int i = 0; i < towns.size(); i++) {
            PartnerTown town = (PartnerTown) towns.get(i);
            if (town.TOWN_NAME.equals(name)) {
                return town.TOWN_ID;
            }
        }
        return -1;
    }

    /**
     * First casa whose CASA_NAME equals the name, else -1.
     */
    private int findCasaId(String name) {
        for (int i = 0; i < casas.size(); i++) {
            PartnerCasa casa = (PartnerCasa) casas.get(i);
            if (casa.CASA_NAME.equals(name)) {
                return casa.CASA_ID;
            }
        }
        return -1;
    }

    /**
     * First subcategory whose SUB_CATEGORY_NAME equals the name, else -1.
     */
    private int findSubCategoryId(String name) {
        for (int i = 0; i < subCategories.size(); i++) {
            PartnerSubCategory subCategory = (PartnerSubCategory) subCategories.get(i);
            if (subCategory.SUB_CATEGORY_NAME.equals(name)) {
                return subCategory.SUB_CATEGORY_ID;
            }
        }
        return -1;
    }

    /**
     * First category whose CATEGORY_NAME equals the name, else -1.
     */
    private int findCategoryId(String name) {
        for (int i = 0; i < categories.size(); i++) {
            PartnerCategory category = (PartnerCategory) categories.get(i);
            if (category.CATEGORY_NAME.equals(name)) {
                return category.CATEGORY_ID;
            }
        }
        return -1;
    }

    /**
     * First country whose COUNTRY_NAME equals the name, else -1. Exact equals is used here, unlike
     * the case-insensitive preselection in loadCountries.
     */
    private int findCountryId(String name) {
        for (int i = 0; i < countries.size(); i++) {
            PartnerCountry _country = (PartnerCountry) countries.get(i);
            if (_country.COUNTRY_NAME.equals(name)) {
                return _country.COUNTRY_ID;
            }
        }
        return -1;
    }

    /**
     * casaLoading is set before the thread starts, so a tap that arrives during the load is
     * deferred rather than showing stale names. The request sends the language, offset 0, a size
     * limit from ClipboardUtils.getMaxTextLength, fixed type strings and countryId as text. Any
     * exception ends the load silently, with no message to the user.
     */
    public void loadCasas() {
        casaLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the context field, which onCreate sets before any loader runs.
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(context);
                    ApiClientFactory.PartnerCasaApi service = retrofit.create(ApiClientFactory.PartnerCasaApi.class);
                    String languageCode = UserSession.getInstance(getApplicationContext()).getLanguageCode();
                    // execute() blocks, which is why the call runs on a worker thread, since
                    // Android forbids network calls on the main thread.
                    Response<ArrayList<PartnerCasa>> response = service.getCasas(languageCode,
                            0, ClipboardUtils.getMaxTextLength(getApplicationContext()), "PARTNER", "casa",
                            "1,2", countryId + "", "1").execute();
                    if (response.isSuccessful()) {
                        // On a non-2xx reply casas keeps its previous list, and the names below
                        // are rebuilt from it.
                        casas = response.body();
                    }
                    int size = casas.size();
                    casaNames = new String[size];
                    for (int i = 0; i < casas.size(); i++) {
                        PartnerCasa _casa = (PartnerCasa) casas.get(i);
                        casaNames[i] = _casa.CASA_NAME;
                    }

                    // Views, dialogs and the loading flags are only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the activity is finishing or destroyed, the result is dropped
                            // so no dialog is shown on a dead window.
                            if (isFinishing() || isDestroyed()) return;
                            // Cleared before the pending picker is reopened, so showCasaDialog
                            // shows the list instead of waiting again.
                            casaLoading = false;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                            if (casaDialogPending) {
                                showPendingCasaDialog(PaymentSearchActivity.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            casaLoading = false;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Lets the inner Runnable reach the private showCasaDialog through an explicit instance.
     */
    public static void showPendingCasaDialog(PaymentSearchActivity paymentSearchActivity) {
        paymentSearchActivity.showCasaDialog();
    }

    /**
     * Same pattern for the private showCategoryDialog.
     */
    public static void showPendingCategoryDialog(PaymentSearchActivity paymentSearchActivity) {
        paymentSearchActivity.showCategoryDialog();
    }

    /**
     * Shows progress, then fetches countries on a worker thread and preselects one. A match on the
     * geocoded country name wins; otherwise the session's default country id is used. With a
     * preselection it fills the country row and starts the category and casa loads.
     */
    public void loadCountries() {
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits three seconds before the request, with the progress dialog showing.
                    // geoAddress is read after the wait, so a fix arriving within that time can
                    // drive preselection. An interrupt lands in the generic catch.
                    Thread.sleep(3000);
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(context);
                    ApiClientFactory.PartnerCountryApi service = retrofit.create(ApiClientFactory.PartnerCountryApi.class);
                    String languageCode = UserSession.getInstance(getApplicationContext()).getLanguageCode();
                    Response<ArrayList<PartnerCountry>> response = service.getCountries(languageCode,
                            0, ClipboardUtils.getMaxTextLength(getApplicationContext()), "PARTNER", "country",
                            "1,2", "1").execute();
                    if (response.isSuccessful()) {
                        countries = response.body();
                    } else if (response.code() == 401) {
                        // refresh the session once and retry
                        if (firstAttempt) {
                            firstAttempt = false;
                            // Refreshes the session on this worker thread. The retry is posted
                            // only after the call returns.
                            VivaAppManager.getInstance(getApplicationContext())
                                    .refreshSessionTokenQuick(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing() || isDestroyed()) return;
                                    // The retry opens its own progress dialog, so the current one
                                    // is closed first to avoid stacking two.
                                    if (processingDialog != null) {
                                        if (processingDialog.isShowing()) {
                                            processingDialog.dismiss();
                                        }
                                    }
                                    loadCountries();
                                }
                            });


                            // Skips building names from the rejected response. The retried call
                            // does that instead.
                            return;
                        }
                    }
                    // A second 401, or any other failure code, falls through with the previous
                    // countries list, which is empty on a first load.
                    int size = countries.size();
                    countryNames = new String[size];
                    String dftCountryName = "";
                    if (geoAddress != null) {
                        dftCountryName = geoAddress.getCountry();
                    }
                    // Only used when no geocoded country name is available.
                    long dftCountryId = UserSession.getDefaultCountryId(PaymentSearchActivity.this);
                    for (int i = 0; i < countries.size(); i++) {
                        PartnerCountry _country = (PartnerCountry) countries.get(i);
                        countryNames[i] = _country.COUNTRY_NAME;
                        if (!TextUtils.isEmpty(dftCountryName)) {
                            // Case-insensitive, and the last matching entry wins. Example: if the
                            // geocoded name is "france" and index 3 holds "France", countryIndex
                            // becomes 3 and countryId becomes that entry's id.
                            if (_country.COUNTRY_NAME.equalsIgnoreCase(dftCountryName)) {
                                countryId = _country.COUNTRY_ID;
                                countryIndex = i;
                            }
                        } else {
                            if (dftCountryId == _country.COUNTRY_ID) {
                                countryId = _country.COUNTRY_ID;
                                countryIndex = i;
                            }
                        }
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            processingDialog.dismiss();
                            // With no preselection the row stays blank and nothing else loads
                            // until the user picks a country.
                            if (countryIndex != -1) {
                                countryText.setText(countryNames[countryIndex]);
                                // Both loads read countryId, which is already set at this point.
                                loadCategories();
                                loadCasas();
                            }
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            Toast.makeText(PaymentSearchActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            Toast.makeText(PaymentSearchActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens no progress dialog of its own but dismisses the current one, so it also closes the
     * dialog showCategoryDialog's empty-list path relies on. It sends countryId, casaId and townId
     * as text, with -1 for any not chosen.
     */
    public void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(context);
                    ApiClientFactory.PartnerCategorySearchApi service = retrofit.create(ApiClientFactory.PartnerCategorySearchApi.class);
                    String languageCode = UserSession.getInstance(getApplicationContext()).getLanguageCode();
                    Response<ArrayList<PartnerCategory>> response = service.getCategories(languageCode,
                            0, ClipboardUtils.getMaxTextLength(getApplicationContext()), "PARTNER", "Category",
                            "1,2", countryId + "", casaId + "", townId + "", "1").execute();
                    if (response.isSuccessful()) {
                        // A failed response leaves the previous categories in place.
                        categories = response.body();
                    }
                    categoryNames = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i++) {
                        PartnerCategory _category = (PartnerCategory) categories.get(i);
                        categoryNames[i] = _category.CATEGORY_NAME;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                            if (categoryDialogPending) {
                                showPendingCategoryDialog(PaymentSearchActivity.this);
                                // The flag is cleared after the reopen. If the list is still
                                // empty, showCategoryDialog starts another load and sets the flag,
                                // and this line then clears it, so an empty result does not loop.
                                categoryDialogPending = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Filters by categoryId alone. No picker waits on this load; the subcategory row shows the new
     * names on its next tap.
     */
    public void loadSubCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(context);
                    ApiClientFactory.PartnerSubCategoryApi service = retrofit.create(ApiClientFactory.PartnerSubCategoryApi.class);
                    String languageCode = UserSession.getInstance(getApplicationContext()).getLanguageCode();

                    Response<ArrayList<PartnerSubCategory>> response = service.getSubCategories(languageCode,
                            0, ClipboardUtils.getMaxTextLength(getApplicationContext()), "PARTNER", "sub_category",
                            "1,2", categoryId + "", "1").execute();
                    if (response.isSuccessful()) {
                        subCategories = response.body();
                    }
                    // Rebuilt even when the request failed, from whatever subCategories already
                    // holds.
                    subCategoryNames = new String[subCategories.size()];
                    for (int i = 0; i < subCategories.size(); i++) {
                        PartnerSubCategory _category = (PartnerSubCategory) subCategories.get(i);
                        subCategoryNames[i] = _category.SUB_CATEGORY_NAME;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows progress, waits three seconds so onConnected or onLocationChanged can supply a fix,
     * then queries by latitude and longitude sent as decimal strings. With no fix by then it skips
     * the request and only dismisses the dialog, leaving categories unchanged.
     */
    public void loadNearbyCategories() {
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (lastLocation != null) {
                        Retrofit retrofit = ApiClientFactory.createTimeoutRetrofit(context);
                        ApiClientFactory.PartnerCategoryApi service = retrofit.create(ApiClientFactory.PartnerCategoryApi.class);
                        String languageCode = UserSession.getInstance(getApplicationContext()).getLanguageCode();
                        Response<ArrayList<PartnerCategory>> response = service.getNearbyCategories(languageCode,
                                0, ClipboardUtils.getMaxTextLength(getApplicationContext()), "PARTNER", "Category",
                                "1,2", lastLocation.getLatitude() + "", lastLocation.getLongitude() + "", "1").execute();
                        if (response.isSuccessful()) {
                            categories = response.body();
                        }
                        categoryNames = new String[categories.size()];
                        for (int i = 0; i < categories.size(); i++) {
                            PartnerCategory _category = (PartnerCategory) categories.get(i);
                            categoryNames[i] = _category.CATEGORY_NAME;
                        }
                    }
                    // This callback does not read categoryDialogPending, so after a nearby load
                    // the user taps the category row again to see the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) return;
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This returns from the location settings prompt. If location is now on, onConnected reads
        // the last fix or, with none cached, asks for updates; a client not connected is connected
        // so that it does.
        if (requestCode == 1234) {
            if (ClipboardUtils.isLocationEnabled(context)) {
                if (apiClient.isConnected()) {
                    // onConnected never reads its Bundle, so null is passed.
                    onConnected(null);
                } else {
                    apiClient.connect();
                }
            } else {
                Toast.makeText(context, getString(R.string.msg_location_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches on the tapped view's id: picker rows open their dialogs and the search button
     * starts the list screen for the current mode.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_country:
                // With no countries yet, a tap reloads them instead of opening an empty picker.
                // The load may preselect a country but does not open the picker, so the user taps
                // again.
                if (countries.size() == 0) {
                    loadCountries();
                    return;
                }
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.Country);

                dialogBuilder.setSingleChoiceItems(countryNames, countryIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PaymentSearchActivity.this.dialog.dismiss();
                        countryText.setText(PaymentSearchActivity.this.countryNames[which]);
                        // A new country reloads casas and categories for that country, and drops
                        // the casa, category and subcategory picked under the previous one.
                        countryIndex = which;
                        countryId = findCountryId(PaymentSearchActivity.this.countryNames[which]);
                        casaIndex = categoryIndex = subCategoryIndex = 0;
                        casaId = categoryId = subCategoryId = -1;
                        casaText.setText("");
                        categoryText.setText("");
                        subCategoryText.setText("");
                        // The list fields and names keep their old contents until these loads
                        // replace them.
                        loadCasas();
                        loadCategories();
                    }
                });
                this.dialog = dialogBuilder.create();
                this.dialog.show();

                break;
            case R.id.rl_casa:
                showCasaDialog();
                break;
            case R.id.rl_category:
                showCategoryDialog();
                break;
            case R.id.rl_subcategory:
                showSubCategoryDialog();
                break;
            case R.id.rl_town:
                showTownDialog();
                break;
            case R.id.bt_search:
                Bundle bundle;
                Intent intent;
                // Mode 1 is viewTypeCountry, 2 is viewTypeNearby and 3 is viewTypeSearch.
                switch (viewType) {
                    case 1:
                        // Country mode needs at least a country. Every other id may stay -1.
                        if (countryId == -1) {
                            AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
                            errorBuilder.setTitle(R.string.error);
                            errorBuilder.setMessage(R.string.msg_must_select_country_at_least);
                            errorBuilder.setNeutralButton(R.string.ok, null);
                            errorBuilder.show();
                            return;
                        }
                        // Any id left at -1 is passed as -1. The extra keys are read by
                        // VivaPayListActivty as spelled.
                        bundle = new Bundle();
                        bundle.putInt("ViewType", 1);
                        bundle.putInt("id", countryId);
                        bundle.putInt("Casa_id", casaId);
                        bundle.putInt("Town_id", townId);
                        bundle.putInt("Category_id", categoryId);
                        bundle.putInt("SubCategory_id", subCategoryId);
                        intent = new Intent(this, VivaPayListActivty.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2:
                        // Nearby search passes the coordinates as strings plus the category
                        // filters, with no country, casa or town ids.
                        if (lastLocation != null) {
                            bundle = new Bundle();
                            bundle.putInt("ViewType", 2);
                            bundle.putString("latittude", lastLocation.getLatitude() + "");
                            bundle.putString("longtittude", lastLocation.getLongitude() + "");

                            bundle.putInt("Category_id", categoryId);
                            bundle.putInt("SubCategory_id", subCategoryId);
                            intent = new Intent(this, VivaPayListActivty.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // With no fix, a location setting that is off is first offered for
                            // resolution. The settings screen reports back through
                            // onActivityResult with request code 1234.
                            if (!isLocationEnabled()) {
                                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                                builder.setAlwaysShow(true);

                                PendingResult result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                    @Override
                                    public void onResult(LocationSettingsResult result) {
                                        Status status = result.getStatus();
                                        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                            try {
                                                status.startResolutionForResult(PaymentSearchActivity.this, 1234);
                                            } catch (IntentSender.SendIntentException e) {
                                            }
                                        }
                                    }
                                });
                            }
                            // This only refreshes lastLocation. Nothing here opens the list
                            // afterwards, so the user must press search again once a fix exists.
                            if (apiClient.isConnected()) {
                                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                            } else {
                                apiClient.connect();
                            }
                        }
                        break;
                    case 3:
                        // Search mode needs non-empty text. After launching, the field is cleared
                        // so the next search starts fresh.
                        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                            bundle = new Bundle();
                            bundle.putInt("ViewType", 3);
                            bundle.putString("Criteria", searchEditText.getText().toString());
                            intent = new Intent(this, VivaPayListActivty.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            searchEditText.setText("");
                            return;
                        } else {
                            searchEditText.setError(getString(R.string.msg_text_should_not_empty));
                            return;
                        }
                }
        }
    }

    /**
     * Handles one fix at a time. The first non-null location stops further updates, and any error
     * from that removal is ignored. It then stores the fix and reverse-geocodes it on the calling
     * thread.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Throwable e) {

            }
            lastLocation = location;
            // loadCountries reads the country from this address to preselect a country.
            geoAddress = LocationAddress.fromCoordinates(this, lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Builds the location client, binds the views and starts the load for the chosen mode. context
     * is set before any loader is started, since each loader passes it to createTimeoutRetrofit.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partners1_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.side_vivapay_patrners);
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        context = this;
        contentLayout = (LinearLayout) findViewById(R.id.ly_view);
        // Connection callbacks come later through the main thread, so locationRequest, created
        // just below, exists by the time onConnected can read it.
        apiClient.connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 10-second interval and 5-second fastest interval at high accuracy. This request is
        // used only to check location settings; onConnected builds its own request for actual
        // updates.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        // Lists start empty so the size checks in onClick and showCategoryDialog work before any
        // load finishes.
        countries = new ArrayList();
        casas = new ArrayList();
        towns = new ArrayList();
        categories = new ArrayList();
        subCategories = new ArrayList();
        viewType = getIntent().getIntExtra("Viva_Pay", 1);
        countryLayout = (RelativeLayout) findViewById(R.id.rl_country);
        countryLayout.setOnClickListener(this);
        casaLayout = (RelativeLayout) findViewById(R.id.rl_casa);
        casaLayout.setOnClickListener(this);
        townLayout = (RelativeLayout) findViewById(R.id.rl_town);
        townLayout.setOnClickListener(this);
        categoryLayout = (RelativeLayout) findViewById(R.id.rl_category);
        categoryLayout.setOnClickListener(this);
        subCategoryLayout = (RelativeLayout) findViewById(R.id.rl_subcategory);
        subCategoryLayout.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.bt_search);
        searchButton.setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.tv_country);
        casaText = (TextView) findViewById(R.id.tv_casa);
        categoryText = (TextView) findViewById(R.id.tv_category);
        townText = (TextView) findViewById(R.id.tv_town);
        subCategoryText = (TextView) findViewById(R.id.tv_subcategory);
        searchEditText = (EditText) findViewById(R.id.et_searchpartner);

        contentLayout.setBackgroundResource(R.drawable.vivapay_background);
        // Each mode hides the sections it does not use and starts its first load. Search mode
        // loads nothing, since it needs only the text field.
        switch (viewType) {
            case viewTypeCountry:
                findViewById(R.id.ly_search).setVisibility(View.GONE);
                findViewById(R.id.tv_partner_title).setVisibility(View.GONE);
                loadCountries();
                break;
            case viewTypeNearby:
                findViewById(R.id.ly_country).setVisibility(View.GONE);
                findViewById(R.id.ly_search).setVisibility(View.GONE);
                loadNearbyCategories();
                findViewById(R.id.tv_location_title).setVisibility(View.GONE);
                findViewById(R.id.tv_partner_title).setVisibility(View.GONE);
                break;
            case viewTypeSearch:
                findViewById(R.id.ly_country).setVisibility(View.GONE);
                findViewById(R.id.ly_category).setVisibility(View.GONE);
                findViewById(R.id.tv_category_title).setVisibility(View.GONE);
                findViewById(R.id.tv_location_title).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the cached last fix when there is one. Otherwise only nearby mode goes further: it asks
     * to enable location if both providers are off, or else requests balanced-power updates every
     * second, with a half-second fastest interval, until onLocationChanged gets a fix and stops
     * them.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Location _location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (_location != null) {
            onLocationChanged(_location);
        } else {
            if (viewType == viewTypeNearby) {
                if (dialog != null) {
                    // While a picker is open, nothing is requested, so no settings prompt appears
                    // over it.
                    if (dialog.isShowing()) return;
                }

                if (!isLocationEnabled()) {
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);

                    PendingResult result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            Status status = result.getStatus();
                            if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    status.startResolutionForResult(PaymentSearchActivity.this, 1234);
                                } catch (IntentSender.SendIntentException e) {

                                }
                            }
                        }
                    });
                } else {
                    LocationRequest _request = LocationRequest.create();
                    _request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    _request.setInterval(1000);
                    _request.setFastestInterval(500);
                    try {
                        // Any failure here is ignored, and lastLocation stays null until another
                        // path sets it.
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, _request, this);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void onConnectionSuspended(int i) {

    }

    /**
     * Treats the action bar's home button as back and still passes the item on to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Disconnecting here stops location delivery while the screen is not visible.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

}
