/*
 * Asks the signed-in user to re-enter their password and reports to the calling activity whether
 * it matches the one stored in the session. onCreate fills and hides the username, narrows the
 * window and focuses the password field. onClick checks that the field is not empty, encodes it
 * with CryptoHelper and compares the result with the session's stored encrypted password,
 * returning the outcome as a boolean extra.
 */
package com.telsano.merchant.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.transaction.filter.BaseActivity;

public class LocalUserAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    public Context localContext;
    public TextInputLayout usernameLayout;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public AppCompatButton continueButton;
    public AppCompatButton backButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_local_user_authentication);
        localContext = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int newWidth = metrics.widthPixels;

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // The window is made 20 dp narrower than the screen width in pixels.
        wlp.width = newWidth - AppUtils.dpToPixels(localContext, 20f);
        getWindow().setAttributes(wlp);
        // Taps outside the window do not dismiss it.
        setFinishOnTouchOutside(false);

        usernameLayout = findViewById(ResourceIds.layout_username);
        usernameInput = findViewById(ResourceIds.input_username);

        passwordInput = findViewById(ResourceIds.input_password);
        continueButton = findViewById(ResourceIds.btnContinue);
        backButton = findViewById(ResourceIds.btnBack);

        final String user = sessionManager.getUser();

        usernameInput.setText(user);
        AppUtils.makeReadOnly(usernameInput);

        continueButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The keyboard is forced visible only if the password field actually took focus.
        boolean focusGranted = passwordInput.requestFocus();
        if (focusGranted) {
            AppUtils.setSoftInputStateAlwaysVisible(activity);
        }


        // The username is filled and locked above, but its layout is hidden, so it is neither
        // shown nor edited here.
        usernameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == ResourceIds.btnContinue) {

            if(validatePasswordInput()) {

                // Stays false if encoding throws, so any failure reaches the caller as a wrong
                // password.
                boolean isCorrectPassword = false;

                try {

                    String password = passwordInput.getText().toString().trim();
                    String digest = CryptoHelper.getInstance().encrypt(password);

                    // The trimmed entry is encoded and compared as a string with the stored value;
                    // a null stored value compares unequal.
                    isCorrectPassword = digest.equals(sessionManager.getEncryptedPassword());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent data = new Intent();
                data.putExtra("extraIsCorrectPassword", isCorrectPassword);
                // RESULT_OK only means the check ran; the caller must read extraIsCorrectPassword
                // to learn whether it passed.
                setResult(RESULT_OK, data);

                finish();

            }

        }
        else if(id == ResourceIds.btnBack) {

            // Finishes without setting a result, so the caller receives the default canceled
            // result.
            finish();

        }
    }

    public final boolean validatePasswordInput() {
        String err_msg = getString(MerchantStrings.tlpmerchant_err_empty_field);
        if(TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            passwordInput.setError(err_msg);
            return false;
        }
        else {
            passwordInput.setError(null);
            return true;
        }
    }
}
