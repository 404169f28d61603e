/*
 * Shows the stores for one wallet in a two-column grid, fetched through VivaRepository, and opens
 * ConsumeDonationActivity for the store the user taps. onCreate reads the Wallet extra, binds the
 * views, builds StoreAdapter and then calls loadStores. loadStores checks connectivity and
 * enqueues a request whose callbacks either hand the list to the adapter or show a message in
 * emptyText. emptyText also works as a retry button, because tapping it calls loadStores again.
 * The search menu runs each query through the adapter's Filter, which narrows the visible rows
 * while keeping the full list for later queries.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ConsumeStore;
import com.quadatro.viva.model.Wallet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class ConsumeStoreListActivity extends BaseActivity
{
    public Context context;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public StoreAdapter adapter;
    public GridLayoutManager layoutManager;
    public Wallet wallet;
    public NumberFormat numberFormat = new DecimalFormat("#.##");

    /**
     * Needs onCreate to have bound emptyText, progressBar, adapter and wallet first, because both
     * the offline branch and the callbacks use them. Every outcome hides the spinner and leaves
     * either a filled adapter or a visible message.
     */
    public final void loadStores()
    {
        // When offline, no request is made. The user sees a toast and a tap-to-refresh message
        // with the refresh icon, so tapping the text retries.
        if(!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            applyEmptyIcon(R.drawable.ic_refresh);
            return;
        }

        // Clears any refresh icon from an earlier failed attempt before the spinner replaces the
        // message.
        applyEmptyIcon(0);
        progressBar.setVisibility(View.VISIBLE); emptyText.setVisibility(View.GONE);

        // The request is keyed by the wallet's walletId. Retrofit delivers the callbacks on the
        // Android main thread, so the views can be touched directly inside them.
        VivaRepository.getInstance(context).getConsumeStores(wallet.walletId).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call apiCall, Throwable throwable) {
                    // A network or transport failure shows the generic error text without the
                    // refresh icon. The click listener stays on emptyText, so tapping it still
                    // retries.
                    progressBar.setVisibility(View.GONE);
                    emptyText.setText(R.string.error);
                    emptyText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(Call apiCall, Response apiResponse) {
                    progressBar.setVisibility(View.GONE);
                    // An empty or null body counts as "no stores" and is not treated as an error.
                    // Only a non-2xx status gets the refresh prompt.
                    if(apiResponse.isSuccessful()) {
                        ArrayList<ConsumeStore> models = (ArrayList<ConsumeStore>) apiResponse.body();
                        if(models != null && models.size() > 0) {
                            adapter.setStores(models);
                        } else {
                            emptyText.setText(R.string.msg_no_store);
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
     * Sets or clears the left compound drawable of emptyText. A resource id of 0 or less removes
     * all four drawables.
     */
    public final void applyEmptyIcon(int icon)
    {
        if(icon > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // Index 0 of getCompoundDrawables is the left drawable that the previous line just
            // set.
            Drawable drawable = emptyText.getCompoundDrawables()[0];
            if(drawable != null) {
                // MULTIPLY tints the icon with the black_low color so it matches the muted
                // empty-state text.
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
            getSupportActionBar().setTitle(R.string.title_consume_stores);
        }

        // The caller must pass a Wallet under the "Wallet" key. loadStores needs its walletId, and
        // the row click forwards it to ConsumeDonationActivity.
        wallet = (Wallet)getIntent().getParcelableExtra("Wallet");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Starts with the message hidden and with no icon. loadStores decides what to show.
        emptyText = (TextView) findViewById(R.id.text_empty); emptyText.setVisibility(View.GONE); emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Two columns, scrolling vertically.
        layoutManager = new GridLayoutManager(this, 2); layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StoreAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View hostView, int index) {
                // The index is an adapter position, so it refers to the current, possibly
                // filtered, items list, not the full list.
                ConsumeStore store = adapter.getItem(index);

                Intent intent = new Intent(context, ConsumeDonationActivity.class);
                intent.putExtra("ConsumeStore", store);
                intent.putExtra("Wallet", wallet);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStores();
            }
        });

        // Loads as soon as the views and adapter exist. There is no caching, so a fresh request is
        // made every time the activity is created.
        loadStores();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.searchmenu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The list is filtered on every keystroke as well as on submit. Returning false lets
        // SearchView keep its default handling.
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
        // Returns true for every item, so all menu selections count as handled. Up navigation
        // behaves like the back button.
        return true;
    }

    /**
     * Keeps two lists. allItems holds everything from the last setStores, and items is what the
     * grid shows, either all stores or the current search matches.
     */
    public static class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> implements Filterable
    {
        public RowClickListener listener;
        public ArrayList<ConsumeStore> items = new ArrayList<>(); public ArrayList<ConsumeStore> allItems = new ArrayList<>();

        public StoreAdapter(RowClickListener listener) { this.listener = listener; }

        @Override
        public int getItemCount() { return items.size(); }

        public ConsumeStore getItem(int position) { return items.get(position); }

        public void bindStore(StoreViewHolder holder, int position)
        {
            ConsumeStore store = items.get(position);

            holder.nameText.setText(store.StoreName);
            com.squareup.picasso.Picasso.get().load(store.LogoPath).placeholder(R.drawable.holder_thumb).into(holder.logoView);
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.consumestore_row, null);
            return new StoreViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(StoreViewHolder viewHolder, int position) {
            bindStore(viewHolder, position);
        }

        /**
         * Copies the response into two separate lists so filtering can replace items while
         * allItems stays complete.
         */
        public void setStores(ArrayList<ConsumeStore> arr)
        {
            items = new ArrayList<>(arr);

            allItems = new ArrayList<>(arr);

            notifyDataSetChanged();
        }

        /**
         * Builds a new Filter on each call. Filter runs performFiltering on a worker thread and
         * publishResults on the main thread, so only publishResults changes items and notifies the
         * grid.
         */
        @Override
        public Filter getFilter() {

            Filter filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint)
                {
                    String query = constraint.toString().toLowerCase(Locale.US);
                    FilterResults filterResults = new FilterResults();

                    // A non-empty query keeps the stores whose lowercased name contains it. For
                    // example, "AL" becomes "al", which matches "Alpha" but not "Beta". An empty
                    // query restores the full list.
                    if(query.toString().length() > 0)  {

                        final ArrayList<ConsumeStore> filteredList = new ArrayList<ConsumeStore>();
                        final ArrayList<ConsumeStore> source = allItems;
                        for(int i = 0, l = source.size(); i < l; i++)
                        {
                            ConsumeStore store = source.get(i);

                            if(store.StoreName.toLowerCase(Locale.US).contains(query)) { filteredList.add(store); }
                        }

                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;

                    } else {
                        synchronized (this)
                        {
                            // This passes the allItems object itself, so after publishing, items
                            // and allItems are the same list until the next setStores.
                            filterResults.values = allItems;
                            filterResults.count = allItems.size();
                        }
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results)
                {
                    // No matches, or no values, gives a fresh empty list, so the grid shows
                    // nothing.
                    if(results.values != null && results.count > 0) {
                        items = (ArrayList<ConsumeStore>) results.values;
                    } else {
                        items = new ArrayList<>();
                    }
                    notifyDataSetChanged();
                }
            };

            return filter;
        }

        public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView nameText;
            public ImageView logoView;
            public RowClickListener listener;

            public StoreViewHolder(View itemView, RowClickListener listener)
            {
                super(itemView);

                nameText = (TextView)itemView.findViewById(R.id.tvTitle);
                logoView = (ImageView) itemView.findViewById(R.id.ivPreview);

                itemView.setOnClickListener(this);
                this.listener = listener;
            }

            @Override
            public void onClick(View view) { int position = getAdapterPosition(); if (position != RecyclerView.NO_POSITION) listener.onRowClick(view, position); }
        }

    }

}
