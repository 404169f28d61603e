/*
 * Lists the user's transfer submissions that have at least one favorite, and lets the user open
 * any of them in TransferSolutionMyFavoritesActivity. loadFavorisedOffers fetches the submissions
 * from the Retrofit TransferSolutionService using the session token. It turns each one into a
 * MyOffer, keeps those with a positive favorite count, and hands the shared offers list to
 * OfferAdapter. OfferAdapter draws each row with alternating background colors, a formatted amount
 * and optional country flags, and passes taps back through RowClickListener. When the opened
 * screen returns RESULT_OK, the list is reloaded and RESULT_OK is passed on to this activity's own
 * caller.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.BaseListAdapter;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution.MyOffer;
import com.quadatro.viva.model.MoneyTransferSolution.ReturnedSubmission;
import com.quadatro.viva.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransferSolutionFavorisedActivity extends BaseActivity {

    /**
     * Used by startActivityForResult in the row click handler and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    public RecyclerView mRecyclerView;
    public TextView emptyView;
    public OfferAdapter adapter;
    /**
     * This one list instance is given to the adapter at construction, cleared and refilled in
     * place by each load, then passed to setItems.
     */
    public List<MyOffer> offers = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_favorised);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = findViewById(R.id.favorisedRecyclerView);
        emptyView = findViewById(R.id.tvEmpty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the still-empty offers list, so nothing is drawn until a load
        // succeeds.
        adapter = new OfferAdapter(hostContext, offers);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL));
        // The listener is set before any data arrives, so holders built later in
        // onCreateViewHolder receive it through rowClickListener.
        adapter.setRowClickListener(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                MyOffer myOffer = adapter.getItem(position);
                Intent intent = new Intent(hostContext, TransferSolutionMyFavoritesActivity.class);
                intent.putExtra("extraMode", 101);
                intent.putExtra("extraMySubmissionInfo", myOffer);
                // The extraFromCountry extra is added only when the from-country id equals 117;
                // for any other id the extra is absent rather than false.
                if (myOffer.getFromCountryId() == 117) {
                    intent.putExtra("extraFromCountry", true);
                }
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // Without an active session no request is made and the list simply stays empty.
        if (sessionManager.isSessionActive()) {
            loadFavorisedOffers();
        }

    }

    public final void loadFavorisedOffers() {
        if (QuadatroApplication.getInstance().isNetConnected()) {
            showProgress();
            ApiClient.TransferSolutionService service =
                    ApiClient.createDefaultRetrofit().create(ApiClient.TransferSolutionService.class);
            Call<ArrayList<ReturnedSubmission>> call = service.getFavorisedSubmissions(UserSession.getToken(hostContext));
            call.enqueue(new Callback<ArrayList<ReturnedSubmission>>() {
                @Override
                public void onResponse(Call<ArrayList<ReturnedSubmission>> call, Response<ArrayList<ReturnedSubmission>> response) {
                    // A non-successful HTTP status takes the else branch, which shows the parsed
                    // error message in a toast and keeps the activity open.
                    if (response.isSuccessful()) {
                        // Clearing first makes a reload after onActivityResult replace the rows
                        // instead of appending duplicates.
                        offers.clear();
                        ArrayList<ReturnedSubmission> returnedSubmissions = response.body();

                        // An empty result shows the no-data message and finishes the activity, the
                        // same as when every item is filtered out below.
                        if (!AppUtils.isEmptyList(returnedSubmissions)) {
                            for (ReturnedSubmission r : returnedSubmissions) {
                                MyOffer myOffer = new MyOffer();
                                myOffer.setId(r.getId());
                                myOffer.setAmount(r.getAmount());
                                myOffer.setFromCountryName(r.getFromCountryName());
                                myOffer.setFromCountryId(r.getFromCountryId());
                                myOffer.setToCountryName(r.getToCountryName());
                                myOffer.setCurrencyAbbreviation(r.getCurrencyAbreviation());
                                myOffer.setDueDate(r.getDueDateTime());
                                myOffer.setFavorisedSubmissionNb(r.getFavorisedSubmissionNb());
                                myOffer.setStatusName(r.getOwnerStatusDesc());
                                myOffer.setFromCountryIso2(r.getFromIsoCode2());
                                myOffer.setToCountryIso2(r.getToIsoCode2());
                                // Called after setDueDate, because bindOffer displays
                                // getFormalDueDate rather than the raw due date.
                                myOffer.refreshFormalDueDate();
                                // Submissions with a null or zero favorite count are dropped; for
                                // example, counts 3, 0 and null keep only the first.
                                if (r.getFavorisedSubmissionNb() != null && r.getFavorisedSubmissionNb() > 0)
                                    offers.add(myOffer);
                            }
                            // If the filter removed every submission, this is treated like an
                            // empty response.
                            if (offers.size() > 0) {
                                adapter.setItems(offers);
                                dismissProgress();
                            } else {
                                dismissProgress();
                                AppUtils.showErrorAndFinish(activity, getString(R.string.no_data_found), true);
                            }
                        } else {
                            dismissProgress();
                            AppUtils.showErrorAndFinish(activity, getString(R.string.no_data_found), true);
                        }
                    } else {
                        dismissProgress();
                        Toast.makeText(hostContext, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<ReturnedSubmission>> call, Throwable t) {
                    // On a transport failure the progress is dismissed and offers keeps whatever
                    // it held before.
                    dismissProgress();
                    Toast.makeText(hostContext, R.string.occured_error, Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // With no connection, only a toast is shown and no request is sent.
            Toast.makeText(hostContext, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // There is no break after this case, and the method returns true for every item, not
            // only for home.
            case android.R.id.home:
                // Override the default behaviour when Up button is pressed.
                onBackPressed();
        }
        return true;
    }


    /**
     * Binds MyOffer items to rows of custom_transfer_solution_my_offers_item and forwards
     * container taps to the adapter's RowClickListener.
     */
    public static class OfferAdapter extends BaseListAdapter<MyOffer, OfferAdapter.OfferViewHolder> {


        public OfferAdapter(Context context, List<MyOffer> items) {
            super(context, items);
        }


        @Override
        public void onBindViewHolder(final OfferViewHolder holder, final int position) {
            bindOffer(holder, position);


        }

        @Override
        public void onViewRecycled(OfferViewHolder holder) {
            // Goes through unbindOffer, which clears the long-click listener and then still runs
            // the base class recycling.
            unbindOffer(holder);
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View root = inflater.inflate(R.layout.custom_transfer_solution_my_offers_item, parent, false);

            OfferViewHolder favorisedViewHolder = new OfferViewHolder(root, rowClickListener);
            // Stores the holder on the root view so code holding only the view can reach its
            // holder.
            root.setTag(favorisedViewHolder);
            return favorisedViewHolder;
        }

        public void bindOffer(final OfferViewHolder holder, final int position) {


            // Rows alternate by position: position 0 gets the card color, position 1 white,
            // position 2 card again.
            if (position % 2 == 0) {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.card));

            } else {
                holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            final MyOffer offer = items.get(position);
            // The amount is formatted through AppUtils.formatNumber with 2 as the digit argument,
            // then joined with a space and the currency abbreviation.
            String amount = AppUtils.formatNumber(String.valueOf(offer.getAmount()), 2, true, true);
            holder.dueDateView.setText(offer.getFormalDueDate());
            holder.amountView.setText(TextUtils.concat(amount, " ", offer.getCurrencyAbbreviation()));
            holder.fromCountryView.setText(offer.getFromCountryName());
            holder.toCountryView.setText(offer.getToCountryName());
            // Every row loaded by this activity has a count above zero, because the loader filters
            // out the rest.
            holder.favorisedNbView.setText(String.valueOf(offer.getFavorisedSubmissionNb()));
            // String.valueOf turns a null status name into the text "null" rather than throwing.
            holder.statusView.setText(String.valueOf(offer.getStatusName()));


            // The ISO code is lowercased with Locale.US so the flag lookup is not changed by the
            // device locale. The flag is hidden when the code is empty or has no flag. Visibility
            // is set in both branches because a recycled holder keeps the previous row's state.
            if (!TextUtils.isEmpty(offer.getFromCountryIso2()) && CountryFlags.getFlag(offer.getFromCountryIso2().toLowerCase(Locale.US)) != null) {
                holder.fromFlagView.setVisibility(View.VISIBLE);
                holder.fromFlagView.setImageResource(CountryFlags.getFlag(offer.getFromCountryIso2().toLowerCase(Locale.US)));
            } else {
                holder.fromFlagView.setVisibility(View.GONE);
            }

            // The destination flag follows the same rule as the source flag above.
            if (!TextUtils.isEmpty(offer.getToCountryIso2()) && CountryFlags.getFlag(offer.getToCountryIso2().toLowerCase(Locale.US)) != null) {
                holder.toFlagView.setVisibility(View.VISIBLE);
                holder.toFlagView.setImageResource(CountryFlags.getFlag(offer.getToCountryIso2().toLowerCase(Locale.US)));
            } else {
                holder.toFlagView.setVisibility(View.GONE);
            }


        }

        public void unbindOffer(OfferViewHolder holder) {
            // This clears any long-click listener left on the row view before the holder is
            // reused.
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

        /**
         * Looks up the row's views once at creation so bindOffer only sets values on them.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView dueDateView;
            public TextView amountView;
            public TextView fromCountryView;
            public TextView toCountryView;
            public TextView favorisedNbView;
            public TextView statusView;
            public LinearLayout container;
            public LinearLayout favorisedLayout;
            public RowClickListener clickListener;
            public ImageView fromFlagView;
            public ImageView toFlagView;

            public OfferViewHolder(View itemView, RowClickListener rowClickListener) {
                super(itemView);
                container = itemView.findViewById(R.id.parent);
                amountView = itemView.findViewById(R.id.amount);
                dueDateView = itemView.findViewById(R.id.dueDate);
                fromCountryView = itemView.findViewById(R.id.sendedCountry);
                toCountryView = itemView.findViewById(R.id.rcvCountry);
                statusView = itemView.findViewById(R.id.tvStatus);
                favorisedLayout = itemView.findViewById(R.id.layoutFavorised);
                favorisedNbView = itemView.findViewById(R.id.tvFavorisedNb);
                fromFlagView = itemView.findViewById(R.id.fromCountryFlag);
                toFlagView = itemView.findViewById(R.id.toCountryFlag);
                // Forced visible on every row of this list, so the favorite count set in bindOffer
                // is always shown.
                favorisedLayout.setVisibility(View.VISIBLE);
                clickListener = rowClickListener;
                // Only the container view handles taps, so clicks go through onClick below rather
                // than through itemView.
                container.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the tap happens, so it matches the adapter's
                    // current item order.
                    clickListener.onRowClick(v, getAdapterPosition());
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the opened screen reports RESULT_OK, and that result is then
        // passed on to this activity's caller.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadFavorisedOffers();
                setResult(RESULT_OK);
            }
        }
    }


}
