/*
 * Collects a shipping address from the user, either adding a new one ("A"), editing one passed in
 * the intent ("U"), or, in donation mode, returning a locally built address without any server
 * call. onCreate reads the intent extras, binds and prefills the views, then loads the country
 * list. Each repository callback stores its list, and the country load chains into loading cities.
 * Country, city, town and map picks come back through onActivityResult, and each pick clears the
 * levels below it. On submit, validateForm gates buildAddress, the address is wrapped in an
 * AddressHolder and serialized to XML with Simple's Persister, and it is sent through
 * updateAddress. The first ShippingAddres of a successful reply is returned to the caller as the
 * activity result.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.SelectCountry;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.model.Address;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.objects.AddressHolder;
import com.quadatro.viva.objects.LocationAddress;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

/**
 * Registers itself as the click listener for every interactive view, so one onClick switch on view
 * id routes all taps.
 */
public class CreateNewAddressActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Set to this in onCreate; toasts, dialogs and repository calls use it, so it is null before
     * onCreate runs.
     */
    public Context context;
    public EditText addressTitleEdit,cityEdit,townEdit;
    public EditText recipientEdit,phoneEdit,countryEdit, countryCodeEdit;

    public AppCompatCheckBox isDefaultCheck;
    public EditText descriptionEdit, streetEdit, floorEdit,buildingEdit;
    public ProgressDialog loadingDialog;
    public TextView locationText;
    public ErrorHolder requestHolder;
    public RelativeLayout locationLayout;
    public ImageView closeLocationButton;
    public AppCompatRadioButton showMapRadio;
    /**
     * "A" adds and "U" updates; onCreate defaults it to "A". With any other value prepareRequest
     * sends nothing.
     */
    public String action;
    public Button submitButton;
    /**
     * Replaced wholesale by the repository callbacks. onCreate starts countries and cities as
     * empty lists, but towns stays null until a town load or a country or city pick.
     */
    public ArrayList<AddressCountry> countries,cities,towns;
    public AddressCountry selectedCountry, selectedCity,selectedTown;
    /**
     * Id of the chosen country; applyCountrySelection looks it up in countries, and buildAddress
     * sends it cast to int.
     */
    public long countryId;
    public ProgressBar progressBar;
    public float latitude,longitude;
    /**
     * Selects which repository instance serves requests and, in buildAddress, where the account id
     * comes from; onCreate overwrites the constructor default from the "EnvironmentKey" extra.
     */
    public  String environmentKey;
    public ShippingAddres shippingAddress;
    /**
     * The "countryID" extra, or -1 when absent; it is forwarded to updateAddress and to every
     * SelectCountry picker.
     */
    public long defaultCountryId;
    public boolean isDonation;
    /**
     * When true, the next onBackPressed skips the discard dialog and closes the screen.
     */
    public boolean discardConfirmed=false;
    /**
     * Remain 0 until a city or town is picked, auto-selected or loaded from the edited address.
     */
    public long cityId=0;
    public long townId=0;

    /**
     * Runs before onCreate, so these defaults only hold until the intent is read.
     */
    public CreateNewAddressActivity(){
        requestHolder=new ErrorHolder();

        environmentKey="VIVA";
    }
    
    /**
     * Serializes the holder into writer, shows a blocking progress dialog, then posts the XML
     * together with defaultCountryId. Both callbacks dismiss the dialog before acting on the
     * result.
     */
    private void submitAddress(AddressHolder address) {
        Persister serializer = new Persister();
        final StringWriter writer = new StringWriter();
        try {
            serializer.write(address, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelable is false, so the user cannot dismiss the dialog; only the success or failure
        // callback can close it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        VivaRepository.getInstanceForEnvironment(context, environmentKey)
                            .updateAddress(defaultCountryId, writer.toString(), new VivaRepository.ResultCallback2() {
                                @Override
                                public void onResponse(int requestId, Object data) {
                                    // The repository hands back an untyped Object; it is treated
                                    // as an ArrayList of ShippingAddres entries.
                                    handleResponse(requestId, (ArrayList) data);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    if (loadingDialog!=null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();


                                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                                }

                                @SuppressWarnings("unchecked")
                                public void handleResponse(int requestId, ArrayList data) {
                                    if (loadingDialog!=null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                    // Success needs status 200 and at least one entry. For
                                    // example, a 200 with an empty list still shows
                                    // operationfailed, and the screen stays open.
                                    if (requestId == 200 && data.size()>0) {


                                        ShippingAddres sf= (ShippingAddres) data.get(0);

                                  // Ends the activity, passing the saved address back to the
                                  // caller.
                                  returnResult(sf);

                                    }else
                                    {
                                        Toast.makeText(context, R.string.operationfailed, Toast.LENGTH_SHORT).show();

                                    }

                                }



                            });
    }

    /**
     * Both branches mark the address active with status "A". Only ADDRESS_ID differs: it is null
     * so the server creates a record, or it is the edited address's DEST_ADDRESS_ID so that record
     * is updated.
     */
    private void prepareRequest() {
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
            // shippingAddress is set only in onCreate's update branch, and that matches the "U"
            // test here.
            address.ADDRESS_ID = shippingAddress.DEST_ADDRESS_ID;

            submitAddress(addressHolder);
        }
    }

    /**
     * Validation runs first; invalid fields carry their errors and nothing else happens.
     */
    private void saveOrReturn() {
         if (validateForm()) {
            if (isDonation) {
                Intent returnIntent = new Intent();
                Address address = buildAddress();
                // Donation results get the placeholder id -1 and go straight back to the caller
                // under "Address", with no server request.
                address.ADDRESS_ID = -1L;
                returnIntent.putExtra("Address", address);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                prepareRequest();


            }


        }
    }

    /**
     * Builds a fresh Address from the current field values each time; saveOrReturn and
     * prepareRequest each call it independently.
     */
    private Address buildAddress() {
        Address address = new Address();

        // The comparison ignores case, so "viva" also reads the session account; any other key
        // reads the account stored for that environment.
        if (environmentKey.equalsIgnoreCase("VIVA")) {
            address.ACCOUNT_ID = UserSession.getAccountId(context);
        } else {
            address.ACCOUNT_ID = VivaRepository.getInstance(context).getStoredAccount(environmentKey);
        }

        // The type and owner type are fixed for every address built here.
        address.ADDRESS_TYPE = 0;
        address.ADDRESS_OWNER_TYPE_ID = 1;
        address.ADDRESS_TITLE = addressTitleEdit.getText().toString().trim();

        address.CONTACT_NAME = recipientEdit.getText().toString().trim();
        String phoneNB=phoneEdit.getText().toString().trim();
        // Removes one leading zero and then prepends the country code field. For example, code
        // "+961" and phone "03123456" give "+9613123456".
        if(phoneNB.startsWith("0")){
           phoneNB= phoneNB.substring(1);
        }
        address.CONTACT_MOBILE = countryCodeEdit.getText().toString()+phoneNB;

        address.IS_DEFAULT = isDefaultCheck.isChecked() ? "T" : "F";
        // The long ids are cast down to int for the Address fields.
        address.COUNTRY_ID = (int) countryId;
        address.CASA_ID = (int)cityId;
        address.TOWN_ID = (int)townId;
        address.STREET = streetEdit.getText().toString().trim();
        address.Country = countryEdit.getText().toString().trim();
        address.CITY = cityEdit.getText().toString().trim();

        // Only picked values are copied. 0 means the location was cleared or never picked.
        if (latitude != 0f) address.LATITUDE = latitude;
        if (longitude != 0f) address.LONGITUDE = longitude;

        // Description and building are set only when non-blank; otherwise the Address keeps its
        // own default for them.
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString().trim()))
            address.ADDRESS_DESCRIPTION = descriptionEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(buildingEdit.getText().toString().trim()))
            address.BUILDING_NBR = buildingEdit.getText().toString().trim();

        return address;
    }

    /**
     * Does a linear search of countries for countryId. On a match it starts the city load and
     * fills the country name and dial code. If nothing matches, selectedCountry keeps any earlier
     * value.
     */
    private void applyCountrySelection() {
        int size = countries.size();
        for (int i = 0; i < size; i++) {
            if (countries.get(i).Id == (countryId)) {
                selectedCountry = countries.get(i);
                break;
            }
        }
        if (selectedCountry != null) {

            loadCities(selectedCountry.Id);
            countryEdit.setText(selectedCountry.Name);
            countryCodeEdit.setText(selectedCountry.Code);
            // Edited and donation phones may already begin with the dial code, which buildAddress
            // would prepend again. For example, code "+961" and field "+9613123456" become
            // "3123456".
            if ((action.equals("U") || isDonation)) {
                if(phoneEdit.getText().toString().startsWith(selectedCountry.Code))
               {
                   String phoneEt= phoneEdit.getText().toString();
                   phoneEdit.setText(phoneEt.replace(selectedCountry.Code,""));
               }
            }
        }
    }



    /**
     * The "ACTION" extra lets the caller tell an added address from an updated one.
     */
    private void returnResult(ShippingAddres address) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Address", address);
        returnIntent.putExtra("ACTION", action);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }



    /**
     * Asks for confirmation only when both recipient and title hold text and no discard was
     * confirmed yet. OK sets the flag and calls this method again, which then reaches super and
     * closes; Cancel keeps the screen.
     */
    @Override
    public void onBackPressed() {
        if (!discardConfirmed && !TextUtils.isEmpty(recipientEdit.getText().toString().trim()) && !TextUtils.isEmpty(addressTitleEdit.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.msg_left_without_saving_data_confirmation);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    discardConfirmed = true;
                    onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once.
     * Donation mode skips recipient, title, city and town, which it hides, while phone, country
     * and street are always required.
     */
    public boolean validateForm() {
        boolean result = true;

        if (!isDonation && TextUtils.isEmpty(recipientEdit.getText().toString().trim())) {
            recipientEdit.setError(getString(R.string.msg_recipient_error));
            result = false;
        }
        if (!isDonation && TextUtils.isEmpty(addressTitleEdit.getText().toString().trim())) {
            addressTitleEdit.setError(getString(R.string.msg_address_title_cannot_be_empty));
            result = false;
        }

        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            phoneEdit.setError(getString(R.string.Registration_emptymobile));
            result = false;
        } else if (Pattern.matches(Patterns.PHONE.pattern(), phoneEdit.getText()) == false) {
            phoneEdit.setError(getString(R.string.Registration_wrongmobile));
            result = false;
        }
        if (TextUtils.isEmpty(countryEdit.getText().toString().trim())) {
            countryEdit.setError(getString(R.string.emptyCountry));
            result = false;
        }
        if (!isDonation && TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
            cityEdit.setError(getString(R.string.emptyCity));
            result = false;
        }
        if (!isDonation && TextUtils.isEmpty(townEdit.getText().toString().trim())) {
            townEdit.setError(getString(R.string.emptyTown));
            result = false;
        }
        if (TextUtils.isEmpty(streetEdit.getText().toString().trim())) {
            streetEdit.setError(getString(R.string.emptyDetails));
            result = false;
        }
        return result;
    }

    /**
     * Shows the toolbar spinner until the reply arrives. On failure, cities keeps its old
     * contents.
     */
    public final void loadCities(long countryId) {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstanceForEnvironment(context, environmentKey)
                .getCitiesOfCountry(String.valueOf(countryId), new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int requestId, Object data) {
                        handleResponse(requestId, (ArrayList) data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @SuppressWarnings("unchecked")
                    public void handleResponse(int requestId, ArrayList data) {
                        progressBar.setVisibility(View.GONE);

                         // Replaces the list even when the reply is empty, which leaves the city
                         // picker to reload on its next tap.
                         cities= data;
                        // A single city is chosen automatically; for example, a one-item reply
                        // fills cityEdit and cityId, and the city picker then just shows a toast.
                        if (cities.size() == 1) {
                            selectedCity = cities.get(0);
                            cityId=(selectedCity.Id);
                            cityEdit.setText(selectedCity.Name);
                        }
                    }
                });
    }

    /**
     * On success it stores the list and calls applyCountrySelection, which in turn calls
     * loadCities. Startup therefore runs countries, then cities, in sequence.
     */
    @SuppressWarnings("unchecked")
    public void loadCountries() {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstanceForEnvironment(context, environmentKey)
                .getRegions(new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int requestId, Object data) {
                        handleResponse(requestId, (ArrayList) data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @SuppressWarnings("unchecked")
                    public void handleResponse(int requestId, ArrayList data) {
                        progressBar.setVisibility(View.GONE);
                        countries = data;
                        applyCountrySelection();
                    }
                });

    }
    /**
     * Same flow as loadCities, but for towns of the given country and city.
     */
    public final void loadTowns(final long countryId,final long cityId) {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstanceForEnvironment(context, environmentKey)
                .getTownsOf(String.valueOf(countryId),String.valueOf(cityId), new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int requestId, Object data) {
                        handleResponse(requestId, (ArrayList) data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @SuppressWarnings("unchecked")
                    public void handleResponse(int requestId, ArrayList data) {
                        progressBar.setVisibility(View.GONE);

                        towns= data;
                        // With exactly one town it is selected and shown, mirroring the
                        // single-city case.
                        if (towns.size() == 1) {
                            selectedTown = towns.get(0);
                            townId=(selectedTown.Id);
                            townEdit.setText(selectedTown.Name);
                        }
                    }
                });
    }

    /**
     * Maps a geocoded map location onto the form. The country is matched by two-letter ISO code,
     * ignoring case; city and town lists are neither cleared nor reloaded here. Any exception is
     * printed and the form is left partly filled.
     */
    public final void fillFromLocation(LocationAddress location) {
        try {
            int size = countries.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(countries.get(i).ISOCode2) && countries.get(i).ISOCode2.equalsIgnoreCase(location.getCountryCode())) {
                    selectedCountry = countries.get(i);
                    break;
                }
            }
            if (selectedCountry != null) {
                countryId = selectedCountry.Id;
                countryEdit.setText(selectedCountry.Name);
                countryCodeEdit.setText(selectedCountry.Code);
            }

            // Joins city, district and street with commas, skipping blanks. For example, city "A",
            // empty district and street "B" give "A,B".
            String details = "";
            if (!TextUtils.isEmpty(location.getCity())) {
                details += location.getCity();
            }
            if (!TextUtils.isEmpty(location.getDistrict())) {
                if (!TextUtils.isEmpty(details)) details += ",";
                details += location.getDistrict();
            }
            if (!TextUtils.isEmpty(location.getStreet())) {
                if (!TextUtils.isEmpty(details)) details += ",";
                details += location.getStreet();
            }

            // Overwrites the street field even when every part is blank, which empties it.
            streetEdit.setText(details);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only RESULT_OK results are handled; a cancelled picker leaves all state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes: 1 map location, 104 country, 103 city, 134 town
        if ((resultCode == RESULT_OK)) {
            if (requestCode == 1) {
                // The coordinates line is shown for any pick but 0,0, which means nothing was
                // picked.
                latitude = data.getFloatExtra("Latitude", 0f);
                longitude = data.getFloatExtra("Longitude", 0f);
                LocationAddress location = data.getParcelableExtra("Location");
                if (location != null) {
                    fillFromLocation(location);
                }
                if (latitude != 0f || longitude != 0f) {
                    locationText.setText(latitude + " , " + longitude);
                    locationLayout.setVisibility(View.VISIBLE);
                }

            } else if (requestCode == 104) {

                // A new country invalidates the previous city and town, so their lists, selections
                // and texts are cleared before the cities of the new country load.
                selectedCountry = data.getParcelableExtra("AddressCountry");
                countryId=selectedCountry.Id;
                countryCodeEdit.setError(null);
                countryCodeEdit.setText(selectedCountry.Code);
                countryEdit.setText(selectedCountry.Name);
                cities = new ArrayList<AddressCountry>();
                selectedCity=null;
                cityEdit.setText("");
                towns = new ArrayList<AddressCountry>();
                selectedTown=null;
                townEdit.setText("");
                loadCities(countryId);

            } else if (requestCode == 103) {

                // Picking a city clears the town state and loads the towns for countryId and this
                // city.
                selectedCity = data.getParcelableExtra("AddressCountry");
                if (selectedCity != null) {
                    cityId=selectedCity.Id;
                    cityEdit.setText(selectedCity.Name);
                    towns = new ArrayList<AddressCountry>();
                    selectedTown=null;
                    townEdit.setText("");
                    loadTowns(countryId,selectedCity.Id);

                }


            } else if (requestCode == 134) {

                // Picking a town only sets the town; there is no lower level to clear.
                selectedTown= data.getParcelableExtra("AddressCountry");
                if (selectedTown != null) {
                    townId=selectedTown.Id;
                    townEdit.setText(selectedTown.Name);
                }


            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_regissddress:
                saveOrReturn();
                break;
            // Zeroing the coordinates makes buildAddress leave LATITUDE and LONGITUDE unset.
            case R.id.iv_closelocaton: {
                locationLayout.setVisibility(View.GONE);
                latitude = 0f;
                longitude = 0f;
            }
            break;

            case R.id.et_country: {

                // Before the countries have loaded, a tap only starts loading them; the user taps
                // again once they arrive.
                if (countries != null && countries.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectCountry.class);


                    intent.putParcelableArrayListExtra("AddressCountry", countries);
                    intent.putExtra("countryID", defaultCountryId);
                    intent.putExtra("isAddressCountry", true);
                    intent.putExtra("Title", getString(R.string.select_country));
                    startActivityForResult(intent, 104);
                } else {
                    loadCountries();
                }

            }break;
            case R.id.et_city: {
                if (cities != null && cities.size()>0) {
                    // A lone city was already auto-selected by loadCities, so the picker is
                    // skipped.
                    if(cities.size()==1){
                        Toast.makeText(context,R.string.msg_there_is_only_one_city,Toast.LENGTH_SHORT).show();
                        return;

                    }
                    Intent intent = new Intent(getApplicationContext(), SelectCountry.class);

                    intent.putParcelableArrayListExtra("AddressCountry", cities);
                    intent.putExtra("countryID", defaultCountryId);
                    intent.putExtra("isAddressCountry", true);
                    intent.putExtra("Title", getString(R.string.select_city));
                    startActivityForResult(intent, 103);
                } else {
                    // An empty or missing list triggers a reload for the current country instead
                    // of opening the picker.
                    loadCities(countryId);
                }


            }break;
            case R.id.et_town: {
                if (towns != null && towns.size()>0) {
                    if(towns.size()==1){
                        Toast.makeText(context,R.string.msg_there_is_only_one_town,Toast.LENGTH_SHORT).show();
                        return;

                    }
                    Intent intent = new Intent(getApplicationContext(), SelectCountry.class);

                    intent.putParcelableArrayListExtra("AddressCountry", towns);
                    intent.putExtra("countryID", defaultCountryId);
                    intent.putExtra("isAddressCountry", true);
                    intent.putExtra("Title", getString(R.string.select_town));
                    startActivityForResult(intent, 134);
                } else {
                    // A town list can only be fetched once a city is selected; otherwise a toast
                    // is shown.
                    if(selectedCity!=null) {
                        loadTowns(countryId, selectedCity.Id);
                    }else{
                        Toast.makeText(context,R.string.emptyTown,Toast.LENGTH_SHORT).show();

                    }
                }


            }break;
            case R.id.rb_showmap: {
                // Request code 1 routes the chosen coordinates and the "Location" parcel back to
                // onActivityResult.
                Intent intent = IntentFactory.createViewOnMapIntent(context);
                intent.putExtra("isAddress", true);
                startActivityForResult(intent, 1);

            }break;
        }
    }
    /**
     * Order matters here. Views must be bound before they are prefilled or given listeners, and
     * loadCountries runs last because its callback reads countryId, action, isDonation and the
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.createnewaddress_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        context = this;
        getSupportActionBar().setTitle(R.string.title_create_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -1 means no country was passed in; add mode then falls back to the session's default
        // country.
        defaultCountryId=getIntent().getLongExtra("countryID",-1);
        environmentKey= getIntent().getStringExtra("EnvironmentKey");
        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }

        isDonation = getIntent().getBooleanExtra("isDonation", false);
        countries = new ArrayList<AddressCountry>();
         cities = new ArrayList<AddressCountry>();
        addressTitleEdit = (EditText) findViewById(R.id.et_addresscaption);
        recipientEdit = (EditText) findViewById(R.id.et_recipientName);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        isDefaultCheck = (AppCompatCheckBox) findViewById(R.id.isdefault_address);
        countryEdit = (EditText) findViewById(R.id.et_country);
        townEdit = (EditText) findViewById(R.id.et_town);
        countryCodeEdit = (EditText) findViewById(R.id.et_ccode);
        descriptionEdit = (EditText) findViewById(R.id.et_address);

        submitButton = (Button) findViewById(R.id.b_regissddress);
        locationText = (TextView) findViewById(R.id.tv_location);
        streetEdit = (EditText) findViewById(R.id.et_street);
        buildingEdit= (EditText) findViewById(R.id.et_building);
        floorEdit = (EditText) findViewById(R.id.et_floor);
        cityEdit = (EditText) findViewById(R.id.et_city);
        showMapRadio = (AppCompatRadioButton) findViewById(R.id.rb_showmap);
        closeLocationButton = (ImageView) findViewById(R.id.iv_closelocaton);

        locationLayout = (RelativeLayout) findViewById(R.id.ly_location);

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        locationLayout.setVisibility(View.GONE);
        closeLocationButton.setOnClickListener(this);
        showMapRadio.setOnClickListener(this);
        countryEdit.setOnClickListener(this);
        cityEdit.setOnClickListener(this);
        townEdit.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        action = getIntent().getStringExtra("ACTION");
        if (TextUtils.isEmpty(action)) {
            action = "A";
        }


         // Prefills from the parcelled ShippingAddres, removing dashes from the phone. It loads
         // cities and towns for the stored ids so the pickers already have their lists.
         if (action.equals("U")) {
            getSupportActionBar().setTitle(R.string.msg_update_address);

            shippingAddress = getIntent().getParcelableExtra("ADDRESS");
            addressTitleEdit.setText(shippingAddress.CAPTION);
            isDefaultCheck.setChecked(shippingAddress.IS_DEFAULT.equals("T"));

            phoneEdit.setText(shippingAddress.PHONE_NB.replace("-",""));


            if (!TextUtils.isEmpty(shippingAddress.ADDRESS_DESCRIPTION)) {
                descriptionEdit.setText(shippingAddress.ADDRESS_DESCRIPTION);
            }
            if (!TextUtils.isEmpty(shippingAddress.STREET)) {
                streetEdit.setText(shippingAddress.STREET);
            }
            recipientEdit.setText(shippingAddress.RECEIPIENT_NAME);
           // COUNTRY_ID is held as a string and parsed into the long used for lookups and
           // requests.
           countryId = Long.parseLong(shippingAddress.COUNTRY_ID);
            cityId = shippingAddress.CASA_ID;
            townId=shippingAddress.TOWN_ID;
            submitButton.setText(R.string.msg_update_address);

            countryEdit.setText(shippingAddress.COUNTRY_NAME);
            cityEdit.setText(shippingAddress.CASA_NAME);
            townEdit.setText(shippingAddress.TOWN_NAME);
            loadCities(countryId);
            loadTowns(countryId,cityId);

        } else {
             // In add mode this id is what applyCountrySelection later searches for.
             if(defaultCountryId==-1){
                 countryId= UserSession.getDefaultCountryId(this);
             }else {
                 countryId = defaultCountryId;
             }

        }

        // Hides the fields validateForm skips in donation mode and prefills the phone with the
        // session prefix. A leading "00" becomes "+"; for example, "00961" becomes "+961".
        if (isDonation) {
            addressTitleEdit.setVisibility(View.GONE);
            recipientEdit.setVisibility(View.GONE);
            townEdit.setVisibility(View.GONE);
            cityEdit.setVisibility(View.GONE);
            findViewById(R.id.lyDefault).setVisibility(View.GONE);
            findViewById(R.id.tv_recipientName).setVisibility(View.GONE);
            findViewById(R.id.tv_addresscaption).setVisibility(View.GONE);
            findViewById(R.id.tvPhone).setVisibility(View.GONE);
            findViewById(R.id.tvBuilding).setVisibility(View.GONE);
            findViewById(R.id.tvTown).setVisibility(View.GONE);
            findViewById(R.id.tvCity).setVisibility(View.GONE);
            findViewById(R.id.lyPhone).setVisibility(View.GONE);
            buildingEdit.setVisibility(View.GONE);
            showMapRadio.setVisibility(View.GONE);
            getSupportActionBar().setTitle(R.string.msg_set_address_details);
            String phone = UserSession.getPhonePrefix(context);

            if (phone.startsWith("00")) {
                phone = phone.replaceFirst("00", "+");
            }
            phoneEdit.setText(phone);
            streetEdit.setHint("Address details....");

        }

        // Starts the startup chain: countries load, then the matching country is applied and its
        // cities load.
        loadCountries();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-visible accept action that submits just like the register button.
        menu.add(Menu.FIRST, R.id.view_contact_item, 1, R.string.menu_add_address).setIcon(R.drawable.ic_stat_notify_accept).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Setting discardConfirmed before onBackPressed makes Up leave without the discard dialog;
        // the method reports every item as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                discardConfirmed = true;
                onBackPressed();
                break;
            case R.id.view_contact_item:
                saveOrReturn();
                break;
        }
        return true;
    }
}
