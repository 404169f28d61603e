/*
 * Shows one catalog product passed in the intent and lets the user choose a quantity, spec values
 * and extras before adding it to the cart or going to checkout. onCreate fills the header from the
 * catalog summary, then starts three concurrent repository requests: details at a quantity, spec
 * types, and spec combinations. Each request has its own LoadState field, and all three share the
 * toolbar spinner. Details set the shown prices, stock, points and quantity bounds; every later
 * quantity change fetches details again, and a failed fetch rolls the quantity back. Spec rows and
 * combinations together mark which values stay available, and the matching combination adds a
 * per-unit price to the totals. The nested SpecsOption, SelectionMode and SelectionAdapter types
 * back the popup choice lists.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.ProductDetails;
import com.quadatro.viva.model.ProductSpecs;
import com.quadatro.viva.model.ProductSpecsCombination;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.OrderItem;

import app.base.BaseActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Handles clicks on the buy, cart, image and store-name views itself, and receives app bar offset
 * changes so it can tint the toolbar while scrolling.
 */
public class ProductDisplayActivity extends BaseActivity
		implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
	/**
	 * Catalog summary from the "Product" extra; it fills the header before details arrive and
	 * supplies the Id for every request. When it is null, an error dialog is shown that finishes
	 * the screen.
	 */
	public CatalogProduct catalogProduct;
	/**
	 * Supplies MallId and Id to every repository request, so the intent must carry "Country"
	 * whenever it carries a product.
	 */
	public AddressCountry country;
	public Context context;
	public RobotoTextView productNameText;
	public RobotoTextView storeNameText;
	public RobotoTextView productPriceText;
	public RobotoTextView strikedPriceText;
	public RobotoTextView pointsText;
	public RobotoTextView emptyStockText;
	public ImageView productImage;
	public RatingBar ratingBar;
	public com.quadatro.viva.android.widget.RobotoTextView descriptionText;
	public EditText specsEditText;
	public RobotoTextView extrasDescText;
	/**
	 * Pattern "#.##" prints at most two decimals and drops trailing zeros, e.g. 3.0 gives "3" and
	 * 2.456 gives "2.46"; it is created only when a product is present.
	 */
	public DecimalFormat priceFormat;
	/**
	 * ProductSpecs list from the specs request; a non-empty list is what makes updatePriceDisplay
	 * show the additional-price row.
	 */
	public ArrayList specsList;
	/**
	 * ProductSpecsCombination list from the combinations request, searched by filterCombinations
	 * and findCombination.
	 */
	public ArrayList combinations;
	/**
	 * Spec type name mapped to its list of SpecsOption; the number of keys is the number of
	 * selections validateSpecs requires.
	 */
	public HashMap specsMap;
	/**
	 * Spec type name mapped to the chosen valueID; filterCombinations casts these values to Long.
	 */
	public HashMap selectedSpecs;
	public ProductSpecsCombination selectedCombination;
	/**
	 * Requested quantity; zero means none chosen, which skips detail reloads, hides the totals and
	 * makes buildCartItem return null.
	 */
	public double quantity;
	/**
	 * Quantity before the latest change, restored by detailsListener.onError when a reload fails,
	 * and also reset by updatePriceDisplay to the quantity whose prices are shown.
	 */
	public double lastQuantity;
	public AppBarLayout appBarLayout;
	public CollapsingToolbarLayout collapsingToolbar;
	/**
	 * Set by updateImageColors once the product image is loaded; while it is null, onOffsetChanged
	 * colours the toolbar itself.
	 */
	public Bitmap productBitmap;
	/**
	 * Null until the first successful details response; its first arrival triggers the full UI
	 * fill in detailsListener.onLoaded.
	 */
	public ProductDetails productDetails;
	public LinearLayout actionsLayout;
	public AppCompatButton addToCartButton;
	public AppCompatButton buyNowButton;
	/**
	 * One state per request; IN_LOAD blocks a second request of the same kind, and hideProgress
	 * hides the spinner only when none of the three is IN_LOAD.
	 */
	public LoadState detailsState;
	public LoadState specsState;
	public LoadState extrasState;
	public ProductDetailsListener detailsListener;
	public ProgressBar progressBar;
	public ProgressDialog loadingDialog;
	public View specsDivider;
	public LinearLayout specsContainer;
	public RelativeLayout specsTypeLayout;
	public RobotoTextView selectedValueText;
	/**
	 * The single selection popup; each listener dismisses a showing popup before
	 * showSelectionPopup replaces this field.
	 */
	public PopupWindow popup;
	public Toolbar toolbar;

	public LinearLayout qtyLayout;
	public LinearLayout qtyButtonLayout;
	public ImageButton qtyMinusButton;
	public ImageButton qtyPlusButton;
	public TextView qtyText;
	public LinearLayout totalsLayout;
	public LinearLayout priceLayout;
	public LinearLayout additionalPriceLayout;
	public LinearLayout vatLayout;
	public LinearLayout totalLayout;
	public RobotoTextView priceText;
	public RobotoTextView additionalPriceText;
	public RobotoTextView vatText;
	public RobotoTextView totalText;
	public ImageButton favButton;
	public ImageButton quantityButton;
	public LinearLayout buttonsLayout;
	public LinearLayout descriptionLayout;
	public LinearLayout specsLayout;
	public LinearLayout extrasLayout;
	/**
	 * The three extra options created in onLoaded; null before details arrive, which the extras
	 * listener reports as not loaded yet.
	 */
	public ArrayList extrasList;
	/**
	 * Item ids of the extras checked in the extras popup.
	 */
	public ArrayList selectedExtras;
	/**
	 * Quantity choices built from the STEP_Q, MIN_Q and MAX_Q values in the details; each option's
	 * value is a Double.
	 */
	public ArrayList quantityOptions;
	public String appData;
	/**
	 * Repository environment for every request; replaced by the intent's "EnvironmentKey" extra,
	 * with "VIVA" used when that extra is empty.
	 */
	public String environmentKey = "VIVA";
	public View.OnClickListener extrasClickListener;
	public View.OnClickListener specsClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdisplay_layout);
		toolbar = findViewById(R.id.toolbar);
		// The toolbar becomes the action bar with an empty title and a custom back indicator;
		// bringToFront keeps it drawn above the collapsing header image.
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);
		}
		toolbar.bringToFront();
		context = this;
		productImage = findViewById(R.id.imgPrd);
		productNameText = findViewById(R.id.txtPrdName);
		storeNameText = findViewById(R.id.txtStoreName);
		pointsText = findViewById(R.id.txtPrdPoints);
		emptyStockText = findViewById(R.id.txtPrdEmptyStock);

		ratingBar = findViewById(R.id.rbPrd);
		productPriceText = findViewById(R.id.txtPrdPrice);
		strikedPriceText = findViewById(R.id.txtPrdStrikedPrice);
		buttonsLayout = findViewById(R.id.layoutPrdButtons);
		quantityButton = findViewById(R.id.ibPrdQty);
		favButton = findViewById(R.id.ibPrdFav);
		descriptionLayout = findViewById(R.id.layoutPrdDescription);
		descriptionText = findViewById(R.id.txtPrdDescription);
		specsLayout = findViewById(R.id.layoutPrdSpecifications);
		specsEditText = findViewById(R.id.etPrdSpecifications);
		specsDivider = findViewById(R.id.divLineSpecifications);
		extrasLayout = findViewById(R.id.layoutExtras);
		extrasDescText = findViewById(R.id.txtExtrasDesc);

		specsContainer = findViewById(R.id.llSpecs);
		specsTypeLayout = findViewById(R.id.rlSpecsType);
		selectedValueText = findViewById(R.id.rtvSpecsValue);

		qtyLayout = findViewById(R.id.llQtyLayout);
		qtyButtonLayout = findViewById(R.id.llQtyBtnLayout);
		qtyMinusButton = findViewById(R.id.ibQtyMinus);
		qtyText = findViewById(R.id.tvQty);
		qtyPlusButton = findViewById(R.id.ibQtyPlus);
		totalsLayout = findViewById(R.id.llTotals);
		priceLayout = findViewById(R.id.llPrice);
		priceText = findViewById(R.id.rtvPrice);
		additionalPriceLayout = findViewById(R.id.llAdditionalPrice);
		additionalPriceText = findViewById(R.id.rtvAdditionalPrice);
		vatLayout = findViewById(R.id.llVat);
		vatText = findViewById(R.id.rtvVat);
		totalLayout = findViewById(R.id.llTotal);
		totalText = findViewById(R.id.rtvTotal);

		actionsLayout = findViewById(R.id.layoutActionsButtons);
		addToCartButton = findViewById(R.id.btnAddToCart);
		buyNowButton = findViewById(R.id.btnBuyNow);

		progressBar = findViewById(R.id.toolbar_progress_bar);
		// The spinner is tinted with the primary colour; all three loads show it, and only
		// hideProgress hides it.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primaryColor),
				PorterDuff.Mode.SRC_IN);
		qtyText.setTextColor(ContextCompat.getColor(context, R.color.viva_default_color));

		appBarLayout = findViewById(R.id.appBarLayout);
		appBarLayout.addOnOffsetChangedListener(this);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);

		// Reads the secondary domain from the application object; the application context must be
		// a QuadatroApplication for this cast.
		appData = ((QuadatroApplication) getApplicationContext()).getSecondaryDomain();
		catalogProduct = getIntent().getParcelableExtra("Product");
		country = getIntent().getParcelableExtra("Country");
		environmentKey = getIntent().getStringExtra("EnvironmentKey");
		// A missing or empty extra falls back to "VIVA", so requests always name an environment.
		if (TextUtils.isEmpty(environmentKey)) {
			environmentKey = "VIVA";
		}
		// Tints the progress and secondary-progress layers (indexes 2 and 1) of the rating bar
		// with a fixed colour and leaves the background layer (0) untinted.
		LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(Color.parseColor("#F9BB28"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(Color.parseColor("#F9BB28"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).clearColorFilter();

		// The activity-level spec row (tvSpecsType, rlSpecsType, rtvSpecsValue) is reused as the
		// quantity picker, so its title is Quantity; real spec rows are separate inflated copies
		// added to llSpecs.
		TextView specsTypeTextView = findViewById(R.id.tvSpecsType);
		specsTypeTextView.setText(R.string.Quantity);

		findViewById(R.id.specsDivLine).setVisibility(View.GONE);
		if (catalogProduct != null) {
			// priceFormat must exist before bindProductDetails, which formats the catalog price
			// with it.
			priceFormat = new DecimalFormat("#.##");
			detailsState = LoadState.NONE;
			specsState = LoadState.NONE;
			extrasState = LoadState.NONE;
			// Listeners are created first because loadProductDetails receives detailsListener and
			// the click handlers set below use the fields created here.
			createListeners();
			bindProductDetails();
			// The first details request asks for quantity "1"; onLoaded may then issue a second
			// request at MIN_Q.
			loadProductDetails(detailsListener, "1");
			// Specs and combinations load in parallel with details; whichever of the two finishes
			// second runs filterCombinations.
			loadSpecs();
			loadExtras();

			extrasLayout.setOnClickListener(extrasClickListener);
			specsTypeLayout.setOnClickListener(specsClickListener);

			buyNowButton.setOnClickListener(this);
			addToCartButton.setOnClickListener(this);
			productImage.setOnClickListener(this);
			storeNameText.setOnClickListener(this);
		} else {
			// With no product, the dialog's OK button finishes the activity.
			showMessage(R.string.noproductsfound, true);
		}

		// The header starts transparent; updateImageColors or onOffsetChanged apply a colour
		// later.
		collapsingToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
	}

	@Override
	public void onDestroy() {
		// Puts the status bar and the back-indicator layer back to transparent before teardown.
		setStatusBarColor(getResources().getColor(R.color.transparent));
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Restarts this screen for the new intent: a fresh instance is launched with the new
		// extras and this one finishes, so no state from the previous product carries over.
		Bundle extras = intent.getExtras();
		Intent newIntent = new Intent(this, ProductDisplayActivity.class);
		newIntent.putExtras(extras);
		startActivity(newIntent);
		ProductDisplayActivity.this.finish();
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item reports handled; only home does anything, acting as back.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	private void reloadDetails() {
		// Nothing is fetched for a zero or negative quantity. String.valueOf sends a double such
		// as "3.0", while the first load sends "1".
		if (quantity <= 0) {
			return;
		}
		loadProductDetails(detailsListener, String.valueOf(quantity));
	}

	/**
	 * Needs productDetails for UNIT_NAME; e.g. quantity 2.5 and unit "kg" show "2.5 kg", after
	 * which details are fetched again for the new quantity.
	 */
	public final void updateQtyDisplay() {
		if (quantity <= 0) {
			return;
		}
		qtyText.setText(priceFormat.format(quantity).concat(" ").concat(productDetails.UNIT_NAME));
		reloadDetails();
	}

	/**
	 * Fills the header from the catalog summary alone, so the screen has content before the
	 * details request answers.
	 */
	public final void bindProductDetails() {

		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		Date logoModifiedAt;
		try {
			// A missing or unparsable timestamp falls back to the current time, which makes the
			// cache key differ on every open.
			logoModifiedAt = format.parse(catalogProduct.LogoModifiedAt);
		} catch (Exception e) {
			logoModifiedAt = new Date();
		}
		if (!TextUtils.isEmpty(catalogProduct.LogoUrl)) {
			// Appending "?t=" plus the modification time in milliseconds gives each logo version
			// its own URL, so Picasso's URL-keyed cache does not serve an old image after the logo
			// changes.
			String logoUrl = catalogProduct.LogoUrl + "?t=" + logoModifiedAt.getTime();
			Picasso.get().load(logoUrl).fit().centerCrop()
					.placeholder(R.drawable.image_overlay_light).error(R.drawable.ic_default_product)
					.into(productImage, new Callback() {

						@Override
						public void onError(Exception e) {

						}

						@Override
						public void onSuccess() {
							// Only a successful load samples the image for header colours; on
							// error the default product image stays and no colour is taken.
							updateImageColors();
						}
					});
		} else {
			productImage.setImageResource(R.drawable.ic_default_product);
		}
		productNameText.setText(catalogProduct.Name);
		storeNameText.setText(catalogProduct.SupplierName);
		ratingBar.setRating(catalogProduct.Rating);
		// E.g. SalesPriceDisplayCurrency 12.5 with Currency "USD" shows "12.5 USD".
		String price = priceFormat.format(catalogProduct.SalesPriceDisplayCurrency).concat(" ")
				.concat(catalogProduct.Currency);
		productPriceText.setText(price);

		if (!TextUtils.isEmpty(catalogProduct.Description)) {
			// The description is rendered as HTML markup; an empty one shows a fixed message
			// instead.
			descriptionText.setText(Html.fromHtml(catalogProduct.Description));
		} else {
			descriptionText.setText(R.string.msg_product_has_no_description);
		}
		hideUnusedViews();
	}

	public final void hideUnusedViews() {
		// For ServiceId 19 all purchase controls, totals, the quantity row and two dividers are
		// hidden; onLoaded also skips quantity setup for this id, so quantity stays 0.
		if (catalogProduct.ServiceId == 19) {
			productPriceText.setVisibility(View.GONE);
			addToCartButton.setVisibility(View.GONE);
			buyNowButton.setVisibility(View.GONE);
			findViewById(R.id.llTotals).setVisibility(View.GONE);
			specsTypeLayout.setVisibility(View.GONE);
			findViewById(R.id.divLineButtons).setVisibility(View.GONE);
			findViewById(R.id.divLineDescription).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one row per spec type in llSpecs and registers its options in specsMap; it runs
	 * inside loadSpecs after specsMap has been recreated.
	 */
	public final void buildSpecsViewsNow() {
		if (specsList != null && specsList.size() != 0) {
			for (final ProductSpecs specs : (ArrayList<ProductSpecs>) specsList) {
				// The options are registered before the row exists, so the discard handler,
				// filterCombinations and validateSpecs can look them up by type.
				specsMap.put(specs.specsType, buildSpecsOptions(specs.specsItems));
				View specsView = getLayoutInflater().inflate(R.layout.product_specs_layout, null);
				// The row is tagged with its type name; findViewWithTag in filterCombinations and
				// validateSpecs finds the row this way.
				specsView.setTag(specs.specsType);
				ImageButton discardButton = (ImageButton) specsView.findViewById(R.id.ibDiscardSelection);
				RelativeLayout typeLayout = (RelativeLayout) specsView.findViewById(R.id.rlSpecsType);
				TextView specsText = (TextView) specsView.findViewById(R.id.tvSpecsType);
				specsText.setText(specs.specsType);
				// Both the clickable area and the discard button carry the row view as their tag,
				// so their handlers reach that row's value text.
				typeLayout.setTag(specsView);
				discardButton.setTag(specsView);
				discardButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Discarding clears this type's selection, re-runs filtering with no
						// excluded type so the other types regain values this one ruled out, and
						// drops the combination so the extra price returns to 0.
						ArrayList options = (ArrayList) specsMap.get(specs.specsType);
						deselectAll(options);
						selectedSpecs.remove(specs.specsType);
						filterCombinations(null);
						selectedCombination = null;
						updatePriceDisplay();
						View specsView = (View) v.getTag();
						RobotoTextView selectedText = (RobotoTextView) specsView.findViewById(R.id.rtvSpecsValue);
						selectedText.setText("");
						selectedText.setVisibility(View.GONE);
						// INVISIBLE rather than GONE keeps the button's space, so the row layout
						// does not shift.
						v.setVisibility(View.INVISIBLE);
					}
				});
				// Opening the value list for this type is left to SpecsPickerClickListener.
				typeLayout.setOnClickListener(new SpecsPickerClickListener(this, specs));
				specsContainer.addView(specsView);
			}
		}
	}

	/**
	 * Makes one SpecsOption per item, with the valueID as id and valueName as name. The value is
	 * the item object itself, so the available flag set by filterCombinations is the same one the
	 * adapter reads.
	 */
	public static ArrayList buildSpecsOptions(ArrayList customSpecs) {
		SpecsOption option;
		ArrayList options = new ArrayList();
		for (ProductSpecs.specsItems custom : (ArrayList<ProductSpecs.specsItems>) customSpecs) {
			option = new SpecsOption(custom.valueID, custom.valueName, "", custom);
			options.add(option);
		}
		return options;
	}

	/**
	 * Requests details for the given quantity string and reports the result through the listener.
	 * The method is synchronized on the activity, and a call made while a details request is
	 * IN_LOAD is dropped.
	 */
	public final synchronized void loadProductDetails(final ProductDetailsListener listener, String quantity) {
		if (detailsState == LoadState.IN_LOAD) {
			// A quantity change made while a load is in flight is not queued; the stepper and
			// typing handlers avoid this by refusing input while the spinner is visible.
			return;
		}
		detailsState = LoadState.IN_LOAD;
		progressBar.setVisibility(View.VISIBLE);
		String currencyId = null;
		// The currency id comes from saved preferences and is null when none is saved.
		Currency currency = AppPreferences.getInstance(context).getCurrency();
		if (currency != null) {
			currencyId = String.valueOf(currency.Id);
		}
		VivaRepository.getInstanceForEnvironment(context, environmentKey).getProductDetails(country.MallId,
				country.Id, currencyId, String.valueOf(catalogProduct.Id), quantity,
				new VivaRepository.ResultCallback2<ArrayList>() {

					@Override
					public void onResponse(int responseCode, ArrayList response) {
						// A response arriving after finish is ignored and leaves detailsState as
						// it was.
						if (isFinishing()) {
							return;
						}
						if (responseCode == 200) {
							// LOAD_SUCCESS_INFO_LOAD marks "processing this response"; the
							// listener may start a new load, which sets IN_LOAD.
							detailsState = LoadState.LOAD_SUCCESS_INFO_LOAD;
							ProductDetails details = null;
							if (response != null && response.size() > 0) {
								details = (ProductDetails) response.get(0);
								listener.onLoaded(details);
							} else {
								listener.onEmpty();
							}
							// Only an unchanged state becomes DONE. Trace: first response, MIN_Q 2
							// → onLoaded calls updateQtyDisplay → a new load sets IN_LOAD → this
							// check fails, the state stays IN_LOAD and hideProgress keeps the
							// spinner for the second request.
							if (detailsState == LoadState.LOAD_SUCCESS_INFO_LOAD) {
								detailsState = LoadState.LOAD_SUCCESS_INFO_DONE;
							}
						} else {
							detailsState = LoadState.LOAD_FAILED;
							// A non-200 answer reaches onError as the code text, e.g. "500".
							listener.onError(String.valueOf(responseCode));
						}
						hideProgress();
					}

					@Override
					public void onFailure(Exception e) {
						if (isFinishing()) {
							return;
						}
						detailsState = LoadState.LOAD_FAILED;
						hideProgress();
						listener.onError(e.getMessage());
					}
				});
	}

	/**
	 * Fetches the product's spec types and builds their rows; the method is synchronized, and a
	 * call made while a specs request is IN_LOAD is dropped.
	 */
	public final synchronized void loadSpecs() {
		if (specsState == LoadState.IN_LOAD) {
			return;
		}
		specsState = LoadState.IN_LOAD;
		progressBar.setVisibility(View.VISIBLE);
		VivaRepository.getInstanceForEnvironment(context, environmentKey).getProductSpecs(country.Id,
				catalogProduct.Id, new VivaRepository.ResultCallback2<ArrayList>() {

					@Override
					public void onResponse(int responseCode, ArrayList response) {
						// Specs, options and selections are recreated on every response before the
						// finishing check, so any earlier selection is discarded.
						specsList = new ArrayList();
						specsMap = new HashMap();
						selectedSpecs = new HashMap();
						if (isFinishing()) {
							return;
						}

						if (responseCode == 200) {
							specsState = LoadState.LOAD_SUCCESS_INFO_LOAD;
							specsList = response;
							buildSpecsViewsNow();
							// Filtering needs both specs and combinations; it runs here only if
							// the combinations request already finished, otherwise that request's
							// callback runs it.
							if (extrasState == LoadState.LOAD_SUCCESS_INFO_DONE && specsMap != null
									&& combinations != null) {
								filterCombinations(null);
							}
							specsState = LoadState.LOAD_SUCCESS_INFO_DONE;
						} else {
							specsState = LoadState.LOAD_FAILED;
						}
						hideProgress();
					}

					@Override
					public void onFailure(Exception e) {
						if (isFinishing()) {
							return;
						}
						specsState = LoadState.LOAD_FAILED;
						hideProgress();
					}
				});
	}

	/**
	 * Fetches the spec combinations (despite the method's name) into combinations, with the same
	 * IN_LOAD guard and synchronized access as the other loads.
	 */
	public final synchronized void loadExtras() {
		if (extrasState == LoadState.IN_LOAD) {
			return;
		}
		extrasState = LoadState.IN_LOAD;
		progressBar.setVisibility(View.VISIBLE);
		VivaRepository.getInstanceForEnvironment(context, environmentKey).getSpecsCombinations(country.Id,
				catalogProduct.Id, new VivaRepository.ResultCallback2<ArrayList>() {

					@Override
					public void onResponse(int responseCode, ArrayList response) {
						// combinations is replaced with an empty list before the checks, so a
						// failed response leaves no stale combinations.
						combinations = new ArrayList();
						if (isFinishing()) {
							return;
						}
						if (responseCode == 200) {
							extrasState = LoadState.LOAD_SUCCESS_INFO_LOAD;
							combinations = response;
							// Mirror of the check in loadSpecs: whichever of the two requests
							// completes second triggers filterCombinations, so the order in which
							// they finish does not matter.
							if (specsState == LoadState.LOAD_SUCCESS_INFO_DONE && specsMap != null
									&& combinations != null) {
								filterCombinations(null);
							}
							extrasState = LoadState.LOAD_SUCCESS_INFO_DONE;
						} else {
							extrasState = LoadState.LOAD_FAILED;
						}
						hideProgress();
					}

					@Override
					public void onFailure(Exception e) {
						if (isFinishing()) {
							return;
						}
						extrasState = LoadState.LOAD_FAILED;
						hideProgress();
					}
				});
	}

	public final void hideProgress() {
		// Any request still in flight keeps the shared spinner visible; e.g. details done but
		// specs IN_LOAD leaves it shown.
		if (detailsState != LoadState.IN_LOAD && specsState != LoadState.IN_LOAD
				&& extrasState != LoadState.IN_LOAD) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks each spec value as available only if some combination still fits the
	 * other selected specs, and clears selections that became unavailable.
	 */
	public final void filterCombinations(String exceptionType) {
		// With one spec type or none, no other selection can restrict a type's values, so nothing
		// is filtered.
		if (specsMap.size() <= 1) {
			return;
		}
		String specType;
		ArrayList availableCombinations = combinations;
		boolean available;
		for (Map.Entry specs : (Set<Map.Entry>) specsMap.entrySet()) {
			specType = (String) specs.getKey();
			// The excepted type is skipped entirely, so its availability flags and selection stay
			// as they were; names are compared ignoring case.
			if (!TextUtils.isEmpty(exceptionType) && specType.equalsIgnoreCase(exceptionType))
				continue;
			// Each type starts from the full list and is narrowed by every other type's selected
			// value, never its own. Example: combinations (Red,S) and (Blue,M) with Size=S
			// selected → Color sees only (Red,S), so Blue becomes unavailable, while Size still
			// sees both, so S and M stay available.
			availableCombinations = combinations;
			if (selectedSpecs != null) {
				for (Map.Entry selSpecs : (Set<Map.Entry>) selectedSpecs.entrySet()) {
					if (!specType.equalsIgnoreCase((String) selSpecs.getKey())) {
						availableCombinations = ProductSpecsCombination.getCombinationsHaveSpecifiedSpecsItem(
								availableCombinations, (Long) selSpecs.getValue());
					}
				}
			}
			// A null result from the helper counts as no combinations, so every value of this type
			// becomes unavailable.
			if (availableCombinations == null) {
				availableCombinations = new ArrayList();
			}
			for (SpecsOption option : (ArrayList<SpecsOption>) specs.getValue()) {
				available = false;
				for (ProductSpecsCombination combination : (ArrayList<ProductSpecsCombination>) availableCombinations) {
					if (combination.compareIncludes(((ProductSpecs.specsItems) option.getValue()).valueID)) {
						available = true;
						break;
					}
				}
				((ProductSpecs.specsItems) option.getValue()).available = available;
				// A selection that became unavailable is dropped from selectedSpecs, and its row's
				// value text and discard button are reset to match.
				if (!((ProductSpecs.specsItems) option.getValue()).available && option.isSelected()) {
					option.setSelected(false);
					selectedSpecs.remove(specType);
					View view = specsContainer.findViewWithTag(specType);
					if (view != null) {
						RobotoTextView selectedText = (RobotoTextView) view
								.findViewById(R.id.rtvSpecsValue);
						selectedText.setText("");
						selectedText.setVisibility(View.GONE);
						ImageButton discardButton = (ImageButton) view.findViewById(R.id.ibDiscardSelection);
						discardButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Picks the combination matching the selected specs, or none while a spec type
	 * is still unselected.
	 */
	public final void updateSelectedCombination() {
		if (specsMap == null || specsMap.size() == 0) {
			selectedCombination = null;
			return;
		}
		if (selectedSpecs != null && selectedSpecs.size() == specsMap.size()) {
			// The selected valueIDs come out in HashMap order; whether order matters is decided by
			// compareEquals.
			selectedCombination = findCombination(new ArrayList(selectedSpecs.values()));
			return;
		}
		selectedCombination = null;
	}

	/**
	 * Recomputes the totals block from the latest details, the quantity and the selected
	 * combination; nothing happens until details are loaded.
	 */
	public final void updatePriceDisplay() {
		if (this.productDetails == null) {
			return;
		}

		// TOTAL_PRICE is shown on the price line, while the total line is based on
		// TTC_DisplayCurrency.
		double salesPrice = this.productDetails.TOTAL_PRICE;
		double totalQty = this.quantity;
		double vat = 0;
		double additionalPrice = 0;
		double additionalPriceBase = 0;
		double productTotal = 0;
		// Records the quantity whose prices are now shown, which is the value onError restores
		// after a failed reload.
		lastQuantity = quantity;
		CharSequence separator = "";
		CharSequence unit = separator;
		String pricePattern = "";
		// The unit suffix is a space plus the currency abbreviation, e.g. " USD", or empty when
		// there is no abbreviation.
		if (!TextUtils.isEmpty(productDetails.CURRENCY_ABBREVIATION)) {
			unit = TextUtils.concat(separator, " ", productDetails.CURRENCY_ABBREVIATION);
		}
		if (quantity <= 0) {
			// With no quantity the totals block is hidden and its texts read "0" plus the unit.
			totalsLayout.setVisibility(View.GONE);
			pricePattern = "0".concat(unit.toString());
			priceText.setText(pricePattern);
			additionalPriceText.setText(pricePattern);
			totalText.setText(pricePattern);
		} else {
			pricePattern = priceFormat.format(salesPrice).concat(unit.toString());
			priceText.setText(pricePattern);

			// The VAT row shows PRODUCT_VAT as delivered; it is not multiplied by the quantity
			// here.
			if (productDetails.PRODUCT_VAT > 0) {
				vat = productDetails.PRODUCT_VAT;
				pricePattern = priceFormat.format(vat).concat(unit.toString());
				vatText.setText(pricePattern);
				vatLayout.setVisibility(View.VISIBLE);
			} else {
				vatLayout.setVisibility(View.GONE);
			}

			// The additional-price row appears whenever the product has specs, showing 0 until a
			// full combination is selected.
			if (this.specsList != null && this.specsList.size() > 0) {
				if (selectedCombination != null) {
					additionalPriceBase = selectedCombination.ADDITIONAL_PRICE;
					// E.g. quantity 3 and ADDITIONAL_PRICE 1.5 give 4.5.
					additionalPrice = totalQty * additionalPriceBase;
				}
				pricePattern = priceFormat.format(additionalPrice).concat(unit.toString());
				additionalPriceText.setText(pricePattern);
				additionalPriceLayout.setVisibility(View.VISIBLE);
			} else {
				additionalPriceLayout.setVisibility(View.GONE);
			}
			// The total row appears only when there is an extra price or VAT. E.g.
			// TTC_DisplayCurrency 36 plus additional 4.5 shows "40.5 USD".
			if (additionalPrice > 0 || productDetails.PRODUCT_VAT > 0) {
				productTotal = additionalPrice + this.productDetails.TTC_DisplayCurrency;
				pricePattern = priceFormat.format(productTotal).concat(unit.toString());
				totalText.setText(pricePattern);
				totalLayout.setVisibility(View.VISIBLE);
			} else {
				totalLayout.setVisibility(View.GONE);
			}
			totalsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnAddToCart:
			// Both purchase paths check login first, then validateSpecs(true), which also marks
			// each missing spec type in red. loadIfNotLoaded runs on the non-environment
			// repository instance before saving or checkout.
			if (!AppPreferences.getInstance(context).isLoggedIn()) {
				openLogin();
			} else if (validateSpecs(true)) {
				VivaRepository.getInstance(context).loadIfNotLoaded(environmentKey);
				addToCart();
			}
			break;
		case R.id.btnBuyNow:
			if (!AppPreferences.getInstance(context).isLoggedIn()) {
				openLogin();
			} else if (validateSpecs(true)) {
				VivaRepository.getInstance(context).loadIfNotLoaded(environmentKey);
				buyNow();
			}
			break;
		case R.id.imgPrd:
			// The photo viewer gets the details' LogoUrl, without the "?t=" key used in the
			// header, and only once details have loaded.
			if (productDetails != null) {
				Intent intent = new Intent(this, PhotoDisplayActivity.class);
				intent.putExtra("PhotoUrl", productDetails.LogoUrl);
				startActivity(intent);
			}
			break;
		case R.id.txtStoreName:
			if (productDetails != null) {
				// The store link passes the details' store id, name and default branch to
				// openStoreBranch.
				openStoreBranch(productDetails.STORE, productDetails.STORE_NAME, productDetails.DefaultBranchId);
			}
			break;
		}
	}

	/**
	 * Shows the AppUtils feature-coming-soon message; no other login step happens here.
	 */
	public final void openLogin() {
		AppUtils.showFeatureComingSoon(context);
	}

	/**
	 * Passes when the product has no spec types or every type has a selection; otherwise it fails
	 * and, if showError is set, writes a "please select" prompt into each unselected row.
	 */
	public final boolean validateSpecs(boolean showError) {
		if (specsMap == null || specsMap.size() == 0) {
			return true;
		}
		if (selectedSpecs != null && selectedSpecs.size() == specsMap.size()) {
			return true;
		}
		if (showError) {
			// E.g. types Color and Size with only Color selected → the Size row reads the prompt
			// in red and the method returns false.
			for (String specType : (Set<String>) specsMap.keySet()) {
				if (selectedSpecs == null || !selectedSpecs.containsKey(specType)) {
					View view = specsContainer.findViewWithTag(specType);
					if (view != null) {
						RobotoTextView selectedText = (RobotoTextView) view
								.findViewById(R.id.rtvSpecsValue);
						selectedText.setText(getString(R.string.msg_please_select_x, specType));
						selectedText.setTextColor(ContextCompat.getColor(context, R.color.holo_red_dark));
						selectedText.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds the built item to a saved list and leaves the screen; it needs loaded details and
	 * stock.
	 */
	public void addToCart() {
		if (productDetails == null) {
			Toast.makeText(context, R.string.msg_product_info_not_loaded_yet, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (this.isInStock()) {
				OrderItem item = buildCartItem();
				if (item != null) {
					// HighlightedCategoryId 2 saves through saveProduct; every other value goes
					// through saveAddress.
					if (productDetails.HighlightedCategoryId == 2) {
						VivaRepository.getInstance(context).saveProduct(environmentKey, item);
					} else {
						VivaRepository.getInstance(context).saveAddress(environmentKey, item);
					}
					// Nothing is saved or closed when buildCartItem returns null, which happens
					// when quantity is 0.
					finish();
					this.onBackPressed();
				}
			} else {
				Toast.makeText(context, R.string.empty_stock, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Any exception is only printed; the screen stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Reads productDetails directly, so callers must first check that details have loaded, as
	 * addToCart and buyNow do.
	 */
	public boolean isInStock() {
		return productDetails.AVAILABLE_STOCK > 0;
	}

	public void buyNow() {
		if (productDetails == null) {
			Toast.makeText(context, R.string.msg_product_info_not_loaded_yet, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (this.isInStock()) {
				OrderItem item = buildCartItem();
				if (item != null) {
					// Checkout receives the built item, the store id, the country and the
					// environment key, and is started for a result with request code 1.
					Intent intent = new Intent(this, ProductCheckoutActivity.class);
					intent.putExtra("CartProduct", item);
					intent.putExtra("PartnerID", this.productDetails.STORE);
					intent.putExtra("Country", country);
					intent.putExtra("EnvironmentKey", environmentKey);
					startActivityForResult(intent, 1);
				}
			} else {
				Toast.makeText(context, R.string.empty_stock, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Packs the product, quantity and combination into OrderItem setters whose names differ from
	 * their contents, and returns null when quantity is not above 0. Whatever reads the item must
	 * use the same mapping.
	 */
	public final OrderItem buildCartItem() {
		OrderItem item = null;
		try {
			if (this.quantity > 0) {
				item = new OrderItem();
				item.setId(this.productDetails.PRODUCT_ID);
				item.setTitle(this.productDetails.PRODUCT_NAME);
				item.setPrice(this.productDetails.ACCOUNT_PRICE);
				item.setLowerBound(this.productDetails.ACCOUNT_PRICE_DisplayCurrency);
				item.setRate(this.productDetails.TTC);
				item.setDiscount(this.productDetails.TTC_DisplayCurrency);
				item.setDescription(this.productDetails.CURRENCY_ABBREVIATION);
				// The chosen quantity travels as the item's rating, cast to float.
				item.setRating((float) this.quantity);
				item.setLabel(this.productDetails.UNIT_NAME);
				item.setMessage(this.productDetails.STORE_NAME);
				item.setDeadline(this.productDetails.STORE);
				item.setNote(catalogProduct.LogoUrl);
				item.setComment(catalogProduct.LogoModifiedAt);
				// MIN_Q, MAX_Q and STEP_Q go into height, maxDistance and minDistance
				// respectively.
				item.setHeight((float) this.productDetails.MIN_Q);
				item.setMaxDistance((float) this.productDetails.MAX_Q);
				item.setMinDistance((float) this.productDetails.STEP_Q);
				item.setScore((float) this.productDetails.FEEDBACK_RATE);
				item.setAvailable(false);
				item.setQuantity(this.productDetails.POINT);
				item.setWeight(this.productDetails.PRODUCT_VAT);
				item.setAvailable(false);
				// Without a full selection an empty combination is stored, so specs is set on
				// every built item.
				if (selectedCombination != null) {
					item.setSpecs(selectedCombination);
					// the combination's extra price per unit, which the checkout adds for each unit
					item.fee = selectedCombination.ADDITIONAL_PRICE;
				} else {
					item.setSpecs(new ProductSpecsCombination());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Loads the store's branch and opens BranchDisplayActivity with it; a blocking dialog stays up
	 * until the request answers.
	 */
	public void openStoreBranch(final long storeId, final String storeName, final long pBranchId) {
		// cancelable is false, so the user cannot dismiss the dialog while the request runs.
		loadingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		VivaRepository.getInstanceForEnvironment(context, environmentKey).getBranch(country.Id, String.valueOf(storeId),
				String.valueOf(pBranchId), new VivaRepository.ResultCallback2<Branch>() {

					@Override
					public void onResponse(int responseCode, Branch result) {
						if (isFinishing()) {
							return;
						}
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// A missing branch shows a retry toast instead of opening the branch
						// screen.
						if (result != null) {
							Intent branchDetails = new Intent(context, BranchDisplayActivity.class);
							branchDetails.putExtra("Country", country);
							branchDetails.putExtra("EnvironmentKey", environmentKey);
							branchDetails.putExtra("PartnerID", storeId);
							branchDetails.putExtra("BranchDetails", result);
							branchDetails.putExtra("PartnerName", storeName);
							startActivity(branchDetails);
						} else {
							Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(Exception e) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// The fraction of the header scrolled away, e.g. y -570 with a scroll range of 600 gives
		// 0.95.
		float rate = Math.abs(appBarLayout.getY() / appBarLayout.getTotalScrollRange());

		// The toolbar is coloured here only while no image colour has been taken; past 90%
		// collapse it turns primary, otherwise it is transparent.
		if (productBitmap == null) {
			if (rate > 0.9) {
				int color = getResources().getColor(R.color.primaryColor);
				collapsingToolbar.setBackgroundColor(color);
				toolbar.setBackgroundColor(color);
			} else {
				toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
				collapsingToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
			}
		}

	}

	public void setStatusBarColor(int color) {
		Window window = getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		window.setStatusBarColor(color);
		// mutate() gives this drawable its own state, so recolouring the backcolor layer does not
		// change other uses of the same resource; the back indicator then matches the status bar.
		LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.ic_back_primary).mutate();
		GradientDrawable gradientDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.backcolor);
		gradientDrawable.setColor(color);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeAsUpIndicator(drawable);
		}
	}

	/**
	 * Creates the details listener, the extras and quantity picker listeners, and wires the
	 * stepper and typed-quantity controls. onCreate calls it before the first load.
	 */
	public final void createListeners() {
		detailsListener = new ProductDetailsListener() {

			@Override
			public void onLoaded(ProductDetails details) {
				// Later responses, after quantity changes, only replace the details and refresh
				// prices; the header, extras and quantity setup come from the first response.
				if (productDetails != null) {
					productDetails = details;
					updatePriceDisplay();

				} else {
					productDetails = details;
					productNameText.setText(productDetails.PRODUCT_NAME);
					storeNameText.setText(productDetails.STORE_NAME);
					if (!TextUtils.isEmpty(productDetails.LogoUrl)) {
						// The reload uses the current image as placeholder and error drawable, so
						// the catalog logo stays visible if this load fails.
						Picasso.get().load(productDetails.LogoUrl).fit().centerCrop()
								.placeholder(productImage.getDrawable()).error(productImage.getDrawable())
								.into(productImage, new Callback() {

									@Override
									public void onError(Exception e) {

									}

									@Override
									public void onSuccess() {
										updateImageColors();
									}
								});
					}
					ratingBar.setRating((float) productDetails.FEEDBACK_RATE);
					// The struck-through price shows only when both DISCOUNT and SALES_PRICE are
					// positive.
					if (productDetails.DISCOUNT > 0 && productDetails.SALES_PRICE > 0) {
						CharSequence price = priceFormat.format(productDetails.SALES_PRICE).concat(" ")
								.concat(productDetails.CURRENCY_ABBREVIATION).concat(" | ")
								.concat(productDetails.UNIT_NAME);
						strikedPriceText.setText(price);
						strikedPriceText
								.setPaintFlags(strikedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						strikedPriceText.setVisibility(View.VISIBLE);
					} else {
						strikedPriceText.setVisibility(View.GONE);
					}
					if (productDetails.AVAILABLE_STOCK > 0) {
						emptyStockText.setVisibility(View.GONE);
					} else {
						emptyStockText.setVisibility(View.VISIBLE);
					}
					if (productDetails.POINT > 0) {
						pointsText.setVisibility(View.VISIBLE);
						pointsText.setText(getString(R.string.product_points, String.valueOf(productDetails.POINT)));
					} else {
						pointsText.setVisibility(View.GONE);
					}
					CharSequence priceText;
					// E.g. ACCOUNT_PRICE_DisplayCurrency 9.5, "USD" and "kg" show "9.5 USD | kg".
					priceText = TextUtils.concat(
							priceFormat.format(productDetails.ACCOUNT_PRICE_DisplayCurrency), " ",
							productDetails.CURRENCY_ABBREVIATION, " | ", productDetails.UNIT_NAME);
					productPriceText.setText(priceText);
					// The details description is preferred, then the overview, then a fixed
					// message.
					if (!TextUtils.isEmpty(productDetails.PRODUCT_DESCRIPTION)) {
						descriptionText.setText(Html.fromHtml(productDetails.PRODUCT_DESCRIPTION));
					} else if (!TextUtils.isEmpty(productDetails.PRODUCT_OVERVIEW)) {
						descriptionText.setText(Html.fromHtml(productDetails.PRODUCT_OVERVIEW));
					} else {
						descriptionText.setText(R.string.msg_product_has_no_description);
					}
					// Quantity is reset and the extras list is filled with three fixed options
					// whose ids are 1 to 3 and whose values are Longs.
					selectedExtras = new ArrayList<>();
					quantity = 0;
					extrasList = new ArrayList<>();
					SpecsOption extra = new SpecsOption(1, "Gift Package", "$2", 1L);
					extrasList.add(extra);
					extra = new SpecsOption(2, "Travel Package", "$2", 2L);
					extrasList.add(extra);
					extra = new SpecsOption(3, "Extra Crispy Crust", "$5", 3L);
					extrasList.add(extra);
					// The options are null when buildQuantityRange rejects the bounds, and the
					// quantity picker then reports no data.
					quantityOptions = buildOptionsWithUnit(buildQuantityRange(productDetails.STEP_Q, productDetails.MIN_Q, productDetails.MAX_Q), productDetails.UNIT_NAME);
					// The quantity setup is skipped for ServiceId 19, matching hideUnusedViews, so
					// quantity stays 0 for it.
					if (catalogProduct.ServiceId != 19)
					{
						if (quantityOptions != null && quantityOptions.size() > 0) {
							// The first option is preselected and its Double becomes the quantity.
							SpecsOption selectedOption = (SpecsOption) quantityOptions.get(0);
							selectedOption.setSelected(true);
							quantity = (Double) selectedOption.getValue();
							selectedValueText.setText(selectedOption.getItemName());
							selectedValueText.setVisibility(View.VISIBLE);
						}
						// A positive MIN_Q overrides that choice and disables the minus button;
						// with MIN_Q equal to MAX_Q the plus button is disabled too.
						// updateQtyDisplay then fetches details again at this quantity.
						if (productDetails.MIN_Q > 0) {
							quantity = productDetails.MIN_Q;
							qtyMinusButton.setEnabled(false);
							if (productDetails.MIN_Q == productDetails.MAX_Q) {
								qtyPlusButton.setEnabled(false);
							}
							updateQtyDisplay();
							qtyLayout.setVisibility(View.VISIBLE);
						}
					}
					updatePriceDisplay();
				}
			}

			@Override
			public void onEmpty() {
				// An empty answer matters only before the first details; later, the details
				// already shown stay in place.
				if (productDetails == null) {
					showMessage(R.string.noproductsfound, true);
				}
			}

			@Override
			public void onError(String message) {
				// A failed reload puts back the previous quantity and label, e.g. plus pressed
				// from 2 to 3, then an error restores "2 kg". The stepper enabled states are left
				// as they are.
				if (productDetails != null && lastQuantity > 0 && lastQuantity != quantity) {
					quantity = lastQuantity;
					qtyText.setText(priceFormat.format(quantity).concat(" ").concat(productDetails.UNIT_NAME));
				}
			}
		};
		// Opens a multi-choice popup of the extras, or a toast when details or extras are missing.
		extrasClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (extrasList == null || extrasList.size() <= 0) {
					String msg = "";
					if (productDetails == null) {
						msg = getString(R.string.msg_product_info_not_loaded_yet);
					} else {
						msg = getString(R.string.msg_no_extras_for_product);
					}
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				} else {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
					View layout = getLayoutInflater().inflate(R.layout.layout_list_selection_main, null, false);
					TextView titleText = (RobotoTextView) layout.findViewById(R.id.rtvTitle);
					Button doneButton = (Button) layout.findViewById(R.id.btnDone);
					ListView list = (ListView) layout.findViewById(R.id.lst);
					final SelectionAdapter adapter = new SelectionAdapter(context, extrasList,
							SelectionMode.MULTI_SELECTION);
					// Checks are kept in the adapter's checkedMap, not in the ListView's choice
					// state, so the single choice mode here does not limit the checkboxes.
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setAdapter(adapter);
					titleText.setText(R.string.extras);
					doneButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SparseBooleanArray selected = adapter.getCheckedItems();
							int pos;
							SpecsOption selectedItem = null;
							// All options are cleared first, then only the checked positions are
							// marked again, so unchecked extras lose their selection.
							deselectAll(extrasList);
							selectedExtras = new ArrayList<Long>();
							String selectedText = "";
							for (int i = 0; i < selected.size(); i++) {
								pos = selected.keyAt(i);
								if (selected.get(pos)) {
									selectedItem = (SpecsOption) extrasList.get(pos);
									selectedItem.setSelected(true);
									selectedExtras.add(selectedItem.getItemId());
									selectedText = selectedText.concat(selectedItem.getItemName()).concat(", ");
								}
							}
							if (!TextUtils.isEmpty(selectedText)) {
								// Drops the trailing ", ", e.g. "Gift Package, Extra Crispy Crust,
								// " becomes "Gift Package, Extra Crispy Crust".
								selectedText = selectedText.substring(0, selectedText.length() - 2);
								extrasDescText.setText(selectedText);
								extrasDescText.setVisibility(View.VISIBLE);
							} else {
								extrasDescText.setVisibility(View.GONE);
							}
							if (popup != null && popup.isShowing())
								popup.dismiss();
						}
					});
					// showSelectionPopup creates the popup, so it must run before showAtLocation
					// reads the field.
					showSelectionPopup(layout);
					// The cursor is hidden while the popup is open; the popup's dismiss listener
					// shows it again.
					AppUtils.hideCursor(specsEditText);
					popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}

			}
		};

		// Opens the quantity choice list; it waits for details to finish loading and needs
		// quantity options to exist.
		specsClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only LOAD_SUCCESS_INFO_DONE opens the list, so after a failed details load the
				// picker keeps showing "please wait".
				if (detailsState != LoadState.LOAD_SUCCESS_INFO_DONE) {
					Toast.makeText(context, R.string.pleasewait, Toast.LENGTH_LONG).show();
				} else if (quantityOptions == null || quantityOptions.size() <= 0) {
					Toast.makeText(context, R.string.nodatafilled, Toast.LENGTH_LONG).show();
				} else {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}
					View layout = getLayoutInflater().inflate(R.layout.layout_list_selection_main, null, false);
					TextView titleText = (RobotoTextView) layout.findViewById(R.id.rtvTitle);
					Button doneButton = (Button) layout.findViewById(R.id.btnDone);
					ListView list = (ListView) layout.findViewById(R.id.lst);
					final SelectionAdapter adapter = new SelectionAdapter(context, quantityOptions,
							SelectionMode.SINGLE_SELECTION);
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setAdapter(adapter);
					titleText.setText(R.string.Quantity);
					doneButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SparseBooleanArray selected = adapter.getCheckedItems();
							int pos;
							SpecsOption selectedItem = null;
							deselectAll(quantityOptions);
							// With nothing checked, quantity becomes 0, the value text hides and
							// reloadDetails does nothing.
							quantity = 0;
							for (int i = 0; i < selected.size(); i++) {
								pos = selected.keyAt(i);
								if (selected.get(pos)) {
									selectedItem = (SpecsOption) quantityOptions.get(pos);
									selectedItem.setSelected(true);
									quantity = (Double) selectedItem.getValue();
									break;
								}
							}
							if (selectedItem != null) {
								selectedValueText.setText(selectedItem.getItemName());
								selectedValueText.setVisibility(View.VISIBLE);
							} else {
								selectedValueText.setVisibility(View.GONE);
							}
							reloadDetails();
							if (popup != null && popup.isShowing())
								popup.dismiss();
						}
					});
					showSelectionPopup(layout);
					AppUtils.hideCursor(specsEditText);
					popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		};

		// Steps the quantity down by STEP_Q, never below MIN_Q.
		qtyMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Input is refused while any request shows the spinner, so no change can be lost
				// to the IN_LOAD guard in loadProductDetails.
				if (progressBar.getVisibility() == View.VISIBLE) {
					return;
				}
				lastQuantity = quantity;
				// Leaving MAX_Q re-enables plus. E.g. MIN_Q 1, STEP_Q 2, quantity 2 → 0 is clamped
				// to 1 and minus is disabled.
				if (quantity == productDetails.MAX_Q) {
					qtyPlusButton.setEnabled(true);
				}
				quantity -= productDetails.STEP_Q;
				if (quantity <= productDetails.MIN_Q) {
					quantity = productDetails.MIN_Q;
					qtyMinusButton.setEnabled(false);
				}

				updateQtyDisplay();

			}
		});
		// Tapping the label opens a dialog for typing a quantity; with a fixed quantity (MIN_Q
		// equal to MAX_Q) nothing opens.
		qtyText.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (progressBar.getVisibility() == View.VISIBLE) {
					return;
				}
				if (productDetails.MIN_Q == productDetails.MAX_Q) {
					return;
				}
				LinearLayout container = new LinearLayout(context);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				container.setLayoutParams(contentParams);
				container.setGravity(Gravity.CENTER_HORIZONTAL);
				final AppCompatEditText input = new AppCompatEditText(context);
				input.setWidth(AppUtils.dpToPx(context, 190.0F));
				// Only digits can be typed, so fractional quantities cannot be entered here.
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setSingleLine();
				input.setTextColor(ContextCompat.getColor(context, R.color.viva_default_color));
				input.setHint(R.string.msg_please_input_qty);
				// The current quantity is shown truncated to an integer and fully selected, so
				// typing replaces it.
				input.setText(String.valueOf((int) quantity));
				input.setSelection(0, input.length());
				input.setTextSize(15);
				input.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The watcher detaches while it edits the text, because setText would
						// otherwise call it again.
						input.removeTextChangedListener(this);
						if (!TextUtils.isEmpty(s)) {
							// While typing, numbers above MAX_Q, and numbers below MIN_Q that more
							// digits cannot bring into range, are replaced at once with the nearer
							// bound. Text that is not all digits goes back to the current quantity.
							if (TextUtils.isDigitsOnly(s)) {
								double value = Integer.parseInt(s.toString());
								// E.g. MIN_Q 5 and MAX_Q 20: "3" gives 30 > 20, so it becomes "5".
								// With MAX_Q 40, "3" stays, since "35" is still possible. "50"
								// becomes "20".
								if (value < productDetails.MIN_Q && value * 10 > productDetails.MAX_Q) {
									input.setText(String.valueOf((int) productDetails.MIN_Q));
									input.setSelection(input.length());
								}else if (value > productDetails.MAX_Q) {
									input.setText(String.valueOf((int) productDetails.MAX_Q));
									input.setSelection(input.length());
								}
							} else {
								input.setText(String.valueOf((int) quantity));
							}
						}
						input.addTextChangedListener(this);
					}
				});
				container.addView(input);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.Quantity);
				builder.setView(container);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The quantity before the change is kept for rollback; then the value is
						// clamped or snapped, the stepper buttons are set to match, and details
						// are fetched again.
						lastQuantity = quantity;
						if (!TextUtils.isEmpty(input.getText()) && TextUtils.isDigitsOnly(input.getText())) {
							double value = Integer.parseInt(input.getText().toString());
							if (value <= productDetails.MIN_Q) {
								quantity = productDetails.MIN_Q;
								qtyMinusButton.setEnabled(false);
								qtyPlusButton.setEnabled(true);
							} else if (value >= productDetails.MAX_Q) {
								quantity = productDetails.MAX_Q;
								qtyPlusButton.setEnabled(false);
								qtyMinusButton.setEnabled(true);
							} else {
								// Values strictly between the bounds snap down to the step grid,
								// e.g. MIN_Q 2, STEP_Q 3: 7 becomes 5.
								quantity = roundQuantityToStep(value);
								qtyMinusButton.setEnabled(true);
								qtyPlusButton.setEnabled(true);
							}
							updateQtyDisplay();
						}
					}
				});
				Dialog dialog = builder.create();
				if (dialog.getWindow() != null) {
					// The dialog asks for the soft keyboard to be shown when it opens.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
				dialog.show();

			}
		});

		// Steps the quantity up by STEP_Q, never above MAX_Q.
		qtyPlusButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressBar.getVisibility() == View.VISIBLE) {
					return;
				}
				lastQuantity = quantity;
				if (quantity == productDetails.MIN_Q) {
					qtyMinusButton.setEnabled(true);
				}
				// E.g. MAX_Q 10, STEP_Q 4, quantity 8 → 12 is clamped to 10 and plus is disabled.
				quantity += productDetails.STEP_Q;
				if (quantity >= productDetails.MAX_Q) {
					quantity = productDetails.MAX_Q;
					qtyPlusButton.setEnabled(false);
				}

				updateQtyDisplay();
			}
		});
	}

	/**
	 * Clamps a typed quantity to MIN_Q..MAX_Q and snaps it down to the step grid
	 * that starts at MIN_Q.
	 */
	public final double roundQuantityToStep(double pQuantity) {
		if (productDetails == null) {
			return 0;
		}
		if (pQuantity <= productDetails.MIN_Q) {
			return productDetails.MIN_Q;
		}
		if (pQuantity >= productDetails.MAX_Q) {
			return productDetails.MAX_Q;
		}
		if (productDetails.MIN_Q == productDetails.MAX_Q) {
			return productDetails.MIN_Q;
		}
		// A zero or negative step cannot build a grid, so MIN_Q is returned.
		if (productDetails.STEP_Q <= 0) {
			return productDetails.MIN_Q;
		}

		// Walks MIN_Q, MIN_Q+STEP_Q, ... up to the first point at or above the input. E.g. MIN_Q
		// 2, STEP_Q 3, input 7: 5 < 7, then 8 > 7, so 5 is returned; input 8 returns 8.
		double lastQ = productDetails.MIN_Q;
		double currentQ = 0;
		while (lastQ < productDetails.MAX_Q) {
			currentQ = lastQ + productDetails.STEP_Q;
			if (currentQ >= pQuantity) {
				if (currentQ > pQuantity)
					return currentQ - productDetails.STEP_Q;
				return currentQ;
			}
			lastQ = currentQ;
		}
		// pQuantity is strictly between the bounds here, so the loop returns before lastQ reaches
		// MAX_Q.
		return pQuantity;
	}

	/**
	 * Returns the first combination whose compareEquals accepts the given valueIDs, or null when
	 * there are no combinations or none matches.
	 */
	public final ProductSpecsCombination findCombination(ArrayList specsItems) {
		if (combinations == null || combinations.size() == 0) {
			return null;
		}
		for (ProductSpecsCombination comb : (ArrayList<ProductSpecsCombination>) combinations) {
			if (comb.compareEquals(specsItems)) {
				return comb;
			}
		}
		return null;
	}

	/**
	 * Shows the message with an OK button, which also finishes the activity when finish is set.
	 */
	public final void showMessageDialog(String message, final boolean finish) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					finish();
				}
			}
		});
		dialogBuilder.show();
	}

	public final void showMessage(int messageId, final boolean finish) {
		showMessageDialog(getString(messageId), finish);
	}

	/**
	 * Builds a focusable 235dp-high popup with a white background; with a background set and
	 * outside touches enabled, a touch outside dismisses it. Callers show it themselves.
	 */
	public final void showSelectionPopup(View view) {
		int height = AppUtils.dpToPx(context, 235.0F);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		popup.setAnimationStyle(R.style.PopUpStyle);
		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				AppUtils.showCursor(specsEditText);
			}
		});
	}

	/**
	 * Formats each Double with two fixed decimals, e.g. 2.5 as "2.50"; returns null for a null or
	 * empty list.
	 */
	public static ArrayList formatPrices(ArrayList priceValues) {
		if (priceValues == null || priceValues.size() == 0) {
			return null;
		}
		Format format = new DecimalFormat("0.00");
		ArrayList prices = new ArrayList();
		for (Double price : (ArrayList<Double>) priceValues) {
			prices.add(format.format(price));
		}
		return prices;
	}

	/**
	 * Lists quantities from min up to max in steps of step. It returns null when step is 0 or
	 * larger than max, or when min exceeds max.
	 */
	public static ArrayList buildQuantityRange(double step, double min, double max) {
		if (step == 0 || step > max || min > max) {
			return null;
		}
		// A max below 1 is raised to 10 after those checks, e.g. step 0.5, min 0, max 0.5 yields
		// 0, 0.5, ..., 10 (21 values).
		if (max < 1) {
			max = 10;
		}
		double value = min;
		ArrayList quantities = new ArrayList();
		while (value <= max) {
			quantities.add(value);
			value += step;
		}

		return quantities;
	}

	/**
	 * These static helpers read the given activity's fields and call its methods from outside the
	 * instance.
	 */
	static Context getContext(ProductDisplayActivity activity) {
		return activity.context;
	}

	static LoadState getExtrasState(ProductDisplayActivity activity) {
		return activity.extrasState;
	}

	static HashMap getSpecsMap(ProductDisplayActivity activity) {
		return activity.specsMap;
	}

	static HashMap getSelectedSpecs(ProductDisplayActivity activity) {
		return activity.selectedSpecs;
	}

	static PopupWindow getPopup(ProductDisplayActivity activity) {
		return activity.popup;
	}

	static EditText getSpecsEditText(ProductDisplayActivity activity) {
		return activity.specsEditText;
	}

	static void filterCombinations(ProductDisplayActivity activity, String exceptionType) {
		activity.filterCombinations(exceptionType);
	}

	static void updateSelectedCombination(ProductDisplayActivity activity) {
		activity.updateSelectedCombination();
	}

	static void updatePriceDisplay(ProductDisplayActivity activity) {
		activity.updatePriceDisplay();
	}

	static void showSelectionPopup(ProductDisplayActivity activity, View view) {
		activity.showSelectionPopup(view);
	}

	/**
	 * Clears the selected flag of every option; the list must hold SpecsOption items.
	 */
	public static void deselectAll(ArrayList list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (SpecsOption option : (ArrayList<SpecsOption>) list) {
			((SpecsOption) option).setSelected(false);
		}
	}

	/**
	 * Pairs each quantity with its formatted label, e.g. [1.0, 2.5] and "kg" give options 1 "1.00
	 * kg" and 2 "2.50  kg", with the Doubles as values.
	 */
	public static ArrayList buildOptionsWithUnit(ArrayList quantities, String unit) {
		ArrayList formattedPrices = formatPrices(quantities);
		if (formattedPrices == null || formattedPrices.size() == 0) {
			return null;
		}
		ArrayList options = new ArrayList();
		String str;
		for (int i = 0; i < quantities.size(); i++) {
			double price = (Double) quantities.get(i);
			str = formattedPrices.get(i) + "  " + unit;
			options.add(new SpecsOption(i + 1, str, "", price));
		}
		return options;
	}

	/**
	 * NONE before any request, IN_LOAD while waiting, LOAD_SUCCESS_INFO_LOAD while a successful
	 * response is being handled, LOAD_SUCCESS_INFO_DONE after it, and LOAD_FAILED on an error code
	 * or failure.
	 */
	public enum LoadState {
		NONE, IN_LOAD, LOAD_SUCCESS_INFO_LOAD, LOAD_SUCCESS_INFO_DONE, LOAD_FAILED
	}

	/**
	 * onLoaded gets the first element of a successful response, onEmpty an empty one, and onError
	 * the response code or the exception message.
	 */
	public interface ProductDetailsListener {
		void onLoaded(ProductDetails details);

		void onError(String message);

		void onEmpty();
	}

	/**
	 * Takes the bitmap shown in the product image and picks header, scrim and status bar colours
	 * from it in the background.
	 */
	public final void updateImageColors() {
		BitmapDrawable drawable = (BitmapDrawable) productImage.getDrawable();
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			// Setting productBitmap, even to a null bitmap, stops onOffsetChanged from recolouring
			// the toolbar.
			productBitmap = bitmap;
			if (bitmap != null) {
				Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						Palette.Swatch swatch = palette.getVibrantSwatch();
						// The vibrant swatch colours the header, and its dark vibrant variant
						// (falling back to the swatch colour) colours the scrims and status bar;
						// without a swatch everything uses the primary colour.
						if (swatch != null) {
							int color = swatch.getRgb();
							collapsingToolbar.setBackgroundColor(color);
							collapsingToolbar.setStatusBarScrimColor(palette.getDarkVibrantColor(color));
							collapsingToolbar.setContentScrimColor(palette.getDarkVibrantColor(color));
							setStatusBarColor(palette.getDarkVibrantColor(color));
						} else {
							int color = getResources().getColor(R.color.primaryColor);
							collapsingToolbar.setBackgroundColor(color);
							collapsingToolbar.setStatusBarScrimColor(color);
							collapsingToolbar.setContentScrimColor(color);
							setStatusBarColor(color);
						}
					}
				});
			}
		}
	}

	/**
	 * A named choice with a selected flag and an arbitrary value: a ProductSpecs.specsItems for
	 * spec values, a Double for quantities, a Long for extras.
	 */
	public static class SpecsOption extends NamedItem {
		public boolean selected;
		public Object value;
		public String priceLabel;

		public SpecsOption(long id, String itemName, String priceLabel, Object value) {
			super(id, itemName);
			this.priceLabel = priceLabel;
			this.value = value;
			this.selected = false;
		}

		public Object getValue() {
			return value;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * SINGLE_SELECTION shows radio buttons, MULTI_SELECTION checkboxes, and SPECS_SINGLE_SELECTION
	 * radio buttons that are disabled for unavailable spec values.
	 */
	public enum SelectionMode {
		SINGLE_SELECTION, MULTI_SELECTION, SPECS_SINGLE_SELECTION
	}

	/**
	 * Adapter for the popup lists, keeping checked rows by position in checkedMap, which the Done
	 * handlers read.
	 */
	public static class SelectionAdapter extends ArrayAdapter {
		public LayoutInflater inflater;
		public SelectionMode mode;
		public SparseBooleanArray checkedMap;
		public ArrayList items;
		public Context context;
		public boolean singleSelection;
		public ProductDisplayActivity activity;

		public SelectionAdapter(Context context, ArrayList objects, SelectionMode selectionMode) {
			super(context, 0, objects);
			this.context = context;
			// The context must be a ProductDisplayActivity, otherwise this cast fails.
			this.activity = (ProductDisplayActivity) context;
			this.singleSelection = false;
			this.items = objects;
			this.mode = selectionMode;
			// Both radio modes count as single selection for seeding the initial checks.
			this.singleSelection = (this.mode == SelectionMode.SINGLE_SELECTION);
			this.singleSelection = this.singleSelection || (this.mode == SelectionMode.SPECS_SINGLE_SELECTION);
			this.checkedMap = new SparseBooleanArray();
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initChecked();
		}

		/**
		 * Seeds checkedMap from the options' selected flags; in single modes only the first
		 * selected position is kept.
		 */
		public final void initChecked() {
			if (items == null || items.size() == 0) {
				return;
			}
			for (int i = 0; i < items.size(); i++) {
				if (((SpecsOption) items.get(i)).selected) {
					checkedMap.put(i, true);
					if (this.singleSelection)
						break;
				}
			}
		}

		public SparseBooleanArray getCheckedItems() {
			return checkedMap;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SpecsOption getItem(int position) {
			return (SpecsOption) items.get(position);
		}

		/**
		 * Binds the row layout for the adapter's mode, reusing convertView and its cached holder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (mode) {
			case SINGLE_SELECTION:
				SingleChoiceHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_list_single_selection, parent, false);
					holder = new SingleChoiceHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (SingleChoiceHolder) convertView.getTag();
				}
				final SpecsOption option = (SpecsOption) items.get(position);
				final SingleChoiceHolder singleChoiceHolder = holder;
				singleChoiceHolder.radioButton.setText(option.getItemName());
				singleChoiceHolder.radioButton.setChecked(checkedMap.get(position));
				if (position < getCount() - 1) {
					singleChoiceHolder.divider.setVisibility(View.VISIBLE);
				} else {
					singleChoiceHolder.divider.setVisibility(View.GONE);
				}
				holder.radioButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing before putting leaves exactly one checked position.
						checkedMap.clear();
						checkedMap.put(position, true);
						notifyDataSetChanged();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A row tap is forwarded to the radio button only when it is enabled.
						if (singleChoiceHolder.radioButton.isEnabled()) {
							singleChoiceHolder.radioButton.performClick();
						}
					}
				});
				break;

			case MULTI_SELECTION:
				MultiChoiceHolder multiChoiceHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_list_multi_selection, parent, false);
					multiChoiceHolder = new MultiChoiceHolder(convertView);
					convertView.setTag(multiChoiceHolder);
				} else {
					multiChoiceHolder = (MultiChoiceHolder) convertView.getTag();
				}
				final NamedItem itemMulti = (SpecsOption) items.get(position);
				final MultiChoiceHolder tempMultiChoiceHolder = multiChoiceHolder;
				multiChoiceHolder.checkBox.setText(itemMulti.getItemName());
				multiChoiceHolder.checkBox.setChecked(checkedMap.get(position));
				if (position < getCount() - 1) {
					multiChoiceHolder.divider.setVisibility(View.VISIBLE);
				} else {
					multiChoiceHolder.divider.setVisibility(View.GONE);
				}
				multiChoiceHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unchecking deletes the entry, so checkedMap holds only checked
						// positions, though the Done handler also checks each value.
						if (!checkedMap.get(position)) {
							checkedMap.put(position, true);
						} else {
							checkedMap.delete(position);
						}
						notifyDataSetChanged();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tempMultiChoiceHolder.checkBox.isEnabled()) {
							tempMultiChoiceHolder.checkBox.performClick();
						}
					}
				});
				break;
			case SPECS_SINGLE_SELECTION:
				SpecsChoiceHolder holderSpec;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_product_specs_selection, parent, false);
					holderSpec = new SpecsChoiceHolder(convertView);
					convertView.setTag(holderSpec);
				} else {
					holderSpec = (SpecsChoiceHolder) convertView.getTag();
				}
				final ProductSpecs.specsItems optionSpec = (ProductSpecs.specsItems) ((SpecsOption) items
						.get(position)).getValue();
				final SpecsChoiceHolder specsChoiceHolder = holderSpec;
				// Unavailable values get a "not available" suffix and a disabled, unchecked
				// button, so neither the button nor the row tap can select them.
				if (optionSpec.available) {
					specsChoiceHolder.radioButton.setText(optionSpec.valueName);
					specsChoiceHolder.radioButton.setChecked(checkedMap.get(position));
					specsChoiceHolder.radioButton.setEnabled(true);
				} else {
					CharSequence text = optionSpec.valueName;
					text = TextUtils.concat(text, " ");
					text = TextUtils.concat(text, "(");
					text = TextUtils.concat(text, context.getString(R.string.not_available));
					text = TextUtils.concat(text, ")");
					specsChoiceHolder.radioButton.setText(text);
					specsChoiceHolder.radioButton.setChecked(false);
					specsChoiceHolder.radioButton.setEnabled(false);
				}
				if (position < getCount() - 1) {
					specsChoiceHolder.divider.setVisibility(View.VISIBLE);
				} else {
					specsChoiceHolder.divider.setVisibility(View.GONE);
				}
				holderSpec.radioButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkedMap.clear();
						checkedMap.put(position, true);
						notifyDataSetChanged();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (specsChoiceHolder.radioButton.isEnabled()) {
							specsChoiceHolder.radioButton.performClick();
						}
					}
				});
				break;
			default:
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.layout_list_single_selection, parent, false);
				}
				break;
			}
			return convertView;

		}

		/**
		 * Holders cache each row's control and divider so recycled views skip repeated lookups.
		 */
		public class SingleChoiceHolder {
			public View divider;
			public AppCompatRadioButton radioButton;

			public SingleChoiceHolder(View view) {
				radioButton = (AppCompatRadioButton) view.findViewById(R.id.rb);
				divider = view.findViewById(R.id.divLine);
			}
		}

		public class MultiChoiceHolder {
			public View divider;
			public AppCompatCheckBox checkBox;

			public MultiChoiceHolder(View view) {
				checkBox = (AppCompatCheckBox) view.findViewById(R.id.chk);
				divider = view.findViewById(R.id.divLine);
			}
		}

		public class SpecsChoiceHolder {
			public View divider;
			public AppCompatRadioButton radioButton;

			public SpecsChoiceHolder(View view) {
				radioButton = (AppCompatRadioButton) view.findViewById(R.id.rb);
				divider = view.findViewById(R.id.divLine);
			}
		}
	}
}
