/*
 * Runs the basket screen: it lists the ordered products, loads shipping addresses and shipping
 * types, asks for a shipping quote for the chosen address and type, and sends the order by wallet,
 * coupon or online payment. Network and order work runs on plain threads or AsyncTasks. Results
 * come back through runOnUiThread or onPostExecute, and the pieces share public fields such as
 * products, shippingAddresses, total and processingDialog. The first quote is requested by
 * whichever of the address and type loads finds the other's list already filled. total is set only
 * by a successful quote, and all three payment paths send that value. Helper classes in this
 * package use the same fields for the coupon flow.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.OrderXmlWriter;
import com.quadatro.viva.globaltools.ResponseStatus;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.Coupon;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.model.ShippingType;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.TimeWindow;
import com.quadatro.viva.objects.Transaction2;
import com.quadatro.viva.UserSession;

import retrofit2.Retrofit;
import retrofit2.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProductBasketActivity extends BaseActivity
		implements View.OnClickListener {

	public long serverId;
	public Spinner addressSpinner, shippingSpinner;
	public ListView productList;
	public TextView totalPriceView, shippingCostView, priceView, processingView,
			deliveryView, countView, weightView, headerView;
	public Button checkoutButton;
	/**
	 * Either the basket list from the intent or a single product. BasketItemAdapter is built on
	 * this same list, so removing a row also removes the item here.
	 */
	public ArrayList products;
	public ArrayList pendingItems = new ArrayList();
	public String title;

	public Context context;
	public ProgressDialog processingDialog;
	public SimpleDateFormat dateFormat;
	public OrderItem currentProduct;
	public long branchId, partnerId;
	public boolean fromBasket;
	public Date date;
	public ArrayList listItems;
	public BasketItemAdapter basketAdapter;
	/**
	 * shippingLabels and shippingTypeIds are parallel lists indexed by shipping spinner position,
	 * and ids are read back as Integer.
	 */
	public ArrayList shippingAddresses;
	public ArrayList shippingTypes;
	public ArrayList shippingTypeIds;
	/**
	 * addressLabels follows shippingAddresses by position. addressMenuItems holds the entries of
	 * the edit-address menu, in the order add, edit, delete.
	 */
	public ArrayList shippingLabels, addressLabels, addressMenuItems;

	public ArrayList paymentResults;
	public ArrayList productRequests;
	public List wallets;
	public String walletNames[];
	/**
	 * loading stays true until the first quote's UI callback, and the spinner listeners request no
	 * quote while it is true. selectingShipping marks a programmatic shipping selection so that
	 * the listener skips one request.
	 */
	public boolean loading = true, selectingShipping = false, shippingSuccess = false,
			partialItems = false, shippingConfirmed = false, addressesLoaded = false,
			active = true;

	/**
	 * selectedWalletIndex indexes walletNames and wallets alike and starts at the master wallet.
	 * selectedCouponIndex is -1 while no coupon row is chosen.
	 */
	public int selectedWalletIndex = 0, selectedCouponIndex = -1;

	public ImageView editAddressImage;

	/**
	 * A positive value is copied into the index of each product in the quote and shown as red row
	 * text. Any non-zero value makes the quote callback fill the header.
	 */
	public int errorCode = -1;

	public int paymentMode = 1;

	public String paymentMethods[] = { "VIVA Wallet",
			"Cash on delivery", "Online Payment" };

	/**
	 * subtotal sums price times rating in updateTotalPrice. total is subtotal plus the quoted
	 * shipping charge and is the amount every payment path sends.
	 */
	public double subtotal = 0, total = 0;

	public Date orderDate = new Date();

	/**
	 * These holders are passed to VivaAppManager.fetchShippingQuote and sendOrder and read
	 * afterwards. For example, shippingCharge and the times are shown after a quote, and
	 * paymentItems gives the transaction id after an order.
	 */
	public AmountHolder shippingCharge = new AmountHolder();
	public AmountHolder processingTime = new AmountHolder();
	public AmountHolder deliveryTime = new AmountHolder();
	public ResponseStatus responseStatus = new ResponseStatus();
	public TextSetting transactionId = new TextSetting();
	public AmountHolder amount = new AmountHolder();
	public ValueHolder shippingItems = new ValueHolder();
	public ValueHolder paymentItems = new ValueHolder();
	public AmountHolder shippingQuote = new AmountHolder();
	public AmountHolder discount = new AmountHolder();
	public AmountHolder tax = new AmountHolder();
	public AmountHolder couponAmount = new AmountHolder();
	public AmountHolder walletAmount = new AmountHolder();
	public AmountHolder extraFee = new AmountHolder();
	public AmountHolder serviceCharge = new AmountHolder();

	/**
	 * At most four fraction digits, trailing zeros dropped: 2.5 prints "2.5" and 3.0 prints "3".
	 */
	public NumberFormat weightFormat = new DecimalFormat("#.####");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_layout_new);

		// The generic title is replaced by a partner-specific one only when
		// ProductsListActivity.partnerName is non-empty.
		this.title = getString(R.string.title_my_order);
		if (!TextUtils.isEmpty(ProductsListActivity.partnerName))
			this.title = getString(R.string.title_x_order,
					ProductsListActivity.partnerName);

		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		productRequests = new ArrayList();

		// context must be set before loadShippingAddresses, which shows a ProgressDialog on it and
		// uses it again on its worker thread.
		this.context = this;
		// This also creates processingDialog, which fetchShippingQuote reads without a null check.
		loadShippingAddresses();
		// Until addresses load, the menu holds only the add entry, so the edit and delete
		// positions cannot be picked.
		addressMenuItems = new ArrayList();
		addressMenuItems.add(getString(R.string.msg_add_new_address));

		listItems = new ArrayList();
		products = new ArrayList();

		addressSpinner = (Spinner) findViewById(R.id.sp_address);
		shippingSpinner = (Spinner) findViewById(R.id.sp_shipping);
		productList = (ListView) findViewById(R.id.listproduct);

		totalPriceView = (TextView) findViewById(R.id.tv_tprice);
		shippingCostView = (TextView) findViewById(R.id.tv_shipping);
		priceView = (TextView) findViewById(R.id.tv_price);
		processingView = (TextView) findViewById(R.id.tv_procesing);
		deliveryView = (TextView) findViewById(R.id.tv_delivery);
		countView = (TextView) findViewById(R.id.tv_count);
		weightView = (TextView) findViewById(R.id.tv_weight);
		headerView = (TextView) findViewById(R.id.tv_header);
		editAddressImage = (ImageView) findViewById(R.id.img_editadd);

		checkoutButton = (Button) findViewById(R.id.btn_checkout);

		checkoutButton.setOnClickListener(this);

		// Missing extras give -1 for both ids. branchId later goes into every payment entry.
		branchId = getIntent().getLongExtra("BranchID", -1);
		partnerId = getIntent().getLongExtra("PartnerID", -1);
		fromBasket = getIntent().getBooleanExtra("FromBasket", false);

		// FromBasket picks the whole list passed in the intent; otherwise the list holds only the
		// CartProduct.
		if (fromBasket) {
			this.products = getIntent().getParcelableArrayListExtra(
					"ListProducts");
		} else {
			this.currentProduct = (OrderItem) getIntent().getParcelableExtra(
					"CartProduct");
			products.add(currentProduct);
		}

		date = new Date();
		// Formats the fixed creation date into the t parameter of the product image URLs.
		dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

		basketAdapter = new BasketItemAdapter(this, products);

		productList.setAdapter(basketAdapter);
		countView.setText(getString(R.string.msg_x_items,
				(products.size() + "")));
		// Shows the subtotal before any quote arrives; total stays 0 until then.
		updateTotalPrice();

		// Opens a list built from addressMenuItems. Positions 0, 1 and 2 follow the add, edit,
		// delete order of buildAddressMenu.
		editAddressImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ProductBasketActivity.this);
				View addLayout = getLayoutInflater().inflate(
						R.layout.regular_list, null);
                builder.setView(addLayout);
				final AlertDialog dialog = builder.create();

				ListView listView = (ListView) addLayout
						.findViewById(R.id.list);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View arg1,
							int arg2, long arg3) {
						Intent addressIntent = new Intent(
								ProductBasketActivity.this,
								ShippingAddressActivity.class);
						switch (arg2) {
						case 0:
							addressIntent = new Intent(
									ProductBasketActivity.this,
									CreateAddressActivity.class);
							addressIntent.putExtra("ACTION", "A");
							// Request code 3 is shared by create and edit, and onActivityResult
							// reloads addresses when either returns RESULT_OK.
							startActivityForResult(addressIntent, 3);
							break;
						case 1:
							addressIntent.putExtra("ACTION", "U");
							// The edit screen gets the address currently selected in the spinner
							// as a Parcelable.
							addressIntent.putExtra("ADDRESS", (Parcelable) shippingAddresses
									.get(addressSpinner.getSelectedItemPosition()));
							startActivityForResult(addressIntent, 3);

							break;
						case 2:
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.alert);
							builder.setMessage(getString(
									R.string.msg_sure_delete_x_confirmation,
									addressLabels.get(addressSpinner
											.getSelectedItemPosition())));
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											// Deletes the address selected when OK is pressed,
											// which is the one named in the message unless the
											// spinner changed meanwhile.
											deleteShippingAddress((ShippingAddres) shippingAddresses.get(addressSpinner.getSelectedItemPosition()));
										}

									});
							builder.setNegativeButton(R.string.cancel, null);
							builder.show();
							break;
						}
						// The menu closes after any choice. The delete confirmation is a separate
						// dialog and stays open.
						dialog.dismiss();
					}

				});

				listView.setAdapter(new ArrayAdapter<String>(
						ProductBasketActivity.this,
						android.R.layout.simple_list_item_1, addressMenuItems));
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

		});

		addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Menu labels are rebuilt on each selection so the edit and delete entries name
				// the chosen address.
				buildAddressMenu((String) addressLabels.get(arg2));
				// A new address asks for a quote with no shipping type, which sends -1 for every
				// product.
				if (!loading)
					fetchShippingQuote(arg2, -1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		shippingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selections made during the first load, or flagged by selectingShipping, request
				// no quote. The flag is cleared here instead.
				if (!loading && !selectingShipping)
					fetchShippingQuote(
							addressSpinner.getSelectedItemPosition(), arg2);
				else
					selectingShipping = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		shippingLabels = new ArrayList();
		shippingTypeIds = new ArrayList();
		addressLabels = new ArrayList();

		// loadWallets reads products.get(0), so it must run after products is filled, as it does
		// here. loadShippingTypes starts its own thread.
		loadWallets();
		loadShippingTypes();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete-basket item is offered only when the shared basket exists and has items.
		if (ProductsListActivity.basketProducts != null)
			if (ProductsListActivity.basketProducts.size() > 0)
				menu.add(0, 2, 1, R.string.menu_delete_basket)
						.setIcon(R.drawable.cancel_basket)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 1, R.string.menu_home)
				.setIcon(R.drawable.ic_backhome)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including unhandled ones, after the superclass has seen it.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case 1:
			Intent homeIntent = new Intent(this, MessengerMainActivity.class);
			// CLEAR_TOP brings back an existing messenger screen instead of stacking a new one.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.msg_sure_delete_basket_items_confirmation);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Clears the shared basket before leaving, so other screens see it
							// empty.
							if (ProductsListActivity.basketProducts != null) {
								ProductsListActivity.basketProducts.clear();
							}
							onBackPressed();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish so the caller receives RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; cancelled child screens change nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				loadShippingAddresses();
				break;
			case 4:
				// Code 4 comes back from TicketActivity after a paid order, and the basket then
				// reports success to its caller and closes.
				setResult(RESULT_OK);
				finish();
				break;
			case 110:
				// The user name comes from the session, and the password and auth type come from
				// the returned data, with auth type 1 when it is missing.
				String userName = UserSession.getUserName(context);
				String password = data.getStringExtra("password");
				int authType = data.getIntExtra("AuthenticationType", 1);
				payWithWallet(userName, password, authType);
				break;
			case 122:
				String TransactionID = data
						.getStringExtra("TransactionID");
				break;
			case 133:
				// Code 133 follows PaymentAuthenticationActivity, started in payWithWallet for
				// wallets with behaviour 2.
				startOnlinePayment();
				break;
			}
		}
	}

	public void loadShippingTypes() {
		// The list is built on a worker thread but only the UI callback touches views. It holds a
		// single default type.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					shippingTypes = new ArrayList();
					ShippingType defaultType = new ShippingType();
					// -1 is also what buildProductRequests sends when no spinner position is
					// given.
					defaultType.SHIPPING_TYPE_ID = -1;
					defaultType.SHIPPING_TYPE_NAME = "Free Shpping";

					shippingTypes.add(defaultType);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// New lists keep labels and ids aligned by position with the adapter
							// set below.
							shippingLabels = new ArrayList();
							shippingTypeIds = new ArrayList();

							if (shippingTypes != null) {
								if (shippingTypes.size() > 0) {
									for (ShippingType option : (ArrayList<ShippingType>) shippingTypes) {
										shippingLabels
												.add(option.SHIPPING_TYPE_NAME);
										shippingTypeIds
												.add(option.SHIPPING_TYPE_ID);
									}
									if (shippingLabels.size() > 0) {
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												context,
												R.layout.simple_spinner_item,
												shippingLabels);
										shippingSpinner.setAdapter(adapter);

										// The first quote is requested here only if addresses are
										// already loaded; otherwise the address load's callback
										// requests it.
										if (addressLabels != null) {
											if (addressLabels.size() > 0) {
												fetchShippingQuote(0, -1);
											}
										}
									}
								}
							}

						}

					});

				} catch (final Exception e1) {
					e1.getMessage();
				}

			}
		});

		thread.start();
	}

	public void loadWallets() {
		// Runs synchronously on the calling thread, which in onCreate is the UI thread.
		Cursor cursor = getContentResolver().query(
				WalletsContentProvider.contentUri, new String[] { "_id",
						"wallet_name", "isMaster", "behaviourId", "Currency",
						"excludedModules" }, null, null, null);

		walletNames = new String[cursor.getCount()];

		wallets = new ArrayList();
		Wallet w;
		int index = 0;
		// When the first product is available, a coupon pseudo-wallet takes index 0 in both
		// arrays, keeping names and wallets aligned.
		if ((((OrderItem) products.get(0)).isAvailable())) {
			// One extra slot for the coupon entry at position 0.
			walletNames = new String[cursor.getCount() + 1];
			walletNames[0] = "By Coupon";
			index = 1;
			Wallet coupon = new Wallet();
			coupon.walletId = -1;
			coupon.walletDisplayName = "Coupon";
			coupon.isMaster = "F";
			wallets.add(coupon);
		}
		while (cursor.moveToNext()) {

			String _name = cursor.getString(1);
			w = new Wallet();
			String master = cursor.getString(2);
			w.walletId = cursor.getLong(0);
			w.walletDisplayName = _name;
			w.isMaster = master;
			w.behaviourId = cursor.getInt(3);
			w.currency = cursor.getString(4);
			w.excludedModules = cursor.getString(5);
			// Skipped rows add to neither array and do not advance index, so walletNames[i] and
			// wallets.get(i) always describe the same wallet.
			if (w.excludedModules.contains("2"))
				continue;
			walletNames[index] = _name;
			wallets.add(w);
			// Each master row moves the preselection, so the last "T" row read wins.
			if (master.equals("T"))
				selectedWalletIndex = index;
			index++;
		}
		// Drops the unused slots left by skipped rows. Example: 3 rows, one excluded, plus the
		// coupon gives an array of 4 trimmed to 3.
		walletNames = Arrays.copyOf(walletNames, index);
		// The cursor is closed only on this normal path.
		cursor.close();

	}

	public void loadShippingAddresses() {
		// The dialog is indeterminate and cannot be cancelled, and it stays up until the callback
		// or the catch dismisses it.
		processingDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);

		Thread bgThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Retrofit apiClient = ApiClientFactory
							.createSharedClientRetrofit(context, serverId);

					// get the api
					ApiClientFactory.ShippingAddressListApi service = apiClient
							.create(ApiClientFactory.ShippingAddressListApi.class);
					// read the session token
					UserSession session = UserSession
							.getSession(getApplicationContext());
					String sessionToken = session.getSessionToken();

					// make the call
					Response response = service.fetch(sessionToken, 0,
							NotificationHelper.getMaxTextLength(context),
							"SHIPPING_ADDRESS",
							UserSession.getLocale(context), "1").execute();
					// A failed response leaves shippingAddresses as it was, which is null on the
					// first load.
					if (response.isSuccessful()) {
						shippingAddresses = (ArrayList) response.body();
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							processingDialog.dismiss();
							addressesLoaded = true;
							// With a null list the spinner and menu keep their previous state.
							if (shippingAddresses != null) {
								addressLabels = new ArrayList();
								for (ShippingAddres option : (ArrayList<ShippingAddres>) shippingAddresses) {
									addressLabels.add(option.CAPTION);
								}
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										context,
										R.layout.simple_spinner_item,
										addressLabels);
								addressSpinner.setAdapter(adapter);
								if (addressLabels.size() > 0) {
									buildAddressMenu((String) addressLabels
											.get(0));
									// The first quote is requested here only if shipping types are
									// already loaded; otherwise loadShippingTypes requests it.
									if (shippingTypeIds.size() > 0) {
										fetchShippingQuote(0, -1);
									}
								} else {
									// An empty list shrinks the edit menu back to the add entry
									// alone.
									addressMenuItems = new ArrayList();
									addressMenuItems.add(getString(R.string.msg_add_new_address));
								}
							}
						}

					});
				} catch (Exception ex) {
					ex.getMessage();
					// On failure only the dialog closes, and the address lists keep their old
					// values.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							processingDialog.dismiss();
						}
					});
				}

			}
		});
		bgThread.start();
	}

	/**
	 * Clears the previous quote's views so stale figures don't show while the new quote loads. A
	 * shippingTypePosition of -1 sends -1 as the type for every product. processingDialog must
	 * already exist, since it is read before any new dialog is shown.
	 */
	public final void fetchShippingQuote(final int addressPosition,
			final int shippingTypePosition) {

		headerView.setText("");
		weightView.setText("");
		totalPriceView.setText("");
		shippingCostView.setText("");
		processingView.setText("");
		deliveryView.setText("");

		// A dialog still showing, for example from the address load, is reused instead of stacking
		// a second one.
		if (!processingDialog.isShowing())
			processingDialog = ProgressDialog.show(context, null,
					getString(R.string.processing), true, false);

		// productRequests is rebuilt on the UI thread before the worker reads it.
		buildProductRequests(shippingTypePosition);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// An out-of-range position, such as -1 from a spinner with nothing selected,
					// throws here, and the catch only closes the dialog.
					final long shippingAddressID = ((ShippingAddres) shippingAddresses
							.get(addressPosition)).DEST_ADDRESS_ID;

					// The result flag is written on the worker and read in the posted callback.
					shippingSuccess = VivaAppManager.getInstance(context).fetchShippingQuote(
							UserSession.getUserName(context),
							UserSession.getAuthToken(context),
							1,
							shippingAddressID,
							productRequests,
							"F",
							shippingCharge,
							processingTime, deliveryTime, shippingItems,
							responseStatus);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// loading is cleared whether or not the quote succeeded, so later
							// spinner changes always request quotes.
							loading = false;
							if (processingDialog.isShowing())
								processingDialog.dismiss();
							if (shippingSuccess) {
								// The first product's description, when non-empty, overrides the
								// shared currency symbol.
								String currencySymbol = ProductsListActivity.currency;

								if (products.size() > 0) {
									if (!TextUtils
											.isEmpty(((OrderItem) products
													.get(0)).getDescription()))
										currencySymbol = ((OrderItem) products
												.get(0)).getDescription();
								}
								double weight = 0;

								ArrayList items = (ArrayList) shippingItems
										.getValue();
								// A charge above zero is added to the shown total. Example:
								// subtotal 12.5 and charge 3 show "15.50" followed by the symbol.
								// Zero or less shows free shipping and the subtotal alone.
								if (shippingCharge.getDecimal() > 0) {
									shippingCostView
											.setText(getString(
													R.string.msg_shipping_cost_x,
													shippingCharge.getDecimal()
															+ " "
															+ currencySymbol));
									totalPriceView.setText(getString(
											R.string.msg_total_x,
											String.format(
													"%.2f",
													(subtotal + shippingCharge
															.getDecimal()))
													+ " " + currencySymbol));
								} else {
									shippingCostView
											.setText(getString(R.string.msg_free_shipping));
									totalPriceView.setText(getString(
											R.string.msg_total_x,
											String.format("%.2f", subtotal)
													+ " " + currencySymbol));
								}

								// total always includes the charge, so a negative charge would
								// lower it even though the free-shipping text is shown.
								total = subtotal + shippingCharge.getDecimal();

								long shippingTypeId = 0;
								int count = 0;
								// Each returned item adds its total to the weight and is matched
								// to basket products by id. The last item's getCreatedAt becomes
								// the shipping type to select.
								for (OrderItem item : (ArrayList<OrderItem>) items) {
									shippingTypeId = item.getCreatedAt();

									weight += item.getTotal();
									for (int i = 0; i < products.size(); i++) {
										OrderItem pr = (OrderItem) products
												.get(i);
										if (pr.getId() == item.getId()) {
											// A positive errorCode is counted and stored as the
											// product's index. Otherwise the index is reset to 0,
											// which clears the row's red text.
											if (errorCode > 0) {
												count++;
												pr.setIndex(errorCode);
												products.set(i, pr);
											} else {
												pr.setIndex(0);
												products.set(i, pr);
											}
										}
									}
								}

								weightView.setText(getString(
										R.string.msg_weight_x,
										weightFormat.format(weight))
										+ " " + getString(R.string.kg));

								// The value is split into whole days and remaining hours. Example:
								// 50 gives 2 days and 2 hours, 23.5 gives 0 days and 23 hours, and
								// 0 shows "0".
								int days = (int) (processingTime.getDecimal() / 24);
								int hours = (int) (processingTime.getDecimal() - (24 * days));

								String time = "";

								if (days > 0)
									time = time
											+ getString(R.string.msg_x_days, (days + ""));
								if (hours > 0)
									time = time
											+ getString(R.string.msg_x_hours,
													(hours + ""));
								if (TextUtils.isEmpty(time))
									time = "0";
								processingView.setText(getString(
										R.string.msg_processing_x, time));

								days = (int) (deliveryTime.getDecimal() / 24);
								hours = (int) (deliveryTime.getDecimal() - (24 * days));
								time = "";
								if (days > 0)
									time = time
											+ getString(R.string.msg_x_days, (days + ""));
								if (hours > 0)
									time = time
											+ getString(R.string.msg_x_hours,
													(hours + ""));
								if (TextUtils.isEmpty(time))
									time = "0";

								deliveryView.setText(getString(
										R.string.msg_delivery_x, time));

								// Any non-zero code, including the starting -1, fills the header.
								// Codes outside 101–108 give empty text.
								if (errorCode != 0) {
									String errorText = getShippingErrorText(errorCode);
									headerView.setText(errorText);
									countView.setPadding(5, 5, 5, 5);
								}

								// Selects the spinner entry whose id equals the returned type. The
								// flag stops the listener from starting another quote.
								for (int si = 0; si < shippingTypeIds.size(); si++) {
									long currentId = (long) ((Integer) shippingTypeIds
											.get(si)).intValue();
									if (currentId == shippingTypeId) {
										selectingShipping = true;
										shippingSpinner.setSelection(si);
										selectingShipping = false;
										break;
									}
								}

								// partialItems is set when the number of flagged products differs
								// from the basket size. It is never reset here.
								if (count != products.size())
									partialItems = true;

								// Redraws rows so that changed indexes show or clear their error
								// text.
								basketAdapter.notifyDataSetChanged();
							}
						}

					});
				} catch (Exception e) {
					// Any failure, including a bad address position, only closes the dialog and
					// leaves the cleared views empty.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (processingDialog.isShowing())
								processingDialog.dismiss();
						}
					});
				}

			}
		});
		thread.start();
	}

	public void startOnlinePayment() {
		// The dialog stays up until the posted callback dismisses it.
		processingDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);
		Thread bgThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A single payment entry for the full total, with priority 2 and accuracy 2. The
				// wallet path uses accuracy 1 and the coupon path accuracy 6.
				Place2 place = new Place2();
				place.setPriority(2);
				place.setAccuracy(2);
				place.setLatitude(total);
				place.setLongitude(total);
				place.setStartTime(branchId);

				ArrayList places = new ArrayList();
				places.add(place);

				String payments = OrderXmlWriter.toPaymentsXml(places, true);
				String details = OrderXmlWriter.toOrderDetailsXml(products);
				// No specs and no coupon code are sent for online payment.
				String specs = "";
				String couponCode = "";

				// The address and spinner selection are read from the worker thread.
				long shippingAddressID = ((ShippingAddres) shippingAddresses
						.get(addressSpinner.getSelectedItemPosition()))
						.DEST_ADDRESS_ID;

				// The order uses the stored session user and auth token with auth type 1, not
				// credentials from an authentication result.
				final boolean success = VivaAppManager.getInstance(context).sendOrder(
						UserSession.getUserName(context),
						UserSession.getAuthToken(context),
						1,
						UserSession.getPrimaryAccountId(context),
						details,
						specs,
						couponCode, payments, shippingAddressID, transactionId,
						amount, paymentItems, couponAmount, walletAmount,
						extraFee, serviceCharge, tax, responseStatus);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						processingDialog.dismiss();
						paymentResults = (ArrayList) paymentItems.getValue();
						// On success, the first paymentItems entry is the transaction id. A local
						// transaction is recorded with the total amount, then
						// OnlinePaymentActivity opens with request code 122.
						if (success) {

							String TrID = (String) paymentResults.get(0);

							double totalPrice = total;
							double totalAmount = total;
							String address = ((ShippingAddres) shippingAddresses
									.get(addressSpinner
											.getSelectedItemPosition())).CAPTION;
							String shippingType = (String) shippingLabels
									.get(shippingSpinner
											.getSelectedItemPosition());
							String deliveryText = deliveryTime
									.getDisplayValue();
							String processingText = processingTime
									.getDisplayValue();

							// The final argument 2 differs from the 1 used by the wallet and
							// coupon tasks.
							Transaction2 transaction = Transaction2
									.createOnlineOrder(TrID, " Order", 1,
											totalPrice, totalAmount, address,
											shippingType, deliveryText,
											processingText, orderDate,
											serviceCharge.getDecimal(), 2);

							VivaAppManager.getInstance(context).insertLocalObject(
									transaction);

							Intent intent = new Intent(context,
									OnlinePaymentActivity.class);
							// The payment screen gets the transaction id and amount filled by
							// sendOrder, not total.
							intent.putExtra("TransactionID",
									transactionId.getText());
							intent.putExtra("Amount", amount.getDecimal());
							startActivityForResult(intent, 122);
						} else
							Toast.makeText(context,
									responseStatus.getDetail(), 1).show();
					}

				});

			}
		});

		bgThread.start();
	}

	/**
	 * With wallets: behaviour 2 goes to authentication (request 133) and then online payment, "By
	 * Coupon" starts the coupon lookup, and anything else runs WalletPaymentTask. With no wallets,
	 * it reloads them on a background thread and, once the reload has ended, reads the provider
	 * again on the UI thread.
	 */
	public void payWithWallet(final String userName, final String password, final int authType) {
		if (wallets != null && wallets.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ProductBasketActivity.this);
			builder.setTitle(R.string.wallet_alert_tittle);

			builder.setIcon(R.drawable.ic_alerts_and_states_warning);
			// Preselects the master wallet chosen in loadWallets.
			builder.setSingleChoiceItems(walletNames, selectedWalletIndex,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Only real positions update the selection, which is read when OK is
							// pressed.
							if (which != -1)
								selectedWalletIndex = which;

						}
					});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Wallets with behaviour 2 go through authentication first. The result comes
					// back as code 133 and then starts online payment.
					if (((Wallet) wallets.get(selectedWalletIndex)).behaviourId == 2) {
						Intent intent = new Intent(
								ProductBasketActivity.this,
								PaymentAuthenticationActivity.class);
						startActivityForResult(intent, 133);
					} else {
						// The coupon pseudo-wallet is recognised by the display name loadWallets
						// gave it.
						if (walletNames[selectedWalletIndex]
								.equals("By Coupon"))
							startCouponLookup(userName, password, authType);
						else
							new WalletPaymentTask().execute(userName,
									password, authType + "");
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		} else {
			Toast.makeText(context, R.string.msg_try_again_later, Toast.LENGTH_SHORT).show();
			VivaAppManager.getInstance(context).reloadWalletsWithCallback(false, false,
					new VivaAppManager.CancelCallback() {

						@Override
						public void cancel() {
							loadWallets();
						}
					}, this);
		}

	}

	/**
	 * Sends an order paid entirely from the selected wallet. Parameters are user name, password
	 * and auth type; on success it records the order locally and opens the ticket screen.
	 */
	public class WalletPaymentTask extends AsyncTask <String, Void, Boolean> {

		public String userName;
		public String password;
		public int authType;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts, then dismissed in
			// onPostExecute.
			processingDialog = ProgressDialog.show(context, null,
					getString(R.string.processing), true, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userName = params[0];
				String p = params[1];
				try {
					// A password that fails decryption with InvalidInputException is used exactly
					// as passed.
					p = Encryptor.getInstance().decrypt(p);
				} catch (InvalidInputException ex) {
				}

				password = p;
				authType = Integer.parseInt(params[2]);

				Place2 place = new Place2();
				// The wallet is read from the selection made in payWithWallet.
				place.setEndTime(((Wallet) wallets.get(selectedWalletIndex)).walletId);
				place.setAccuracy(1);
				place.setLatitude(total);
				place.setLongitude(total);
				place.setStartTime(branchId);

				ArrayList places = new ArrayList();
				places.add(place);

				String payments = OrderXmlWriter.toPaymentsXml(places, true);
				String orderDetails = OrderXmlWriter.toOrderDetailsXml(products);
				String specs = OrderXmlWriter.toOrderSpecsXml(products);
				String couponCode = "";

				long shippingAddressID = ((ShippingAddres) shippingAddresses
						.get(addressSpinner.getSelectedItemPosition()))
						.DEST_ADDRESS_ID;

				boolean success = VivaAppManager.getInstance(context).sendOrder(
						userName, password, authType,
						UserSession.getPrimaryAccountId(context), orderDetails,
						specs, couponCode, payments, shippingAddressID,
						transactionId, amount, paymentItems, couponAmount,
						walletAmount, extraFee, serviceCharge, tax,
						responseStatus);

				return success;
			} catch (Exception ex) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			processingDialog.dismiss();

			// On success the first entry of paymentResults is the transaction id used below.
			paymentResults = (ArrayList) paymentItems.getValue();
			if (success) {

				int days = (int) (deliveryTime.getDecimal() / 24);
				int hours = (int) (deliveryTime.getDecimal() - (24 * days));

				String deliveryText = "";

				if (days > 0)
					deliveryText = deliveryText + getString(R.string.msg_x_days, days);
				if (hours > 0)
					deliveryText = deliveryText + getString(R.string.msg_x_hours, (hours + ""));
				// If both days and hours are zero, the text becomes the hours string with 0.
				if (TextUtils.isEmpty(deliveryText))
					deliveryText = getString(R.string.msg_x_hours, "0");

				days = (int) (processingTime.getDecimal() / 24);
				hours = (int) (processingTime.getDecimal() - (24 * days));

				String processingText = "";
				if (days > 0)
					processingText = processingText + getString(R.string.msg_x_days, (days + ""));
				if (hours > 0)
					processingText = processingText
							+ getString(R.string.msg_x_hours, (hours + ""));
				if (TextUtils.isEmpty(processingText))
					processingText = getString(R.string.msg_x_hours, "0");
				String TrID = (String) paymentResults.get(0);
                // The order is recorded with title as name, total as both price and amount, and
                // the selected address caption and shipping label.
                Transaction2 transaction2 = Transaction2.createOnlineOrder(TrID,
                title, 1, total, total,
                ((ShippingAddres) shippingAddresses.get(addressSpinner.getSelectedItemPosition())).CAPTION,
                (String) shippingLabels.get(shippingSpinner.getSelectedItemPosition()),
                        deliveryText, processingText, orderDate, serviceCharge.getDecimal(), 1);
                VivaAppManager.getInstance(context).insertLocalObject(transaction2);
                Intent intent = new Intent(context, TicketActivity.class);
                intent.putExtra("_id", transaction2);
                intent.putExtra("FromCatalogue", true);
                // Request code 4 makes onActivityResult finish the basket with RESULT_OK once the
                // ticket screen returns OK.
                startActivityForResult(intent, 4);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.error);
				builder.setMessage(responseStatus.getDetail());
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		}
	}

	/**
	 * Sends an order paid by a coupon, topped up from the primary account when the coupon is
	 * smaller than total. Parameters are user name, password, auth type, coupon wallet id and
	 * coupon value.
	 */
	public class OrderPaymentTask extends AsyncTask<String, Void, Boolean> {

		public String userName;
		public String password;
		public int authType;
		/**
		 * This float value shadows the activity's amount holder, so sendOrder below names
		 * ProductBasketActivity.this.amount explicitly.
		 */
		public float amount;
		public long itemId;

		@Override
		protected void onPreExecute() {
			processingDialog = ProgressDialog.show(context, null,
					getString(R.string.processing), true, false);
			super.onPreExecute();
		}

        @SuppressWarnings("FieldCanBeLocal")
		public BigDecimal amountDecimal;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				userName = params[0];
				String p = params[1];
				try {
					p = Encryptor.getInstance().decrypt(p);
				} catch (InvalidInputException ex) {
				}

				password = p;
				authType = Integer.parseInt(params[2]);
				// Parsing failures for the id or value land in the outer catch and return false.
				itemId = Long.parseLong(params[3]);
				amount = Float.parseFloat(params[4]);

				ArrayList places = new ArrayList();
				// Example: total 20 and coupon 15.5 send a coupon entry of 15.50 and an account
				// entry of 4.50. A total of 12 with a coupon of 15 sends only the coupon entry for
				// 15.
				if (total > amount) {
					float discountAmount = (float) total - amount;

					Place2 couponPayment = new Place2();
					couponPayment.setEndTime(itemId);
					couponPayment.setAccuracy(6);
					// new BigDecimal(float) takes the float's exact binary value, and scale 2 with
					// HALF_UP then rounds it to cents.
					amountDecimal = new BigDecimal(amount);
					amountDecimal = amountDecimal.setScale(2, RoundingMode.HALF_UP);
					couponPayment.setLatitude(amountDecimal.doubleValue());
					couponPayment.setLongitude(amountDecimal.doubleValue());
					couponPayment.setStartTime(branchId);
					places.add(couponPayment);

					Place2 accountPayment = new Place2();
					// The remainder is charged to the primary account with accuracy 1, as in the
					// wallet path.
					accountPayment.setEndTime(UserSession.getPrimaryAccountId(context));
					accountPayment.setAccuracy(1);
					amountDecimal = new BigDecimal(discountAmount);
					amountDecimal = amountDecimal.setScale(2, RoundingMode.HALF_UP);
					accountPayment.setLatitude(amountDecimal.doubleValue());
					accountPayment.setLongitude(amountDecimal.doubleValue());
					accountPayment.setStartTime(branchId);
					places.add(accountPayment);
				} else {

					// When the coupon covers the total, the full coupon value is sent unrounded.
					Place2 couponPayment = new Place2();
					couponPayment.setEndTime(itemId);
					couponPayment.setAccuracy(6);
					couponPayment.setLatitude(amount);
					couponPayment.setLongitude(amount);
					couponPayment.setStartTime(branchId);
					places.add(couponPayment);
				}

				String payments = OrderXmlWriter.toPaymentsXml(places, true);
				String orderDetails = OrderXmlWriter.toOrderDetailsXml(products);
				String specs = OrderXmlWriter.toOrderSpecsXml(products);
				String couponCode = "";

				long shippingAddressID = ((ShippingAddres) shippingAddresses
						.get(addressSpinner.getSelectedItemPosition()))
						.DEST_ADDRESS_ID;

				boolean success = VivaAppManager.getInstance(context).sendOrder(
						userName, password, authType,
						UserSession.getPrimaryAccountId(context), orderDetails,
						specs, couponCode, payments, shippingAddressID,
						transactionId, ProductBasketActivity.this.amount, paymentItems, couponAmount,
						walletAmount, extraFee, serviceCharge, tax,
						responseStatus);

				return success;
			} catch (Exception ex) {
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			processingDialog.dismiss();

			paymentResults = (ArrayList) paymentItems.getValue();
			if (success) {

				int days = (int) (deliveryTime.getDecimal() / 24);
				int hours = (int) (deliveryTime.getDecimal() - (24 * days));

				String deliveryText = "";

				if (days > 0)
					deliveryText = deliveryText + getString(R.string.msg_x_days, days + "");
				if (hours > 0)
					deliveryText = deliveryText + getString(R.string.msg_x_hours, hours + "");
				if (TextUtils.isEmpty(deliveryText))
					deliveryText = getString(R.string.msg_x_hours, "0 ");

				days = (int) (processingTime.getDecimal() / 24);
				hours = (int) (processingTime.getDecimal() - (24 * days));

				String processingText = "";
				if (days > 0)
					processingText = processingText + getString(R.string.msg_x_days, (days + ""));
				if (hours > 0)
					processingText = processingText
							+ getString(R.string.msg_x_hours, (hours + ""));
				if (TextUtils.isEmpty(processingText))
					processingText = getString(R.string.msg_x_hours, "0");

				// Recording, ticket screen and request code 4 follow the same steps as
				// WalletPaymentTask.
				String TrID = (String) paymentResults.get(0);
                Transaction2 transaction = Transaction2.createOnlineOrder(TrID,
                        title, 1, total, total,
                        ((ShippingAddres) shippingAddresses.get(addressSpinner.getSelectedItemPosition())).CAPTION,
                        (String) shippingLabels.get(shippingSpinner.getSelectedItemPosition()),
                        deliveryText, processingText, orderDate, serviceCharge.getDecimal(), 1);
                VivaAppManager.getInstance(context).insertLocalObject(transaction);
                Intent intent = new Intent(context, TicketActivity.class);
                intent.putExtra("_id", transaction);
                intent.putExtra("FromCatalogue", true);
                startActivityForResult(intent, 4);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.error);
				builder.setMessage(responseStatus.getDetail());
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		}

	}

	public void showCouponDialog(final ArrayList listItems, final String userName,
			final String password, final int authType) {
		// Clears any earlier choice so the select button asks again until a row is picked.
		selectedCouponIndex = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_select_tickets);
		View couponLayout = getLayoutInflater().inflate(
				R.layout.buyvoucher_layout, null, true);
		ListView listView = (ListView) couponLayout.findViewById(R.id.list);

		final Button b_voucher = (Button) couponLayout
				.findViewById(R.id.b_voucher);
		Button b_cancel = (Button) couponLayout.findViewById(R.id.b_cancel);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		CouponSelectionAdapter adapter = new CouponSelectionAdapter(
				ProductBasketActivity.this, listItems);
		listView.setAdapter(adapter);
		builder.setView(couponLayout);

		final AlertDialog usersDialog = builder.create();
		// The select button receives the dialog and the coupon list so it can close the picker and
		// start payment.
		b_voucher.setOnClickListener(new CouponSelectClickListener(this,
				usersDialog, listItems, userName, password, authType));
		// Cancel only closes the picker and starts no payment.
		b_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usersDialog.dismiss();
			}
		});

		usersDialog.show();
	}

	public final void startCouponLookup(final String userName,
			final String password, final int authType) {
		// Dismissed by CouponLookupResult or CouponLookupError, both posted to the UI thread by
		// the lookup task.
		processingDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);
		Thread thread = new Thread(new CouponLookupTask(this, userName,
				password, authType));
		thread.start();
	}

	public String getShippingErrorText(int errorCode) {
		String errorText = "";
		// Codes 101–108 map to messages, and any other code gives an empty string.
		switch (errorCode) {
		case 101:
			errorText = getString(R.string.err_shipping_not_available_for_town);
			break;
		case 102:
			errorText = getString(R.string.err_shipping_not_available_for_country);
			break;
		case 103:
			errorText = getString(R.string.err_range_of_quantity_weight_not_available);
			break;
		case 104:
			errorText = getString(R.string.err_product_not_available_for_destination);
			break;
		case 105:
			errorText = getString(R.string.err_product_not_available);
			break;
		case 106:
			errorText = getString(R.string.err_acc_cannot_get_product);
			break;
		case 107:
			errorText = getString(R.string.err_acc_cannot_get_quantity_of_product);
			break;
		case 108:
			errorText = getString(R.string.err_acc_cant_get_product_time_destination);
			break;
		}
		return errorText;
	}

	public void updateTotalPrice() {
		// With an empty basket, subtotal stays 0 and the price view keeps its old text.
		subtotal = 0;
		if (products.size() > 0) {
			String currencySymbol = ProductsListActivity.currency;
			if (!TextUtils
					.isEmpty(((OrderItem) products.get(0)).getDescription()))
				currencySymbol = ((OrderItem) products.get(0)).getDescription();

			for (OrderItem item : (ArrayList<OrderItem>) products) {
				// Example: price 2.5 with rating 3 adds 7.5 to subtotal.
				subtotal += item.getPrice() * item.getRating();
			}
			priceView.setText(getString(R.string.msg_price_x, String.format(
					"%.2f", subtotal)
					+ " " + currencySymbol));
		}
	}

	public void buildProductRequests(int shippingTypePosition) {
		long shippingType = -1;
		// Turns the spinner position into its shipping type id; -1 means none is chosen.
		if (shippingTypePosition != -1) {
			shippingType = (long) ((Integer) shippingTypeIds
					.get(shippingTypePosition)).intValue();
		}
		// With no products the previous request list is kept unchanged.
		if (products.size() > 0) {
			productRequests = new ArrayList();
			for (OrderItem item : (ArrayList<OrderItem>) products) {
				// Each request carries the product id as start time, its rating as progress and
				// the shipping type as end time.
				TimeWindow pi = new TimeWindow();
				pi.setStartTime(item.getId());
				pi.setProgress(item.getRating());
				pi.setEndTime(shippingType);
				productRequests.add(pi);
			}
		}
	}

	/**
	 * Deletes through saveShippingAddress with action "D" and the address and user ids. On success the
	 * address list reloads, and on failure the server detail is shown.
	 */
	public final void deleteShippingAddress(final ShippingAddres address) {
		processingDialog = ProgressDialog.show(this, null,
				getString(R.string.processing), true, false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
                    // A delete sends only the action, address id and owner id, with the other
                    // address fields empty.
                    final boolean success = VivaAppManager.getInstance(context).saveShippingAddress(
                            UserSession.getUserName(context),
                            UserSession.getAuthToken(context),
                            1,
                            UserSession.getAccountId(context),
                            "D",
                            address.DEST_ADDRESS_ID,
                            address.USER_ID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            responseStatus);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							processingDialog.dismiss();
							if (success) {
								Toast.makeText(
										context,
										getString(R.string.msg_delete_succeeded),
										1).show();
								// A successful delete reloads the list, which rebuilds the spinner
								// and requests a new quote.
								loadShippingAddresses();
							} else {
								Toast.makeText(
										context,
										getString(
												R.string.msg_unable_to_delete_x,
												responseStatus.getDetail()), 1)
										.show();
							}
						}
					});
				} catch (Exception ex) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							processingDialog.dismiss();
						}
					});
				}

			}
		});
		thread.start();

	}

	/**
	 * The entry order must match the switch in the address menu: add, edit, then delete.
	 */
	public final void buildAddressMenu(String selected) {
		addressMenuItems = new ArrayList();
		addressMenuItems.add(getString(R.string.msg_add_new_address));
		addressMenuItems.add(getString(R.string.menu_edit) + " " + selected);
		addressMenuItems.add(getString(R.string.menu_delete) + " " + selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkout:
			// The checkout button only shows a coming-soon notice.
			AppUtils.showFeatureComingSoon(context);
			break;
		}
	}

	/**
	 * Binds basket rows, showing name, price, quantity, any shipping error and a product image,
	 * with a remove button that updates the basket and requests a new quote.
	 */
	public class BasketItemAdapter extends ArrayAdapter {
		public ArrayList items;
		public OrderItem currentItem;
		public String url;

		public BasketItemAdapter(Context context, ArrayList items) {
			super(context, R.layout.basketitem_row, R.id.tv_pname, items);
			this.items = items;
			// The image URL base is the domain for serverId.
			this.url = ((QuadatroApplication) context.getApplicationContext())
					.getDomainFor(serverId);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			BasketItemHolder holder;
            // currentItem is overwritten on every call, so click handlers must capture rowItem
            // instead.
            currentItem = (OrderItem) items.get(position);

            // The t parameter is the activity's creation day, so it stays the same while the
            // screen is open.
            String imageUrl = url
                    + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=L_CLIENT&PLATFORM_ID=17&resolution=2&OBJECT_TYPE_ID=2&REQUESTED="
                    + currentItem.getId() + "&t=" + dateFormat.format(date);
            // Recycled rows reuse the holder stored in their tag.
            if (convertView == null) {

				holder = new BasketItemHolder();

				view = getLayoutInflater().inflate(R.layout.basketitem_row_new,
						null, true);

				holder.nameView = (TextView) view
						.findViewById(R.id.tv_pname);

				holder.priceView = (TextView) view
						.findViewById(R.id.tv_price);
				holder.quantityView = (TextView) view
						.findViewById(R.id.tv_qte);
				holder.specificationView = (TextView) view
						.findViewById(R.id.tv_specification);

                holder.productImage = (ImageView) view.findViewById(R.id.img_product);

                holder.removeButton = (ImageView) view
						.findViewById(R.id.img_remove);

                view.setTag(holder);
            }
			else {
				holder = (BasketItemHolder) convertView.getTag();
				view = convertView;
			}

			// bind the remove action to this row's own item
			final OrderItem rowItem = currentItem;
            holder.removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // items is the activity's products list, so the subtotal update and the quote
                    // see the removal. The item also leaves the shared basket.
                    items.remove(rowItem);
                    updateTotalPrice();
                    ProductsListActivity.removeBasketItem(rowItem);
                    basketAdapter.notifyDataSetChanged();
                    countView.setText(basketAdapter.getCount() + " Items");
                    // A basket that still has items asks for a quote with the current address and
                    // shipping selections. An empty basket closes the screen.
                    if (basketAdapter.getCount() > 0)
                        fetchShippingQuote(
                                addressSpinner.getSelectedItemPosition(),
                                shippingSpinner.getSelectedItemPosition());
                    else
                        onBackPressed();
                }
            });

			holder.nameView.setText(currentItem.getTitle());

			// The row price is rating times lower bound, not the getPrice used for subtotal.
			double price = currentItem.getRating() * currentItem.getLowerBound();
			holder.priceView.setText(String.format("%.2f", price) + " "
					+ currentItem.getDescription());
			holder.quantityView.setText(currentItem.getRating() + " "
					+ currentItem.getLabel());

			// Only a positive index shows error text in red. A recycled row is cleared, but it
			// keeps the red colour once set.
			if (currentItem.getIndex() > 0) {
				holder.specificationView
						.setText(getShippingErrorText(currentItem.getIndex()));
				holder.specificationView.setTextColor(Color.RED);
			} else
				holder.specificationView.setText("");

			ImageLoaderHolder.getInstance().load(imageUrl).into(holder.productImage);

			return view;
		}

		public class BasketItemHolder {
			public TextView nameView, priceView, quantityView, specificationView;
			public ImageView removeButton, productImage;
		}

	}

	@SuppressWarnings("unused")
	public class CouponSelectionAdapter extends ArrayAdapter {
		public ArrayList coupons;
		public LayoutInflater inflater;
		public SimpleDateFormat dateFormat;
		public SimpleDateFormat displayFormat;

		public CouponSelectionAdapter(Context context, ArrayList coupons) {
			super(context, R.layout.coupon_selection, coupons);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.coupons = coupons;
			// Expiry strings are parsed as ISO-style local date-time and shown as an abbreviated
			// month, day and year.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
					Locale.US);
			displayFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.US);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			CouponItemHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.coupon_selection, parent,
						false);
				holder = new CouponItemHolder();
				holder.storeNameView = (TextView) view
						.findViewById(R.id.tv_storename);
				holder.valueView = (TextView) view
						.findViewById(R.id.tv_value);
				holder.expiryView = (TextView) view
						.findViewById(R.id.tv_expdate);
				holder.countView = (TextView) view
						.findViewById(R.id.tv_count);

				holder.radioButton = (RadioButton) view
						.findViewById(R.id.selectvoucher);

				view.setTag(holder);
			} else {
				holder = (CouponItemHolder) view.getTag();
			}
			holder.storeNameView.setText(((Coupon) coupons.get(position)).DisplayName);
			holder.valueView.setText(((Coupon) coupons.get(position)).DisplayValue);
			holder.countView.setText(getString(R.string.msg_x_tickets,
					((Coupon) coupons.get(position)).Count));
			Date expiryDate;
			try {
				expiryDate = dateFormat.parse(((Coupon) coupons.get(position)).ExpiresAt);
			} catch (Exception e) {
				// An unparseable expiry shows the current date instead.
				expiryDate = new Date();
			}

			holder.expiryView.setText(displayFormat.format(expiryDate));
			view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ((CouponItemHolder) arg0.getTag()).radioButton.setChecked(true);
                    selectedCouponIndex = position;
                    // The redraw lets the check state below uncheck every other row.
                    notifyDataSetChanged();
                }

            });

            // Check state is rebuilt from selectedCouponIndex on every bind, so recycled rows do
            // not keep a stale check.
            if (selectedCouponIndex == position)
				holder.radioButton.setChecked(true);
			else
				holder.radioButton.setChecked(false);
			holder.radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCouponIndex = position;
					notifyDataSetChanged();
				}

            });

            return view;
		}

		public class CouponItemHolder {
			public TextView storeNameView, valueView, expiryView, countView;
			public RadioButton radioButton;
		}

	}

}
