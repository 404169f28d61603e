/*
 * Shows the products of one campaign as a checkable list, lets the user set a count for each row
 * and fill in one extra free-form row, and returns the checked rows to the caller. onCreate reads
 * the campaign and currency from the launching intent and calls loadProducts, which fetches the
 * rows through VivaRepository and hands them, plus an appended custom row, to ProductAdapter. The
 * adapter keeps the full list and a filtered view of it, and its text watchers and checkbox
 * listeners write user edits straight back into the CampaignProduct objects. When Done is tapped,
 * collectCheckedItems validates those objects and turns the checked ones into Product2 results.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.customcontrols.CustomEditText2;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.CampaignProduct;
import com.quadatro.viva.objects.Product2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Locale;

public class NGOCampaignProductListActivity extends BaseActivity {

    public Context context;
    public ProgressBar progressBar;

    public TextView emptyText;

    public RecyclerView recyclerView;
    public ProductAdapter adapter;

    /**
     * Set from the launching intent in onCreate; the ids are -1 when the caller passed none.
     */
    public int currencyId;
    public long campaignId;
    public String currencyAbbrev;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.selectItems);
        }

        // Missing extras give -1 for both ids and null for the abbreviation. The ids go into the
        // product request, and the abbreviation becomes the currency label of the custom row.
        campaignId = getIntent().getLongExtra("CampaignId", -1);
        currencyId = getIntent().getIntExtra("CurrencyId", -1);
        currencyAbbrev = getIntent().getStringExtra("CurrencyAbbrev");

        recyclerView = this.findViewById(R.id.recyclerView);
        progressBar = this.findViewById(R.id.progress_bar);
        emptyText = this.findViewById(R.id.text_empty);
        emptyText.setVisibility(View.GONE);
        // No icon until a load fails for lack of connection or gets a non-success response.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingItemDecoration2(context));
        adapter = new ProductAdapter();
        recyclerView.setAdapter(adapter);

        // The empty-state text doubles as a retry button, so tapping it after any failed load runs
        // the request again.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });

        loadProducts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the Done action handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 2, 1, R.string.menu_done).setIcon(R.drawable.ic_navigation_accept_dark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2: {
                AppUtils.hideSoftKeyboard(recyclerView);
                // collectCheckedItems returns null on a validation failure and an empty list when
                // nothing is checked, and it has already shown a toast in both cases. The screen
                // then stays open so the user can correct the rows.
                ArrayList itemList = collectCheckedItems();
                if (itemList != null && itemList.size() > 0){
                    Intent intent = new Intent();
                    // One Product2 per checked row, passed as a Serializable list extra.
                    intent.putExtra("CampaignItems", itemList);
                    this.setResult(Activity.RESULT_OK, intent);
                    this.finish();
                }
            }
            break;
            case android.R.id.home:
                // The action-bar up arrow behaves like the back button, so no result is set.
                this.onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Puts resId as the left compound drawable of the empty text and tints it with black_low using
     * MULTIPLY. Any value of zero or below removes all compound drawables.
     */
    private void applyEmptyIcon(int resId) {
        if (resId > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            Drawable dw = emptyText.getCompoundDrawables()[0];
            if (dw != null) {
                dw.setColorFilter(context.getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public final void loadProducts() {
        // Offline or roaming means no request is made. The empty text shows a tap-to-refresh
        // message with a refresh icon.
        if (!AppUtils.isOnlineNotRoaming(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            applyEmptyIcon(R.drawable.ic_refresh);
            return;
        }
        // Clears a refresh icon left from an earlier failed attempt before the spinner shows.
        applyEmptyIcon(0);
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // The request is keyed by campaign and currency. Retrofit runs the callbacks after the
        // call completes, and they only touch views.
        VivaRepository.getInstance(context).getCampaignProducts(campaignId, currencyId).enqueue(new Callback<ArrayList<CampaignProduct>>() {
            @Override
            public void onFailure(final Call<ArrayList<CampaignProduct>> call, final Throwable t) {
                // A network failure shows the generic error text with no icon. The text is still
                // tappable for a retry.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.error);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(final Call<ArrayList<CampaignProduct>> call, final Response<ArrayList<CampaignProduct>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ArrayList<CampaignProduct> products = response.body();
                    if (products != null) {
                        // Trailing row for a custom item the user fills in
                        CampaignProduct otherProduct = new CampaignProduct();
                        // Id -1 marks this row as the editable one: onBindViewHolder unlocks its
                        // name, amount and description, and collectCheckedItems requires it to
                        // have a name. It is appended even to an empty server list, so zero server
                        // products still give a header plus this one row.
                        otherProduct.Id = -1;
                        otherProduct.CurrencyAbbreviation = currencyAbbrev;
                        products.add(otherProduct);
                        adapter.setItems(products);
                    } else {
                        // A successful response without a body shows the no-campaign message and
                        // leaves the list as it was.
                        emptyText.setText(R.string.msg_no_campaign);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-success HTTP status is treated as retryable.
                    emptyText.setText(R.string.msg_click_to_refresh);
                    emptyText.setVisibility(View.VISIBLE);
                    applyEmptyIcon(R.drawable.ic_refresh);
                }
            }
        });
    }

    /**
     * Walks the rows currently displayed, so a checked row hidden by the filter is not included.
     * Returns null at the first checked row that fails validation, after a toast. Otherwise it
     * returns one Product2 per checked row, and that list is empty when nothing is checked.
     */
    public final ArrayList collectCheckedItems() {
        ArrayList itemList = new ArrayList();
        for (CampaignProduct product : adapter.displayedItems) {
            if (!product.isChecked)
                continue;

            // Count is set by the count field's watcher. An empty or zero count on any checked row
            // stops the whole collection.
            if (product.Count <= 0) {
                Toast.makeText(context, R.string.msg_set_count_value, Toast.LENGTH_SHORT).show();
                return null;
            }

            // Only the custom row is required to have a name here.
            if (product.Id == -1 && TextUtils.isEmpty(product.Name)) {
                Toast.makeText(context, R.string.msg_set_product_value, Toast.LENGTH_SHORT).show();
                return null;
            }

            // Fields are copied as assigned below: Count into price, Name into description,
            // Description into name, EstimatedPrice into rating and the screen's currencyId into
            // quantity. Whoever reads the result must read these same fields.
            Product2 item = new Product2();
            item.productId = product.Id;
            item.description = product.Name;
            item.price = product.Count;
            item.name = product.Description;
            item.rating = product.EstimatedPrice;
            item.quantity = currencyId;

            itemList.add(item);
        }
        if (itemList.size() == 0) {
            Toast.makeText(this, getString(R.string.no_item_selected), Toast.LENGTH_SHORT).show();
        }
        return itemList;
    }

    /**
     * Shows one header row at position 0, followed by one row per displayed product. allItems
     * holds the full list from setItems. displayedItems is what gets bound and edited, and the
     * filter replaces it.
     */
    public class ProductAdapter extends RecyclerView.Adapter implements Filterable {
        public ArrayList<CampaignProduct> displayedItems = new ArrayList<>();
        public ArrayList<CampaignProduct> allItems = new ArrayList<>();

        public RowClickListener selectionListener;

        private Filter filter;

        @Override
        public Filter getFilter() {
            // Created once and reused, so every getFilter call returns the same Filter.
            if (filter != null) return filter;
            return filter = new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence charSequence) {
                    // Matching is a case-insensitive substring test on product Name after
                    // lowercasing with Locale.US. For example, the query "Rice" becomes "rice" and
                    // matches a product named "Brown rice".
                    String filterString = charSequence.toString().toLowerCase(Locale.US);
                    FilterResults results = new FilterResults();

                    if (filterString.toString().length() > 0) {
                        ArrayList<CampaignProduct> filtered = new ArrayList<>();
                        int count = allItems.size();
                        for (int i = 0; i < count; i++) {
                            CampaignProduct product = allItems.get(i);
                            String filterableString = product.Name;
                            if (filterableString.toLowerCase(Locale.US).contains(filterString)) {
                                filtered.add(product);
                            }
                        }
                        results.count = filtered.size();
                        results.values = filtered;
                    } else {
                        synchronized (this) {
                            // An empty query hands back allItems, so every product shows again.
                            results.values = allItems;
                            results.count = allItems.size();
                        }
                    }
                    return results;
                }

                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // A query that matches nothing yields an empty list, which getItemCount turns
                    // into zero rows, so the header disappears too.
                    if (filterResults.values != null && filterResults.count > 0)
                        displayedItems = (ArrayList<CampaignProduct>) filterResults.values;
                    else
                        displayedItems = new ArrayList<>();
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and type 1 a product row. onBindViewHolder binds only type 1,
            // because the header has no data.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, but only when there is at least one product: 3
            // products give 4 rows, and 0 products give 0 rows.
            return displayedItems.size() == 0 ? 0 : 1 + displayedItems.size();
        }

        /**
         * Copies the products into both lists so filtering starts from the full set. Edits reach
         * the same CampaignProduct objects through either list.
         */
        public void setItems(ArrayList<CampaignProduct> products) {
            displayedItems.clear();
            displayedItems.addAll(products);

            allItems.clear();
            allItems.addAll(products);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType != 0) {
                View view = inflater.inflate(R.layout.physical_item_row, parent, false);
                return new ItemViewHolder(view, selectionListener);
            } else {
                View view = inflater.inflate(R.layout.physical_header_row, parent, false);
                return new HeaderViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Position 0 is the header row
                final int finalPos = position - 1;
                final CampaignProduct product = displayedItems.get(finalPos);

                // Rows with a positive Id, from the server, get setAccessible(false), no hints,
                // and a click listener that toasts the field's non-empty text.
                if (product.Id > 0) {
                    itemHolder.nameInput.setAccessible(false);
                    itemHolder.amountInput.setAccessible(false);
                    itemHolder.descriptionInput.setAccessible(false);

                    itemHolder.nameInput.setHint("");
                    itemHolder.descriptionInput.setHint("");

                    // Cleared before setText so that watchers from a previous binding of this
                    // recycled holder don't fire and write this row's text into another product.
                    // The focus listener goes for the same reason.
                    itemHolder.nameInput.clearWatchers();
                    itemHolder.amountInput.clearWatchers();
                    itemHolder.descriptionInput.clearWatchers();
                    itemHolder.amountInput.setOnFocusChangeListener(null);

                    itemHolder.nameInput.setText(product.Name);
                    // The estimated price is shown formatted to two decimal places.
                    itemHolder.amountInput.setText(AppUtils.formatDecimal(String.valueOf(product.EstimatedPrice), 2));
                    itemHolder.descriptionInput.setText(product.Description);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomEditText2 et = (CustomEditText2) view;
                            Editable local = et.getText();
                            String textString = local != null ? local.toString() : null;
                            if (!TextUtils.isEmpty(textString)) {
                                Toast.makeText(context, et.getText(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    itemHolder.nameInput.setOnClickListener(listener);
                    itemHolder.amountInput.setOnClickListener(listener);
                    itemHolder.descriptionInput.setOnClickListener(listener);
                } else {
                    // Any row with Id zero or below, such as the appended custom row with -1, gets
                    // setAccessible(true) and hints.
                    itemHolder.nameInput.setAccessible(true);
                    itemHolder.amountInput.setAccessible(true);
                    itemHolder.descriptionInput.setAccessible(true);

                    itemHolder.nameInput.setHint(R.string.other);
                    itemHolder.descriptionInput.setHint(R.string.description);

                    itemHolder.nameInput.clearWatchers();
                    itemHolder.amountInput.clearWatchers();
                    itemHolder.descriptionInput.clearWatchers();

                    // Empty or zero stored values leave the field empty so the hint shows.
                    if (!TextUtils.isEmpty(product.Name))
                        itemHolder.nameInput.setText(product.Name);
                    else
                        itemHolder.nameInput.setText("");
                    if (product.EstimatedPrice > 0)
                        itemHolder.amountInput.setText(AppUtils.formatDecimal(String.valueOf(product.EstimatedPrice), 2));
                    else
                        itemHolder.amountInput.setText("");

                    if (!TextUtils.isEmpty(product.Description))
                        itemHolder.descriptionInput.setText(product.Description);
                    else
                        itemHolder.descriptionInput.setText("");

                    // The watchers are added after setText, so filling the fields here doesn't
                    // feed back into the product. Each one indexes displayedItems by finalPos.
                    itemHolder.nameInput.addTextChangedListener(new ItemTextWatcher(finalPos, R.id.etItemName));
                    itemHolder.amountInput.addTextChangedListener(new ItemTextWatcher(finalPos, R.id.etAmount));
                    itemHolder.descriptionInput.addTextChangedListener(new ItemTextWatcher(finalPos, R.id.etDescription));

                    // Removes tap-to-toast listeners that a recycled server row may have left.
                    itemHolder.nameInput.setOnClickListener(null);
                    itemHolder.amountInput.setOnClickListener(null);
                    itemHolder.descriptionInput.setOnClickListener(null);

                    // While the amount field has focus it holds plain digits, and when focus
                    // leaves it is reparsed and formatted. For example, "1,234.50" becomes
                    // "1234.50" on gaining focus. Each setText here also runs the amount watcher,
                    // so EstimatedPrice follows the text shown.
                    itemHolder.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            CustomEditText2 et = (CustomEditText2) v;
                            if (et.getText() != null && !TextUtils.isEmpty(et.getText())) {
                                if (!hasFocus) {
                                    String text = et.getText().toString();
                                    double d = AppUtils.parseDoubleCleaned(text, true);
                                    et.setText(AppUtils.formatDecimal(String.valueOf(d), 2));
                                } else {
                                    et.setText(et.getText().toString().replace(",", "").replace(" ", ""));
                                }
                            }
                        }
                    });
                }

                // Count is editable on every row. Its watcher is cleared before setText for the
                // same recycling reason.
                itemHolder.countInput.clearWatchers();
                if (product.Count > 0)
                    itemHolder.countInput.setText(String.valueOf(product.Count));
                else
                    itemHolder.countInput.setText("");
                TextWatcher textItemCountWatcher = new ItemTextWatcher(finalPos, R.id.etItemCount);
                itemHolder.countInput.addTextChangedListener(textItemCountWatcher);

                // The old listener is removed first, so setChecked on a recycled holder doesn't
                // change the check flag of the product it was last bound to.
                itemHolder.checkBox.setOnCheckedChangeListener(null);
                itemHolder.checkBox.setChecked(product.isChecked);
                // The tag carries the displayedItems index that the listener writes to.
                itemHolder.checkBox.setTag(finalPos);
                itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int pos = (int) buttonView.getTag();
                        displayedItems.get(pos).isChecked = isChecked;
                    }
                });

                // For the custom row this is the abbreviation from the intent, which may be null.
                itemHolder.currencyLabel.setText(product.CurrencyAbbreviation);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public CustomEditText2 nameInput, countInput, amountInput, descriptionInput;

            public AppCompatCheckBox checkBox;

            public TextView currencyLabel;

            public ItemViewHolder(View view, RowClickListener rowClickListener) {
                super(view);

                nameInput =  view.findViewById(R.id.etItemName);
                countInput =  view.findViewById(R.id.etItemCount);
                checkBox =  view.findViewById(R.id.checked);
                amountInput =  view.findViewById(R.id.etAmount);
                currencyLabel =  view.findViewById(R.id.txtCurrency);
                descriptionInput =  view.findViewById(R.id.etDescription);
            }

            @Override
            public void onClick(View v) {
            }
        }

        /**
         * Writes one field's edited text back into the product at the displayedItems index
         * captured when it was bound. fieldId picks which CampaignProduct field to set. The text
         * is trimmed, and empty text becomes "".
         */
        public class ItemTextWatcher implements TextWatcher {

            public int position;
            public int fieldId;

            public ItemTextWatcher(int position, int fieldId) {
                this.position = position;
                this.fieldId = fieldId;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                CampaignProduct product = displayedItems.get(position);
                String txt = editable.toString();
                if (!TextUtils.isEmpty(txt))
                    txt = txt.trim();
                else
                    txt = "";

                switch (fieldId) {
                    case R.id.etItemName: {
                        product.Name = txt;
                    }
                    break;
                    case R.id.etDescription: {
                        product.Description = txt;
                    }
                    break;
                    case R.id.etItemCount:
                        // An empty count stores 0, which collectCheckedItems rejects for checked
                        // rows. For example, "3" stores 3.0.
                        product.Count = TextUtils.isEmpty(txt) ? 0 : Double.parseDouble(txt);
                        break;

                    case R.id.etAmount: {
                        if (!TextUtils.isEmpty(txt)) {
                            StringBuilder builder = new StringBuilder(txt);
                            // A trailing decimal point gets a zero before parsing, so "12." is
                            // parsed as "12.0".
                            if (txt.charAt(txt.length() - 1) == '.') {
                                builder.append("0");
                            }
                            txt = builder.toString();
                            double cnt = AppUtils.parseDoubleCleaned(txt, true);
                            product.EstimatedPrice = cnt;
                        } else {
                            // An empty amount stores 0, which the custom row shows as an empty
                            // field when it is bound again.
                            product.EstimatedPrice = 0;
                        }
                    }
                    break;
                }
            }
        }
    }
}
