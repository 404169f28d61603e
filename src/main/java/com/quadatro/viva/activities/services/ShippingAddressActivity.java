/*
 * Creates or edits a shipping address for the signed-in user. onCreate reads the ACTION extra: "U"
 * prefills the fields from the ADDRESS parcel, and any other value takes the country from
 * preferences. loadCountries then fetches the country list on a worker thread and, on the UI
 * thread, picks the entry whose id matches countryId and fills the country name and code fields.
 * Tapping the country field opens SelectCountry with request 104, and its result replaces
 * countryId and both fields. Submitting runs validateInput, then addAddress or updateAddress,
 * which call the manager off the UI thread and finish with RESULT_OK on success; progressDialog,
 * countries and countryId are shared by these threads and callbacks.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.base.BaseActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.model.PartnerCountry;
import com.quadatro.viva.model.ShippingAddres;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ShippingAddressActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public String action;
    /**
     * Entry of countries whose COUNTRY_ID equals countryId; stays null until a loaded list
     * contains a match.
     */
    public PartnerCountry selectedCountry;
    /**
     * Sent with the save request as a decimal string; set from the edited address, from
     * preferences, or from SelectCountry's result.
     */
    public long countryId;
    public ShippingAddres shippingAddress;
    /**
     * One dialog shared by loadCountries, addAddress and updateAddress; each shows it only when
     * none is showing, and whichever callback runs first dismisses it.
     */
    public ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced as a whole by the server's list on a successful response.
     */
    public ArrayList<PartnerCountry> countries;
    /**
     * Passed to saveShippingAddress; its text is what the failure toast shows.
     */
    public ErrorHolder errorInfo=new ErrorHolder();
    public  EditText addressCaption;
    public EditText recipientName;
    public EditText email;
    public EditText phone;
    public EditText countryField;
    public EditText houseField;
    public EditText townField;
    public EditText countryCodeField;
    public EditText addressDetail;
    public  Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_layout);
        getSupportActionBar().setTitle(R.string.title_create_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        countries=new ArrayList<PartnerCountry>();
        addressCaption=findViewById(R.id.et_addresscaption);
        recipientName=findViewById(R.id.et_rescipientname);
        email=findViewById(R.id.et_email);
        phone=findViewById(R.id.et_phone);
        countryField=findViewById(R.id.et_country);
        houseField=findViewById(R.id.et_casa);
        townField=findViewById(R.id.et_town);
        countryCodeField=findViewById(R.id.et_ccode);
        addressDetail=findViewById(R.id.et_address);

        submitButton=findViewById(R.id.b_regissddress);
        countryField.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        action=getIntent().getStringExtra("ACTION");
         // Edit mode: dashes are removed from the stored phone here, and its country-code prefix
         // is removed later once the matching country is known.
         if(action.equals("U")){
             shippingAddress=getIntent().getParcelableExtra("ADDRESS");
             addressCaption.setText(shippingAddress.CAPTION);
             phone.setText(shippingAddress.PHONE_NB.replace("-",""));
             addressDetail.setText(shippingAddress.ADDRESS_DESCRIPTION);
             recipientName.setText(shippingAddress.RECEIPIENT_NAME);
             // COUNTRY_ID arrives as a string and must parse as a long.
             countryId=Long.parseLong(shippingAddress.COUNTRY_ID);
             submitButton.setText(R.string.msg_update_address);
         }
         else {
             countryId=AppPreferences.getCountryId(ShippingAddressActivity.this);
         }
        context=this;
        // Returns at once because the list is fetched on a worker thread, so the lookup below runs
        // over the list just set empty; loadCountries repeats the same lookup once the response
        // arrives.
        loadCountries();

        int count=countries.size();
        for(int i=0;i<count;i++) {
            if (countries.get(i).COUNTRY_ID == countryId) {
                selectedCountry=countries.get(i);
                break;
            }
        }
        if(selectedCountry !=null){
            countryField.setText(selectedCountry.COUNTRY_NAME);
            countryCodeField.setText(selectedCountry.COUNTRY_CODE);
            // Strip the country code prefix from the stored phone number
            if(action.equals("U") && phone.getText().toString().startsWith(selectedCountry.COUNTRY_CODE) ) {
                // With COUNTRY_CODE "44", a field holding "447700900123" becomes "7700900123"; a
                // number without that prefix is left unchanged.
                String number=phone.getText().toString();
                phone.setText(number.substring(selectedCountry.COUNTRY_CODE.length()));
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Reports every item as handled, whatever its id.
        return true;
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();
        if(id == R.id.b_regissddress) {
            if (validateInput()) {
                // An ACTION other than "A" or "U" leaves a valid form unsubmitted.
                if(action.equals("A")) {
                    addAddress();
                }else  if(action.equals("U")) {
                    updateAddress();
                }

            }

        }
        else if( id == R.id.et_country){
            // While the list is still empty the tap retries the load instead of opening the
            // picker.
            if(countries != null && countries.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), SelectCountry.class);
                intent.putParcelableArrayListExtra("Countries", countries);
                // Request code 104 is the one onActivityResult checks.
                startActivityForResult(intent, 104);
            }else {
                loadCountries();
            }

        }
    }
    public final void addAddress() {


        // Avoids stacking a second dialog when one from loadCountries is still showing.
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(ShippingAddressActivity.this, null, getString(R.string.processing), true, false);
        }
        // The save call blocks, so it runs on a new thread and hands its result back through
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                String normalizedPhone = AppUtils.normalizePhoneNumber(phone.getText().toString(), countryCodeField.getText().toString());
                // A new address is sent in mode "A" with both id arguments set to 0.
                final boolean success = VivaAppManager.getInstance(context).saveShippingAddress(
                        AppPreferences.getUserName(context),
                        AppPreferences.getPassword(context),
                        1,
                        AppPreferences.getUserId(context),
                        "A",
                        0,
                        0,
                        addressCaption.getText().toString(),
                        recipientName.getText().toString(),
                        email.getText().toString(),
                        normalizedPhone,
                        countryId + "",
                        addressDetail.getText().toString(),
                        errorInfo
                );

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        }

                        if (success) {
                            Toast.makeText(context, getString(R.string.msg_add_succeeded), Toast.LENGTH_LONG).show();
                            // RESULT_OK tells the caller that an address was saved.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.msg_unable_add_x,errorInfo.getText()), Toast.LENGTH_LONG).show();
                        }
                    }

                });

            }
        }).start();
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields get their
     * error marker in one pass; returns true only when no check failed.
     */
    public boolean validateInput() {
        boolean result = true;

        String name = recipientName.getText().toString().trim();
        if(TextUtils.isEmpty(name)) {
            result = false;
            recipientName.setError(getString(R.string.empty_display_name));
        }

        String addressTitle =addressCaption.getText().toString().trim();
        if(TextUtils.isEmpty(addressTitle)) {
            result = false;
            addressCaption.setError(getString(R.string.emptyAddress));
        }


        if(TextUtils.isEmpty(email.getText())) {
            result = false;
            email.setError(getString(R.string.Registration_emptyemail));
        }else if(!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email.getText())) {
            result = false;
            email.setError(getString(R.string.Registration_wrongemail));
        }

        if(TextUtils.isEmpty(phone.getText().toString())) {
            result = false;
            phone.setError(getString(R.string.Registration_emptymobile));
        }else if(!Pattern.matches(Patterns.PHONE.pattern(), phone.getText())) {
            result = false;
            phone.setError(getString(R.string.Registration_wrongmobile));
        }



        String address=addressDetail.getText().toString().trim();
        if(TextUtils.isEmpty(address)) {
            result = false;
            addressDetail.setError(getString(R.string.emptyAddress));
        }

        String country=countryField.getText().toString().trim();
        // Only the loaded list or the picker fills the country name, so this check fails until one
        // of them has supplied it.
        if(TextUtils.isEmpty(country)) {
            result = false;
            countryField.setError(getString(R.string.emptyCountry));
        }

        return result;
    }


    /**
     * Same flow as addAddress, but in mode "U" with DEST_ADDRESS_ID and USER_ID of the edited
     * address, so it needs shippingAddress from onCreate's edit branch.
     */
    public final void updateAddress(){
        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(ShippingAddressActivity.this, null, getString(R.string.processing), true, false);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                String normalizedPhone = AppUtils.normalizePhoneNumber(phone.getText().toString(), countryCodeField.getText().toString());

                final boolean success = VivaAppManager.getInstance(context).saveShippingAddress(
                        AppPreferences.getUserName(context),
                        AppPreferences.getPassword(context),
                        1,
                        AppPreferences.getUserId(context),
                        "U",
                        shippingAddress.DEST_ADDRESS_ID,
                        shippingAddress.USER_ID,
                        addressCaption.getText().toString(),
                        recipientName.getText().toString(),
                        email.getText().toString(),
                        normalizedPhone,
                        countryId + "",
                        addressDetail.getText().toString(),
                        errorInfo
                );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                        }

                        if (success) {
                            Toast.makeText(context, getString(R.string.msg_update_succeeded), Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.msg_unable_to_update_x,errorInfo.getText()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }).start();
    }


    /**
     * Fetches the countries with a blocking Retrofit call on a new thread, then on the UI thread
     * resolves selectedCountry from countryId and fills the country fields.
     */
    public void loadCountries() {


        if ((progressDialog == null) || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    ApiClient.PartnerCountryApi svc = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerCountryApi.class);

                    Call<ArrayList<PartnerCountry>> call = svc.getCountries(
                            AppPreferences.getInstance(getApplicationContext()).getToken(),
                            0,
                            ClipboardUtils.getLanguageCode(context),
                            "SHIPPING_ADDRESS",
                            "country",
                            "1"
                    );

                    Response<ArrayList<PartnerCountry>> result = call.execute();

                    // On an unsuccessful response countries keeps its previous contents.
                    if (result.isSuccessful()) {


                        countries = result.body();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Same lookup as in onCreate, now over the fetched list; the first
                            // entry with a matching id wins.
                            int count=countries.size();
                            for(int i=0;i<count;i++) {
                                if (countries.get(i).COUNTRY_ID == countryId) {
                                    selectedCountry=countries.get(i);
                                    break;
                                }
                            }

                            if(selectedCountry !=null){
                                countryField.setText(selectedCountry.COUNTRY_NAME);
                               countryCodeField.setText(selectedCountry.COUNTRY_CODE);
                                // Strip the country code prefix from the stored phone number
                                if(action.equals("U") && phone.getText().toString().startsWith(selectedCountry.COUNTRY_CODE) ) {
                                    String number=phone.getText().toString();
                                    phone.setText(number.substring(selectedCountry.COUNTRY_CODE.length()));
                                }
                            }
                        }
                    });

                } catch (Exception e) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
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
        // Only the picker started from onClick with 104 is handled; a cancelled pick changes
        // nothing.
        if(requestCode==104 && resultCode == RESULT_OK) {
            // Read as an int that defaults to -1 when the extra is absent, then widened into the
            // long countryId.
            countryId=data.getIntExtra("_id",-1);
            countryCodeField.setError(null);
            countryCodeField.setText(data.getStringExtra("country_code"));
            countryField.setText(data.getStringExtra("country_name"));

        }
    }
}
