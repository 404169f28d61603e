/*
 * Shows one purchased voucher, taking the order from the launching intent or, when none with
 * products came along, fetching it by transaction number. onCreate picks the path. populateViews
 * then fills the ticket views from the order and its first product and builds a QR code. It also
 * stores pin, productName, serialNumber, expiryDate and usageInstructions in fields that
 * buildTicketText later reads for the share intent. onCreateOptionsMenu adds the share item only
 * once order is non-null, which is why invalidateOptionsMenu follows each populateViews call. Bad
 * input, no connection or a failed request all leave the screen through onBackPressed.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.OrderDetails;
import com.quadatro.viva.UserSession;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import androidx.core.view.MenuItemCompat;
import retrofit2.Call;
import retrofit2.Callback;

public class JawalTicketActivity extends BaseActivity {

	public Context context;
	public Activity activity;

	public TextView referenceText;
	public ImageView qrCodeImage;
	public TextView activationCodeText;
	public TextView productText;
	public TextView totalText;
	public TextView dateText;
	public TextView timeText;
	public TextView expiredOnText;
	public TextView serialText;
	public TextView usageText;
	public FrameLayout progressLayout;

	/**
	 * Set either in onCreate from the intent or in loadOrder's response. product is always
	 * order.Products.get(0), and populateViews expects both to be non-null.
	 */
	public OrderDetails order;
	public OrderDetails.Product product;
	/**
	 * Filled by populateViews and read back by the QR text and buildTicketText, so shared text
	 * matches what is on screen; they stay null until populateViews runs.
	 */
	public String pin;
	public String productName;
	public String serialNumber;
	public String expiryDate;
	public String usageInstructions;
	public Date transactionDate;

	/**
	 * isoDateFormat and dateTimeFormat parse server strings, and parseDate picks between them by
	 * whether the text has a "T". displayDateFormat writes a literal T between date and time so
	 * callers can split the two halves.
	 */
	public SimpleDateFormat dateTimeFormat;
	public SimpleDateFormat isoDateFormat;
	public SimpleDateFormat displayDateFormat;
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows as "12.5", 10.0 as
	 * "10" and 3.456 as "3.46".
	 */
	public NumberFormat numberFormat = new DecimalFormat("#.##");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jawal_ticket);

		referenceText = (TextView) findViewById(R.id.txtOrderReference);
		qrCodeImage = (ImageView) findViewById(R.id.imgQrCode);
		activationCodeText = (TextView) findViewById(R.id.txtActivationCode);
		productText = (TextView) findViewById(R.id.txtProduct);
		totalText = (TextView) findViewById(R.id.txtTotal);
		dateText = (TextView) findViewById(R.id.txtDate);
		timeText = (TextView) findViewById(R.id.txtTime);
		expiredOnText = (TextView) findViewById(R.id.txtExpiredOn);
		serialText = (TextView) findViewById(R.id.txtSerialNumber);
		usageText = (TextView) findViewById(R.id.txtUsageInstructions);
		progressLayout = (FrameLayout) findViewById(R.id.lyProgress);

		activity = this;
		context = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.title_e_voucher);
		}

		String transactionNumber = "";
		String expireDate = "";

		if (getIntent() != null) {
			if (getIntent().hasExtra("OrderDetails")) {
				order = getIntent().getParcelableExtra(
						"OrderDetails");
			}

			if (getIntent().hasExtra("TransactionNumber")) {
				transactionNumber = getIntent().getStringExtra(
						"TransactionNumber");
			}
			if (getIntent().hasExtra("ExpDate")) {
				expireDate = getIntent().getStringExtra("ExpDate");
			}
		}

		// With neither a usable order nor a transaction number to fetch one there is nothing to
		// show, so the activity leaves before the date formats are even created.
		if (!hasProducts() && TextUtils.isEmpty(transactionNumber)) {
			Toast.makeText(context, R.string.invalidinfo, Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
			return;
		}

		isoDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss",
				Locale.US);
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		displayDateFormat = new SimpleDateFormat(
				"dd/MM/yyyy'T'hh:mm a",
				Locale.getDefault());

		// Every text view starts empty, because populateViews only sets the fields whose values
		// are non-empty.
		clearViews();

		// The progress overlay is sized from getContentHeight() before loadOrder may show it.
		progressLayout.getLayoutParams().height = getContentHeight();
		
		// A passed-in order with a first product is shown at once. invalidateOptionsMenu re-runs
		// onCreateOptionsMenu, which returns false while order is null, so the share item only
		// appears once data exists.
		if (hasProducts()) {
			product = order.Products.get(0);
			populateViews();
			invalidateOptionsMenu();
		} else {
			loadOrder(transactionNumber, expireDate);
		}
	}

	/**
	 * True only when order exists, its Products list is non-empty per AppUtils.isEmptyList, and
	 * the first entry is non-null. Both onCreate and the network response check this before
	 * reading Products.get(0).
	 */
	public final boolean hasProducts() {
		if (order == null) {
			return false;
		}
		if (AppUtils.isEmptyList(order.Products)) {
			return false;
		}
		return order.Products.get(0) != null;
	}

	/**
	 * Returns fallback for null, empty or unparseable text. Text containing "T" goes to the
	 * yyyy-MM-dd'T'HH:mm:ss parser and anything else to the space-separated one. A parse error
	 * from either is caught, not thrown.
	 */
	public final Date parseDate(String dateText, Date fallback) {
		if (TextUtils.isEmpty(dateText)) {
			return fallback;
		}
		SimpleDateFormat parser = dateText.contains("T") ? isoDateFormat : dateTimeFormat;
		try {
			return parser.parse(dateText);
		} catch (Exception e) {
			return fallback;
		}
	}

	public final void clearViews() {
		referenceText.setText("");
		activationCodeText.setText("");
		productText.setText("");
		totalText.setText("");
		dateText.setText("");
		timeText.setText("");
		expiredOnText.setText("");
		serialText.setText("");
		usageText.setText("");
	}

	/**
	 * Requires order and product to be set. Each optional text is trimmed, stored in its field and
	 * shown only when non-empty; the total is always written as number, space, currency.
	 */
	public final void populateViews() {
		String transactionNumber = trimToEmpty(order.TransactionNumber);
		if (!TextUtils.isEmpty(transactionNumber)) {
			referenceText.setText(transactionNumber);
		}
		// A tap on the pin copies it. The span is laid over the raw pin and spaces are added
		// afterwards for reading; the click handler strips spaces from the whole view text before
		// copying.
		if (!TextUtils.isEmpty(pin = product.Pin)) {
			ClickableSpan clickableItem = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					TextView textView = (TextView) widget;
					Spanned s = (Spanned) textView.getText();
					NotificationHelper.copyToClipboard(context, s.toString()
							.replace(" ", "").trim());
					Toast.makeText(context, "Pin copied",
							Toast.LENGTH_SHORT)
							.show();
				}
			};
			SpannableStringBuilder sb = new SpannableStringBuilder(
					pin);
			sb.setSpan(clickableItem, 0, pin.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Each pass inserts a space and then moves 4 ahead, one slot past the new space, so
			// groups come out three characters long. "12345678" becomes "123 45678", then "123 456
			// 78", and the loop ends at i=11, past length 10.
			int step = 4;
			for (int i = 3; i < sb.length(); i += step) {
				sb.insert(i, " ");
			}
			activationCodeText.setText(sb);
			activationCodeText.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
		if (!TextUtils.isEmpty(productName = trimToEmpty(product.Name))) {
			productText.setText(productName);
		}

		totalText.setText(TextUtils.concat(numberFormat.format(order.Total),
				" ", order.Currency));
		if (!TextUtils.isEmpty(serialNumber = trimToEmpty(product.Serial))) {
			serialText.setText(serialNumber);
		}

		// Empty usage instructions hide the view entirely instead of leaving it blank.
		if (!TextUtils.isEmpty(usageInstructions = trimToEmpty(product.UsageInstructions))) {
			usageText.setText(usageInstructions);
		} else {
			usageText.setVisibility(View.GONE);
		}

		String[] sdate;
		// A missing or bad transaction date falls back to the current time. The display pattern
		// puts a literal T between the dd/MM/yyyy and hh:mm a halves, so after the split index 0
		// is the date and index 1 is the time with AM/PM.
		transactionDate = parseDate(order.TransactionDate, new Date());
		sdate = displayDateFormat.format(transactionDate).split("T");
		dateText.setText(sdate[0]);
		timeText.setText(sdate[1]);

		// Expiry Date
		Date expiryDateValue = parseDate(product.ExpDate, null);
		// Unlike the transaction date, the expiry falls back to null, and then the raw ExpDate
		// string is shown as it came. When parsing works, expiryDate keeps only the date half.
		if (expiryDateValue != null) {
			expiryDate = displayDateFormat.format(expiryDateValue).split("T")[0];
			expiredOnText.setText(expiryDate);
		} else {
			expiryDate = product.ExpDate;
			expiredOnText.setText(expiryDate);
		}

		int qrWidthHeight = (int) getResources().getDimension(
				R.dimen.jawal_qr_code_wh_size);

		// The QR payload has one "label: value" line for each non-empty pin, serial and expiry,
		// with expiry last and no trailing newline. With none of them it stays an empty string.
		String qrCode = "";
		if (!TextUtils.isEmpty(pin)) {
			qrCode += getString(R.string.Registration_pin) + ": " + pin + "\n";
		}
		if (!TextUtils.isEmpty(serialNumber)) {
			qrCode += getString(R.string.item_serial) + ": " + serialNumber
					+ "\n";
		}

		if (!TextUtils.isEmpty(expiryDate)) {
			qrCode += getString(R.string.exp_date) + ": " + expiryDate;
		}

		Bitmap qrCodeImageBitmap = AppUtils.createQrCode(context, qrCode,
				qrWidthHeight);

		// If createQrCode returns null, the image view keeps whatever it already showed.
		if (qrCodeImageBitmap != null) {
			qrCodeImage.setImageBitmap(qrCodeImageBitmap);
		}
	}

	private String trimToEmpty(String value) {
		return value != null ? value.trim() : "";
	}

	/**
	 * Fetches the order asynchronously with Retrofit's enqueue. On Android the callbacks run on
	 * the main thread, which is why they touch views directly.
	 */
	public final void loadOrder(String transactionNumber, final String expireDate) {
		// When AppUtils.isOnlineNotRoaming is false, no request is made and the screen closes with
		// a toast.
		if (!AppUtils.isOnlineNotRoaming(context)) {
			Toast.makeText(context, R.string.checkconnectionerror,
					Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}

		progressLayout.setVisibility(View.VISIBLE);

		Retrofit createTimeoutRetrofit = ApiClientFactory
				.createTimeoutRetrofit(context);
		ApiClientFactory.CatalogOrderApi catalogOrderApi = createTimeoutRetrofit
				.create(ApiClientFactory.CatalogOrderApi.class);

		String userPrincipal = UserSession.getInstance(context).getToken();
		// The session token and transaction number go out through the timeout-configured Retrofit
		// instance from ApiClientFactory.
		catalogOrderApi.getOrderDetails(userPrincipal, transactionNumber, "0").enqueue(
				new Callback() {
					@Override
					public void onFailure(Call call, Throwable t) {
						progressLayout.setVisibility(View.GONE);
						Toast.makeText(context,
								R.string.msg_error_occurred_try_again_later,
								Toast.LENGTH_SHORT).show();
						onBackPressed();
					}

					@Override
					public void onResponse(Call call,
							Response response) {
						progressLayout.setVisibility(View.GONE);

						if (response.isSuccessful()) {
							order = (OrderDetails) response.body();
							if (hasProducts()) {
								product = order.Products.get(0);

								// The expiry date from the launching intent replaces whatever
								// ExpDate the response carried, even when the intent value is
								// empty.
								product.ExpDate = expireDate;

								populateViews();
								invalidateOptionsMenu();
							} else {
								Toast.makeText(context,
										R.string.invalidinfo,
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} else {
							// An error response's body text goes to AppUtils.extractJsonMessage
							// for the toast. If there is no body or reading it throws IOException,
							// the generic error string is used instead.
							String bodyString = getString(R.string.error);
							try {
								final ResponseBody body = response.errorBody();
								bodyString = body != null ? body.string()
										: getString(R.string.error);
							} catch (IOException e) {
								e.printStackTrace();
							}

							Toast.makeText(context,
									AppUtils.extractJsonMessage(bodyString),
									Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					}
				});
	}

	/**
	 * Builds the shared plain text from the fields populateViews stored. It starts with the
	 * product name, adds pin, serial and expiry lines when present, and ends with the usage
	 * instructions after a blank line.
	 */
	public final String buildTicketText() {
		StringBuilder builder = new StringBuilder();
		builder.append(productName);

		if (!TextUtils.isEmpty(pin)) {
			builder.append("\n").append(getString(R.string.Registration_pin))
					.append(": ").append(pin);
		}
		if (!TextUtils.isEmpty(serialNumber)) {
			builder.append("\n").append(getString(R.string.item_serial))
					.append(": ").append(serialNumber);
		}
		if (!TextUtils.isEmpty(expiryDate)) {
			builder.append("\n").append(getString(R.string.exp_date))
					.append(": ").append(expiryDate);
		}
		if (!TextUtils.isEmpty(usageInstructions)) {
			builder.append("\n\n").append(usageInstructions);
		}
		return builder.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (order == null) {
			return false;
		}
		getMenuInflater().inflate(R.menu.share_action_provider, menu);

		MenuItem shareItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);

		ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);
		if (shareActionProvider != null) {
			// The share provider keeps its ranking of recent share targets in this history file.
			// The intent is built during this menu pass, so it carries the ticket text as it
			// stands now.
			shareActionProvider.setShareHistoryFileName("share_history.xml");
			Intent shareIntent = buildShareIntent();
			shareActionProvider.setShareIntent(shareIntent);
		}

		return true;
	}

	private Intent buildShareIntent() {
		String messageText = buildTicketText();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// The same text goes under "sms_body", the key messaging apps read for prefilled text, and
		// under EXTRA_TEXT for other targets.
		share.putExtra("sms_body", messageText);
		share.putExtra(Intent.EXTRA_TEXT, messageText);
		return share;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// super runs first and its result is ignored. This method always reports the item as
		// handled, and only the Up button does anything.
		super.onOptionsItemSelected(menuItem);

		switch (menuItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}

		return true;
	}
}
