/*
 * Shows one partner product from the launching intent, lets the user pick the default sale type or
 * a feature from the server, and carries out the purchase. Pressing confirm runs phone validation,
 * then a fee lookup, then a wallet picker. The chosen wallet leads either to a login screen
 * (request 110) that starts PurchaseTask, or to an authentication screen (request 133) that starts
 * an online payment whose return (request 122) is confirmed by loadTransaction. Network work runs
 * on background threads or the AsyncTask and passes results through the shared holder fields,
 * which every step both fills and reads. Each successful path stores a pending transaction
 * locally, fetches it up to three times, writes the final copy back and opens the ticket screen.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.Feature;
import com.quadatro.viva.model.Fees;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.TimeWindow;
import com.quadatro.viva.objects.Transaction2;
import com.quadatro.viva.objects.Place2;

import retrofit2.Retrofit;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All purchase state lives in fields because the background threads, the AsyncTask and the dialog
 * callbacks read and write the same values, so any step may overwrite what an earlier one stored.
 */
public class BuyProductActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * The holder objects below are handed to the manager's pay, buy and fetch calls and read back
	 * afterwards to build the ticket, so they carry the last server reply rather than fresh values
	 * per call.
	 */
	public TextSetting refPaymentId = new TextSetting();
	public DecimalSetting balance = new DecimalSetting();
	public DecimalSetting availableBalance = new DecimalSetting();
	public TextSetting ticketCode = new TextSetting();
	public ParsedResult operationResult = new ParsedResult();
	public TextSetting transactionId = new TextSetting();
	public TextSetting ticketSerial = new TextSetting();
	public TextSetting ticketDetails = new TextSetting();
	public Date transactionDate = new Date();
	public TextSetting profileStatus = new TextSetting();
	public NumericStringValue profileNumber = new NumericStringValue();
	public DecimalSetting creditBalance = new DecimalSetting();
	public TextSetting profileCode = new TextSetting();
	public TextSetting profileLabel = new TextSetting();
	public DecimalSetting bonusBalance = new DecimalSetting();
	public DecimalSetting ticketAmount = new DecimalSetting();
	public DecimalSetting paymentAmount = new DecimalSetting();
	public TextSetting requestReference = new TextSetting();
	public DecimalSetting pointsBalance = new DecimalSetting();
	public DecimalSetting limitAmount = new DecimalSetting();
	public ValueHolder profileHolder = new ValueHolder();
	/**
	 * Stays empty for the default sale type; for a chosen feature it is rebuilt with one window
	 * holding the feature and product ids before each pay or buy call.
	 */
	public ArrayList timeWindows = new ArrayList();

	public PartnerProduct product;
	public RadioGroup saleTypeGroup;
	public LinearLayout layoutPhone;
	public TextInputEditText etPhone;

	public SimpleDateFormat dateFormat;
	public Date logoModifiedAt;
	public String photoUrl = "";
	public ProgressDialog processingDialog;
	public long branchId;
	public long partnerId;
	public ArrayList features;
	public List wallets;
	/**
	 * 2002 is the id given to the default radio button, so this value means no extra feature is
	 * selected until the user checks another button.
	 */
	public int selectedFeatureId = 2002;
	/**
	 * Replaced in onCreate by the ProductService extra; 1 hides the phone field unless a feature
	 * is picked, and other values always ask for a phone number.
	 */
	public int productService = 0;
	public String phoneNumber = "";

	public Context context;
	/**
	 * Runs the wallet-login purchase after request 110: takes user name, password and auth type as
	 * strings, pays or buys off the UI thread, then confirms the transaction before onPostExecute
	 * shows the ticket or an error.
	 */
	public class PurchaseTask extends AsyncTask<String, Void, Boolean>
	{

		public String hashedUserName;
		public String encryptedPassword;
		public int authType;
		private String failureMessage;

		@Override
		public Boolean doInBackground(String... params)
		{
			try
			{
				// If the UTF-8 conversion fails the plain user name is sent; likewise a failed
				// encryption leaves the password as entered.
				hashedUserName = params[0];
				try
				{
					hashedUserName = FrameCodec.bytesToString(hashedUserName.getBytes("UTF-8"));
				}catch(UnsupportedEncodingException e){}
				encryptedPassword = params[1];
				try
				{
					encryptedPassword = Encryptor.getInstance().encrypt(encryptedPassword);
				}catch(InvalidInputException e){}
				// A non-numeric third argument throws NumberFormatException, which the outer catch
				// turns into the generic retry message.
				authType = Integer.parseInt(params[2]);

				if (selectedFeatureId != 2002)
				{
							timeWindows = new ArrayList();
							TimeWindow timeWindow = new TimeWindow();
							timeWindow.setFeatureId(selectedFeatureId);
							timeWindow.setProductId(product.PRODUCT_ID);
							timeWindows.add(timeWindow);
				}
				// The single transfer draws from the wallet chosen in the picker with payment
				// method 1; amount and total both add the fee from CheckFees, e.g. a price of
				// 10.00 with 0.50 fees gives 10.50.
				Place2 transferSpec = new Place2();
				transferSpec.setAccountId(selectedWalletId);
				transferSpec.setPaymentMethod(1);
				transferSpec.setPaymentAmount(product.SALES_PRICE+serviceFees);
				transferSpec.setPaymentTotal(product.SALES_PRICE+serviceFees);

				ArrayList transfersList = new ArrayList();
				transfersList.add(transferSpec);

				// The list is serialized into the payment string that both the pay and the buy
				// call take.
				String serializedTransferList = AppUtils.buildPaymentXml(transfersList);

				boolean procResult;
				// A productService of 1 goes through payProduct; any other value goes
				// through buyProduct with the entered phone number.
				if (productService == 1)
				{
					procResult = VivaAppManager.getInstance(context).payProduct(hashedUserName, encryptedPassword, authType, product.PRODUCT_ID, 1, product.SALES_PRICE, AppPreferences.getAccountId(context), timeWindows, serializedTransferList, phoneNumber, "", requestReference, transactionId, refPaymentId, paymentAmount, operationResult);
				}
				else
				{
					procResult = VivaAppManager.getInstance(context).buyProduct(hashedUserName, encryptedPassword, authType, product.PRODUCT_ID, AppPreferences.getAccountId(context), timeWindows, serializedTransferList, phoneNumber, requestReference, transactionId, refPaymentId, paymentAmount, operationResult);
				}

				if (procResult)
				{
					// Store the transaction locally as pending until it is confirmed
					Transaction2 ticket = Transaction2.createVoucher(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, ticketCode.getText(), ticketSerial.getText(), ticketDetails.getText(), transactionDate, ticketAmount.getDecimal(), 2);

					VivaAppManager.getInstance(context).insertLocalObject(ticket);

					// Up to three fetches: e.g. codes 99, 99, 99 make three calls and end false,
					// while a code outside the listed four stops after the first call. The holders
					// filled here supply ticket code, serial, details, date and amount for
					// onPostExecute.
					for (int i = 0; i < 3; i++)
					{
						procResult = VivaAppManager.getInstance(context).fetchPayment(hashedUserName, encryptedPassword, transactionId.getValue(), transactionId, profileNumber, requestReference, creditBalance, balance, availableBalance, pointsBalance, profileCode, profileLabel, bonusBalance, ticketAmount, paymentAmount, transactionDate, profileStatus, ticketCode, limitAmount, ticketSerial, ticketDetails, profileHolder, operationResult);
						// Retry only while the error code is one of the transient ones
						if (procResult || (operationResult.getCode() != 192 && operationResult.getCode() != 99 && operationResult.getCode() != 98 && operationResult.getCode() != 88))
						{
							break;
						}
					}
				}
				return procResult;
			}
			catch (Exception e)
			{
				// Any exception, including a failed network call, ends here; failureMessage lets
				// onPostExecute prefer this text over whatever operationResult last held.
				failureMessage = getString(R.string.msg_try_again_later);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// The dialog was opened in onPreExecute; it is closed first so it does not cover the
			// ticket screen or the error alert.
			if (processingDialog != null && processingDialog.isShowing())
			{
				processingDialog.dismiss();
			}
			if (result)
			{
				// Create intent to show ticket activity
				Transaction2 ticket;
				// Ticket kind: service 1 with a feature is a PIN ticket carrying the phone number,
				// service 1 with the default option is a voucher with code, serial and details,
				// and any other service is a top-up with the phone number. The last argument 1
				// differs from the 2 used for the pending copy stored earlier.
				if (productService == 1)
				{
					if (selectedFeatureId != 2002)
						ticket = Transaction2.createPinDtu(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, phoneNumber, ticketCode.getText(), transactionDate, ticketAmount.getDecimal(), 1);
					else
						// if voucher
						ticket = Transaction2.createVoucher(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, ticketCode.getText(), ticketSerial.getText(), ticketDetails.getText(), transactionDate, ticketAmount.getDecimal(), 1);
				}
				else
				{
					ticket = Transaction2.createTopup(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, phoneNumber, ticketCode.getText(), transactionDate, ticketAmount.getDecimal(), 1);
				}
				VivaAppManager.getInstance(context).updateLocalObject(ticket);
				startActivity(new Intent(context, TicketActivity.class).putExtra("_id", ticket).putExtra("FromCatalogue", true));
				// Closing this screen keeps back navigation from the ticket screen from returning
				// to a completed purchase.
				finish();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.error);
				// failureMessage is set only by the catch block, so a plain server refusal shows
				// the server's own message.
				builder.setMessage(failureMessage != null ? failureMessage : operationResult.getMessage());
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		}

		@Override
		public void onPreExecute()
		{
			// Indeterminate and not cancelable, so the user cannot dismiss the dialog while the
			// purchase runs.
			processingDialog = processingDialog.show(context, null, getString(R.string.processing), true, false);
			super.onPreExecute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_product);

		context = this;
		// A missing extra gives -1, which is still passed to the domain lookup, the Retrofit
		// client and the fee request.
		countryId = getIntent().getLongExtra("countryID", -1L);

		String quadatroServerUrl = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);


		// Locale.US keeps the pattern's digits and separators fixed whatever the device language,
		// so LogoModifiedAt text parses the same everywhere.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

		ImageView imgProd;
		TextView txtProdName;
		TextView txtProdPrice;

		AppCompatRatingBar ratingBar;
		AppCompatButton btnConfirm;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		product = (PartnerProduct) getIntent().getParcelableExtra("Product");
		branchId = getIntent().getLongExtra("BranchID", -1);
		partnerId = getIntent().getLongExtra("PartnerID", -1);
		// A missing ProductService extra gives 1 here, not the field's initial 0.
		productService = getIntent().getIntExtra("ProductService", 1);

		saleTypeGroup = (RadioGroup)findViewById(R.id.radioGroupSaleType);
		imgProd = (ImageView) findViewById(R.id.imgProd);
		txtProdName = (TextView) findViewById(R.id.txtProdName);
		txtProdPrice = (TextView) findViewById(R.id.txtProdPrice);
		
		layoutPhone = (LinearLayout) findViewById(R.id.layoutPhone);
		// Service 1 starts on the default option, which needs no phone, so the field stays hidden
		// until a feature is checked.
		if (productService == 1)
		{
			layoutPhone.setVisibility(View.GONE);

		}
		else
		{
			layoutPhone.setVisibility(View.VISIBLE);
		}
		
		TextInputLayout tilPhone=(TextInputLayout)findViewById(R.id.tilPhone);
		etPhone=(TextInputEditText)findViewById(R.id.etPhone);


		btnConfirm = (AppCompatButton)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);

		ratingBar = (AppCompatRatingBar) findViewById(R.id.rb_product);


		if (product != null)
		{
			txtProdName.setText(product.PRODUCT_NAME);
			// The rating is truncated to one decimal: e.g. 4.37 becomes 43.7, floors to 43, then
			// 4.3.
			ratingBar.setRating((float) (Math.floor(product.SFEEDBACK_RATE*10)/10));
			// The price always shows two decimals with a dot, e.g. 12.5 in EUR per piece reads
			// "12.50 EUR/piece".
			txtProdPrice.setText(String.format(Locale.US, "%.2f",product.SALES_PRICE) + " " + product.CURRENCY + "/" + product.UNIT_NAME);

			try
			{
				// An unparsable or missing LogoModifiedAt falls back to the current time.
				logoModifiedAt = dateFormat.parse(product.LogoModifiedAt);
			}
			catch (Exception e)
			{
				logoModifiedAt = new Date();
			}

			imgProd.setOnClickListener(this);

			// The t parameter carries the logo modification time in milliseconds, so a changed
			// logo yields a different URL; with the fallback above it is the current time.
			photoUrl =
					quadatroServerUrl+"/?USERNAME=TLPHttpClient&PASSWORD=<PHOTO_SERVICE_PASSWORD>&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=1&REQUESTED=" + product.PRODUCT_ID + "&t=" + logoModifiedAt.getTime();

			ImageLoaderHolder.getInstance().load(photoUrl).resize(getContentWidth(),0).placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(imgProd);

			// getFeatures returns at once and fills the radio group later from its thread, while
			// GetWallets queries the provider right here on the UI thread.
			getFeatures();
			
			GetWallets();
			saleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// For service 1 the phone field is shown only for a real feature; for other
					// services it stays visible as set above.
					selectedFeatureId=group.getCheckedRadioButtonId();
					if(productService==1){
					if(selectedFeatureId==2002)
					{
						layoutPhone.setVisibility(View.GONE);
					}
					else
					{
						layoutPhone.setVisibility(View.VISIBLE);	
					}
					}
					
				}
			});
		}
		else
			this.onBackPressed();
	}

	/**
	 * Rebuilds the wallet lists from the wallets provider: wallets keeps each wallet whose
	 * excludedModules text does not contain "2" (so "12" also excludes it), favoriteWalletItems
	 * takes favorites plus any wallet with id -1, and otherWalletItems the rest, for the picker in
	 * TopUp.
	 */
	public void GetWallets()
	{
		wallets = new ArrayList();
		favoriteWalletItems = new ArrayList<>();
		otherWalletItems = new ArrayList<>();
		Cursor cursor = getContentResolver().query(WalletsContentProvider.contentUri, new String[]{"_id",
				"wallet_name", "isMaster", "behaviourId", "Currency", "excludedModules", "isFavorite"}, null, null, null);


		// A null cursor leaves all three lists empty, which sends TopUp to its reload branch.
		if (cursor == null) {
			return;
		}
		int index = 0;

		while (cursor.moveToNext()) {

			Wallet wallet = new Wallet();

			String walletName = cursor.getString(1);
			String ismaster = cursor.getString(2);

			wallet.walletId = cursor.getLong(0);
			wallet.walletDisplayName = walletName;
			wallet.isMaster = ismaster;
			wallet.behaviourId = cursor.getInt(3);
			wallet.currency = cursor.getString(4);
			wallet.excludedModules = cursor.getString(5);
			// Only the exact text "T" marks a favorite; the same rule marks the master wallet
			// below.
			wallet.isFavorite = cursor.getString(6).equals("T");

			if (!wallet.excludedModules.contains("2")) {



				// The master wallet becomes the default selection; if several are marked, the last
				// one read wins.
				if (ismaster.equals("T")) {
					masterWalletName = walletName;
					masterWalletIndex = index;
					selectedWalletId=wallet.walletId;
				}
				// index grows only when a wallet is kept, so it always equals the list size and
				// this call appends.
				wallets.add(index, wallet);

				NamedItem item = new NamedItem(wallet.walletId, wallet.walletDisplayName);


				if (wallet.walletId != -1 && !wallet.isFavorite) {
					otherWalletItems.add(item);
				} else {
					favoriteWalletItems.add(item);
					// Records where the master landed among the favorites so the picker can
					// preselect it.
					if (masterWalletIndex == index) {

						selectedWalletIndex = favoriteWalletItems.size() - 1;
					}
				}

				index++;
			}
		}

		// With at most one favorite the split is dropped: e.g. one favorite and three others
		// become a single list of four, and the preselected row is found again by
		// selectedWalletId; if no row matches, the earlier index stays.
		if (favoriteWalletItems.size() <= 1) {
			favoriteWalletItems.addAll(otherWalletItems);
			otherWalletItems.clear();

			for (int i = 0; i < favoriteWalletItems.size(); i++) {
				if (((NamedItem) favoriteWalletItems.get(i)).getItemId() == selectedWalletId) {

					selectedWalletIndex = i;
					break;
				}
			}
		}

		cursor.close();

	}


	/**
	 * Loads the product's extra features on a new thread, since Retrofit's execute() blocks and
	 * Android rejects network calls on the main thread, then builds the sale-type radio buttons on
	 * the UI thread.
	 */
	public void getFeatures()
	{
		processingDialog = processingDialog.show(context, null, getString(R.string.processing), true, false);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				 try
				{

				 Retrofit client = ApiClientFactory.createSharedClientRetrofit(context, countryId);

				String token =AppPreferences.getPreferences(getApplicationContext()).getAuthToken();

				ApiClientFactory.FeatureApi featureApi= client.create(ApiClientFactory.FeatureApi.class);
				Response<ArrayList<Feature>> apiResponse=featureApi.getFeatures(token,0,NotificationHelper.getMaxTextLength(context),"PF", AppPreferences.getLanguageCode(context),""+product.PRODUCT_ID,"1").execute();

				// An unsuccessful response leaves features null, so no radio buttons appear and
				// the sale stays on the default option.
				if(apiResponse.isSuccessful())
				{
					features=apiResponse.body();
				}

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{

						if (processingDialog != null && processingDialog.isShowing())
						{
							processingDialog.dismiss();
						}
						// The default button is added only when at least one feature exists; it is
						// checked so the group starts on the default option.
						if (features != null && features.size() > 0)
						{
							RadioButton mradiobtn=new RadioButton(context);
							if(productService==1)
							{
								mradiobtn.setText(R.string.service_voucher);
							}
							else
							{
								mradiobtn.setText(R.string.service_topup);
							}
							mradiobtn.setTag(2002);
							mradiobtn.setId(2002);
							mradiobtn.setChecked(true);
							saleTypeGroup.addView(mradiobtn);

							for (int i = 0; i < features.size(); i++)
							{
								Feature feature = (Feature) features.get(i);


									RadioButton rb=new RadioButton(context);
									rb.setText(feature.FEATURE_NAME);
									// Each feature button uses FEATURE_ID as its view id, which
									// the group listener copies into selectedFeatureId and the
									// purchase sends in its time window.
									rb.setTag(feature.FEATURE_ID);
									rb.setId(feature.FEATURE_ID);
									saleTypeGroup.addView(rb);

							}
						}
					}
				});
				}
				catch (Exception e)
				{

					// On failure only the dialog is closed; the radio group stays empty and the
					// default option remains selected.
					runOnUiThread(new Runnable()
					{
						// In order to display
						// message or alert we
						// need to run it on UI
						// thread
						@Override
						public void run()
						{

							if (processingDialog != null && processingDialog.isShowing())
							{
								processingDialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
	
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results move the purchase on; cancelling the login, authentication or
		// payment screen ends the flow with nothing sent.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// The login screen returned: its username, password and authentication type (default
			// 1) start PurchaseTask.
			case 110:

				if (selectedFeatureId == 2002)
				{
					String wsusername = data.getStringExtra("username");
					String wspassword = data.getStringExtra("password");
					int selectedProfile = data.getIntExtra("AuthenticationType", 1);
					new PurchaseTask().execute(wsusername, wspassword, "" + selectedProfile);
				}
				else
				{
					if (data == null)
						return;
					String wsusername = data.getStringExtra("username");
					String wspassword = data.getStringExtra("password");
					int selectedProfile = data.getIntExtra("AuthenticationType", 1);
					new PurchaseTask().execute(wsusername, wspassword, "" + selectedProfile);
				}

			break;

			// The online payment screen returned; confirmation runs in loadTransaction.
			case 122:

				final String transactionID = data.getStringExtra("TransactionID");

				loadTransaction(transactionID);

				break;


			// The authentication screen returned for a behaviour-2 wallet; GetTimeWindows then
			// registers the payment and opens the online payment screen.
			case 133:

				GetTimeWindows();

				break;

			}
		}
	}

	@Override
	public void onClick(final View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.btnConfirm:
				// Service 1 on the default option needs no phone, so any typed number is dropped;
				// every other case must pass CheckPhoneNumber first.
				if(productService==1)
				{
					if(selectedFeatureId==2002)
					{
						phoneNumber="";
						CheckFees();
					}
					else
					{
						if (CheckPhoneNumber())
						{
							// The trimmed number is kept in the field that the pay, buy and ticket
							// steps read later.
							phoneNumber = etPhone.getText().toString().trim();

							CheckFees();
						}
					}
				}
				else
			{
				if (CheckPhoneNumber())
				{
					phoneNumber = etPhone.getText().toString().trim();

					CheckFees();
				}
			}
			break;

			case R.id.imgProd:

				Intent intent = new Intent(this, PhotoDisplayActivity.class);
				intent.putExtra("PhotoUrl", photoUrl);
				startActivity(intent);
				break;

		}
	}


	/**
	 * Marks the field with an error and returns false when the trimmed text is empty or fails the
	 * platform's global phone number check; the empty test comes first so its message wins.
	 */
	public boolean CheckPhoneNumber(){
		if (TextUtils.isEmpty(etPhone.getText().toString().trim()))
		{
			etPhone.setError(getString(R.string.phoneisempty));
			return false;
		}
		if (!PhoneNumberUtils.isGlobalPhoneNumber(etPhone.getText().toString().trim()))
		{
			etPhone.setError(getString(R.string.phonenumber_notvalid));
			return false;
		}
		return true;
	}
	
	/**
	 * Last step before authentication: an upgraded account picks a wallet, and the wallet's
	 * behaviourId decides the next screen; an account that is not upgraded is offered the upgrade
	 * screen instead.
	 */
	public void TopUp()
	{
		if (AppPreferences.getPreferences(context).isAccountUpgraded())
		{
			if (wallets != null && wallets.size() > 0) {
				int prevSelectedItem = selectedWalletIndex;

				// The picker opens on selectedWalletIndex from GetWallets and shows favorites
				// above the others.
				AppUtils.showListDialogRes(context, R.string.wallet_alert_tittle, favoriteWalletItems, prevSelectedItem, otherWalletItems, new AppUtils.ItemPickCallback() {
					@Override
					public void onPicked(Object item) {
						selectWallet((NamedItem) item);

					}

					public void selectWallet(NamedItem wallet) {
						selectedWalletId = wallet.getItemId();

						for (Wallet listedWallet : (List<Wallet>) wallets) {
							if (listedWallet.walletId == selectedWalletId) {

								Intent intent;
								int screen;
								// behaviourId 2 goes to authentication and an online payment
								// (request 133); any other value goes to the local login and
								// PurchaseTask (request 110).
								if (listedWallet.behaviourId == 2) {
									intent = new Intent(context, PaymentAuthenticationActivity.class);
									screen = 133;
								} else {
									intent = new Intent(context, LocalLoginActivity.class);
									screen = 110;
								}
								startActivityForResult(intent, screen);
								break;
							}
						}

					}
				});
			}
			else {
				// With no usable wallets, the wallets are reloaded in the background and the list
				// is rebuilt once the reload has ended. The picker is not reopened, so the user has
				// to tap confirm again.
				Toast.makeText(context,getString(R.string.msg_try_again_later),Toast.LENGTH_SHORT).show();
				VivaAppManager.getInstance(context).reloadWalletsWithCallback(false, false, new VivaAppManager.CancelCallback() {
					@Override
					public void cancel() {
						GetWallets();
					}
				}, this);
		}}
		else
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.transaction);
			builder.setMessage(R.string.activateaccount_message);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					Intent dIntent = new Intent(context, UpgradeAccountActivity.class);
					// Request code 1 has no case in onActivityResult, so returning from the
					// upgrade does not resume the purchase and the user taps confirm again.
					BuyProductActivity.this.startActivityForResult(dIntent, 1);

				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();

		}
	}

	/**
	 * Registers an online payment for a behaviour-2 wallet with the stored credentials and auth
	 * type 1, saves a pending copy locally, then opens the online payment screen with request 122.
	 */
	public void GetTimeWindows()
	{
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if (selectedFeatureId != 2002)
					{
						timeWindows = new ArrayList();
						TimeWindow timeWindow = new TimeWindow();
						timeWindow.setFeatureId(selectedFeatureId);
						timeWindow.setProductId(product.PRODUCT_ID);
						timeWindows.add(timeWindow);
					}

					// Unlike PurchaseTask, this transfer sets payment provider 2 and method 2 and
					// no wallet id; amount and total again add serviceFees.
					Place2 transferSpec = new Place2();
					transferSpec.setPaymentProviderId(2);
					transferSpec.setPaymentMethod(2);
					transferSpec.setPaymentAmount(product.SALES_PRICE+serviceFees);
					transferSpec.setPaymentTotal(product.SALES_PRICE+serviceFees);

					ArrayList transfersList = new ArrayList();
					transfersList.add(transferSpec);

					String serializedTransferList = AppUtils.buildPaymentXml(transfersList);
					VivaAppManager man = VivaAppManager.getInstance(context);

					// final so the UI-thread Runnable below can read it.
					final boolean procResult;
					if (productService == 1)
					{
						procResult = man.payProduct(AppPreferences.getUserName(context), AppPreferences.getPassword(context), 1, product.PRODUCT_ID, 1, product.SALES_PRICE, AppPreferences.getAccountId(context), timeWindows, serializedTransferList, phoneNumber, "", requestReference, transactionId, refPaymentId, paymentAmount, operationResult);
					}
					else
					{
						procResult = man.buyProduct(AppPreferences.getUserName(context), AppPreferences.getPassword(context), 1, product.PRODUCT_ID, AppPreferences.getAccountId(context), timeWindows, serializedTransferList, phoneNumber, requestReference, transactionId, refPaymentId, paymentAmount, operationResult);
					}

					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							if (processingDialog != null && processingDialog.isShowing())
							{
								processingDialog.dismiss();
							}

							if (procResult)
							{
								Transaction2 ticket = Transaction2.createVoucher(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, ticketCode.getText(), ticketSerial.getText(), ticketDetails.getText(), transactionDate, ticketAmount.getDecimal(), 2);
								
								VivaAppManager.getInstance(context).insertLocalObject(ticket);

								Intent dIntent = new Intent(context, OnlinePaymentActivity.class);
								dIntent.putExtra("TransactionID", transactionId.getText());
								dIntent.putExtra("RefPaymentID", refPaymentId.getText());
								dIntent.putExtra("Amount", paymentAmount.getDecimal());
	
								startActivityForResult(dIntent, 122);

							}
							else
							{
								// On refusal the server's message is shown and no pending copy is
								// stored.
								Toast.makeText(context, operationResult.getMessage(), Toast.LENGTH_LONG).show();

							}
						}
					});

				}
				catch (Exception e)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (processingDialog != null && processingDialog.isShowing())
							{
								processingDialog.dismiss();
							}
							Toast.makeText(context, getString(R.string.msg_try_again_later), Toast.LENGTH_LONG).show();
						}
					});

					e.getMessage();
				}
			}
		}).start();
	}

	/**
	 * Confirms the online payment after request 122 by fetching with the transactionId holder
	 * filled in GetTimeWindows, then builds the ticket the same way as PurchaseTask's
	 * onPostExecute.
	 */
	public void loadTransaction(final String transactionID)
	{
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The result lives in a field because the UI-thread Runnable must read it and a
				// reassigned local cannot be captured; resetting it first keeps a previous run
				// from leaking through.
				transactionConfirmed = false;
				for (int i = 0; i < 3; i++)
				{
					transactionConfirmed = VivaAppManager.getInstance(context).fetchPayment(AppPreferences.getUserName(context), AppPreferences.getPassword(context), transactionId.getValue(), transactionId, profileNumber, requestReference, creditBalance, balance, availableBalance, pointsBalance, profileCode, profileLabel, bonusBalance, ticketAmount, paymentAmount, transactionDate, profileStatus, ticketCode, limitAmount, ticketSerial, ticketDetails, profileHolder, operationResult);
					// Retry only while the error code is one of the transient ones
					if (transactionConfirmed || (operationResult.getCode() != 192 && operationResult.getCode() != 99 && operationResult.getCode() != 98 && operationResult.getCode() != 88))
					{
						break;
					}
				}

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						processingDialog.dismiss();

						if (transactionConfirmed)
						{
							// Create intent to show ticket activity
							Transaction2 ticket ;
							if (productService == 1)
							{
								if (selectedFeatureId != 2002)
									ticket = Transaction2.createPinDtu(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, phoneNumber, ticketCode.getText(), transactionDate, ticketAmount.getDecimal(), 1);
								else
									// if voucher
									ticket = Transaction2.createVoucher(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, ticketCode.getText(), ticketSerial.getText(), ticketDetails.getText(), transactionDate, ticketAmount.getDecimal(), 1);
							}
							else
							{
								ticket = Transaction2.createTopup(transactionId.getText(), product.PRODUCT_NAME, 1, product.SALES_PRICE, product.SALES_PRICE, phoneNumber, ticketCode.getText(), transactionDate, ticketAmount.getDecimal(), 1);
							}
							VivaAppManager.getInstance(context).updateLocalObject(ticket);
							startActivity(new Intent(context, TicketActivity.class).putExtra("_id", ticket).putExtra("FromCatalogue", true));
							finish();
						}

						else
						{
							// The message comes from the last fetch attempt.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.failed);
							builder.setMessage(operationResult.getMessage());
							builder.setPositiveButton(R.string.ok, null);
							builder.show();

						}
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The up arrow behaves like back, and the item is still passed on to the base class.
			onBackPressed();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public boolean transactionConfirmed;

	public int masterWalletIndex = 0;
	public String masterWalletName;
	public ArrayList favoriteWalletItems;
	public ArrayList otherWalletItems;
	/**
	 * Row preselected in the wallet picker, counted within favoriteWalletItems.
	 */
	public int selectedWalletIndex = 0;

	public long countryId;

	/**
	 * -1 until GetWallets finds a master wallet or the picker sets one; PurchaseTask sends it as
	 * the transfer's account.
	 */
	public long selectedWalletId = -1;

	/**
	 * Stays 0 unless the fee lookup returns a positive fee; added to the price in both transfer
	 * specs.
	 */
	public double serviceFees = 0.0;

	/**
	 * Looks up the product fee for this country on a background thread; a positive fee is shown
	 * for confirmation before TopUp, otherwise TopUp runs directly.
	 */
	public void CheckFees()
	{
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{

					Retrofit client = ApiClientFactory.createSharedClientRetrofit(context, countryId);

					String token = AppPreferences.getPreferences(getApplicationContext()).getAuthToken();
					ApiClientFactory.ProductFeesApi feesApi = client.create(ApiClientFactory.ProductFeesApi.class);
					Response<Fees> apiResponse = feesApi.getFees(token, String.valueOf(countryId), String.valueOf(product.PRODUCT_ID), 1).execute();

					if (apiResponse.isSuccessful())
					{
						Fees fees = apiResponse.body(); // Get the fees
						// A null body, a failed response or a fee of zero or less leaves
						// serviceFees untouched.
						if (fees != null && fees.Fees > 0.0)
						{
							serviceFees = fees.Fees;
						}
					}

					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{

							if (processingDialog != null && processingDialog.isShowing())
							{
								processingDialog.dismiss();
							}

							if (serviceFees > 0.0)
							{

								AlertDialog.Builder builder = new AlertDialog.Builder(context);

								// The fee is joined to the currency by plain double-to-string,
								// e.g. 0.5 and EUR give "0.5 EUR".
								builder.setMessage(BuyProductActivity.this.getString(R.string.charge_fees,serviceFees+" "+product.CURRENCY));
								builder.setPositiveButton(R.string.menu_continue, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlgInterface, int id)
									{


										TopUp();

									}

								});
								builder.setNegativeButton(R.string.cancel, null);
								// Not cancelable, so only Continue or Cancel closes it; Cancel
								// ends the flow before any wallet is picked.
								builder.setCancelable(false);
								builder.show();

							} else {


								BuyProductActivity.this.TopUp();
							}

						}
					});
				}
				catch (Exception e)
				{
					// Any error shows the retry message and the flow stops before TopUp.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (processingDialog != null && processingDialog.isShowing())
							{
								processingDialog.dismiss();
							}
							Toast.makeText(context, getString(R.string.msg_try_again_later), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
