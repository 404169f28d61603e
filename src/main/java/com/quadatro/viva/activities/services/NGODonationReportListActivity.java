/*
 * Lists the current biller's donations in a searchable RecyclerView and opens
 * NGODonationReportDetailsActivity with the tapped donation. loadDonations takes the biller id
 * from a local wallet row or, failing that, from the session, then fetches the list. It either
 * hands the result to DonationAdapter or shows emptyText with a message, and that text doubles as
 * a retry button. The adapter keeps the full list plus a visible subset: the search box drives its
 * Filter, which narrows by campaign or NGO name, and clicks resolve positions against the visible
 * subset.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Donation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.view.MenuItemCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NGODonationReportListActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;

    public LinearLayoutManager layoutManager;
    public DonationAdapter adapter;
    /**
     * Holds the activity itself so anonymous listeners and callbacks can use it as a Context.
     */
    public Context context;
    /**
     * Same pattern as the details screen, so amounts look alike in list and report: at most two
     * decimals, with locale grouping.
     */
    public NumberFormat amountFormat = new DecimalFormat("####,###.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recyclerview_layout);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.donations);
        }

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.text_empty);
        emptyText.setVisibility(View.GONE);
        // Clears any compound drawable the layout sets, so the empty text starts without an icon
        // until setEmptyIcon adds one.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(context));
        // The position passed in comes from getAdapterPosition, which indexes visibleItems, so a
        // tap on a filtered list opens the donation actually shown in that row. The extra key
        // "Donation" matches the one the details screen reads.
        adapter = new DonationAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View v, int position) {
                Donation donation = adapter.getItem(position);
                Intent intent = new Intent(context, NGODonationReportDetailsActivity.class);
                intent.putExtra("Donation", donation);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        // The empty text is clickable at all times but only visible after an offline, error or
        // empty result, so it serves as a retry control.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDonations();
            }
        });

        loadDonations();
    }

    public final void loadDonations() {
        // When offline, a tappable refresh prompt with an icon is shown and the request is
        // skipped. The list keeps whatever it showed before.
        if (!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            setEmptyIcon(R.drawable.ic_refresh);
            return;
        } else {
            // Clears a refresh icon left by an earlier offline or failed attempt, since the
            // empty-result and failure messages below set no icon.
            setEmptyIcon(0);
        }

        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        long staffId = UserSession.getStaffId(context);

        // Only the first matching row's _id is read; the selection matches rows whose OwnerStoreID
        // column equals "1".
        Cursor cur = getContentResolver().query(WalletsContentProvider.contentUri, new String[]{"_id"},
                "OwnerStoreID =?", new String[]{"1"}, null);

        // Zero doubles as "no wallet found": a missing cursor, no row, or a stored _id of 0 all
        // fall back to the session staff id.
        long userId = 0;
        if (cur != null) {
            if (cur.moveToFirst()) {
                userId = cur.getLong(0);
            }
            cur.close();
        }

        // a wallet with OwnerStoreID 1 takes precedence over the session id
        long billerId = userId != 0 ? userId : staffId;

        VivaRepository repo = VivaRepository.getInstance(context);
        // Both callbacks hide the progress bar before choosing what to show.
        repo.getDonations(billerId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.error);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A successful but null or empty body shows the no-campaign message without a
                    // refresh icon, while an unsuccessful response invites a retry with the icon.
                    ArrayList<Donation> items = (ArrayList<Donation>) response.body();
                    if (items != null && items.size() > 0) {
                        // emptyText was already hidden before the request, so a non-empty result
                        // only needs the adapter updated. Search text typed earlier is not
                        // reapplied to the new list.
                        adapter.setItems(items);
                    } else {
                        emptyText.setText(R.string.msg_no_campaign);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyText.setText(R.string.msg_click_to_refresh);
                    emptyText.setVisibility(View.VISIBLE);
                    setEmptyIcon(R.drawable.ic_refresh);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Text changes and submits both run the same filter, so results update as the user types.
        // Returning false leaves the SearchView's own submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public class DonationAdapter extends RecyclerView.Adapter implements Filterable {

        /**
         * allItems holds every loaded donation and is the filter's only source. visibleItems is
         * what the RecyclerView shows and what row positions index.
         */
        public ArrayList<Donation> visibleItems, allItems;
        public RowClickListener itemClickListener;
        public SimpleDateFormat parseFormat, displayFormat;

        public class DonationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameView, statusView, paymentMethodView, transactionView, dateView, totalView;
            public RowClickListener clickListener;

            public DonationViewHolder(View itemView, RowClickListener listener) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_ServiceName);
                statusView = itemView.findViewById(R.id.tv_PaymentState);
                paymentMethodView = itemView.findViewById(R.id.tv_PaymentType);
                transactionView = itemView.findViewById(R.id.tv_TransNb);
                dateView = itemView.findViewById(R.id.tv_TransDate);
                totalView = itemView.findViewById(R.id.tv_Total);

                itemView.setOnClickListener(this);

                clickListener = listener;
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION occurs when the row is being removed, or the data just changed and
                // no layout has run yet; such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onRowClick(view, position);
                }
            }
        }

        public DonationAdapter(RowClickListener listener) {
            this.visibleItems = new ArrayList<>();
            allItems = new ArrayList<>();
            this.itemClickListener = listener;
            // Each adapter has its own formatters. bindDonation is their only user and runs from
            // onBindViewHolder.
            parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            displayFormat = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        }

        /**
         * Both fields get fresh lists, so a filter already running keeps reading the list it
         * started with.
         */
        public void setItems(ArrayList<Donation> items) {
            visibleItems = new ArrayList<>(items);
            allItems = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        private Filter filter;

        @Override
        public Filter getFilter() {
            // A single Filter is created lazily and reused, so successive queries all pass through
            // the same Filter instance.
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence criteria) {

                    // Filter runs performFiltering on a worker thread and publishResults on the
                    // main thread. This method therefore reads allItems once into source and
                    // builds a new list without touching visibleItems.
                    String charString = criteria.toString().toLowerCase(Locale.US);

                    FilterResults filterResults = new FilterResults();
                    ArrayList<Donation> source = allItems;

                    // Matching is a substring test on campaign or NGO name, both lowercased with
                    // Locale.US. The query "WIN" becomes "win" and keeps a campaign named "Winter
                    // Relief".
                    if (charString.toString().length() > 0) {
                        ArrayList<Donation> tempList = new ArrayList<>();
                        for (int i = 0, s = source.size(); i < s; i++) {
                            Donation r = source.get(i);
                            if (r.CampaignName.toLowerCase(Locale.US).contains(charString) || r.NGOName.toLowerCase(Locale.US).contains(charString)) {
                                tempList.add(r);
                            }
                        }

                        filterResults.count = tempList.size();
                        filterResults.values = tempList;

                    } else {

                        // An empty query returns the source list itself, not a copy, so clearing
                        // the search makes visibleItems and allItems the same list object.
                        synchronized (this) {
                            filterResults.values = source;
                            filterResults.count = source.size();
                        }
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults filterResults) {

                    // A search with no matches yields an empty list rather than null, so
                    // getItemCount and getItem never see a null list.
                    if (filterResults.values != null && filterResults.count > 0) {
                        visibleItems = (ArrayList<Donation>) filterResults.values;
                    } else {
                        visibleItems = new ArrayList<>();
                    }

                    DonationAdapter.this.notifyDataSetChanged();

                }
            };
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        public Donation getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DonationViewHolder holder = (DonationViewHolder) viewHolder;
            bindDonation(holder, position);
        }

        @Override
        public DonationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = View.inflate(viewGroup.getContext(), R.layout.transaction_others_row_layout, null);
            DonationViewHolder viewHolder = new DonationViewHolder(itemView, itemClickListener);
            return viewHolder;
        }

        /**
         * Rows are formatted the same way as the details screen. An unparseable or null DateTime
         * shows the current time, and a Total the formatter rejects is printed raw before the
         * currency symbol.
         */
        public void bindDonation(DonationViewHolder holder, int position) {
            Donation donation = visibleItems.get(position);
            holder.nameView.setText(donation.CampaignName);
            holder.statusView.setText(donation.StatusName);
            holder.paymentMethodView.setText(donation.PaymentMethodName);
            holder.transactionView.setText(donation.TransactionNb);
            Date date;
            try {
               date = parseFormat.parse(donation.DateTime);
            } catch (Exception e) {
                e.getMessage();
                date = new Date();
            }
            holder.dateView.setText(displayFormat.format(date));
            try {
                holder.totalView.setText(TextUtils.concat(amountFormat.format(donation.Total), " ", donation.CurrencySymbol));
            } catch (Exception e) {
                e.getMessage();
                holder.totalView.setText(TextUtils.concat(donation.Total + " ", donation.CurrencySymbol));
            }
        }

    }

    /**
     * A positive resource id puts that drawable on the left side and tints it by multiplying with
     * R.color.black_low. Zero or a negative id removes all four compound drawables.
     */
    private void setEmptyIcon(int resId) {
        if (resId > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            Drawable img = emptyText.getCompoundDrawables()[0];
            if (img != null) {
                img.setColorFilter(getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

}
