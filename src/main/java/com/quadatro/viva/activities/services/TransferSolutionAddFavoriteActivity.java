/*
 * Displays the user's own transfer offer and a running total, hosts a list of relevant offers, and
 * posts that list as interested submissions when Done is pressed. onCreate reads the intent
 * extras, picks the list variant from the direction, forces a 7-day tolerance filter and inserts
 * the fragment. The filter button opens the filter screen with request code 100, and
 * onActivityResult reloads the list with the returned filter. Every exit sets RESULT_OK, and
 * extraWithRequestData is true only after a successful post.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.customcontrols.TransferSolutionMySubSummaryControl;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.catalog.RelevantOffersFragment;

import java.math.BigDecimal;

public class TransferSolutionAddFavoriteActivity extends FilterActivity {
    public String submissionId;
    public RelevantOffersFragment listFragment;
    public FragmentTransaction fragmentTransaction;
    public FrameLayout frameParent;
    public TextView totalAmountText;

    /**
     * Running total shown in totalAmountText. It starts at requestAmount, is changed through
     * initAmount, subtractAmount and setAmount, and Done only proceeds while it is at most the
     * offer amount.
     */
    public BigDecimal amount;
    public MoneyTransferSolution.MyOffer myOffer;
    /**
     * Selects the list variant in onCreate: 2 and 1 differ only in the first newInstance argument,
     * and any other value, including the default 0, closes the screen.
     */
    public int direction;
    public double requestAmount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches the startActivityForResult call from the filter button, so results from
        // other requests or cancelled filters are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data == null) return;

            filter = data.getParcelableExtra("extraFilter");

            // The reload is skipped when the fragment is not attached, because the add transaction
            // in onCreate is only scheduled by commit.
            if (listFragment.isAdded())
                listFragment.reloadOffers(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the flag false, so the caller can tell that nothing
        // was posted.
        Intent dataForResult = new Intent();
        dataForResult.putExtra("extraWithRequestData", false);
        setResult(RESULT_OK, dataForResult);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_add_favorite);

        // Get submission id
        submissionId = getIntent().getStringExtra("extraSubmissionId");
        direction = getIntent().getIntExtra("direction", 0);
        myOffer = getIntent().getParcelableExtra("extraMySubmissionInfo");
        // Every amount display and the Done check read myOffer, so without it the screen closes
        // before any view is touched.
        if (myOffer == null) {
            finish();
            return;
        }

        requestAmount = getIntent().getDoubleExtra("extraMyRequestAmount", 0);

        // set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize views
        TransferSolutionMySubSummaryControl mySubSummary = findViewById(R.id.mySubSummary);
        frameParent = findViewById(R.id.fragment_parent);
        totalAmountText = findViewById(R.id.tvTotalAmount);

        // Display amount
        amount = new BigDecimal(requestAmount);
        totalAmountText.setText(formatAmount(amount.doubleValue(), myOffer.getCurrencyAbbreviation()));

        mySubSummary.bindOffer(myOffer);

        switch (direction) {
            case 2:
                listFragment = RelevantOffersFragment.newInstance(true, 1, submissionId);
                break;
            case 1:
                listFragment = RelevantOffersFragment.newInstance(false, 1, submissionId);
                break;
            default:
                finish();
                return;
        }

        // Force to tolerance filter
        filter = new MoneyTransferSolution.ToleranceFilter();
        ((MoneyTransferSolution.ToleranceFilter)filter).setToleranceDays(7);

        // Init and insert fragment
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(frameParent.getId(), listFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add filter button
        MenuItem filterItem = menu.add(0, R.id.btnFilterAction, 0, R.string.filter);
        filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_filter));

        // add color to it
        int color = ContextCompat.getColor(hostContext, R.color.transfer_money_solution_red);
        // Index 0 is the filter item only because it is added first to this menu.
        MenuItem item = menu.getItem(0);
        Drawable drawable = item.getIcon();
        // mutate keeps the red tint from spreading to other users of the same drawable.
        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        item.setIcon(drawable);

        // Add done button
        menu.add(0, R.id.btnDone, 1, R.string.menu_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.btnDone:
                // only go on while the total does not exceed the offer amount
                if (amount.doubleValue() <= myOffer.getAmount()) {
                    // Fire post interest
                    if (!AppUtils.isEmptyList(listFragment.getAdapterItems())) {
                        submitInterest(submissionId);
                    } else {
                        // An empty list closes the screen like Back, with no network call.
                        Intent dataForResult = new Intent();
                        dataForResult.putExtra("extraWithRequestData", false);
                        setResult(RESULT_OK, dataForResult);

                        finish();
                    }
                }

                break;
            case R.id.btnFilterAction:
                // Launch filter activity
                Intent i = new Intent(hostContext, TransferSolutionFilterActivity.class);
                i.putExtra("extraIsToleranceFilter", true);
                i.putExtra("extraFilter", (MoneyTransferSolution.ToleranceFilter)filter);
                startActivityForResult(i, 100);
                break;
        }

        // Every item except Home also reaches the superclass handler, including Done and Filter
        // after their work.
        return super.onOptionsItemSelected(item);
    }

    public final void submitInterest(String submissionId) {
        // Offline, only a toast is shown. No progress is shown and the activity stays open, so
        // Done can be retried.
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();

        MoneyTransferSolution.InterestedSubmissions postBody = new MoneyTransferSolution.InterestedSubmissions();
        postBody.setSubmissionId(submissionId);
        // The body carries the fragment's current items at tap time, so any later change to the
        // list does not affect this request.
        postBody.setSubmissionsXml(listFragment.getAdapterItems());

        ApiClientFactory.MoneyTransferApi service = ApiClientFactory.createDefaultRetrofit().create(ApiClientFactory.MoneyTransferApi.class);
        // Each callback dismisses progress first. A 2xx response returns the flag true, while a
        // failure or non-2xx response shows an error and finishes through AppUtils.
        service.postInterestedSubmissions(postBody).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                dismissProgress();

                AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error),
                        true
                );
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    dismissProgress();

                    // data to return
                    Intent dataForResult = new Intent();
                    dataForResult.putExtra("extraWithRequestData", true);
                    setResult(RESULT_OK, dataForResult);

                    finish();
                } else {
                    dismissProgress();

                    AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error),
                            true
                    );
                }
            }
        });
    }

    /**
     * Resets the total to the original request amount, discarding earlier subtractions.
     */
    public void initAmount() {
        amount = new BigDecimal(requestAmount);
        totalAmountText.setText(formatAmount(amount.doubleValue(), myOffer.getCurrencyAbbreviation()));
    }

    public void subtractAmount(double amount) {
        // The double is wrapped in an exact BigDecimal: 100 minus 30.5 gives 69.5. The total can
        // also go below zero, since nothing checks it.
        this.amount = this.amount.subtract(new BigDecimal(amount));

        totalAmountText.setText(formatAmount(this.amount.doubleValue(), myOffer.getCurrencyAbbreviation()));
    }

    /**
     * Stores the caller's BigDecimal reference as is and refreshes the label.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        totalAmountText.setText(formatAmount(amount.doubleValue(), myOffer.getCurrencyAbbreviation()));
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public double getOfferAmount() {
        return myOffer.getAmount();
    }

    public String formatAmount(double amount, String currencyAbbrev) {
        // The number goes through String.valueOf, is formatted by AppUtils with 2 decimals, and
        // gets the currency code after a space, so 69.5 with "EUR" ends in " EUR".
        return AppUtils.formatNumber(String.valueOf(amount), 2, true, true) + " " + currencyAbbrev;
    }
}
