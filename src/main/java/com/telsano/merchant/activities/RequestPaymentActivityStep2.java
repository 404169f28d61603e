/*
 * Shows a payment code as a square QR image. onCreate reads the "QRCode" extra and uses an empty
 * string when the intent, the extra or its value is missing. It wires the back button and toolbar,
 * then calls showQrCode. When the code is non-empty, the image side is three quarters of the
 * screen's shorter side, and generateQrBitmap encodes the text with ZXing's QRCodeWriter and
 * copies the resulting bit matrix into a bitmap pixel by pixel.
 */
package com.telsano.merchant.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.QRCodeWriter;

import app.cache.LayoutRes;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;

public class RequestPaymentActivityStep2 extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceIds.btnBack) {
            RequestPaymentActivityStep2.this.onBackPressed();
        }
    }

    public AppCompatButton backButton;

    public ImageView qrImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_request_payment_step2);

        Intent intent = getIntent();

        // Because the default is an empty string, showQrCode always gets a non-null value.
        String code = "";

        if (intent != null)
            if (intent.hasExtra("QRCode")) {
                Bundle extras = intent.getExtras();
                String rawCode = extras.getString("QRCode");

                if (rawCode != null)
                    code = rawCode;

            }

        qrImageView = findViewById(ResourceIds.imgQrCode);
        backButton = findViewById(ResourceIds.btnBack);

        backButton.setOnClickListener(this);

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // This call must come after qrImageView is looked up, because showQrCode draws into it.
        showQrCode(code);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showQrCode(String par) {
        // An empty code leaves the image view as the layout defines it.
        if (par.length() > 0) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // The value is multiplied before dividing. For example, on a 1080x1920 display, 1080 *
            // 3 = 3240 and 3240 / 4 = 810, which gives an 810x810 image.
            smallerDimension = smallerDimension * 3 / 4;
            //generate QR Code
            Bitmap bitmap = generateQrBitmap(par, smallerDimension, smallerDimension);
            //show QR Code Image
            qrImageView.setImageBitmap(bitmap);
        }

    }

    /**
     * ZXing scales the QR modules to fill the requested size, and the loops read only the first
     * width by height cells of the matrix.
     */
    public static Bitmap generateQrBitmap(String code, int width, int height) {

        QRCodeWriter encoder = new QRCodeWriter();
        BitMatrix bitMatrix = null;

        try {

            bitMatrix = encoder.encode(code, BarcodeFormat.QR_CODE, width, height);

        } catch (WriterException ex) {

            ex.printStackTrace();
        }

        // RGB_565 has no alpha channel and uses 2 bytes per pixel, which is enough for black and
        // white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // A set bit becomes a black pixel and a clear bit becomes white. At 810x810 this
                // makes 656,100 setPixel calls.
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }
}
