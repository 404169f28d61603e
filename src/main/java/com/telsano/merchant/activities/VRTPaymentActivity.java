/*
 * Reads a customer's QR or Code 39 code for a given amount and sends it as an encrypted bill
 * payment. onCreate shows the currency and amount from the intent, sets the scanner up for a
 * single decode and starts a ten-second countdown that closes the screen if nothing is read.
 * onResume resumes the camera, asking for camera permission once on Android 6 and later. When a
 * code arrives, scanCallback stops the countdown, asks for the card PIN, builds a
 * PayBillRequestQR, encrypts its JSON and passes it to sendPayment. sendPayment opens
 * ConfirmSaleActivity on success or shows an error dialog that closes the screen.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;
import app.merchant.AesCipher;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import app.merchant.PermissionUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.screens.ConfirmSaleActivity;

import com.google.zxing.BarcodeFormat;

import com.google.gson.Gson;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.telsano.merchant.models.CardData;
import com.telsano.merchant.models.TerminalInfo;
import com.telsano.merchant.models.VRTmodel;

import com.google.zxing.client.android.BeepManager;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class VRTPaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in by the PIN dialog; onSuccess reads its PIN from here.
     */
    public CardData cardData = new CardData();

    public DecoratedBarcodeView barcodeScanner;
    public TextView amountText, statusText, scanHintText;
    public String amount, encryptedMsg, amountWithCurrency, terminalCurrency, saleCurrency;
    public BeepManager helper;

    public PermissionUtils.PermissionRequest permissionRequest;

    /**
     * Keeps startScanIfPermitted from asking again on each onResume, such as the one that follows
     * the system permission dialog closing.
     */
    public boolean permissionAsked = false;

    public TerminalInfo terminalInfo;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final int scanDelayMillis = 750;

    public boolean scanning;
    /**
     * Seconds left before the screen closes; stopScanning sets it back to 10.
     */
    public int countdown = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_vrt_payment);

        terminalInfo = sessionManager.getTerminalInfo();
        terminalCurrency = terminalInfo != null ? terminalInfo.getCurrency() : "";
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        saleCurrency = intent.getStringExtra("currency");


        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_vrt_payment_activity);
        }
        amountText = findViewById(ResourceIds.txtVRTPaymentAmount);
        statusText = findViewById(ResourceIds.txtReadersStatus);
        scanHintText = findViewById(ResourceIds.txtReadersScan);
        barcodeScanner = findViewById(ResourceIds.barcode_scanner);

        // With currency "USD" and amount "12.50" the label reads "USD 12.50".
        amountWithCurrency = saleCurrency + " " + amount;
        amountText.setText(amountWithCurrency);

        helper = new BeepManager(VRTPaymentActivity.this);

        List<BarcodeFormat> formats = Arrays.asList(
                BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_39);

        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // decodeSingle delivers at most one result to scanCallback, so no further code is read
        // after the first.
        barcodeScanner.decodeSingle(scanCallback);
        barcodeScanner.setStatusText("");
        scanning = true;
        // The first run happens at once and then schedules the following runs itself.
        handler.post(countdownTask);
        barcodeScanner.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) return super.onOptionsItemSelected(item);
        onBackPressed();
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void startScanIfPermitted() {
        if (PermissionUtils.isCameraGranted(context)) {
            barcodeScanner.setVisibility(View.VISIBLE);
            // Resuming the scanner opens the camera preview, which needs the permission checked
            // just above.
            barcodeScanner.resume();
        } else if (!permissionAsked) {
            requestCameraPermission();
            permissionAsked = true;
        }
    }

    private boolean requestCameraPermission() {
        // Request code 250 is the one onRequestPermissionsResult checks for.
        permissionRequest = PermissionUtils.buildCameraRequest(this, MerchantStrings.tlpmerchant_permission_scan_qr_code_access_request, 250);

        final DialogInterface.OnClickListener onDeclined = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the camera view when the user turns down the rationale.
                barcodeScanner.setVisibility(View.GONE);
            }
        };

        return PermissionUtils.requestWithRationale(activity, permissionRequest, null, onDeclined);
    }

    // Counts down once per second while scanning and closes the screen when it runs out
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            // Once stopScanning clears the flag, a run that was already queued ends here without
            // rescheduling.
            if (!scanning) {
                return;
            }

            // Starting at 10, runs show 10 down to 1 a second apart, and the run after showing 1
            // finds 0 and finishes, about ten seconds after onCreate.
            if (countdown > 0) {
                // Reposting before updating the label keeps the one-second cadence for as long as
                // the flag stays set.
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(context.getString(MerchantStrings.tlpmerchant_vrt_readers_status, countdown));

                countdown--;
            } else {
                finish();
            }
        }
    };



    public BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String qrText = result.getText();

            // Kept in a field because the PIN callback and the success branch of sendPayment read
            // it later.
            encryptedMsg = qrText;

            if (qrText == null)
                return;

            helper.playBeepSoundAndVibrate();

            AppUtils.hideKeyboard(activity.getCurrentFocus());

            // Stopping the countdown here keeps the screen from closing while the PIN dialog is
            // open.
            resetScan();

            AppUtils.showCardPinDialog(activity, cardData, false, new AppUtils.PinCallback() {
                @Override
                public void onSuccess() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
                    VRTmodel.PayBillRequestQR payBillRequestQR = new VRTmodel.PayBillRequestQR();
                    payBillRequestQR.setBeneficiaryData(encryptedMsg);
                    // Thousands separators are dropped, so "1,250.00" is sent as "1250.00".
                    payBillRequestQR.setAmount(amount.replaceAll(",", ""));

                    try {
                        payBillRequestQR.setPin(AppUtils.sha256Base64(cardData.getPin()));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    // The session's private key and private IV are decrypted with the public key
                    // and IV; the two results then serve as key and IV for encrypting the request
                    // JSON.
                    String temp0 = AesCipher.getInstance().decrypt(sessionManager.getPrivateKey(), sessionManager.getPublicKey(), sessionManager.getPublicIv());
                    String temp1 = AesCipher.getInstance().decrypt(sessionManager.getPrivateIv(), sessionManager.getPublicKey(), sessionManager.getPublicIv());
                    final String jsonStr = new Gson().toJson(payBillRequestQR);
                    String encodedStr = AesCipher.getInstance().encrypt(jsonStr, temp0, temp1);

                    // No request object is passed; the encrypted string carries the whole payment.
                    sendPayment(null, encodedStr);
                }

                @Override
                public void onPinCancelled() {
                    // Cancelling the PIN leaves the screen, since scanning has already stopped by
                    // this point.
                    finish();
                }
            });
        }

        @Override
        public void possibleResultPoints(List resultPoints) {
        }
    };

    public void sendPayment(final VRTmodel.PayBillRequest req, final String data) {

        MerchantService.processBillPayment(activity, req, data, new MerchantService.ConfirmSaleCallback() {

            @Override
            public void onLoaded(VRTmodel.ConfirmSaleResponse result) {
                Intent confirmIntent = new Intent(VRTPaymentActivity.this.context, ConfirmSaleActivity.class);
                confirmIntent.putExtra("ConfirmSaleResponse", result);
                // Passes on the raw scanned text alongside the server's response.
                confirmIntent.putExtra("encryptedMsg", encryptedMsg);
                startActivity(confirmIntent);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                AppUtils.showErrorDialogWithCallback(
                        context,
                        e,
                        new AppUtils.ErrorCallback() {
                            @Override
                            public void onDismiss() {
                                // Dismissing the error dialog ends the payment screen.
                                VRTPaymentActivity.this.finish();
                            }
                        }
                );
            }

            @Override
            public void onComplete() {

            }

        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes any pending countdown run so finish is not called after destruction.
        resetScan();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key press; keys it does not handle go to
        // the base activity.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not visible; onResume resumes it.
        barcodeScanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setSoftInputAdjustResize(activity);

        // Before Android 6 camera permission is granted at install time, so the scanner is resumed
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            startScanIfPermitted();
        else
            barcodeScanner.resume();
    }

    public void stopScanning() {
        scanning = false;
        handler.removeCallbacks(countdownTask);
        // reset countdown
        countdown = 10;
    }

    public void resetScan() {
        stopScanning();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 250) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeScanner.resume();
            } else {
                barcodeScanner.setVisibility(View.GONE);
                // Only a denial that PermissionUtils judges permanent leads to the dialog pointing
                // to the app settings.
                if (PermissionUtils.isPermanentlyDenied(this, permissions[0], permissionRequest)) {
                    PermissionUtils.showSettingsDialog(this, permissionRequest);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
