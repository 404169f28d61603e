/*
 * Shows the offers tied to the user's own money-transfer submission in one of two modes: 100 lists
 * the user's favorites and 101 lists who favorited that submission. onCreate reads the submission
 * and mode from the intent, wires the views and either loads offers or, in mode 100 with no
 * favorites yet, opens the add-favorite screen first. loadOffers fetches the list asynchronously,
 * copies each returned submission into a MyOffer, sums the converted amounts into totalAmount and
 * hands the list to OfferAdapter. Returning from the add-favorite or agreement screens resets the
 * total and reloads, because loadOffers only ever adds to totalAmount.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.media.BaseListAdapter;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.customcontrols.TransferSolutionMySubSummaryControl;
import com.quadatro.viva.fragments.Balbale.EndlessScrollListener;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransferSolutionMyFavoritesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Summary card for mySubmission; it is rebound when an agreement comes back as fully agreed.
     */
    public TransferSolutionMySubSummaryControl summaryControl;
    public MoneyTransferSolution.MyOffer mySubmission;
    /**
     * Read from the intent in onCreate; only 100 and 101 survive there, and every mode check below
     * treats anything other than 100 as 101.
     */
    public int mode;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView offersRecyclerView;
    public RobotoTextView emptyText;
    /**
     * Holds the MyOffer rows built in loadOffers; the adapter is built on this same list, and it
     * is cleared before each successful reload.
     */
    public ArrayList offers = new ArrayList<>();
    public TextView totalAmountText;
    public LinearLayout totalAmountLayout;
    public TextView emptyTextView;
    public LinearLayout offersLayout;
    public OfferAdapter adapter;
    /**
     * Running sum of the converted amounts of the loaded offers; it must be set to zero before
     * each loadOffers call, or reloads add onto the old sum.
     */
    public BigDecimal totalAmount;
    public boolean fromCountry;
    /**
     * Starts from the intent extra (default true) and becomes true once the add-favorite screen
     * reports new request data; while false, backing out of that screen closes this one.
     */
    public boolean hasFavorites;

    @Override
    public void onRefresh() {
        // The spinner is turned off at once; loadOffers shows its own progress dialog instead.
        refreshLayout.setRefreshing(false);
        loadOffers(mySubmission.getId());
        // Retrofit's enqueue delivers its callback later, so this reset still happens before the
        // new response adds into the total.
        totalAmount = new BigDecimal(0);
    }

    /**
     * Formats the amount through AppUtils.formatNumber and appends the currency code after a
     * space.
     */
    public String formatAmount(double amount, String currency) {
        return AppUtils.formatNumber(String.valueOf(amount), 2, true, true) + " " + currency;
    }

    /**
     * Without a connection the offer list is hidden and the empty text shown, with no request made
     * and totalAmount left as it was.
     */
    public final void loadOffers(String submissionId) {
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            offersLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        showProgress();
        ApiClientFactory.MoneyTransferApi moneyTransferApi = ApiClientFactory.createDefaultRetrofit().create(ApiClientFactory.MoneyTransferApi.class);
        Call<ArrayList<MoneyTransferSolution.ReturnedSubmission>> call;
        // Mode 100 asks for the user's favorites for this submission, keyed by user id and
        // submission id; any other mode asks who favorited mySubmission, and the argument is not
        // used in that branch.
        if (mode == 100)
            call = moneyTransferApi.getMyFavorites(UserSession.getUserId(hostContext), submissionId); // submission id
        else
            call = moneyTransferApi.getWhoFavoritedMe(mySubmission.getId()); // submission id
        call.enqueue(new Callback<ArrayList<MoneyTransferSolution.ReturnedSubmission>>() {
            @Override
            public void onFailure(Call call, Throwable error) {
                dismissProgress();
                emptyText.setVisibility(View.VISIBLE);
                // Any network failure shows the error and ends the screen through
                // showErrorAndFinish.
                AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error), true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ArrayList result = (ArrayList) response.body();
                    dismissProgress();

                    // The old rows are dropped only on a successful response, so a failed request
                    // leaves the previous list in place until the screen finishes.
                    offers.clear();
                    if (!AppUtils.isEmptyList(result)) {
                        MoneyTransferSolution.MyOffer offer = new MoneyTransferSolution.MyOffer();
                        for (int i = 0; i < result.size(); i++) {
                            MoneyTransferSolution.ReturnedSubmission returnedOffer = (MoneyTransferSolution.ReturnedSubmission) result.get(i);
                            // Each returned submission gets its own MyOffer, because offers keeps
                            // a reference to every object added.
                            offer = new MoneyTransferSolution.MyOffer();
                            offer.setId(returnedOffer.getId());
                            offer.setAmount(returnedOffer.getAmount());
                            offer.setFromCountryName(returnedOffer.getFromCountryName());
                            offer.setFromCountryId(returnedOffer.getFromCountryId());
                            offer.setToCountryName(returnedOffer.getToCountryName());
                            offer.setCurrencyAbbreviation(returnedOffer.getCurrencyAbreviation());
                            offer.setDueDate(returnedOffer.getDueDateTime());
                            offer.setAppConvertedAmount(returnedOffer.getAppConvertedAmount());
                            offer.setOwnerStatusId(returnedOffer.getOwnerStatusId());
                            offer.setPartnerStatusId(returnedOffer.getPartnerStatusId());
                            offer.setStatusName(returnedOffer.getOwnerStatusDesc());
                            offer.setChatGroupId(returnedOffer.getChatGroupId());
                            offer.setFromCountryIso2(returnedOffer.getFromIsoCode2());
                            offer.setToCountryIso2(returnedOffer.getToIsoCode2());

                            // Runs after the due date is set, since the formatted date comes from
                            // it.
                            offer.refreshFormalDueDate();

                            offers.add(offer);

                            emptyTextView.setVisibility(View.GONE);
                            offersLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);

                            // Adds each offer's converted amount to the running total; for
                            // example, two offers of 100.5 and 49.5 make 150, which is shown below
                            // in mySubmission's currency, not each offer's.
                            totalAmount = totalAmount.add(new BigDecimal(offer.getAppConvertedAmount().doubleValue()));
                        }

                        // A new adapter is built on each load over the shared offers list.
                        adapter = new OfferAdapter(hostContext, offers, fromCountry);

                        offersRecyclerView.setAdapter(adapter);

                        // Holders capture the adapter's click listener when they are created, so
                        // it is set right after setAdapter and before the RecyclerView lays out
                        // rows.
                        adapter.setRowClickListener(new RowClickListener() {
                            @Override
                            public void onRowClick(View view, int position) {
                                Intent i = new Intent(hostContext, TransferSolutionAgreementProcessActivity.class);
                                i.putExtra("extraMySubmissionInfo", mySubmission);
                                // The clicked MyOffer is sent as a Parcelable with the user's own
                                // submission; request code 1 routes the result to the reload
                                // branch of onActivityResult.
                                i.putExtra("extraPartnerSubmissionInfo", (Parcelable) adapter.getItem(position));
                                if (mode != 100)
                                    i.putExtra("extraIsFavorite", false);
                                startActivityForResult(i, 1);
                            }
                        });
                    } else {
                        offersLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_data_found);
                    }

                    // Runs for both empty and non-empty results; an empty list shows whatever
                    // totalAmount held before this load, zero after the usual reset.
                    totalAmountText.setText(formatAmount(totalAmount.doubleValue(), mySubmission.getCurrencyAbbreviation()));
                } else {
                    dismissProgress();
                    emptyTextView.setVisibility(View.VISIBLE);
                    offersLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error), true);
                }
            }
        });
    }

    /**
     * Direction is 1 when offers are shown by source country and 2 otherwise; the current total
     * goes along as the request amount, so it reflects the last completed load.
     */
    public void openAddFavorite() {
        Intent i = new Intent(this, TransferSolutionAddFavoriteActivity.class);
        i.putExtra("direction", (fromCountry) ? 1 : 2);
        i.putExtra("extraSubmissionId", mySubmission.getId());
        i.putExtra("extraMySubmissionInfo", mySubmission);
        i.putExtra("extraMyRequestAmount", totalAmount.doubleValue());
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 comes back from the add-favorite screen; request 1 from the agreement screen
        // opened by a row click.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Only a result that carries new request data reloads; setResult passes the change
                // on to whoever opened this screen.
                if (data != null && data.getBooleanExtra("extraWithRequestData", false)) {
                    totalAmount = new BigDecimal(0);
                    loadOffers(mySubmission.getId());
                    setResult(RESULT_OK);
                    hasFavorites = true;
                } else
                    if (!hasFavorites)
                        finish();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                totalAmount = new BigDecimal(0);
                loadOffers(mySubmission.getId());
                setResult(RESULT_OK);
                // A full agreement marks the local submission as RESERVED and redraws the summary
                // without waiting for the server.
                if (data != null && data.getBooleanExtra("extraTotallyAgreed", false)) {
                    mySubmission.setStatusName(MoneyTransferSolution.SubmissionStatus.RESERVED.getName());
                    summaryControl.bindOffer(mySubmission);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_my_favorites);

        fromCountry = getIntent().getBooleanExtra("extraFromCountry", false);
        // Defaults to true, so callers that omit the extra go straight to loading.
        hasFavorites = getIntent().getBooleanExtra("extraHasFavorites", true);
        mySubmission = getIntent().getParcelableExtra("extraMySubmissionInfo");
        mode = getIntent().getIntExtra("extraMode", 100);
        // Unknown modes close the screen before any view is touched.
        if (mode != 100 && mode != 101) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        totalAmountLayout = findViewById(R.id.layoutTotalAmount);

        setSupportActionBar(toolbar);

        AppUtils.boldToolbarTitle(toolbar, activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Mode 100 titles the screen as the user's request and shows the total row; 101 hides
            // the total, since amounts are only summed for the user's own favorites.
            getSupportActionBar().setTitle((mode != 100 ? R.string.toolbar_title_favorised_me : R.string.my_request));
            if (mode == 100)
                totalAmountLayout.setVisibility(View.VISIBLE);
            else
                totalAmountLayout.setVisibility(View.GONE);
        }

        summaryControl = findViewById(R.id.mySubSummary);
        refreshLayout = findViewById(R.id.swipe_refresh_widget);
        emptyText = findViewById(R.id.text_empty);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        offersRecyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.tvEmptyText);
        offersLayout = findViewById(R.id.layoutOffers);

        // Both stay hidden until a load decides whether there are offers to show.
        emptyTextView.setVisibility(View.GONE);
        offersLayout.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false);
        offersRecyclerView.setLayoutManager(layoutManager);
        offersRecyclerView.addItemDecoration(new DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL));

        // Zeroed before the first load because loadOffers adds to it rather than assigning it.
        totalAmount = new BigDecimal(0);

        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        refreshLayout.setOnRefreshListener(this);

        // Used only to follow whether the list sits at the top; every offer arrives in one
        // response, so the end-of-list hooks have nothing to load.
        offersRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onReachedEnd() {

            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public void onAtTopChanged(boolean atTop) {
                // Pull-to-refresh is only allowed while the list is scrolled to the top
                if (atTop) {
                    refreshLayout.setEnabled(true);
                } else {
                    // A refresh already in progress keeps the layout enabled so scrolling cannot
                    // cut it off.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setEnabled(false);
                    }
                }
            }
        });

        // Bound from the intent's submission straight away, so the card shows even when loading
        // fails.
        summaryControl.bindOffer(mySubmission);

        if (QuadatroApplication.getInstance().isNetConnected()) {
            if (mode == 100) {
                // With no favorites yet, the add-favorite screen opens first and its result
                // decides whether this one loads or closes.
                if (hasFavorites)
                    loadOffers(mySubmission.getId());
                else
                    openAddFavorite();
            } else {
                loadOffers(mySubmission.getId());
            }
        } else {
            // Without a connection the only way out of the dialog is closing the screen.
            AppUtils.showAlertDialog(hostContext, null, getString(R.string.checkconnectionerror),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-favorite action exists only in mode 100, so openAddFavorite is reached from the
        // menu only there.
        if (mode == 100)
            getMenuInflater().inflate(R.menu.transfer_solution_favorite_submission_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Falls through to the superclass after opening the add-favorite screen, so the
            // selection is not reported as consumed here.
            case R.id.action_add_favorite:
                openAddFavorite();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds MyOffer rows, showing either the source or the destination country depending on the
     * flag given at construction.
     */
    public static class OfferAdapter extends BaseListAdapter<MoneyTransferSolution.MyOffer, OfferAdapter.OfferViewHolder> {
        public boolean showFromCountry;

        public OfferAdapter(Context context, List<MoneyTransferSolution.MyOffer> arr, boolean showFromCountry) {
            super(context, arr);

            this.showFromCountry = showFromCountry;
        }

        @Override
        public void onBindViewHolder(OfferViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(final OfferViewHolder holder, int position) {
            // Rows alternate colors by position: even rows such as 0 and 2 use the card color, odd
            // rows white.
            if (position % 2 == 0) {
                holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.card));
            } else {
                holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            MoneyTransferSolution.MyOffer offer = items.get(position);
            String amount = AppUtils.formatNumber(String.valueOf(offer.getAmount()), 2, true, true);
            holder.dueDateText.setText(offer.getFormalDueDate());
            holder.amountText.setText(TextUtils.concat(amount, " ", offer.getCurrencyAbbreviation()));
            // Both branches show the flag only when the ISO2 code is non-empty and CountryFlags
            // has an image for it; otherwise the flag is hidden so a recycled row does not keep
            // another country's flag.
            if (!showFromCountry) {
                holder.countryText.setText(offer.getToCountryName());
                if (!TextUtils.isEmpty(offer.getToCountryIso2()) && CountryFlags.getFlag(offer.getToCountryIso2()) != null) {
                    holder.flagImage.setVisibility(View.VISIBLE);
                    holder.flagImage.setImageResource(CountryFlags.getFlag(offer.getToCountryIso2()));
                } else {
                    holder.flagImage.setVisibility(View.GONE);
                }
            } else {
                holder.countryText.setText(offer.getFromCountryName());
                if (!TextUtils.isEmpty(offer.getFromCountryIso2()) && CountryFlags.getFlag(offer.getFromCountryIso2()) != null) {
                    holder.flagImage.setVisibility(View.VISIBLE);
                    holder.flagImage.setImageResource(CountryFlags.getFlag(offer.getFromCountryIso2()));
                } else {
                    holder.flagImage.setVisibility(View.GONE);
                }
            }
            // The favorite checkbox from the shared row layout is always hidden in this list.
            holder.favCheckBox.setVisibility(View.GONE);
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.custom_transfer_solution_relevant_offers_item, parent, false);
            // The holder gets the adapter's current row listener; a listener set after this holder
            // exists does not reach it.
            OfferViewHolder holder = new OfferViewHolder(view, rowClickListener);
            view.setTag(holder);
            return holder;
        }

        /**
         * Sends taps on the whole row to the listener with the holder's current adapter position.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout parentLayout;
            public TextView amountText;
            public TextView dueDateText;
            public TextView countryText;
            public CheckBox favCheckBox;
            public ImageView flagImage;
            public RowClickListener listener;

            public OfferViewHolder(View row, RowClickListener listener) {
                super(row);

                this.parentLayout = (LinearLayout) row.findViewById(R.id.parent);
                this.amountText = (TextView) row.findViewById(R.id.amount);
                this.dueDateText = (TextView) row.findViewById(R.id.dueDate);
                this.countryText = (TextView) row.findViewById(R.id.country);
                this.favCheckBox = (CheckBox) row.findViewById(R.id.chkFav);
                this.flagImage = (ImageView) row.findViewById(R.id.countryFlag);
                this.listener = listener;

                parentLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A holder created before any listener was set ignores taps.
                if (listener != null) {
                    listener.onRowClick(v, getAdapterPosition());
                }
            }
        }
    }

}
