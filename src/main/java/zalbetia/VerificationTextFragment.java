/*
 * Verifies a free-text address with a remote validation service and shows the verdict inline.
 * Tapping the check button with an empty field puts an error on the input. Otherwise, if the
 * device is online and not roaming, verifyAddress sends the trimmed text and the stored token
 * asynchronously. A valid or invalid answer is written into the description text, which is hidden
 * again when the user edits the address. Errors go to an alert dialog, or to a toast when the
 * device is offline at tap time.
 */
package zalbetia;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.media.DebouncedClickListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

public class VerificationTextFragment extends BaseFragment {
    public Activity activity;
    public Context context;

    //UI
    public TextInputLayout tilAddress;
    public TextInputEditText tieAddress;
    public TextView tvDescription;
    public AppCompatButton btnCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification_text, null);

        activity = getActivity();
        context = getContext();

        tilAddress = view.findViewById(R.id.tilAddress);
        tieAddress = view.findViewById(R.id.tieAddress);
        btnCheck = view.findViewById(R.id.btnCheck);
        tvDescription = view.findViewById(R.id.tvDescription);

        // Only afterTextChanged does any work. Each edit hides the last verdict, so an old result
        // does not stay under changed text.
        tieAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvDescription.setVisibility(View.GONE);
            }
        });
        btnCheck.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Whitespace-only input counts as empty. The error is set on the edit text itself,
                // not on tilAddress, and no request is sent.
                if (TextUtils.isEmpty(tieAddress.getText().toString().trim())) {
                    tieAddress.setError(getString(R.string.zalbetia_enter_the_address));
                    return;
                }

                if (AppUtils.isOnlineNotRoaming(context))
                    verifyAddress();
                else
                    showConnectionError(false);
            }
        });

        return view;
    }

    private void verifyAddress() {
        // The same trimmed text that passed the emptiness check is sent.
        String address = tieAddress.getText().toString().trim();

        // Show progress
        showLoading();

        // A new client and service are built for each check, with the saved token passed as the
        // tenant.
        ApiClient.ZalbeTiaService api = ApiClient.createTimeoutRetrofit(context)
                .create(ApiClient.ZalbeTiaService.class);
        String tenant = AppPreferences.getInstance(context).getToken();

        api.validateAddress(tenant, address).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Hide progress
                hideLoading();

                try {
                    if (response.isSuccessful()) {
                        ZalbeTia.Validate result = (ZalbeTia.Validate) response.body();
                        if (result != null) {
                            // A parsed body makes the description visible and fills it with one of
                            // two strings, chosen by isValid.
                            tvDescription.setVisibility(View.VISIBLE);
                            if (result.isValid)
                                tvDescription.setText(R.string.zalbetia_address_correct_dialog);
                            else
                                tvDescription.setText(R.string.zalbetia_no_matching_addresses);
                        } else {
                            // When the body is empty or the server returns an HTTP error, the
                            // description is hidden so no earlier verdict stays next to the error
                            // dialog.
                            tvDescription.setVisibility(View.GONE);
                            showDialog(getString(R.string.occured_error));
                        }
                    } else {
                        tvDescription.setVisibility(View.GONE);
                        ResponseBody errorBody = response.errorBody();
                        // The raw error body text, if any, becomes the dialog message. Reading it
                        // can throw, and the catch below only prints the exception.
                        String message = errorBody != null ? errorBody.string() : getString(R.string.occured_error);
                        showDialog(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Hide progress
                hideLoading();
                // The verdict is hidden before the isAdded check, so this happens even when the
                // fragment is detached.
                tvDescription.setVisibility(View.GONE);

                // A screen already left shows no dialog.
                if (isAdded())
                    showConnectionError(true);
            }
        });
    }

    /**
     * Does nothing if the captured activity is null or is not a BaseActivity. showLoading follows
     * the same rule.
     */
    private void hideLoading() {
        if (activity == null)
            return;

        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).dismissProgress();
    }

    private void showLoading() {
        if (activity == null)
            return;

        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).showProgress();
    }

    /**
     * True, after a failed request, gives a dialog. False, used when the device is offline at tap
     * time, gives a toast.
     */
    private void showConnectionError(boolean showAlert) {
        if (showAlert)
            showDialog(getString(R.string.checkconnectionerror));
        else
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
    }

    private void showDialog(String message) {
        AppUtils.showAlertDialog(context, null, message, null);
    }
}
