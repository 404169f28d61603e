/*
 * Lists catalog providers in a searchable grid and opens the product catalog of the one tapped.
 * onCreate reads an optional service id, binds the grid to a ProvidersAdapter over the providers
 * list and asks MerchantService for the store providers, whose callback refills that list and
 * reruns the current search. The adapter filters by category name into a separate published list
 * used for both drawing and clicks. A tap starts CatalogProductsActivity with the provider's
 * category id; when that screen comes back with RESULT_OK after a sale, this one passes RESULT_OK
 * on and finishes as well.
 */
package com.telsano.merchant.activities;

import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;

import app.merchant.AppUtils;
import app.merchant.MerchantService;

import app.transaction.filter.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.telsano.merchant.models.CatalogProviders;


import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CatalogProvidersActivity extends BaseActivity {

    public GridView providersGrid;
    /**
     * Same list object as the adapter's items, and the lock that both the refill in loadProviders
     * and the filter scan hold.
     */
    public ArrayList providers;
    public ProvidersAdapter adapter;
    public SearchView searchView;
    /**
     * Null unless the launching intent carried EXTRA_SERVICE_ID; here it is only forwarded to the
     * products screen.
     */
    public Integer serviceId;

    /**
     * True only when an expanded search was closed, which onBackPressed treats as handled. The
     * menu invalidation rebuilds the menu through onCreateOptionsMenu, which fetches a new
     * searchView reference and empties its text.
     */
    private boolean collapseSearch() {
        if ((searchView != null) && !searchView.isIconified()) {
            searchView.setIconified(true);
            supportInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (collapseSearch()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_catalog_providers);

        Intent intent = getIntent();
        if (intent != null){
            if (intent.hasExtra(CatalogProductsActivity.EXTRA_SERVICE_ID)) {
                serviceId = intent.getExtras().getInt(CatalogProductsActivity.EXTRA_SERVICE_ID);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        providersGrid = (GridView) findViewById(ResourceIds.grdViewCPV);
        providers = new ArrayList();
        adapter = new ProvidersAdapter(providers);
        providersGrid.setAdapter(adapter);

        providersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                CatalogProviders provider = (CatalogProviders) parent.getItemAtPosition(position);
                // getItemAtPosition goes through the adapter's getItem, so the position maps into
                // the filtered list; the provider's category id is what the products screen
                // receives as its provider id.
                startProductsActivity(provider.getCategoryID());
            }
        });

        loadProviders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.providers_menu, menu);

        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // The SearchView's inner query field is found by id and given white text, the search
            // hint and empty text.
            EditText searchEditText = (EditText) searchView.findViewById(ResourceIds.search_src_text);
            if (searchEditText != null) {
                searchEditText.setTextColor(Color.WHITE);
                searchEditText.setHint(MerchantStrings.tlpmerchant_search);
                searchEditText.setText("");
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks submit as handled; filtering already ran as the text
                    // changed.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // filter() returns before the filtered list is published, so the grid is shown
                    // at 20% opacity and animated to full over 200 ms while the new result
                    // arrives.
                    providersGrid.setVisibility(View.INVISIBLE);
                    adapter.getFilter().filter(newText);
                    providersGrid.setAlpha(0.2f);
                    providersGrid.animate()
                            .setDuration(200)
                            .alpha(1f);
                    providersGrid.setVisibility(View.VISIBLE);

                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadProviders() {
        MerchantService.loadStoreProviders(activity, new MerchantService.ProviderListCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onLoaded(ArrayList result) {
                // Replaces the whole list. providers backs the adapter, and the current search is
                // applied again to the new contents.
                synchronized (providers) {
                    // Held on the same object performFiltering locks as items, so a background
                    // scan never sees the list between clear and addAll.
                    providers.clear();
                    adapter.clear();
                    providers.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // This reruns the filter even before the menu exists; a null query takes the empty
                // branch and republishes the whole list.
                adapter.getFilter().filter(searchView != null ? searchView.getQuery() : null);
            }

            @Override
            public void onError(Exception ex) {
                // Shows the error's message; pressing the dialog button closes the screen.
                AppUtils.showAlertDialog(context, null, ex.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing once the activity is finishing. serviceId is added
     * only when set, so the products screen otherwise leaves its own serviceId null; request code
     * 1239 is the one matched in onActivityResult.
     */
    public final void startProductsActivity(final long providerId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Intent intent = new Intent(context, CatalogProductsActivity.class);
                    intent.putExtra(CatalogProductsActivity.EXTRA_PROVIDER_ID, providerId);
                    if (serviceId != null) {
                        intent.putExtra(CatalogProductsActivity.EXTRA_SERVICE_ID, serviceId);
                    };
                    startActivityForResult(intent, 1239);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1239:
                // A completed sale closes the catalog as well
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Coming back without a sale reopens the grid with the search collapsed.
                    collapseSearch();
                }
                break;
        }
    }

    /**
     * getCount and getItem read filteredItems, not the ArrayAdapter's internal list, so the grid
     * and clicks follow the last published filter result.
     */
    public class ProvidersAdapter extends ArrayAdapter<CatalogProviders> implements Filterable {
        public LayoutInflater inflater;
        public ArrayList items;
        public ArrayList filteredItems;
        private Filter filter;

        public class ProviderViewHolder {
            public ImageView image;
            public TextView  name;

            public ProviderViewHolder(View cellView) {
                image = (ImageView) cellView.findViewById(ResourceIds.imgProv);
                name  = (TextView) cellView.findViewById(ResourceIds.txtProv);
            }
        }

        /**
         * items and filteredItems both alias the passed list without copying; until a non-empty
         * search narrows it, changes to providers are visible directly.
         */
        public ProvidersAdapter(ArrayList items) {
            super(CatalogProvidersActivity.this.context, 0, items);
            this.items = items;
            filteredItems = items;
            inflater = (LayoutInflater) CatalogProvidersActivity.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public CatalogProviders getItem(int position) {
            return (CatalogProviders) filteredItems.get(position);
        }

        @Override
        public Filter getFilter() {
            // Created lazily once and kept for all later queries.
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList tempList = new ArrayList();

                    if (items != null) {
                        // Null or empty text publishes items itself. Other text is lowercased and
                        // matched as a substring of each lowercased category name: "tel" keeps
                        // "Telecom Plus" and "Hotels" but drops "Gas".
                        if (!TextUtils.isEmpty(constraint)) {
                            String filterTerm = constraint.toString().toLowerCase();
                            synchronized (items) {
                            for (int i = 0; i < items.size(); i++) {
                                CatalogProviders category = (CatalogProviders)items.get(i);
                                if (category.getCategoryName().toLowerCase().contains(filterTerm)) {
                                    tempList.add(category);
                                }
                            }
                            }
                        } else {
                            tempList = items;
                        }

                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence contraint, FilterResults filterResults) {
                    // Called on the UI thread; a zero count invalidates the data set rather than
                    // reporting a change.
                    filteredItems = (ArrayList) filterResults.values;
                    if (filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProviderViewHolder viewHolder;
            // The holder caches the image and name views in the cell's tag, so recycled cells skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.grd_providers, parent, false);
                viewHolder  = new ProviderViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProviderViewHolder) convertView.getTag();
            }

            // Skips binding when position lies outside the current filtered list, leaving the cell
            // as it was.
            if ((filteredItems != null) && (filteredItems.size() > position)) {
                CatalogProviders provider = (CatalogProviders)filteredItems.get(position);

                viewHolder.name.setText(provider.getCategoryName());
                // A non-empty image URL is loaded by Picasso with the overlay drawable as
                // placeholder and error fallback.
                if (!TextUtils.isEmpty(provider.getImageUrl())) {
                    int resource = DrawableRes.image_overlay;
                    RequestCreator imageRequest = null;
                    if (!TextUtils.isEmpty(provider.getImageUrl())) {
                        imageRequest = Picasso.get().load(provider.getImageUrl());
                    } else {
                        imageRequest = Picasso.get().load(resource);
                    }
                    imageRequest.placeholder(resource);
                    imageRequest.error(resource);
                    imageRequest.into(viewHolder.image);
                } else {
                    // With no URL, a pending request on this recycled view is cancelled before the
                    // overlay is set, so a previous provider's image cannot land late.
                    Picasso.get().cancelRequest(viewHolder.image);
                    viewHolder.image.setImageResource(DrawableRes.image_overlay);
                }
            }

            return convertView;
        }
    }

}
