/*
 * Shows the sale amount as a QR code for a customer to scan and closes itself when a countdown
 * ends. onCreate reads amount and currency from the intent, builds a TickCountdownTimer, wires the
 * listeners, draws the code once and starts the timer. Each tick writes the remaining count to the
 * counter label, and the finish callback closes the screen. The generate button redraws the code
 * and then stays disabled for 30 seconds. onDestroy clears the timer listener and the handler
 * queue so that neither touches the screen afterwards.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;
import app.merchant.DebouncedClickListener;
import app.media.TickCountdownTimer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.QRCodeWriter;

import com.google.zxing.common.BitMatrix;

import java.util.concurrent.TimeUnit;

public class VRTQRActivity extends BaseActivity {
    public Toolbar toolbar;

    public String amount;
    public String currency;

    public Handler handler;

    public AppCompatButton generateButton;
    public TextView counterText;
    public ImageView qrImage;
    public TickCountdownTimer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_vrt_qr);


        handler = new Handler(Looper.getMainLooper());

        toolbar = findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        generateButton = findViewById(ResourceIds.btnGenerate);
        counterText = findViewById(ResourceIds.txtCounter);
        qrImage = findViewById(ResourceIds.ivQrCode);

        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        currency = intent.getStringExtra("currency");

        int totalCountdownSeconds = 30;
        int tickInterval = 1;
        // tickInterval * 1500 gives 1500 ms between ticks, with 30 as the count handed to the
        // timer; the listener is attached later in setupListeners.
        countdownTimer = new TickCountdownTimer(tickInterval * 1500, TimeUnit.MILLISECONDS, totalCountdownSeconds, null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupListeners();
        renderQrCode();
        countdownTimer.start(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes back, and the item is still passed on to the base class
            // afterwards.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        countdownTimer.setListener(null);
        // Drops the pending runnable that would re-enable the generate button.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setupListeners() {
        // The debounce drops repeat taps within 1000 ms, while the 30-second disable below limits
        // how often the code can be redrawn.
        generateButton.setOnClickListener(new DebouncedClickListener(1000L) {
            @Override
            public void onDebouncedClick(View v) {
                renderQrCode();
                generateButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateButton.setEnabled(true);
                    }
                }, TimeUnit.SECONDS.toMillis(30));
            }
        });

        countdownTimer.setListener(new TickCountdownTimer.TickListener() {
            @Override
            public void onTick(long ticks, long ticksUntilFinish) {
                // Shows the number of ticks still to go, not seconds.
                counterText.setText(String.valueOf(ticksUntilFinish));
            }

            @Override
            public void onFinish() {
                if (!isFinishing())
                    finish();
            }
        });
    }


    @SuppressWarnings("SuspiciousNameCombination")
    public void renderQrCode() {
        // Only the amount is encoded; the currency is not part of the code.
        String qrString = amount;

        if (qrString.length() > 0) {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // Using the smaller side lets the square code fit in either orientation; for example,
            // 1080 by 1920 gives 1080, and three quarters of that is 810 pixels a side.
            int smallerDimension = Math.min(width, height);

            // Three quarters of the smaller screen side
            smallerDimension = smallerDimension * 3 / 4;

            //Encode with a QR Code image
            Bitmap bitmap = createQrBitmap(qrString, smallerDimension, smallerDimension);
            qrImage.setImageBitmap(bitmap);
        }
    }

    public static Bitmap createQrBitmap(String qrString, int qrWidth, int qrHeight) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter.encode(qrString, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // RGB_565 is enough because every pixel written below is either black or white.
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565);

        for (int x = 0; x < qrWidth; x++) {
            for (int y = 0; y < qrHeight; y++) {
                // Each module of the matrix is copied one pixel at a time; BitMatrix.get takes x
                // then y, matching setPixel.
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }
}
