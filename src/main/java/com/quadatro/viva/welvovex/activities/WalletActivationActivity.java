/*
 * Collects a user's profile and address details to activate a wallet, sends them through
 * WelvoVexClient, and closes with RESULT_OK on success. In onCreate the wallet id and API URL are
 * read from the launching intent. Fixed option lists fill the simple dropdowns. Address data is
 * parsed from a bundled JSON asset into name-keyed maps that drive four cascading dropdowns:
 * country, district, casa and city. Picking an item at one level clears every lower field and
 * refills the next adapter from the matching map. Pressing the activate button runs isFormValid
 * first and calls submitWalletForm only when every checked field is filled.
 */
package com.quadatro.viva.welvovex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexAddressModel;
import com.quadatro.viva.model.WelvoVexModel;

import app.base.BaseActivity;
import app.ui.binding.WalletActivationBinding;
import app.welvovex.WelvoVexClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletActivationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once when the activity object is constructed, so the 18-year limit from
     * createBirthDateConstraints is computed at that moment, and the same picker instance is
     * reused for every showing. The initial selection of 0L is the epoch instant in milliseconds.
     */
    public final MaterialDatePicker datePicker =
            MaterialDatePicker.Builder.datePicker()
                    .setTitleText("SELECT A DATE")
                    .setSelection(0L)
                    .setCalendarConstraints(createBirthDateConstraints())
                    .build();

    public WalletActivationBinding binding;
    /**
     * Read from the "WalletId" intent extra in onCreate, defaulting to 0 when absent. It is passed
     * to the submit call and saved as the selected wallet after success.
     */
    public long walletId;
    /**
     * Read from the "WalletApiUrl" intent extra; it is null if the extra is missing.
     */
    public String walletApiUrl;
    /**
     * Maps a country name to the names of all districts under every governorate of that country,
     * filled by loadAddressData. Its key set becomes the country dropdown.
     */
    public final Map<String, List<String>> countryToDistricts = new HashMap<>();
    /**
     * Maps a governorate name to its district names, filled alongside the other maps by
     * loadAddressData.
     */
    public final Map<String, List<String>> governorateToDistricts = new HashMap<>();
    /**
     * Maps a district name to the names of its qadaas. It is read when a district item is picked,
     * to fill the casa dropdown.
     */
    public final Map<String, List<String>> districtToQadaas = new HashMap<>();
    /**
     * Maps a qadaa name to its town list as parsed from JSON. It is read when a casa item is
     * picked, to fill the city dropdown.
     */
    public final Map<String, List<String>> qadaaToTowns = new HashMap<>();


    /**
     * The selection argument is ignored; the button shows the picker's own header text for the
     * chosen date.
     */
    private void onDateSelected(Long selection) {
        binding.datePickerButton.setText(datePicker.getHeaderText());
    }

    /**
     * Limits selectable dates to no later than today minus 18 years: if today is the 10th of a
     * month, the last selectable day is the 10th of that month 18 years earlier. No start bound is
     * set.
     */
    private CalendarConstraints createBirthDateConstraints() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        long maxDate = calendar.getTimeInMillis();

        return new CalendarConstraints.Builder()
                .setEnd(maxDate)
                .build();
    }

    private void showDatePicker() {
        // Because the same picker instance is reused, removing old listeners first stops each
        // extra opening from adding another listener that would also fire on one confirm.
        datePicker.clearOnPositiveButtonClickListeners();
        datePicker.addOnPositiveButtonClickListener(
                selection -> onDateSelected((Long) selection));

        // Show the date picker
        datePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
    }

    /**
     * Empties every form field and unchecks gender, but leaves the birth date button text as it
     * is; called after a successful submit.
     */
    public final void clearAllFields() {
        binding.etFirstName.getText().clear();
        binding.etLastName.getText().clear();
        binding.edtMaritalStatusOptions.getText().clear();
        binding.edtProfessionOptions.getText().clear();
        binding.radioGroupGender.clearCheck();
        binding.edtCountry.getText().clear();
        binding.edtDistrict.getText().clear();
        binding.edtCasa.getText().clear();
        binding.edtCity.getText().clear();
        binding.etDetailedAddress.getText().clear();
        binding.edtCarModel.getText().clear();
        binding.edtCarYear.getText().clear();
    }

    /**
     * Clears the district, casa and city fields, since their old values belong to the previous
     * country. Then it swaps the district adapter's items for the chosen country's districts.
     */
    public final void onCountrySelected(ArrayAdapter<String> adapter, AdapterView<?> parent, View view, int position, long id) {
        binding.edtDistrict.getText().clear();
        binding.edtCasa.getText().clear();
        binding.edtCity.getText().clear();

        String selectedCountry = (String) parent.getItemAtPosition(position);
        List<String> districts = countryToDistricts.get(selectedCountry);
        // A name with no entry leaves the adapter with its previous items.
        if (districts != null) {
            // Clear the adapter and add the new items
            adapter.clear();
            adapter.addAll(districts);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles a pick in the district field: it clears casa and city, then loads the district's
     * qadaas from districtToQadaas into the casa adapter.
     */
    public final void onGovernorateSelected(ArrayAdapter<String> adapter, AdapterView<?> parent, View view, int position, long id) {
        binding.edtCasa.getText().clear();
        binding.edtCity.getText().clear();

        String selectedDistrict = (String) parent.getItemAtPosition(position);
        List<String> qadaas = districtToQadaas.get(selectedDistrict);
        if (qadaas != null) {
            // Clear the adapter and add the new items
            adapter.clear();
            adapter.addAll(qadaas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a pick in the casa field: it clears the city field and fills the city adapter with
     * the towns mapped to that qadaa.
     */
    public final void onDistrictSelected(ArrayAdapter<String> adapter, AdapterView<?> parent, View view, int position, long id) {
        binding.edtCity.getText().clear();

        String selectedCasa = (String) parent.getItemAtPosition(position);
        List<String> cities = qadaaToTowns.get(selectedCasa);
        if (cities != null) {
            // Clear the adapter and add the new items
            adapter.clear();
            adapter.addAll(cities);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads a whole asset as text, appending a newline after every line including the last, so
     * Windows line endings come back as plain newlines. Returns null if opening or reading throws
     * IOException, which callers must check.
     */
    public final String readAssetText(Context context, String fileName) {
        String jsonString = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            inputStream.close();
            jsonString = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Parses the asset with Gson into a country, governorate, district and qadaa tree, then
     * flattens it into the four maps. Must run before setupAddressDropdowns, which copies the
     * country keys at that time.
     */
    public final void loadAddressData() {
        String jsonString = readAssetText(this, "live_account_addresses.json");
        // A missing or unreadable asset leaves all maps empty, so every address dropdown stays
        // empty.
        if (jsonString != null) {
            Gson gson = new Gson();
            List<WelvoVexAddressModel.Country> countries = gson.fromJson(jsonString,
                    new TypeToken<List<WelvoVexAddressModel.Country>>(){}.getType());
            // Now populate the maps
            for (WelvoVexAddressModel.Country country : countries) {
                String countryName = country.getName();
                // A repeated country or governorate name replaces the earlier list with a new
                // empty one, dropping districts already added under that name.
                countryToDistricts.put(countryName, new ArrayList<>());

                for(WelvoVexAddressModel.Governorate governorate : country.getGovernorates()){
                    String governorateName = governorate.getName();
                    governorateToDistricts.put(governorateName, new ArrayList<>());
                    for (WelvoVexAddressModel.District district : governorate.getDistricts()) {
                        String districtName = district.getName();
                        countryToDistricts.get(countryName).add(districtName);
                        governorateToDistricts.get(governorateName).add(districtName);

                        // Collect the Qadaa names for this district and map each Qadaa to its towns
                        List<String> qadaaNames = new ArrayList<>();

                        for (WelvoVexAddressModel.Qadaa qadaa : district.getQadaas()) {
                            qadaaNames.add(qadaa.getName());
                            // Qadaa names are global keys: if two districts share a qadaa name,
                            // the later one's town list overwrites the earlier one.
                            qadaaToTowns.put(qadaa.getName(), qadaa.getTowns());
                        }

                        // Now add the Qadaas to the district map
                        districtToQadaas.put(districtName, qadaaNames);
                    }
                }
            }
        }
    }

    /**
     * Attaches one adapter per address field and wires each field's item click to refill the next
     * field's adapter, giving the chain country, district, casa, city. Only the country adapter
     * starts with items; the others fill as choices are made.
     */
    public final void setupAddressDropdowns() {
        // Setup the Country AutoCompleteTextView
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(countryToDistricts.keySet()));
        // The country list comes from a HashMap key set, so its order is not the JSON order.
        binding.edtCountry.setAdapter(countryAdapter);

        // Setup the District AutoCompleteTextView
        ArrayAdapter<String> governorateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        binding.edtDistrict.setAdapter(governorateAdapter);

        // Setup the Casa AutoCompleteTextView
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        binding.edtCasa.setAdapter(districtAdapter);

        // Setup the City AutoCompleteTextView
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        binding.edtCity.setAdapter(cityAdapter);

        // Setup listeners for the dropdowns
        binding.edtCountry.setOnItemClickListener((parent, view, position, id) -> onCountrySelected(governorateAdapter, parent, view, position, id));
        binding.edtDistrict.setOnItemClickListener((parent, view, position, id) -> onGovernorateSelected(districtAdapter, parent, view, position, id));
        binding.edtCasa.setOnItemClickListener((parent, view, position, id) -> onDistrictSelected(cityAdapter, parent, view, position, id));
    }

    /**
     * Hides the soft keyboard and clears focus when a touch starts outside the currently focused
     * text field, such as a tap on empty space below an open field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw coordinates are screen-based, matching the global visible rect, so the test
                // holds however deeply the field is nested.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still passed on, so the tapped view receives it too.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Copies each field's text into a ProfileDetails object and sends it with the wallet URL and
     * id. On success the fields are cleared and a dialog is shown. Its button stores the wallet id
     * as selected, returns RESULT_OK and finishes.
     */
    public final void submitWalletForm() {
        String firstName = binding.etFirstName.getText().toString();
        String lastName = binding.etLastName.getText().toString();
        String maritalStatus = binding.edtMaritalStatusOptions.getText().toString();
        String profession = binding.edtProfessionOptions.getText().toString();
        // Male maps to 0 and anything else to 1. Since onClick only submits after isFormValid, one
        // of the two buttons is checked, so 1 means female.
        short gender = (short) (!binding.radioBtnMale.isChecked() ? 1 : 0);
        String country = binding.edtCountry.getText().toString();
        String district = binding.edtDistrict.getText().toString();
        String casa = binding.edtCasa.getText().toString();
        String city = binding.edtCity.getText().toString();
        String detailedAddress = binding.etDetailedAddress.getText().toString();
        String carModel = binding.edtCarModel.getText().toString();
        String carYear = binding.edtCarYear.getText().toString();
        WelvoVexModel.ProfileDetails profileDetails = new WelvoVexModel.ProfileDetails();
        profileDetails.firstName = firstName;
        profileDetails.lastName = lastName;
        profileDetails.maritalStatus = maritalStatus;
        profileDetails.profession = profession;
        profileDetails.gender = gender;
        profileDetails.country = country;
        profileDetails.district = district;
        profileDetails.casa = casa;
        profileDetails.city = city;
        profileDetails.detailedAddress = detailedAddress;
        profileDetails.carModel = carModel;
        profileDetails.carYear = carYear;
        WelvoVexClient.getProfileDetails(activity, walletApiUrl, walletId, profileDetails, new WelvoVexClient.WalletCallback() {
            @Override
            public void onSuccess(Object data) {
                // Fields are cleared as soon as the call succeeds, before the user presses the
                // dialog button.
                clearAllFields();
                AppUtils.showAlertDialog(hostContext, "Form submitted successfully!", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving the selection and finishing happen only when the dialog
                                // button is pressed, not as soon as the reply arrives.
                                AppPreferences.getInstance(hostContext)
                                        .setSelectedWalletId(walletId);
                                WalletActivationActivity.this.setResult(Activity.RESULT_OK);
                                WalletActivationActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onError(Exception ex) {
                // On error the fields keep their values, so the form can be sent again.
                AppUtils.showError(hostContext, ex);
            }

            @Override
            public void onDone() {
                // Shows the msg_operation_already_in_task string as a long toast.
                AppUtils.showToastRes(activity, R.string.msg_operation_already_in_task,
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Returns false at the first empty field, checked in form order. The birth date is not among
     * the checks, so it is not required.
     */
    public final boolean isFormValid() {
        // Check if first name is filled
        if (TextUtils.isEmpty(binding.etFirstName.getText())) return false;

        // Check if last name is filled
        if (TextUtils.isEmpty(binding.etLastName.getText())) return false;

        // Check if marital status is selected
        if (TextUtils.isEmpty(binding.edtMaritalStatusOptions.getText())) return false;

        // Check if profession is selected
        if (TextUtils.isEmpty(binding.edtProfessionOptions.getText())) return false;

        // Check if gender is selected
        if (!binding.radioBtnMale.isChecked() && !binding.radioBtnFemale.isChecked()) return false;

        // Check if country is filled
        if (TextUtils.isEmpty(binding.edtCountry.getText())) return false;

        // Check if district is filled
        if (TextUtils.isEmpty(binding.edtDistrict.getText())) return false;

        // Check if casa is filled
        if (TextUtils.isEmpty(binding.edtCasa.getText())) return false;

        // Check if city is filled
        if (TextUtils.isEmpty(binding.edtCity.getText())) return false;

        // Check if detailed address is filled
        if (TextUtils.isEmpty(binding.etDetailedAddress.getText())) return false;

        // Check if car model is selected
        if (TextUtils.isEmpty(binding.edtCarModel.getText())) return false;

        // Check if car year is selected
        if (TextUtils.isEmpty(binding.edtCarYear.getText())) return false;

        // If all checks pass, then the form is valid
        return true;
    }
    /**
     * Handles only the date button and the activate button; any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.datePickerButton) {
            showDatePicker();
        } else if (id == R.id.btnActivate) {
            // Invalid input gets only a generic toast; no single field is marked.
            if (isFormValid()) {
                submitWalletForm();
            } else {
                Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WalletActivationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives 0 here rather than failing.
        walletId = getIntent().getLongExtra("WalletId", 0L);
        walletApiUrl = getIntent().getStringExtra("WalletApiUrl");

        binding.txtPhoneNumber.setText(AppPreferences.getPhoneNumber(this));

        binding.datePickerButton.setOnClickListener(this);

        // Initialize the dropdown options
        String[] maritalStatusOptions = new String[]{"Single", "Married", "Divorced", "Widowed"};
        binding.edtMaritalStatusOptions.setSimpleItems(maritalStatusOptions);


        String[] professionOptions = new String[]{"Engineer", "Teacher", "Doctor", "Lawyer", "Taxi Driver"};
        binding.edtProfessionOptions.setSimpleItems(professionOptions);

        // Define popular car brands
        String[] carModels = new String[]{"BMW", "Mercedes-Benz", "Toyota", "Honda", "Ford", "Chevrolet", "Volkswagen", "Audi", "Nissan", "Hyundai", "Kia", "Tesla", "Subaru", "Lexus", "Mazda", "Volvo", "Jeep", "Porsche", "Ferrari", "Maserati"};
        // sort car brands
        Arrays.sort(carModels);
        // Initialize the AutoCompleteTextView with these options
        binding.edtCarModel.setSimpleItems(carModels);


        // Get the current year
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Add years from now to 100 years ago
        List<String> yearsList = new ArrayList<>();
        // Runs from the current year down to 100 years before it, inclusive, giving 101 entries
        // with the newest first.
        for (int year = currentYear; year >= currentYear - 100; year--) {
            yearsList.add(Integer.toString(year));
        }
        String[] carYears = yearsList.toArray(new String[0]);

        // Initialize the AutoCompleteTextView with these options
        binding.edtCarYear.setSimpleItems(carYears);

        // Set the onClickListener of the submit button
        binding.btnActivate.setOnClickListener(this);


        // Setup address dropdowns
        loadAddressData();
        // Must follow loadAddressData so the country adapter sees the filled map.
        setupAddressDropdowns();

        //handling the gender radio buttons to request focus when clicked
        binding.radioGroupGender.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Asking for focus on the group when a gender is chosen moves focus off
                        // any text field that held it.
                        binding.radioGroupGender.requestFocus();
                    }
                });
    }

    /**
     * Reports every menu item as handled by returning true; the home (up) arrow acts like the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return true;
    }
}
