/*
 * Shows a searchable list of fundraising campaigns loaded through VivaRepository and sends the
 * user to a campaign's details, its donation screen or the donation report list. onCreate wires
 * the views and adapter, then calls loadCampaigns, whose asynchronous callback either fills the
 * adapter or shows a message in emptyText. The adapter keeps the full list from the last load
 * beside the list it shows, and search text from the action bar runs through the adapter's Filter
 * to swap the shown list. Row and button clicks travel from the view holder back to the activity
 * as a view plus adapter position. Both donation paths first require an activated account and
 * otherwise offer UpgradeAccountActivity in a dialog.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Campaign;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.view.MenuItemCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NGOCampaignListActivity extends BaseActivity {

    public CampaignAdapter adapter;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public GridLayoutManager layoutManager;

    public Context context;

    /**
     * Groups digits in threes and prints at most two fraction digits, with no forced zeros, using
     * the default locale's symbols: 1234567.891 becomes "1,234,567.89" and 50.0 becomes "50".
     */
    public NumberFormat amountFormat = new DecimalFormat("####,###.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);

        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.fundraisers);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (TextView) findViewById(R.id.text_empty);

        // emptyText stays hidden and without an icon until loadCampaigns decides which message, if
        // any, to show.
        emptyText.setVisibility(View.GONE);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // A span count of 1 makes the grid a single-column vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // One listener serves both a tap on the row and a tap on its Donate button, and the
        // clicked view's id tells them apart.
        adapter = new CampaignAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                // The position indexes displayedCampaigns, so after a search it still points at
                // the campaign the user sees.
                Campaign selectedRecord = adapter.getCampaign(position);

                Intent singleRecordIntent;

                if (view.getId() == R.id.btnDonate) {
                    // Without an activated account the user gets a dialog instead of the donation
                    // screen.
                    if (!AppPreferences.getInstance(context).isAccountActivated()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle(R.string.donation);
                        builder.setMessage(R.string.activateaccount_message2);

                        builder.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intent = new Intent(context, UpgradeAccountActivity.class);
                                startActivityForResult(intent, 8194);
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, null);

                        builder.show();
                        // Returning here keeps the dialog path from also starting
                        // NGODonationActivity.
                        return;
                    }

                    singleRecordIntent = new Intent(context, NGODonationActivity.class);
                } else {
                    singleRecordIntent = new Intent(context, NGOCampaignDetailsActivity.class);
                }

                // Both target screens receive the selected campaign under the key "Campaign".
                singleRecordIntent.putExtra("Campaign", selectedRecord);
                startActivity(singleRecordIntent);
            }
        });

        recyclerView.setAdapter(adapter);

        // Tapping the message starts a new load, which is how the "click to refresh" and error
        // states retry.
        emptyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadCampaigns();
            }
        });

        loadCampaigns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);

        // Group 1, id 1: onOptionsItemSelected matches this item by the plain id 1 and shows it as
        // an action-bar icon.
        MenuItem item = menu.add(1, 1, 1, "Donation");
        item.setIcon(R.drawable.side_vivapay_new_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The search action view comes from the searchmenu layout inflated above.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the list while user is typing
                adapter.getFilter().filter(newText);
                // Returning false leaves SearchView's own handling of the event in place.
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
        // The result of the superclass call is ignored; this method reports every item as handled.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // The "Donation" item added in onCreateOptionsMenu: behind the same activation check,
            // it opens the donation report list.
            case 1:
                if (!AppPreferences.getInstance(context).isAccountActivated()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(R.string.donation);
                    builder.setMessage(R.string.activateaccount_message2);

                    builder.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(context, UpgradeAccountActivity.class);
                            startActivityForResult(intent, 8194);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, null);

                    builder.show();
                    return true;
                }

                Intent intent = new Intent(context, NGODonationReportListActivity.class);
                startActivity(intent);
                break;
        }

        return true;
    }

    // ============================================
    // Private Members
    // ============================================

    private void loadCampaigns() {
        // Offline: no request is sent; a toast appears and the tappable message gets a refresh
        // icon so the user can retry.
        if (!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();

            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            updateEmptyIcon(R.drawable.ic_refresh);
            return;
        }

        // Clears any refresh icon left from an earlier attempt, so the error and no-campaign
        // messages below appear without one.
        updateEmptyIcon(0);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        VivaRepository repo = VivaRepository.getInstance(context);
        // Runs asynchronously. Retrofit on Android delivers these callbacks on the main thread, so
        // they may touch the views directly.
        repo.getNgoCampaigns().enqueue(new Callback<ArrayList<Campaign>>() {
            @Override
            public void onFailure(Call<ArrayList<Campaign>> apiCall, Throwable t) {
                // On a transport failure the generic error text is shown without an icon; it is
                // still clickable and retries.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.error);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<ArrayList<Campaign>> apiCall, Response<ArrayList<Campaign>> response) {
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    ArrayList<Campaign> campaigns = response.body();

                    // A null or empty body shows the no-campaign message and leaves the adapter's
                    // list as it was.
                    if (campaigns != null && campaigns.size() > 0) {
                        adapter.setCampaigns(campaigns);
                    } else {
                        emptyText.setText(R.string.msg_no_campaign);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx response is treated as retryable and shows the refresh message and
                    // icon.
                    emptyText.setText(R.string.msg_click_to_refresh);
                    emptyText.setVisibility(View.VISIBLE);
                    updateEmptyIcon(R.drawable.ic_refresh);
                }
            }
        });
    }

    /**
     * A positive resource id puts that icon at the left of emptyText and tints it; zero or a
     * negative id removes all icons.
     */
    private void updateEmptyIcon(int iconResId) {
        if (iconResId > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            Drawable icon = emptyText.getCompoundDrawables()[0];

            if (icon != null) {
                // MULTIPLY blends the icon with the black_low color, darkening it rather than
                // replacing its shape.
                icon.setColorFilter(this.getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    // ============================================
    // Inner Classes
    // ============================================

    public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> implements Filterable {

        public RowClickListener clickListener;

        /**
         * displayedCampaigns is what gets bound and counted. allCampaigns is the unfiltered source
         * that every search starts from.
         */
        public ArrayList<Campaign> displayedCampaigns = new ArrayList<Campaign>();
        public ArrayList<Campaign> allCampaigns = new ArrayList<Campaign>();

        public CampaignAdapter(RowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public CampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.campaign_row, null);

            CampaignViewHolder holder = new CampaignViewHolder(v, clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(CampaignViewHolder holder, int position) {
            // Binds from the shown list, so positions here match getItemCount and getCampaign.
            Campaign campaign = displayedCampaigns.get(position);

            holder.titleView.setText(campaign.Title);
            holder.countryView.setText(campaign.CountryName);

            if (!TextUtils.isEmpty(campaign.Description)) {
                // Description is rendered as HTML markup, not as plain text.
                holder.descriptionView.setText(Html.fromHtml(campaign.Description));
            } else {
                holder.descriptionView.setText("");
            }

            //Set up progress bar
            holder.progressBar.setMax((int) (campaign.TargetAmount));
            // The casts drop fractions. With target 1000.75 and raised 250.9, max is 1000 and
            // progress is 250. A raised amount above the target shows a full bar.
            holder.progressBar.setProgress((int) campaign.RaisedAmount);

            // The placeholder shows until the preview image loads.
            ImageLoaderHolder.getInstance()
                    .load(campaign.ImagePreviewURL)
                    .placeholder(R.drawable.holder_thumb)
                    .into(holder.imageView);

            // With currency "USD" and 1234.5 raised, raisedAmount becomes "USD 1,234.5".
            // targetAmount is built the same way.
            String raisedAmount = campaign.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(campaign.RaisedAmount));
            String targetAmount = campaign.CurrencyAbbreviation.concat(" ").concat(amountFormat.format(campaign.TargetAmount));
            // donation_message is formatted with the raised amount as its first argument and the
            // target as its second.
            final Spannable donationText = new SpannableString(getString(R.string.donation_message, raisedAmount, targetAmount));

            // Bold and black cover the first raisedAmount.length() characters. They land on the
            // raised amount only when donation_message begins with its first argument.
            donationText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, raisedAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            donationText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, raisedAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.donationText.setText(donationText);
        }

        public Campaign getCampaign(int position) {
            return displayedCampaigns.get(position);
        }

        public void setCampaigns(ArrayList<Campaign> campaigns) {
            // Both lists are fresh copies, so a new load shows every campaign again even if search
            // text is still in the box.
            displayedCampaigns = new ArrayList<Campaign>(campaigns);

            allCampaigns = new ArrayList<Campaign>(campaigns);

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return displayedCampaigns.size();
        }

        /**
         * Created on first use and reused by every later search.
         */
        private Filter filter;

        @Override
        public Filter getFilter() {
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence charSequence) {
                    // Query and fields are lowercased with the same Locale.US, so matching ignores
                    // case the same way on both sides.
                    String query = charSequence.toString().toLowerCase(Locale.US);

                    FilterResults filterResults = new FilterResults();

                    // An empty query returns allCampaigns itself, so the shown list becomes the
                    // full list again.
                    if (query.toString().length() > 0) {
                        ArrayList<Campaign> filteredCampaigns = new ArrayList<Campaign>();

                        ArrayList<Campaign> source = allCampaigns;
                        int size = source.size();
                        // A campaign matches when the query is a substring of its NGO name or its
                        // title: "water" matches the title "Clean Water Fund".
                        for (int i = 0; i < size; ++i) {
                            Campaign campaign = source.get(i);

                            if (campaign.NGO.Name.toLowerCase(Locale.US).contains(query) || campaign.Title.toLowerCase(Locale.US).contains(query)) {
                                filteredCampaigns.add(campaign);
                            }
                        }

                        filterResults.count = filteredCampaigns.size();
                        filterResults.values = filteredCampaigns;

                    } else {
                        synchronized (this) {
                            // Here displayedCampaigns will share the same list object as
                            // allCampaigns rather than a copy.
                            filterResults.values = allCampaigns;
                            filterResults.count = allCampaigns.size();
                        }
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // With no matches an empty list is shown; emptyText is not used for this case.
                    if (filterResults.values != null && filterResults.count > 0) {
                        // Filter calls publishResults on the main thread, so the swap and notify
                        // happen where RecyclerView expects them.
                        displayedCampaigns = (ArrayList<Campaign>) filterResults.values;

                    } else {
                        displayedCampaigns = new ArrayList<Campaign>();
                    }

                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds one row's views and turns taps on the row or on its Donate button into
         * RowClickListener calls.
         */
        public class CampaignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public TextView countryView;
            public ImageView imageView;
            public TextView descriptionView;
            public ProgressBar progressBar;
            public TextView donationText;
            public AppCompatButton donateButton;

            public RowClickListener clickListener;

            public CampaignViewHolder(View v, RowClickListener clickListener) {
                super(v);

                titleView = (TextView) v.findViewById(R.id.tvTitle);
                countryView = (TextView) v.findViewById(R.id.tvCountry);
                imageView = (ImageView) v.findViewById(R.id.ivPreview);
                descriptionView = (TextView) v.findViewById(R.id.tvDescription);
                progressBar = (ProgressBar) v.findViewById(R.id.pgDonation);
                donationText = (TextView) v.findViewById(R.id.tvDonation);
                donateButton = (AppCompatButton) v.findViewById(R.id.btnDonate);

                // Doubles the bar's drawn height without changing its layout height.
                progressBar.setScaleY(2f);

                // The row and the button share this onClick, and the tapped view is passed on so
                // the activity can read its id.
                v.setOnClickListener(this);
                donateButton.setOnClickListener(this);

                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION while the adapter is changing, for example
                // between notifyDataSetChanged and the next layout. Such taps are dropped rather
                // than indexing the list.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onRowClick(v, position);
                }
            }
        }
    }
}
