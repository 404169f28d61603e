/*
 * Shows one product in a window sized to most of the screen width, and lets the user mark it as a
 * favourite, pick a quantity and go on to payment. onCreate reads the product ID from the intent,
 * then loads the product and its favourite state from EServicesDatabase on the disk executor
 * before filling the views on the UI thread. When the user backs out, the favourite state changed
 * by taps is compared with the state at load, and the result intent reports which way it changed.
 * Quantity lives in one field, kept in step with the text box by the buttons and a text watcher,
 * and each change recomputes the total price.
 */
package com.quadatro.viva.activities.services.eservices;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.EservicesProductBinding;
import app.media.DebouncedClickListener;
import com.quadatro.viva.globaltools.AppUtils;

import java.text.DecimalFormat;

public class ProductActivity extends AppCompatActivity {
    private EservicesProductBinding binding;
    private EServicesModel.Product product;
    private long productId;
    /**
     * With this pattern a value of 1234.5 shows as 1,234.5 and 2 shows as 2, with at most two
     * decimals.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##");
    private int quantity = 1;
    /**
     * Set to 10 after the last tap added the favourite and 20 after it removed one; reset to 0 on
     * back if the state ended where it started.
     */
    private int addOrRemoveCode = 0;
    /**
     * wasFavourite holds the state read at load; isFavourite follows each tap.
     */
    private boolean isFavourite, wasFavourite;
    private EServicesDatabase database;

    //Listeners for UI events
    private View.OnClickListener favouriteToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // A tap while the animation is running does nothing.
                    if(binding.favouriteAnimation.isAnimating()) return;

                    ProductActivity.this.runOnUiThread(() -> binding.favouriteAnimation.playAnimation());

                    if(!isFavourite) {
                        database.getProductDao().addFavourite(database, product);
                        isFavourite = true;
                        addOrRemoveCode = 10;
                    }
                    else {
                        database.getProductDao().removeFavourite(database, productId);
                        isFavourite = false;
                        addOrRemoveCode = 20;
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EservicesProductBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        //Initializing layout
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        // The window is 85 percent of the screen width, for example 918 px on a display 1080 px
        // wide, and as tall as its content.
        int CUSTOM_WIDTH = (int) (width * 0.85);

        int CUSTOM_HEIGHT = LinearLayout.LayoutParams.WRAP_CONTENT;

        getWindow().setLayout(CUSTOM_WIDTH, CUSTOM_HEIGHT);



        binding.animationContainer.bringToFront();

        binding.favouriteAnimation.bringToFront();
        binding.favouriteAnimation.setRepeatCount(0);
        binding.favouriteAnimation.setSpeed(10);

        binding.favouriteAnimation.removeAllUpdateListeners();
        binding.favouriteAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                binding.favouriteAnimation.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Reversing the speed after each run makes the next play go the other way, so the
                // animation alternates between the favourite and not-favourite looks.
                binding.favouriteAnimation.reverseAnimationSpeed();
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        // Without a ProductID extra, the ID defaults to 0.
        productId = getIntent().getLongExtra("ProductID", 0);
        database = EServicesDatabase.getInstance(getApplicationContext());

        AppExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                ProductActivity.this.product = database.getProductDao().findProduct(productId);

                // Both flags start from the stored state, so backing out without a tap reports
                // code 0.
                isFavourite = wasFavourite = database.getProductDao().isFavourite(database, productId);
                if(isFavourite) {
                    // A stored favourite starts with the animation at its end and reversed, so the
                    // first tap plays it back toward the not-favourite look.
                    ProductActivity.this.binding.favouriteAnimation.setProgress(1);
                    ProductActivity.this.binding.favouriteAnimation.reverseAnimationSpeed();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Displaying image
                        com.squareup.picasso.Picasso.get().load(ProductActivity.this.product.getImagePath()).into(binding.productImage);

                        //Displaying the name of the product
                        ProductActivity.this.binding.productNameText.setText(ProductActivity.this.product.getProductName());

                        // The same text fills both the unit price and the purchase total, which
                        // agree while quantity is 1.
                        String priceText = priceFormat.format(ProductActivity.this.product.getProductPrice()) + " " + ProductActivity.this.product.getCurrency();
                        ProductActivity.this.binding.priceText.setText(priceText);
                        ProductActivity.this.binding.purchasePriceText.setText(priceText);
                    }
                });

            }
        });

        //Favourite Button
        binding.animationContainer.setOnClickListener(favouriteToggleListener);
        binding.closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Quantity Input
        setQuantityText(String.valueOf(quantity)); //Initializing the quantity text view


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String newQuantity = editable != null ? editable.toString().trim() : "";

                //If not a numeric enumber
                if(newQuantity.isEmpty() || !AppUtils.isNumeric(newQuantity) || newQuantity.equals("0")) newQuantity = "";

                // Empty text, text that AppUtils.isNumeric rejects, and a plain 0 all become
                // empty, so quantity drops to 0 and the box is cleared.
                ProductActivity.this.quantity = Integer.parseInt(newQuantity.isEmpty() ? "0" : newQuantity);

                if(newQuantity.isEmpty()) {
                    setQuantityText("");
                }
                else if(newQuantity.charAt(0) == '0') {
                    // If the numeric check accepts a leading zero such as 007, quantity parses to
                    // 7 and the box is rewritten as 7.
                    setQuantityText(String.valueOf(ProductActivity.this.quantity));
                }

                updateTotalPrice();
            }
        };
        // The watcher is stored as the view's tag so that setQuantityText can detach it while it
        // writes.
        binding.quantityInput.setTag(textWatcher);
        binding.quantityInput.addTextChangedListener(textWatcher);

        //Add and subtract buttons
        binding.subtractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSubtractClick(v);
                updateTotalPrice();
            }
        });
        binding.addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemAddClick(v);
                updateTotalPrice();
            }
        });

        //Purchase Button
        binding.purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Quantity can reach 0 only through the text box, because the subtract button
                // stops at 1.
                if(quantity < 1)
                {
                   binding.quantityInput.setError("Set a valid Qty!");
                   binding.quantityInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                   return;
                }
                 startActivity(new Intent(ProductActivity.this, ProductPaymentActivity.class));
                 // Finishing here skips onBackPressed, so this path sets no favourite result.
                 finish();
            }
        });
    }

    public void itemAddClick(View v) {
        binding.quantityInput.setError(null); //Removing the error message when user changes the quantity
        setQuantityText(String.valueOf(++quantity));
    }

    public void itemSubtractClick(View v) {
        // The button never takes quantity below 1.
        if(quantity > 1)
        {
            binding.quantityInput.setError(null); //Removing the error message when user changes the quantity
            setQuantityText(String.valueOf(--quantity));
        }
    }

    public void updateTotalPrice() {
        StringBuilder builder = new StringBuilder();
        // The total is quantity times unit price; for example, 3 at 12.5 shows as 37.5 followed by
        // the currency.
        builder.append(priceFormat.format(quantity * product.getProductPrice())).append(" ").append(product.getCurrency());
        binding.purchasePriceText.setText(builder);
    }

    public void setQuantityText(String newText) {
        TextWatcher textWatcher = null; //Prevent feedback loop
        if(binding.quantityInput.getTag() instanceof TextWatcher) textWatcher = (TextWatcher) binding.quantityInput.getTag();

        // Detaching the watcher first keeps setText from firing afterTextChanged, which could call
        // this method again.
        if(textWatcher != null) binding.quantityInput.removeTextChangedListener(textWatcher);
        binding.quantityInput.setText(newText);
        // Keeps the cursor at the end of the new text.
        binding.quantityInput.setSelection(newText.length());
        if(textWatcher != null) binding.quantityInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed() {
        // A favourite added and then removed again, or the reverse, reports 0 because nothing
        // changed overall.
        if(isFavourite == wasFavourite) addOrRemoveCode = 0;
        Intent intent = new Intent();
        intent.putExtra("FavouriteID", this.product.getProductID());
        intent.putExtra("AddOrRemove", addOrRemoveCode);

        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
