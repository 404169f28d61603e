/*
 * Lists the products a partner offers, with the partner given by the Gov_id extra, and lets the
 * user pay for one. onCreate reads local wallets from the content provider, then fetches products
 * on a background thread and binds them through ProductListAdapter. A service 13 product opens an
 * amount and reference dialog, then a wallet picker. A wallet with behaviourId 2 pays through an
 * online order and OnlinePaymentActivity; any other wallet pays with credentials from
 * LocalLoginActivity run through PurchaseTask. Both paths end in ETicketsActivity, reading the
 * product, amount, reference and wallet index kept in activity fields.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.OrderXmlWriter;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.Transaction2;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MinistriesServicesActivity extends BaseActivity {

	/**
	 * Binds PartnerProduct rows to the product_row layout, reusing row views through
	 * ProductViewHolder tags and loading the product and partner images by URL.
	 */
	public class ProductListAdapter extends ArrayAdapter {

		/**
		 * Scratch fields rewritten on every getView call, so they only hold the row being bound at
		 * that moment.
		 */
		public Date date;
		public ArrayList<PartnerProduct> products;
		public PartnerProduct pro;

		public Random rnd;

		public SimpleDateFormat df;
		public String url;

		public ProductListAdapter(Context context, ArrayList<PartnerProduct> products) {
			super(context, R.layout.product_row, R.id.tv_pname, products);
			this.products = products;
			this.rnd = new Random();
			// Matches the LogoModifiedAt text, for example "2020-01-02T03:04:05.678", whose parsed
			// time becomes the t parameter of the image URL.
			this.df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			url = ((QuadatroApplication) context.getApplicationContext())
					.getSecondaryDomain();

		}

		/**
		 * Every row shares one layout, so any recycled convertView can be reused for any position.
		 */
		@Override
		public int getItemViewType(int row) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			pro = products.get(position);
			View vi = null;
			ProductViewHolder viewHolder;

			// A missing or unparseable LogoModifiedAt falls back to the current time, so that
			// row's image URL changes on each bind.
			try {
				date = df.parse(pro.LogoModifiedAt);
			} catch (Exception e) {
				date = new Date();
			}
			// The product image URL names the product by PRODUCT_ID and adds the logo time in
			// milliseconds as t.
			final String ur = url
					+ "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=2&REQUESTED=" + pro.PRODUCT_ID + "&t=" + date.getTime();

			// A fresh row is inflated only when the list has no view to recycle; otherwise the
			// holder stored in its tag avoids repeated findViewById calls.
			if (convertView == null) {
				// view does not exist, create a ViewHolder object
				viewHolder = new ProductViewHolder();
				// inflate row layout from xml
				vi = getLayoutInflater().inflate(R.layout.product_row, null, true);

				// link java vars with xml
				viewHolder.nameView = (TextView) vi.findViewById(R.id.tv_pname);
				viewHolder.priceView = (TextView) vi.findViewById(R.id.tv_price);
				viewHolder.pointsView = (TextView) vi.findViewById(R.id.tv_points);
				viewHolder.ratingView = (RatingBar) vi.findViewById(R.id.rb_product);
				viewHolder.productImageView = (ImageView) vi.findViewById(R.id.img_product);
				viewHolder.providerImageView = (ImageView) vi.findViewById(R.id.img_provider);
				viewHolder.feedbackCountView = (TextView) vi.findViewById(R.id.tv_feedbacknb);

				// associate the holder with the view (row view)
				vi.setTag(viewHolder);
			} else {
				// view already exists, get the holder instance from the view
				viewHolder = (ProductViewHolder) convertView.getTag();
				vi = convertView;
			}

			viewHolder.nameView.setText(pro.PRODUCT_NAME);
			// Price is hidden for info-only products (service 19) and for a zero SALES_PRICE;
			// INVISIBLE keeps the row layout the same height. Otherwise the FACE_PRICE text is
			// shown, not SALES_PRICE.
			if (pro.PRODUCT_SERVICE_ID == 19 || pro.SALES_PRICE == 0)
				viewHolder.priceView.setVisibility(View.INVISIBLE);
			else {
				viewHolder.priceView.setVisibility(View.VISIBLE);
				viewHolder.priceView.setText(pro.FACE_PRICE);
			}
			// Truncates the rating to one decimal, for example 4.37 becomes floor(43.7) / 10 =
			// 4.3.
			viewHolder.ratingView
					.setRating((float) (Math.floor(pro.SFEEDBACK_RATE * 10) / 10.0));

			// pointsFormat keeps up to four decimals, so 3.0 shows as "3" and 1.234567 as
			// "1.2346"; any formatting failure leaves the points text unchanged.
			try {
				viewHolder.pointsView
						.setText(getString(R.string.product_points, pointsFormat.format(pro.POINT)));
			} catch (Exception ee) {
				ee.getMessage();
			}

			viewHolder.feedbackCountView.setText(getString(R.string.product_feedback_nb, pro.SFEEDBACK_REQ_NB));

			viewHolder.productImageView.setAdjustViewBounds(true);
			ImageLoaderHolder.getInstance().load(ur).into(viewHolder.productImageView);

			// The provider logo is the same for every row, since it is requested by the activity's
			// governmentId, and its t parameter is left empty.
			final String urls = url
					+ "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + governmentId + "&t=";
			ImageLoaderHolder.getInstance().load(urls).fit().into(viewHolder.providerImageView);

			return vi;
		}

		// view holder class
		public class ProductViewHolder {
			public TextView nameView;
			public TextView priceView;
			public ImageView productImageView;
			public ImageView providerImageView;
			public RatingBar ratingView;
			public TextView pointsView;
			public TextView feedbackCountView;
		}

	}

	/**
	 * Holder objects handed to sendOrder as out-parameters; the payment code reads responseList,
	 * transactionRef, amountValue and errorInfo back after the call.
	 */
	public AmountHolder pendingAmount = new AmountHolder();
	public AmountHolder pendingReference = new AmountHolder();
	public TransactionHolder branchId = new TransactionHolder();
	public TransactionHolder pendingTransactionId = new TransactionHolder();
	public SimpleDateFormat isoDateFormat;
	public Date createdAt = new Date();
	public TransactionHolder customerId = new TransactionHolder();
	public AmountHolder promoCode = new AmountHolder();
	public TransactionHolder operatorId = new TransactionHolder();
	public AmountHolder clientIp = new AmountHolder();
	public AmountHolder secretKey = new AmountHolder();
	public TransactionHolder transactionRef = new TransactionHolder();
	public AmountHolder amountValue = new AmountHolder();
	public ValueHolder responseList = new ValueHolder();
	public AmountHolder reservationCode = new AmountHolder();
	public AmountHolder invoiceNumber = new AmountHolder();
	public AmountHolder sessionToken = new AmountHolder();
	public AmountHolder discountAmount = new AmountHolder();
	public String[] walletNames;
	/**
	 * Position in walletNames and wallets of the wallet the user picked; loadWallets presets it to
	 * the master wallet.
	 */
	public int walletIndex = 0;
	public int lastWalletIndex = -1;

	public Context context;

	public NumberFormat pointsFormat;
	public String defaultWalletName;
	/**
	 * Wallet models in the same order as walletNames, so one index selects both the shown name and
	 * the wallet used for payment.
	 */
	public List wallets;
	public Transaction2 ticket;

	public PartnerProduct selectedProduct;

	public String referenceNumber = "";
	/**
	 * Stays -1 until the payment dialog accepts a positive amount.
	 */
	public double paymentAmount = -1;
	public int paymentType = 0;

	public ProgressDialog processingDialog;
	public ProductListAdapter productAdapter;
	public ProgressDialog paymentProgressDialog;
	public ArrayList<String> transactionRefs;
	/**
	 * Partner id from the Gov_id extra, used for the product query and the provider logo; -1 when
	 * the extra is absent.
	 */
	public long governmentId;
	public long recordId;
	public String countryName = "";
	public ListView listView;
	public ArrayList<PartnerProduct> products;

	/**
	 * Static accessors that forward to instance members of the given activity.
	 */
	public static void openPaymentDialog(MinistriesServicesActivity activity, String PAYD_VALUE, String PAYD_VALUE2, int paydtype) {
		activity.showAmountInputDialog(PAYD_VALUE, PAYD_VALUE2, paydtype);
	}

	public static TransactionHolder getTransactionBuilder(MinistriesServicesActivity activity) {
		return activity.transactionBuilder;
	}

	public static Date getCreatedAt(MinistriesServicesActivity activity) {
		return activity.createdAt;
	}

	public static AmountHolder getSignatureBuilder(MinistriesServicesActivity activity) {
		return activity.signatureBuilder;
	}

	/**
	 * Asks for a reference number and an amount; the Pay button checks the reference, then that
	 * the amount is present, then that it parses to a positive number. For example "abc" or "0"
	 * shows amountshouldbepostive, while "12.5" stores 12.5 in paymentAmount and moves on to
	 * wallet choice.
	 */
	public final void showAmountInputDialog(String PAYD_VALUE, final String PAYD_VALUE2,
	                                   final int paydtype) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.settings_payment_info);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.eservice_dialog_new, null);

		final TextInputEditText amountInput = dialogView.findViewById(R.id.et_amount);
		final TextInputEditText refInput = dialogView.findViewById(R.id.et_refnumber);

		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton(R.string.pay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog dialog = dialogBuilder.create();

		// Not cancelable, so the dialog closes only through Cancel or a valid Pay.
		dialog.setCancelable(false);
		dialog.show();

		// Replaced after show() so that invalid input keeps the dialog open
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (TextUtils.isEmpty(refInput.getText().toString().trim())) {
					refInput.setError(getString(R.string.msg_ref_nb_should_not_empty));
					return;
				}

				if (TextUtils.isEmpty(amountInput.getText().toString().trim())) {
					amountInput.setError(getString(R.string.amountempty));
					return;
				}

				try {
					if (Double.parseDouble(amountInput.getText().toString().trim()) <= 0) {
						amountInput.setError(getString(R.string.amountshouldbepostive));
						return;
					}
				} catch (Exception e) {
					amountInput.setError(getString(R.string.amountshouldbepostive));
					return;
				}

				referenceNumber = refInput.getText().toString().trim();
				paymentAmount = Double.parseDouble(amountInput.getText().toString().trim());

				startPaymentFlow();

				// Dismissed after startPaymentFlow has already shown the next dialog.
				dialog.dismiss();
			}
		});
	}

	public void startPaymentFlow() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);

		// Accounts that are not activated get a prompt to open UpgradeAccountActivity with request
		// code 1, which has no case in onActivityResult.
		if (!AppPreferences.getInstance(context).isAccountActivated()) {
			builder.setTitle(R.string.transaction);
			builder.setMessage(R.string.activateaccount_message);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							startActivityForResult(
									new Intent(
											context,
											UpgradeAccountActivity.class),
									1);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
		} else {

			builder.setTitle(R.string.wallet_alert_tittle);
			builder.setIcon(R.drawable.ic_alerts_and_states_warning);

			// For list items, which is the item position, never BUTTON_POSITIVE (-1), so every tap
			// stores the position.
			builder.setSingleChoiceItems(walletNames, walletIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which != DialogInterface.BUTTON_POSITIVE)
								walletIndex = which;
						}

					});

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Here which is BUTTON_POSITIVE, so walletIndex keeps the last list
							// choice or the master wallet preset by loadWallets.
							if (which != DialogInterface.BUTTON_POSITIVE)
								walletIndex = which;

							com.quadatro.viva.model.Wallet selectedWallet = (com.quadatro.viva.model.Wallet) wallets.get(walletIndex);
							// behaviourId 2: the wallet is paid through the online payment screen
							if (selectedWallet.behaviourId == 2) {

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(R.string.message_online_payment);

								builder.setPositiveButton(R.string.menu_continue,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												submitOnlinePayment();

											}
										});
								builder.setNegativeButton(R.string.cancel, null);
								builder.show();
							} else
								startActivityForResult(
										new Intent(context, LocalLoginActivity.class),
										110);
						}

					});
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results do nothing, so the purchase is simply dropped.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 110:
					// AsyncTask takes only Strings here, so the authentication type (default 1) is
					// sent as text and parsed back in doInBackground.
					new PurchaseTask().execute(data.getStringExtra("username"), data.getStringExtra("password"), data.getIntExtra("AuthenticationType", 1) + "");
					break;
				case 122:
					// Request 122 returns from OnlinePaymentActivity; the voucher stored locally
					// by submitOnlinePayment is looked up by its transaction id and shown as a
					// ticket.
					String localTransRefId = data.getStringExtra("TransactionID");

					ChatRepository chatRepository = ChatRepository.getInstance(MinistriesServicesActivity.this);
					ticket = chatRepository.getTransaction(localTransRefId);
					startActivity(new Intent(context, ETicketsActivity.class).putExtra("_id", ticket).
							putExtra("FromMinistryServices", true).
							putExtra("CountryName", countryName));

					break;
			}
		}
	}

	public ArrayList selectedProducts = new ArrayList<>();
	public TransactionHolder transactionBuilder = new TransactionHolder();
	public MessageOptions currencyRate = new MessageOptions();
	public TransactionHolder channelId = new TransactionHolder();
	public AmountHolder signatureBuilder = new AmountHolder();
	public AmountHolder signature = new AmountHolder();
	public TransactionHolder nonce = new TransactionHolder();
	public AmountHolder callbackUrl = new AmountHolder();
	public AmountHolder merchantRef = new AmountHolder();

	public AmountHolder terminalId = new AmountHolder();

	public ErrorHolder errorInfo = new ErrorHolder();

	public AmountHolder serviceFee = new AmountHolder();

	public AmountHolder taxAmount = new AmountHolder();

	public AmountHolder totalAmount = new AmountHolder();

	public ValueHolder resultList = new ValueHolder();
	public ValueHolder responseStatus = new ValueHolder();

	public AmountHolder responseCode = new AmountHolder();

	/**
	 * Sends the order for the selected product, paid from the chosen wallet, with the credentials
	 * returned by LocalLoginActivity, then shows the voucher or an error.
	 */
	public class PurchaseTask extends AsyncTask<String, Void, Boolean> {
		public String username, password;
		public int authType;
		public String failureMessage;

		@Override
		public void onPreExecute() {
			// Non-cancelable, so the user can't leave while the order is in flight; onPostExecute
			// dismisses it.
			paymentProgressDialog = ProgressDialog.show(context, null,
					getString(R.string.processing), true, false);

			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(String... param) {

			try {
				username = param[0];

				password = param[1];
				// If encryption throws InvalidInputException, password keeps the value passed in
				// param[1].
				try {
					password = Encryptor.getInstance().encrypt(password);
				} catch (InvalidInputException ee) {

				}
				authType = Integer.parseInt(param[2]);

				// One order line for the selected product: price 1.0 with the paid amount carried
				// in the rating field as a float, for example 12.5.
				OrderItem order = new OrderItem();
				order.setId(selectedProduct.PRODUCT_ID);
				order.setTitle(selectedProduct.PRODUCT_NAME);
				order.setPrice(1.0);
				order.setDescription(selectedProduct.CURRENCY);
				order.setRating((float) paymentAmount);
				order.setLabel(selectedProduct.UNIT_NAME);
				order.setTimestamp(-1L);
				order.setAvailable(selectedProduct.HasCoupon.equals("T"));
				ArrayList<OrderItem> orderDetailsItems = new ArrayList<OrderItem>();
				orderDetailsItems.add(order);

				// One payment entry: the chosen wallet's id goes in endTime and the amount in both
				// latitude and longitude; accuracy 1 marks this path, where the online path uses
				// 2.
				Place2 place = new Place2();
				place.setEndTime(((com.quadatro.viva.model.Wallet) wallets.get(walletIndex)).walletId);
				place.setAccuracy(1);
				place.setLatitude(paymentAmount);
				place.setLongitude(paymentAmount);
				place.setStartTime(-1L);
				ArrayList<Place2> orderPayments = new ArrayList<Place2>();
				orderPayments.add(place);

				String paymentsXml = OrderXmlWriter.toPaymentsXml(orderPayments, true);
				String orderDetailsXml = OrderXmlWriter.toOrderDetailsXml(orderDetailsItems);
				String orderSpecsXml = OrderXmlWriter.toOrderSpecsXml(orderDetailsItems);

				return VivaAppManager.getInstance(context).sendOrder(username, password, authType, AppPreferences.getUserId(context),
						orderDetailsXml, orderSpecsXml, "", paymentsXml, 1L, transactionRef, amountValue, responseList, totalAmount,
						reservationCode, invoiceNumber, sessionToken, discountAmount, errorInfo);
			} catch (Exception e) {
				// Any exception becomes a generic retry message, which onPostExecute shows instead
				// of errorInfo.
				failureMessage = getString(R.string.msg_try_again_later);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			paymentProgressDialog.dismiss();

			// Read before checking the result; the voucher uses the first transaction reference
			// returned by sendOrder.
			transactionRefs = (ArrayList<String>) responseList.getValue();

			if (result) {
				// The voucher records paymentAmount twice and referenceNumber twice, with the
				// creation time of this activity instance.
				Transaction2 transaction = Transaction2.createVoucher(transactionRefs.get(0), selectedProduct.PRODUCT_NAME, 1, paymentAmount, paymentAmount, referenceNumber,
						referenceNumber, getTransactionBuilder(MinistriesServicesActivity.this).getValue(),
						getCreatedAt(MinistriesServicesActivity.this), getSignatureBuilder(MinistriesServicesActivity.this).getDecimal(),
						1);

				startActivity(new Intent(context, ETicketsActivity.class).putExtra("_id", transaction).
						putExtra("FromMinistryServices", true).
						putExtra("CountryName", countryName));

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle(R.string.error);
				// A false from sendOrder itself has no failureMessage, so the server detail in
				// errorInfo is shown instead.
				builder.setMessage(failureMessage != null ? failureMessage : errorInfo
						.getDetail());
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		}
	}

	/**
	 * Online path: sends the same order with stored credentials, authentication type 1 and payment
	 * flags 2, on a plain thread. On success it stores the voucher locally and opens
	 * OnlinePaymentActivity, whose result returns through request 122.
	 */
	public void submitOnlinePayment() {

		paymentProgressDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);

		new Thread(new Runnable() {

			@Override
			public void run() {

				OrderItem orderItem = new OrderItem();
				orderItem.setId(selectedProduct.PRODUCT_ID);
				orderItem.setTitle(selectedProduct.PRODUCT_NAME);
				orderItem.setPrice(1.0);
				orderItem.setDescription(selectedProduct.CURRENCY);
				orderItem.setRating((float) paymentAmount);
				orderItem.setLabel(selectedProduct.UNIT_NAME);
				orderItem.setTimestamp(-1L);
				orderItem.setAvailable(selectedProduct.HasCoupon.equals("T"));
				ArrayList<OrderItem> orderDetailsItems = new ArrayList<OrderItem>();
				orderDetailsItems.add(orderItem);

				Place2 place = new Place2();
				place.setEndTime(((com.quadatro.viva.model.Wallet) wallets.get(walletIndex)).walletId);
				place.setAccuracy(2);
				place.setPriority(2);
				place.setLatitude(paymentAmount);
				place.setLongitude(paymentAmount);
				place.setStartTime(-1L);
				ArrayList<Place2> orderPayments = new ArrayList<Place2>();
				orderPayments.add(place);
				String paymentsXml = OrderXmlWriter.toPaymentsXml(orderPayments, true);
				String orderDetailsXml = OrderXmlWriter.toOrderDetailsXml(orderDetailsItems);
				String orderSpecsXml = OrderXmlWriter.toOrderSpecsXml(orderDetailsItems);

				final boolean success = VivaAppManager.getInstance(context).sendOrder(
						AppPreferences.getUsername(context),
						AppPreferences.getPassword(context),
						1,
						AppPreferences.getUserId(context),
						orderDetailsXml, orderSpecsXml, "", paymentsXml,
						1L,
						transactionRef, amountValue, responseList, totalAmount,
						reservationCode, invoiceNumber, sessionToken, discountAmount, errorInfo);

				// sendOrder runs on the worker thread; dialogs, fields read by the UI and activity
				// starts are handled back on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						paymentProgressDialog.dismiss();

						transactionRefs = (ArrayList<String>) responseList.getValue();

						if (success) {
							ticket = Transaction2.createVoucher(transactionRefs.get(0), selectedProduct.PRODUCT_NAME, 1, paymentAmount, paymentAmount, referenceNumber,
									referenceNumber, getTransactionBuilder(MinistriesServicesActivity.this).getValue(),
									getCreatedAt(MinistriesServicesActivity.this), getSignatureBuilder(MinistriesServicesActivity.this).getDecimal(),
									1);

							// Stored locally so the 122 result can find this voucher by
							// transaction id through ChatRepository.
							VivaAppManager.getInstance(context).insertLocalObject(ticket);

							Intent intent = new Intent(context, OnlinePaymentActivity.class);
							// transactionRef and amountValue are the holders that sendOrder was
							// given to fill.
							intent.putExtra("TransactionID", transactionRef.getValue());
							intent.putExtra("Amount", amountValue.getDecimal());
							startActivityForResult(intent, 122);
						} else {
							Toast.makeText(context, errorInfo.getDetail(), Toast.LENGTH_LONG).show();
						}

					}
				});

			}
		}).start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.partner_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.services);

		// isoDateFormat is created with its own pattern.
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.ss", Locale.US);

		context = this;
		// Used by the adapter for the points text, so it must be set before loadServices binds
		// rows.
		pointsFormat = new DecimalFormat("#.####");

		findViewById(R.id.space).setVisibility(View.VISIBLE);
		// Both ids default to -1 when the extra is missing; recordId 949 changes the wallet list
		// in loadWallets.
		governmentId = getIntent().getLongExtra("Gov_id", -1);
		recordId = getIntent().getLongExtra("id", -1);
		countryName = getIntent().getStringExtra("CountryName");

		listView = (ListView) findViewById(R.id.listpartner);
		listView.setVisibility(View.VISIBLE);

		// Wallets are loaded before any product can be tapped, since the payment dialogs index
		// into walletNames and wallets.
		loadWallets();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, final View view, int position,
					long id) {
				selectedProduct = products
						.get(position);
				// Service 19 opens the product info screen with no branch (-1); service 13 starts
				// payment; any other service id does nothing on tap.
				switch (selectedProduct.PRODUCT_SERVICE_ID) {

					case 19:
						final Intent intent = new Intent(context,
								ProductsInfoActivity.class);
						intent.putExtra("Product", selectedProduct);
						intent.putExtra("BranchID", -1);
						intent.putExtra("PartnerID", governmentId);
						startActivity(intent);
						break;

					case 13: {
						openPaymentDialog(MinistriesServicesActivity.this, "", "", 1);
						break;
					}

				}
			}
		});

		// Started last, after the list and click listener exist, because its result is posted back
		// to listView.
		loadServices();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar Up arrow behaves like the Back key.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds wallets and walletNames in cursor order from the wallet provider; column indices
	 * follow the projection order. The wallet flagged isMaster "T" becomes the preselected
	 * walletIndex, and if several are flagged the last one wins. For example, three rows with the
	 * second flagged give walletIndex 1; with none flagged it stays 0.
	 */
	public void loadWallets() {
		Cursor cursor = getContentResolver().query(
				WalletsContentProvider.contentUri, new String[]{"_id",
						"wallet_name", "isMaster", "behaviourId", "Currency"}, null, null, null);

		wallets = new ArrayList();

		ArrayList<String> walletNames = new ArrayList<String>();
		com.quadatro.viva.model.Wallet wallet;
		String name;
		String isMaster;

		int i = 0;
		while (cursor.moveToNext()) {
			wallet = new com.quadatro.viva.model.Wallet();

			name = cursor.getString(1);
			isMaster = cursor.getString(2);

			wallet.walletId = cursor.getLong(0);
			wallet.walletDisplayName = name;
			wallet.isMaster = isMaster;
			wallet.behaviourId = cursor.getInt(3);
			wallet.currency = cursor.getString(4);

			wallets.add(wallet);

			walletNames.add(name);

			if (isMaster.equals("T")) {
				defaultWalletName = name;
				walletIndex = i;
			}

			i++;
		}
		cursor.close();

		// Record 949 also lists the first wallet under the name "EBS"
		if (recordId == 949l) {
			// The appended entry is the same Wallet object as index 0, so both list positions pay
			// from the same walletId.
			wallet = (com.quadatro.viva.model.Wallet) wallets.get(0);
			wallet.walletDisplayName = "EBS";
			wallets.add(wallet);
			walletNames.add("EBS");
		}

		// Converted to an array because setSingleChoiceItems takes String[].
		this.walletNames = walletNames.toArray(new String[walletNames.size()]);

	}

	/**
	 * Fetches the partner's products with a blocking Retrofit call on a worker thread, then binds
	 * them on the UI thread or reports that none exist.
	 */
	public void loadServices() {

		processingDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String token = AppPreferences.getInstance(getApplicationContext()).getAuthToken();
					// execute() is synchronous, which is why this runs off the UI thread;
					// governmentId is passed as text.
					Response result = ApiClient.createTimeoutRetrofit(context).create(ApiClient.PartnerProductApi.class)
							.getPartnerProducts(token, 0, NotificationHelper.getMaxTextLength(context), "PARTNER", "product", governmentId + "", "1")
							.execute();
					// An unsuccessful response leaves products null, which the UI step treats the
					// same as an empty list.
					if (result.isSuccessful())
						products = (ArrayList<PartnerProduct>) result.body();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							processingDialog.dismiss();

							// With no products the screen has nothing to offer, so OK on this
							// dialog closes the activity.
							if (products == null || products.size() <= 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);

								builder.setMessage(R.string.msg_no_services_found);

								builder.setNeutralButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												onBackPressed();

											}
										});

								builder.show();
							} else {
								productAdapter = new ProductListAdapter(
										context, products);
								listView.setAdapter(productAdapter);
							}
						}
					});

				} catch (final Exception e) {
					e.getMessage();

					// Network or parsing failures dismiss the progress dialog and show the
					// exception message as a toast, leaving the list empty.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							processingDialog.dismiss();
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
