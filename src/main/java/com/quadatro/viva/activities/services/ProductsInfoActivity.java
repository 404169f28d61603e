/*
 * Shows a product's name, description and image from the parcelable "Product" extra. The image is
 * first requested without a resolution parameter; only after that load succeeds is it reloaded
 * with resolution=1. Both URLs end with t= and the logo timestamp. The up arrow acts as back.
 */
package com.quadatro.viva.activities.services;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import com.squareup.picasso.Callback;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.model.PartnerProduct;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProductsInfoActivity extends BaseActivity  {

    public TextView descriptionView;
    public TextView nameView;
    public ImageView productImage;
    public PartnerProduct product;
    public long countryId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productinfo_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_product_info);
        countryId = getIntent().getLongExtra("countryID", -1L);
        productImage = findViewById(R.id.iv_product);
        nameView = findViewById(R.id.product_name);
        descriptionView = findViewById(R.id.product_desc);
        product = getIntent().getParcelableExtra("Product");
        // Same LogoModifiedAt pattern as the details screen. A parse failure, including one from a
        // null product, falls back to the current time.
        DateFormat logoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        Date logoDate;
        try {
            logoDate = logoDateFormat.parse(product.LogoModifiedAt);
        } catch (Exception e) {
            logoDate = new Date();
        }
        String countryUrl = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);
        // Declared final because the anonymous callback below captures it.
        final String resolution1Url = countryUrl + "/?USERNAME=USERNAME_PLACEHOLDER&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=1&REQUESTED=" + product.PRODUCT_ID + "&t=" + logoDate.getTime();
        String resolution2Url = countryUrl + "/?USERNAME=USERNAME_PLACEHOLDER&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&REQUESTED=" + product.PRODUCT_ID + "&t=" + logoDate.getTime();
        // The resolution=1 request starts only after this first image loads. onError does nothing,
        // so a failed first load leaves the view without an image.
        ImageLoaderHolder.getInstance().load(resolution2Url).into(productImage, new Callback() {

            @Override
            public void onSuccess() {
                ImageLoaderHolder.getInstance().load(resolution1Url).into(productImage);

            }

            @Override
            public void onError(Exception e) {

            }
        });
        // From here on, product is assumed non-null; unlike the date parse above, these calls sit
        // outside any try.
        nameView.setText(product.PRODUCT_NAME);
        descriptionView.setText(product.PRODUCT_DESCRIPTION);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
