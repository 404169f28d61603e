/*
 * Shows a store account statement for a chosen date range as a list with a running balance and a
 * search box. onCreate builds the RecyclerView and loads today's range through
 * onDateRangeSelected, which fetches the statement from MerchantService. The load callback works
 * out each row's debit, credit and balance, puts an opening-balance row first, and passes the list
 * to StatementsAdapter. The adapter shows rows from its filteredItems, and the search view narrows
 * them from the full items by description, transaction number or formatted total.
 */
package com.telsano.merchant.activities;

import app.cache.Colors;
import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;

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

import adapters.BaseAdapter2;
import adapters.ItemClickListener;

import app.merchant.AppUtils;
import app.merchant.MerchantService;

import app.transaction.filter.TransactionDateFilterActivity;
import app.transaction.filter2.DateTimeParser;

import com.telsano.merchant.models.StoreStatement;
import com.telsano.merchant.models.StoreStatement.StoreTransaction;

import java.util.ArrayList;
import java.util.List;

public class StatementsReportActivity extends TransactionDateFilterActivity {

    public StatementsAdapter adapter;
    /**
     * The list the adapter is built with. Each load clears it and fills it again, so it holds only
     * the latest range. When the range has rows, index 0 is the opening-balance row.
     */
    public ArrayList<StoreTransaction> transactions = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView noDataText;
    /**
     * The most recent statement from a load. It is assigned in onLoaded and not read in the code
     * shown.
     */
    public StoreStatement statement;

    @Override
    public void onDateRangeSelected(String startDate, String endDate) {
        // Fetches the statement for the given range. The list is cleared and rebuilt only in
        // onLoaded, so a failed load leaves the previous rows on screen.
        MerchantService.loadStoreStatement(activity, startDate, endDate, true, new MerchantService.StoreStatementCallback() {
            @Override
            public void onLoaded(StoreStatement statement) {
                StatementsReportActivity.this.statement = statement;
                // Both are cleared before refilling so a second load does not add rows after those
                // of the last range.
                transactions.clear();
                adapter.clearItems();

                transactions.addAll(statement.Transactions);

                // The running balance starts from the amount brought forward. Example:
                // PreviousCredit 500 and PreviousDebit 200 give 300; a credit of 50 then makes
                // 350, and a debit of 120 after it makes 230.
                double previousBalance = statement.PreviousCredit - statement.PreviousDebit;

                for (StoreTransaction transaction : transactions) {
                    // A row that is not a debit counts as a credit: its total goes in the credit
                    // column, the debit column is set to zero, and an empty description is filled
                    // with the payment label.
                    if (!transaction.IsDebit) {
                        previousBalance = previousBalance + transaction.Total;
                        transaction.setBalance(previousBalance);
                        transaction.setDebit(0);
                        transaction.setCredit(transaction.Total);

                        if (TextUtils.isEmpty(transaction.Description))
                            transaction.Description = getString(MerchantStrings.tlpmerchant_payment);
                    } else {
                        // A debit lowers the balance by its total, and the total goes in the debit
                        // column.
                        previousBalance = previousBalance + (0 - transaction.Total);
                        transaction.setBalance(previousBalance);
                        transaction.setDebit(transaction.Total);
                        transaction.setCredit(0);
                    }
                }

                // Opening row carrying the balance brought forward
                if (transactions != null && transactions.size() > 0) {
                    // The opening row is added after the loop, so the running balance does not
                    // count it twice. It is added only when the range returned transactions, so an
                    // empty range shows the no-data text and not a lone opening row.
                    StoreTransaction prev = new StoreTransaction();
                    prev.setBalance(statement.PreviousCredit - statement.PreviousDebit);
                    prev.setDebit(statement.PreviousDebit);
                    prev.setCredit(statement.PreviousCredit);
                    prev.Description = getString(MerchantStrings.tlpmerchant_previous_balance);

                    transactions.add(0, prev);
                }

                adapter.setItems(transactions);

                // The RecyclerView and the no-data text are swapped so that only one of them is
                // visible.
                if (AppUtils.isListEmpty(transactions)) {
                    recyclerView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception exception) {
                // Shows the exception message in an alert. The button does nothing more, so the
                // screen keeps whatever the last successful load showed.
                AppUtils.showAlertDialog(context, null, exception.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_statements_report);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
        noDataText = (TextView) findViewById(ResourceIds.tvNoDataFound);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // The adapter is given the same transactions list that onLoaded later clears and fills.
        adapter = new StatementsAdapter(context, transactions);
        recyclerView.setAdapter(adapter);

        // The first load covers today only. Element 0 is the start and element 1 is the end, both
        // in storageFormat.
        dateRange = AppUtils.getTodayRange(storageFormat);
        // dateRange is inherited from TransactionDateFilterActivity and is replaced here with
        // today's range before the first load.
        onDateRangeSelected(dateRange[0], dateRange[1]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create filter menu item
        MenuItem filterItem = menu.add(Menu.NONE, ResourceIds.action_filter, Menu.NONE, MerchantStrings.tlpmerchant_action_filter);
        filterItem.setIcon(DrawableRes.ic_action_filter);
        // The filter item uses order Menu.NONE (0) and the rotate item below uses order 1, so
        // rotate sorts after filter when both fit in the action bar.
        filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Create portrait/landscape menu item
        MenuItem orientationItem = menu.add(Menu.NONE, ResourceIds.action_rotate, 1, MerchantStrings.tlpmerchant_action_rotate);
        orientationItem.setIcon(DrawableRes.ic_screen_rotation);
        orientationItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Search menu configuration
        getMenuInflater().inflate(MenuIds.search_menu, menu);

        // The search item comes from the inflated search_menu. The null check skips search setup
        // if that menu has no such item.
        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            // The SearchView's inner text field gets white text, the search hint and an empty
            // starting text.
            EditText searchIcon = searchView.findViewById(ResourceIds.search_src_text);
            if (searchIcon != null) {
                searchIcon.setTextColor(Color.WHITE);
                searchIcon.setHint(MerchantStrings.tlpmerchant_search);
                searchIcon.setText("");
            }

            // Filtering runs both on submit and on each text change, so the list narrows as the
            // user types.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.filterTransactions(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.filterTransactions(newText);
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button goes back. Every branch then also reaches the superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == ResourceIds.action_filter) {
            showFilterDialog();
        } else if (id == ResourceIds.action_rotate) {
            toggleOrientation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds StoreTransaction rows from BaseAdapter2's filteredItems. It filters the full items for
     * search, so positions are positions in the filtered view.
     */
    public class StatementsAdapter extends BaseAdapter2 {

        public StatementsAdapter(Context context, List<?> items) {
            super(context, items);
        }

        @Override
        public StatementRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(LayoutRes.layout_statement_row, parent, false);
            // The holder is also kept as the view's tag.
            StatementRowHolder holder = new StatementRowHolder(v, listener);
            v.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindRow((StatementRowHolder) holder, position);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleRow((StatementRowHolder) holder);
        }

        /**
         * Clears any long-click listener on the row before the base class handles recycling.
         */
        public void recycleRow(StatementRowHolder holder) {
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

        public void bindRow(StatementRowHolder holder, int pos) {
            // Reads from filteredItems, not items, so pos is the row's place in the current search
            // result.
            StoreTransaction statementItem = (StoreTransaction) filteredItems.get(pos);

            for (int i = 0; i < holder.allViews.length; i++) {
                TextView view = holder.allViews[i];

                // Resets each cell to normal style, because a recycled view may still carry
                // styling from an earlier row.
                view.setTypeface(view.getTypeface(), Typeface.NORMAL);

                // Zebra striping by position in the filtered list: even rows use the card colour
                // and odd rows white.
                if (pos % 2 == 0) {
                    view.setBackgroundColor(context.getResources().getColor(Colors.tlpmerchantCard));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(Colors.TlpMerchantWhite));
                }
            }

            DateTimeParser dateTimeParser = new DateTimeParser(statementItem.TransactionDate);
            holder.dateTime.setText(dateTimeParser.getDate());
            holder.transNo.setText(statementItem.TransactionNumber);
            // Debit, credit and balance are each formatted to two decimals and followed by the
            // terminal's currency.
            holder.debit.setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(statementItem.getDebit()), 2, true), " ", helper.getTerminalInfo().getCurrency()));
            holder.credit.setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(statementItem.getCredit()), 2, true), " ", helper.getTerminalInfo().getCurrency()));
            holder.balance.setText(TextUtils.concat(AppUtils.formatAmountWithOptions(String.valueOf(statementItem.getBalance()), 2, true), " ", helper.getTerminalInfo().getCurrency()));
            holder.status.setText(statementItem.TransactionStatus);
            holder.description.setText(statementItem.Description);

            // Makes the child views tagged "01" inside the row's parent layout equal in width, so
            // the columns line up from row to row.
            AppUtils.equalizeWidthsByTag(holder.layoutParent, "01");
        }

        /**
         * An empty query shows all rows again. Otherwise the match ignores case and looks for the
         * query inside the description, the transaction number as text, or the total formatted to
         * two decimals.
         */
        private void filterTransactions(String query) {
            if (TextUtils.isEmpty(query)) {
                showAll();
            } else {
                filteredItems.clear();
                String lowercaseQuery = query.toLowerCase();

                // Each query starts from the full items, not from the last result. Deleting
                // characters therefore widens the match again.
                for (StoreTransaction statement : (List<StoreTransaction>) items) {
                    if ((statement.Description != null && statement.Description.toLowerCase().contains(lowercaseQuery)) ||
                            (statement.Description != null && statement.Description.toLowerCase().contains(lowercaseQuery)) ||
                            String.valueOf(statement.TransactionNumber).toLowerCase().contains(lowercaseQuery) ||
                            AppUtils.formatAmountWithOptions(String.valueOf(statement.Total), 2, false).toLowerCase().contains(lowercaseQuery)) {
                        filteredItems.add(statement);
                    }
                }
            }

            // Runs on both paths, because showAll does not notify the adapter itself.
            notifyDataSetChanged();
        }

        private void showAll() {
            filteredItems.clear();
            filteredItems.addAll(items);
        }

        /**
         * Caches a row's cells. allViews groups them so bindRow can reset style and background in
         * one loop.
         */
        public class StatementRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView dateTime;
            public TextView transNo;
            public TextView credit;
            public TextView debit;
            public TextView balance;
            public TextView status;
            public TextView description;

            public TextView[] allViews;
            public LinearLayout layoutParent;

            public ItemClickListener listener;

            public StatementRowHolder(View root, ItemClickListener listener) {
                super(root);

                layoutParent = (LinearLayout) root.findViewById(ResourceIds.layoutParent);

                dateTime = (TextView) root.findViewById(ResourceIds.tvDateTime);
                transNo = (TextView) root.findViewById(ResourceIds.tvTransNo);
                credit = (TextView) root.findViewById(ResourceIds.tvCredit);
                debit = (TextView) root.findViewById(ResourceIds.tvDebit);
                balance = (TextView) root.findViewById(ResourceIds.tvBalance);
                status = (TextView) root.findViewById(ResourceIds.tvStatus);
                description = (TextView) root.findViewById(ResourceIds.tvDesc);

                allViews = new TextView[]{dateTime, transNo, credit, debit, balance, status, description};

                // Only the parent layout listens for clicks, so a tap anywhere in the row reports
                // the row's position.
                layoutParent.setOnClickListener(this);

                this.listener = listener;
            }

            @Override
            public void onClick(View view) {
                // Clicks are passed on only when a listener was given, and they report the
                // holder's current adapter position.
                if (listener != null) {
                    listener.onItemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
