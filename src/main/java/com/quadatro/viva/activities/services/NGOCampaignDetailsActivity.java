/*
 * Shows one donation campaign passed in the launching Intent under "Campaign", then fetches that
 * campaign's per-currency totals and adds one progress row per currency. The header, description
 * and cover image are bound in onCreate. The cover bitmap also goes to imageTarget, which stores
 * it and derives toolbar and scrim colours from a Palette. The donate button forwards the campaign
 * and the fetched currency list to NGODonationActivity for activated accounts, and otherwise
 * offers an upgrade. Being offline, a failed call or an empty currency list closes the screen
 * through onBackPressed.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NGOCampaignDetailsActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    // UI members
    public TextView countryView, descriptionView, mobileView, headerView;
    public TextView donationView, donorCountView;
    public ImageView previewImage;
    public AppBarLayout appBarLayout;
    public Toolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    public AppCompatButton donateButton;
    public LinearLayout currencyContainer;
    public ProgressBar donationProgress;

    // Variables

    public Campaign campaign;
    /**
     * Raw list of CampaignCurrency objects; it stays null until a successful currency response
     * assigns it, and the donate click passes whatever it holds at that moment.
     */
    public ArrayList currencies;
    public ProgressDialog loadingDialog;
    /**
     * Groups thousands by three and prints at most two decimals, dropping trailing zeros, using
     * the default locale's symbols: 12500.5 becomes "12,500.5" and 1000.0 becomes "1,000".
     */
    public NumberFormat amountFormat = new DecimalFormat("####,###.##");
    /**
     * Reads the campaign StartDate; parse(String) stops after the seconds field, so any extra
     * suffix after the seconds is ignored instead of failing.
     */
    public SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Produces abbreviated weekday, abbreviated month, two-digit day and four-digit year in the
     * default locale for the header line.
     */
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE MMM dd yyyy");
    public Bitmap previewBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaigndetails_activity);
        // hostContext comes from BaseActivity; it must be set here, before the click listener and
        // fetchCampaignCurrencies use it.
        hostContext = this;
        // Binding UI members
        toolbar = findViewById(R.id.toolbar);
        // Keeps the toolbar drawn above the collapsing content so the back arrow stays visible.
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        // Later lines read campaign fields with no null check, so the launching activity must
        // supply this extra.
        campaign = getIntent().getParcelableExtra("Campaign");
        appBarLayout = findViewById(R.id.appBarLayout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        appBarLayout.addOnOffsetChangedListener(this);
        countryView = findViewById(R.id.tvCountry);
        previewImage = findViewById(R.id.ivPreview);
        descriptionView = findViewById(R.id.tvDescription);
        mobileView = findViewById(R.id.tvMobile);
        headerView = findViewById(R.id.tvHeader);
        donateButton = findViewById(R.id.btnDonate);
        currencyContainer = findViewById(R.id.lyCurrency);
        // Configuring toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_primary);
            // Clearing the activity title leaves the collapsing toolbar's campaign title as the
            // only one shown.
            setTitle(null);
            if (collapsingToolbar != null) {
                collapsingToolbar.setTitle(campaign.Title);
            }
        }
        // Binding data
        countryView.setText(campaign.CountryName);
        // Description is rendered as HTML markup; an empty or null description leaves the layout's
        // own text in place.
        if (!TextUtils.isEmpty(campaign.Description)) {
            descriptionView.setText(Html.fromHtml(campaign.Description));
        }
        // Shows the placeholder straight away while the image loads into the view.
        ImageLoaderHolder.getInstance().load(campaign.ImagePreviewURL).placeholder(R.drawable.holder_thumb).into(previewImage);
        // A second load of the same URL delivers the bitmap to imageTarget; holding the Target in
        // a field keeps it referenced while Picasso loads.
        ImageLoaderHolder.getInstance().load(campaign.ImagePreviewURL).into(imageTarget);
        Date tempDate;
        try {
            // If StartDate cannot be parsed, the current time is used so the header still shows a
            // date.
            tempDate = isoDateFormat.parse(campaign.StartDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
            tempDate = new Date();
        }
        headerView.setText("Created at " + displayDateFormat.format(tempDate) + " | " + campaign.CategoryName);
        // Listening on UI Actions
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only activated accounts may open the donation screen; others get a dialog
                // pointing to the account upgrade.
                if (UserSession.getInstance(hostContext).isAccountActivated()) {
                    Intent donatIntent = new Intent(hostContext, NGODonationActivity.class);
                    donatIntent.putExtra("Campaign", campaign);
                    // currencies is the list fetched by fetchCampaignCurrencies;
                    // NGODonationActivity receives it alongside the campaign.
                    donatIntent.putParcelableArrayListExtra("CampaignCurrency", currencies);
                    startActivity(donatIntent);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostContext);
                    dialogBuilder.setTitle(R.string.donation);
                    dialogBuilder.setMessage(R.string.activateaccount_message2);
                    dialogBuilder.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(hostContext, UpgradeAccountActivity.class);
                            // Starts the upgrade screen with request code 8194.
                            startActivityForResult(i, 8194);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, null);
                    dialogBuilder.show();
                }
            }
        });
        // Runs after every view is bound, because the response callback inflates rows into
        // currencyContainer.
        fetchCampaignCurrencies();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true; only the home arrow triggers
        // an action.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
    }

    public final void fetchCampaignCurrencies() {
        // Being offline or roaming counts as no connection: the screen shows a toast and closes
        // before any request is made.
        if (!AppUtils.isOnlineNotRoaming(hostContext)) {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // An indeterminate, non-cancelable dialog blocks the screen until one of the two
            // callbacks dismisses it.
            loadingDialog = ProgressDialog.show(hostContext, null, getString(R.string.processing), true, false);
            VivaRepository repository = VivaRepository.getInstance(hostContext);
            Call call = repository.getCampaignCurrencies(campaign.Id);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // If the activity is already finishing, the callback returns before touching
                    // the dialog or starting another back navigation.
                    if (NGOCampaignDetailsActivity.this.isFinishing())
                        return;
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (NGOCampaignDetailsActivity.this.isFinishing())
                        return;
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The body is cast unchecked; each element is cast to CampaignCurrency
                        // later, in addCurrencyRows.
                        currencies = (ArrayList) response.body();
                        // A null or empty currency list is treated like a failed request, so the
                        // campaign never shows without at least one row.
                        if (currencies != null && currencies.size() > 0) {
                            addCurrencyRows(currencies);
                        } else {
                            Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    } else {
                        Toast.makeText(hostContext, R.string.msg_try_again, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            });
        }
    }

    public final Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A non-null bitmap replaces the placeholder and is stored before applyCoverPalette
            // runs, since that method reads previewBitmap.
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
                previewBitmap = bitmap;
                applyCoverPalette();
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    private void applyCoverPalette() {
        if (previewBitmap != null) {
            // Palette generation runs in the background and onGenerated delivers the colours back
            // on the main thread.
            Palette.from(previewBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette p) {
                    // The dominant swatch sets the base colour; the status bar scrim uses the dark
                    // vibrant colour and the content scrim the muted colour, each falling back to
                    // the dominant colour when absent.
                    Palette.Swatch swatch = p.getDominantSwatch();
                    if (swatch != null) {
                        int mainColor = swatch.getRgb();
                        collapsingToolbar.setBackgroundColor(mainColor);
                        collapsingToolbar.setStatusBarScrimColor(p.getDarkVibrantColor(mainColor));
                        collapsingToolbar.setContentScrimColor(p.getMutedColor(mainColor));
                        toolbar.setTitleTextColor(swatch.getTitleTextColor());
                        tintBackIcon(p.getMutedColor(mainColor));
                    } else {
                        // Without a dominant swatch all three colours fall back to primaryColor,
                        // and the title colour and back icon keep their current values.
                        int defaultColor = getResources().getColor(R.color.primaryColor);
                        collapsingToolbar.setBackgroundColor(defaultColor);
                        collapsingToolbar.setStatusBarScrimColor(defaultColor);
                        collapsingToolbar.setContentScrimColor(defaultColor);
                    }
                }
            });
        } else if (collapsingToolbar != null) {
            // Reached only when no bitmap is stored; it applies the same primaryColor fallback.
            int defaultColor = getResources().getColor(R.color.primaryColor);
            collapsingToolbar.setBackgroundColor(defaultColor);
            collapsingToolbar.setStatusBarScrimColor(defaultColor);
            collapsingToolbar.setContentScrimColor(defaultColor);
        }
    }

    public void tintBackIcon(int mutedColor) {
        // Requires ic_back_primary to be a LayerDrawable whose layer with id backcolor is a
        // GradientDrawable; any other shape throws on the casts.
        LayerDrawable upArrow = (LayerDrawable) ContextCompat.getDrawable(hostContext, R.drawable.ic_back_primary);
        GradientDrawable shape = (GradientDrawable) upArrow
                .findDrawableByLayerId(R.id.backcolor);
        // Recolours only the background layer behind the arrow, to the muted palette colour.
        shape.setColor(mutedColor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    public final void addCurrencyRows(ArrayList currencies) {

        for (Object currencyObject : currencies) {
            CampaignCurrency currency = (CampaignCurrency) currencyObject;
            View currencyView = getLayoutInflater().inflate(R.layout.donate_currency_row, null);

            // These fields are overwritten on each pass, so after the loop they point at the last
            // row's views.
            donationProgress = (ProgressBar) currencyView.findViewById(R.id.pgDonation);
            donationView = currencyView.findViewById(R.id.tvDonation);
            donorCountView = currencyView.findViewById(R.id.tvCount);
            donorCountView.setText(currency.DonationsCount + " donors");
            donorCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heartbeat, 0, 0, 0);
            // Amounts are truncated to int for the bar: a target of 999.99 with 500.75 raised
            // gives max 999 and progress 500.
            donationProgress.setMax((int) currency.TargetAmount);
            donationProgress.setProgress((int) currency.RaisedAmount);
            String raisedAmount = currency.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(currency.RaisedAmount));
            String targetAmount = currency.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(currency.TargetAmount));
            Spannable currencyString = new SpannableString(getString(R.string.donation_message, raisedAmount, targetAmount));
            // Bold black styling covers the first raisedAmount.length() characters, which assumes
            // the formatted message begins with the raised amount.
            currencyString.setSpan(new StyleSpan(Typeface.BOLD), 0, raisedAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currencyString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, raisedAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int end = currencyString.toString().length();
            // The red span covers the target amount plus the five characters before it, assuming
            // the target ends the message; for a 30-character message and target "USD 1,000" (9
            // chars), start = 30 - 9 - 5 = 16, so characters 16 to 29 turn red.
            int start = end - targetAmount.length() - 5;
            currencyString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            donationView.setText(currencyString);
            // Stretches the bar vertically to twice its height.
            donationProgress.setScaleY(2f);
            currencyContainer.addView(currencyView);
        }
    }


}
