/*
 * Lets the user pick a currency from a searchable vertical list and returns it to the calling
 * activity as a result. loadCurrencies checks connectivity, shows a spinner and asks
 * VivaRepository for the currency list of the signed-in user. The response fills CurrencyAdapter,
 * and an empty, failed or offline load leaves a message in emptyText that retries when tapped.
 * Typing in the search menu filters by name or abbreviation through the adapter's Filter. Tapping
 * a row puts the Currency in the result Intent with RESULT_OK and closes the screen.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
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
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Currency;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class CurrencyListActivity extends BaseActivity 
{
    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public CurrencyAdapter adapter;

    /**
     * Needs onCreate to have bound the views and adapter before it runs. Every path either fills
     * the adapter or shows a message in emptyText, which also works as the retry button.
     */
    public final void loadCurrencies() {
        // When offline, no request is sent. The user gets a toast plus a tap-to-refresh message
        // with the refresh icon.
        if(!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            applyEmptyIcon(R.drawable.ic_refresh);
            return;
        }

        // Removes a refresh icon left by an earlier failure, then swaps the message for the
        // spinner.
        applyEmptyIcon(0);
        progressBar.setVisibility(View.VISIBLE); emptyText.setVisibility(View.GONE);

        // The list is requested per user, so the numeric id from UserSession is sent as a string.
        long i = UserSession.getUserId(context);

        // Retrofit runs these callbacks on the main thread, which lets them update the views
        // directly.
        VivaRepository.getInstance(context).getCurrencyList(String.valueOf(i)).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call apiCall, Throwable throwable) {
                    // A transport failure shows the same "no currency" text as an empty response,
                    // without the refresh icon. Tapping the text still reloads.
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText(R.string.msg_no_currency);
                    emptyText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(Call apiCall, Response apiResponse) {

                    progressBar.setVisibility(View.GONE);
                    // Only a non-2xx status gets the refresh prompt and icon. A successful but
                    // empty or null body shows the "no currency" message instead.
                    if(apiResponse.isSuccessful()) {
                        ArrayList<Currency> models = (ArrayList<Currency>) apiResponse.body();
                        if(models != null && models.size() > 0) {
                            adapter.setCurrencies(models);
                        } else {
                            emptyText.setText(R.string.msg_no_currency);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyText.setText(R.string.msg_click_to_refresh);
                        emptyText.setVisibility(View.VISIBLE); applyEmptyIcon(R.drawable.ic_refresh);
                    }
                }
            });

    }

    /**
     * A positive drawable id sets it as the left icon of emptyText, tinted with black_low. An id
     * of 0 clears every compound drawable.
     */
    private void applyEmptyIcon(int icon)
    {
        if(icon > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // Index 0 of getCompoundDrawables is the left slot that the previous line just filled.
            Drawable drawable = emptyText.getCompoundDrawables()[0];
            if(drawable != null) {
                int color = getResources().getColor(R.color.black_low);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        } else { emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        context = this; 

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.msg_currency);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Starts hidden and with no icon, and loadCurrencies chooses what appears.
        emptyText = (TextView) findViewById(R.id.text_empty); emptyText.setVisibility(View.GONE); emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this); layoutManager.setOrientation(LinearLayoutManager.VERTICAL); 
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration2(context);
        recyclerView.addItemDecoration(itemDecoration);

        // Tapping a row ends the screen with the chosen Currency under the "Currency" key and
        // RESULT_OK. A caller that started this screen for a result reads it there. Leaving with
        // back or Up sets no result.
        adapter = new CurrencyAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View hostView, int index) {
                // The index points into the currently shown, possibly filtered, items, so the
                // returned currency is the one that was tapped.
                Currency currency = adapter.getItem(index);

                Intent intent = new Intent();
                intent.putExtra("Currency", currency);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCurrencies();
            }
        });

        // Fetches on every creation, so the list is never reused between visits.
        loadCurrencies();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.searchmenu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Filters on each text change and on submit. Returning false leaves SearchView's default
        // handling in place.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
        }

        // Reports every menu item as handled, and Up acts like back.
        return true;
    }

    /**
     * Declared as an inner class, not static, so bindCurrency can use the activity's
     * getResources() and context to find flag drawables. items is what the list shows, and
     * allItems keeps the last full response for filtering.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> implements Filterable
    {
        public RowClickListener listener;
        public ArrayList<Currency> items = new ArrayList<>();
        public ArrayList<Currency> allItems = new ArrayList<>();

        public CurrencyAdapter(RowClickListener listener) { this.listener = listener; }

        @Override
        public Filter getFilter() {

            // Filter calls performFiltering on a background thread and publishResults on the main
            // thread. A new Filter is created for each getFilter call.
            Filter filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint)
                {
                    String query = constraint.toString().toLowerCase(Locale.US);
                    FilterResults filterResults = new FilterResults();

                    // A currency matches when its lowercased Name or Abbreviation contains the
                    // lowercased query. For example, "eur" matches abbreviation "EUR" even if the
                    // name does not contain it. An empty query brings back every currency.
                    if(query.toString().length() > 0)  {
                        final ArrayList<Currency> filteredList = new ArrayList<Currency>();
                        final ArrayList<Currency> source = allItems;
                        for(int i = 0, l = source.size(); i < l; i++)
                        {
                            Currency currency = source.get(i);

                            if(currency.Name.toLowerCase(Locale.US).contains(query) || currency.Abbreviation.toLowerCase(Locale.US).contains(query)) {
                                filteredList.add(currency);
                            }
                        }

                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;

                    } else {
                        synchronized (this)
                        {
                            // Hands over the allItems list itself, so after publishing, items and
                            // allItems point at one list until setCurrencies replaces both.
                            filterResults.values = allItems;
                            filterResults.count = allItems.size();
                        }
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results)
                {
                    // A null result or a count of 0 shows an empty list instead of keeping the
                    // previous matches.
                    if(results.values != null && results.count > 0) {
                        items = (ArrayList<Currency>) results.values;
                    } else {
                        items = new ArrayList<>();
                    }

                    notifyDataSetChanged();
                }
            };

            return filter;
        }

        @Override
        public int getItemCount() { return items.size(); }

        public Currency getItem(int position) { return items.get(position); }

        /**
         * Stores two separate copies of the response, so filtering can swap items without losing
         * the full list.
         */
        public void setCurrencies(ArrayList<Currency> arr)
        {
            items = new ArrayList<>(arr);

            allItems = new ArrayList<>(arr);

            notifyDataSetChanged();
        }

        public void bindCurrency(CurrencyViewHolder holder, int position)
        {
            Currency currency = items.get(position);

            holder.nameText.setText(currency.Name);
            holder.abbrText.setText(currency.Abbreviation);

            // The flag is found by resource name. ISOCode2 "DE" looks up a drawable named "de" in
            // this app's package, and getIdentifier returns 0 when there is none.
            int iso_id = 0;

            if (!TextUtils.isEmpty(currency.ISOCode2)) {
                iso_id = getResources().getIdentifier(currency.ISOCode2.toLowerCase(Locale.US), "drawable", context.getPackageName());
            }

            if (iso_id > 0) {
                holder.flagImage.setImageDrawable(getResources().getDrawable(iso_id));
                holder.flagImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so rows without a flag keep the same layout as rows
                // with one.
                holder.flagImage.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.currency_item_row, null);
            return new CurrencyViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(CurrencyViewHolder viewHolder, int position) {
            bindCurrency(viewHolder, position);
        }

        public class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView nameText;
            public TextView abbrText;
            public ImageView flagImage;
            public RowClickListener listener;

            public CurrencyViewHolder(View itemView, RowClickListener listener)
            {
                super(itemView);

                nameText = (TextView)itemView.findViewById(R.id.tvCurrencyName);
                abbrText = (TextView)itemView.findViewById(R.id.tvCurrencyAbr);
                flagImage = (ImageView) itemView.findViewById(R.id.ivIsoCode);

                itemView.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View view) { int position = getAdapterPosition(); if (position != RecyclerView.NO_POSITION) listener.onRowClick(view, position); }
        }

    }

}
