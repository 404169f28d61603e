/*
 * Shows the payment passed in by the scan screen (amount, source wallet, store) and asks the user
 * to authenticate when Pay Now is pressed. A biometric prompt comes first. Its negative button, or
 * a device with no enrolled biometrics or no usable hardware, falls back to a password dialog that
 * checks the typed text against the password stored in UserSession. Both paths end only in a
 * toast. The window size captured in onCreate sets the width of the password dialog.
 */
package com.quadatro.viva.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.ui.binding.ScanToPayConfirmationBinding;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.concurrent.Executor;

public class ScanToPayConfirmationActivity extends BaseActivity {

    /**
     * View binding for the confirmation layout, holding the toolbar, the three text views and the
     * pay button.
     */
    public ScanToPayConfirmationBinding binding;

    public long walletId;
    public String currency;
    public String amount;
    public String storeName;
    public String walletName;

    /**
     * Window size in pixels, captured in onCreate; only the width is used, to size the password
     * dialog.
     */
    public int displayWidth, displayHeight;

    public ScanToPayConfirmationActivity () {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ScanToPayConfirmationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        Toolbar toolbar = binding.toolbar;
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getWindow().setStatusBarColor(Color.parseColor("#228CDB"));

        //Get data from Calling Activity
        Intent intent = getIntent();
        walletId = intent.getExtras().getLong("WalletID");
        walletName = intent.getStringExtra("WalletName");
        // Currency and Amount must be present: the label below calls concat on currency with
        // amount as the argument, so a missing extra of either kind throws.
        currency = intent.getStringExtra("Currency");
        amount = intent.getStringExtra("Amount");
        storeName = intent.getStringExtra("StoreName");

        binding.amountText.setText(currency.concat(" ").concat(amount));
        binding.fromText.setText(walletName);
        binding.toText.setText(storeName);

        // Each press starts a new biometric prompt.
        binding.payNowButton.setOnClickListener(view -> onConfirmClick(view));

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        displayWidth = point.x;
        displayHeight = point.y;

    }

    private void onConfirmClick(View view) {
        showBiometricPrompt();
    }

    /**
     * Static helper that just calls showPasswordDialog on the given activity; the biometric
     * callback uses it.
     */
    private static void openPasswordDialog(final ScanToPayConfirmationActivity self) {
        self.showPasswordDialog();
    }

    private void showPasswordDialog() {

        // No parent is given because the view is attached to the dialog through setView.
        View viewInflate = this.getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        Button btnConfirm = (Button) viewInflate.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) viewInflate.findViewById(R.id.btnCancel);
        EditText edtPassword = (EditText) viewInflate.findViewById(R.id.edtPassword);

        AlertDialog.Builder builder = new AlertDialog.Builder(ScanToPayConfirmationActivity.this, R.style.CustomAlertDialog);
        // Not cancelable, so back and taps outside do not close it; only Cancel, or Confirm with a
        // matching password, dismisses it.
        builder.setCancelable(false);
        builder.setView(viewInflate);

        final AlertDialog dialog = builder.create();

        dialog.show();

        // Clearing these flags after show lets the EditText take focus and raise the soft
        // keyboard, and the input mode keeps the keyboard visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // For example, a window width of 1080 pixels gives (int)(1080 * .85) = 918 pixels, with
        // the height wrapping the content.
        int dialogWidth = (int) (displayWidth * .85);
        dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // compare the entered password with the stored one
                CharSequence value = edtPassword.getText().toString();
                // value holds a String, so equals compares the text with String.equals, and a null
                // stored password never matches. On a mismatch nothing happens and the dialog
                // stays open.
                String password = UserSession.getPassword(getHostContext(ScanToPayConfirmationActivity.this));

                if (value.equals(password)) {
                    AppUtils.hideSoftKeyboard(edtPassword);
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Focus goes to the password field so the keyboard opens for it.
        edtPassword.requestFocus();

    }

    /**
     * Static accessor for the hostContext from BaseActivity, used for the UserSession lookup.
     */
    private static Context getHostContext(final ScanToPayConfirmationActivity self) {
        return self.hostContext;
    }

    public final void showBiometricPrompt() {

        // The main executor runs the callbacks on the UI thread, so they can show toasts and the
        // dialog directly.
        final Executor executor = ContextCompat.getMainExecutor(this);

        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // 13: the negative button ("Use account password") was pressed;
                // no enrolled biometrics or no usable hardware also fall back to the password
                if (errorCode == 13
                        || errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS
                        || errorCode == BiometricPrompt.ERROR_HW_NOT_PRESENT
                        || errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE) {
                    // Any other error, such as the user cancelling or a lockout, only shows its
                    // message.
                    openPasswordDialog(ScanToPayConfirmationActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getApplicationContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
            }
        });

        // Pressing this negative button reports error 13 to onAuthenticationError, which opens the
        // password dialog.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Verify to Proceed")
                .setNegativeButtonText("Use account password")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

}
