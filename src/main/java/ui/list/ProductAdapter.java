package ui.list;

import app.image.ImageLoaderHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.model.CatalogProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Catalog products in a grid or list, with an optional progress row at the end while the next
 * page loads. The filter narrows the shown products by name and supplier.
 */
public class ProductAdapter extends RecyclerView.Adapter implements Filterable {
    public Context context;
    public RowClickListener clickListener;
    public LayoutInflater inflater;
    public List<CatalogProduct> products = new ArrayList();
    public volatile List<CatalogProduct> originalProducts = new ArrayList();
    public boolean showingProgress = false;

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final RowClickListener listener;
        public TextView nameView;
        public TextView priceView;
        public TextView supplierView;
        public ImageView imageView;
        public ImageView partnerImage;

        public ProductViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_productName);
            this.priceView = (TextView) itemView.findViewById(R.id.tv_productPrice);
            this.supplierView = (TextView) itemView.findViewById(R.id.tv_supplierName);
            this.imageView = (ImageView) itemView.findViewById(R.id.img_product);
            this.partnerImage = (ImageView) itemView.findViewById(R.id.partnerImg);
            this.listener = clickListener;
            itemView.setOnClickListener(this);
            partnerImage.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            this.listener.onRowClick(v, getAdapterPosition());
        }
    }

    public ProductAdapter(Context context, RowClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.products.size();
    }

    /** The last row is the progress row (type 1) while showingProgress is set. */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return (position != this.products.size() - 1 || !this.showingProgress) ? 0 : 1;
    }

    public CatalogProduct getProduct(int position) {
        return this.products.get(position);
    }

    public CatalogProduct getItem(int position) {
        return getProduct(position);
    }

    public void setProducts(List<CatalogProduct> source) {
        this.products.clear();
        this.products.addAll(source);
        this.originalProducts = new ArrayList<>(source);
        notifyDataSetChanged();
    }

    public void addProducts(List<CatalogProduct> retrieved) {
        int lastSize = this.products.size();
        this.products.addAll(retrieved);
        List<CatalogProduct> updated = new ArrayList<>(this.originalProducts);
        updated.addAll(retrieved);
        this.originalProducts = updated;
        notifyItemRangeInserted(lastSize, retrieved.size());
    }

    /** Like setProducts, but the caller refreshes the list with notifyDataChanged. */
    public void setItems(List<CatalogProduct> source) {
        this.products.clear();
        this.products.addAll(source);
        this.originalProducts = new ArrayList<>(source);
    }

    /** Like addProducts, but the caller refreshes the list with notifyDataChanged. */
    public void addItems(List<CatalogProduct> retrieved) {
        this.products.addAll(retrieved);
        List<CatalogProduct> updated = new ArrayList<>(this.originalProducts);
        updated.addAll(retrieved);
        this.originalProducts = updated;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Appends an empty product that stands for the progress row. */
    public void showProgress() {
        this.showingProgress = true;
        this.products.add(new CatalogProduct());
        notifyItemInserted(this.products.size() - 1);
    }

    /** Removes the progress row, recognised as the last product with Id 0. */
    public void hideProgress() {
        this.showingProgress = false;
        int lastPos = this.products.size() - 1;
        if (lastPos >= 0 && this.products.get(lastPos).Id == 0) {
            this.products.remove(lastPos);
            notifyItemRemoved(lastPos);
        }
    }

    public void hideLoadingFooter() {
        hideProgress();
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        if (filter != null) return filter;
        return filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CatalogProduct> filtered = new ArrayList<>();
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                for (CatalogProduct product : originalProducts) {
                    if (query.isEmpty()
                            || (product.Name != null && product.Name.toLowerCase(Locale.getDefault()).contains(query))
                            || (product.SupplierName != null && product.SupplierName.toLowerCase(Locale.getDefault()).contains(query))) {
                        filtered.add(product);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                products.clear();
                products.addAll((List<CatalogProduct>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) {
            return;
        }
        CatalogProduct product = this.products.get(position);
        ProductViewHolder productHolder = (ProductViewHolder) holder;

        productHolder.nameView.setText(product.Name);
        productHolder.priceView.setText(String.format(Locale.getDefault(), "%.2f %s", product.SalesPrice,
                product.Currency != null ? product.Currency.trim() : ""));
        productHolder.supplierView.setText(product.SupplierName);

        if (!TextUtils.isEmpty(product.LogoUrl)) {
            String imageUrl = product.LogoUrl + "?t=" + product.LogoModifiedAt;

            ImageLoaderHolder.getInstance()
                    .load(imageUrl)
                    .placeholder(R.drawable.product_image_default)
                    .error(R.drawable.product_image_default)
                    .into(productHolder.imageView);
        } else {
            productHolder.imageView.setImageResource(R.drawable.product_image_default);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View progressRow = inflater.inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(progressRow);
        }
        View productRow = inflater.inflate(R.layout.product_preview_row, parent, false);
        return new ProductViewHolder(productRow, clickListener);
    }
}
