/*
 * Collects a username and password and hands them back to the caller as the activity result. In
 * authenticate mode it instead checks the password against the locally stored one and returns only
 * OK or CANCELED. onCreate prefills the username from the session and sets authenticationType to
 * 1, so validateInput runs its plain non-empty branch. The numeric serial and pin rules apply only
 * when the type is 2.
 */
package com.quadatro.viva.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;

public class LocalLoginActivity extends BaseActivity {

    public EditText usernameInput;
    public EditText passwordInput;

    public boolean authenticateMode;
    /**
     * Starts at -1, is set to 1 in onCreate and is returned to the caller as the
     * AuthenticationType extra.
     */
    public int authenticationType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_view);

        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);

        // False when the extra is absent, which selects the branch that returns the credentials.
        authenticateMode = getIntent().getBooleanExtra("authenticate", false);


        authenticationType = 1;

        usernameInput.setText(UserSession.getUsername(this));
    }

    public void cancelClick(View v) {
        // Cancel finishes with RESULT_CANCELED and no data intent.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void loginClick(View v) {

        if (validateInput()) {
            if (authenticateMode) {
                String localPassword = UserSession.getLocalPassword(this);
                // TextUtils.equals treats two nulls as equal and a null against any text as
                // unequal. A wrong password shows a toast and still finishes with RESULT_CANCELED,
                // so the caller sees the same result as a cancel.
                if (TextUtils.equals(passwordInput.getText().toString(), localPassword)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.Login_wrongpassword), Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            } else {
                // The credentials go back exactly as typed, untrimmed, together with the
                // authentication type.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("username", usernameInput.getText().toString());
                returnIntent.putExtra("password", passwordInput.getText().toString());
                returnIntent.putExtra("AuthenticationType", authenticationType);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    private boolean validateInput() {
        boolean ok = true;

        // The type 2 checks stop at the first error. Each field must be non-empty, numeric per
        // AppUtils.isNumericString and not below zero. For example, a username of -5 fails with
        // the positive-serial message and the password is never checked.
        if (authenticationType == 2) {
            if ((usernameInput.getText().toString()).equals("")) {
                usernameInput.setError(getString(R.string.serialcantbeempty));
                return false;
            } else if (AppUtils.isNumericString(usernameInput.getText().toString())) {
                if (Double.parseDouble(usernameInput.getText().toString()) < 0) {
                    usernameInput.setError(getString(R.string.serialshouldbepostive));
                    return false;
                }
            } else {
                usernameInput.setError(getString(R.string.serialshouldbepostive));
                return false;
            }

            if ((passwordInput.getText().toString()).equals("")) {
                passwordInput.setError(getString(R.string.pincantbeempty));
                return false;
            } else if (AppUtils.isNumericString(passwordInput.getText().toString())) {
                if (Double.parseDouble(passwordInput.getText().toString()) < 0) {
                    passwordInput.setError(getString(R.string.pinshouldbepostive));
                    return false;
                }
            } else {
                passwordInput.setError(getString(R.string.pinshouldbepostive));
                return false;
            }

        } else {
            // Other types check both fields without returning early, so both error messages can
            // show at the same time.
            if (TextUtils.isEmpty(usernameInput.getText())) {
                usernameInput.setError(getString(R.string.Login_emptyusername));
                ok = false;
            }

            if (TextUtils.isEmpty(passwordInput.getText())) {
                passwordInput.setError(getString(R.string.Login_emptypassword));
                ok = false;
            }
        }

        return ok;
    }
}
