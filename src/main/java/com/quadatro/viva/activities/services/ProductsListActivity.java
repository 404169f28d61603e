/*
 * Shows one partner branch's products in a searchable two-column grid, keeps a basket of order
 * items shared by every instance, and runs purchases of the selected product. onCreate reads the
 * country, branch and partner ids from the intent, loads wallets from the content provider and
 * fetches products on a worker thread, then hands them to ProductAdapter, whose Filter narrows the
 * grid by name as the search text changes. A click opens a screen chosen by the product's service
 * id, and results come back through onActivityResult, which starts either PurchaseTask with
 * entered credentials or PurchaseRunnable with a transaction id. Both purchase paths pass the
 * activity's setting objects into VivaAppManager calls and read the same instances back to build a
 * Transaction2 ticket.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import app.media.GridSpacingItemDecoration;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.PartnerProduct;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.Transaction2;

import retrofit2.Response;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import androidx.core.view.MenuItemCompat;

public class ProductsListActivity extends BaseActivity {
	public PartnerProduct selectedProduct;

	public ArrayList<PartnerProduct> partnerProducts;
	public ArrayList<Object> productList;
	public GridLayoutManager gridLayoutManager;
	public Context context;
	public NumberFormat priceFormat;
	public ProgressBar progressBar;
	public Date today;
	public SimpleDateFormat dateFormat;
	public EditText searchField;
	public TextView pointsView;
	public Menu menu;
	/**
	 * Static, so it outlives one activity instance and is reachable from the static helpers;
	 * onCreate and a request-code-1 result replace it with a new empty list rather than clearing
	 * it.
	 */
	public static ArrayList<OrderItem> basketProducts;

	public ProductAdapter productAdapter;
	public RecyclerView recyclerView;

	public long branchId;
	public long partnerId;
	public String countryName;
	public static String currency = "USD";
	public long countryId;
	public GridSpacingItemDecoration gridItemDecoration;
	public static String partnerName = "";

	/**
	 * Creates the list on first use, so static callers that run before onCreate get an empty list
	 * instead of null.
	 */
	public static ArrayList<OrderItem> getBasketProducts() {
		if (basketProducts == null) {
			basketProducts = new ArrayList<>();
		}
		return basketProducts;
	}
	/**
	 * Scans the basket in order and returns the first item whose id equals productId, or null when
	 * none matches; any exception during the scan is sent to Crashlytics and also yields null.
	 */
	public static OrderItem findBasketItem(long productId) {
		try {
			OrderItem toReturn;
			for (int i = 0; i < getBasketProducts().size(); i++) {
				toReturn = basketProducts.get(i);
				if (toReturn.getId() == productId) {
					return toReturn;
				}
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return null;
	}
	/**
	 * Removes only the first entry whose id matches the given item's id, so later entries with the
	 * same id stay; a null item throws inside the try and is only recorded to Crashlytics.
	 */
	public static void removeBasketItem(OrderItem item) {
		try {
			int itemPos = -1;
			for (int i = 0; i < getBasketProducts().size(); i++) {
				if (basketProducts.get(i).getId() == item.getId()) {
					itemPos = i;
					break;
				}
			}
			if (itemPos != -1) {
				basketProducts.remove(itemPos);
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * These static accessors hand out the live field objects, not copies, so PurchaseTask,
	 * PurchaseRunnable and PurchaseResultRunnable pass the same instances into VivaAppManager
	 * calls and read them back afterwards.
	 */
	public static RecyclerView getRecyclerView(ProductsListActivity activity) {
		return activity.recyclerView;
	}

	public static Date getLastUpdated(ProductsListActivity activity) {
		return activity.lastUpdated;
	}

	public static DecimalSetting getTotalPrice(ProductsListActivity activity) {
		return activity.totalPrice;
	}

	public static TextSetting getPaymentInfo(ProductsListActivity activity) {
		return activity.paymentInfo;
	}

	public static TextSetting getBillingAddress(ProductsListActivity activity) {
		return activity.billingAddress;
	}

	public static NumericStringValue getTaxSession(ProductsListActivity activity) {
		return activity.taxSession;
	}

	public static DecimalSetting getShippingAddress(ProductsListActivity activity) {
		return activity.shippingAddress;
	}

	public static DecimalSetting getDiscountCode(ProductsListActivity activity) {
		return activity.discountCode;
	}

	public static DecimalSetting getGiftMessage(ProductsListActivity activity) {
		return activity.giftMessage;
	}

	public static DecimalSetting getCouponCode(ProductsListActivity activity) {
		return activity.couponCode;
	}

	public static ProgressBar getProgressBar(ProductsListActivity activity) {
		return activity.progressBar;
	}

	public static DecimalSetting getGiftRecipient(ProductsListActivity activity) {
		return activity.giftRecipient;
	}

	public static TextSetting getShippingSession(ProductsListActivity activity) {
		return activity.shippingSession;
	}

	public static TextSetting getDiscountSession(ProductsListActivity activity) {
		return activity.discountSession;
	}

	public static ValueHolder getCartSummary(ProductsListActivity activity) {
		return activity.cartSummary;
	}

	public static DecimalSetting getCardHolder(ProductsListActivity activity) {
		return activity.cardHolder;
	}

	public static DecimalSetting getCardCvv(ProductsListActivity activity) {
		return activity.cardCvv;
	}

	public static String getCountryName(ProductsListActivity activity) {
		return activity.countryName;
	}

	public static TextSetting getGiftSession(ProductsListActivity activity) {
		return activity.giftSession;
	}

	public static ParsedResult getResultStatus(ProductsListActivity activity) {
		return activity.resultStatus;
	}

	public static TextSetting getWalletInfo(ProductsListActivity activity) {
		return activity.walletInfo;
	}

	public static TextSetting getOrderInfo(ProductsListActivity activity) {
		return activity.orderInfo;
	}

	public static TextSetting getAccountInfo(ProductsListActivity activity) {
		return activity.accountInfo;
	}

	/**
	 * Per-activity purchase state, created once with the activity; the shown code never recreates
	 * these objects between purchases, so each attempt reuses the same instances.
	 */
	public TextSetting paymentSession = new TextSetting();
	public DecimalSetting cardNumber = new DecimalSetting();
	public DecimalSetting cardExpiry = new DecimalSetting();
	public DecimalSetting cardHolder = new DecimalSetting();
	public DecimalSetting cardCvv = new DecimalSetting();
	public TextSetting walletInfo = new TextSetting();
	public String walletName;
	public ParsedResult resultStatus = new ParsedResult();
	public TextSetting paymentInfo = new TextSetting();
	public TextSetting orderInfo = new TextSetting();
	public TextSetting accountInfo = new TextSetting();
	/**
	 * Set when the activity is constructed; passed to fetchPayment and to every createVoucher
	 * call.
	 */
	public Date lastUpdated = new Date();

	// shipping info
	public TextSetting billingAddress = new TextSetting();
	public NumericStringValue taxSession = new NumericStringValue();
	public DecimalSetting shippingAddress = new DecimalSetting();
	public TextSetting discountSession = new TextSetting();
	public TextSetting shippingSession = new TextSetting();
	public DecimalSetting discountCode = new DecimalSetting();
	public DecimalSetting totalPrice = new DecimalSetting();
	public DecimalSetting couponCode = new DecimalSetting();

	// Gift info
	public TextSetting giftSession = new TextSetting();
	public TextSetting giftInfo = new TextSetting();
	public DecimalSetting giftMessage = new DecimalSetting();
	public DecimalSetting giftRecipient = new DecimalSetting();
	public ValueHolder cartSummary = new ValueHolder();
	public TextSetting orderSession = new TextSetting();
	public TextSetting orderStatus = new TextSetting();
	public TextSetting billingSession = new TextSetting();
	public DecimalSetting orderTotal = new DecimalSetting();

	/**
	 * Instance list passed to payProduct; it is separate from the static basketProducts.
	 */
	public ArrayList<OrderItem> basketItems = new ArrayList<>();

	/**
	 * Index into wallets and walletNames; loadWallets points it at the master wallet and it stays
	 * 0 when no wallet is marked master.
	 */
	public int selectedIndex = 0;
	public int noWalletIndex = -1;
	/**
	 * Shared by startPurchase, showSuccessDialog, PurchaseTask and PurchaseResultRunnable; each
	 * new show replaces the reference, and the later dismiss acts on whichever dialog it then
	 * holds.
	 */
	public ProgressDialog processingDialog;
	public List<Wallet> wallets;
	public String[] walletNames;
	/**
	 * Written by PurchaseRunnable on its worker thread and read by PurchaseResultRunnable only
	 * after runOnUiThread posts it.
	 */
	public boolean purchaseSucceeded;

	/**
	 * When this is 3, results for request codes 110 and 122 skip the purchase, show the success
	 * dialog and reset it to 0.
	 */
	public int typeAuthDone = 0;
	/**
	 * Permits one session-token refresh and reload after a 401; once cleared, later 401s fall
	 * through to the empty-list dialog.
	 */
	public boolean retryAllowed = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0: {
					getBasketProducts().size();
					break;
				}
				case 1: {
					// reset the basket
					basketProducts = new ArrayList<>();
					break;
				}


				case 110: {
					if (typeAuthDone == 3) {
						showSuccessDialog();
						typeAuthDone = 0;
						break;
					}
					// Credentials from the returned intent; AuthenticationType defaults to 1 and
					// is sent as a string because PurchaseTask takes String arguments, turning it
					// back into an int with Integer.parseInt.
					String newUsername = data.getStringExtra("username");
					String pass = data.getStringExtra("password");
					int typeAuthId = data.getIntExtra("AuthenticationType", 1);


					new PurchaseTask().execute(newUsername, pass, typeAuthId + "");
					break;
				}
				case 122: {
					if (typeAuthDone == 3) {
						showSuccessDialog();
						typeAuthDone = 0;
						break;
					}
					// The returned TransactionID goes to startPurchase, which confirms it on a
					// worker thread.
					String transactionID = data.getStringExtra("TransactionID");
					startPurchase(transactionID);
					break;
				}
			}
		}
		// Runs for every result so the badge matches the basket, for example after the basket
		// screen returns and the basket was replaced.
		updateBasketBadge();

	}

	/**
	 * Shows an indeterminate, non-cancelable dialog before the worker starts;
	 * PurchaseResultRunnable dismisses it on the UI thread when PurchaseRunnable finishes.
	 */
	public void startPurchase(String transactionID) {
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		new Thread(new PurchaseRunnable(this, transactionID)).start();
	}

	/**
	 * Column indexes 0 to 5 below follow the projection order, so reordering the projection
	 * changes which value each field gets.
	 */
	public void loadWallets() {
		String[] projection = {"_id", "wallet_name", "isMaster", "behaviourId", "Currency", "excludedModules"};
		Cursor c = getContentResolver().query(WalletsContentProvider.contentUri, projection, null, null, null);
		// walletNames is sized by the total row count while pos counts only kept wallets, so
		// wallets and walletNames share indexes and skipped rows leave null slots at the end:
		// three rows with the second excluded give two wallets and names [first, third, null].
		walletNames = new String[c.getCount()];
		wallets = new ArrayList<>();
		int pos = 0;
		while (c.moveToNext()) {
			Wallet wallet = new Wallet();
			String displayName = c.getString(1);
			String isMaster = c.getString(2);
			wallet.walletId = c.getLong(0);
			wallet.walletDisplayName= displayName ;
			wallet.isMaster = isMaster;
			wallet.behaviourId = c.getInt(3);
			wallet.currency = c.getString(4);
			wallet.excludedModules = c.getString(5);
			// A substring test on the excludedModules text: any value containing the character 2,
			// such as "2" or "12", drops the wallet.
			if (wallet.excludedModules.contains("2")) {
				continue;
			}
			// The "T" flag marks the master wallet; if several rows carry it, the last one read
			// sets walletName and selectedIndex.
			if (isMaster.equals("T")) {
				walletName = displayName;
				selectedIndex = pos;
			}
			wallets.add(pos, wallet);
			walletNames[pos] = displayName;
			pos++;
		}
		c.close();
	}

	/**
	 * Hides the grid and shows the spinner, then runs a synchronous Retrofit call on a new thread;
	 * every view change is posted back with runOnUiThread.
	 */
	public void loadProducts() {
		recyclerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A client is built on each call for the current countryId.
					ApiClientFactory.PartnerProductApi partnerProductService = ApiClientFactory.getClient(context, countryId).create(ApiClientFactory.PartnerProductApi.class);
					String userToken = UserSession.getInstance(getApplicationContext()).getToken();
					Response response = partnerProductService.fetchProducts(userToken,0,
							NotificationHelper.getMaxTextLength(context),"PARTNER","product",branchId+"","1").execute();

					// On success the body is cast to the product list; any other failure except
					// the first 401 leaves partnerProducts as it was, which is null on a first
					// load, and so leads to the no-products dialog.
					if (response.isSuccessful()) {
						partnerProducts = (ArrayList<PartnerProduct>) response.body();
					}
					else if (response.code() == 401 && retryAllowed) {
						retryAllowed = false;
						VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadProducts();
							}
						});
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips all view work once the activity is finishing, so no dialog is
							// shown on a closing window.
							if (isFinishing()) {
								return;
							}
							recyclerView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							// A non-empty list is appended to the adapter; null or empty shows a
							// dialog whose OK button leaves the screen through onBackPressed.
							if (partnerProducts != null && partnerProducts.size() > 0) {
									productAdapter.addProducts(partnerProducts);
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(getString(R.string.noproductsfound));
								builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
									}
								});
								builder.show();
							}
						}
					});
				}
				catch (IOException ex) {
					ex.getMessage();
					// On a network failure the grid comes back, the spinner hides and the
					// exception message is toasted; no retry follows.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recyclerView.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(ProductsListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}


	/**
	 * The wait runs on a worker thread so the spinner keeps animating; the dismiss and the success
	 * alert go back to the UI thread.
	 */
	public final void showSuccessDialog() {
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        // simulate success for 2 seconds
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already be gone, for example if it was replaced through
                        // the shared processingDialog field.
                        if (processingDialog != null && processingDialog.isShowing()) {
							processingDialog.dismiss();
						}
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.operationsucceded);
                        builder.setPositiveButton(R.string.ok, null);
						builder.show();
					}
				});
			}
		}).start();
	}

    /**
     * Does nothing until onCreateOptionsMenu has set menu and pointsView; otherwise it shows the
     * basket count, or empty text for an empty basket.
     */
    public void updateBasketBadge() {
        if (menu == null || pointsView == null) {
            return;
        }
        if (getBasketProducts().size() > 0) {
            pointsView.setText("" + basketProducts.size());
        } else {
            pointsView.setText("");
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Id 1 matches the item added with menu.add in onCreateOptionsMenu; CLEAR_TOP reuses
            // an existing messenger screen in the task if one is there.
            case 1:
                Intent i = new Intent(this, MessengerMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.badge:
                if (getBasketProducts().size() > 0) {
                    // Request code 1 ties this launch to the onActivityResult branch that replaces
                    // the basket with an empty list.
                    Intent intent = new Intent(this, ProductBasketActivity.class);
                    intent.putExtra("FromBasket", true);
                    intent.putParcelableArrayListExtra("ListProducts", basketProducts);
                    intent.putExtra("BranchID", branchId);
                    intent.putExtra("PartnerID", partnerId);
                    startActivityForResult(intent, 1);
                    return true;
                }
                else {
						Toast.makeText(this, getString(R.string.msg_no_item_in_basket), Toast.LENGTH_LONG).show();
                }
                    break;
        }
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The old decoration is removed before a new one is added, so spacing is not applied twice
	 * after a column change; gridLayoutManager and recyclerView must already be set.
	 */
	public final void setGridColumns(int columns) {
		gridLayoutManager.setSpanCount(columns);
		// update item decorations
		if (gridItemDecoration != null)
			recyclerView.removeItemDecoration(gridItemDecoration);
		gridItemDecoration = new GridSpacingItemDecoration(columns, getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);
		recyclerView.addItemDecoration(gridItemDecoration);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_grid);
		priceFormat = new java.text.DecimalFormat("#.####");
		productList = new ArrayList<>();
		// Every new activity starts with an empty static basket, dropping items left by an earlier
		// instance.
		basketProducts = new ArrayList<>();
		today = new Date();
		Intent intent = getIntent();
        // A missing countryID, BranchID or PartnerID extra becomes -1, and that value still
        // reaches getDomainFor and the product request.
        countryId = intent.getLongExtra("countryID", -1);
		countryName = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);
        dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		branchId = intent.getLongExtra("BranchID", -1);
        partnerId = intent.getLongExtra("PartnerID", -1);
        // Stored in a static field, so it keeps the name from the most recently created instance.
        partnerName = intent.getStringExtra("PartnerName");
		getSupportActionBar().setTitle(partnerName + " " + getString(R.string.products));
		context = this;
		loadWallets();

		searchField = (EditText) findViewById(R.id.et_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (productAdapter != null) {
                    // Filtering runs asynchronously; each keystroke starts a new filter pass over
                    // the full product list.
                    productAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
		});
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		context = this;
		productAdapter = new ProductAdapter(this, new OnProductClickListener() {
			@Override
			public void onProductClick(View caller, int position) {
                selectedProduct = productAdapter.getProduct(position);
				// The service id picks the screen: 1 and 18 open BuyProductActivity with that id
				// as ProductService, 8 opens the details screen, 19 opens the info screen without
				// a result, and any other id does nothing; request code 0 only leads to a badge
				// refresh.
				switch (selectedProduct.PRODUCT_SERVICE_ID) {
					case 1: {
						Intent intent = new Intent(ProductsListActivity.this, BuyProductActivity.class);
						intent.putExtra("Product", selectedProduct);
						intent.putExtra("BranchID", branchId);
                        intent.putExtra("PartnerID", partnerId);
						intent.putExtra("ProductService", 1);
						intent.putExtra("countryID", countryId);
						startActivityForResult(intent, 0);
						break;
					}
					case 8: {
						Intent intent = new Intent(ProductsListActivity.this, ProductDetailsActivity.class);
						intent.putExtra("Product", selectedProduct);
						intent.putExtra("BranchID", branchId);
                        intent.putExtra("PartnerID", partnerId);
						intent.putExtra("countryID", countryId);
						startActivityForResult(intent, 0);
						break;
					}
					case 18: {
						Intent intent = new Intent(ProductsListActivity.this, BuyProductActivity.class);
						intent.putExtra("Product", selectedProduct);
						intent.putExtra("BranchID", branchId);
                        intent.putExtra("PartnerID", partnerId);
						intent.putExtra("ProductService", 18);
						intent.putExtra("countryID", countryId);
						startActivityForResult(intent, 0);
						break;
					}
					case 19: {
						Intent intent = new Intent(ProductsListActivity.this, ProductsInfoActivity.class);
						intent.putExtra("Product", selectedProduct);
						intent.putExtra("BranchID", branchId);
                        intent.putExtra("PartnerID", partnerId);
						intent.putExtra("countryID", countryId);
						startActivity(intent);
						break;
					}
				}
			}
		});
		// The grid starts with two columns, and setGridColumns adds the matching spacing
		// decoration.
		gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);
		setGridColumns(2);
		recyclerView.setAdapter(productAdapter);
		loadWallets();
		loadProducts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basket_menu, menu);
		this.menu = menu;
        final MenuItem item = menu.findItem(R.id.badge);

        MenuItemCompat.getActionView(item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductsListActivity.this.menu.performIdentifierAction(item.getItemId(), 0);
            }
		});
		pointsView = (TextView) ((RelativeLayout) MenuItemCompat.getActionView(item)).findViewById(R.id.tv_pts);
        menu.add(Menu.NONE, 1, 1, R.string.menu_home).setIcon(R.drawable.ic_backhome).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

	/**
	 * Called by a view holder with the adapter position that was clicked.
	 */
	public interface OnProductClickListener {
		void onProductClick(View caller, int position);
	}
	/**
	 * Keeps allProducts, every product loaded, and displayedProducts, the current filter result;
	 * the grid and getProduct use displayedProducts, and filtering always starts from allProducts.
	 */
	public class ProductAdapter extends RecyclerView.Adapter {
		public LayoutInflater inflater;
        public SimpleDateFormat dateFormat;
		public Context context;
		public OnProductClickListener itemClickListener;
		public List displayedProducts = new ArrayList<>();
		public List allProducts = new ArrayList<>();
		public Random random;
		public Filter filter;
		public Date imageDate;
		public ProductAdapter(Context context, OnProductClickListener listener) {
			this.context = context;
			this.itemClickListener = listener;
			this.inflater = LayoutInflater.from(context);
			this.random = new Random();
			this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		}
		public PartnerProduct getProduct(int position) {
			return (PartnerProduct) displayedProducts.get(position);
		}
		/**
		 * Inserts at the current displayed size in both lists and notifies only that range: with 4
		 * shown and 3 added, it calls notifyItemRangeInserted(4, 3).
		 */
		public void addProducts(List products) {
			int size = this.displayedProducts.size();
			displayedProducts.addAll(size, products);
			allProducts.addAll(size, products);
			notifyItemRangeInserted(size, products.size());
		}
		@Override
		public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.product_grid_item, parent, false);
			return new ProductViewHolder(view, itemClickListener);
		}
		@Override
		public int getItemCount() {
			return displayedProducts.size();
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindProduct((ProductViewHolder) holder, position);
		}
		/**
		 * Failed parsing of LogoModifiedAt falls back to the current time, so the image URL then
		 * gets a new t value on every bind.
		 */
		public void bindProduct(ProductViewHolder holder, int position) {
			PartnerProduct item = (PartnerProduct) displayedProducts.get(position);
			try {
				imageDate = dateFormat.parse(item.LogoModifiedAt);
			} catch (Exception ex) {
					imageDate = new Date();
			}
			// The image URL is built on the country domain from getCountryName, with the product
			// id and the logo time in milliseconds, so it changes whenever the logo time changes.
			String url = getCountryName(ProductsListActivity.this) + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=L_CLIENT&OBJECT_TYPE_ID=2&PLATFORM_ID=17&resolution=2&REQUESTED=" + item.PRODUCT_ID+"&t="+imageDate.getTime();
			holder.getNameView().setText(item.PRODUCT_NAME);
			// Service 19 hides the price with INVISIBLE, which keeps its layout space so grid
			// cells stay the same height.
			if (item.PRODUCT_SERVICE_ID == 19) {
				holder.getPriceView().setVisibility(View.INVISIBLE);
			}
			else {
				holder.getPriceView().setVisibility(View.VISIBLE);
				holder.getPriceView().setText(item.FACE_PRICE);
			}
			// Truncates the rating to one decimal: 4.37 gives floor(43.7) = 43, shown as 4.3.
			holder.getRatingBar().setRating((float) (Math.floor(item.SFEEDBACK_RATE * 10) / 10));
			holder.getSalesView().setVisibility(View.GONE);
			// The "#.####" pattern drops trailing zeros and keeps up to four decimals: 12.5 shows
			// as 12.5 and 3.0 as 3.
			holder.getPointsView().setText(context.getString(R.string.product_points, priceFormat.format(item.POINT)));
			holder.getFeedbackCountView().setText(context.getString(R.string.product_feedback_nb, item.SFEEDBACK_REQ_NB));
			holder.getImageView().setAdjustViewBounds(true);
			ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(holder.getImageView());
		}

		/**
		 * Created once and reused; Filter runs performFiltering on a worker thread and
		 * publishResults on the UI thread.
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new Filter() {
					@Override
					public FilterResults performFiltering(CharSequence constraint) {
						// An empty query returns a copy of every loaded product, restoring the
						// full grid.
						String filtered = constraint.toString().toLowerCase(Locale.US);
						FilterResults results = new FilterResults();
						if (filtered == null || filtered.toString().length() <= 0) {
							synchronized (this) {
								results.values = new ArrayList<>(allProducts);
								results.count = allProducts.size();
							}
							return results;
						}
						int count = 0;
						// Case-insensitive substring match on the product name: "cof" matches
						// "Coffee Beans". The list is copied under a lock before the scan so the
						// loop does not read the shared list directly.
						ArrayList<PartnerProduct> matches = new ArrayList<>();
						ArrayList<PartnerProduct> copiedItems = new ArrayList<>();
						synchronized (this) {
							copiedItems.addAll(allProducts);
						}
						for (int i = 0, l = copiedItems.size(); i < l; i++) {
							PartnerProduct item = copiedItems.get(i);
							String value = item.PRODUCT_NAME.toLowerCase(Locale.US);
							if (value.contains(filtered)) {
								count++;
								matches.add(item);
							}
						}
						results.count = count;
						results.values = matches;
						return results;
					}
					@SuppressWarnings("unchecked")
					@Override
					public void publishResults(CharSequence constraint, FilterResults results) {
						// Replacing displayedProducts means the positions passed to click handlers
						// refer to the filtered list.
						displayedProducts = (ArrayList<PartnerProduct>) results.values;
						notifyDataSetChanged();
					}
				};
			}
			return filter;
		}
		/**
		 * Looks up each cell's views once and tints the rating bar's layered star drawable when
		 * the holder is created, not on every bind.
		 */
		public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public final OnProductClickListener clickListener;
			public ImageView imageView;
			public TextView nameView;
			public TextView priceView;
			public TextView pointsView, feedbackCountView, salesView;
			public AppCompatRatingBar ratingBar;
			public ProductViewHolder(View itemView, OnProductClickListener clickListener) {
				super(itemView);
				nameView = (TextView) itemView.findViewById(R.id.tv_pname);
				priceView = (TextView) itemView.findViewById(R.id.tv_price);
				pointsView = (TextView) itemView.findViewById(R.id.tv_points);
				ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rb_product);
				LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
				// The partial and full star layers get the star colour; the empty layer keeps its
				// own, so empty stars stay apart from filled ones.
				stars.getDrawable(2).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP); // Full star
				stars.getDrawable(1).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP); // Interm
				stars.getDrawable(0).clearColorFilter(); // empty

				imageView = (ImageView) itemView.findViewById(R.id.img_product);
				feedbackCountView = (TextView) itemView.findViewById(R.id.tv_feedbacknb);
				salesView = (TextView) itemView.findViewById(R.id.sales_pr);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
			}
			public TextView getNameView() {
				return nameView;
			}
			public TextView getPriceView() {
				return priceView;
			}
			public AppCompatRatingBar getRatingBar() {
				return ratingBar;
			}
			public TextView getSalesView() {
				return salesView;
			}
			public TextView getPointsView() {
				return pointsView;
			}
			public TextView getFeedbackCountView() {
				return feedbackCountView;
			}
			public ImageView getImageView() {
				return imageView;
			}
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				// The position is read at click time so it matches the current displayed list.
				clickListener.onProductClick(v, getAdapterPosition());
			}
		}
	}
	/**
	 * Arguments are username, password and authentication type as a string; onPreExecute shows the
	 * processing dialog, doInBackground pays and confirms off the UI thread, and onPostExecute
	 * opens the ticket or shows the error.
	 */
	public class PurchaseTask extends AsyncTask<String, Void, Boolean> {
        public String username;
        public String password;
        public int authenticationType;

		@Override
        public Boolean doInBackground(String... data) {
            try {
                username = data[0];
                password = data[1];
                try {
                    // The password is encrypted before any call; an InvalidInputException ends the
                    // task with false, and the error dialog then shows resultStatus detail.
                    password = Encryptor.getInstance().encrypt(password);
                } catch (InvalidInputException e) {
                    return false;
                }
				authenticationType = Integer.parseInt(data[2]);
				Place2 pl = new Place2();
				// One Place2 carries the chosen wallet id and the sales price and is turned into
				// the payment XML.
				pl.setEndTime(wallets.get(selectedIndex).walletId); // wallet id
				pl.setAccuracy(1);
				pl.setLatitude(selectedProduct.SALES_PRICE); // price
				pl.setLongitude(selectedProduct.SALES_PRICE); // price
				ArrayList<Place2> proofs = new ArrayList<>();
				proofs.add(pl);
				String paymentXML = AppUtils.buildPaymentXml(proofs);
				VivaAppManager vAppManager = VivaAppManager.getInstance(context);
				// Quantity 1 is paid at the sales price; payProduct receives giftSession,
				// paymentInfo, paymentSession, couponCode and resultStatus, and the calls below
				// read them back.
				boolean approved = vAppManager.payProduct(username, password, authenticationType, selectedProduct.PRODUCT_ID, 1, selectedProduct.SALES_PRICE, UserSession.getUserId(context), basketItems, paymentXML, "","", giftSession, paymentInfo, paymentSession
																,couponCode, resultStatus);
				if (approved) {
					// The transaction id is read from paymentInfo after payProduct, and a ticket
					// is stored locally with final argument 2 before confirmation; onPostExecute
					// later updates it with final argument 1.
					String transactionID = getPaymentInfo(ProductsListActivity.this).getText();
					Transaction2 ticket = Transaction2.createVoucher(transactionID, selectedProduct.PRODUCT_NAME, 1, selectedProduct.SALES_PRICE, selectedProduct.SALES_PRICE, getWalletInfo(ProductsListActivity.this).getText(), getOrderInfo(ProductsListActivity.this).getText(),
							getAccountInfo(ProductsListActivity.this).getValue(), getLastUpdated(ProductsListActivity.this), getTotalPrice(ProductsListActivity.this).getDecimal(), 2);
					VivaAppManager.getInstance(context).insertLocalObject(ticket);
					int nbTries = 0;
					// Up to three fetchPayment calls: success returns true, result codes 192, 99,
					// 98 or 88 try again, and any other failure stops. Codes 99, 99, 99 make three
					// calls and return false.
					while (nbTries < 3) {
						if (VivaAppManager.getInstance(context).fetchPayment(username, password, getPaymentInfo(ProductsListActivity.this).getText(), getPaymentInfo(ProductsListActivity.this), getTaxSession(ProductsListActivity.this)
								, getGiftSession(ProductsListActivity.this), getShippingAddress(ProductsListActivity.this), getCardHolder(ProductsListActivity.this), getCardCvv(ProductsListActivity.this)
								, getGiftMessage(ProductsListActivity.this), getDiscountSession(ProductsListActivity.this), getShippingSession(ProductsListActivity.this), getDiscountCode(ProductsListActivity.this)
								, getTotalPrice(ProductsListActivity.this), getCouponCode(ProductsListActivity.this), getLastUpdated(ProductsListActivity.this), getBillingAddress(ProductsListActivity.this)
								, getWalletInfo(ProductsListActivity.this), getGiftRecipient(ProductsListActivity.this), getOrderInfo(ProductsListActivity.this), getAccountInfo(ProductsListActivity.this)
								, getCartSummary(ProductsListActivity.this), getResultStatus(ProductsListActivity.this))) {
							return true;
						}
						if (getResultStatus(ProductsListActivity.this).getCode() == 192 || getResultStatus(ProductsListActivity.this).getCode() == 99 || getResultStatus(ProductsListActivity.this).getCode() == 98 || getResultStatus(ProductsListActivity.this).getCode() == 88) {
							nbTries++; // try again
							continue;
						}
						break;
					}
				}
                return false;
            }
            catch (Exception e) {
            }
            return false;
		}

		@Override
		public void onPostExecute(Boolean paymentSuccessful) {
			super.onPostExecute(paymentSuccessful);
			// Dismisses the dialog that onPreExecute stored in the shared field.
			processingDialog.dismiss();
			if (paymentSuccessful) {
				String transactionID = getPaymentInfo(ProductsListActivity.this).getText();
				Transaction2 ticket = Transaction2.createVoucher(transactionID, selectedProduct.PRODUCT_NAME, 1, selectedProduct.SALES_PRICE, selectedProduct.SALES_PRICE, getWalletInfo(ProductsListActivity.this).getText(), getOrderInfo(ProductsListActivity.this).getText(),
						getAccountInfo(ProductsListActivity.this).getValue(), getLastUpdated(ProductsListActivity.this), getTotalPrice(ProductsListActivity.this).getDecimal(), 1);
				VivaAppManager.getInstance(context).updateLocalObject(ticket);
				startActivity(new Intent(context, TicketActivity.class).putExtra("_id", ticket).putExtra("FromCatalogue", true));
			}
			else {
				AlertDialog.Builder buc = new AlertDialog.Builder(context);
				buc.setTitle(R.string.error);
				buc.setMessage(getResultStatus(ProductsListActivity.this).getDetail());
				buc.setPositiveButton(R.string.ok, null);
				buc.show();
			}
        }

        @Override
        public void onPreExecute() {
			processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
			super.onPreExecute();
        }
	}
}
