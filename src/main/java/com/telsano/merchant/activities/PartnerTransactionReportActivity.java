/*
 * Shows a list of partner transactions for a date range, starting with today's range, and lets the
 * user narrow the loaded rows with a search box. onCreate builds the RecyclerView and its adapter
 * before the first load, because the load callback in onDateRangeSelected writes into both. Each
 * load from MerchantService replaces the shared transactions list, hands that list to the adapter,
 * and switches between the list and the empty-data view. The adapter draws its rows from its
 * filtered list. filterTransactions rebuilds that filtered list from the full item list on every
 * search keystroke, and an empty query restores every loaded row.
 */
package com.telsano.merchant.activities;

import app.cache.Colors;
import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.MerchantService;
import adapters.BaseAdapter2;
import adapters.ItemClickListener;
import app.transaction.filter.TransactionDateFilterActivity;
import app.transaction.filter2.DateTimeParser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsano.merchant.models.PartnerTransaction;

import java.util.ArrayList;
import java.util.List;

public class PartnerTransactionReportActivity extends TransactionDateFilterActivity
{
    /**
     * Hidden when a load returns no rows, with noDataView shown instead; shown again when a later
     * load brings rows.
     */
    public RecyclerView recyclerView;
    public TextView noDataView;

    public TransactionAdapter adapter;
    /**
     * Backing list handed to the adapter both in its constructor and again after each load; it is
     * cleared and refilled in place rather than replaced.
     */
    public ArrayList<PartnerTransaction> transactions = new ArrayList<>();

    @Override
    public void onDateRangeSelected(String fromDate, String toDate)
    {
        // Every load replaces the list completely. The fromDate and toDate values bound the range, and in
        // onCreate they are formatted with storageFormat.
        MerchantService.loadOnlineTransactions(activity, fromDate, toDate, true, new MerchantService.OnlineTransactionsCallback()
        {
            @Override
            public void onLoaded(ArrayList response)
            {
                // Both the activity list and the adapter are cleared before the empty check, so an
                // empty response leaves no rows from the previous range on screen.
                transactions.clear();
                adapter.clearItems();
                if (AppUtils.isListEmpty(response))
                {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // The response is copied into the shared list, and the adapter then receives
                    // that same list object.
                    transactions.addAll(response);
                    adapter.setItems(transactions);
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
                // Runs on both branches so the RecyclerView redraws after the clear even when
                // nothing was added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e)
            {
                // The exception's message is shown as it is; the dialog's button listener is
                // empty, so no action follows the alert.
                String message = e.getMessage();
                AppUtils.showAlertDialog(context, null, message, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_partner_transaction_report);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(ResourceIds.rv);
        noDataView = findViewById(ResourceIds.tvNoDataFound);

        // Vertical, non-reversed list with a divider drawn between rows.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The adapter must exist before the first onDateRangeSelected call below, since the load
        // callback calls adapter methods.
        adapter = new TransactionAdapter(context, transactions);
        recyclerView.setAdapter(adapter);

        String[] dateRange = AppUtils.getTodayRange(storageFormat);
        // The range is stored on the inherited dateRange field before the initial load, so that
        // field holds the range being loaded on first display.
        this.dateRange = dateRange;
        onDateRangeSelected(dateRange[0], dateRange[1]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Filter and rotate are added in code with orders NONE and 1, while the search item comes
        // from the inflated menu resource and is looked up by id afterwards.
        MenuItem menuFilter = menu.add(Menu.NONE, ResourceIds.action_filter, Menu.NONE, MerchantStrings.tlpmerchant_action_filter);
        menuFilter.setIcon(DrawableRes.ic_action_filter);
        menuFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Rotate
        MenuItem menuRotate = menu.add(Menu.NONE, ResourceIds.action_rotate, 1, MerchantStrings.tlpmerchant_action_rotate);
        menuRotate.setIcon(DrawableRes.ic_screen_rotation);
        menuRotate.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Search
        getMenuInflater().inflate(MenuIds.search_menu, menu);

        MenuItem menuSearch = menu.findItem(ResourceIds.action_search);
        // All of the search wiring is skipped when the inflated menu has no search item.
        if (menuSearch != null)
        {
            SearchView searchView = (SearchView) menuSearch.getActionView();
            // The SearchView's inner text field is reached by id for styling; if it is not found,
            // only the styling is skipped and the query listener is still set.
            EditText searchText = searchView.findViewById(ResourceIds.search_src_text);
            if (searchText != null)
            {
                searchText.setTextColor(Color.WHITE);
                searchText.setHint(MerchantStrings.tlpmerchant_search);
                searchText.setText("");
            }

            // Submit and every text change run the same filter, so the list narrows live while
            // typing; returning true marks the query as handled here.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    adapter.filterTransactions(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    adapter.filterTransactions(newText);
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home, filter and rotate are handled here, but every item, handled or not, is still
        // passed to super, and super's result is returned.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
            onBackPressed();
        else if (itemId == ResourceIds.action_filter)
            showFilterDialog();
        else if (itemId == ResourceIds.action_rotate)
            toggleOrientation();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows come from the inherited filteredItems list, while the inherited items list keeps every
     * loaded row; search changes only filteredItems.
     */
    public class TransactionAdapter extends BaseAdapter2
    {
        public TransactionAdapter(Context context, List<?> items)
        {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindRow((TransactionViewHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder)
        {
            // unbindRow ends by calling BaseAdapter2's onViewRecycled through super, not this
            // override, so there is no loop.
            unbindRow((TransactionViewHolder) holder);
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself; the
            // holder is also stored as the row's tag.
            View row = inflater.inflate(LayoutRes.layout_partner_trans_row, parent, false);
            TransactionViewHolder holder = new TransactionViewHolder(row, listener);
            row.setTag(holder);
            return holder;
        }

        /**
         * Matches case-insensitively by substring. Text fields are lower-cased, numbers are turned
         * into text with a suffix, and money values carry the terminal currency. For example,
         * quantity 12 becomes "12 ", so the query "2 " matches it, and it also matches quantity 2.
         * A query equal to the lower-cased currency text matches every row. Matching uses the raw
         * string form of each number, not the formatted text bindRow shows, so a value may not
         * match when typed exactly as it appears.
         */
        private void filterTransactions(String query) {
            if (TextUtils.isEmpty(query))
                resetFilter();
            else
            {
                // filteredItems is rebuilt from the full items list each time, so shortening a
                // query widens the result again.
                filteredItems.clear();
                query = query.toLowerCase();
                for (PartnerTransaction partnerTransaction : (List<PartnerTransaction>) items) {
                    if (partnerTransaction.TransactionNumber.toLowerCase().contains(query) ||
                            partnerTransaction.TransactionStatus.toLowerCase().contains(query) ||
                            partnerTransaction.TerminalOwnserStoreName.toLowerCase().contains(query) ||
                            partnerTransaction.ProductName.toLowerCase().contains(query) ||
                            partnerTransaction.TransactionType.toLowerCase().contains(query) ||

                            (partnerTransaction.TerminalOwnserStoreID + " ").contains(query) ||
                            (partnerTransaction.TransactionTypeId + " ").contains(query) ||
                            (partnerTransaction.TransactionQuantity + " ").contains(query) ||
                            ((partnerTransaction.SalesPrice + " " + sessionManager.getTerminalInfo().getCurrency()).toLowerCase().contains(query)) ||
                            ((partnerTransaction.ProductDiscount + " %").toLowerCase().contains(query)) ||
                            ((partnerTransaction.TransactionCommission + " " + sessionManager.getTerminalInfo().getCurrency()).toLowerCase().contains(query)) ||
                            ((partnerTransaction.TransactionTotal + " " + sessionManager.getTerminalInfo().getCurrency()).toLowerCase().contains(query))) {
                        filteredItems.add(partnerTransaction);
                    }
                }
            }
            // Needed on both branches, because resetFilter itself does not notify the view.
            notifyDataSetChanged();
        }

        private void resetFilter() {
            filteredItems.clear();
            // Restores every loaded row; this is also the path taken when the search box is
            // cleared.
            filteredItems.addAll(items);
        }

        public void bindRow(TransactionViewHolder holder, int position) {
            // position indexes filteredItems, so the rows follow the current search.
            PartnerTransaction transaction = (PartnerTransaction) filteredItems.get(position);

            // Holders are reused across positions, so each bind resets the style and background of
            // every text view rather than relying on their previous state.
            for (int i = 0; i < holder.getTextViews().length; i++)
            {
                TextView textView = holder.getTextViews()[i];
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                // Even positions get the card colour and odd ones white, giving stripes: position
                // 0 is card-coloured and position 1 is white. Because the position counts within
                // the filtered list, the stripes keep alternating after a search.
                if (position % 2 == 0)
                    textView.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                else
                    textView.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
            }
            // The transaction date string is split by DateTimeParser and shown as the date, a
            // space, then the time.
            DateTimeParser dateTimeParser = new DateTimeParser(transaction.TransactionDate);
            holder.getDateTimeView().setText(dateTimeParser.getDate() + " " + dateTimeParser.getTime());
            holder.getTransNoView().setText(transaction.TransactionNumber);
            holder.getStatusView().setText(transaction.TransactionStatus);
            holder.getMerchantView().setText(transaction.TerminalOwnserStoreName);
            holder.getTransTypeView().setText(transaction.TransactionType);
            holder.getProductNameView().setText(transaction.ProductName);

            // Money values use two decimals followed by the terminal currency; quantity uses zero
            // decimals and no currency.
            holder.getSalesPriceView().setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(transaction.SalesPrice), 2, true), " ", sessionManager.getTerminalInfo().getCurrency()));
            holder.getQuantityView().setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(transaction.TransactionQuantity), 0, true)));

            // Commission is written into the view held as discountView, which getCommissionView
            // returns; the discount value itself is not shown in the row.
            holder.getCommissionView().setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(transaction.TransactionCommission), 2, true), " ", sessionManager.getTerminalInfo().getCurrency()));
            holder.getTotalView().setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(transaction.TransactionTotal), 2, true), " ", sessionManager.getTerminalInfo().getCurrency()));

            AppUtils.equalizeWidthsByTag(holder.getLayoutParent(), "01");
        }

        public void unbindRow(TransactionViewHolder holder)
        {
            // Clears any long-click listener on the recycled row before the base adapter does its
            // own recycling.
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

        /**
         * Holds the row's views; the click target is layoutParent, not the whole itemView.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView[] textViews;
            public LinearLayout layoutParent;
            public TextView dateTimeView;
            public TextView transNoView;
            public TextView statusView;
            public TextView merchantView;
            public TextView transTypeView;
            public TextView productNameView;
            public TextView salesPriceView;
            public TextView quantityView;
            public TextView discountView;
            public TextView totalView;
            public ItemClickListener clickListener;

            public TransactionViewHolder(View itemView, ItemClickListener itemClickListener) {
                super(itemView);
                layoutParent = (LinearLayout) itemView.findViewById(ResourceIds.layoutParent);
                dateTimeView = (TextView) itemView.findViewById(ResourceIds.tvDateTime);
                transNoView = (TextView) itemView.findViewById(ResourceIds.tvTransNo);
                statusView = (TextView) itemView.findViewById(ResourceIds.tvStatus);
                merchantView = (TextView) itemView.findViewById(ResourceIds.tvMerchant);
                transTypeView = (TextView) itemView.findViewById(ResourceIds.tvTransType);
                productNameView = (TextView) itemView.findViewById(ResourceIds.tvProductName);
                salesPriceView = (TextView) itemView.findViewById(ResourceIds.tvSalesPrice);
                quantityView = (TextView) itemView.findViewById(ResourceIds.tvQty);
                discountView = (TextView) itemView.findViewById(ResourceIds.tvTransDisc);
                totalView = (TextView) itemView.findViewById(ResourceIds.tvTransTotal);

                // Ten views, in the order bindRow restyles them; a text view added to the row must
                // also be added here to get the striping and style reset.
                textViews = new TextView[]{dateTimeView, transNoView, statusView, merchantView, transTypeView, productNameView, salesPriceView, quantityView, discountView, totalView};

                layoutParent.setOnClickListener(this);
                clickListener = itemClickListener;
            }

            public TextView[] getTextViews() {
                return textViews;
            }

            public TextView getDateTimeView() {
                return dateTimeView;
            }

            public LinearLayout getLayoutParent() {
                return layoutParent;
            }

            public TextView getTransNoView() {
                return transNoView;
            }

            public TextView getStatusView() {
                return statusView;
            }

            public TextView getMerchantView() {
                return merchantView;
            }

            public TextView getTransTypeView() {
                return transTypeView;
            }

            public TextView getProductNameView() {
                return productNameView;
            }

            public TextView getSalesPriceView() {
                return salesPriceView;
            }

            public TextView getQuantityView() {
                return quantityView;
            }

            public TextView getCommissionView() {
                return discountView;
            }

            public TextView getTotalView() {
                return totalView;
            }

            @Override
            public void onClick(View v)
            {
                // getAdapterPosition is read at click time, so it gives the row's current
                // position; clicks do nothing when no listener was passed in.
                if (clickListener != null)
                    clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
