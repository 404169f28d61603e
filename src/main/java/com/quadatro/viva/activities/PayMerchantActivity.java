/*
 * Shows a pay-by-scan QR code and closes the screen when its countdown runs out. onCreate wires
 * the views and the timer listener, draws one code and then starts the timer. The code is rebuilt
 * from keys and ids kept in sessionManager, and the button can redraw it at most once per 30
 * seconds. The timer listener and the shared handler are cleared in onDestroy so no callback
 * reaches a destroyed activity.
 */
package com.quadatro.viva.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatButton;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AesCipherHelper;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;
import app.media.TickCountdownTimer;

import java.util.concurrent.TimeUnit;

/**
 * pay merchant activity to handle the pay by scan feature.
 */

public class PayMerchantActivity extends BaseActivity
{

    public AppCompatButton generateButton;
    public TextView counterText;
    public ImageView qrCodeImage;
    /**
     * Built with a null listener. It only drives the on-screen counter once initListeners has
     * attached one.
     */
    public TickCountdownTimer countDownTimer;
    public Toolbar toolbar;

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_merchant);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        generateButton = (AppCompatButton) findViewById(R.id.btnGenerate);
        counterText = (TextView) findViewById(R.id.txtCounter);
        qrCodeImage = (ImageView) findViewById(R.id.ivQrCode);

        // Whatever these arguments mean to TickCountdownTimer, the displayed number is the
        // remainingSeconds value passed to onTick, not something computed here.
        countDownTimer = new TickCountdownTimer(1500L, TimeUnit.MILLISECONDS, 10L, null);


        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.pay_merchant);
        }

        // Must run before countDownTimer.start below, because the timer has no listener until then
        // and early ticks would not update counterText.
        initListeners();
        // If building the code fails, generateQrCode calls finish(), but the timer is still
        // started on the next line.
        generateQrCode();
        countDownTimer.start(true);
    }

    public final void initListeners() {

        generateButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onSafeClick( View v) {

                // The new code replaces the old bitmap right away. The button then stays disabled
                // for 30 000 ms, so the debounce only guards against double taps within that first
                // second.
                generateQrCode();
                generateButton.setEnabled(false);
                // Posted on the handler that onDestroy clears, so a pending re-enable never runs
                // after the screen is gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { generateButton.setEnabled(true); }
                },TimeUnit.SECONDS.toMillis(30));
            }

        });

        countDownTimer.setListener(new TickCountdownTimer.TickListener() {

            @Override
            public void onTick(long totalElapsedMs, long remainingSeconds) {
                counterText.setText(String.valueOf(remainingSeconds));
            }

            @Override
            public void onFinish() {
                // Guards against calling finish() twice when the screen is already closing, for
                // example after generateQrCode failed.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        // Handles the toolbar Up arrow as Back, and then still returns the superclass result.
        if (item.getItemId() == android.R.id.home) { onBackPressed(); }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener first so a tick or finish that arrives during teardown cannot
        // touch views or call finish().
        countDownTimer.setListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    // Encrypts the current timestamp with the decrypted auth code and wallet id,
    // then encrypts the prefixed result again with the session key before showing it as a QR code.
    private void generateQrCode(){


        try {
            String secretKey = sessionManager.getSecretKey();
            String iv = sessionManager.getIv();
            String encryptedAuthcode = sessionManager.getEncryptedAuthCode();
            String encryptedWalletId = sessionManager.getEncryptedWalletId();

                // The stored auth code and wallet id are ciphertext under the session key and iv.
                // After these two lines the variables hold the plain values, despite their names.
                encryptedAuthcode = AesCipherHelper.getInstance().decrypt(encryptedAuthcode, secretKey, iv);
                encryptedWalletId = AesCipherHelper.getInstance().decrypt(encryptedWalletId, secretKey, iv);

                // The decrypted auth code and wallet id serve as the key and iv for encrypting the
                // timestamp, so each call yields a different payload.
                String s2 = AesCipherHelper.getInstance().encrypt(AppUtils.getUtcTimestamp(), encryptedAuthcode, encryptedWalletId);

                String s3 = "9961001590176565";

                s2 = s3 + s2;

                s2 = AesCipherHelper.getInstance().encrypt(s2, secretKey, iv);

                // An empty result leaves the previous bitmap in place and shows no error.
                if (!TextUtils.isEmpty(s2)) {
                    // The bitmap is square, with both sides set to the same three-quarter-screen
                    // size.
                    int size = AppUtils.getThreeQuarterScreenSize(activity);
                    Bitmap bitmap = AppUtils.generateQrBitmap(hostContext, s2, size, size);
                    qrCodeImage.setImageBitmap(bitmap);
                }
        } catch (Exception e) {
            Toast.makeText(hostContext, R.string.err_error_generating_qr_code, Toast.LENGTH_LONG).show();
            finish();
        }

    }


}
