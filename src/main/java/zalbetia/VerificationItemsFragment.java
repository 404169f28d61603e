/*
 * Collects a structured address in six text fields and checks it with a remote validation service.
 * A tap on the check button first requires every field to be non-blank. Then, only if the device
 * is online and not roaming, verifyAddress sends the trimmed values and the stored token as an
 * asynchronous call. The callback hides the host's progress indicator and reports the outcome in
 * an alert dialog. A failed request gives an alert, while being offline at tap time gives only a
 * toast.
 */
package zalbetia;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.media.DebouncedClickListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ZalbeTia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class VerificationItemsFragment extends BaseFragment {
    public Activity activity;
    public Context context;

    //UI
    public TextInputLayout tilBuildingNumber, tilStreetName, tilCity, tilDistrict, tilPostalCode, tilAdditionalCode;
    public TextInputEditText tieBuildingNumber, tieStreetName, tieCity, tieDistrict, tiePostalCode, tieAdditionalCode;
    public AppCompatButton btnCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_items, null);

        activity = getActivity();
        context = getContext();

        tilBuildingNumber = view.findViewById(R.id.tilBuildingNumber);
        tieBuildingNumber = view.findViewById(R.id.tieBuildingNumber);
        tilStreetName = view.findViewById(R.id.tilStreetName);
        tieStreetName = view.findViewById(R.id.tieStreetName);
        tilCity = view.findViewById(R.id.tilCity);
        tieCity = view.findViewById(R.id.tieCity);
        tilDistrict = view.findViewById(R.id.tilDistrict);
        tieDistrict = view.findViewById(R.id.tieDistrict);
        tilPostalCode = view.findViewById(R.id.tilPostalCode);
        tiePostalCode = view.findViewById(R.id.tiePostalCode);
        tilAdditionalCode = view.findViewById(R.id.tilAdditionalCode);
        tieAdditionalCode = view.findViewById(R.id.tieAdditionalCode);
        btnCheck = view.findViewById(R.id.btnCheck);

        // onSafeClick does the check in a set order. Missing fields stop it before connectivity is
        // tested, and an offline tap gets a short toast rather than a dialog.
        btnCheck.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!areFieldsFilled())
                    return;

                if (AppUtils.isOnlineNotRoaming(context))
                    verifyAddress();
                else
                    showConnectionError(false);
            }
        });

        return view;
    }

    private boolean areFieldsFilled() {
        // Fields are checked in this array order, and the first blank one ends the loop, so at
        // most one dialog appears per tap. Text holding only spaces counts as blank because it is
        // trimmed first.
        TextInputEditText[] inputFields = {tieBuildingNumber, tieStreetName, tieCity, tieDistrict, tiePostalCode, tieAdditionalCode};

        for (TextInputEditText inputField : inputFields) {
            String content = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showDialog(getString(R.string.zalbetia_error_missed_entries));
                return false;
            }
        }

        return true;
    }

    /**
     * In this code it runs only after areFieldsFilled and the connectivity check pass. The values
     * are trimmed again, so the request carries exactly what was validated.
     */
    public final void verifyAddress() {
        String buildingNumber = tieBuildingNumber.getText().toString().trim();
        String streetName = tieStreetName.getText().toString().trim();
        String city = tieCity.getText().toString().trim();
        String district = tieDistrict.getText().toString().trim();
        String postalCode = tiePostalCode.getText().toString().trim();
        String additionalCode = tieAdditionalCode.getText().toString().trim();

        // Show progress
        showLoading();

        // A new Retrofit client and service are built for every check, and the tenant argument is
        // the token saved in AppPreferences.
        ApiClient.ZalbeTiaService api = ApiClient.createTimeoutRetrofit(context)
                .create(ApiClient.ZalbeTiaService.class);
        String tenant = AppPreferences.getInstance(context).getToken();

        api.validateStructuredAddress(tenant, buildingNumber, streetName, city, district, postalCode, additionalCode)
                .enqueue(new Callback() {
                    // Both callback methods hide the progress first, so the indicator is cleared
                    // whatever the outcome.
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Hide progress
                        hideLoading();

                        // An exception here, such as an IOException from reading the error body,
                        // is only printed, and the user then sees no dialog.
                        try {
                            if (response.isSuccessful()) {
                                ZalbeTia.Validate result = (ZalbeTia.Validate) response.body();

                                if (result != null) {
                                    // A parsed body picks one of two messages by isValid. A
                                    // successful response with no body falls to the generic error
                                    // dialog.
                                    String message = result.isValid ? getString(R.string.zalbetia_address_verified_successfully) : getString(R.string.zalbetia_address_not_correct_dialog);
                                    AppUtils.showAlertDialog(context, null, message, null);
                                } else
                                    showDialog(getString(R.string.occured_error));
                            } else {
                                ResponseBody errorBody = response.errorBody();
                                // For an HTTP error, the raw error body text becomes the message,
                                // so a 400 response with text in its body shows that text as it
                                // is. With no body, the generic error string is used.
                                String message = errorBody != null ? errorBody.string() : getString(R.string.occured_error);
                                showDialog(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Transport failures such as timeouts land here. The progress is hidden even
                    // if the fragment has already been detached.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Hide progress
                        hideLoading();

                        // A screen already left shows no dialog.
                        if (isAdded())
                            showConnectionError(true);
                    }
                });
    }
    /**
     * Uses the activity captured in onCreateView. If that activity is null or is not a
     * BaseActivity, nothing happens, the same rule as in showLoading.
     */
    private void hideLoading() {
        if (activity == null)
            return;

        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).dismissProgress();
    }

    private void showDialog(String message) {
        AppUtils.showAlertDialog(context, null, message, null);
    }

    /**
     * showAlert picks the form. True, after a failed request, gives a dialog, and false, when
     * offline at tap time, gives a short toast.
     */
    private void showConnectionError(boolean showAlert) {
        if (showAlert)
            showDialog(getString(R.string.checkconnectionerror));
        else
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        if (activity == null)
            return;

        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).showProgress();
    }
}
