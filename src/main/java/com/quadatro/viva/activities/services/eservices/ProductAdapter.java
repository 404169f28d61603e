/*
 * Binds a list of products to RecyclerView rows that show an image and a name. setProducts
 * supplies the list that getItemCount and onBindViewHolder read by position. Tapping a row's image
 * opens ProductActivity with that product's id and then shows a loading overlay over the calling
 * activity.
 */
package com.quadatro.viva.activities.services.eservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

	public final Context context;
	/**
	 * Null until setProducts is called; getItemCount and onBindViewHolder dereference it, so it
	 * must be set before the adapter is attached.
	 */
	public List<EServicesModel.Product> products;

	public ProductAdapter(Context context) {
		this.context = context;
	}

	@Override
	public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eservices_row_product, parent, false);
		return new ProductViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ProductViewHolder holder, int position) {
		final EServicesModel.Product product = products.get(position);
		// A null path shows the bundled drawable; otherwise Picasso loads the path asynchronously
		// into the same view.
		if(product.getImagePath()==null)
			holder.productImage.setImageResource(R.drawable.threegfive);
		else
			com.squareup.picasso.Picasso.get().load(product.getImagePath()).into(holder.productImage);
		holder.productName.setText(product.getProductName());
		holder.productImage.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View v) {
				// The cast throws ClassCastException unless the adapter was built with an Activity
				// as its context.
				final Activity activity = (Activity) context;
				Intent intent = new Intent(context, ProductActivity.class);
				intent.putExtra("ProductID", product.getProductID());
				activity.startActivityForResult(intent, 100);

				// Runs 60 ms later on the current thread's looper, and skips the overlay if the
				// activity is already finishing by then.
				new Handler().postDelayed(() -> {
					if (!activity.isFinishing()) {
						AppUtils.showLoadingOverlay(activity);
					}
				}, 60);
			}
		});
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	/**
	 * Only swaps the reference; rows show the new list after the adapter is notified or rebinds.
	 */
	public void setProducts(List<EServicesModel.Product> products) {
		this.products = products;
	}

	public static class ProductViewHolder extends RecyclerView.ViewHolder {

		public final ImageView productImage;
		public final TextView productName;

		public ProductViewHolder(View itemView) {
			super(itemView);

			productImage = itemView.findViewById(R.id.imgPrd);
			productName = itemView.findViewById(R.id.txtPrd);
		}
	}
}
