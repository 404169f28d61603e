/*
 * Runs a payment scan screen that decodes one QR or Code 39 barcode, while a ten-second countdown
 * closes the screen if nothing is read. onCreate sets up the decoder and starts both the scan and
 * the countdown. onResume checks or requests camera permission and resumes the camera, and onPause
 * pauses it. When a code is read, scanCallback stops the countdown and opens the confirmation
 * activity with the wallet and payment extras. The scanning flag and the countdown value are
 * shared by the countdown runnable, stopScanning and the callback.
 */
package com.quadatro.viva.activities;

import android.content.Context;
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

import app.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.CardData;

import dialogs.LoadingDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


public class ScanToPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wallet id and name come from the launching intent and are passed on unchanged to the
     * confirmation screen.
     */
    public long walletId;
    public String walletName;
    public String accountId;
    public String accountName;

    /**
     * Set once the camera permission has been asked for, so later onResume calls, including the
     * one after the permission dialog closes, do not ask again.
     */
    public boolean permissionRequested=false;
    public int scanState;
    public CardData cardData = new CardData();

    public String amount;
    public String currency;
    public String storeName;
    public String merchantCode;
    public String amountLabel;
    public TextView amountText;
    public TextView readersStatusText;
    public TextView readersScanText;
    public DecoratedBarcodeView barcodeScanner;
    public LoadingDialog dialogHelper;

    /**
     * True while the countdown should keep running; stopScanning clears it, and the runnable
     * checks it first, so a run already dispatched ends without posting again.
     */
    public boolean scanning;
    /**
     * Bound to the main looper so the countdown runs on the UI thread and can update
     * readersStatusText directly.
     */
    public final Handler countdownHandler = new Handler(Looper.getMainLooper());
    public final int delayMs = 750;
    public AppPermissions.PermissionRequest permissionRequest;

    /**
     * Seconds left before the screen closes itself; stopScanning puts it back to 10.
     */
    public int countdown = 10;
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            if (!scanning) return;

            // Trace from onCreate with countdown 10: the first run shows 10 and leaves 9. Each run
            // a second later shows one less, the run at about nine seconds shows 1 and leaves 0,
            // and the next run finishes the activity.
            if (countdown>0) {
                countdownHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));

                readersStatusText.setVisibility(View.VISIBLE);
                readersStatusText.setText(hostContext.getString(R.string.tlpmerchant_vrt_readers_status,countdown));

                countdown--;
            } else {
                finish();
            }
        }
    };

    /**
     * Registered through decodeSingle in onCreate, so it gets at most one result per registration.
     */
    public BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            String data = result.getText();
            String[] values = data.split("\\|");

            amount = "12000";
            currency = "LBP";
            storeName = "VRT Store";
            merchantCode= "743142";

            // The countdown stop below must happen before leaving; otherwise it keeps running
            // behind the confirmation screen and calls finish on this activity when it reaches
            // zero.
            dialogHelper.dismiss();
            AppUtils.hideSoftKeyboard(activity.getCurrentFocus());

            // Stop the scanning
            resetScanner();

            //Open the confirmation screen
            Intent intent = new Intent(getLaunchContext(), ScanToPayConfirmationActivity.class);
            // The confirmation screen reads these same keys and builds its label from Currency and
            // Amount, so both must be non-null here.
            intent.putExtra("WalletID", walletId);
            intent.putExtra("WalletName", walletName);

            intent.putExtra("Currency", currency);
            intent.putExtra("Amount",amount);
            intent.putExtra("StoreName",storeName);

            startActivity(intent);

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

    };

    /**
     * Returns the hostContext from BaseActivity; it is used for getString and the UserSession
     * lookups.
     */
    private Context getLaunchContext() {
        return hostContext;
    }

    /**
     * Builds the camera request with request code 250, the same code onRequestPermissionsResult
     * checks, and shows it with a rationale dialog; checkCameraPermission ignores the returned
     * boolean.
     */
    private boolean requestCameraPermission() {

        //Handle permission
        final DialogInterface.OnClickListener didShowDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Pressing the rationale dialog's button hides the scanner view.
                barcodeScanner.setVisibility(View.GONE);
            }
        };

        permissionRequest = AppPermissions.buildCameraRequest(
                this, R.string.permission_scan_qr_code_access_request , 250);

        return AppPermissions.requestWithRationaleDialog(
                activity,  permissionRequest, null, didShowDialog);
    }

    /**
     * With permission, shows and resumes the camera; without it, asks only once per activity
     * instance, since nothing resets permissionRequested.
     */
    public final void checkCameraPermission() {
        if (AppPermissions.canUseCamera(this.hostContext)) {
            this.barcodeScanner.setVisibility(View.VISIBLE);
            this.barcodeScanner.resume();
        } else {
            if (!permissionRequested) {
                requestCameraPermission();
                permissionRequested = true;
            }
        }
    }

    /**
     * Clearing the flag and removing pending posts keeps finish from firing later, and the count
     * goes back to 10 for a fresh start.
     */
    public void stopScanning() {
        scanning = false;
        countdownHandler.removeCallbacks(countdownRunnable);
        countdown = 10;
    }

    public void resetScanner() {

        stopScanning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; the toolbar's up button also arrives here through
        // onOptionsItemSelected.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_pay);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Get data from Calling Activity
        Intent intent = getIntent();
        // The launching intent must carry extras with a WalletID; with no extras at all, getExtras
        // returns null and this line throws.
        walletId = intent.getExtras().getLong("WalletID");
        walletName = intent.getStringExtra("WalletName");
        accountId = String.valueOf(UserSession.getAccountId(getLaunchContext()));
        accountName = UserSession.getAccountName(getLaunchContext());

        scanState = 1;

        amountText = findViewById(R.id.txtVRTPaymentAmount);
        readersStatusText = this.findViewById(R.id.txtReadersStatus);
        readersScanText = this.findViewById(R.id.txtReadersScan);

        this.barcodeScanner = this.findViewById(R.id.barcode_scanner);

        if (currency != null && amount != null) {
            amountLabel = currency+" "+amount;
            amountText.setText(amountLabel);
        }

        // Created here and dismissed by scanCallback once a code is read.
        dialogHelper = new LoadingDialog(this);

        //Handle Scan to Pay
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        // Only QR and Code 39 symbols are decoded; other formats are ignored.
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // decodeSingle hands one result to scanCallback and then stops decoding, so another scan
        // would need a new decodeSingle call.
        barcodeScanner.decodeSingle(scanCallback);
        barcodeScanner.setStatusText("");

        //Handle countdown to cancel scanning
        scanning = true;
        // The first run happens right away on the main thread, so the status text shows 10 as soon
        // as the layout is up.
        countdownHandler.post(countdownRunnable);

        this.barcodeScanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        // Removes pending countdown posts so the handler cannot call finish or touch views after
        // the activity is gone.
        resetScanner();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The scanner view gets the key first; only keys it does not consume reach the default
        // activity handling.
        return this.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            // The home case returns true after routing to onBackPressed; every other item goes to
            // super.
            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground; onResume resumes it.
        this.barcodeScanner.pause();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {

        // 250 matches the code built in requestCameraPermission; any other code goes to super.
        if (requestCode == 250) {
            // An interrupted request delivers an empty grantResults, which is treated here as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.barcodeScanner.resume();
            } else {

                this.barcodeScanner.setVisibility(View.GONE);
                // When AppPermissions.shouldRequestPermission returns true for the first
                // permission, its settings dialog is opened; otherwise the scanner just stays
                // hidden.
                if (AppPermissions.shouldRequestPermission(
                        this, permissions[0], this.permissionRequest)) {
                    AppPermissions.openSettingsDialog(this, this.permissionRequest);
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.hideSoftKeyboard(activity.getCurrentFocus());

        // Runtime permissions exist only from Android 6.0 (M). Below that the camera permission is
        // granted at install, so the camera is resumed without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            this.barcodeScanner.resume();
        }

    }
}
