/*
 * Shows products from ProductDao in a searchable grid and hands a chosen product to
 * SaleProductActivity. onCreate reads optional provider and service ids from the intent and sets
 * up the grid with its ProductAdapter; loadProducts then fills the shared list. Typing in the
 * toolbar SearchView runs the adapter's Filter on product names. Tapping a cell starts the sale
 * screen with request code 1239, and an OK result is passed back to this activity's caller before
 * it finishes. Back and a cancelled sale first collapse an open search.
 */
package com.telsano.merchant.activities;

import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.database.ProductDao;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.transaction.filter.BaseActivity;

import android.content.Context;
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.customcontrols.SquareImageView;
import com.telsano.merchant.models.Product;

import java.util.ArrayList;

public class ProductsActivity extends BaseActivity
{
    /**
     * Boxed, so a missing intent extra leaves null, which loadProducts passes unchanged to
     * ProductDao.getAll.
     */
    private Long providerId;
    private Integer serviceId;

    private GridView productGrid;
    private ArrayList<Product> products;
    private ProductAdapter productAdapter;

    private SearchView searchView;

    /**
     * Returns true only when the search view exists and is expanded, after collapsing it and
     * rebuilding the menu; onBackPressed uses the return value to consume the press.
     */
    private boolean closeSearch()
    {
        if (searchView != null && !searchView.isIconified())
        {
            searchView.setIconified(true);
            supportInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

    /**
     * The body runs on the UI thread because it clears and refills the list the adapter reads and
     * then notifies the adapter. Called from onCreate, it runs at once, as runOnUiThread does when
     * already on the UI thread.
     */
    private void loadProducts()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                products.clear();
                // Refills in place, so the same ArrayList instance stays shared with the adapter.
                products.addAll(ProductDao.getAll(context, providerId, serviceId));
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    private void launchSaleProduct(final long productID)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the launch if the activity is already closing, for example after finish()
                // on an earlier OK result.
                if (!isFinishing())
                {
                    Intent intent = new Intent(context, SaleProductActivity.class);
                    // The id goes in under extraProductID; the 1239 here must match the check in
                    // onActivityResult.
                    intent.putExtra("extraProductID", productID);
                    startActivityForResult(intent, 1239);

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // OK from the sale screen closes this screen with OK too; any other result keeps it open
        // and only collapses the search.
        if (requestCode == 1239)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                closeSearch();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if(closeSearch())
            return;

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_products);

        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("extraProviderId"))
            {
                // Read only when present, so an absent extra leaves the field null rather than a
                // default 0.
                providerId = intent.getExtras().getLong("extraProviderId");
            }

            if (intent.hasExtra("extraServiceId"))
            {
                serviceId = intent.getExtras().getInt("extraServiceId");
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        this.setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.productGrid = (GridView) findViewById(ResourceIds.grdViewPDO);
        this.products = new ArrayList<Product>();
        // The adapter receives the same list instance as products, so the in-place refill in
        // loadProducts reaches it.
        this.productAdapter = new ProductAdapter(this.products);

        this.productGrid.setAdapter(this.productAdapter);

        this.productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes from the adapter's getItem, so while a search is active the
                // position refers to the filtered list.
                Product product = (Product) parent.getItemAtPosition(position);
                launchSaleProduct(product.getProductId());
            }
        });

        loadProducts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuIds.products_menu, menu);

        MenuItem searchItem = menu.findItem(ResourceIds.action_search);

        if (searchItem != null)
        {
            searchView = (SearchView) searchItem.getActionView();
            // Styles the search field with white text and a hint, and clears it each time the menu
            // is created.
            EditText searchEditText = (EditText) searchView.findViewById(ResourceIds.search_src_text);
            if (searchEditText != null)
            {
                searchEditText.setTextColor(Color.WHITE);
                searchEditText.setHint(MerchantStrings.tlpmerchant_search);
                searchEditText.setText("");
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Submit is consumed with no action; filtering happens on each text change
                    // instead.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(final String newText)
                {
                    // The grid is hidden while the filter starts, then faded from 0.2 to full
                    // opacity over 200 ms. Filter.filter works asynchronously, so the new rows can
                    // arrive during or after the fade.
                    productGrid.setVisibility(View.INVISIBLE);

                    productAdapter.getFilter().filter(newText);

                    productGrid.setAlpha(0.2f);
                    productGrid.animate().setDuration(200).alpha(1.0f);
                    productGrid.setVisibility(View.VISIBLE);

                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class ProductAdapter extends ArrayAdapter<Product>
    {
        private LayoutInflater inflater;

        private ArrayList<Product> allProducts;
        private ArrayList<Product> filteredProducts;
        private Filter filter;

        public ProductAdapter(ArrayList<Product> products)
        {
            super(context, 0, products);

            // Both references start as the very list passed in, which is also ArrayAdapter's own
            // list. getItem and getCount read filteredProducts, so the grid shows whatever the
            // last filter published.
            this.filteredProducts = this.allProducts = products;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Product getItem(int position)
        {
            return filteredProducts.get(position);
        }

        @Override
        public int getCount()
        {
            return filteredProducts.size();
        }

        @Override
        public Filter getFilter()
        {
            // Created lazily once and then reused, so every query goes through the same Filter.
            if (filter != null)
                return filter;

            return filter = new Filter()
            {
                @Override
                public FilterResults performFiltering(CharSequence constraint)
                {
                    // Runs on Filter's worker thread; it only reads allProducts and builds a new
                    // list, leaving the shared one unchanged.
                    FilterResults filterResults = new FilterResults();

                    ArrayList<Product> filterProducts = new ArrayList<Product>();

                    if (allProducts != null)
                    {
                        if (!TextUtils.isEmpty(constraint))
                        {
                            // Case-insensitive substring match: the query "WA" becomes "wa", which
                            // keeps "Water" but not "Bread".
                            String lowerConstraint = constraint.toString().toLowerCase();

                            for (int i = 0; i < allProducts.size(); i++)
                            {
                                Product product = allProducts.get(i);
                                if (product.getProductName().toLowerCase().contains(lowerConstraint))
                                {
                                    filterProducts.add(product);
                                }
                            }
                        }
                        else
                        {
                            // An empty query returns the full list itself, not a copy, so
                            // filteredProducts points back at allProducts.
                            filterProducts = allProducts;
                        }

                        filterResults.values = filterProducts;
                        filterResults.count = filterProducts.size();
                    }

                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Runs on the UI thread; a count of 0 invalidates the data set instead of only
                    // reporting a change.
                    filteredProducts = (ArrayList<Product>) results.values;

                    if (results.count > 0)
                    {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ProductAdapter.ProductViewHolder adapter;
            // Reuses the holder stored in a recycled cell's tag and inflates grd_products only for
            // new cells.
            if(convertView == null)
            {
                convertView = inflater.inflate(LayoutRes.grd_products, parent, false);
                adapter = new ProductAdapter.ProductViewHolder(convertView);
                convertView.setTag(adapter);
            }
            else
            {
                adapter = (ProductAdapter.ProductViewHolder)convertView.getTag();
            }

            // Binds only when the position is inside the current filtered list; otherwise the cell
            // is returned unchanged.
            if(filteredProducts != null && filteredProducts.size() > position)
            {
                Product product = filteredProducts.get(position);

                adapter.descText.setText(product.getProductName());

                if(!TextUtils.isEmpty(product.getLogoUrl()))
                {
                    int defaultRes = DrawableRes.image_overlay;
                    String logoUrl = product.getLogoUrl();
                    String logoLastModified = product.getLogoLastModified();

                    // Appends the last-modified value as a T query parameter, so a changed logo
                    // gets a new URL. For example, logo.png with 42 becomes logo.png?T=42, and an
                    // empty value leaves the URL bare.
                    String imagePath = logoUrl + (!TextUtils.isEmpty(logoLastModified) ? "?T=" + logoLastModified : "");

                    RequestCreator request = null;

                    if(!TextUtils.isEmpty(imagePath))
                        request = Picasso.get().load(imagePath);
                    else
                        request = Picasso.get().load(defaultRes);

                    // image_overlay serves both as the placeholder while loading and as the image
                    // shown on failure.
                    request.placeholder(defaultRes);
                    request.error(defaultRes);

                    request.into(adapter.productImage);
                }
                else
                {
                    // Cancels any pending load on this recycled image view, so it cannot overwrite
                    // the default image set next.
                    Picasso.get().cancelRequest(adapter.productImage);
                    adapter.productImage.setImageResource(DrawableRes.image_overlay);
                }
            }

            return convertView;
        }

        /**
         * Caches the image and name views of one grid cell so getView skips repeated lookups.
         */
        public class ProductViewHolder
        {
            private SquareImageView productImage;
            private TextView descText;

            public ProductViewHolder(View view)
            {
                this.productImage = (SquareImageView) view.findViewById(ResourceIds.imgProd2);
                this.descText = (TextView) view.findViewById(ResourceIds.txtProdDesc);
            }
        }
    }
}
