/*
 * Shows one catalog product and runs its purchase through a chosen wallet, then confirms it with
 * the server. onCreate reads the product, country and environment key from the intent and fills
 * the header. It then starts two loads: loadFeatures fetches features on a background thread and
 * turns them into sale-type radio buttons, while loadWallets fetches payment wallets through a
 * Retrofit callback. Confirming checks the profile and phone number, then passes product, sale
 * type and phone on to wallet selection; onActivityResult either pays directly, asks for a local
 * login and runs PaymentTask, or polls a transaction. The many TextSetting and DecimalSetting
 * fields are shared by every payment path: they go into the payProduct, buyProduct and
 * fetchPayment calls and are then read with getText or getDecimal to build the Transaction2
 * records.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.services.SelectWalletToPayActvity;
import com.quadatro.viva.activities.services.TransactionDetailsActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.Feature;
import com.quadatro.viva.model.PaymentResponse;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.TimeWindow;
import com.quadatro.viva.objects.Transaction2;

import app.base.BaseActivity;

import androidx.core.content.ContextCompat;


import app.image.ImageLoaderHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import androidx.palette.graphics.Palette;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProductElectronicActivity extends BaseActivity implements View.OnClickListener
{

    public ImageView imgProduct;
    public RadioGroup radioGroupSale;
    public RobotoTextView txtDescription;
    public TextInputEditText etPhone;
    public LinearLayout layoutPhone;
    public CatalogProduct product;
    //2002 is the default sale type (voucher / topup)
    public int featureId = 2002;
    /**
     * Raw list of Feature objects from loadFeatures; it stays null when the call fails or returns
     * an unsuccessful response, and then no sale-type buttons are added.
     */
    public ArrayList features;
    public Context appContext;
    public Date logoDate;
    public String photoUrl;
    public AddressCountry country;
    public boolean paymentSucceeded;
    public View dividerLine;
    public ProgressDialog loadingDialog;

    /**
     * Position of the last master wallet among the wallets kept by the filter in loadWallets, not
     * among all wallets returned; it is compared with the loop counter to pick selectedIndex.
     */
    public int masterIndex = 0;
    /**
     * Phone number sent with every purchase call; onClick sets it from etPhone, or empties it for
     * the default sale type on ServiceId 1 and 42.
     */
    public String gsmNumber = "";
    /**
     * Stays -1 until loadWallets sees a master wallet; PaymentTask writes it into its payment
     * entry with setEndTime, and loadWallets uses it to find the master entry again after adding
     * fallback options.
     */
    public long masterWalletId = -1;
    public long partnerId;
    public int selectedIndex = 0;
    /**
     * Prints at most two decimals and drops trailing zeros, so 10.0 prints as "10", 12.5 as "12.5"
     * and 3.14159 as "3.14".
     */
    public NumberFormat priceFormat = new DecimalFormat("#.##");

    public DecimalSetting billAmountHolder = new DecimalSetting();
    public DecimalSetting feeHolder = new DecimalSetting();
    /**
     * Wallets kept after the CreateBill filter; checkAccountAndPay opens wallet selection only
     * when this is non-null and non-empty, and reloads otherwise.
     */
    public ArrayList wallets;
    public TextSetting balanceHolder = new TextSetting();
    public ParsedResult paymentResult = new ParsedResult();
    public TextSetting refHolder = new TextSetting();
    public TextSetting totalHolder = new TextSetting();
    public TextSetting consumerHolder = new TextSetting();
    public Date purchaseDate = new Date();
    /**
     * Set in onCreate and used only to parse LogoModifiedAt; Locale.US keeps parsing the same
     * whatever the device locale is.
     */
    public SimpleDateFormat dateFormat;
    public TextSetting walletHolder = new TextSetting();
    public NumericStringValue syncState = new NumericStringValue();
    public DecimalSetting amountHolder = new DecimalSetting();
    public TextSetting transactionHolder = new TextSetting();
    public TextSetting accountHolder = new TextSetting();
    /**
     * NamedItem entries for display, one per kept wallet in loop order, which is why selectedIndex
     * can be taken from walletOptions.size() - 1 while the loop runs.
     */
    public ArrayList walletOptions;
    public String masterWalletName;
    public DecimalSetting discountHolder = new DecimalSetting();
    public DecimalSetting serviceFeeHolder = new DecimalSetting();
    public DecimalSetting taxHolder = new DecimalSetting();
    public DecimalSetting payAmountHolder = new DecimalSetting();
    public TextSetting requestHolder = new TextSetting();
    public DecimalSetting extraHolder = new DecimalSetting();
    public DecimalSetting chargeHolder = new DecimalSetting();
    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBar;
    public ValueHolder listHolder = new ValueHolder();
    /**
     * Added to OriginalPrice in both coordinates of the payment entry; nothing in this class
     * changes it, so with 0.0 a product priced 10 sends 10.0.
     */
    public double markup = 0.0;
    /**
     * Chooses the VivaAppManager instance for every payment and confirmation call, and in
     * PaymentTask also where the account id comes from; onCreate resets it to "VIVA" when the
     * extra is missing or empty.
     */
    public String environmentKey = "VIVA";
    public TextSetting referenceHolder = new TextSetting();
    /**
     * Voucher list sent with each purchase; it starts empty and is replaced by a one-element
     * TimeWindow list whenever a non-default sale type is selected at payment time.
     */
    public ArrayList vouchers2 = new ArrayList();
    /**
     * Re-created empty on each non-empty wallet load and appended to walletOptions when at most
     * one option exists.
     */
    public ArrayList fallbackWalletOptions;
    public String pendingNote = "";
    /**
     * Kept from the result of request 5 so that request 133 can pay again with the same wallet.
     */
    public WalletBalance selectedWallet;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productelectronic_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);
        }

        toolbar.bringToFront();

        appContext = this;
        // Country.Id chooses the API client in loadFeatures, and Country.MallKey is sent with
        // ServiceId 1 purchases; the same Parcelable is also forwarded to wallet selection.
        country = getIntent().getParcelableExtra("Country");
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        if (TextUtils.isEmpty(environmentKey))
        {
            environmentKey = "VIVA";
        }

        // Matches timestamps with milliseconds and a literal T between date and time; any other
        // shape makes parse throw, which the catch below handles.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        product = getIntent().getParcelableExtra("Product");
        partnerId = getIntent().getLongExtra("PartnerID", -1);

        radioGroupSale = findViewById(R.id.radioGroupSaleType);
        txtDescription = findViewById(R.id.txtPrdDescription);
        imgProduct = findViewById(R.id.imgPrd);
        TextView txtName = findViewById(R.id.txtPrdName);
        TextView txtStoreName = findViewById(R.id.txtPrdStoreName);
        TextView txtPrice = findViewById(R.id.txtPrdPrice);
        dividerLine = findViewById(R.id.divLine);
        appBar = findViewById(R.id.appBarLayout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        layoutPhone = findViewById(R.id.layoutPhone);
        // ServiceId 1 and 42 start with the phone row hidden because the default sale type 2002
        // needs no number; the radio listener shows it again for other sale types. Every other
        // service always shows the row and onClick always validates it.
        if (product.ServiceId == 1 || product.ServiceId == 42)
        {
            layoutPhone.setVisibility(View.GONE);
        }
        else layoutPhone.setVisibility(View.VISIBLE);

        TextInputLayout tilPhone = findViewById(R.id.tilPhone);
        etPhone = findViewById(R.id.etPhone);

        AppCompatButton btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        AppCompatRatingBar rbRating = findViewById(R.id.rbPrd);

        if (product != null)
        {
            txtName.setText(product.Name);
            txtStoreName.setText(product.SupplierName);
            if (!TextUtils.isEmpty(product.Description))
            {
                txtDescription.setText(Html.fromHtml(product.Description));
            }
            else
            {
                txtDescription.setText(R.string.msg_product_has_no_description);
            }
            // Rounds down to one decimal before display: a rating of 4.27 becomes 42.7, floors to
            // 42, and shows as 4.2.
            rbRating.setRating((float) (Math.floor(product.Rating * 10) / 10));
            // Uses the display-currency price with the product's currency code appended, so 25.0
            // and "EUR" show as "25 EUR".
            txtPrice.setText(priceFormat.format(product.SalesPriceDisplayCurrency) + " " + product.Currency);

            try
            {
                // A null or badly shaped LogoModifiedAt throws here; the fallback to the current
                // time then makes the image URL different on every visit.
                logoDate = dateFormat.parse(product.LogoModifiedAt);
            }
            catch (Exception ex)
            {
                logoDate = new Date();
            }

            imgProduct.setOnClickListener(this);

            if (!TextUtils.isEmpty(product.LogoUrl))
            {
                // The modification time in milliseconds is added as a query parameter, so a
                // changed logo yields a new URL and the image loader cannot reuse an older cached
                // copy.
                photoUrl = (product.LogoUrl + "?t=" + logoDate.getTime());

                // The toolbar color is taken from the logo only after the loader reports success,
                // because extractPalette reads the bitmap back out of imgProduct; on error the
                // placeholder stays and the bars keep the transparent color set at the end of
                // onCreate.
                ImageLoaderHolder.getInstance().load(photoUrl)
                    .fit().centerCrop().placeholder(R.drawable.image_overlay_light).error(R.drawable.ic_default_product).into(imgProduct, new com.squareup.picasso.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        onLogoLoaded(ProductElectronicActivity.this);
                    }

                    @Override
                    public void onError(Exception ce)
                    {
                    }
                });

            }

            // Both loads start together: loadFeatures shows a non-cancelable progress dialog,
            // while loadWallets(false) runs silently and therefore never touches that dialog.
            loadFeatures();
            loadWallets(false);

            // Each sale-type button uses its feature id as its view id, so getCheckedRadioButtonId
            // returns the feature id directly, and 2002 for the default button.
            radioGroupSale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    featureId = group.getCheckedRadioButtonId();
                    // ServiceId 1 and 42 switch the phone field with the sale type. For other
                    // services the visibility set in onCreate stays.
                    if (product.ServiceId == 1 || product.ServiceId == 42)
                    {
                        if (featureId == 2002)
                        {
                            getPhoneLayout(ProductElectronicActivity.this).setVisibility(View.GONE);
                        }
                        else
                        {
                            getPhoneLayout(ProductElectronicActivity.this).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        else
        {
            // Without a product there is nothing to show or buy, so the screen closes.
            onBackPressed();
        }

        // The bars start transparent and get their color only when extractPalette finds a swatch
        // in the loaded logo.
        collapsingToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {

        int id = item.getItemId();

        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static helper that lets the image loader callback reach the private extractPalette through
     * the activity reference it is given.
     */
    public static void onLogoLoaded(ProductElectronicActivity activity)
    {
        activity.extractPalette();
    }

    /**
     * Static accessor used by the radio-group listener to reach the phone row.
     */
    public static LinearLayout getPhoneLayout(ProductElectronicActivity activity)
    {
        return activity.layoutPhone;
    }

    /**
     * Returns the activity itself, stored in appContext during onCreate; anonymous callbacks use
     * it wherever a Context is needed.
     */
    public static Context getAppContext(ProductElectronicActivity activity)
    {
        return activity.appContext;
    }

    private void extractPalette()
    {
        // Called right after the image loader's success callback, when the view holds the loaded
        // image; a null drawable or bitmap leaves the colors unchanged.
        BitmapDrawable drawable = (BitmapDrawable) imgProduct.getDrawable();

        if (drawable != null)
        {
            Bitmap bmp = drawable.getBitmap();

            if (bmp != null)
            {
                // Palette analysis runs asynchronously and reports back through onGenerated, so
                // the colors change some time after the image appears.
                Palette.from(bmp).generate(new Palette.PaletteAsyncListener()
                {
                    @Override
                    public void onGenerated(Palette palette)
                    {
                        final Palette.Swatch swatch = palette.getVibrantSwatch();

                        // With a vibrant swatch, its color fills the collapsing toolbar, and the
                        // dark-vibrant color becomes the scrims and status bar;
                        // getDarkVibrantColor returns the vibrant color itself when no
                        // dark-vibrant swatch exists.
                        if (swatch != null)
                        {
                            int color = swatch.getRgb();
                            collapsingToolbar.setBackgroundColor(color);
                            collapsingToolbar.setStatusBarScrimColor(palette.getDarkVibrantColor(color));
                            collapsingToolbar.setContentScrimColor(palette.getDarkVibrantColor(color));

                            tintStatusBar(palette.getDarkVibrantColor(color));
                        }
                        else
                        {
                            // With no vibrant swatch, the app's primary color is used everywhere,
                            // including the status bar.
                            int color = getResources().getColor(R.color.primaryColor);
                            collapsingToolbar.setBackgroundColor(color);
                            collapsingToolbar.setStatusBarScrimColor(color);
                            collapsingToolbar.setContentScrimColor(color);

                            tintStatusBar(color);
                        }
                    }
                });
            }
        }
    }

    /**
     * The translucent flag is cleared and system-bar backgrounds are requested because
     * setStatusBarColor only takes effect under those window flags.
     */
    public void tintStatusBar(int primaryDark)
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(primaryDark);
        // The back arrow is a layer drawable whose layer with id backcolor is tinted to match the
        // status bar, then set again as the up indicator so the new color shows.
        LayerDrawable backDrawable = (LayerDrawable) ContextCompat.getDrawable(appContext, R.drawable.ic_back_primary);

        GradientDrawable backcolor = (GradientDrawable) backDrawable.findDrawableByLayerId(R.id.backcolor);
        backcolor.setColor(primaryDark);

        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeAsUpIndicator(backDrawable);
    }


    //Check if user Profile is active to continue payment
    //Else show message to upgrade profile
    public void checkAccountAndPay()
    {
        // An inactive profile gets a prompt leading to the upgrade screen with request code 1; an
        // active one continues to wallet selection.
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);

        if (!UserSession.getInstance(appContext).isProfileActive())
        {
            dialog.setTitle(R.string.transaction);
            dialog.setMessage(R.string.activateaccount_message);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(getAppContext(ProductElectronicActivity.this), UpgradeAccountActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
        else
        {
            // Wallet selection receives the product, the chosen feature id under the key
            // "FeaturID", the phone number, the country and the full filtered wallet list.
            if (wallets != null && wallets.size() > 0)
            {
                Intent walletSelectIntent = new Intent(appContext, SelectWalletToPayActvity.class);
                walletSelectIntent.putExtra("Product", product);
                walletSelectIntent.putExtra("FeaturID", featureId);
                walletSelectIntent.putExtra("GsmNumber", gsmNumber);
                walletSelectIntent.putExtra("Country", country);
                walletSelectIntent.putParcelableArrayListExtra("WalletBalance", wallets);
                startActivity(walletSelectIntent);
            }
            else loadWallets(true);
        }
    }


    /**
     * Marks the field with an error and returns false for empty input or input that
     * PhoneNumberUtils.isGlobalPhoneNumber rejects; that check accepts an optional leading plus
     * followed by digits, dots or dashes, so "+123-456" passes and "12a" fails.
     */
    public boolean isPhoneValid()
    {
        boolean flag = false;
        String phoneNumber = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber))
        {
            etPhone.setError(getString(R.string.phoneisempty));
            return flag;
        }
        else if (!PhoneNumberUtils.isGlobalPhoneNumber(etPhone.getText().toString().trim()))
        {
            etPhone.setError(getString(R.string.phonenumber_notvalid));
            return flag;
        }

        return true;
    }


    public void onClick(View v)
    {
        int id = v.getId();

        // Confirm first checks the profile; an inactive profile gets an upgrade prompt that starts
        // the upgrade screen with request code 8194.
        if (id == R.id.btnConfirm)
        {
            if (!UserSession.getInstance(appContext).isProfileActive())
            {
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(appContext);
                dialog.setTitle(R.string.failed);
                dialog.setMessage(R.string.upgradeaccount_message);
                dialog.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(getAppContext(ProductElectronicActivity.this), UpgradeAccountActivity.class);
                        startActivityForResult(intent, 8194);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
            else
            {

                // For ServiceId 1 and 42 a phone is needed only for non-default sale types; the
                // default type clears gsmNumber so a number typed earlier is not sent.
                if (product.ServiceId == 1 || product.ServiceId == 42)
                {
                    if (featureId != 2002)
                    {
                        if (isPhoneValid())
                        {
                            gsmNumber = etPhone.getText().toString().trim();
                            checkAccountAndPay();
                        }
                    }
                    else
                    {
                        gsmNumber = "";
                        checkAccountAndPay();
                    }
                }
                else
                {
                    // Every other service always needs a valid phone number before payment starts.
                    if (isPhoneValid())
                    {
                        gsmNumber = etPhone.getText().toString().trim();
                        checkAccountAndPay();
                    }
                }

            }
        }
        else if (id == R.id.imgPrd)
        {
            // Tapping the image opens the full photo only when onCreate built a logo URL.
            if (!TextUtils.isEmpty(photoUrl))
            {
                Intent intent = new Intent(this, PhotoDisplayActivity.class);
                intent.putExtra("PhotoUrl", photoUrl);
                startActivity(intent);
            }
        }
    }

    public void loadFeatures()
    {
        // The dialog is non-cancelable, so the user waits until the background thread dismisses it
        // on success or failure.
        loadingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);

        new Thread(new Runnable()
        {
            public void run()
            {
                //get feature of product
                try
                {
                    // execute() blocks, so this whole request runs on a plain thread, and view
                    // changes are posted back with runOnUiThread.
                    Retrofit retrofit = ApiClientFactory.createSharedClientRetrofit(getAppContext(ProductElectronicActivity.this), country.Id);
                    String sessionKey = UserSession.getInstance(getApplicationContext()).getSessionKey();
                    ApiClientFactory.FeatureApi featureService = retrofit.create(ApiClientFactory.FeatureApi.class);
                    // Asks for product features for product.Id in the session's language, sending
                    // the session key and the maximum text length from NotificationHelper.
                    Response call = featureService.getFeatures(sessionKey, 0, NotificationHelper.getMaxTextLength(getAppContext(ProductElectronicActivity.this)), "PF", UserSession.getLanguage(getAppContext(ProductElectronicActivity.this)), product.Id + "", "1").execute();

                    // An unsuccessful response leaves features as it was, so no buttons are added
                    // and featureId keeps its default of 2002.
                    if (call.isSuccessful())
                    {
                        features = (ArrayList) call.body();
                    }

                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }

                            // With at least one feature, the default sale-type button is added
                            // first, labeled voucher for ServiceId 1 and top-up otherwise; it is
                            // already checked when added, so the group records 2002 as its checked
                            // id. With no features the group stays empty.
                            if (features != null && features.size() > 0)
                            {
                                dividerLine.setVisibility(View.VISIBLE);

                                RadioButton pinTypeButton = new RadioButton(getAppContext(ProductElectronicActivity.this));
                                if (product.ServiceId == 1)
                                {
                                    pinTypeButton.setText(R.string.service_voucher);
                                }
                                else pinTypeButton.setText(R.string.service_topup);
                                pinTypeButton.setTag(2002);
                                pinTypeButton.setId(2002);
                                pinTypeButton.setChecked(true);
                                radioGroupSale.addView(pinTypeButton);

                                for (int i = 0; i < features.size(); i++)
                                {
                                    Feature feature = (Feature) features.get(i);
                                    RadioButton itemTypeButton = new RadioButton(getAppContext(ProductElectronicActivity.this));
                                    itemTypeButton.setText(feature.FEATURE_NAME);
                                    itemTypeButton.setTag(feature.FEATURE_ID);
                                    // Feature ids become view ids, so they must differ from 2002
                                    // and from each other for a checked button to map back to one
                                    // feature.
                                    itemTypeButton.setId(feature.FEATURE_ID);
                                    radioGroupSale.addView(itemTypeButton);
                                }

                            }

                        }
                    });
                }
                catch (Exception ex)
                {
                    // Any error, including a null country or product, only closes the dialog; no
                    // message is shown and no buttons are added.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }

                        }
                    });
                }

            }
        }).start();
    }

    //Load Wallets from API
    public final void loadWallets(final boolean toggleDialog)
    {
        // The dialog appears only when the load comes from confirm; the silent load from onCreate
        // shows no dialog and no error toast.
        if (toggleDialog)
        {
            loadingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);
        }

        VivaRepository vRepository = VivaRepository.getInstance(appContext);
        // The request sends the product's currency id and original price as strings, and the
        // result is an asynchronous Retrofit callback on the main thread.
        vRepository.getPaymentWallets(String.valueOf(product.CurrencyId), String.valueOf(product.OriginalPrice)).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call ce, Throwable t)
            {
                // A failed call shows a retry-later toast only when a dialog was shown for it.
                if (toggleDialog && loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                    Toast.makeText(getAppContext(ProductElectronicActivity.this), getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponse(Call ce, Response r)
            {

                // Results that arrive after the activity started finishing are ignored, so no
                // views or fields change.
                if (isFinishing())
                {
                    return;
                }

                if (toggleDialog && loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                if (r.isSuccessful())
                {
                    ArrayList wbList = (ArrayList) r.body();

                    // An empty or missing body keeps the lists from an earlier load, and the three
                    // lists are replaced only when at least one wallet comes back.
                    if (wbList != null && wbList.size() > 0)
                    {
                        walletOptions = new ArrayList();
                        fallbackWalletOptions = new ArrayList();
                        wallets = new ArrayList();

                        int i = 0;
                        for (WalletBalance item : (ArrayList<WalletBalance>) wbList)
                        {

                            //filter wallets as requested
                            if (item.WalletCustomData != null && item.WalletCustomData.equalsIgnoreCase("CreateBill"))
                            {
                                continue;
                            }

                            // Because filtered wallets skip i++, masterIndex counts kept wallets
                            // only: for [CreateBill wallet, A, master B], B gets index 1.
                            if (item.IsMaster)
                            {
                                masterWalletName = item.WalletName;
                                masterIndex = i;
                                masterWalletId = item.WalletId;
                            }

                            wallets.add(item);

                            //wallets in another currency also show the converted product price
                            if (item.WalletId > 0)
                            {
                                if (product.CurrencyId == item.CurrencyId)
                                {
                                    // Same-currency wallets show their balance, for example "Main
                                    // (150.5 USD)".
                                    walletOptions.add(new NamedItem(item.WalletId, item.WalletName + TextUtils.concat(" (", priceFormat.format(item.AvailableBalance), " ", item.Currency, ")")));
                                }
                                else
                                {
                                    // Other-currency wallets add a second line with the
                                    // conversion, for example "Main (20 EUR)" followed by "10 USD
                                    // = 9.2 EUR", using AmountInWalletCurrency from the server.
                                    walletOptions.add(new NamedItem(item.WalletId, item.WalletName + TextUtils.concat(" (", priceFormat.format(item.AvailableBalance), " ", item.Currency, ")").toString() + "\n" + priceFormat.format(product.OriginalPrice) + " " + product.Currency + " = " + priceFormat.format(item.AmountInWalletCurrency) + " " + item.Currency));
                                }
                            }
                            else
                            {
                                // Wallets with an id of 0 or less show only their name, without
                                // balance or conversion.
                                walletOptions.add(new NamedItem(item.WalletId, item.WalletName));
                            }

                            // masterIndex starts at 0, so the first kept wallet is selected at
                            // first and a later master replaces it: with the master at i = 2,
                            // selectedIndex is set to 0 at i = 0 and then to 2 at i = 2.
                            if (masterIndex == i)
                            {
                                selectedIndex = walletOptions.size() - 1;
                            }

                            i++;
                        }

                        // With one option or none, the fallback list is appended and the master
                        // wallet is found again by id; if no entry has masterWalletId,
                        // selectedIndex keeps its value.
                        if (walletOptions.size() <= 1)
                        {
                            //add fallback wallets
                            walletOptions.addAll(fallbackWalletOptions);
                            fallbackWalletOptions.clear();
                            //retrieve new index of master wallet
                            for (int j = 0; j < walletOptions.size(); j++)
                            {
                                NamedItem item2 = (NamedItem) walletOptions.get(j);
                                if (item2.getItemId() == masterWalletId)
                                {
                                    selectedIndex = j;
                                    break;
                                }
                            }
                        }

                    }

                }
            }

        });

    }

    //Perform payment with the selected wallet
    public void payWithWallet(WalletBalance item)
    {

        // The dialog stays up until the payment call returns, and is closed on the UI thread on
        // both success and failure.
        loadingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);

        new Thread(new Runnable()
        {
            public void run()
            {

                try
                {
                    // A non-default sale type sends one TimeWindow whose end time is the feature
                    // id and whose start time is the product id; the default type sends vouchers2
                    // unchanged.
                    if (featureId != 2002)
                    {
                        vouchers2 = new ArrayList<TimeWindow>();
                        TimeWindow tmWindow = new TimeWindow();
                        tmWindow.setEndTime(featureId);
                        tmWindow.setStartTime(product.Id);
                        vouchers2.add(tmWindow);
                    }

                    boolean paymentAccepted = false;
                    ArrayList<Place2> places2 = new ArrayList<Place2>();
                    // One payment entry with priority 2 and accuracy 2 carries the amount in both
                    // coordinates; buildPaymentXml turns the list into the string sent as
                    // smsPayment.
                    Place2 spSms = new Place2();
                    spSms.setPriority(2);
                    spSms.setAccuracy(2);
                    spSms.setLatitude(product.OriginalPrice + markup);
                    spSms.setLongitude(product.OriginalPrice + markup);
                    places2.add(spSms);
                    final String smsPayment = AppUtils.buildPaymentXml(places2);
                    long accountId = UserSession.getAccountId(getAppContext(ProductElectronicActivity.this));

                    // ServiceId 1 goes through payProduct, which also takes the price and
                    // country.MallKey; every other service goes through buyProduct. Both use the
                    // session's credentials with authentication type 1.
                    if (product.ServiceId == 1)
                    {
                        //PIN Distribution
                        paymentAccepted = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).payProduct(UserSession.getUsername(getAppContext(ProductElectronicActivity.this)), UserSession.getPassword(getAppContext(ProductElectronicActivity.this))
                            , 1, product.Id, 1, product.OriginalPrice, accountId, vouchers2, smsPayment, gsmNumber, country.MallKey, requestHolder, refHolder
                            , referenceHolder, payAmountHolder, paymentResult);
                    }
                    else
                    {
                        //TopUp
                        paymentAccepted = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).buyProduct(UserSession.getUsername(getAppContext(ProductElectronicActivity.this)), UserSession.getPassword(getAppContext(ProductElectronicActivity.this))
                            , 1, product.Id, accountId, vouchers2, smsPayment, gsmNumber, requestHolder, refHolder
                            , referenceHolder, payAmountHolder, paymentResult);
                    }

                    // Copied into a final local so the UI runnable below can read it.
                    final boolean success = paymentAccepted;

                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }

                            if (success)
                            {
                                // An accepted payment is first saved locally as a voucher record
                                // with status 2, before the online payment step has run.
                                Transaction2 vTransact3 = Transaction2.createVoucher(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice
                                    , balanceHolder.getText(), totalHolder.getText(), consumerHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 2);
                                VivaAppManager vivaAppManager = VivaAppManager.getInstance(getAppContext(ProductElectronicActivity.this));
                                vivaAppManager.insertLocalObject(vTransact3);

                                //check the action required in wallet
                                String walletAction = item.WalletCustomData != null ? item.WalletCustomData : "InitiatePayment";

                                switch (walletAction)
                                {
                                    case "InitiatePayment":
                                    {
                                        // InitiatePayment first asks for an account name, then
                                        // payOnline; PayRequest opens the online payment screen at
                                        // once. Both return through request code 135.
                                        showSadadAccountDialog(refHolder.getText(), referenceHolder.getText(), payAmountHolder.getDecimal());
                                        break;
                                    }
                                    case "PayRequest":
                                    {
                                        startPayRequest(refHolder.getText(), referenceHolder.getText(), payAmountHolder.getDecimal());
                                        break;
                                    }
                                }

                            }
                            else
                            {
                                // A rejected payment shows the detail text the server left in
                                // paymentResult.
                                Toast.makeText(getAppContext(ProductElectronicActivity.this), paymentResult.getDetail(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
                catch (Exception ex)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }

                            Toast.makeText(getAppContext(ProductElectronicActivity.this), getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    });
                    String error = ex.getMessage();
                }

            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK results are handled, except request 122, whose other results show an
        // error dialog below.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 5:

                    // Request 5 carries the chosen wallet: BehaviourId 2 pays at once with the
                    // session credentials, and any other behaviour first asks for a local login
                    // with request code 110.
                    selectedWallet = intent.getParcelableExtra("WalletBalance");
                    if (selectedWallet != null)
                    {
                        if (selectedWallet.BehaviourId == 2)
                        {

                            payWithWallet(selectedWallet);

                        }
                        else
                        {
                            Intent loginIntent = new Intent(appContext, LocalLoginActivity.class);
                            startActivityForResult(loginIntent, 110);
                        }

                    }

                    break;

                case 133:

                    // Request 133 pays again with the wallet kept from request 5.
                    payWithWallet(selectedWallet);

                    break;

                case 110:

                    //the task casts its parameters back to String[], so they are passed as one
                    if (featureId == 2002)
                    {
                        // The array holds username, password and the authentication type as text,
                        // with the type defaulting to 1, so that transFormAction can read all
                        // three by position.
                        String[] params = new String[3];
                        params[0] = intent.getStringExtra("username");
                        params[1] = intent.getStringExtra("password");
                        int authenticationType = intent.getIntExtra("AuthenticationType", 1);
                        PaymentTask paymentTask2 = new PaymentTask();
                        params[2] = "" + authenticationType;
                        paymentTask2.execute(params);
                    }
                    else
                    {
                        if (intent == null)
                        {
                            return;
                        }

                        String[] params = new String[3];
                        params[0] = intent.getStringExtra("username");
                        params[1] = intent.getStringExtra("password");
                        int authenticationType = intent.getIntExtra("AuthenticationType", 1);
                        PaymentTask paymentTask2 = new PaymentTask();
                        params[2] = "" + authenticationType;
                        paymentTask2.execute(params);
                    }

                    break;

                case 122:

                    // Request 122 confirms the transaction whose id the result carries.
                    pollTransaction(intent.getStringExtra("TransactionID"));

                    break;

                //after paying with external card
                case 135:

                    //show result
                    String transactionId = intent.getStringExtra("TransactionID");
                    double amount = intent.getDoubleExtra("Amount", 0);

                    // pollTransaction falls back to refHolder when the id is null or empty.
                    pollTransaction(transactionId);

                    break;

            }

        }
        else if (requestCode == 122)
        {
            // A non-OK result from request 122 shows its Message extra, or the payment-canceled
            // text when that extra is missing or empty.
            String errorMessage = intent.getStringExtra("Message");

            if (TextUtils.isEmpty(errorMessage))
            {
                errorMessage = getString(R.string.payment_canceled);
            }

            AlertDialog.Builder errorDialog = new AlertDialog.Builder(appContext);
            errorDialog.setTitle(R.string.error);
            errorDialog.setMessage(errorMessage);
            errorDialog.setPositiveButton(R.string.ok, null);
            errorDialog.show();
        }

    }

    /**
     * Login-based payment: onPreExecute shows the dialog, doInBackground runs the purchase and
     * confirmation off the main thread, and onPostExecute records the result and moves on or shows
     * an error.
     */
    public class PaymentTask extends AsyncTask
    {

        /**
         * Hold the encoded username, the encrypted password and the parsed authentication type for
         * the purchase and the confirmation calls that follow it.
         */
        public String hashedUsername, encryptedPassword;
        public int authType;

        @Override
        public void onPreExecute()
        {
            loadingDialog = ProgressDialog.show(getAppContext(ProductElectronicActivity.this), null, getString(R.string.processing), true, false);
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            return transFormAction((String[]) params);
        }

        public Boolean transFormAction(String... obj)
        {
            try
            {

                hashedUsername = obj[0];
                try
                {
                    // The username is sent as FrameCodec's string form of its UTF-8 bytes; if
                    // encoding throws, the plain value stays in the field.
                    hashedUsername = FrameCodec.bytesToString(hashedUsername.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e0)
                {
                }

                encryptedPassword = obj[1];
                try
                {
                    // The password is sent encrypted; if Encryptor throws InvalidInputException,
                    // the plain value stays in the field.
                    encryptedPassword = Encryptor.getInstance().encrypt(encryptedPassword);
                }
                catch (InvalidInputException e1)
                {
                }

                // A non-numeric third parameter throws here and falls into the outer catch, which
                // returns false.
                authType = Integer.parseInt(obj[2]);

                if (featureId != 2002)
                {
                    vouchers2 = new ArrayList<TimeWindow>();
                    TimeWindow tmWindow = new TimeWindow();
                    tmWindow.setEndTime(featureId);
                    tmWindow.setStartTime(product.Id);
                    vouchers2.add(tmWindow);
                }

                boolean paymentAccepted = false;
                ArrayList<Place2> spPayments = new ArrayList<Place2>();
                Place2 spSms = new Place2();
                // Unlike payWithWallet, this entry carries the master wallet id through
                // setEndTime, uses accuracy 1 and sets no priority.
                spSms.setEndTime(masterWalletId);
                spSms.setAccuracy(1);
                spSms.setLatitude(product.OriginalPrice + markup);
                spSms.setLongitude(product.OriginalPrice + markup);
                spPayments.add(spSms);

                final String smsPayment = AppUtils.buildPaymentXml(spPayments);
                long accountId = 0;

                // The VIVA environment uses the session's account; any other environment uses the
                // account stored for that environment key.
                if (environmentKey.equalsIgnoreCase("VIVA"))
                {
                    accountId = UserSession.getAccountId(getAppContext(ProductElectronicActivity.this));
                }
                else
                {
                    accountId = VivaRepository.getInstance(getAppContext(ProductElectronicActivity.this)).getStoredAccount(environmentKey);
                }

                // The same payProduct and buyProduct split as in payWithWallet, but with the
                // login's credentials and type, and with taxHolder in place of payAmountHolder.
                if (product.ServiceId == 1)
                {
                    paymentAccepted = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).payProduct(hashedUsername
                        , encryptedPassword, authType, product.Id, 1, product.OriginalPrice, accountId, vouchers2, smsPayment, gsmNumber
                        , country.MallKey, requestHolder, refHolder, referenceHolder, taxHolder, paymentResult);
                }
                else
                {
                    //TopUp
                    paymentAccepted = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).buyProduct(hashedUsername
                        , encryptedPassword, authType, product.Id, accountId, vouchers2, smsPayment, gsmNumber
                        , requestHolder, refHolder, referenceHolder, taxHolder, paymentResult);

                }

                // An accepted purchase is saved locally with status 2 before its confirmation
                // runs; onPaymentResult later writes the final record.
                if (paymentAccepted)
                {
                    Transaction2 vTransact3 = Transaction2.createVoucher(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice
                        , balanceHolder.getText(), totalHolder.getText(), consumerHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 2);
                    VivaAppManager vivaAppManager = VivaAppManager.getInstance(getAppContext(ProductElectronicActivity.this));
                    vivaAppManager.insertLocalObject(vTransact3);
                }

                // Confirmation runs only after the server accepted the payment. Codes 192, 99, 98
                // and 88 are retried, and any other failure or a success returns at once.
                // retryTimes reaches 3 after the third failed call, so fetchPayment is called at
                // most three times.
                boolean result = false;
                int retryTimes = 0;
                //while re-try i.e. error code 192
                while (paymentAccepted && !result && retryTimes < 3)
                {
                    // Confirmation asks for the transaction by the reference now held in refHolder
                    // and passes all shared holders.
                    result = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).fetchPayment(hashedUsername, encryptedPassword, refHolder.getText(), refHolder, syncState, requestHolder
                        , amountHolder, billAmountHolder, feeHolder, extraHolder, transactionHolder, accountHolder, discountHolder, serviceFeeHolder, taxHolder, purchaseDate
                        , walletHolder, balanceHolder, chargeHolder, totalHolder, consumerHolder, listHolder, paymentResult);
                    if (!result
                        && (paymentResult.getCode() == 192 || paymentResult.getCode() == 99 || paymentResult.getCode() == 98 || paymentResult.getCode() == 88))
                    {
                        retryTimes++;
                    }
                    else
                    {
                        return result;
                    }
                }

                // Reached when the purchase was not accepted, which gives false, or after three
                // retryable failures in a row.
                return result;

            }
            catch (Exception ex)
            {
                // Any exception, including a failed cast or a parse error, counts as failure, and
                // the error dialog then shows whatever detail paymentResult holds.
                return false;
            }
        }

        @Override
        public void onPostExecute(Object object)
        {
            // The background result is a Boolean boxed as Object, so it is cast back before use.
            onPaymentResult((Boolean) object);
        }

        public void onPaymentResult(Boolean success)
        {
            super.onPostExecute(success);

            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

            // The final record depends on service and sale type: ServiceId 1 with a non-default
            // type gives a PIN record with the phone, ServiceId 1 with 2002 gives a voucher, and
            // any other service gives a top-up. All carry status 1.
            if (success)
            {

                Transaction2 vTransact = null;

                if (product.ServiceId == 1)
                {
                    //PIN
                    if (featureId != 2002)
                    {
                        vTransact = Transaction2.createPinDtu(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice, gsmNumber
                            , balanceHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);
                    }

                    else
                    {
                        vTransact = Transaction2.createVoucher(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice
                            , balanceHolder.getText(), totalHolder.getText(), consumerHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);

                    }

                }
                else
                {
                    //TopUp
                    vTransact = Transaction2.createTopup(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice, gsmNumber
                        , balanceHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);

                }

                VivaAppManager vivaAppManager = VivaAppManager.getInstance(getAppContext(ProductElectronicActivity.this));
                // Written with updateLocalObject, while the first record in transFormAction was
                // written with insertLocalObject.
                vivaAppManager.updateLocalObject(vTransact);

                // The details screen is opened with the confirmed reference, and this screen
                // closes.
                Intent intent = new Intent(getAppContext(ProductElectronicActivity.this), TransactionDetailsActivity.class);
                intent.putExtra("TransactionNumber", refHolder.getText());
                startActivity(intent);
                finish();
                finish();
            }
            else
            {
                AlertDialog.Builder faillDialog = new AlertDialog.Builder(getAppContext(ProductElectronicActivity.this));
                faillDialog.setTitle(R.string.error);
                faillDialog.setMessage(paymentResult.getDetail());
                faillDialog.setPositiveButton(R.string.ok, null);
                faillDialog.show();
            }

        }

    }

    public void pollTransaction(final String transactionNumber)
    {

        // The dialog is dismissed on the UI thread after the polling loop ends, whatever its
        // outcome.
        loadingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);

        new Thread(new Runnable()
        {
            public void run()
            {
                // paymentSucceeded is a field written on the background thread and read later
                // inside the UI runnable.
                paymentSucceeded = false;
                int retryTimes = 0;
                //while re-try i.e. error code 192
                while (!paymentSucceeded && retryTimes < 3)
                {
                    // Three retryable codes in a row, for example 192, 99 and 192, mean three
                    // calls, retryTimes reaching 3 and the loop ending with failure; a success or
                    // any other code stops at once.
                    paymentSucceeded = VivaAppManager.getInstanceForEnvironment(getAppContext(ProductElectronicActivity.this), environmentKey).fetchPayment(UserSession.getUsername(getAppContext(ProductElectronicActivity.this)), UserSession.getPassword(getAppContext(ProductElectronicActivity.this))
                        , TextUtils.isEmpty(transactionNumber) ? refHolder.getText() : transactionNumber, refHolder, syncState, requestHolder
                        , amountHolder, billAmountHolder, feeHolder, extraHolder, transactionHolder, accountHolder, discountHolder, serviceFeeHolder, taxHolder, purchaseDate
                        , walletHolder, balanceHolder, chargeHolder, totalHolder, consumerHolder, listHolder, paymentResult);
                    if (!paymentSucceeded
                        && (paymentResult.getCode() == 192 || paymentResult.getCode() == 99 || paymentResult.getCode() == 98 || paymentResult.getCode() == 88))
                    {
                        retryTimes++;
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        loadingDialog.dismiss();

                        // The same record choice as onPaymentResult: a PIN, voucher or top-up
                        // record with status 1, then the details screen for the reference.
                        if (paymentSucceeded)
                        {
                            Transaction2 vTransact2 = null;

                            if (product.ServiceId == 1)
                            {
                                //PIN
                                if (featureId != 2002)
                                {
                                    vTransact2 = Transaction2.createPinDtu(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice, gsmNumber
                                        , balanceHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);
                                }
                                else
                                {
                                    vTransact2 = Transaction2.createVoucher(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice
                                        , balanceHolder.getText(), totalHolder.getText(), consumerHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);
                                }

                            }
                            else
                            {
                                //TopUp
                                vTransact2 = Transaction2.createTopup(refHolder.getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice, gsmNumber
                                    , balanceHolder.getText(), purchaseDate, serviceFeeHolder.getDecimal(), 1);
                            }

                            VivaAppManager vivaMgr = VivaAppManager.getInstance(getAppContext(ProductElectronicActivity.this));
                            vivaMgr.updateLocalObject(vTransact2);

                            Intent intent = new Intent(getAppContext(ProductElectronicActivity.this), TransactionDetailsActivity.class);
                            intent.putExtra("TransactionNumber", refHolder.getText());
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            // The failure dialog shows the detail from the last fetchPayment call.
                            AlertDialog.Builder failDialog = new AlertDialog.Builder(getAppContext(ProductElectronicActivity.this));
                            failDialog.setTitle(R.string.failed);
                            failDialog.setMessage(paymentResult.getDetail());
                            failDialog.setPositiveButton(R.string.ok, null);
                            failDialog.show();
                        }

                    }
                });

            }
        }).start();

    }

    private void startPayRequest(String transactionNumber, String referenceNumber, double amount)
    {
        // The account is read from storage for the current environment key, while the online
        // payment screen itself is always told the environment "EMall".
        long accountId = VivaRepository.getInstance(appContext).getStoredAccount(environmentKey);

        Intent wabIntent = new Intent(appContext, OnlinePaymentActivity.class);
        wabIntent.putExtra("TransactionID", transactionNumber);
        wabIntent.putExtra("RefPaymentID", referenceNumber);
        wabIntent.putExtra("acc", accountId);
        wabIntent.putExtra("paymentMethod", "PayRequest");
        wabIntent.putExtra("EnvironmentKey", "EMall");
        wabIntent.putExtra("Amount", amount);
        // The result comes back as request 135, which confirms the transaction through
        // pollTransaction.
        startActivityForResult(wabIntent, 135);
    }


    private void showSadadAccountDialog(final String transactionNumber, final String referenceNumber, final double amount)
    {
        // The dialog's single field, 250 dp wide and centered, asks for the account username.
        LinearLayout layout = new LinearLayout(appContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final AppCompatEditText input = new AppCompatEditText(appContext);
        input.setWidth(AppUtils.dpToPx(appContext, 250));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine();
        input.setTextColor(ContextCompat.getColor(appContext, R.color.primaryColor));
        input.setHint(R.string.username);
        input.setSelection(0, input.length());
        input.setTextSize(15);

        layout.addView(input);
        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
        dialog.setTitle(R.string.sadad_olp_account);
        dialog.setView(layout);

        //the positive button gets its own click handler after show() so the dialog stays open on empty input
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);

        // Made non-cancelable on both the builder and the dialog, so only the buttons close it.
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        final Window window = alertDialog.getWindow();
        if (window != null)
        {
            // Asks for the soft keyboard to be visible when the dialog opens, so the user can type
            // straight away.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        alertDialog.show();
        // getButton returns the button only after show(), so this replacement listener must come
        // after it; it closes the dialog only when validation passes.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean pass = true;
                String username = input.getText().toString().trim();

                // An empty or all-space username marks the field with an error, and the dialog
                // stays open.
                if (TextUtils.isEmpty(username))
                {
                    input.setError(getString(R.string.Login_emptyusername));
                    pass = false;
                }

                if (pass)
                {
                    // The amount goes as String.valueOf(double), so 10.0 is sent as "10.0".
                    payOnline(transactionNumber, referenceNumber, username, String.valueOf(amount));
                    alertDialog.dismiss();
                }
            }
        });

    }

    private void payOnline(final String transactionNumber, final String referenceNumber, final String openBankingUser, final String amount)
    {

        // The dialog is dismissed on both success and failure before any result is shown.
        loadingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);

        VivaRepository vRepository = VivaRepository.getInstance(appContext);
        vRepository.initiatePayment(openBankingUser, referenceNumber, amount, new VivaRepository.ResultCallback2<PaymentResponse>()
        {
            @Override
            public void onResponse(int responseCode, PaymentResponse response)
            {

                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                // Only HTTP 200 with a body continues; any other code or a null body just closes
                // the dialog without a message.
                if (responseCode == 200 && response != null)
                {

                    // A ResponseCode of 0 opens the online payment screen at the bank URL from the
                    // response, with result code 135; any other code shows the server's
                    // ResponseMessage.
                    if (response.ResponseCode == 0)
                    {
                        Intent wabIntent = new Intent(getAppContext(ProductElectronicActivity.this), OnlinePaymentActivity.class);
                        wabIntent.putExtra("TransactionID", transactionNumber);
                        wabIntent.putExtra("RefPaymentID", referenceNumber);
                        wabIntent.putExtra("IssuingBankURL", response.IssuingBankURL);
                        wabIntent.putExtra("paymentMethod", "InitiatePayment");
                        wabIntent.putExtra("EnvironmentKey", "EMall");
                        startActivityForResult(wabIntent, 135);

                    }
                    else
                    {
                        AlertDialog.Builder banksDialog = new AlertDialog.Builder(getAppContext(ProductElectronicActivity.this));
                        banksDialog.setTitle(R.string.error);
                        banksDialog.setMessage(response.ResponseMessage);
                        banksDialog.setPositiveButton(R.string.ok, null);
                        banksDialog.show();
                    }

                }

            }

            @Override
            public void onFailure(Exception ce)
            {

                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                // A transport failure shows a short generic error toast.
                Toast.makeText(getAppContext(ProductElectronicActivity.this), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
