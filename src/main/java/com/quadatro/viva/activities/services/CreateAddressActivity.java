/*
 * Lets the user create or update a shipping address. When ACTION is "U" the form is filled from
 * the ADDRESS extra; otherwise it starts empty. Countries, states and cities are fetched through
 * VivaRepository and chosen in SelectCountry screens, whose results come back through
 * onActivityResult. Each pick narrows the next list and recenters the map by geocoding the place
 * text built so far. onCountrySelected switches the state and city fields between picker mode and
 * free text using the country's HasDistricts and HasCasas flags. Saving validates the fields,
 * builds an Address, serializes it to XML with Simple XML and posts it, then returns the first
 * ShippingAddres in the response to the caller as the activity result.
 */
package com.quadatro.viva.activities.services;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Address;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.objects.AddressHolder;

import app.base.BaseActivity;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Acts as its own click listener for the country, code, state and city fields and as the map-ready
 * callback; the suppressed lint warning covers the scroll view touch listener, which never calls
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class CreateAddressActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    public EditText captionInput;
    public EditText recipientInput;
    public EditText countryInput;
    public EditText stateInput;
    public EditText cityInput;
    public EditText postalCodeInput;
    public EditText streetInput;
    public EditText apartmentInput;
    public EditText codeInput;
    public EditText phoneInput;
    public SwitchCompat defaultSwitch;
    public LinearLayout inputViews;
    public LinearLayout defaultLayout;
    public AppCompatButton addButton;
    public FrameLayout mapFrame;
    /**
     * True while the map fills the screen. The scroll view's touch listener returns this value, so
     * the form cannot scroll while the map is expanded, and animateMapTo zooms to 17 instead of
     * 16.
     */
    public boolean mapExpanded = false;
    /**
     * Set once the user confirms leaving, or when the Up button is used, so onBackPressed skips
     * the unsaved-data prompt.
     */
    public boolean discardConfirmed = false;
    public Context context;
    /**
     * "A" adds and "U" updates; it is read from the ACTION extra and sent back with the result,
     * and any other value makes saveAddress send nothing.
     */
    public String action;
    public ProgressDialog processingDialog;
    public ProgressBar progressBar;

    /**
     * Null until getRegions answers with code 200; the click handlers treat a null or empty list
     * as not loaded and fetch it again.
     */
    public ArrayList<AddressCountry> countries;
    public AddressCountry selectedCountry;
    /**
     * Country id used by every state, city and save request. It is first set from the edited
     * address, the intent or the session default, and onCountrySelected overwrites it later.
     */
    public long countryId;
    /**
     * -1 when the intent has no countryID extra; a new address then falls back to the session's
     * default country.
     */
    public long initialCountryId;

    public ArrayList<AddressCountry> states;
    public AddressCountry selectedState;
    /**
     * Stays -1 until a state is picked or read from the edited address. It is passed to
     * getCitiesOfState as-is, so a city list loaded before any state pick is requested with -1.
     */
    public long districtId = -1;

    public ArrayList<AddressCountry> cities;
    /**
     * Id of the picked city; buildAddress sends it as CASA_ID only when the country HasCasas.
     */
    public long casaId = -1;
    public AddressCountry selectedCity;

    public ImageView screenControl;
    public GoogleMap map;
    public LatLng selectedLatLng;

    /**
     * True after an update form is filled, so the first onCountrySelected keeps the loaded state
     * and city instead of clearing them; that call resets it to false.
     */
    public boolean editing = false;
    /**
     * These three flags mirror the selected country's HasDistricts, HasCasas and HasPostCode and
     * decide picker mode, city loading and postal code validation.
     */
    public boolean hasDistricts;
    public boolean hasCasas;
    public boolean hasPostCode;
    /**
     * Allows one automatic retry of loadCountries over the activity's whole lifetime; once it is
     * used, a failed load recovers only through a later field tap.
     */
    public boolean retryPending = true;
    /**
     * The address being edited, set only when action is "U"; its DEST_ADDRESS_ID becomes the
     * ADDRESS_ID sent on save.
     */
    public ShippingAddres shippingAddress;

    /**
     * Passed to AppPermissions and PermissionsActivity when the request with code 1013 is retried
     * or sent to settings.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    /**
     * Builds the form, starts the async map load, fills the fields for an update and then loads
     * countries. The country lookup ends in onCountrySelected, so countryId must be set before
     * loadCountries runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createaddress_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_create_address);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // map stays null until onMapReady runs on this async callback.
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.mapee);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Read before initViews so the add branch below can choose between it and the session
        // default.
        initialCountryId = getIntent().getLongExtra("countryID", -1);
        action = getIntent().getStringExtra("ACTION");
        initViews();
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // The ACTION extra must be present; an update reads every prefilled value from the
        // parcelable ADDRESS extra.
        if (action.equals("U")) {
            getSupportActionBar().setTitle(R.string.msg_update_address);
            shippingAddress = getIntent().getParcelableExtra("ADDRESS");
            captionInput.setText(shippingAddress.CAPTION);
            // Dashes are stripped, for example "12-345" becomes "12345", before onCountrySelected
            // checks for a country code prefix.
            phoneInput.setText(shippingAddress.PHONE_NB.replace("-", ""));
            if (!TextUtils.isEmpty(shippingAddress.BUILDING_NBR)) {
                apartmentInput.setText(shippingAddress.BUILDING_NBR);
            }

            if (!TextUtils.isEmpty(shippingAddress.STREET)) {
                streetInput.setText(shippingAddress.STREET);
            }

            if (!TextUtils.isEmpty(shippingAddress.ZIP_CODE)) {
                postalCodeInput.setText(shippingAddress.ZIP_CODE);
            }

            recipientInput.setText(shippingAddress.RECEIPIENT_NAME);
            // IS_DEFAULT is encoded as "T" or "F", the same encoding buildAddress writes back.
            defaultSwitch.setChecked("T".equals(shippingAddress.IS_DEFAULT));
            // COUNTRY_ID arrives as a string; a value that is not numeric throws
            // NumberFormatException here.
            countryId = Long.parseLong(shippingAddress.COUNTRY_ID);
            casaId = shippingAddress.CASA_ID;
            districtId = shippingAddress.DISTRICT_ID;
            countryInput.setText(shippingAddress.COUNTRY_NAME);
            cityInput.setText(shippingAddress.CITY);
            stateInput.setText(shippingAddress.STATE);

            // Both lists are fetched with the edited ids before the country list arrives, so the
            // pickers can open without another request; the city request uses the edited address's
            // districtId.
            loadStates(false);
            loadCities(false);

            // Set after the prefill so the first onCountrySelected keeps the loaded state and city
            // text.
            editing = true;
        } else {
            if (initialCountryId == -1) {
                countryId = UserSession.getDefaultCountryId(this);
            } else {
                countryId = initialCountryId;
            }
        }

        // Runs for both actions; with false it selects the country whose Id matches countryId and
        // applies it without opening a picker.
        loadCountries(false);

        screenControl.setOnClickListener(new MapToggleListener(this, scrollView));

        //Screen interceptor
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isMapExpanded();
            }
        });

        // Each edit geocodes the street together with city, state and country, but only after all
        // three were picked from lists; a typed state or city never triggers it.
        streetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field leaves the map where it is.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }

                if (selectedCountry != null &&
                        selectedState != null &&
                        selectedCity != null) {
                    moveMapToAddress(s.toString() + " " + selectedCity.Name + " " + selectedState.Name + " " + selectedCountry.Name);
                }

            }
        });

        // Losing focus geocodes the trimmed street under the same conditions, recentering once
        // typing is done.
        streetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (selectedCountry != null &&
                            selectedState != null &&
                            selectedCity != null &&
                            !TextUtils.isEmpty(streetInput.getText().toString().trim())) {
                        moveMapToAddress(streetInput.getText().toString().trim() + " " + selectedCity.Name + " " + selectedState.Name + " " + selectedCountry.Name);
                    }
                }
            }
        });
    }

    public boolean isMapExpanded() {
        return mapExpanded;
    }

    /**
     * Returns the new value so a caller can use it directly.
     */
    public boolean setMapExpanded(boolean expanded) {
        mapExpanded = expanded;
        return mapExpanded;
    }

    /**
     * Last geocoded point, or the camera target saved when the map collapses; it is null before
     * either happens.
     */
    public LatLng getSelectedLatLng() {
        return selectedLatLng;
    }

    public LatLng setSelectedLatLng(LatLng selectedLatLng) {
        this.selectedLatLng = selectedLatLng;
        return this.selectedLatLng;
    }

    /**
     * Must run before any field is used in onCreate. The state and city fields get click listeners
     * later, in onCountrySelected, and only when they act as pickers.
     */
    private void initViews() {
        captionInput = (EditText) findViewById(R.id.et_addressCaption);
        recipientInput = (EditText) findViewById(R.id.et_recipientName);
        countryInput = (EditText) findViewById(R.id.et_Country);
        stateInput = (EditText) findViewById(R.id.et_State);
        cityInput = (EditText) findViewById(R.id.et_City);
        postalCodeInput = (EditText) findViewById(R.id.et_PostalCode);
        streetInput = (EditText) findViewById(R.id.et_Street);
        apartmentInput = (EditText) findViewById(R.id.et_Apartment);
        codeInput = (EditText) findViewById(R.id.et_code);
        phoneInput = (EditText) findViewById(R.id.et_Phone);
        mapFrame = (FrameLayout) findViewById(R.id.mapFrame);

        inputViews = (LinearLayout) findViewById(R.id.lyInputViews);
        defaultLayout = (LinearLayout) findViewById(R.id.lyDefault);
        screenControl = (ImageView) findViewById(R.id.ivScreenControl);
        defaultSwitch = (SwitchCompat) findViewById(R.id.cb_isDefaultAddress);
        addButton = (AppCompatButton) findViewById(R.id.btnAddAddress);
        // The button and the toolbar accept item both go through attemptSave.
        addButton.setOnClickListener(v -> attemptSave());

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        // Tints the toolbar's indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN);

        countryInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
    }

    /**
     * Returns true when online; otherwise it shows an alert with only an OK button and returns
     * false, so callers skip the request.
     */
    public final boolean checkConnection() {
        if (AppUtils.isNetworkConnected(context)) {
            return true;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.checkconnectionerror);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.show();
        return false;
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves all selections unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1013 returns from PermissionsActivity; outside settings mode the permission is
                // requested again directly.
                case 1013:
                    if (!PermissionsActivity.isSettingsMode(data)) {
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                    }
                    break;
                // 104 is the country picker; onCountrySelected then clears state and city, because
                // editing is false by this point.
                case 104:
                    AddressCountry countrySelected = data.getParcelableExtra("AddressCountry");
                    if (countrySelected != null) {
                        this.selectedCountry = countrySelected;
                        onCountrySelected();
                    }

                    break;

                // 143 is the state picker. The city is cleared because cities depend on
                // districtId, and the city list is reloaded only for countries with HasCasas.
                case 143:
                    AddressCountry stateSelected = data.getParcelableExtra("AddressCountry");
                    if (stateSelected != null) {
                        selectedState = stateSelected;
                        stateInput.setText(selectedState.Name);
                        districtId = selectedState.Id;

                        selectedCity = null;
                        cities = new ArrayList<AddressCountry>();
                        cityInput.setText("");

                        if (hasCasas) {
                            loadCities(false);
                        }

                        moveMapToAddress(selectedState.Name + " " + selectedCountry.Name);
                    }

                    break;

                case 144:
                    AddressCountry citySelected = data.getParcelableExtra("AddressCountry");
                    if (citySelected != null) {
                        selectedCity = citySelected;
                        cityInput.setText(selectedCity.Name);
                        casaId = selectedCity.Id;

                        // Uses the typed state text when no state was picked, as with an edited
                        // address or a free-text state.
                        moveMapToAddress(selectedCity.Name + " " + (selectedState != null ? selectedState.Name : stateInput.getText().toString().trim()) + " " + selectedCountry.Name);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prompts only when both recipient and caption hold text. Confirming sets discardConfirmed and
     * calls this method again, which then reaches super.
     */
    @Override
    public void onBackPressed() {
        if (!discardConfirmed
                && !TextUtils.isEmpty(recipientInput.getText().toString().trim())
                && !TextUtils.isEmpty(captionInput.getText().toString().trim())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.msg_left_without_saving_data_confirmation);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    discardConfirmed = true;
                    onBackPressed();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            alertDialogBuilder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the accept action to the toolbar; onOptionsItemSelected handles its id by saving.
        menu.add(1, R.id.view_contact_item, 1, R.string.menu_add_address)
                .setIcon(R.drawable.ic_stat_notify_accept)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles picker taps. Each branch opens SelectCountry with the cached list when it is
     * non-empty; otherwise it fetches the list with willReturn true, so the picker opens when the
     * data arrives. The state and city branches first need the country list, and without it they
     * reload countries with no picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_City:
                if (countries != null && countries.size() > 0) {
                    // City taps do nothing for countries without a city list. For example, with
                    // HasDistricts and HasCasas both true and no state picked, a tap shows the
                    // select_state toast instead.
                    if (hasCasas) {
                        if (hasDistricts && selectedState == null) {
                            Toast.makeText(context, R.string.select_state, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (cities != null && cities.size() > 0) {
                            Intent intent = new Intent(getApplicationContext(), SelectCountry.class);
                            intent.putParcelableArrayListExtra("AddressCountry", cities);
                            intent.putExtra("countryID", countryId);
                            intent.putExtra("isAddressCountry", true);
                            intent.putExtra("Title", getString(R.string.select_city));
                            startActivityForResult(intent, 144);
                        } else {
                            if (checkConnection()) {
                                loadCities(true);
                            }
                        }
                    }
                } else {
                    if (checkConnection()) {
                        loadCountries(false);
                    }
                }

                break;
            case R.id.et_State:

                if (countries != null && countries.size() > 0) {
                    // State taps do nothing when the country has no districts, since the field is
                    // then typed freely.
                    if (hasDistricts) {
                        if (states != null && states.size() > 0) {
                            Intent stateIntent = new Intent(getApplicationContext(), SelectCountry.class);
                            stateIntent.putParcelableArrayListExtra("AddressCountry", states);
                            stateIntent.putExtra("countryID", countryId);
                            stateIntent.putExtra("isAddressCountry", true);
                            stateIntent.putExtra("Title", getString(R.string.select_state));
                            startActivityForResult(stateIntent, 143);
                        } else {
                            if (checkConnection()) {
                                loadStates(true);
                            }

                        }
                    }
                } else {
                    if (checkConnection()) {
                        loadCountries(false);
                    }
                }

                break;
            case R.id.et_Country:
            // Tapping the dialing code field opens the same country picker, because the code comes
            // from the chosen country.
            case R.id.et_code:
                if (countries != null && countries.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectCountry.class);
                    intent.putParcelableArrayListExtra("AddressCountry", countries);
                    intent.putExtra("countryID", countryId);
                    intent.putExtra("isAddressCountry", true);
                    intent.putExtra("Title", getString(R.string.select_country));
                    startActivityForResult(intent, 104);
                } else {
                    if (checkConnection()) {
                        loadCountries(true);
                    }
                }
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Up marks the discard as confirmed, so leaving skips the unsaved-data prompt.
        switch (item.getItemId()) {
            case android.R.id.home:
                discardConfirmed = true;
                onBackPressed();
                break;

            case R.id.view_contact_item:
                attemptSave();
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the 1013 request is refused and the denial is permanent, the user is sent to the
        // settings flow instead of being asked again.
        if (requestCode == 1013 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
            PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
        }
    }

    /**
     * Fetches cities with getCitiesOfState for countryId and districtId. The list is stored whatever
     * the response code. With willReturn set, the city picker opens when it arrives. On failure
     * the previous list stays.
     */
    public void loadCities(final boolean willReturn) {
        progressBar.setVisibility(View.VISIBLE);
        // Both ids go to the repository as strings, so an unset districtId is sent as "-1".
        VivaRepository.getInstance(context).getCitiesOfState(String.valueOf(countryId), String.valueOf(districtId), new VivaRepository.ResultCallback2<ArrayList<AddressCountry>>() {
            @Override
            public void onResponse(int responseCode, ArrayList<AddressCountry> cities) {
                progressBar.setVisibility(View.GONE);
                CreateAddressActivity.this.cities = cities;

                if (willReturn) {
                    Intent intent = new Intent(getApplicationContext(), SelectCountry.class);
                    intent.putParcelableArrayListExtra("AddressCountry", CreateAddressActivity.this.cities);
                    intent.putExtra("countryID", countryId);
                    intent.putExtra("isAddressCountry", true);
                    intent.putExtra("Title", getString(R.string.select_city));
                    startActivityForResult(intent, 144);
                }
            }

            @Override
            public void onFailure(Exception exc) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the full country list and caches it only on code 200. With willReturn false it
     * applies the country whose Id equals countryId; with true it opens the country picker. A
     * non-200 code or a failure retries once, guarded by retryPending.
     */
    public void loadCountries(final boolean willReturn) {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstance(context).getRegions(new VivaRepository.ResultCallback2<ArrayList<AddressCountry>>() {
            @Override
            public void onResponse(int responseCode, ArrayList<AddressCountry> countries) {
                progressBar.setVisibility(View.GONE);
                if (responseCode == 200) {
                    CreateAddressActivity.this.countries = countries;

                    if (!willReturn) {
                        // If no country matches, selectedCountry keeps its previous value; when
                        // that is null, onCountrySelected does nothing.
                        for (int index = 0, countriesSize = CreateAddressActivity.this.countries.size(); index < countriesSize; index++) {
                            AddressCountry country = CreateAddressActivity.this.countries.get(index);
                            if (country.Id == countryId) {
                                selectedCountry = CreateAddressActivity.this.countries.get(index);
                                break;
                            }
                        }

                        onCountrySelected();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SelectCountry.class);
                        intent.putParcelableArrayListExtra("AddressCountry", CreateAddressActivity.this.countries);
                        intent.putExtra("countryID", countryId);
                        intent.putExtra("isAddressCountry", true);
                        intent.putExtra("Title", getString(R.string.select_country));
                        startActivityForResult(intent, 104);
                    }
                } else {
                    if (retryPending) {
                        retryPending = false;
                        loadCountries(willReturn);
                    }
                }
            }

            @Override
            public void onFailure(Exception exc) {
                progressBar.setVisibility(View.GONE);

                if (retryPending) {
                    retryPending = false;
                    loadCountries(willReturn);
                }
            }
        });
    }

    /**
     * Copies the chosen country's flags and reconfigures the fields, turning the state field into
     * a picker and loading states when HasDistricts is set, and turning the city field into a
     * picker when HasCasas is set. It then writes the name and code, clears state and city unless
     * an edit is being restored, and recenters the map on the country.
     */
    public final void onCountrySelected() {
        if (selectedCountry != null) {
            countryId = selectedCountry.Id;
            hasDistricts = selectedCountry.HasDistricts;
            hasCasas = selectedCountry.HasCasas;
            hasPostCode = selectedCountry.HasPostCode;

            if (hasDistricts) {
                // TYPE_NULL together with focus in touch mode off keeps the keyboard closed, so a
                // tap only opens the picker.
                stateInput.setInputType(InputType.TYPE_NULL);
                loadStates(false);
                stateInput.setOnClickListener(this);
                stateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_vector, 0);
                stateInput.setFocusableInTouchMode(false);
            } else {
                stateInput.setInputType(InputType.TYPE_CLASS_TEXT);
                stateInput.setOnClickListener(null);
                stateInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                stateInput.setFocusableInTouchMode(true);
            }

            if (hasCasas) {
                // With districts, cities wait for a state pick (result 143); without districts,
                // they load now with districtId as it stands.
                if (!hasDistricts) {
                    loadCities(false);
                }

                cityInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_vector, 0);
                cityInput.setInputType(InputType.TYPE_NULL);
                cityInput.setOnClickListener(CreateAddressActivity.this);
                cityInput.setFocusableInTouchMode(false);
            } else {
                cityInput.setInputType(InputType.TYPE_CLASS_TEXT);
                cityInput.setOnClickListener(null);
                cityInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cityInput.setFocusableInTouchMode(true);
            }

            // The badge drawable marks the postal code as required, matching the hasPostCode check
            // in validateInputs.
            if (hasPostCode) {
                postalCodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.badge, 0);
            } else {
                postalCodeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            countryInput.setText(this.selectedCountry.Name);
            codeInput.setText(this.selectedCountry.Code);

            // Only the first call after an update form is filled keeps its values; every later
            // country change resets state and city.
            if (editing) {
                editing = false;
            } else {
                selectedState = null;
                // Empty lists rather than null, so the click handlers see size 0 and fetch again.
                states = new ArrayList<AddressCountry>();
                stateInput.setText("");

                selectedCity = null;
                cities = new ArrayList<AddressCountry>();
                cityInput.setText("");
            }

            // Removes the dialing code from an edited phone so buildAddress does not prepend it
            // twice. String.replace removes each occurrence, so with code "961" the phone
            // "96112345" becomes "12345".
            if (action.equals("U") && phoneInput.getText().toString().startsWith(this.selectedCountry.Code)) {
                String phone = phoneInput.getText().toString();
                phoneInput.setText(phone.replace(this.selectedCountry.Code, ""));
            }

            // The country name alone is geocoded, which centers on the country until finer picks
            // arrive.
            moveMapToAddress(this.selectedCountry.Name);
        }
    }

    /**
     * Fetches the states for countryId and caches them whatever the response code; with willReturn
     * true the state picker opens when they arrive. A failure only hides the spinner and keeps the
     * old list.
     */
    public void loadStates(final boolean willReturn) {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstance(context).getStatesOf(String.valueOf(countryId), new VivaRepository.ResultCallback2<ArrayList<AddressCountry>>() {
            @Override
            public void onResponse(int responseCode, ArrayList<AddressCountry> states) {
                progressBar.setVisibility(View.GONE);
                CreateAddressActivity.this.states = states;

                if (willReturn) {
                    Intent stateIntent = new Intent(getApplicationContext(), SelectCountry.class);
                    stateIntent.putParcelableArrayListExtra("AddressCountry", CreateAddressActivity.this.states);
                    stateIntent.putExtra("countryID", countryId);
                    stateIntent.putExtra("isAddressCountry", true);
                    stateIntent.putExtra("Title", getString(R.string.select_state));
                    startActivityForResult(stateIntent, 143);

                }
            }

            @Override
            public void onFailure(Exception exc) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hands the saved address from the server and the action back to the caller, then closes the
     * screen.
     */
    public final void returnResult(ShippingAddres address) {
        Intent resultData = new Intent();
        resultData.putExtra("Address", address);
        resultData.putExtra("ACTION", action);
        setResult(RESULT_OK, resultData);

        finish();
    }

    /**
     * Returns 0 when the platform exposes no status_bar_height dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Reads actionBarSize from the theme of context and returns -1 when the theme does not define
     * it.
     */
    public int getActionBarSize() {
        int[] attrs = new int[]{R.attr.actionBarSize};
        TypedArray values = context.obtainStyledAttributes(attrs);
        int size = values.getDimensionPixelSize(0, -1);
        values.recycle();
        return size;
    }

    /**
     * Hides or shows everything except the map; MapToggleListener uses it when the map changes
     * size.
     */
    public final void setInputsVisibility(int visibility) {
        inputViews.setVisibility(visibility);
        addButton.setVisibility(visibility);
        defaultLayout.setVisibility(visibility);
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once;
     * state and city text are required even when typed freely.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        //Address caption
        String addressCaption = captionInput.getText().toString().trim();
        if (TextUtils.isEmpty(addressCaption)) {
            isValid = false;
            captionInput.setError(getString(R.string.msg_address_caption_error));
        }

        //Receipient name
        String recipientName = recipientInput.getText().toString().trim();
        if (TextUtils.isEmpty(recipientName)) {
            isValid = false;
            recipientInput.setError(getString(R.string.msg_recipient_error));
        }

        //Country
        String countryOfAddress = countryInput.getText().toString().trim();
        if (TextUtils.isEmpty(countryOfAddress)) {
            isValid = false;
            countryInput.setError(getString(R.string.msg_need_select_country));
        }

        //District
        String stateOfAddress = stateInput.getText().toString().trim();
        if (TextUtils.isEmpty(stateOfAddress)) {
            isValid = false;
            stateInput.setError(getString(R.string.msg_empty_state));
        }

        //Casa
        String cityOfAddress = cityInput.getText().toString().trim();
        if (TextUtils.isEmpty(cityOfAddress)) {
            isValid = false;
            cityInput.setError(getString(R.string.msg_empty_city));
        }

        //Street
        String streetAddres = streetInput.getText().toString().trim();
        if (TextUtils.isEmpty(streetAddres)) {
            isValid = false;
            streetInput.setError(getString(R.string.msg_empty_street));
        }

        //Postal code
        if (hasPostCode) {
            String postalCode = postalCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(postalCode)) {
                isValid = false;
                postalCodeInput.setError(getString(R.string.msg_empty_postalcode));
            }
        }

        //Phone
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            isValid = false;
            phoneInput.setError(getString(R.string.Registration_emptymobile));
        } else if (!Pattern.matches(Patterns.PHONE.pattern(), phoneInput.getText())) {
            isValid = false;
            phoneInput.setError(getString(R.string.Registration_wrongmobile));
        }

        return isValid;
    }

    public final void attemptSave() {
        boolean isValid = validateInputs();

        // Validation runs first, so field errors show even when offline.
        if (isValid && checkConnection()) {
            saveAddress();
        }
    }

    /**
     * Both actions send ADDRESS_STATUS "A". Add sends a null ADDRESS_ID, and update sends the
     * edited address's DEST_ADDRESS_ID.
     */
    public final void saveAddress() {
        Address address = buildAddress();
        AddressHolder addressHolder = new AddressHolder();

        if (action.equals("A")) {
            address.ADDRESS_STATUS = "A";
            addressHolder.address = address;
            address.ADDRESS_ID = null;
            submitAddress(addressHolder);
        } else if (action.equals("U")) {
            address.ADDRESS_STATUS = "A";
            addressHolder.address = address;
            address.ADDRESS_ID = shippingAddress.DEST_ADDRESS_ID;
            submitAddress(addressHolder);
        }
    }

    /**
     * Serializes the holder to XML with Simple XML and sends it with countryId. If serialization
     * throws, the stack trace is printed and the request still goes out with whatever text the
     * writer holds.
     */
    public final void submitAddress(AddressHolder address) {
        Serializer serializer = new Persister();
        StringWriter xmlEntity = new StringWriter();
        try {
            serializer.write(address, xmlEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is indeterminate and cannot be cancelled, which blocks further input until a
        // callback dismisses it.
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        VivaRepository.getInstance(context).updateAddress(countryId, xmlEntity.toString(), new VivaRepository.ResultCallback2<ArrayList<ShippingAddres>>() {
            @Override
            public void onResponse(int responseCode, ArrayList<ShippingAddres> shippingAddresses) {
                if (processingDialog != null && processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }

                // Success needs code 200 and at least one returned address; the first entry
                // becomes the result.
                if (responseCode == 200 && shippingAddresses.size() > 0) {
                    returnResult(shippingAddresses.get(0));
                } else {
                    Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception exc) {
                if (processingDialog != null && processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }

                Toast.makeText(context, exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the form into an Address, with fixed ADDRESS_TYPE 0 and ADDRESS_OWNER_TYPE_ID 1. The
     * ids are narrowed from long to int for the model.
     */
    public final Address buildAddress() {
        Address address = new Address();
        address.ACCOUNT_ID = UserSession.getAccountId(context);
        address.ADDRESS_TYPE = 0;
        address.ADDRESS_OWNER_TYPE_ID = 1;
        address.ADDRESS_TITLE = captionInput.getText().toString().trim();
        address.CONTACT_NAME = recipientInput.getText().toString().trim();
        address.IS_DEFAULT = defaultSwitch.isChecked() ? "T" : "F";

        String contactPhone = phoneInput.getText().toString().trim();
        // One leading zero is dropped before the dialing code is prepended; for example, code
        // "961" and phone "03123456" give "9613123456".
        if (contactPhone.startsWith("0")) {
            contactPhone = contactPhone.substring(1);
        }

        address.CONTACT_MOBILE = codeInput.getText().toString() + contactPhone;
        address.COUNTRY_ID = (int) selectedCountry.Id;
        // DISTRICT_ID and CASA_ID are set only for countries that use pick lists; otherwise they
        // keep whatever default Address gives them.
        if (selectedCountry.HasDistricts) {
            address.DISTRICT_ID = (int) districtId;
        }

        address.STATE = stateInput.getText().toString().trim();

        if (selectedCountry.HasCasas) {
            address.CASA_ID = (int) casaId;
        }

        address.CITY = cityInput.getText().toString().trim();
        address.STREET = streetInput.getText().toString().trim();
        address.Country = countryInput.getText().toString().trim();

        // The apartment and postal code stay unset when blank.
        if (!TextUtils.isEmpty(apartmentInput.getText().toString().trim())) {
            address.BUILDING_NBR = apartmentInput.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(postalCodeInput.getText().toString().trim())) {
            address.ZIP_CODE = postalCodeInput.getText().toString().trim();
        }

        return address;
    }

    /**
     * Animates only when a point is found, so the camera stays put when a lookup gives nothing.
     */
    public final void moveMapToAddress(String location) {
        LatLng updateLatLng = geocode(location);
        if (updateLatLng != null) {
            animateMapTo(updateLatLng);
        }
    }

    public final void animateMapTo(LatLng latLng) {
        // Zoom 17 when the map is expanded and 16 in the small frame.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mapExpanded ? 17 : 16);
        map.animateCamera(cameraUpdate);
    }

    /**
     * While the camera moves, the map's parent is told not to intercept touches, so the scroll
     * view does not take over drag gestures; the idle callback lets it intercept again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                mapFrame.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mapFrame.getParent().requestDisallowInterceptTouchEvent(false);
            }
        });
    }

    /**
     * Asks the platform Geocoder for up to 5 matches and uses the first, also storing it in
     * selectedLatLng so the map toggle comes back to it. A null list returns null, and an empty
     * list or an IOException is thrown, caught and also ends in null.
     */
    public LatLng geocode(String strAddress) {
        Geocoder coder = new Geocoder(this);
        android.location.Address loc;
        List<android.location.Address> addresses; // may throw an IOException

        try {
            addresses = coder.getFromLocationName(strAddress, 5);
            if (addresses == null) {
                return null;
            }
            loc = addresses.get(0);
            loc.getLatitude();
            loc.getLongitude();
            return selectedLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        } catch (Exception ex) {
            ex.getMessage();
        }

        return null;
    }
}
