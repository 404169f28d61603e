/*
 * Shows the items cached in VivaRepository for one environment key, grouped into one row per
 * getDeadline() value. Each row has a checkbox per item, a select-all checkbox and a checkout
 * button. The cache is the product cache when HighlightedCategoryType is 2 and the address list
 * otherwise. onCreate loads the list, and refreshViews sorts it, builds groupedItems and inflates
 * the rows into ly_Container. Selection lives in each OrderItem's enabled flag, which
 * deleteSelected reads to remove items before reloading and rebuilding. The activity finishes
 * whenever the loaded list is null or empty.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.squareup.picasso.Picasso;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.objects.OrderItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * This activity displays all the selected products in cart
 * and enables user for product checkout i.e.
 * from where user can continue for placing order
 */
public class ProductBasketDisplayActivity extends AppCompatActivity {

	/**
	 * Default key, replaced by the "EnvironmentKey" extra unless that extra is null or empty.
	 */
	public String EnvironmentKey ="VIVA";
	/**
	 * Holds -1 when the "countryID" extra is absent.
	 */
	public long CountryID;

	/**
	 * Passed on to ProductCheckoutActivity as the "Country" extra.
	 */
	public AddressCountry Country;

	public Context mContext;

	public LinearLayout ly_Container;

	/**
	 * Reloaded from the repository after each deletion instead of being kept in step by hand.
	 */
	public ArrayList<OrderItem> basketItems;
	
	/**
	 * Prints at most two decimals and drops trailing zeros, so 12.5 gives "12.5" and 3.0 gives
	 * "3".
	 */
	public DecimalFormat decimalFormat = new DecimalFormat("###.##");
	
	/**
	 * The value 2 selects the product cache, and any other value, including the default -1,
	 * selects the address cache; deleteSelected must branch the same way.
	 */
	public int highlightedCategoryType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.basketdisplay_layout);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setTitle("");
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);

		}

		mContext = this;

		CountryID = getIntent().getLongExtra("countryID", -1);
		Country=getIntent().getParcelableExtra("Country");
		
		EnvironmentKey=getIntent().getStringExtra("EnvironmentKey");
		if(TextUtils.isEmpty(EnvironmentKey)){
			EnvironmentKey="VIVA";
		}
		
		highlightedCategoryType=getIntent().getIntExtra("HighlightedCategoryType", -1);

		ly_Container = (LinearLayout) findViewById(R.id.ly_container);

		if(highlightedCategoryType==2){
			
			basketItems = VivaRepository.getInstance(mContext)
					.getCachedProducts(EnvironmentKey);

		}else{
			basketItems = VivaRepository.getInstance(mContext)
					.getCachedAddresses(EnvironmentKey);

		}
		
		// With nothing to show, the screen closes instead of showing an empty list.
		if (basketItems != null && basketItems.size() != 0) {
			refreshViews();
		} else {
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ID given here is the one onOptionsItemSelected matches to start a deletion.
		MenuItem deleteItem = menu.add(Menu.NONE, R.id.delete_item, 0,
				R.string.menu_delete);
		deleteItem.setIcon(R.drawable.ic_action_delete_white);
		deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.delete_item) {
			
			// Items are removed only after the user confirms; the cancel button closes the dialog
			// without changes.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);

			alertDialogBuilder
					.setMessage(
							R.string.msg_sure_delete_basket_slected_items_confirmation)
					.setPositiveButton(R.string.menu_delete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteSelected();
								}
							})
					.setNegativeButton(R.string.cancel,
							null).show();

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes every item whose enabled flag is set from both the repository and the local list. It
	 * then reads the list back from the repository and either finishes or rebuilds the rows.
	 */
	public final void deleteSelected() {

		Iterator<OrderItem> it = basketItems.iterator();
		OrderItem selectedItem;
		while (it.hasNext()) {
			selectedItem = it.next();

			if (selectedItem.isEnabled()) {
				
				if (highlightedCategoryType == 2) {

					VivaRepository.getInstance(mContext).removeProduct(
							EnvironmentKey, selectedItem);

				} else {

					VivaRepository.getInstance(mContext).removeAddressFromList(
							EnvironmentKey, selectedItem);
				}
				
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
			}
	
		}

		if (highlightedCategoryType == 2) {

			basketItems = VivaRepository.getInstance(mContext).getCachedProducts(
					EnvironmentKey);
		} else {
			basketItems = VivaRepository.getInstance(mContext)
					.getCachedAddresses(EnvironmentKey);
		}
		
		if (basketItems == null || basketItems.size() == 0) {
			finish();
		}else {
			// refreshViews only adds rows, so without this clear every group would appear twice.
			ly_Container.removeAllViews();
			refreshViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * The order matters: grouping keeps list order, so sorting first leaves each group's items
	 * alphabetised, and populateGroupRows reads the groupedItems built just before it.
	 */
	public final void refreshViews() {

		sortBasketItems();
		groupItemsByKey();
		populateGroupRows();
	}

	//sort the basket items based on cart name
	public final void sortBasketItems() {
		if (basketItems != null && basketItems.size() != 0) {
			// Compares messages ignoring case, so "beta" against "Alpha" is positive and Alpha
			// comes first. A null item or an empty message compares equal, and the stable sort
			// keeps such items in their prior order.
			Collections.sort(basketItems, new Comparator<OrderItem>() {
				private int compareByName(OrderItem x, OrderItem y) {
					if (x == null || y == null
							|| TextUtils.isEmpty(x.getMessage())
							|| TextUtils.isEmpty(y.getMessage())) {
						return 0;
					}
					return x.getMessage().compareToIgnoreCase(y.getMessage());
				}

				public int compare(OrderItem x, OrderItem y) {
					return compareByName(x, y);
				}
			});
		}

	}

	/**
	 * Maps each getDeadline() value to the items sharing it; LongSparseArray keeps keys ascending,
	 * so groups appear in key order, not name order.
	 */
	public LongSparseArray groupedItems;

	//group the cart products based on cart id
	public final void groupItemsByKey() {

		// Rebuilt on every call so deleted items do not remain in a group.
		groupedItems = new LongSparseArray();

		if (basketItems != null && basketItems.size() != 0) {
			for (OrderItem item : basketItems) {
				
				if (groupedItems.get(item.getDeadline()) == null) {
					
					ArrayList<OrderItem> list=new ArrayList<OrderItem>();
					list.add(item);
					
					groupedItems.put(item.getDeadline(), list);
				}else{
				
					// The list is changed in place, so this put stores the same reference again.
					ArrayList<OrderItem> list=(ArrayList<OrderItem>) groupedItems.get(item.getDeadline());
					list.add(item);
					
					groupedItems.put(item.getDeadline(), list);
				}

			}

		}

	}

	public final void populateGroupRows() {

		// Each group gets one row, built from its items in list order.
		int count = groupedItems.size();

		for (int i = 0; i < count; i++) {

			ArrayList<OrderItem> list = (ArrayList<OrderItem>) groupedItems
					.valueAt(i);

			LayoutInflater mInflater = getLayoutInflater();

			View ly_group = mInflater.inflate(
					R.layout.product_proceed_to_checkout_row_layout, null);
			// The key, cast to int, becomes the row's view ID, which the checkbox handlers use
			// with ly_Container.findViewById to find the group again.
			ly_group.setId((int) groupedItems.keyAt(i));
			

			AppCompatCheckBox chkSelectAll = (AppCompatCheckBox) ly_group
					.findViewById(R.id.chkCartPrdSelectAll);
			RobotoTextView tvTitle = (RobotoTextView) ly_group
					.findViewById(R.id.tvCartName);

			AppCompatButton btnProceed = (AppCompatButton) ly_group
					.findViewById(R.id.btnCheckout);

			final LinearLayout ly_product = (LinearLayout) ly_group
					.findViewById(R.id.ly_row_container);

			// Every group is created with one item, so index 0 always exists.
			tvTitle.setText(list.get(0).getMessage());

			for (int j = 0; j < list.size(); j++) {
				OrderItem item = list.get(j);

				LayoutInflater factory = getLayoutInflater();
				View productView = factory.inflate(
						R.layout.product_checkout_cart_details_row, null);

				AppCompatCheckBox mChkSelect = (AppCompatCheckBox) productView
						.findViewById(R.id.chkCartProduct);
				CirculImageView ivPictureImage = (CirculImageView) productView
						.findViewById(R.id.civCartProduct);
				RobotoTextView tvProductName = (RobotoTextView) productView
						.findViewById(R.id.rtvCartProductName);
				RobotoTextView tvProductSpecs = (RobotoTextView) productView
						.findViewById(R.id.rtvCartProductSpecs);
				RobotoTextView tvProductDescription = (RobotoTextView) productView
						.findViewById(R.id.rtvCartProductInfo);
				AppCompatRatingBar rbCartAvgRating=(AppCompatRatingBar) productView
						.findViewById(R.id.rbCartProductRating);
				
				// The progress drawable must be a LayerDrawable with at least three layers. The
				// progress layers are tinted; the background layer keeps its colour for empty stars.
				LayerDrawable stars = (LayerDrawable) rbCartAvgRating
						.getProgressDrawable();
				stars.getDrawable(2).setColorFilter(
						Color.parseColor("#F9BB28"),
						PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(1).setColorFilter(
						Color.parseColor("#F9BB28"),
						PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(0).clearColorFilter();
				
				View quantityContainer=productView.findViewById(R.id.llPrdCartQty);
				// The quantity controls are hidden in this view.
				quantityContainer.setVisibility(View.GONE);
				
				View divLine=productView.findViewById(R.id.divLine);
				
				// The note is loaded as an image address, with the default picture shown while
				// loading and on error; an empty note loads the default picture directly.
				if (!TextUtils.isEmpty(item.getNote())) {
					Picasso.get()
							.load(item.getNote())
							.fit()
							.placeholder(R.drawable.product_image_default)
							.error(R.drawable.product_image_default).fit()
							.into(ivPictureImage);
				} else {

					Picasso.get()
							.load(R.drawable.product_image_default).fit()
							.into(ivPictureImage);

				}

				// Drawing the checkbox from the enabled flag keeps selections across the rebuild
				// after a deletion.
				mChkSelect.setChecked(item.isEnabled());

				tvProductName.setText(item.getTitle());
						
				rbCartAvgRating.setRating(item.getScore());

				tvProductDescription.setVisibility(View.VISIBLE);
				// For rating 12.5, label "A", discount 2 and description "B" this gives "12.5
				// A\t\t2 B".
				String formattedPrice = decimalFormat.format(item.getRating())
						+ " " + item.getLabel() + "\t\t"
						+ decimalFormat.format(item.getDiscount()) + " "
						+ item.getDescription();

				tvProductDescription.setText(formattedPrice);

				// The item travels in the tag so the shared listener can read it back from the
				// clicked view.
				mChkSelect.setTag(item);
				
				mChkSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
												
						AppCompatCheckBox checkBox=(AppCompatCheckBox) v;
						OrderItem tagItem=(OrderItem) v.getTag();
						
						// Unchecking an item always clears select-all; checking one re-tests the
						// whole group, since every other item must also be enabled.
						tagItem.setEnabled(checkBox
								.isChecked());

						LinearLayout mParentGroup = (LinearLayout) ly_Container
								.findViewById((int) tagItem
										.getDeadline());

						AppCompatCheckBox mChkSelectAll = (AppCompatCheckBox) mParentGroup
								.findViewById(R.id.chkCartPrdSelectAll);

						if (mChkSelectAll != null) {

							if (!checkBox.isChecked()) {

								mChkSelectAll.setChecked(false);
								
							} else {

								updateSelectAllCheckbox(mChkSelectAll,
										tagItem.getDeadline());
							}

						}

					}
				});

				// The specs line shows only when SPEC_NAME is non-empty.
				if (item.getSpecs() != null
						&& !TextUtils.isEmpty(item.getSpecs().SPEC_NAME)) {
					tvProductSpecs.setVisibility(View.VISIBLE);
					tvProductSpecs.setText(item.getSpecs().SPEC_NAME);
				} else {
					tvProductSpecs.setVisibility(View.GONE);
				}

				ly_product.addView(productView);

			}

			// The tag holds the whole group, so checkout receives checked and unchecked items
			// alike.
			btnProceed.setTag(list);
			btnProceed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<OrderItem> groupItems = (ArrayList<OrderItem>) v
							.getTag();
					Intent orderDisplayIntent;

					if (groupItems.size() > 0) {
						orderDisplayIntent = new Intent(mContext,
								ProductCheckoutActivity.class);

						orderDisplayIntent.putExtra("FromBasket", true);
						orderDisplayIntent.putExtra("CartProducts", groupItems);
						orderDisplayIntent.putExtra("Country", Country);
						orderDisplayIntent.putExtra("HighlightedCategoryType", highlightedCategoryType);
						
						startActivity(orderDisplayIntent);
					}

				}
			});

			// Sets the enabled flag of every item with id >= 0 to the box's state and leaves
			// negative-id items unchanged. It then sets each item checkbox in the row from its
			// item's flag.
			chkSelectAll.setTag(list);
			chkSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AppCompatCheckBox checkBox = (AppCompatCheckBox) v;

					ArrayList<OrderItem> groupItems = (ArrayList<OrderItem>) v
							.getTag();

					Iterator<OrderItem> it = groupItems.iterator();
					OrderItem selectedItem;
					while (it.hasNext()) {
						selectedItem = it.next();

						if (selectedItem.getId() >= 0) {

							selectedItem.setEnabled(checkBox
									.isChecked());

						}
					}

					LinearLayout mParentGroup = (LinearLayout) ly_Container
							.findViewById((int) groupItems.get(0)
									.getDeadline());
					LinearLayout ly_ProductContainer = (LinearLayout) mParentGroup
							.findViewById(R.id.ly_row_container);

					for (int k = 0; k < ly_ProductContainer.getChildCount(); k++) {

						// get the current childview
						LinearLayout childLayout = (LinearLayout) ly_ProductContainer
								.getChildAt(k);

						if (childLayout
								.findViewById(R.id.chkCartProduct) != null) {

							AppCompatCheckBox mChkSelect = (AppCompatCheckBox) childLayout
									.findViewById(R.id.chkCartProduct);
							mChkSelect.setChecked(((OrderItem) mChkSelect.getTag()).isEnabled());

						}

					}

				}
			});

			// Sets the initial state of select-all from the group's flags.
			updateSelectAllCheckbox(chkSelectAll, groupedItems.keyAt(i));
			ly_Container.addView(ly_group);
		}
		
	}

	/**
	 * Checks the box only if every item with id >= 0 in the group is enabled; negative ids are
	 * ignored. For example, id 5 enabled with id -1 disabled gives checked, and a group with no
	 * such ids is also checked.
	 */
	public void updateSelectAllCheckbox(AppCompatCheckBox chk, long deadline) {

		ArrayList<OrderItem> list = (ArrayList<OrderItem>) groupedItems
				.get(deadline);

		boolean canCheck = true;

		for (OrderItem orderItem : list) {
			if (orderItem.getId() >= 0) {
				if (!orderItem.isEnabled()) {
					canCheck = false;
					break;
				}
			}
		}

		chk.setChecked(canCheck);
	}
}
