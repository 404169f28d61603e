/*
 * Shows a stock-out report for a chosen date range as a sortable, searchable RecyclerView list.
 * onCreate builds the views and adapter, then loads today's range by calling onDateRangeSelected,
 * which is also the hook the inherited date filter calls with a new range. The load callback
 * replaces stockOuts, sorts it by provider and then product, and hands it to the adapter. The
 * search box in the options menu narrows the adapter's filteredItems by keyword without touching
 * stockOuts. Each row shows provider, product, discount, quantity, price and total, with the
 * currency taken from the terminal info.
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
import app.transaction.filter.TransactionDateFilterActivity;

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

import com.telsano.merchant.models.StockOut;

import adapters.BaseAdapter2;
import adapters.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fields such as activity, context, dateRange and storageFormat, and methods such as
 * showFilterDialog and toggleOrientation, come from the superclass chain rather than from this
 * class.
 */
public class StockOutReportActivity extends TransactionDateFilterActivity
{
    public RecyclerView recyclerView;
    public TextView tvNoDataFound;
    /**
     * Holds the rows of the most recent load, in sorted order; each new date range clears and
     * refills it.
     */
    public ArrayList<StockOut> stockOuts = new ArrayList<>();
    public StockOutAdapter stockOutAdapter;

     /**
      * Called once from onCreate with today's range and again whenever a new range is chosen;
      * fromDate and toDate are in the base class's storage format.
      */
     @Override
     public void onDateRangeSelected(String fromDate, String toDate)
     {
         MerchantService.loadOfflineTransactions(activity, fromDate, toDate, true, new MerchantService.OfflineTransactionsCallback()
         {
             @Override
             public void onLoaded(ArrayList result)
             {
                 // Both the local list and the adapter are cleared first, so a new range replaces
                 // the old rows instead of adding to them.
                 stockOuts.clear();
                 stockOutAdapter.clearItems();

                 stockOuts.addAll(result);

                 // Sort by provider name, then by product name
                 Collections.sort(stockOuts, new Comparator<StockOut>() {
                     @Override
                     public int compare(StockOut m1, StockOut m2) {
                         // ProviderName and ProductName must be non-null, since
                         // compareToIgnoreCase is called on them; for example rows (beta, Cable),
                         // (Alpha, Zip), (alpha, Adapter) sort as (alpha, Adapter), (Alpha, Zip),
                         // (beta, Cable).
                         int providerCompare = m1.ProviderName.compareToIgnoreCase(m2.ProviderName);
                         if (providerCompare == 0) {
                             return m1.ProductName.compareToIgnoreCase(m2.ProductName);
                         } else {
                             return providerCompare;
                         }
                     }
                 });

                 // setItems receives the already sorted list, so the adapter's reset order matches
                 // this sort.
                 stockOutAdapter.setItems(stockOuts);

                 // An empty result hides the list and shows the no-data message; otherwise the
                 // reverse, so only one of the two is visible.
                 if (AppUtils.isListEmpty(stockOuts)) {
                     recyclerView.setVisibility(View.GONE);
                     tvNoDataFound.setVisibility(View.VISIBLE);
                 } else {
                     recyclerView.setVisibility(View.VISIBLE);
                     tvNoDataFound.setVisibility(View.GONE);
                 }

                 // Redraws every row after the adapter's contents were swapped.
                 stockOutAdapter.notifyDataSetChanged();
             }
             @Override
             public void onError(Exception error)
             {
                 // Shows the exception message in an alert; the button listener does nothing, and
                 // the current list stays as it was.
                 AppUtils.showAlertDialog(context, null, error.getMessage(), new DialogInterface.OnClickListener()
                 {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                     }
                 });
             }

             // No work is needed here because all list updates happen in onLoaded.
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
         setContentView(LayoutRes.activity_stock_out_report);

         if (getSupportActionBar() != null)
         {
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         }

         recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
         tvNoDataFound = (TextView) findViewById(ResourceIds.tvNoDataFound);

         RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

         recyclerView.setLayoutManager(mLayoutManager);
         recyclerView.setItemAnimator(new DefaultItemAnimator());
         recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

         // The adapter must exist and be attached before onDateRangeSelected runs, because the load
         // callback dereferences stockOutAdapter and the views.
         stockOutAdapter = new StockOutAdapter(context, stockOuts);
         recyclerView.setAdapter(stockOutAdapter);

         // dateRange holds the from and to dates at indexes 0 and 1; starting from today's range
         // gives the screen data before the user picks a filter.
         dateRange = AppUtils.getTodayRange(storageFormat);
         onDateRangeSelected(dateRange[0], dateRange[1]);
     }

    @Override
     public boolean onCreateOptionsMenu(Menu menu)
     {
         // Order values 0 and 1 put filter before rotate; the search item is then added from the
         // inflated menu.
         MenuItem actionFilter = menu.add(0, ResourceIds.action_filter, 0, MerchantStrings.tlpmerchant_action_filter);
         actionFilter.setIcon(DrawableRes.ic_action_filter);
         actionFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

         MenuItem actionRotate = menu.add(0, ResourceIds.action_rotate, 1, MerchantStrings.tlpmerchant_action_rotate);
         actionRotate.setIcon(DrawableRes.ic_screen_rotation);
         actionRotate.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

         getMenuInflater().inflate(MenuIds.search_menu, menu);

         MenuItem actionSearch = menu.findItem(ResourceIds.action_search);

         // The search item exists only if the inflated menu defines it, so the search setup is
         // skipped otherwise.
         if (actionSearch != null)
         {
             SearchView searchView = (SearchView) actionSearch.getActionView();

             // search_src_text is looked up inside the SearchView to style its text field; the
             // null check skips styling when that view is not found.
             EditText searchEditText = (EditText) searchView.findViewById(ResourceIds.search_src_text);
             if(searchEditText != null)
             {
                 searchEditText.setTextColor(Color.WHITE);
                 searchEditText.setHint(MerchantStrings.tlpmerchant_search);
                 searchEditText.setText("");
             }

             // Both callbacks run the same filter, so the list narrows on every keystroke and on
             // submit; returning true marks the event as handled.
             searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
             {
                 @Override
                 public boolean onQueryTextSubmit(String query)
                 {
                     StockOutAdapter.applyFilter(stockOutAdapter, query);
                     return true;
                 }

                 @Override
                 public boolean onQueryTextChange(String newText)
                 {
                     StockOutAdapter.applyFilter(stockOutAdapter, newText);
                     return true;
                 }
             });
         }

         return true;
     }

    @Override
     public boolean onOptionsItemSelected(MenuItem item)
     {
         // Each branch performs its action but does not return early, so every selection still
         // reaches the superclass handler below.
         final int itemId = item.getItemId();

         if (itemId == android.R.id.home)
         {
             onBackPressed();
         }
         else if (itemId == ResourceIds.action_filter)
         {
             showFilterDialog();
         }
         else if(itemId == ResourceIds.action_rotate)
         {
             toggleOrientation();
         }

         return super.onOptionsItemSelected(item);
     }

    public class StockOutAdapter extends BaseAdapter2
    {
        public StockOutAdapter(Context context, List items)
        {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindRow((StockOutViewHolder) holder, position);
        }

        /**
         * position indexes filteredItems, not the full items list, so rows match the current
         * search result.
         */
        public void bindRow(StockOutViewHolder holder, int position)
        {
            StockOut row = (StockOut) filteredItems.get(position);

            // Every cell is reset to normal style and given a background on each bind, because a
            // recycled holder may still carry the look of the row it showed before.
            for (int i = 0; i < StockOutViewHolder.getCells(holder).length; i++)
            {
                final TextView cell = StockOutViewHolder.getCells(holder)[i];
                cell.setTypeface(cell.getTypeface(), Typeface.NORMAL);

                // Even positions get the card colour and odd positions white, so rows 0, 1, 2
                // alternate card, white, card.
                if (position % 2 == 0)
                {
                    cell.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                }
                else
                {
                    cell.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
                }
            }

            StockOutViewHolder.getProviderNameView(holder).setText(row.ProviderName);
            StockOutViewHolder.getProductNameView(holder).setText(row.ProductName);
            // The discount is printed as its raw value followed by a space and a percent sign.
            StockOutViewHolder.getDiscountView(holder).setText(TextUtils.concat(String.valueOf(row.ProductDiscount), " %"));
            StockOutViewHolder.getQuantityView(holder).setText(String.valueOf(row.ProductQuantity));
            // Price and total both pass through formatAmountWithOptions with the same arguments
            // and end with a space and the terminal's currency.
            StockOutViewHolder.getPriceView(holder).setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(row.ProductPrice), 2, false), " ", helper.getTerminalInfo().getCurrency()));
            StockOutViewHolder.getTotalView(holder).setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(row.Total), 2, false), " ", helper.getTerminalInfo().getCurrency()));

            // Runs after all texts are set so the widths of the views carrying this tag are
            // equalized using their final content.
            AppUtils.equalizeWidthsByTag(StockOutViewHolder.getParentLayout(holder), "01");
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder)
        {
            recycleRow((StockOutViewHolder) holder);
        }

        public void recycleRow(StockOutViewHolder holder)
        {
            // Removes any long-click listener before the base class recycles the holder, so a
            // reused row carries no stale handler.
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

        public class StockOutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView providerNameView, productNameView, quantityView, discountView, priceView, totalView;
            public LinearLayout parentLayout;
            public ItemClickListener listener;

            /**
             * Fixed-order array of the six text views that bindRow loops over for styling.
             */
            public TextView[] cells;

            public StockOutViewHolder(View itemView, ItemClickListener listener)
            {
                super(itemView);

                parentLayout = (LinearLayout) itemView.findViewById(ResourceIds.layoutParent);

                providerNameView = (TextView) itemView.findViewById(ResourceIds.tvProviderName);
                productNameView = (TextView) itemView.findViewById(ResourceIds.tvProductName);
                quantityView = (TextView) itemView.findViewById(ResourceIds.tvQuantity);
                discountView = (TextView) itemView.findViewById(ResourceIds.tvTransDisc);
                priceView = (TextView) itemView.findViewById(ResourceIds.tvPrice);
                totalView = (TextView) itemView.findViewById(ResourceIds.tvTotal);

                cells = new TextView[]{providerNameView, productNameView, quantityView, discountView, priceView, totalView};

                // Clicks are taken on the row's parent layout, not on the individual cells.
                parentLayout.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View view)
            {
                // With no listener the click is ignored; getAdapterPosition returns
                // RecyclerView.NO_POSITION when the holder is not bound to a position.
                if (listener != null)
                {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }

            public static TextView[] getCells(StockOutViewHolder holder)
            {
                return holder.cells;
            }

            public static TextView getProviderNameView(StockOutViewHolder holder)
            {
                return holder.providerNameView;
            }

            public static TextView getProductNameView(StockOutViewHolder holder)
            {
                return holder.productNameView;
            }

            public static TextView getDiscountView(StockOutViewHolder holder)
            {
                return holder.discountView;
            }

            public static TextView getQuantityView(StockOutViewHolder holder)
            {
                return holder.quantityView;
            }

            public static TextView getPriceView(StockOutViewHolder holder)
            {
                return holder.priceView;
            }

            public static TextView getTotalView(StockOutViewHolder holder)
            {
                return holder.totalView;
            }

            public static LinearLayout getParentLayout(StockOutViewHolder holder)
            {
                return holder.parentLayout;
            }
        }

        /**
         * The row view keeps its holder as a tag, and the holder receives the adapter's listener
         * field for click forwarding.
         */
        public StockOutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(LayoutRes.layout_stock_out_row, parent, false);
            StockOutViewHolder holder = new StockOutViewHolder(view, listener);
            view.setTag(holder);
            return holder;
        }

        /**
         * Static entry point the activity's search callbacks use to reach the private filterItems.
         */
        public static void applyFilter(StockOutAdapter adapter, String query)
        {
            adapter.filterItems(query);
        }

        private void filterItems(String keyword)
        {
            // An empty or null keyword restores the full list instead of matching every row
            // against an empty string.
            if (TextUtils.isEmpty(keyword))
            {
                resetItems();
            }
            else
            {
                filteredItems.clear();
                String lowerCaseKeyword = keyword.toLowerCase();

                for (Object obj : items)
                {
                    StockOut item = (StockOut) obj;

                    // Matching is a case-insensitive substring test over six fields; for example
                    // keyword "Ab" becomes "ab" and matches product "Cable". Total is matched
                    // against its formatted text, the other numbers against String.valueOf.
                    if (item.ProductName.toLowerCase().contains(lowerCaseKeyword) ||
                            item.ProviderName.toLowerCase().contains(lowerCaseKeyword) ||
                            String.valueOf(item.ProductDiscount).toLowerCase().contains(lowerCaseKeyword) ||
                            String.valueOf(item.ProductPrice).toLowerCase().contains(lowerCaseKeyword) ||
                            String.valueOf(item.ProductQuantity).toLowerCase().contains(lowerCaseKeyword) ||
                            AppUtils.formatAmountWithOptions(String.valueOf(item.Total), 2, false).toLowerCase().contains(lowerCaseKeyword))
                    {
                        filteredItems.add(item);
                    }
                }
            }

            // Called after both branches, so resetItems relies on this call to refresh the list.
            notifyDataSetChanged();
        }

        /**
         * Does not notify the adapter itself; filterItems notifies after calling it.
         */
        private void resetItems()
        {
            // The full source list is copied back in source order, which is the sorted order set
            // by onDateRangeSelected.
            filteredItems.clear();
            filteredItems.addAll(items);
        }
    }
}
