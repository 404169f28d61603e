/*
 * Takes a payment QR code, scanned as QR or Code 39 or typed in, and submits it through
 * MerchantService. For scanned codes it also shows the creation date, expiry date and amount read
 * from fixed positions in the text. The decode callback fills the code field and all three labels
 * in one pass, while typed text fills only the field. Confirm checks only that the field is not
 * blank and then submits at once with no password step; the amount label is for display and is not
 * sent. The camera follows onResume and onPause, and on Android 6.0 and later permission is asked
 * for at most once per instance under request code 250.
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
import com.telsano.merchant.models.SalesmanResultPaymentQRCode;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ScanQRPaymentCodeActivity extends BaseActivity {

    public EditText qrCodeInput;
    public TextView createDateText,expiryDateText,amountText;
    public DecoratedBarcodeView barcodeScanner;
    public AppCompatButton confirmButton;
    public BeepManager codeHelper;
    public PermissionUtils.PermissionRequest permissionRequest;
    /**
     * Set once the camera prompt has been shown, because onResume runs again after the permission
     * dialog closes and would otherwise prompt again after a denial.
     */
    public boolean permissionRequested = false;
    public TextView scanQrCodeText;

    public BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String currentString=result.getText();
            // decodeContinuous reports every decode, so a repeat of the text already in the field
            // is skipped, along with its beep and re-parse.
            if (currentString != null &&
                    !currentString.equals(qrCodeInput.getText().toString())) {
                try {
                    codeHelper.playBeepSoundAndVibrate();
                    AppUtils.hideKeyboard(activity.getCurrentFocus());
                    // The raw text goes into the field before any parsing, so it stays there and
                    // can still be submitted even if the labels are cleared below.
                    qrCodeInput.setText(currentString);
                    qrCodeInput.setSelection(qrCodeInput.length());

                    // the code carries the creation date, the expiry date and the amount at fixed positions
                    SimpleDateFormat codeDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                    // Characters 0 to 13 hold the creation timestamp as yyyyMMddHHmmss.
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over
                    // instead of throwing.
                    String createDateString=currentString.substring(0,14);

                    Date createDateValue = codeDateFormat.parse(createDateString);

                    String createDateNewString = displayFormat.format(createDateValue);
                    createDateText.setText(createDateNewString);

                    // Characters 16 to 29 hold the expiry timestamp; the two characters between
                    // the dates are skipped.
                    String expiryDateString=currentString.substring(16,30);
                    Date expiryDateValue = codeDateFormat.parse(expiryDateString);

                    String expiryDateNewString = displayFormat.format(expiryDateValue);
                    expiryDateText.setText(expiryDateNewString);

                    // Characters 40 to 51 are read as the amount, so the text must be at least 52
                    // characters long. A shorter code throws here after the date labels may
                    // already be set, and the catch clears them.
                    Double valueAmount=Double.parseDouble(currentString.substring(40,52));
                    // Groups thousands and keeps up to two decimals. For example, "000001234.50"
                    // parses to 1234.5 and shows as 1,234.5 in an English locale, and
                    // "000000100.00" shows as 100.
                    DecimalFormat formatAmount = new DecimalFormat("#,##0.##");
                    amountText.setText(formatAmount.format(valueAmount));

                } catch (ParseException | IndexOutOfBoundsException | NumberFormatException e) {
                    // A malformed code clears all three labels, so values from an earlier scan are
                    // not left next to the new text.
                    createDateText.setText("");
                    expiryDateText.setText("");
                    amountText.setText("");
                    e.printStackTrace();
                }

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
                    // No authentication step here: a non-blank code is submitted directly.
                    if (validateForm()){
                        submitPayment();
                    }
                }
            };

    /**
     * Hides the keyboard only when the field loses focus; gaining focus does nothing.
     */
    private static void hideKeyboardIfUnfocused(View view, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_scan_qr_payment_code);

        scanQrCodeText = findViewById(ResourceIds.txtScanQrCode);
        createDateText = findViewById(ResourceIds.txtCreateDate);
        expiryDateText = findViewById(ResourceIds.txtExpiryDate);
        amountText = findViewById(ResourceIds.txtAmount);
        barcodeScanner = findViewById(ResourceIds.barcode_scanner);
        qrCodeInput = findViewById(ResourceIds.et_qr_code);
        confirmButton = findViewById(ResourceIds.btnConfirm);
        qrCodeInput.setOnFocusChangeListener((view, hasFocus) -> hideKeyboardIfUnfocused(
                view,hasFocus));

        setSupportActionBar(
                findViewById(ResourceIds.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_payment);
        }

        codeHelper = new BeepManager(this);
        // Only these two formats are decoded; other barcode types in view are ignored.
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
                // The settings dialog appears only when PermissionUtils reports the first
                // permission as permanently denied, because the app can no longer prompt.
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
        // A submit happens only for RESULT_OK under request code 100 with a true
        // "extraIsCorrectPassword" extra; a null intent counts as false.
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
     * Only the code field is checked, after trimming, so input of only spaces is empty. The date
     * and amount labels play no part in this check.
     */
    private boolean validateForm(){
        boolean isValid = true;
        if (TextUtils.isEmpty(qrCodeInput.getText().toString().trim())) {
            qrCodeInput.setError(
                    getString(MerchantStrings.tlpmerchant_msg_field_should_not_empty));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Builds the camera request under code 250 and lets PermissionUtils show a rationale first.
     * The listener handed over hides the scanner and its caption when PermissionUtils invokes it.
     * The result is ignored by startScannerIfPermitted.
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
     * A denial hides the caption and scanner, so a grant found here makes both visible again.
     * Returning from settings with the permission granted therefore restores scanning.
     */
    private void startScannerIfPermitted(){
        if (PermissionUtils.isCameraGranted(context)){
            scanQrCodeText.setVisibility(View.VISIBLE);
            barcodeScanner.setVisibility(View.VISIBLE);
            barcodeScanner.resume();
        }else if (!permissionRequested){
            requestCameraPermission();
            permissionRequested = true;
        }
    }


    /**
     * Sends only the code text, untrimmed and wrapped in PaymentCode. The reply carries the
     * payment number shown on success.
     */
    private void submitPayment(){
        PaymentCode model = new PaymentCode(qrCodeInput.getText().toString());
        MerchantService.loadSalesmanPaymentQRCode(activity, model, new MerchantService.QrCodeCallback() {
            @Override
            public void onLoaded(SalesmanResultPaymentQRCode result) {
                // Only the code field is cleared. The date and amount labels keep the last scan's
                // values until the dialog's confirm leaves the screen.
                qrCodeInput.setText("");
                AppUtils.showAlertDialog(context, null,
                        getString(MerchantStrings.tlpmerchant_operation_done_payment_nb, result.PaymentNumber),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onBackPressed();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                // An error leaves the code field as it was, so the user can retry.
                AppUtils.showErrorDialog(context, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
