/*
 * Lets the user choose partner search filters and then opens a results screen. It runs in one of
 * three modes, chosen by the "Partner" intent extra: standard, with country, casa, town, category
 * and subcategory dropdowns; nearby, with category dropdowns plus the device location; and
 * free-text search. Each dropdown list is fetched on a background thread through Retrofit. The
 * thread replaces a model list and its matching name array, then posts a UI-thread callback that
 * dismisses the shared progress dialog and opens a dialog that was asked for during the load.
 * Picking a value stores its index, looks up its id by name and reloads the lists that depend on
 * it. A GoogleApiClient connection fills lastLocation and locationInfo, which nearby search and
 * the default country use, and the search button packs the chosen ids, coordinates or text into a
 * Bundle for the next activity.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.PartnerCasa;
import com.quadatro.viva.model.PartnerCategory;
import com.quadatro.viva.model.PartnerCountry;
import com.quadatro.viva.model.PartnerSubCategory;
import com.quadatro.viva.model.PartnerTown;
import com.quadatro.viva.objects.LocationAddress;

import app.base.BaseActivity;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity is its own click listener, Play Services connection callback and fused location
 * listener. Every UI, connection and location event therefore arrives on this one instance and
 * reads or writes the same public fields as the loader threads.
 */
public class PartnerSearchActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public RelativeLayout countryLayout, casaLayout, townLayout, categoryLayout, subCategoryLayout;
    public TextView countryText, casaText, categoryText, townText, subCategoryText, locationTitleText, categoryTitleText, partnerTitleText;
    public AppCompatButton searchButton;
    public EditText searchEditText;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    /**
     * Raw model lists as returned by the APIs. Each list is cast to its Partner* type when read,
     * and the find*Id methods search it by name.
     */
    public ArrayList countries, casas, categories, subCategories, towns;
    /**
     * Name arrays shown in the dialogs, in the same order as the matching model list so a dialog
     * row index maps to a model. The "All" defaults last only until a loader rebuilds the array.
     * countryNames starts null, which is why the country dialog opens only once countries is
     * non-empty.
     */
    public String[] countryNames, casaNames = {"All"}, categoryNames = {"All"}, subCategoryNames = {"All"},
            townNames = {"All"};
    public Context context;
    /**
     * Single progress dialog shared by every loader and dialog method. Each dismiss acts on
     * whichever instance the field points to at that moment, so a newer show replaces the
     * reference to an older one.
     */
    public ProgressDialog processingDialog;
    /**
     * The *Loading flags make showCasaDialog and showTownDialog wait instead of showing stale
     * names. The *DialogRequested flags tell the matching loader's UI callback to open that dialog
     * once data has arrived.
     */
    public boolean casaLoading = false, casaDialogRequested = false, categoryDialogRequested = false,
            townLoading = false, townDialogRequested;

    public GoogleApiClient apiClient;

    /**
     * Values compared with the "Partner" extra. Any other value matches no case in onCreate, so no
     * section is hidden and nothing is loaded.
     */
    public final int modeStandard = 1, modeNearby = 2, modeSearch = 3;
    public int partnerMode = modeStandard;
    public LocationRequest locationRequest;
    public Location lastLocation;
    public LocationAddress locationInfo;
    /**
     * Indexes pick the checked row in each dialog. Ids go to the APIs and the next screen, where
     * -1 means nothing chosen; API calls send it as the string "-1". countryIndex staying -1 means
     * no country could be preselected.
     */
    public int countryIndex = -1, casaIndex = 0, categoryIndex = 0, subCategoryIndex, townIndex = 0,
            countryId = -1, casaId = -1, townId = -1, categoryId = -1, subCategoryId = -1;
    /**
     * Allows one session refresh and retry when the countries call returns 401. Once it is false,
     * a 401 falls through and keeps the previous country list.
     */
    public boolean sessionRetryAllowed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below, because the mode switch hides
        // some of them by id.
        setContentView(R.layout.partners1_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.partners);

        // Built with this activity as its callback target. Connecting right away leads to
        // onConnected, which reads the last known location before any search is made.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        context = this;
        apiClient.connect();

        // Create the LocationRequest object
        locationRequest = LocationRequest.create();
        // This field request is only handed to the location settings checks. onConnected builds
        // its own balanced-power request for the actual updates.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //Request location updates every 10 seconds.
        locationRequest.setInterval(10 * 1000);
        //Set fastest interval to receive locations at 5 seconds.
        locationRequest.setFastestInterval(5 * 1000);

        // Lists start empty, not null, so the size checks in onClick and showCategoryDialog work
        // before any load finishes.
        countries = new ArrayList<>();
        casas = new ArrayList<>();
        towns = new ArrayList<>();
        categories = new ArrayList<>();
        subCategories = new ArrayList<>();

        // If the extra is missing, mode 1, the standard mode, is used.
        partnerMode = getIntent().getIntExtra("Partner", 1);

        countryLayout = findViewById(R.id.rl_country);
        countryLayout.setOnClickListener(this);

        casaLayout = findViewById(R.id.rl_casa);
        casaLayout.setOnClickListener(this);

        townLayout = findViewById(R.id.rl_town);
        townLayout.setOnClickListener(this);

        categoryLayout = findViewById(R.id.rl_category);
        categoryLayout.setOnClickListener(this);

        subCategoryLayout = findViewById(R.id.rl_subcategory);
        subCategoryLayout.setOnClickListener(this);

        searchButton = findViewById(R.id.bt_search);
        locationTitleText = findViewById(R.id.tv_location_title);
        categoryTitleText = findViewById(R.id.tv_category_title);
        partnerTitleText = findViewById(R.id.tv_partner_title);
        searchButton.setOnClickListener(this);

        countryText = findViewById(R.id.tv_country);
        casaText = findViewById(R.id.tv_casa);
        categoryText = findViewById(R.id.tv_category);
        townText = findViewById(R.id.tv_town);
        subCategoryText = findViewById(R.id.tv_subcategory);

        searchEditText = findViewById(R.id.et_searchpartner);

        // Standard mode shows the country and category dropdowns, nearby mode only the category dropdown
        // and search mode only the search field and button.
        switch (partnerMode) {
            case modeStandard:
                findViewById(R.id.ly_search).setVisibility(View.GONE);
                partnerTitleText.setVisibility(View.GONE);
                // Countries load only when the device is online and not roaming. Otherwise the
                // user can retry later by tapping the country row, which runs the same check.
                if (AppUtils.isOnlineNotRoaming(context)) {
                    loadCountries();
                } else
                    Toast.makeText(context, getString(R.string.checkconnectionerror), Toast.LENGTH_SHORT).show();

                break;
            case modeNearby:
                findViewById(R.id.ly_country).setVisibility(View.GONE);
                findViewById(R.id.ly_search).setVisibility(View.GONE);
                partnerTitleText.setVisibility(View.GONE);
                locationTitleText.setVisibility(View.GONE);
                // Nearby categories need coordinates. The loader waits before reading lastLocation
                // so that the connection started above can supply one.
                loadNearbyCategories();
                break;
            case modeSearch:
                findViewById(R.id.ly_country).setVisibility(View.GONE);
                findViewById(R.id.ly_category).setVisibility(View.GONE);
                locationTitleText.setVisibility(View.GONE);
                categoryTitleText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Linear search by exact, case-sensitive name that returns the id of the first match, or -1
     * when none matches. Because lookup goes by name rather than by row index, two entries with
     * the same name both resolve to the first one's id.
     */
    private int findCountryId(String countryName) {
        Iterator it = countries.iterator();
        while (it.hasNext()) {
            PartnerCountry countryModel = (PartnerCountry) it.next();
            if (countryModel.COUNTRY_NAME.equals(countryName)) {
                return countryModel.COUNTRY_ID;
            }
        }
        return -1;
    }

    /**
     * Same first-match name lookup as findCountryId, over casas; -1 when absent.
     */
    public final int findCasaId(String casaName) {
        Iterator it = casas.iterator();
        while (it.hasNext()) {
            PartnerCasa casaModel = (PartnerCasa) it.next();
            if (casaModel.CASA_NAME.equals(casaName)) {
                return casaModel.CASA_ID;
            }
        }
        return -1;
    }

    /**
     * Same first-match name lookup, over categories; -1 when absent.
     */
    public final int findCategoryId(String categoryName) {
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            PartnerCategory categoryModel = (PartnerCategory) it.next();
            if (categoryModel.CATEGORY_NAME.equals(categoryName)) {
                return categoryModel.CATEGORY_ID;
            }
        }
        return -1;
    }

    /**
     * Same first-match name lookup, over subcategories. With the list still empty, the "All"
     * default gives -1.
     */
    public final int findSubCategoryId(String subCategoryName) {
        Iterator it = subCategories.iterator();
        while (it.hasNext()) {
            PartnerSubCategory subCategoryModel = (PartnerSubCategory) it.next();
            if (subCategoryModel.SUB_CATEGORY_NAME.equals(subCategoryName)) {
                return subCategoryModel.SUB_CATEGORY_ID;
            }
        }
        return -1;
    }

    /**
     * Same first-match name lookup, over towns; -1 when absent.
     */
    public final int findTownId(String townName) {
        Iterator it = towns.iterator();
        while (it.hasNext()) {
            PartnerTown townModel = (PartnerTown) it.next();
            if (townModel.TOWN_NAME.equals(townName)) {
                return townModel.TOWN_ID;
            }
        }
        return -1;
    }

    /**
     * Shows the blocking progress dialog, then fetches countries on a worker thread and picks a
     * default country. On the UI thread it displays that country and starts the casa and category
     * loads, which both depend on countryId.
     */
    public void loadCountries() {
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true,
                false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-second pause before the request. locationInfo is read only after it, so
                    // a fix delivered meanwhile can still choose the default country.
                    Thread.sleep(1000);
                    // The call runs synchronously on this worker thread. A network failure
                    // surfaces as IOException and reaches the first catch.
                    Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerCountryApi.class)
                            .getCountries(AppPreferences.getInstance(getApplicationContext()).getAuthToken(), 0,
                                    NotificationHelper.getMaxTextLength(getApplicationContext()), "PARTNER", "country", "1")
                            .execute();
                    if (mResponse.isSuccessful()) {
                        countries = (ArrayList) mResponse.body();
                    } else if (mResponse.code() == 401 && sessionRetryAllowed) {
                        sessionRetryAllowed = false;
                        VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (processingDialog != null && processingDialog.isShowing()) {
                                    processingDialog.dismiss();
                                }
                                loadCountries();
                            }
                        });
                        return;
                    }
                    // If the response failed with another code, the previous countries list, empty
                    // at first, is used to build the names.
                    countryNames = new String[countries.size()];
                    // A country code from the location wins: the country whose ISOCode2 matches it
                    // case-insensitively is chosen and the saved id is ignored. Without a code,
                    // the saved country id decides. Example: three countries, code "fr", and the
                    // second one's ISOCode2 "FR" gives countryIndex 1.
                    String locationCountryCode = "";
                    if (locationInfo != null) {
                        locationInfo.getCountry();
                        locationCountryCode = locationInfo.getCountryCode();
                    }
                    long savedCountryId = AppPreferences.getSavedCountryId(PartnerSearchActivity.this);

                    // A single returned country is preselected even when neither rule matches. A
                    // later match in the loop overwrites it with the same values.
                    if (countries.size() == 1) {
                        countryId = ((PartnerCountry) countries.get(0)).COUNTRY_ID;
                        countryIndex = 0;
                    }
                    for (int i = 0; i < countries.size(); ++i) {
                        countryNames[i] = ((PartnerCountry) countries.get(i)).COUNTRY_NAME;
                        // Whenever a location code is known, continue skips the saved-id check,
                        // even if no country matched the code.
                        if (!TextUtils.isEmpty(locationCountryCode)) {
                            if (((PartnerCountry) countries.get(i)).ISOCode2.equalsIgnoreCase(locationCountryCode)) {
                                countryId = ((PartnerCountry) countries.get(i)).COUNTRY_ID;
                                countryIndex = i;
                            }
                            continue;
                        }
                        if (savedCountryId == ((PartnerCountry) countries.get(i)).COUNTRY_ID) {
                            countryId = ((PartnerCountry) countries.get(i)).COUNTRY_ID;
                            countryIndex = i;
                        }
                    }

                    // If no default was found, countryIndex stays -1 and nothing loads. The user
                    // must pick a country first, and that choice triggers the casa and category
                    // loads.
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            if (countryIndex != -1) {
                                countryText.setText(countryNames[countryIndex]);
                                loadCategories();
                                loadCasas();
                            }
                        }
                    });

                } catch (IOException we) {
                    // A network failure and any other exception are handled alike: close the
                    // dialog and ask the user to try again. The partial country data is left in
                    // place.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            Toast.makeText(PartnerSearchActivity.this, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            Toast.makeText(PartnerSearchActivity.this, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches categories for the current coordinates after a three-second wait on a worker thread.
     * With no location yet, it skips the request and reconnects the client on the UI thread, so a
     * later tap can try again.
     */
    public void loadNearbyCategories() {
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true,
                false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Three-second wait before lastLocation is checked, so a fix delivered by
                    // onLocationChanged meanwhile is used.
                    Thread.sleep(3000);
                    if (lastLocation != null) {
                        Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerCategoryApi.class)
                                .getNearbyCategories(AppPreferences.getInstance(getApplicationContext()).getAuthToken(), 0,
                                        NotificationHelper.getMaxTextLength(getApplicationContext()), "PARTNER", "Category", lastLocation.getLatitude() + "", lastLocation.getLongitude() + "", "1")
                                .execute();
                        if (mResponse.isSuccessful()) {
                            categories = (ArrayList) mResponse.body();
                        }
                        // On a failed response the previous categories are kept and their names
                        // are rebuilt from them.
                        categoryNames = new String[categories.size()];
                        for (int i = 0; i < categories.size(); ++i) {
                            categoryNames[i] = ((PartnerCategory) categories.get(i)).CATEGORY_NAME;
                        }

                    }
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null)
                                processingDialog.dismiss();

                            // No location yet: reconnecting makes onConnected run again, which
                            // either reads a fix or asks for location settings and updates.
                            if (lastLocation == null) {
                                getApiClient(PartnerSearchActivity.this).connect();
                            }
                            // Serves a category dialog that showCategoryDialog asked for while
                            // categories were empty, then clears the request.
                            if (categoryDialogRequested) {
                                openCategoryDialogFor(PartnerSearchActivity.this);
                                categoryDialogRequested = false;
                            }
                        }
                    });
                } catch (Exception e) {
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets casaLoading for the length of the call so showCasaDialog waits, then fetches casas for
     * the current countryId and rebuilds casaNames. This loader shows no progress dialog of its
     * own; one appears only if the user taps the casa row during the load.
     */
    public void loadCasas() {
        casaLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerCasaApi.class)
                            .getCasas(AppPreferences.getInstance(getApplicationContext()).getAuthToken(), 0,
                                    NotificationHelper.getMaxTextLength(getApplicationContext()), "PARTNER", "casa", countryId + "", "1")
                            .execute();
                    // A failed response keeps the previous casa list, whose names are rebuilt
                    // unchanged.
                    if (mResponse.isSuccessful()) {
                        casas = (ArrayList) mResponse.body();
                    }
                    casaNames = new String[casas.size()];
                    for (int i = 0; i < casas.size(); ++i) {
                        casaNames[i] = ((PartnerCasa) casas.get(i)).CASA_NAME;
                    }
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared on the UI thread, where showCasaDialog reads it, before the
                            // pending dialog opens with the new names.
                            casaLoading = false;
                            if (processingDialog != null)
                                processingDialog.dismiss();

                            // A tap during loading showed the progress dialog and set this flag,
                            // so the casa dialog opens now instead.
                            if (casaDialogRequested) {
                                openCasaDialogFor(PartnerSearchActivity.this);
                                casaDialogRequested = false;
                            }
                        }
                    });

                } catch (Exception e) {
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing())
                                processingDialog.dismiss();
                            casaLoading = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches categories filtered by the current country, casa and town ids, with -1 sent as "-1".
     * The results are built into local copies and swapped into categories and categoryNames in one
     * UI-thread step, so the UI sees the list and its names change together.
     */
    public void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerCategorySearchApi.class)
                            .getCategories(AppPreferences.getInstance(getApplicationContext()).getAuthToken(),
                                    "PARTNER", "Category", countryId + "", casaId + "", townId + "", "1")
                            .execute();
                    // On a failed response the current list is reused, so the swap below leaves
                    // the categories as they were.
                    final ArrayList loaded = mResponse.isSuccessful() ? (ArrayList) mResponse.body() : categories;
                    final String[] names = new String[loaded.size()];
                    for (int i = 0; i < loaded.size(); ++i) {
                        names[i] = ((PartnerCategory) loaded.get(i)).CATEGORY_NAME;
                    }
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            categories = loaded;
                            categoryNames = names;
                            if (processingDialog != null)
                                processingDialog.dismiss();

                            // Serves a category dialog requested from showCategoryDialog while the
                            // list was empty in standard mode.
                            if (categoryDialogRequested) {
                                openCategoryDialogFor(PartnerSearchActivity.this);
                                categoryDialogRequested = false;
                            }
                        }
                    });

                } catch (Exception e) {
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            townLoading = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches subcategories for the chosen categoryId and rebuilds subCategoryNames. No dialog is
     * opened afterwards, so a subcategory tap made before this finishes shows the older names,
     * which are the "All" default at first.
     */
    public void loadSubCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerSubCategoryApi.class)
                            .getSubCategories(AppPreferences.getInstance(getApplicationContext()).getAuthToken(),
                                    0, NotificationHelper.getMaxTextLength(getApplicationContext()),
                                    "PARTNER", "sub_category", categoryId + "", "1")
                            .execute();
                    // A failed response keeps the previous subcategory list.
                    if (mResponse.isSuccessful()) {
                        subCategories = (ArrayList) mResponse.body();
                    }
                    subCategoryNames = new String[subCategories.size()];
                    for (int i = 0; i < subCategories.size(); ++i) {
                        subCategoryNames[i] = ((PartnerSubCategory) subCategories.get(i)).SUB_CATEGORY_NAME;
                    }
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null)
                                processingDialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (processingDialog != null && processingDialog.isShowing()) {
                                processingDialog.dismiss();
                            }
                            townLoading = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same pattern as loadCasas: townLoading makes showTownDialog wait, the request filters by
     * countryId and casaId, and a pending dialog request is served on the UI thread.
     */
    public void loadTowns() {
        townLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response mResponse = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerTownApi.class)
                            .getTowns(AppPreferences.getInstance(getApplicationContext()).getAuthToken(), 0,
                                    NotificationHelper.getMaxTextLength(getApplicationContext()), "PARTNER", "town", countryId + "", casaId + "", "1")
                            .execute();
                    // A failed response keeps the previous town list.
                    if (mResponse.isSuccessful()) {
                        towns = (ArrayList) mResponse.body();
                    }
                    townNames = new String[towns.size()];
                    for (int i = 0; i < towns.size(); ++i) {
                        townNames[i] = ((PartnerTown) towns.get(i)).TOWN_NAME;
                    }
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the deferred dialog is opened, so showTownDialog
                            // takes its show branch rather than waiting again.
                            townLoading = false;
                            if (processingDialog != null)
                                processingDialog.dismiss();

                            if (townDialogRequested) {
                                openTownDialogFor(PartnerSearchActivity.this);
                                townDialogRequested = false;
                            }
                        }
                    });

                } catch (Exception e) {
                    PartnerSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((processingDialog != null) && processingDialog.isShowing())
                                processingDialog.dismiss();
                            townLoading = false;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static helpers that only forward to the instance dialog methods. The loaders' UI callbacks
     * call them with the outer activity.
     */
    public static void openCasaDialogFor(PartnerSearchActivity activity) {
        activity.showCasaDialog();
    }

    public static void openCategoryDialogFor(PartnerSearchActivity activity) {
        activity.showCategoryDialog();
    }

    public static void openTownDialogFor(PartnerSearchActivity activity) {
        activity.showTownDialog();
    }

    /**
     * True when either the GPS or the network provider is on. It decides whether to ask the user
     * to turn location on.
     */
    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * While casas are loading, shows the progress dialog and records the request so that loadCasas
     * opens this dialog when it finishes. Otherwise shows a single-choice list of casaNames with
     * casaIndex checked.
     */
    public final void showCasaDialog() {
        if (casaLoading) {
            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true,
                    false);
            casaDialogRequested = true;
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            //set dialog title
            dialogBuilder.setTitle(R.string.Casa);

            //set dialog items
            dialogBuilder.setSingleChoiceItems(casaNames,
                    casaIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Dismisses the dialog stored in the field when this list was shown.
                            dialog.dismiss();
                            casaText.setText(casaNames[which]);
                            casaIndex = which;
                            // The id is resolved by name. Categories and towns are then reloaded
                            // because both are filtered by casaId.
                            casaId = findCasaId(casaNames[which]);
                            loadCategories();
                            loadTowns();
                        }
                    });

            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * When categories is empty, the load depends on the mode: standard mode uses loadCategories
     * and every other mode uses loadNearbyCategories. The dialog then opens from that loader's
     * callback.
     */
    public final void showCategoryDialog() {
        // If no categories are loaded yet, retrieve them from the server and open the dialog afterwards
        if (categories.size() > 0) {
            dialogBuilder = new AlertDialog.Builder(this);
            //set dialog title
            dialogBuilder.setTitle(R.string.category);

            //set dialog items
            dialogBuilder.setSingleChoiceItems(categoryNames,
                    categoryIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            categoryText.setText(categoryNames[which]);
                            categoryIndex = which;
                            // Subcategories depend on categoryId, so they are reloaded after each
                            // category choice.
                            categoryId = findCategoryId(categoryNames[which]);
                            loadSubCategories();
                        }
                    });

            dialog = dialogBuilder.create();
            dialog.show();
        } else {
            if (partnerMode == modeStandard) {
                loadCategories();
                // The flag is set after the load starts. The loader's UI callback is posted to
                // this same thread and runs later, so it still sees the flag.
                categoryDialogRequested = true;
            } else {
                loadNearbyCategories();
                categoryDialogRequested = true;
            }
        }
    }

    /**
     * Shows whatever subCategoryNames holds at the moment, the "All" default before any load.
     * Unlike casas and towns, subcategories have no loading flag to wait on.
     */
    public final void showSubCategoryDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        //set dialog title
        dialogBuilder.setTitle(R.string.subcategory);

        //set dialog items
        dialogBuilder.setSingleChoiceItems(subCategoryNames,
                subCategoryIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        subCategoryText.setText(subCategoryNames[which]);
                        subCategoryIndex = which;
                        // Example: choosing row 2 sets subCategoryIndex to 2 and looks up the id
                        // of subCategoryNames[2]. A default "All" row has no matching model, so it
                        // gives -1.
                        subCategoryId = findSubCategoryId(subCategoryNames[subCategoryIndex]);
                    }
                });

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Same wait-or-show logic as showCasaDialog, driven by townLoading and townDialogRequested.
     */
    public final void showTownDialog() {
        // It shows dialog for town
        if (townLoading) {
            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true,
                    false);
            townDialogRequested = true;
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            //set dialog title
            dialogBuilder.setTitle(R.string.Town);

            //set dialog items
            dialogBuilder.setSingleChoiceItems(townNames,
                    townIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            townText.setText(townNames[which]);
                            townIndex = which;
                            townId = findTownId(townNames[which]);
                            // Only categories are filtered by town, so only they are reloaded.
                            loadCategories();
                        }
                    });

            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Static forwarders to the name lookups, including the private country lookup. Each returns -1
     * for an unknown name.
     */
    public static int resolveCountryId(PartnerSearchActivity activity, String name) {
        return activity.findCountryId(name);
    }

    public static int resolveCasaId(PartnerSearchActivity activity, String name) {
        return activity.findCasaId(name);
    }

    public static int resolveCategoryId(PartnerSearchActivity activity, String name) {
        return activity.findCategoryId(name);
    }

    public static int resolveSubCategoryId(PartnerSearchActivity activity, String name) {
        return activity.findSubCategoryId(name);
    }

    public static int resolveTownId(PartnerSearchActivity activity, String name) {
        return activity.findTownId(name);
    }

    /**
     * Gives the loaders' UI callbacks access to this activity's location client.
     */
    public static GoogleApiClient getApiClient(PartnerSearchActivity activity) {
        return activity.apiClient;
    }

    /**
     * Handles taps on the dropdown rows and the search button by view id. Each row either opens
     * its dialog or starts the load that will open it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_country:
                // Open dialog box which shows countries and change the name of spinner when you make a choice.
                if (countries.size() != 0) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    //set dialog title
                    dialogBuilder.setTitle(R.string.Country);

                    //set dialog items
                    dialogBuilder.setSingleChoiceItems(countryNames,
                            countryIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismiss();
                                    countryText.setText(countryNames[which]);
                                    countryIndex = which;
                                    // The chosen id is looked up by name and stored app-wide.
                                    // Casas and categories are then reloaded, because both are
                                    // filtered by countryId.
                                    countryId = findCountryId(countryNames[which]);

                                    //save the selected country id
                                    ((QuadatroApplication) getApplicationContext()).setSelectedCountryId(countryId);

                                    loadCasas();
                                    loadCategories();
                                }
                            });

                    dialog = dialogBuilder.create();
                    dialog.show();
                } else {
                    // With no countries yet, tapping the row retries the load under the same
                    // connectivity check used in onCreate.
                    if (AppUtils.isOnlineNotRoaming(context))
                        loadCountries();
                    else
                        Toast.makeText(context, getString(R.string.checkconnectionerror), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rl_casa:
                showCasaDialog();
                break;
            case R.id.rl_town:
                showTownDialog();
                break;
            case R.id.rl_category:
                showCategoryDialog();
                break;
            case R.id.rl_subcategory:
                showSubCategoryDialog();
                break;
            case R.id.bt_search:
                // It sends latitude, longitude, country id and criteria to partners list
                switch (partnerMode) {
                    case modeStandard:
                        // Standard search requires a country. The casa, town, category and
                        // subcategory ids are passed as they are, -1 when not chosen.
                        if (countryId != -1) {
                            Bundle bundle = new Bundle();
                            // The country id goes in as a long under "id" and the rest as ints, so
                            // the receiving screen must read each one with the matching type.
                            bundle.putLong("id", countryId);
                            bundle.putInt("Casa_id", casaId);
                            bundle.putInt("Town_id", townId);
                            bundle.putInt("Category_id", categoryId);
                            bundle.putInt("SubCategory_id", subCategoryId);
                            Intent intent = new Intent(PartnerSearchActivity.this, PartnerListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            ((QuadatroApplication) getApplicationContext()).setSelectedCountryId(countryId);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.error);
                            builder.setMessage(R.string.msg_must_select_country_at_least);
                            builder.setNeutralButton(R.string.ok, null);
                            builder.show();
                        }
                        break;
                    case modeNearby:
                        // Nearby search needs a fix. Without one, this tap only tries to obtain
                        // it, and the user must tap again once lastLocation is set.
                        if (lastLocation != null) {
                            Bundle bundle = new Bundle();
                            // Coordinates are passed as decimal strings under the keys "latittude"
                            // and "longitude", which the receiving screen must use exactly as
                            // written.
                            bundle.putString("latittude", lastLocation.getLatitude() + "");
                            bundle.putString("longitude", lastLocation.getLongitude() + "");
                            bundle.putInt("Category_id", categoryId);
                            bundle.putInt("SubCategory_id", subCategoryId);
                            Intent intent = new Intent(this, NearbyBranchesActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // With both providers off, checks the settings against
                            // locationRequest. If the settings can be resolved, the system dialog
                            // starts with request code 1234, which onActivityResult handles.
                            if (!isLocationEnabled()) {
                                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                        .addLocationRequest(locationRequest);
                                builder.setAlwaysShow(true);
                                PendingResult<LocationSettingsResult> result =
                                        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                    @Override
                                    public void onResult(LocationSettingsResult result) {
                                        final Status status = result.getStatus();
                                        switch (status.getStatusCode()) {
                                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                                try {
                                                    // Show the dialog by calling startResolutionForResult(),
                                                    // and check the result in onActivityResult().
                                                    status.startResolutionForResult(PartnerSearchActivity.this, 1234);
                                                } catch (IntentSender.SendIntentException e) {
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                            // Independently of the settings check, a connected client is asked for
                            // its last fix now. Otherwise connecting leads to onConnected, which
                            // tries again.
                            if (apiClient.isConnected()) {
                                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                            } else {
                                apiClient.connect();
                            }
                        }
                        break;
                    case modeSearch:
                        // Search mode needs non-empty text. The field is cleared after the launch
                        // so the box is empty when the user returns.
                        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                            searchEditText.setError(getString(R.string.msg_text_should_not_empty));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IsSearch", true);
                            bundle.putString("Criteria", searchEditText.getText().toString());

                            Intent intent = new Intent(this, NearbyBranchesActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            searchEditText.setText("");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Dismisses a progress dialog that is still showing before the window goes away. Any exception
     * from the dismiss is ignored so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (processingDialog != null && processingDialog.isShowing())
                processingDialog.dismiss();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Request code 1234 is the location settings resolution started from the search button or
     * onConnected. Afterwards the fix is read, or the client reconnected, if location is now on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                //should try to get last location
                if (NotificationHelper.isLocationEnabled(context)) {
                    if (apiClient.isConnected()) {
                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    } else {
                        apiClient.connect();
                    }
                } else
                    Toast.makeText(context, getString(R.string.msg_location_not_available), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Uses the last known fix when there is one. Otherwise, in nearby mode only, it either asks
     * the user to turn location on or subscribes for updates until onLocationChanged gets a fix.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            onLocationChanged(location);
        } else {
            if (partnerMode == modeNearby) {
                if (!isLocationEnabled()) {
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(PartnerSearchActivity.this, 1234);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    // This local request, balanced power at 1000 ms with a 500 ms fastest
                    // interval, shadows the field and is used only for these updates.
                    LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(1000).setFastestInterval(500);
                    // Register this activity to receive location updates
                    try {
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, PartnerSearchActivity.this);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Disconnects the location client and closes the progress dialog once the activity is no
     * longer visible. Later taps and the settings result call connect again when they find the
     * client disconnected.
     */
    @Override
    public void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Takes the first non-null fix and stops further updates, so only one fix is used. It then
     * resolves the fix to an address whose country code loadCountries uses to preselect a country.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (Throwable e) {
            }
            lastLocation = location;
            // The address is built from this fix's coordinates. lastLocation was just set to the
            // same object, so both reads give the same longitude.
            locationInfo = LocationAddress.fromCoordinates(this, location.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Left empty: a suspended connection is not handled here. The later connect calls cover
     * reconnection.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left empty: a failed connection leaves lastLocation null, and nearby search keeps asking for
     * a fix on each tap.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The home arrow acts like Back, and the event is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
