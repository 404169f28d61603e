/*
 * Collects a payment code, scanned from a QR or Code 39 barcode or typed in, plus an amount in the
 * terminal's currency, and submits them as a payment. Scanned text goes into the code field
 * through the continuous-decode callback, so both routes fill the form the same way. Confirm
 * validates both fields and then launches LocalUserAuthenticationActivity under request code 100.
 * Only when onActivityResult finds a true "extraIsCorrectPassword" extra does submitPayment send
 * the payment through MerchantService. The camera follows the activity lifecycle, and on Android
 * 6.0 and later the camera permission is requested at most once per instance, under request code
 * 250.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.merchant.PermissionUtils;
import app.transaction.filter.BaseActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.telsano.merchant.models.PaymentCode;
import com.telsano.merchant.models.PaymentCodePayResult;

import java.util.Arrays;
import java.util.List;

public class ScanPaymentCodeActivity extends BaseActivity {

    public EditText payCodeInput, payAmountInput;
    public DecoratedBarcodeView barcodeScanner;
    public AppCompatButton confirmButton;
    public BeepManager codeHelper;
    /**
     * Built in requestCameraPermission and read again in onRequestPermissionsResult to decide
     * whether the settings dialog is shown.
     */
    public PermissionUtils.PermissionRequest permissionRequest;
    /**
     * Set once the camera prompt has been shown. The system permission dialog pauses the activity
     * and onResume runs again when it closes, so without this flag a denial would prompt again in
     * a loop.
     */
    public boolean permissionRequested = false;
    public TextView scanQrCodeText,currencyText;

    public BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // decodeContinuous reports every decode, so text equal to what the code field already
            // holds is dropped. This keeps the beep and cursor reset from repeating while the same
            // barcode stays in view. A different code replaces whatever was typed.
            if (result.getText() != null &&
                    !result.getText().equals(payCodeInput.getText().toString())) {
                codeHelper.playBeepSoundAndVibrate();
                AppUtils.hideKeyboard(activity.getCurrentFocus());
                payCodeInput.setText(result.getText());
                // Moves the cursor to the end of the inserted code so further typing appends to
                // it.
                payCodeInput.setSelection(payCodeInput.length());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public View.OnClickListener confirmClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Authentication comes before submission. The result returns to
                    // onActivityResult under request code 100, which must match the check there.
                    if (validateForm()){
                        Intent intent = new Intent(context,
                                LocalUserAuthenticationActivity.class);
                        startActivityForResult(intent, 100);
                    }

                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_scan_payment_code);

        scanQrCodeText = findViewById(ResourceIds.txtScanQrCode);
        currencyText = findViewById(ResourceIds.tvCurrency);

        barcodeScanner = findViewById(ResourceIds.barcode_scanner);
        payCodeInput = findViewById(ResourceIds.et_pay_code);
        payAmountInput = findViewById(ResourceIds.et_pay_Amount);
        confirmButton = findViewById(ResourceIds.btnConfirm);

        setSupportActionBar(
                findViewById(ResourceIds.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_payment);
        }

        // The currency label comes from the stored terminal info; the amount field holds only the
        // number.
        currencyText.setText(sessionManager.getTerminalInfo().getCurrency());
        codeHelper = new BeepManager(this);
        // Only these two formats are decoded; any other barcode type in view is ignored.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeScanner.getBarcodeView().setDecoderFactory(new
                DefaultDecoderFactory(formats));
        barcodeScanner.decodeContinuous(scanCallback);
        barcodeScanner.setStatusText(getString(MerchantStrings.tlpmerchant_scan_payment_code_message));
        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setSoftInputAdjustResize(activity);
        // Below API 23 permissions are granted at install time, so the camera resumes without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startScannerIfPermitted();
        }else {
            barcodeScanner.resume();
        }


    }

    @Override
    public void onPause() {

        super.onPause();

        // Releases the camera while the screen is not in front; onResume starts it again.
        barcodeScanner.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        // 250 matches the code given to buildCameraRequest; any other code goes to the base class.
        if (requestCode == 250){
            // An empty grantResults array means the request was interrupted, and it is handled as
            // a denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED){
                barcodeScanner.resume();
            }else {
                // Without the camera, the scanner and its caption are hidden, leaving manual entry
                // of the code.
                scanQrCodeText.setVisibility(View.GONE);
                barcodeScanner.setVisibility(View.GONE);
                // The user is sent to the settings dialog only when PermissionUtils reports the
                // first permission as permanently denied, because the app can no longer prompt for
                // it.
                if (permissions.length > 0 && PermissionUtils.isPermanentlyDenied(
                        this, permissions[0], permissionRequest))
                    PermissionUtils.showSettingsDialog(this,
                            permissionRequest);
            }
        }else {
            super.onRequestPermissionsResult( requestCode, permissions,
                    grantResults);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach the default
        // handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK does nothing, and a missing intent counts as not
        // authenticated.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            boolean isAuthenticated = intent != null ? intent.getBooleanExtra("extraIsCorrectPassword", false) : false;
            if (isAuthenticated){
                submitPayment();
            }else {
                // A wrong password shows a processing dialog for 1500 ms, then dismisses it and
                // shows the error toast.
                final ProgressDialog progressDialog =
                        AppUtils.showProgressDialog(context, null, getString(MerchantStrings.tlpmerchant_processing), true, false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        AppUtils.showToastResource(activity,
                                MerchantStrings.tlpmerchant_err_invalid_password, Toast.LENGTH_LONG);
                    }
                }, 1500); //delay (in milliseconds)

            }
        }
    }

    /**
     * Every field is checked rather than stopping at the first error, so each bad field is marked
     * at once. Text is trimmed before the test, so input of only spaces counts as empty.
     */
    private boolean validateForm(){
        boolean isValid = true;
        if (TextUtils.isEmpty(payCodeInput.getText().toString().trim())) {
            payCodeInput.setError(
                    getString(MerchantStrings.tlpmerchant_msg_field_should_not_empty));
            isValid = false;
        }

        if (TextUtils.isEmpty(payAmountInput.getText().toString().trim())) {
            payAmountInput.setError(
                    getString(MerchantStrings.tlpmerchant_msg_field_should_not_empty));
            isValid = false;
        }else if (parseAmountOrZero(payAmountInput.getText().toString().trim()) <= 0){
            payAmountInput.setError(getString(MerchantStrings.tlpmerchant_msg__Amount_higher_than_zero));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Turns unparsable text into 0 so that validateForm rejects it under the same rule as a zero
     * amount.
     */
    private static double parseAmountOrZero(String text){
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Builds the camera request under code 250 and lets PermissionUtils show a rationale first.
     * The listener handed over hides the scanner and its caption when PermissionUtils invokes it.
     * The returned value is ignored by startScannerIfPermitted.
     */
    private boolean requestCameraPermission(){
        permissionRequest = PermissionUtils.buildCameraRequest(this,
                MerchantStrings.tlpmerchant_permission_scan_qr_code_access_request,
                250);
        DialogInterface.OnClickListener clickListener = new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scanQrCodeText.setVisibility(View.GONE);
                        barcodeScanner.setVisibility(View.GONE);
                    }
                };
        return PermissionUtils.requestWithRationale(activity,
                permissionRequest, null, clickListener);
    }
    /**
     * If the camera is already granted, the scanner is shown and resumed. Otherwise permission is
     * requested once, and onRequestPermissionsResult resumes the scanner when it is granted.
     */
    private void startScannerIfPermitted(){
        if (PermissionUtils.isCameraGranted(context)){
            barcodeScanner.setVisibility(View.VISIBLE);
            barcodeScanner.resume();
        }else if (!permissionRequested){
            requestCameraPermission();
            permissionRequested = true;
        }
    }


    /**
     * Reads both fields again when called, so it relies on validateForm having passed and on the
     * fields being unchanged since then. The code is sent untrimmed, while the amount is trimmed
     * before parsing.
     */
    public final void submitPayment(){
        PaymentCode model = new PaymentCode(payCodeInput.getText().toString(),
                Double.parseDouble(payAmountInput.getText().toString().trim()));
        MerchantService.submitPaymentCode(activity, model, new MerchantService.PaymentCodeCallback() {
            @Override
            public void onLoaded(PaymentCodePayResult result) {
                // On success the form is cleared and the store transaction number is shown;
                // confirming the dialog leaves the screen.
                payCodeInput.setText("");
                payAmountInput.setText("");
                AppUtils.showAlertDialog(context, null,
                        getString(MerchantStrings.tlpmerchant_operation_done_trans_nb, result.storeTransNb),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                // An error leaves both inputs as they were, so the user can retry.
                AppUtils.showErrorDialog(context, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
