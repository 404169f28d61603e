/*
 * Shows one provider's catalog products in a grid, lets the user narrow them by name from a
 * toolbar search, and opens a sale screen for the tapped product. onCreate reads the provider id
 * from the launching intent, binds the grid to a ProductsAdapter built on the products list, and
 * requests the catalog; the service callback then refills that same list. The adapter's filter
 * scans that list and publishes a separate filtered view, which both grid cells and item clicks
 * read. A successful sale result finishes this screen with RESULT_OK, so whoever started it can
 * close too.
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

import com.telsano.merchant.models.CatalogProducts;


import java.text.NumberFormat;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CatalogProductsActivity extends BaseActivity {
    /**
     * Intent extra keys; CatalogProvidersActivity uses both constants when it launches this
     * screen.
     */
    public static final String EXTRA_PROVIDER_ID = "CatalogProviderId";
    public static final String EXTRA_SERVICE_ID  = "extraServiceId";

    /**
     * Stays 0 when the launching intent lacks EXTRA_PROVIDER_ID, and 0 is then the id loadProducts
     * requests.
     */
    public long providerId;
    public Integer serviceId;

    public GridView productsGrid;
    /**
     * Backing list shared by reference with the adapter's items and, while no search text narrows
     * it, its filteredItems; it is also the lock object for replacing and scanning the contents.
     */
    public ArrayList products;
    public ProductsAdapter adapter;
    public SearchView searchView;

    /**
     * Returns true only when it actually closed an expanded search, so callers can treat that as
     * having used up the back action. Invalidating the options menu makes the framework run
     * onCreateOptionsMenu again, which fetches searchView afresh and empties its text box.
     */
    public final boolean collapseSearch() {
        if ((searchView != null) && !searchView.isIconified()) {
            searchView.setIconified(true);
            supportInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; only a second back leaves the screen.
        if (collapseSearch()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_catalog_products);

        Intent intent = getIntent();
        if (intent != null ){
            if (intent.hasExtra(EXTRA_PROVIDER_ID)) {
                providerId = intent.getExtras().getLong(EXTRA_PROVIDER_ID);
            }
            if (intent.hasExtra(EXTRA_SERVICE_ID)) {
                serviceId = intent.getExtras().getInt(EXTRA_SERVICE_ID);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        productsGrid = (GridView) findViewById(ResourceIds.grdViewCPD);
        products = new ArrayList();
        adapter = new ProductsAdapter(products);
        productsGrid.setAdapter(adapter);

        productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so the position indexes
                // the filtered list the user sees rather than the full catalog.
                CatalogProducts provider = (CatalogProducts) parent.getItemAtPosition(position);
                startSaleProduct(provider);
            }
        });

        // Loading starts after the adapter is attached, because the callback fills the very list
        // the adapter already wraps.
        loadProducts(providerId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.products_menu, menu);

        MenuItem searchItem = menu.findItem(ResourceIds.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // The SearchView's inner text field is looked up by id and given white text, the
            // search hint and an empty starting query.
            EditText searchEditText = (EditText) searchView.findViewById(ResourceIds.search_src_text);
            if (searchEditText != null) {
                searchEditText.setTextColor(Color.WHITE);
                searchEditText.setHint(MerchantStrings.tlpmerchant_search);
                searchEditText.setText("");
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks submit as handled; filtering already follows every
                    // keystroke through onQueryTextChange.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filter.filter matches on a worker thread and publishes later, so instead of
                    // waiting for the result the grid is reshown at 20% opacity and faded to full
                    // over 200 ms while the new rows arrive.
                    productsGrid.setVisibility(View.INVISIBLE);
                    adapter.getFilter().filter(newText);
                    productsGrid.setAlpha(0.2f);
                    productsGrid.animate()
                            .setDuration(200)
                            .alpha(1f);
                    productsGrid.setVisibility(View.VISIBLE);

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

    public void loadProducts(long providerId) {
        MerchantService.loadCatalogProducts(activity, providerId, new MerchantService.ProductListCallback() {
            @Override
            public void onLoaded(ArrayList result) {
                // Replaces the whole list. products is the list the adapter was built on, and the
                // current search is applied again to the new contents.
                synchronized (products) {
                    // The lock is the same object performFiltering synchronizes on as items, so a
                    // background filter pass never scans the list between clear and addAll.
                    products.clear();
                    adapter.clear();
                    products.addAll(result);
                }
                adapter.notifyDataSetChanged();
                // Before the menu exists there is no query and filteredItems still points at this
                // list, so the notify alone shows the new rows; otherwise the current query is
                // applied to the new contents.
                if (searchView != null) {
                    adapter.getFilter().filter(searchView.getQuery());
                }
            }

            @Override
            public void onError(Exception ex) {
                // Any load failure shows the exception's message and closes the screen once the
                // dialog button is pressed.
                AppUtils.showAlertDialog(context, null, ex.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            @Override
            public void onComplete() {
                // Nothing to do
            }
        });
    }

    /**
     * Posted to the UI thread and skipped when the activity is already finishing, so a late tap
     * cannot start a sale from a closing screen. The product travels in the "extraProduct" extra,
     * and request code 1239 is the one onActivityResult matches.
     */
    public final void startSaleProduct(final CatalogProducts product) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Intent intent = new Intent(context, SaleProductActivity.class);
                    intent.putExtra("extraProduct", product);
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
                    // Any other outcome, such as backing out of the sale, returns to the catalog
                    // with the search closed.
                    collapseSearch();
                }
                break;
        }
    }

    /**
     * getCount and getItem are overridden to read filteredItems instead of the ArrayAdapter's own
     * list, so everything the grid draws or reports on click comes from the filter's last
     * published result.
     */
    public class ProductsAdapter extends ArrayAdapter<CatalogProducts> implements Filterable {
        public LayoutInflater inflater;
        public ArrayList items;
        public ArrayList filteredItems;
        private Filter filter;

        public class ProductViewHolder {
            public ImageView image;
            public TextView  name;
            public TextView  price;
            public TextView  priceOc;

            public ProductViewHolder(View cellView) {
                image = (ImageView) cellView.findViewById(ResourceIds.imgProd);
                name  = (TextView) cellView.findViewById(ResourceIds.txtProdDesc);
                price = (TextView) cellView.findViewById(ResourceIds.txtProdPrice);
                priceOc = (TextView) cellView.findViewById(ResourceIds.txtProdPriceOc);
            }
        }

        /**
         * items and filteredItems both start as the very list passed in, with no copy made, so the
         * activity's later additions to products show up without a filter pass.
         */
        public ProductsAdapter(ArrayList items) {
            super(CatalogProductsActivity.this.context, 0, items);
            this.items = items;
            filteredItems = items;
            inflater = (LayoutInflater) CatalogProductsActivity.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public CatalogProducts getItem(int position) {
            return (CatalogProducts) filteredItems.get(position);
        }

        @Override
        public Filter getFilter() {
            // One filter is built on first use and reused for every later query.
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList tempList = new ArrayList();

                    if (items != null) {
                        // Null or empty text skips matching and publishes the full list itself.
                        // Otherwise matching is a case-insensitive substring test on the product
                        // name: query "Cola" becomes "cola", which keeps "Coca-Cola 1L" and drops
                        // "Water 500ml".
                        if (!TextUtils.isEmpty(constraint)) {
                            String filterTerm = constraint.toString().toLowerCase();
                            synchronized (items) {
                                for (int i = 0; i < items.size(); i++) {
                                    CatalogProducts category = (CatalogProducts)items.get(i);
                                    if (category.getProductName().toLowerCase().contains(filterTerm)) {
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
                    // Runs on the UI thread and swaps the list getCount and getItem read; an empty
                    // result calls notifyDataSetInvalidated instead of notifyDataSetChanged.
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
            ProductViewHolder viewHolder;
            // A new cell gets a holder whose four views are looked up once and stored in the tag;
            // recycled cells take the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.grd_products, parent, false);
                viewHolder  = new ProductViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }

            // Guards against a position past a list a filter result has just shrunk; such a cell
            // keeps whatever it showed before.
            if ((filteredItems != null) && (filteredItems.size() > position)) {
                CatalogProducts product = (CatalogProducts)filteredItems.get(position);

                viewHolder.name.setText(product.getProductName());
                NumberFormat numberFormat = NumberFormat.getInstance();
                // The main line always adds fees: sales price 100 with fees 5 prints "105" in the
                // device locale's number format, then the currency. When salesPriceOc differs, a
                // second line shows it without fees and with currencyOc; when both are equal that
                // line is hidden.
                if (product.getSalesPrice() == product.getSalesPriceOc()) {
                    viewHolder.price.setText(numberFormat.format(product.getSalesPrice() + product.getFees()) + " " + product.getCurrency());
                    viewHolder.priceOc.setVisibility(View.GONE);
                } else {
                    viewHolder.price.setText(numberFormat.format(product.getSalesPrice() + product.getFees()) + " " + product.getCurrency());
                    viewHolder.priceOc.setText(numberFormat.format(product.getSalesPriceOc()) + " " + product.getCurrencyOc());
                    viewHolder.priceOc.setVisibility(View.VISIBLE);
                }

                // With a logo URL, Picasso loads it using the overlay drawable as both placeholder
                // and error image.
                if (!TextUtils.isEmpty(product.getLogoUrl())) {
                    int resource = DrawableRes.image_overlay;
                    RequestCreator imageRequest = null;
                    if (!TextUtils.isEmpty(product.getLogoUrl())) {
                        imageRequest = Picasso.get().load(product.getLogoUrl());
                    } else {
                        imageRequest = Picasso.get().load(resource);
                    }
                    imageRequest.placeholder(resource);
                    imageRequest.error(resource);
                    imageRequest.into(viewHolder.image);
                } else {
                    // Without a URL, any pending load on this recycled ImageView is cancelled
                    // first, so an earlier product's logo cannot arrive late and cover the
                    // overlay.
                    Picasso.get().cancelRequest(viewHolder.image);
                    viewHolder.image.setImageResource(DrawableRes.image_overlay);
                }
            }

            return convertView;
        }
    }

}
