/*
 * Lets the user pick a destination country and enter an amount measured either by weight or by
 * count, chosen with two tabs. The country list is fetched silently in onCreate and cached in
 * countries. Tapping the country row or field either opens SelectCountry with the cached list or
 * starts a visible fetch that opens the picker when it finishes. The tap handler and the fetch
 * callbacks share countriesCall and pickerAsked, so only one request runs at a time and a tap made
 * during a silent fetch still gets its picker. The chosen country returns through onActivityResult
 * with request code 104 and reveals the amount field.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.activities.services.SelectCountry;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.AddressCountry;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ZalbeTiaCalculatorActivity extends BaseActivity implements View.OnTouchListener {
    public ArrayList countries;
    public AddressCountry selectedCountry;
    
    public Context context;
    /**
     * Holds a string resource id (zalbetia_weight or zalbetia_number) set by the tab listener, not
     * a tab position.
     */
    public int unitType; // unit type of the selected tab
    
	/**
	 * Non-null while a request is in flight; fetchCountries returns early in that case, and both
	 * callbacks reset it to null.
	 */
	public Call countriesCall; // webservice call for retrieving the countries
	public boolean pickerAsked; // a visible fetch asked for the picker, also while a silent one runs
    
	public LinearLayout countryLayout;
    public TextInputLayout countryInputLayout;
    public TextInputEditText countryInput;

    public TextInputLayout amountInputLayout;
    public TextInputEditText amountInput;
  
    public TabLayout tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_calculator_number);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_calculator);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        countryLayout = (LinearLayout) findViewById(R.id.llCountry);
        countryInputLayout = (TextInputLayout) findViewById(R.id.tilCountry);
        countryInput = (TextInputEditText) findViewById(R.id.etCountry);
        amountInputLayout = (TextInputLayout) findViewById(R.id.tilAmount);
        amountInput = (TextInputEditText) findViewById(R.id.etAmount);

        tabs = (TabLayout) findViewById(R.id.tabs);

        // A cached non-empty list opens the picker at once. Otherwise the list is fetched only
        // when the device is online and not roaming; if not, a connection toast is shown.
        countryLayout.setOnClickListener(new DebouncedClickListener() {
            public void onSafeClick(View v) {
                if (!AppUtils.isEmptyList(countries)) {
                    openCountryPicker(); // if countries previously fetched, don't fetch again

                } else if (AppUtils.isOnlineNotRoaming(context)) {
                    fetchCountries(false); // fetch latest countries visibly and open the country picker

                } else
                    Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            }
        });

        amountInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every Enter key-down is consumed, even when the field is empty; all other keys
                // are passed on.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(amountInput.getText().toString().trim())) {
                        Toast.makeText(context, "Clicked ", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Fields touch listeners
        countryInputLayout.setOnTouchListener(this);
        // Both the layout and the inner field send their touches to onTouch, which turns them into
        // clicks on countryLayout.
        countryInput.setOnTouchListener(this);

        // Fetch countries in the background (silently)
        fetchCountries(true);

        tabs.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tabs.setTabTextColors(ContextCompat.getColor(this, R.color.black_light), ContextCompat.getColor(this, R.color.primaryColor));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primaryColor));

        // Add tabs
        tabs.addTab(tabs.newTab().setText(R.string.zalbetia_weight).setContentDescription(R.string.zalbetia_weight));
        tabs.addTab(tabs.newTab().setText(R.string.zalbetia_number).setContentDescription(R.string.zalbetia_number));

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 (weight) limits the amount to 5 characters and position 1 (number) to
                // 4. Each setFilters call replaces the previous filter array.
                if (tabs.getSelectedTabPosition() == 0) {
                    amountInputLayout.setHint(getString(R.string.zalbetia_gram));
                    amountInput.setMaxEms(5);
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    unitType = R.string.zalbetia_weight;

                } else if (tabs.getSelectedTabPosition() == 1) {
                    amountInputLayout.setHint(getString(R.string.zalbetia_number));
                    amountInput.setMaxEms(4);
                    amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    unitType = R.string.zalbetia_number;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        
        TabLayout.Tab currentTab = tabs.getTabAt(0);
        
        if (currentTab != null)
            currentTab.select();
    }

    /**
     * Worked case: onCreate starts a silent fetch with pickerAsked false. If the user taps before
     * it returns, the visible call shows progress, sets pickerAsked to true and returns at the
     * null check, so no second request goes out. The first response then dismisses the progress
     * and opens the picker.
     */
    public final void fetchCountries(boolean silent) {
	    if (!silent)
	        showProgress();
	    // OR-assignment, so a later silent call cannot clear a picker request that is still
	    // pending.
	    pickerAsked |= !silent;

        if (countriesCall != null)
            return;

		countriesCall = ApiClient.createTimeoutRetrofit(context).create(ApiClient.ZalbeTiaService.class).getAddressCountries(
		        AppPreferences.getInstance(context).getUserToken(), "wasel", "0");
		countriesCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                // On failure countries keeps its previous value, so the next tap with no cached
                // list fetches again.
                dismissProgress();
                countriesCall = null;
                pickerAsked = false;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed HTTP status leaves an empty list, which the tap handler treats as not
                // cached and fetches again.
                countries = new ArrayList<>();
                
                if (response.isSuccessful())
                    countries = (ArrayList) response.body();

                dismissProgress();
                countriesCall = null;

                // The picker opens only when a user-started fetch asked for it and there are
                // results. A silent fetch alone only fills the cache.
                if (pickerAsked && !AppUtils.isEmptyList(countries))
                    openCountryPicker();
                // Reset after every response, so the next silent fetch does not open the picker.
                pickerAsked = false;
            }
        });
    }
    
    private void showSelectedCountry() {
        countryInput.setText(selectedCountry.Name);

        amountInputLayout.setVisibility(View.VISIBLE);
        amountInput.requestFocus();
    }

    /**
     * Passes the whole cached list as a parcelable extra; request code 104 must match the check in
     * onActivityResult.
     */
    public final void openCountryPicker() {
        Intent intent = new Intent(context, SelectCountry.class);
        intent.putParcelableArrayListExtra("AddressCountry", countries);
        intent.putExtra("isAddressCountry", true);
        intent.putExtra("Title", getString(R.string.select_country));
        startActivityForResult(intent, 104);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                selectedCountry = data.getParcelableExtra("AddressCountry");
                
                // A null country leaves the screen unchanged.
                if (selectedCountry != null)
                    showSelectedCountry();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }

        // Always reports the item as handled.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the touched view still handles the event itself after its focus
        // is cleared.
        boolean ret = false;

        int id = v.getId();
        if (id == R.id.etCountry || id == R.id.tilCountry) {
            // Focus is cleared on every touch event, but only ACTION_UP triggers the click, so one
            // tap gives one attempt to pick a country.
            v.clearFocus();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                countryLayout.performClick();
            }
        }

        return ret;
    }
}
