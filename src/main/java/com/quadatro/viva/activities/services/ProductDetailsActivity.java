/*
 * Shows one partner product received as the parcelable "Product" extra: its name, rating, unit
 * price, a quantity spinner and the total for the chosen quantity, plus a photo loaded in two
 * passes. Quantity options run from MIN_Q up to MAX_Q in STEP_Q increments, and choosing one sets
 * total = SALES_PRICE × quantity. If ProductsListActivity.findBasketItem returns an entry for the
 * product, the spinner is preset to a matching value. The basket and buy buttons only show a
 * coming-soon notice. Tapping the photo opens it full screen using the image URL set most
 * recently.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.BaseActivity;
import com.squareup.picasso.Callback;
import app.image.ImageLoaderHolder;
import android.text.style.ImageSpan;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.objects.OrderItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {
    public TextView partnerNameView;
    public TextView priceView;
    public TextView totalView;
    public TextView unitView;
    public TextView shippingView;
    public TextView descriptionView;
    public ImageView productImage;
    public Button addToBasketButton;
    public Button buyNowButton;
    public PartnerProduct product;
    public Date logoDate;
    /**
     * Holds the most recently requested image URL; the image callback overwrites it, so the photo
     * viewer gets whichever URL was set last.
     */
    public String photoUrl = "";
    public SimpleDateFormat displayDateFormat;
    public SimpleDateFormat logoDateFormat;
    /**
     * Quantity chosen in the spinner; it stays at 1 until a selection or a basket match changes
     * it.
     */
    public float selectedCount = 1.0f;
    public String countryUrl;
    public Spinner countSpinner;
    public ArrayList<String> countOptions;
    /**
     * US symbols and at most four decimals with trailing zeros dropped, so 3.0 becomes "3" and 2.5
     * becomes "2.5"; Float.parseFloat can then read the spinner strings back whatever the device
     * locale.
     */
    public NumberFormat numberFormat = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
    public OrderItem basketEntry;
    public Context context;
    public long countryId;
    public long branchId;
    public long partnerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_product_details);
        // Defaults to -1 when the extra is absent; the base URL for image requests is then
        // resolved from this id.
        countryId = getIntent().getLongExtra("countryID", -1L);
        countryUrl = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);
        context = this;
        displayDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        // Pattern for LogoModifiedAt, with a literal T and milliseconds, parsed in the US locale.
        logoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        productImage = findViewById(R.id.img_product);
        partnerNameView = findViewById(R.id.tv_partnername);
        priceView = findViewById(R.id.tv_price);
        shippingView = findViewById(R.id.tv_shipping);
        totalView = findViewById(R.id.tv_total);
        unitView = findViewById(R.id.tv_unit);
        product = getIntent().getParcelableExtra("Product");
        branchId = getIntent().getLongExtra("BranchID", -1);
        partnerId = getIntent().getLongExtra("PartnerID", -1);
        addToBasketButton = findViewById(R.id.btn_addtobasket);
        addToBasketButton.setOnClickListener(this);
        buyNowButton = findViewById(R.id.btn_buynow);
        countSpinner = (Spinner) findViewById(R.id.sp_count);
        // Five leading spaces; the span over index 0–1 swaps the first space for the icon, leaving
        // a gap before the label.
        Spannable addToBasketText = new SpannableString("     " + getString(R.string.addtobasket).toUpperCase());
        ImageSpan addToBasketIcon = new ImageSpan(this, R.drawable.addtobasket_white);
        addToBasketText.setSpan(addToBasketIcon, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString buyNowText = new SpannableString(getString(R.string.buynow).toUpperCase() + "      ");
        ImageSpan buyNowIcon = new ImageSpan(this, R.drawable.buynow_white);
        // Six trailing spaces; the span covers index length-2 to length-1, so the icon sits after
        // the label and one space follows it.
        buyNowText.setSpan(buyNowIcon, buyNowText.length() - 2, buyNowText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyNowButton.setText(buyNowText);
        addToBasketButton.setText(addToBasketText);
        RatingBar allFeedbacks = findViewById(R.id.rb_product);
        buyNowButton.setOnClickListener(this);
        countOptions = new ArrayList<>();
        // A parse failure, including one caused by a null product, falls back to the current time;
        // the timestamp goes into the image URL as t=, so a changed logo date yields a new URL.
        try {
            logoDate = logoDateFormat.parse(product.LogoModifiedAt);
        } catch (Exception e) {
            logoDate = new Date();
        }
        // Default step, kept whenever STEP_Q truncates to zero.
        double step = 1.0;
        if (product != null) {
            partnerNameView.setText(product.PRODUCT_NAME);
            // Floors the rating to one decimal, e.g. 4.37 → 43.7 → 43 → 4.3.
            allFeedbacks.setRating((float) (Math.floor(product.SFEEDBACK_RATE * 10) / 10.0));
            priceView.setText(String.format(Locale.US, "%.2f", product.SALES_PRICE) + " " + product.CURRENCY + "/" + product.UNIT_NAME);
            unitView.setText(product.UNIT_NAME);
            // The first pass requests resolution=2. On success the callback requests resolution=1,
            // using the drawable already shown as both placeholder and error image, so the first
            // picture stays if the second load fails.
            photoUrl = countryUrl + "/?USERNAME=USERNAME_PLACEHOLDER&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=2&REQUESTED=" + product.PRODUCT_ID + "&t=" + logoDate.getTime();
            ImageLoaderHolder.getInstance().load(photoUrl).placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage, new Callback() {

                @Override
                public void onSuccess() {
                    // after the first image is shown, load the resolution=1 image over it
                    photoUrl = getCountryUrl(ProductDetailsActivity.this) + "/?USERNAME=USERNAME_PLACEHOLDER&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=1&REQUESTED=" + product.PRODUCT_ID + "&t=" + logoDate.getTime();
                    ImageLoaderHolder.getInstance().load(photoUrl).placeholder(productImage.getDrawable()).error(productImage.getDrawable()).into(productImage);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            productImage.setOnClickListener(this);
            // A negative MAX_Q is treated as 100; this changes the product object itself.
            if (product.MAX_Q < 0) {
                product.MAX_Q = 100;
            }
            // The int cast truncates, so a STEP_Q of 0.5 counts as zero and the step stays 1.0.
            if ((int) product.STEP_Q != 0) {
                step = product.STEP_Q;
            }
            double initialQuantity = product.MIN_Q;
            // The initial total is priced at MIN_Q, the first spinner option.
            totalView.setText(String.format(Locale.US, "%.2f", product.SALES_PRICE * initialQuantity) + " " + product.CURRENCY);
            double i = initialQuantity;
            // Example: with MIN_Q 1, MAX_Q 5 and step 2, the options are "1", "3", "5". If MIN_Q
            // exceeds MAX_Q the list stays empty.
            while (i <= product.MAX_Q) {
                countOptions.add(numberFormat.format(i));
                i += step;
            }
        }
        // basketEntry is null when there is no product, which skips the preselection below.
        basketEntry = product != null ? ProductsListActivity.findBasketItem(product.PRODUCT_ID) : null;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countOptions);
        countSpinner.setAdapter(adapter);
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the chosen option back from its string and reprices the total at two
                // decimals.
                selectedCount = Float.parseFloat(countOptions.get(position));
                double total = product.SALES_PRICE * selectedCount;
                totalView.setText(String.format(Locale.US, "%.2f", total) + " " + product.CURRENCY);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects the first option whose value equals the entry's getRating(); with no match,
        // neither the selection nor selectedCount changes.
        if (basketEntry != null) {
            for (int i = 0; i < countOptions.size(); i++) {
                if (basketEntry.getRating() == Float.parseFloat(countOptions.get(i))) {
                    countSpinner.setSelection(i);
                    selectedCount = Float.parseFloat(countOptions.get(i));
                    break;
                }
            }
            // This total is joined as a raw number, not formatted with %.2f as at the other places
            // the total is set.
            totalView.setText(product.SALES_PRICE * selectedCount + " " + product.CURRENCY);
            if (descriptionView != null) {
                descriptionView.setText(basketEntry.getCode());
            }
        }
    }

    /**
     * Static accessor the image callback uses to rebuild the URL from this activity's countryUrl.
     */
    public static String getCountryUrl(ProductDetailsActivity productDetailsActivity) {
        return productDetailsActivity.countryUrl;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu item id 1 is handled by case 1 in onOptionsItemSelected.
        menu.add(0, 1, 1, R.string.menu_home).setIcon(R.drawable.ic_backhome).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1: {
                Intent intent = new Intent(this, MessengerMainActivity.class);
                // NEW_TASK together with CLEAR_TOP brings the messenger main screen forward and
                // clears activities above it if it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, but only requestCode 2 passes RESULT_OK on to this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                setResult(RESULT_OK);
            }
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add-to-basket and buy-now buttons behave the same for now.
        if (id == R.id.btn_addtobasket) {
            AppUtils.showFeatureComingSoon(context);
        } else if (id == R.id.btn_buynow) {
            AppUtils.showFeatureComingSoon(context);
        } else if (id == R.id.img_product) {
            Intent i = new Intent(this, PhotoDisplayActivity.class);
            i.putExtra("PhotoUrl", photoUrl);
            startActivity(i);
        }
    }

}
