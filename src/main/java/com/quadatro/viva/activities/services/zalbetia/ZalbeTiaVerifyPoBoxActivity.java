/*
 * Checks a PO box: the user picks a city from a server-supplied list, types a mailbox number and
 * postal code, and sends all three for validation. The city list is preloaded silently in onCreate
 * and cached in idNames; tapping or touching the city field opens the picker from the cache or, if
 * the cache is empty, loads it and opens the picker when it arrives. pendingCall and pickerAsked
 * let a user-triggered load join a silent one already in flight instead of sending a second
 * request. The picker result fills the city field, and the check button requires all fields filled
 * before calling the server and showing the verdict in a dialog.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;

import app.media.DebouncedClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.SelectIdName;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ZalbeTia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class ZalbeTiaVerifyPoBoxActivity extends BaseActivity implements View.OnTouchListener {

    public Context context;
    public LinearLayout cityLayout;
    public TextInputLayout cityInputLayout;
    public TextInputEditText cityInput;
    public TextInputLayout mailboxNumberLayout;
    public TextInputEditText mailboxNumberInput;
    public TextInputLayout postalCodeLayout;
    public TextInputEditText postalCodeInput;
    public AppCompatButton checkButton;

    /**
     * Cached city list from the last city response; null until one arrives, and an empty list
     * after an unsuccessful one.
     */
    public ArrayList<ZalbeTia.IdName> idNames;
    /**
     * Its name is copied into cityInput, and that field text is what verifyPoBox sends.
     */
    public ZalbeTia.IdName selectedIdName;
    /**
     * The in-flight city request, or null when none runs; both callbacks reset it so a later tap
     * can send a new one.
     */
    public Call pendingCall;
    public boolean pickerAsked; // a user-triggered load asked for the picker, also while a silent one runs

    /**
     * When silent is true, no progress is shown and no picker opens after loading, unless a
     * user-triggered load asked for it meanwhile. onCreate uses it to preload the cities.
     */
    private void loadIdNames(final boolean silent) {
        if (!silent) {
            showProgress();
        }
        // OR-ing keeps a request made earlier by the user: a silent call never clears the flag, a
        // user call always sets it.
        pickerAsked |= !silent;

        // Example: onCreate starts a silent load; the user taps the city before it returns, so
        // this call shows progress, sets pickerAsked and returns here; when the first response
        // arrives it dismisses that progress and opens the picker.
        if (pendingCall != null) {
            return;
        }
        pendingCall = ApiClientFactory.createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class)
                .getCities(UserSession.getInstance(context).getToken(), null, "0");
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable throwable) {
                dismissProgress();
                pendingCall = null;
                // Cleared so a later silent load does not open the picker for a request the user
                // made before this failure.
                pickerAsked = false;
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                // An unsuccessful response leaves the cache as an empty list, so the next city tap
                // loads again instead of opening an empty picker.
                idNames = new ArrayList<>();
                if (apiResponse.isSuccessful()) {
                    idNames = (ArrayList<ZalbeTia.IdName>) apiResponse.body();
                }
                dismissProgress();
                pendingCall = null;
                // The picker opens only when a user-triggered load asked for it and cities came back.
                if (pickerAsked && !AppUtils.isEmptyList(idNames)) {
                    startCitySelection();
                }
                pickerAsked = false;
            }
        });
    }

    /**
     * Trims each value, so a field holding only spaces counts as empty; stops at the first empty
     * field in the order city, mailbox number, postal code.
     */
    private boolean areFieldsFilled() {
        TextInputEditText[] fields = {cityInput, mailboxNumberInput, postalCodeInput};
        for (TextInputEditText field : fields) {
            String value = field.getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    private void setupListeners() {
        cityLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // A cached list opens the picker at once; otherwise a load starts only when online
                // and not roaming, and that load opens the picker itself once cities arrive.
                if (!AppUtils.isEmptyList(idNames)) {
                    startCitySelection();
                } else if (AppUtils.isOnlineNotRoaming(context)) {
                    loadIdNames(false);
                } else {
                    Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // With any empty field the tap does nothing and shows no message.
                if (!areFieldsFilled()) {
                    return;
                }

                if (AppUtils.isOnlineNotRoaming(context)) {
                    verifyPoBox();
                } else {
                    // false gives a toast, since nothing was sent; a failed request uses the
                    // dialog form instead.
                    showConnectionError(false);
                }
            }
        });

        // Touching the city field opens the city picker
        cityInputLayout.setOnTouchListener(this);
        cityInput.setOnTouchListener(this);
    }

    public final void verifyPoBox() {
        // The city is sent as the name shown in the field, which onActivityResult fills from the
        // picker.
        final String cityName = cityInput.getText().toString().trim();
        final String mailboxNumber = mailboxNumberInput.getText().toString().trim();
        final String postalCode = postalCodeInput.getText().toString().trim();

        showProgress();
        Call call = ApiClientFactory.createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class)
                .validatePoBox(UserSession.getInstance(context).getToken(), cityName, mailboxNumber, postalCode);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable throwable) {
                dismissProgress();
                showConnectionError(true);
            }

            @Override
            public void onResponse(Call apiCall, Response apiResponse) {
                dismissProgress();
                try {
                    if (apiResponse.isSuccessful()) {
                        ZalbeTia.Validate buildingVerification = (ZalbeTia.Validate) apiResponse.body();
                        if (buildingVerification != null) {
                            // isValid alone picks between the verified and the not-verified
                            // message.
                            String message = buildingVerification.isValid ?
                                    getString(R.string.zalbetia_verified) : getString(R.string.zalbetia_error_verify_po_box);
                            AppUtils.showAlertDialog(context, null, message, null);
                        } else {
                            showMessage(getString(R.string.occured_error));
                        }
                    } else {
                        ResponseBody errorBody = apiResponse.errorBody();
                        // The server's error body text is shown as it is; string() can throw
                        // IOException, which the catch below only logs, so no message appears in
                        // that case.
                        String message = errorBody != null ? errorBody.string() : getString(R.string.occured_error);
                        showMessage(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public final void startCitySelection() {
        Intent intent = new Intent(context, SelectIdName.class);
        intent.putExtra("Title", getString(R.string.select_city));
        intent.putParcelableArrayListExtra("IdNames", idNames);
        // The result comes back to onActivityResult under this request code, with the chosen item
        // in the SelectedItem extra.
        startActivityForResult(intent, 144);
    }

    public final void showConnectionError(boolean alert) {
        if (alert) {
            AppUtils.showAlertDialog(context, null, getString(R.string.checkconnectionerror), null);
        } else {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMessage(String message) {
        AppUtils.showAlertDialog(context, null, message, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 144 is the request code of the city selection
        if (resultCode == RESULT_OK && requestCode == 144) {
            // A null extra leaves the field unchanged but still replaces any previous selection
            // with null.
            selectedIdName = data.getParcelableExtra("SelectedItem");
            if (selectedIdName != null) {
                cityInput.setText(selectedIdName.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saudipostverifypobox_layout);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_check_po_box);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        cityLayout = findViewById(R.id.llCity);
        cityInputLayout = findViewById(R.id.tilCity);
        cityInput = findViewById(R.id.etCity);

        mailboxNumberLayout = findViewById(R.id.tilMailboxNumber);
        mailboxNumberInput = findViewById(R.id.tieMailboxNumber);

        postalCodeLayout = findViewById(R.id.tilPostalCode);
        postalCodeInput = findViewById(R.id.tiePostalCode);

        checkButton = findViewById(R.id.acbCheck);
        // Silent preload: no progress and no picker, it only fills the cache so the first city tap
        // can open the picker directly; its callbacks arrive asynchronously, after onCreate has
        // set up the listeners.
        loadIdNames(true);
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored and true is returned for every item.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int viewId = view.getId();
        // Focus is cleared so the field is not left focused for typing; the picker opens only on
        // ACTION_UP, so one touch gesture gives one click.
        if (viewId == R.id.etCity || viewId == R.id.tilCity) {
            view.clearFocus();
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                cityLayout.performClick();
            }
        }
        // Returning false lets the view also handle the touch in its usual way.
        return false;
    }
}
