/*
 * Runs the checkout screen for a single product or a basket of products. It groups the cart by
 * cart name into a RecyclerView, and lets the user set quantities, a shipping address, a shipping
 * company per product and a wallet, keeping the totals in step as these change. Address, price,
 * shipping-quote and wallet lookups run in callbacks or on background threads and report back on
 * the UI thread, where they update the shared cart list and call updateTotals. Checkout must first
 * pass validateCheckout. The order is then sent either directly or after a local login, and the
 * selected wallet's custom data picks the payment flow that follows. Every successful payment path
 * ends in placeOrder, which builds the order summary, clears bought basket items and sends
 * split-bill requests when needed, then opens the order details screen.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LongSparseArray;
import java.util.HashMap;
import androidx.core.content.ContextCompat;
import app.image.ImageLoaderHolder;
import retrofit2.Response;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.OrderXmlWriter;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.PaymentResponse;
import com.quadatro.viva.model.ProductDetails;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.model.ShippingCompany;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactEntry;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.ProductOrder;
import com.quadatro.viva.objects.Shipment;
import com.quadatro.viva.objects.ShippingInfo;
import com.quadatro.viva.objects.TimeWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the checkout button and the change-address button, both
 * dispatched by view id in onClick; every other view gets its own listener in onCreate,
 * setupListeners or the adapter.
 */
public class ProductCheckoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used from callbacks and background threads for dialogs,
     * toasts, intents and repository lookups; it is null until onCreate runs.
     */
    private Context context;
    public ActionBar actionBar;

    private ProgressBar progressBar;
    public LinearLayout mainLayout;
    private RobotoTextView productsCountText;
    private AppCompatCheckBox selectAllCheckBox;
    public RecyclerView cartRecyclerView;
    public LinearLayout optionsLayout;
    public LinearLayout deliveryOptionsLayout;
    public RelativeLayout deliveryOptionsHeader;
    private ImageButton deliveryOptionsMoreButton;
    private RobotoTextView deliveryOptionsSummary;
    private LinearLayout deliveryOptionsDetails;
    public RobotoTextView shipToText;
    private Button changeAddressButton;
    private RobotoTextView addressNameText;
    public RobotoTextView addressDescText;
    public LinearLayout shipmentLayout;
    public RelativeLayout shipmentHeader;
    private ImageButton shipmentMoreButton;
    private RobotoTextView shipmentSummary;
    private LinearLayout shipmentDetails;
    public LinearLayout deliveryTimeLayout;
    public RelativeLayout deliveryTimeHeader;
    private ImageButton deliveryTimeMoreButton;
    private RobotoTextView deliveryTimeSummary;
    private LinearLayout deliveryTimeDetails;

    public LinearLayout payMethodLayout;
    public RelativeLayout payMethodHeader;
    private ImageButton payMethodMoreButton;
    private RobotoTextView payMethodSummary;
    private LinearLayout payMethodDetails;

    private LinearLayout payMethodOptions;
    public FrameLayout payMethodFooter;
    private AppCompatButton payMethodToggle;

    private AppCompatCheckBox splitBillCheckBox;
    public LinearLayout totalsLayout;
    public RobotoTextView subTotalText;
    public RobotoTextView shipCostText;
    public RobotoTextView totalText;
    public AppCompatButton checkoutButton;

    /**
     * Read from the "Country" extra in onCreate; its Id goes into the address, price and
     * address-list requests, and its MallId into the price request.
     */
    public AddressCountry country;
    /**
     * Filled only when the screen is not opened from the basket, in which case it is the single
     * entry onCreate puts into cartProducts before grouping.
     */
    public OrderItem singleCartProduct;

    private ShippingAddres selectedAddress;

    /**
     * Wallets offered as payment options; showPaymentOptions draws them, the two move helpers
     * reorder them in place, and validateCheckout refuses to continue while the list is null or
     * empty.
     */
    public List<WalletBalance> walletOptions;
    /**
     * Wallet picked by the radio rows in showPaymentOptions. A BehaviourId of 2 sends the order
     * without the local login and marks payment groups differently in buildPaymentGroups, and
     * WalletCustomData picks the payment flow once the order is accepted.
     */
    public WalletBalance selectedWallet;

    /**
     * Created in onCreate with the pattern #.##, so prices show up to two decimals and drop
     * trailing zeros: 16.50 shows as 16.5 and 3.456 as 3.46.
     */
    private DecimalFormat priceFormat;

    /**
     * Working cart, shared by reference with the adapter after refreshCart. Once grouped it holds
     * header items with id -1, each followed by the products of that cart name, so every loop that
     * means products skips negative ids.
     */
    private ArrayList<OrderItem> cartProducts;
    /**
     * Rebuilt by buildSelectedItems from the enabled products; validateCheckout treats an empty
     * list as nothing selected.
     */
    private ArrayList<TimeWindow> selectedItems;
    /**
     * Null means the addresses have not arrived yet and makes validateCheckout start another load;
     * an empty list means the user has none and blocks checkout with a prompt to create one.
     */
    private ArrayList<ShippingAddres> addresses;
    /**
     * Filled from paymentResult after sendOrder; only the first id is passed on to the payment and
     * order screens.
     */
    public ArrayList<String> paymentIds;

    /**
     * Contacts returned by SplitBillActivity. They are reset to null when the split-bill box is
     * unchecked, and placeOrder sends a request to each one except the current user.
     */
    private ArrayList<ContactEntry> billContacts;

    /**
     * These holders are handed to sendOrder, and afterwards the UI code reads the reference text,
     * the decimal amount, the payment ids and the error detail from them.
     */
    public AmountHolder pointsRequest = new AmountHolder();
    public AmountHolder taxRequest = new AmountHolder();
    public AmountHolder discountRequest = new AmountHolder();
    public ErrorHolder apiError = new ErrorHolder();
    public ValueHolder cartItemsResult = new ValueHolder();
    public ValueHolder paymentResult = new ValueHolder();
    public AmountHolder shippingFeeRequest = new AmountHolder();
    public AmountHolder couponRequest = new AmountHolder();
    public AmountHolder installmentRequest = new AmountHolder();
    public AmountHolder surchargeRequest = new AmountHolder();
    public AmountHolder adjustmentRequest = new AmountHolder();
    public TransactionHolder referenceHolder = new TransactionHolder();
    public AmountHolder amountHolder = new AmountHolder();

    /**
     * Shared by processCheckout, requestPayment, initiatePayment and PaymentTask; each show
     * replaces the reference, and each completion dismisses whichever dialog it points to at that
     * moment.
     */
    private ProgressDialog loadingDialog;
    public boolean isLoading = false;
    private CartAdapter cartAdapter;

    /**
     * True when opened with a "FromBasket" extra; the cart then comes from the "CartProducts"
     * list, and placeOrder removes the bought items from the stored basket.
     */
    public boolean fromBasket = false;

    /**
     * Its shippingId keys rateCache in findShippingRate, and its description fills the shipment
     * summary when that section collapses; while it is null the summary reads nothing selected.
     */
    private ShippingInfo selectedShippingMethod;

    /**
     * Pattern ###.# keeps at most one decimal, so 12.34 becomes 12.3 and 4.0 becomes 4; used for
     * shipping rates, delivery times and the order summary lines.
     */
    public DecimalFormat rateFormat = new DecimalFormat("###.#");

    /**
     * Maps a shipping method id to a list of Shipment entries; findShippingRate casts the stored
     * value back to that list.
     */
    public LongSparseArray rateCache;
    /**
     * Last total computed by updateTotals (subtotal plus shipping); passed to SplitBillActivity as
     * the bill amount.
     */
    public double totalAmount = 0;
    /**
     * Selects which repository and app-manager instance serve the requests. onCreate replaces it
     * from the "EnvironmentKey" extra and falls back to VIVA when that is empty; only VIVA reads
     * the account id from preferences.
     */
    private String environmentKey = "VIVA";
    private boolean shipmentLocked = false;
    /**
     * When it equals 2, buildPaymentGroups seeds each new payment group with the cached shipping
     * rate of its first product.
     */
    public int checkoutMode;
    /**
     * Written by the background thread in processCheckout and read by the UI runnable that thread
     * posts afterwards.
     */
    public boolean orderPlaced;
    /**
     * Read from the "HighlightedCategoryType" extra (default -1) when opened from the basket; a
     * value of 2 makes deletes and completed orders use removeAddressFromList instead of
     * removeProduct.
     */
    public int highlightedCategory;

    /**
     * Rebuilds selectedItems with one TimeWindow per enabled product: the product id as start
     * time, its quantity (the rating field) as progress and -1 as end time. Headers are skipped.
     * When the cart is empty the previous list is kept, so callers see whatever was there before.
     */
    public void buildSelectedItems() {
        if (cartProducts.size() > 0) {
            selectedItems = new ArrayList<>();
            TimeWindow item;
            for (OrderItem cartItem : cartProducts) {
                if (cartItem.getId() == -1L) {
                    continue;
                }
                if (cartItem.isEnabled()) {
                    item = new TimeWindow();
                    item.setStartTime(cartItem.getId());
                    item.setProgress(cartItem.getRating());
                    item.setEndTime(-1L);
                    selectedItems.add(item);
                }
            }
        }
    }

    public final ArrayList<OrderItem> getSelectedProducts() {
        return filterCartProducts(true);
    }

    public final ArrayList<OrderItem> getAllCartProducts() {
        return filterCartProducts(false);
    }

    /**
     * Returns products without the negative-id headers, optionally only the enabled ones. It
     * returns null rather than an empty list when the cart is null or empty. For [header, A
     * enabled, B disabled], selected=true gives [A] and selected=false gives [A, B].
     */
    public final ArrayList<OrderItem> filterCartProducts(boolean selected) {
        ArrayList<OrderItem> items = null;

        if (cartProducts != null && cartProducts.size() != 0) {
            items = new ArrayList<>();
            for (OrderItem item : cartProducts) {
                if (item.getId() < 0 ||
                        selected && !item.isEnabled()) {
                    continue;
                }

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Reads the currency code from the description of the second entry, which is the first product
     * of the first group; this is the same field appended after prices elsewhere. USD is returned
     * only when the cart is null or empty.
     */
    private String getCurrencyCode() {
        String code = "USD";
        if(cartProducts != null && cartProducts.size() > 0){
             // index 0 holds the group header
             code = cartProducts.get(1).getDescription();
        }
        return code;
    }

    /**
     * Asks the repository for the product's details at the new quantity and shows the toolbar
     * progress bar meanwhile, which also blocks selection and quantity clicks until the reply. On
     * 200 the first result's TTC becomes the item's rate and TTC_DisplayCurrency its discount,
     * which is the price shown in the row and summed by updateTotals; any other status changes
     * nothing.
     */
    private synchronized void refreshProductPrice(long productId, String quantity, final int position) {
        progressBar.setVisibility(View.VISIBLE);
        Currency currency = AppPreferences.getInstance(context).getCurrency();
        String currencyId = currency != null ? String.valueOf(currency.Id) : null;

        VivaRepository.getInstanceForEnvironment(context, environmentKey).getProductDetails(country.MallId, country.Id,
                currencyId,
                String.valueOf(productId),
                quantity,
                new VivaRepository.ResultCallback2<ArrayList<ProductDetails>>() {
                    @Override
                    public void onResponse(int statusCode, ArrayList<ProductDetails> response) {
                        // Replies can arrive after the screen has started closing; returning early
                        // keeps the callback from touching the views and cart data of a finishing
                        // activity.
                        if (isFinishing()) {
                            return;
                        }

                        if (statusCode == 200) {
                            // position was captured when the button was pressed; the callback
                            // reads the entry at that index in cartProducts, which the adapter
                            // shares.
                            OrderItem item = cartProducts.get(position);
                            item.setRate(response.get(0).TTC);
                            item.setDiscount(response.get(0).TTC_DisplayCurrency);
                            cartAdapter.notifyItemChanged(position);
                            updateTotals();
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (isFinishing()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Counts products only, not the group headers, for the products-in-cart label; returns 0 when
     * the cart is empty.
     */
    private int countCartItems() {
        int count = 0;

        ArrayList<OrderItem> cartProducts = getAllCartProducts();
        if (cartProducts != null) {
            count = cartProducts.size();
        }
        return count;
    }

    /**
     * Loads the user's addresses for the country and picks the one flagged as default, or the
     * first when none is flagged. The chosen address then drives the shipping quotes; an empty
     * list switches the button to adding a new address.
     */
    public final void loadShippingAddresses() {
        progressBar.setVisibility(View.VISIBLE);
        VivaRepository.getInstanceForEnvironment(context, environmentKey).getShippingAddresses(country.Id,
                new VivaRepository.ResultCallback2<ArrayList<ShippingAddres>>() {
                    @Override
                    public void onResponse(int statusCode, ArrayList<ShippingAddres> response) {
                        if (isFinishing()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                        if (statusCode == 200) {
                            int index = 0;
                            addresses = response;
                            if (response.size() > 0) {
                                for (int x = 0; x < addresses.size(); x++) {
                                    // IS_DEFAULT equal to T, case ignored, marks the default; the
                                    // first match wins, and index stays 0 when there is none.
                                    if (addresses.get(x).IS_DEFAULT.equalsIgnoreCase("T")) {
                                        index = x;
                                        break;
                                    }
                                }

                                selectedAddress = addresses.get(index);
                                // The quote request uses this address id, so every product gets
                                // companies for the new destination; the labels are filled
                                // afterwards.
                                applyAddressId(selectedAddress.DEST_ADDRESS_ID);
                                loadShippingOptions(String.valueOf(selectedAddress.DEST_ADDRESS_ID));
                                showSelectedAddress();
                                changeAddressButton.setText(R.string.change_address);
                            } else {
                                changeAddressButton.setText(R.string.msg_add_new_address);
                                Toast.makeText(ProductCheckoutActivity.this, R.string.title_create_address, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ProductCheckoutActivity.this, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (isFinishing()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ProductCheckoutActivity.this, R.string.operationfailed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the caption as the name and a three-line description: the recipient, then country,
     * state, city and street joined by commas, then the phone number. Empty fields still leave
     * their commas.
     */
    private void showSelectedAddress() {
        addressNameText.setText(selectedAddress.CAPTION);
        String address = selectedAddress.RECEIPIENT_NAME + ",\n" + selectedAddress.COUNTRY_NAME +
                ","+selectedAddress.STATE+","+selectedAddress.CITY + "," + selectedAddress.STREET + ",\n" + selectedAddress.PHONE_NB;
        addressDescText.setText(address);
    }

    private void applyAddressId(long addressId) {}

    /**
     * Empties both address labels, used when the returned address list is empty; the ship-to
     * summary then reads nothing selected.
     */
    public final void clearAddressLabels() {
        addressNameText.setText("");
        addressDescText.setText("");
    }

    /**
     * Fetches shipping quotes for every product on a background thread, one blocking request at a
     * time, and stores the returned companies on each product. Afterwards the adapter rebinds,
     * which records a default company for products that have none, and the totals are recomputed.
     * The progress bar stays visible throughout, which blocks selection and quantity clicks.
     */
    private void loadShippingOptions(final String addressId) {
        progressBar.setVisibility(View.VISIBLE);
        buildSelectedItems();
        if (cartProducts.size() == 0) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The copy only protects the loop from changes to the list itself; it holds the same
        // OrderItem objects, so the companies set here show up in the adapter's items.
        final ArrayList<OrderItem> products = new ArrayList<>(cartProducts);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = ProductCheckoutActivity.this;

                try {
                    Currency currency;
                    for (OrderItem product : products) {
                        if (product.getId() == -1L) {
                            continue;
                        }
                        currency = AppPreferences.getInstance(context).getCurrency();
                        String currencyId = currency != null ? String.valueOf(currency.Id) : null;

                        // The quantity is truncated to a whole number for the quote, so 2.0 and
                        // 2.5 are both sent as 2; the last three arguments are null.
                        Response shippingResponse = VivaRepository.getInstance(context).getShippingQuotes(String.valueOf(product.getId()), String.valueOf((int) product.getRating()), addressId, currencyId, null, null, null).execute();

                        // A non-success reply leaves that product's previous companies in place
                        // and does not stop the loop.
                        if (shippingResponse.isSuccessful()) {
                            ArrayList<ShippingCompany> shippingCompanies = (ArrayList<ShippingCompany>) shippingResponse.body();
                            product.setShippingCompanies(shippingCompanies);
                            product.setSortOrder(0);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cartAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            // Rebinding calls selectShippingCompany for rows without a recorded
                            // company, and updateTotals reads those ids through
                            // getCartItemShippingRate, so the totals run one second after the
                            // rebind is requested instead of right away.
                            progressBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateTotals();
                                }
                            }, 1000);
                        }
                    });
                } catch (Exception e) {
                    // Any exception ends the loop early. Products not reached keep their earlier
                    // companies, and the screen is refreshed and totals recomputed at once.
                    e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cartAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            updateTotals();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Linear search by company id; returns null when none matches. The list itself must not be
     * null.
     */
    public final ShippingCompany findShippingCompany(ArrayList<ShippingCompany> companies, long itemId) {
        for (ShippingCompany sc : companies) {
            if (sc.Id == itemId) {
                return sc;
            }
        }

        return null;
    }

    /**
     * Looks up the cached shipments for the selected shipping method and returns the destLng of
     * the one whose updatedAt equals the product id; returns 0 when the method has no cached
     * entries or none matches.
     */
    public final double findShippingRate(long productId) {
        ArrayList<Shipment> rates = (ArrayList<Shipment>) rateCache.get(selectedShippingMethod.shippingId);
        if (rates != null && rates.size() > 0) {
            for (Shipment shipment : rates) {
                if (shipment.updatedAt == productId) {
                    return shipment.destLng;
                }
            }
        }
        return 0;
    }

    /**
     * createdAt holds the shipping company id recorded by selectShippingCompany. This returns that
     * company's Rate, or 0 when the product has no companies or the recorded id is not among them.
     * With companies at rates 5 and 8 and createdAt set to the second, the result is 8.
     */
    public final double getCartItemShippingRate(OrderItem cartItem) {
        ArrayList<ShippingCompany> scList = cartItem.getShippingCompanies();
        if (scList != null && scList.size() > 0) {
            for (ShippingCompany sc : scList) {
                if (sc.Id == cartItem.getCreatedAt()) {
                    return sc.Rate;
                }
            }
        }

        return 0;
    }

    /**
     * Starts WalletBalanceLoader on a new thread with this activity; showProgress only decides
     * whether the toolbar progress bar is shown first.
     */
    public void loadWallets(boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }

        WalletBalanceLoader walletTask = new WalletBalanceLoader(this, showProgress);
        new Thread(walletTask).start();
    }


    /**
     * Groups the selected products by timestamp into one payment entry each, summing price and
     * shipping into latitude and longitude. The selected wallet must be set, because each new
     * group reads its BehaviourId.
     */
    private ArrayList<Place2> buildPaymentGroups() {
        Place2 order;
        HashMap<Long, Place2> orders = new HashMap<>();

        for (OrderItem cartProduct : getSelectedProducts()) {
            if (!orders.containsKey(cartProduct.getTimestamp())) {
                order = new Place2();
                // BehaviourId 2 sets priority and accuracy to 2 and records no wallet id; any
                // other behaviour records the wallet id as end time with accuracy 1.
                if (selectedWallet.BehaviourId == 2) {
                    order.setPriority(2);
                    order.setAccuracy(2);
                } else {
                    order.setEndTime(selectedWallet.WalletId);
                    order.setAccuracy(1);
                }
                order.setStartTime(cartProduct.getTimestamp());

                if (checkoutMode == 2) {
                    order.setLongitude(findShippingRate(cartProduct.getId()));
                }
            } else {
                order = orders.get(cartProduct.getTimestamp());
            }

            // Adds this product's rate, its fee times quantity and its chosen shipping rate to the
            // group's running longitude, and stores the result in both coordinates. For rate 10,
            // fee 2, quantity 3 and shipping 5 on a group at 0, the group becomes 21; a second
            // product with the same timestamp adds on top.
            double total = order.longitude + (cartProduct.getRate() + (cartProduct.getFee() * cartProduct.getRating())) + getCartItemShippingRate(cartProduct);
            order.setLatitude(total);
            order.setLongitude(total);
            orders.put(cartProduct.getTimestamp(), order);
        }

        return new ArrayList<>(orders.values());
    }

    /**
     * Package-level accessors that let same-package classes, such as WalletBalanceLoader which
     * receives this activity, reach its private fields and methods.
     */
    static Context getContext(ProductCheckoutActivity activity) {
        return activity.context;
    }

    static LinearLayout getPayMethodOptions(ProductCheckoutActivity activity) {
        return activity.payMethodOptions;
    }

    static AppCompatButton getPayMethodToggle(ProductCheckoutActivity activity) {
        return activity.payMethodToggle;
    }

    static ProgressBar getProgressBar(ProductCheckoutActivity activity) {
        return activity.progressBar;
    }

    /**
     * moveSelectedItem true draws every wallet; false limits the list to the first five.
     */
    static void invokeShowPaymentOptions(ProductCheckoutActivity activity, boolean moveSelectedItem) {
        activity.showPaymentOptions(moveSelectedItem);
    }

    static void invokeMoveSelectedWalletToTop(ProductCheckoutActivity activity) {
        activity.moveSelectedWalletToTop();
    }

    // Puts the selected wallet first, so the collapsed list of five still shows it.
    private void moveSelectedWalletToTop() {
        // Matching is by WalletId. Without a selected wallet or list, or when the id is absent,
        // the order stays as it is.
        if (selectedWallet == null || walletOptions == null) {
            return;
        }
        for (int i = 0; i < walletOptions.size(); i++) {
            if (walletOptions.get(i).WalletId == selectedWallet.WalletId) {
                walletOptions.add(0, walletOptions.remove(i));
                return;
            }
        }
    }

    /**
     * Rebuilds the wallet rows from walletOptions and expands the payment section. Nothing happens
     * when there are no wallets, so any old rows stay.
     */
    private void showPaymentOptions(boolean moveSelectedItem) {
        if (walletOptions == null || walletOptions.size() == 0) {
            return;
        }

        payMethodOptions.removeAllViews();

        WalletBalance option;
        View row;
        RobotoTextView title;
        RobotoTextView description;
        RobotoTextView cost;
        AppCompatRadioButton check;
        int size = walletOptions.size();

        // With false and six wallets only the first five rows are drawn; with five or fewer, all
        // are drawn either way.
        if (!moveSelectedItem && walletOptions.size() >= 5) {
            size = 5;
        }

        for (int x = 0; x < size; x++) {

            option = walletOptions.get(x);
            row = getLayoutInflater().inflate(R.layout.product_checkout_options_row, null);
            row.setTag(option);

            title = (RobotoTextView) row.findViewById(R.id.rtvOptionName);
            check = (AppCompatRadioButton) row.findViewById(R.id.rbOption);
            description = (RobotoTextView) row.findViewById(R.id.rtvOptionDesc);
            cost = (RobotoTextView) row.findViewById(R.id.rtvOptionCost);

            // Wallets with a positive id show their available balance and currency in brackets
            // after the name, a balance of 12.5 appearing as 12.5; others show the name alone.
            if (option.WalletId > 0) {
                title.setText(TextUtils.concat(option.WalletName, " (", priceFormat.format(option.AvailableBalance),
                        " ", option.Currency, ")"));
            } else {
                title.setText(option.WalletName);
            }

            // The radio button carries the wallet id, which the click listener compares against
            // each row's WalletBalance tag.
            check.setTag(option.WalletId);
            description.setVisibility(View.GONE);
            cost.setVisibility(View.GONE);

            if (selectedWallet != null && option.WalletId == selectedWallet.WalletId) {
                check.setChecked(true);
            }

            // The rows sit in a plain LinearLayout, not a RadioGroup. The listener therefore walks
            // every row, makes the one whose wallet id matches the clicked button selectedWallet,
            // and unchecks the others itself. Totals are not recomputed here.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletBalance wallet;
                    AppCompatRadioButton check;

                    for (int i = 0; i < payMethodOptions.getChildCount(); i++) {
                        View child = payMethodOptions.getChildAt(i);
                        if (child.getTag() == null || !(child.getTag() instanceof WalletBalance)) {
                            continue;
                        }

                        wallet = (WalletBalance) child.getTag();
                        if (wallet.WalletId == (long) v.getTag()) {
                            selectedWallet = wallet;
                        } else {
                            check = (AppCompatRadioButton) child.findViewById(R.id.rbOption);
                            check.setChecked(false);
                        }
                    }
                }
            });

            payMethodOptions.addView(row);
        }

        // Any drawn row expands the section: the arrow turns to 0 degrees, the summary is hidden,
        // and the details and load-more footer are shown.
        if (payMethodOptions.getChildCount() > 0) {
            payMethodMoreButton.setRotation(0);
            payMethodSummary.setText("");
            payMethodSummary.setVisibility(View.GONE);
            payMethodDetails.setVisibility(View.VISIBLE);
            payMethodFooter.setVisibility(View.VISIBLE);
        } else {
            selectedWallet = null;
            payMethodMoreButton.setRotation(180);
            payMethodSummary.setText(R.string.msg_nothing_selected);
            payMethodDetails.setVisibility(View.GONE);
            payMethodFooter.setVisibility(View.GONE);
            payMethodSummary.setVisibility(View.VISIBLE);
        }
    }

    // Moves the selected wallet into the first five shown options when it lies further down the list.
    private void moveSelectedWalletIntoView() {
        if (selectedWallet == null || walletOptions == null || walletOptions.size() == 0) {
            return;
        }

        Iterator<WalletBalance> iterator = walletOptions.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            WalletBalance wallet = iterator.next();
            if (wallet.WalletId == selectedWallet.WalletId) {
                // Only a wallet beyond the first five moves, and it is placed at index 2. A wallet
                // found at index 7 is removed and reinserted third, so the five-row list shows it;
                // one at index 3 stays put.
                if (index > 4) {
                    iterator.remove();
                    walletOptions.add(2, wallet);
                }
                return;
            }
            index++;
        }
    }

    /**
     * Draws one radio row per shipping company into the product's row layout, showing the cost or
     * free shipping and the delivery range, and keeps the product's recorded company checked. It
     * runs on every bind, so the rows are rebuilt each time the item is rebound.
     */
    private void showShippingOptions(final long productId, final long currentId, final LinearLayout layout, final ArrayList<ShippingCompany> shippingMethods) {

        layout.removeAllViews();

        View row;
        RobotoTextView title;
        RobotoTextView description;
        RobotoTextView cost;
        AppCompatRadioButton check;
        // True when the recorded id is among these companies; then no fallback choice is made
        // below.
        boolean selected = findShippingCompany(shippingMethods, currentId) != null;
        for (final ShippingCompany option : shippingMethods) {
            row = getLayoutInflater().inflate(R.layout.product_checkout_options_row, null);
            row.setTag(option);

            title = (RobotoTextView) row.findViewById(R.id.rtvOptionName);
            check = (AppCompatRadioButton) row.findViewById(R.id.rbOption);
            description = (RobotoTextView) row.findViewById(R.id.rtvOptionDesc);
            cost = (RobotoTextView) row.findViewById(R.id.rtvOptionCost);

            // The recorded company stays checked when the rows are rebuilt; otherwise the first
            // company is checked and recorded, so every product with options always has a
            // shipping id in createdAt after binding.
            if (option.Id == currentId) {
                check.setChecked(true);
            } else if (!selected) {
                selected = true;
                check.setChecked(true);
                selectShippingCompany(productId, option.Id);
            }
            title.setText(option.Name);
            String shippingCost;
            // A rate of 0 or less shows the free-shipping text instead of an amount.
            if(option.Rate > 0) {
                shippingCost = rateFormat.format(option.Rate) + " " + option.RateCurrency;
            } else {
                shippingCost = getString(R.string.msg_free_shipping);
            }

            description.setText(getString(R.string.shipping_details,
                    shippingCost, rateFormat.format(option.DeliveryTimeMin), rateFormat.format(option.DeliveryTimeMax), option.DeliveryTimeUnit));
            cost.setVisibility(View.GONE);

            // Unchecks every other company row in this layout, records the tapped company on the
            // product by its id, and recomputes totals so the shipping cost follows the choice.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShippingCompany shippingOption;
                    AppCompatRadioButton check;

                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View child = layout.getChildAt(i);
                        if (child.getTag() == null || !(child.getTag() instanceof ShippingCompany)) {
                            continue;
                        }

                        shippingOption = (ShippingCompany) child.getTag();
                        if (shippingOption.Id != option.Id) {
                            check = (AppCompatRadioButton) child.findViewById(R.id.rbOption);
                            check.setChecked(false);
                        }
                    }

                    selectShippingCompany(productId, option.Id);
                    updateTotals();
                }
            });

            layout.addView(row);
        }
    }

    public final void initCart() {
        refreshCart();
    }

    /**
     * Fails as soon as any selected product has createdAt 0, which means no shipping company was
     * recorded for it.
     */
    public final boolean hasAllProductsAvailable() {
        boolean result = true;
        ArrayList<OrderItem> cartProducts = getSelectedProducts();
        for (OrderItem cartItem : cartProducts) {
            if (cartItem.getCreatedAt() == 0) {
                return false;
            }
        }
        return result;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: wallets loaded, addresses
     * loaded and non-empty, at least one product selected, every selected product with a shipping
     * company, and a full account. Missing wallets or addresses also start a reload, so a later
     * tap can pass.
     */
    private boolean validateCheckout() {
        if (walletOptions == null || walletOptions.size() == 0) {
            loadWallets(true);
            Toast.makeText(this, R.string.msg_no_wallet_available, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (addresses == null) {
            loadShippingAddresses();
            return false;
        } else {
            if (addresses.size() == 0) {
                Toast.makeText(this, R.string.title_create_address, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        buildSelectedItems();
        if (selectedItems.size() == 0) {
            Toast.makeText(this, R.string.noproductsselected, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!hasAllProductsAvailable()) {
            Toast.makeText(this, R.string.msg_no_shipping_available_for_selected_product, Toast.LENGTH_SHORT).show();
            return false;
        }

        // A non-full account gets a dialog that can open UpgradeAccountActivity under request
        // 8194; onActivityResult has no case for that code, so checkout has to be tapped again
        // afterwards.
        AppPreferences preferences = AppPreferences.getInstance(this);
        if (!preferences.isFullAccount()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.failed);
            builder.setMessage(R.string.upgradeaccount_message);
            builder.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ProductCheckoutActivity.this, UpgradeAccountActivity.class);
                    startActivityForResult(intent, 8194);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return false;
        }

        return true;
    }


    /**
     * Drops the header entries (negative ids) so refreshCart can regroup without stacking a second
     * header over each group.
     */
    public final void removeUnavailableProducts() {
        if (cartProducts == null || cartProducts.size() == 0) {
            return;
        }

        Iterator<OrderItem> iterator = cartProducts.iterator();
        OrderItem cartProduct;
        while (iterator.hasNext()) {
            cartProduct = iterator.next();
            if (cartProduct.getId() < 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Sorting by cart name, ignoring case, puts each cart's products next to each other, which the
     * grouping in refreshCart depends on; null entries compare as equal.
     */
    private void sortCartByName() {
        if (cartProducts == null || cartProducts.size() == 0) {
            return;
        }

        Collections.sort(cartProducts, new Comparator<OrderItem>() {
            @Override
            public int compare(OrderItem first, OrderItem second) {
                if (first == null || second == null) {
                    return 0;
                }
                return first.getMessage().compareToIgnoreCase(second.getMessage());
            }
        });
    }

    /**
     * Regroups the cart into headers and products and hands the result to the adapter. An empty
     * cart, before or after removing the headers, closes the screen.
     */
    public final void refreshCart() {
        if (cartProducts == null || cartProducts.size() == 0) {
            onBackPressed();
            finish();
            return;
        }

        ArrayList<OrderItem> cacheCartItems = new ArrayList<>();
        ArrayList<OrderItem> cartItems = new ArrayList<>();
        removeUnavailableProducts();
        sortCartByName();

        if (cartProducts.size() == 0) {
            onBackPressed();
            finish();
            return;
        }

        // group the products by cart name, each group preceded by a header item
        cacheCartItems.add(cartProducts.get(0));
        OrderItem cartItem;
        OrderItem cachedItem;
        // Each product is compared with the first one in the current group, and a new name flushes
        // the group. Sorted names A, a, B give [header A, A, a, header B, B].
        for (int x = 1; x < cartProducts.size(); x++) {
            cartItem = cartProducts.get(x);
            cachedItem = cacheCartItems.get(0);

            if (!cartItem.getMessage().equalsIgnoreCase(cachedItem.getMessage())) {
                addCartGroup(cacheCartItems, cartItems);
                cacheCartItems.clear();
            }
            cacheCartItems.add(cartItem);
        }

        addCartGroup(cacheCartItems, cartItems);
        // cartProducts now points at the grouped list, and the adapter below is given this same
        // list object.
        cartProducts = cartItems;

        // Posts the label and adapter update to the UI thread; the select-all box ends up checked
        // only when every product is enabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productsCountText.setText(getString(R.string.products_in_cart_count, String.valueOf(countCartItems())));
                cartAdapter.setItems(cartProducts);
                cartAdapter.updateSelectAll();
            }
        });
    }

    /**
     * Sums the selected products' discount price plus fee times quantity as the subtotal, adds
     * each product's chosen shipping rate, and shows all three amounts in the first selected
     * product's currency. For discount 10, fee 2, quantity 3 and shipping rate 5, the lines read
     * 16, 5 and 21. No selection, or a subtotal of 0 or less, hides the totals and leaves
     * totalAmount unchanged.
     */
    private void updateTotals() {
        ArrayList<OrderItem> items = getSelectedProducts();

        if (items == null || items.size() == 0) {
            totalsLayout.setVisibility(View.GONE);
            return;
        }

        double subTotalAmount = 0.0;
        double shippingCost = 0.0;

        for (OrderItem item : items) {
            subTotalAmount += item.getDiscount() + (item.getFee() * item.getRating());
        }

        if (subTotalAmount > 0) {
            // The currency text comes from the first selected product's description, with a
            // leading space.
            String currencyCode = " ".concat(items.get(0).getDescription());

            for (OrderItem cartItem : items) {
                shippingCost += getCartItemShippingRate(cartItem);
            }
            totalAmount = subTotalAmount + shippingCost;
            subTotalText.setText(priceFormat.format(subTotalAmount).concat(currencyCode));
            shipCostText.setText(priceFormat.format(shippingCost).concat(currencyCode));
            totalText.setText(priceFormat.format(totalAmount).concat(currencyCode));
            totalsLayout.setVisibility(View.VISIBLE);
        } else {
            totalsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the extras and finds the views, then groups the cart, wires the listeners, and starts
     * the address and wallet loads. initCart runs before the loads, so the adapter already holds
     * the grouped products when shipping quotes arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_checkout_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        priceFormat = new DecimalFormat("#.##");

        cartProducts = new ArrayList<>();
        selectedItems = new ArrayList<>();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.checkout);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        country = getIntent().getParcelableExtra("Country");
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }

        fromBasket = getIntent().getBooleanExtra("FromBasket", false);

        // From the basket, the intent's list replaces the empty list; if that extra is missing the
        // cart becomes null and refreshCart closes the screen.
        if (fromBasket) {
            cartProducts = getIntent().getParcelableArrayListExtra("CartProducts");
            highlightedCategory = getIntent().getIntExtra("HighlightedCategoryType", -1);
        }else {
            singleCartProduct = getIntent().getParcelableExtra("CartProduct");
            cartProducts.add(singleCartProduct);
        }

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        productsCountText = (RobotoTextView) findViewById(R.id.rtvProductsCount);
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.chkPrdSelectAll);
        cartRecyclerView = (RecyclerView) findViewById(R.id.rvCartProducts);
        optionsLayout = (LinearLayout) findViewById(R.id.llOptions);
        deliveryOptionsLayout = (LinearLayout) findViewById(R.id.llDeliveryOptions);
        deliveryOptionsHeader = (RelativeLayout) findViewById(R.id.rlDeliveryOptionsHeader);
        deliveryOptionsMoreButton = (ImageButton) findViewById(R.id.ibDeliveryOptionsMore);
        deliveryOptionsSummary = (RobotoTextView) findViewById(R.id.rtvDeliveryOptionsDescriptionLess);
        deliveryOptionsDetails = (LinearLayout) findViewById(R.id.llDeliveryOptionsDetails);
        shipToText = (RobotoTextView) findViewById(R.id.rtvShipToAddress);
        changeAddressButton = (Button) findViewById(R.id.btnChangeAddress);
        addressNameText = (RobotoTextView) findViewById(R.id.rtvAddressName);
        addressDescText = (RobotoTextView) findViewById(R.id.rtvAddressDesc);
        shipmentLayout = (LinearLayout) findViewById(R.id.llShipment);
        shipmentHeader = (RelativeLayout) findViewById(R.id.rlShipmentHeader);
        shipmentMoreButton = (ImageButton) findViewById(R.id.ibShipmentMore);
        shipmentSummary = (RobotoTextView) findViewById(R.id.rtvShipmentDescriptionLess);
        shipmentDetails = (LinearLayout) findViewById(R.id.llShipmentDetails);

        deliveryTimeLayout = (LinearLayout) findViewById(R.id.llDeliveryTime);
        deliveryTimeHeader = (RelativeLayout) findViewById(R.id.rlDeliveryTimeHeader);
        deliveryTimeMoreButton = (ImageButton) findViewById(R.id.ibDeliveryTimeMore);
        deliveryTimeSummary = (RobotoTextView) findViewById(R.id.rtvDeliveryTimeDescriptionLess);
        deliveryTimeDetails = (LinearLayout) findViewById(R.id.llDeliveryTimeDetails);

        payMethodLayout = (LinearLayout) findViewById(R.id.llPayMethod);
        payMethodHeader = (RelativeLayout) findViewById(R.id.rlPayMethodHeader);
        payMethodMoreButton = (ImageButton) findViewById(R.id.ibPayMethodMore);
        payMethodSummary = (RobotoTextView) findViewById(R.id.rtvPayMethodDescriptionLess);
        payMethodDetails = (LinearLayout) findViewById(R.id.llPayMethodDetails);

        payMethodOptions = (LinearLayout) findViewById(R.id.llPayMethodDetailsData);
        payMethodFooter = (FrameLayout) findViewById(R.id.flPayMethodDetailsFooter);
        payMethodToggle = (AppCompatButton) findViewById(R.id.btnPayMethodLoadMoreOrLess);

        splitBillCheckBox = (AppCompatCheckBox) findViewById(R.id.chkSplitBill);
        totalsLayout = (LinearLayout) findViewById(R.id.llTotals);
        subTotalText = (RobotoTextView) findViewById(R.id.rtvSubTotal);
        shipCostText = (RobotoTextView) findViewById(R.id.rtvShipCost);
        totalText = (RobotoTextView) findViewById(R.id.rtvTotal);
        checkoutButton = (AppCompatButton) findViewById(R.id.btnCheckout);

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        // Tints the toolbar spinner white. Its visibility doubles as the busy flag that the
        // selection and quantity handlers check.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        checkoutButton.setOnClickListener(this);

        cartAdapter = new CartAdapter(new ArrayList<OrderItem>());
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        cartRecyclerView.setAdapter(cartAdapter);

        // Checking runs validateCheckout and opens SplitBillActivity with the current total and
        // currency under request 136. Unchecking clears the chosen contacts and resets the label.
        splitBillCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (validateCheckout()) {
                        Intent intent = new Intent(ProductCheckoutActivity.this, SplitBillActivity.class);
                        intent.putExtra("BillAmt", totalAmount);
                        intent.putExtra("CurrencyAbbrev", getCurrencyCode());
                        startActivityForResult(intent, 136);
                    }else {
                        // Unchecking here fires this listener again with false, which also clears
                        // billContacts and resets the label.
                        buttonView.setChecked(false);
                    }
                } else {
                    billContacts = null;
                    splitBillCheckBox.setText(R.string.split_bill);
                }
            }
        });

        initCart();
        setupListeners();
        loadShippingAddresses();
        loadWallets(false);
    }

    /**
     * Adds a delete action shown as an icon in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(Menu.NONE, R.id.delete_item, Menu.NONE, R.string.menu_delete);
        item.setIcon(R.drawable.ic_action_delete_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Deleting asks for confirmation first; only the positive button removes the selected
            // products.
            case R.id.delete_item:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.msg_sure_delete_basket_slected_items_confirmation);
                builder.setPositiveButton(R.string.menu_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedProducts();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes every enabled entry from the stored basket and from the working cart, then regroups;
     * when nothing remains, refreshCart closes the screen. In category 2, entries are removed
     * through removeAddressFromList.
     */
    private void deleteSelectedProducts() {
        Iterator<OrderItem> iterator = cartProducts.iterator();
        OrderItem cartItem;
        while (iterator.hasNext()) {
            cartItem = iterator.next();
            if (cartItem.isEnabled()) {
                if (highlightedCategory == 2) {
                    VivaRepository.getInstance(context).removeAddressFromList(environmentKey, cartItem);
                } else {
                    VivaRepository.getInstance(context).removeProduct(environmentKey, cartItem);
                }
                iterator.remove();
            }
        }
        refreshCart();
    }

    /**
     * Wires the select-all box, the four collapsible section arrows and the change-address button.
     */
    public final void setupListeners() {
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the progress bar is visible a request is running, so the click is undone
                // by flipping the box back.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                    return;
                }

                // Headers are skipped, and every product takes the box's new state.
                for (OrderItem cartItem : cartProducts) {
                    if (cartItem.getId() < 0) {
                        continue;
                    }
                    cartItem.setEnabled(selectAllCheckBox.isChecked());
                }
                cartAdapter.notifyDataSetChanged();

                // Selecting all reloads shipping quotes against the chosen address, and that load
                // recomputes totals when it completes. Clearing all empties selectedItems and
                // hides the totals.
                if (selectAllCheckBox.isChecked()) {
                    if (selectedAddress != null) {
                        applyAddressId(selectedAddress.DEST_ADDRESS_ID);
                        loadShippingOptions(String.valueOf(selectedAddress.DEST_ADDRESS_ID));
                    }
                } else {
                    selectedItems = new ArrayList<>();
                    updateTotals();
                }
            }
        });

        // Shared by the four section arrows. It maps the tapped arrow to its summary and detail
        // views and toggles between an expanded body and a one-line summary.
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotoTextView summary = null;
                LinearLayout details = null;
                ImageButton moreButton = null;
                String description = "";
                switch (v.getId()) {
                    case R.id.ibDeliveryOptionsMore:
                        summary = deliveryOptionsSummary;
                        details = deliveryOptionsDetails;
                        moreButton = deliveryOptionsMoreButton;
                        description = !TextUtils.isEmpty(addressNameText.getText().toString()) ? getString(R.string.msg_ship_to_x,
                                addressNameText.getText().toString()) : getString(R.string.msg_nothing_selected);
                        break;

                    case R.id.ibShipmentMore:
                        // While shipmentLocked is true, the shipment section cannot be toggled.
                        if (shipmentLocked) {
                            return;
                        }

                        summary = shipmentSummary;
                        details = shipmentDetails;
                        moreButton = shipmentMoreButton;
                        description = selectedShippingMethod != null ? getString(R.string.msg_ship_via_x, selectedShippingMethod.description) : getString(R.string.msg_nothing_selected);
                        break;

                    case R.id.ibDeliveryTimeMore:
                        summary = deliveryTimeSummary;
                        details = deliveryTimeDetails;
                        moreButton = deliveryTimeMoreButton;
                        description = getString(R.string.msg_nothing_selected);
                        break;

                    case R.id.ibPayMethodMore:
                        summary = payMethodSummary;
                        details = payMethodDetails;
                        moreButton = payMethodMoreButton;
                        description = selectedWallet != null ? selectedWallet.WalletName : getString(R.string.msg_nothing_selected);
                        break;
                }

                if (details == null) {
                    return;
                }

                // Collapsing fills the summary and turns the arrow 180 degrees; expanding clears
                // the summary and turns the arrow back to 0.
                if (details.getVisibility() == View.VISIBLE) {
                    summary.setText(description);
                    details.setVisibility(View.GONE);
                    summary.setVisibility(View.VISIBLE);
                    moreButton.setRotation(180);
                } else {
                    moreButton.setRotation(0);
                    summary.setText("");
                    summary.setVisibility(View.GONE);
                    details.setVisibility(View.VISIBLE);
                }
            }
        };
        deliveryOptionsMoreButton.setOnClickListener(moreListener);
        shipmentMoreButton.setOnClickListener(moreListener);
        deliveryTimeMoreButton.setOnClickListener(moreListener);
        payMethodMoreButton.setOnClickListener(moreListener);
        changeAddressButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckout:
                if (validateCheckout()) {
                    // A wallet with BehaviourId 2 sends the order at once with the stored
                    // credentials. Others first ask for the password through LocalLoginActivity
                    // under request 110, whose result starts PaymentTask.
                    if (selectedWallet.BehaviourId == 2) {
                        processCheckout();
                    } else {
                        Intent intent = new Intent(context, LocalLoginActivity.class);
                        startActivityForResult(intent, 110);
                    }
                }
                break;

            case R.id.btnChangeAddress:
                // Opens the address list with the current addresses under request 3; its result
                // replaces the list and may pick a new address.
                Intent intent = new Intent(context, ShippingAddressListActivity.class);
                intent.putExtra("ShippingAddres", addresses);
                intent.putExtra("EnvironmentKey", environmentKey);
                intent.putExtra("countryID", country.Id);
                startActivityForResult(intent, 3);
                break;
        }
    }

    /**
     * Shows a blocking dialog, builds the payment and order XML, and sends the order on a new
     * thread with the stored user name and password and authentication type 1. The result is
     * handled on the UI thread: an accepted order starts the flow named by the wallet's custom
     * data, and a refused one shows the error detail.
     */
    public void processCheckout() {
        loadingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Place2> payments = buildPaymentGroups();
                String paymentXml = OrderXmlWriter.toPaymentsXml(payments, true);
                // The order XML is built from the whole grouped cart, headers and unselected
                // products included, while the payments come from selected products only.
                String orderXml = OrderXmlWriter.toOrderDetailsXml(cartProducts);
                long addressId = selectedAddress.DEST_ADDRESS_ID;
                long accountId;
                if (environmentKey.equalsIgnoreCase("VIVA")) {
                    accountId = AppPreferences.getAccountId(context);
                }else {
                    accountId = VivaRepository.getInstance(context).getStoredAccount(environmentKey);
                }
                orderPlaced = VivaAppManager.getInstanceForEnvironment(context, environmentKey).sendOrder(AppPreferences.getUserName(context),
                        AppPreferences.getPassword(context), 1, accountId, orderXml,
                        "", "", paymentXml, addressId, referenceHolder, amountHolder, paymentResult,
                        couponRequest, installmentRequest, surchargeRequest, adjustmentRequest, shippingFeeRequest,
                        apiError);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        paymentIds = (ArrayList<String>) paymentResult.getValue();
                        if (orderPlaced) {
                            // A null WalletCustomData counts as InitiatePayment; any value other
                            // than the three cases does nothing further after the dialog closes.
                            String walletType = selectedWallet.WalletCustomData != null ? selectedWallet.WalletCustomData : "InitiatePayment";
                            switch (walletType){
                                case "PayRequest":
                                    startPayRequest(paymentIds.get(0), referenceHolder.getText(), amountHolder.getDecimal());
                                    break;
                                case "InitiatePayment":
                                    showAccountDialog(paymentIds.get(0), referenceHolder.getText(), amountHolder.getDecimal());
                                    break;
                                case "CreateBill":
                                    requestPayment(referenceHolder.getText(), String.valueOf(amountHolder.getDecimal()));
                                    break;
                            }
                        }else {
                            Toast.makeText(context, apiError.getDetail(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Creates a bill for the transaction and, on response code 0, goes straight to placeOrder with
     * the first payment id and the amount parsed back from text. A non-zero code shows the
     * server's message; a non-200 status or null body only closes the dialog.
     */
    private void requestPayment(String transactionId, final String amount) {
        loadingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        VivaRepository.getInstance(context).createBill(transactionId, amount, new VivaRepository.ResultCallback2<PaymentResponse>() {
            @Override
            public void onResponse(int statusCode, PaymentResponse response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (statusCode == 200 && response != null) {
                    if (response.ResponseCode == 0) {
                        placeOrder(paymentIds.get(0), Double.parseDouble(amount), getCurrencyCode());
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.error);
                        builder.setMessage(response.ResponseMessage);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                new StringBuilder().append("onFailed: ").append(error.getMessage());
            }
        });
    }

    /**
     * Builds the order summary from the selected products, removes bought items from the stored
     * basket, sends split-bill requests, and opens ProductOrderDetailsActivity before finishing.
     * It needs selectedAddress and selectedWallet to be set.
     */
    private void placeOrder(String transactionId, double orderAmount, String refId) {
        ArrayList<OrderItem> cartItems = getSelectedProducts();
        ProductOrder productOrder = new ProductOrder();
        ArrayList<ProductOrder.ProductOrderItem> orderItems = new ArrayList<>();

        ProductOrder.ProductOrderItem orderItem;
        double price;
        ShippingCompany shippingInfo;
        for (OrderItem cartItem : cartItems) {
            shippingInfo = findShippingCompany(cartItem.getShippingCompanies(), cartItem.getCreatedAt());
            orderItem = new ProductOrder.ProductOrderItem();
            orderItem.name = cartItem.getTitle();
            // The quantity uses the rating field with the item's label, and the unit price uses
            // the lower bound with the currency description.
            orderItem.quantity = rateFormat.format(cartItem.getRating()) + " " + cartItem.getLabel();
            orderItem.unitPrice = rateFormat.format(cartItem.getLowerBound()) + " "+ cartItem.getDescription();
            // The item's price is its discount price plus its specs' extra (fee) per unit, as
            // updateTotals adds them up; the line total adds the chosen company's rate, and with
            // no company found, shipping adds nothing.
            price = cartItem.getDiscount() + (cartItem.getFee() * cartItem.getRating());
            orderItem.price = rateFormat.format(price) + " "+ cartItem.getDescription();
            orderItem.points = rateFormat.format(cartItem.getQuantity()) + " Pts";

            // For discount 10, fee 2, quantity 3 and a company rate of 5, price reads 16 and
            // totalPrice reads 21.
            if (shippingInfo != null) {
                orderItem.shippingCompany = shippingInfo.Name;
                orderItem.deliveryTime = shippingInfo.DeliveryTimeMin + "-"+ shippingInfo.DeliveryTimeMax + " " + shippingInfo.DeliveryTimeUnit;
                orderItem.shippingCost = rateFormat.format(shippingInfo.Rate) + " " + shippingInfo.RateCurrency;
                price += shippingInfo.Rate;
            }

            orderItem.totalPrice = rateFormat.format(price) + " "+cartItem.getDescription();
            orderItems.add(orderItem);
        }

        // cartItems is the filtered copy of selected products, so the isEnabled test passes for
        // each entry, and removing from it leaves cartProducts as it was; the stored basket
        // entries are what get deleted.
        if (fromBasket) {
            Iterator<OrderItem> iterator = cartItems.iterator();
            OrderItem cartItem;
            while (iterator.hasNext()) {
                cartItem = iterator.next();
                if (!cartItem.isEnabled()) {
                    continue;
                }
                if (highlightedCategory == 2) {
                    VivaRepository.getInstance(context).removeAddressFromList(environmentKey, cartItem);
                } else {
                    VivaRepository.getInstance(context).removeProduct(environmentKey, cartItem);
                }
                iterator.remove();
            }
        }

        // Joins the non-empty address parts with commas and trims the final separator: country X
        // and city Y with empty state and street give X, Y.
        String shipTo = "";
        shipTo += !TextUtils.isEmpty(selectedAddress.COUNTRY_NAME) ? selectedAddress.COUNTRY_NAME + ", " : "";
        shipTo += !TextUtils.isEmpty(selectedAddress.STATE) ? selectedAddress.STATE + ", " : "";
        shipTo += !TextUtils.isEmpty(selectedAddress.CITY) ? selectedAddress.CITY + ", " : "";
        shipTo += !TextUtils.isEmpty(selectedAddress.STREET) ? selectedAddress.STREET + ", " : "";
        shipTo = !TextUtils.isEmpty(shipTo) ? shipTo.substring(0, shipTo.length() - 2) : "";

        productOrder.setItems(orderItems);
        productOrder.setTransactionId(transactionId);
        productOrder.setShipTo(shipTo);
        productOrder.setPhoneNumber(selectedAddress.PHONE_NB);
        productOrder.setPaymentMethod(selectedWallet.WalletName);
        // The total as shown on screen, currency included, is kept as the order note.
        if (!TextUtils.isEmpty(totalText.getText())) {
            productOrder.setNote(totalText.getText().toString());
        }

        long creatorId = AppPreferences.getCurrentUserId(context);
        // Split requests go out only when the box is checked and contacts came back, and the
        // current user's own entry is skipped. Each request passes the contact's timestamp value
        // as its share.
        if (splitBillCheckBox.isChecked() && billContacts != null && billContacts.size() > 0) {
            for (ContactEntry contact : billContacts) {
                if (contact.getContactId() != creatorId){
                    createSplitBillRequest(contact.getContactId(), contact.getTimeStamp(), orderAmount, refId);
                }
            }
        }
        Intent intent = new Intent(context, ProductOrderDetailsActivity.class);
        intent.putExtra("productOrderDetails", productOrder);
        startActivity(intent);
        finish();
    }

    /**
     * Opens OnlinePaymentActivity for the PayRequest flow with the stored account and the amount
     * under request 135, whose result leads to placeOrder; the EnvironmentKey extra is always
     * EMall here.
     */
    private void startPayRequest(String paymentId, String transactionId, double amount) {
        long accountId = VivaRepository.getInstance(context).getStoredAccount(environmentKey);
        Intent intent = new Intent(context, OnlinePaymentActivity.class);
        intent.putExtra("TransactionID", paymentId);
        intent.putExtra("RefPaymentID", transactionId);
        intent.putExtra("acc", accountId);
        intent.putExtra("paymentMethod", "PayRequest");
        intent.putExtra("EnvironmentKey", "EMall");
        intent.putExtra("Amount", amount);
        startActivityForResult(intent, 135);
    }

    /**
     * Asks for the payment account user name in a dialog and, once it is non-empty, starts
     * initiatePayment with it and closes the dialog.
     */
    private void showAccountDialog(final String paymentId, final String transactionId, final double amount) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        final AppCompatEditText editText = new AppCompatEditText(context);
        editText.setWidth(AppUtils.dpToPx(context, 250));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine();
        editText.setTextColor(ContextCompat.getColor(context, R.color.primaryColor));
        editText.setHint(R.string.username);
        editText.setSelection(0, editText.length());
        editText.setTextSize(15);
        layout.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sadad_olp_account);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        // Opens the keyboard together with the dialog.
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getButton returns the button only after show, so the replacement listener below has to
        // be set after this call.
        alertDialog.show();
        // replaces the default handler so the dialog stays open while the input is empty
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.setError(getString(R.string.Login_emptyusername));
                } else {
                    String username = editText.getText().toString().trim();
                    initiatePayment(username, paymentId, transactionId, String.valueOf(amount));
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Starts the payment for the user name. On response code 0 it opens OnlinePaymentActivity with
     * the issuing bank URL under request 135, whose result leads to placeOrder. A non-zero code
     * shows the server's message; a non-200 status or null body only closes the dialog.
     */
    private void initiatePayment(String username, final String paymentId, final String transactionId, final String amount) {
        loadingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        VivaRepository.getInstance(context).initiatePayment(username, transactionId, amount, new VivaRepository.ResultCallback2<PaymentResponse>() {
            @Override
            public void onResponse(int statusCode, PaymentResponse response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (statusCode == 200 && response != null) {
                    if (response.ResponseCode == 0) {
                        Intent intent = new Intent(context, OnlinePaymentActivity.class);
                        intent.putExtra("TransactionID", paymentId);
                        intent.putExtra("RefPaymentID", transactionId);
                        intent.putExtra("IssuingBankURL", response.IssuingBankURL);
                        intent.putExtra("paymentMethod", "InitiatePayment");
                        intent.putExtra("EnvironmentKey", "EMall");
                        startActivityForResult(intent, 135);
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.error);
                        builder.setMessage(response.ResponseMessage);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                new StringBuilder().append("onFailed: ").append(error.getMessage());
            }
        });
    }

    /**
     * Only RESULT_OK results are handled by request code; any other result matters only for split
     * bill, where it unchecks the box.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    AppUtils.hideSoftKeyboard(getCurrentFocus());
                    // The login result supplies the password and authentication type, which
                    // PaymentTask uses instead of the stored password.
                    new PaymentTask().execute(AppPreferences.getUserName(context), data.getStringExtra("password"),
                            "" + data.getIntExtra("AuthenticationType", 1));
                    break;

                // A returned list replaces addresses, and an empty one clears the selection and
                // labels. A returned address then becomes the selection and reloads shipping
                // quotes for it.
                case 3:
                    ShippingAddres shippingAddress = data.getParcelableExtra("ADDRESS");
                    ArrayList<ShippingAddres> addressList = data.getParcelableArrayListExtra("LISTADDRESS");
                    if (addressList != null) {
                        addresses = addressList;
                        if (addressList.size() > 0) {
                            changeAddressButton.setText(R.string.change_address);
                        } else {
                            changeAddressButton.setText(R.string.msg_add_new_address);
                            clearAddressLabels();
                            selectedAddress = null;
                        }
                    }

                    if (shippingAddress != null) {
                        selectedAddress = shippingAddress;
                        applyAddressId(selectedAddress.DEST_ADDRESS_ID);
                        loadShippingOptions(String.valueOf(selectedAddress.DEST_ADDRESS_ID));
                        showSelectedAddress();
                    }
                    break;

                // Payment screens report back with the transaction id and amount, which go to
                // placeOrder together with the cart currency.
                case 135:
                    placeOrder(data.getStringExtra("TransactionID"), data.getDoubleExtra("Amount", 0), getCurrencyCode());
                    break;

                case 133:
                    processCheckout();
                    break;
                // The label shows one less than the number of contacts returned.
                case 136:
                    billContacts = data.getParcelableArrayListExtra("BillContact");
                    splitBillCheckBox.setText(getString(R.string.split_bill) + " ( "+ (billContacts.size()-1)+") Contact Request ");
                    break;
                case 122:
                    placeOrder(data.getStringExtra("TransactionID"), data.getDoubleExtra("Amount", 0), getCurrencyCode());
                    break;
            }
        }else if(requestCode == 136){
            splitBillCheckBox.setChecked(false);
        }
    }

    /**
     * Sends the order in the background with the user name, the password from LocalLoginActivity
     * and its authentication type, then places the order on success or shows the error detail.
     */
    public class PaymentTask extends AsyncTask<String, Void, Boolean> {

        public String userId;
        public String password;
        public int authType;

        @Override
        public void onPreExecute() {
            loadingDialog = ProgressDialog.show(ProductCheckoutActivity.this, null, getString(R.string.processing), true, false);
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                userId = params[0];
                password = params[1];
                try {
                    // The password is encrypted before sending; when encryption throws
                    // InvalidInputException, the entered value is sent as it is.
                    password = Encryptor.getInstance().encrypt(password);
                } catch (InvalidInputException ignored) {}
                authType = Integer.parseInt(params[2]);
                ArrayList<Place2> payments = buildPaymentGroups();
                String paymentXml = OrderXmlWriter.toPaymentsXml(payments, true);
                String orderXml = OrderXmlWriter.toOrderDetailsXml(cartProducts);
                long addressId = selectedAddress.DEST_ADDRESS_ID;
                long accountId;
                if (environmentKey.equalsIgnoreCase("VIVA")) {
                    accountId = AppPreferences.getAccountId(context);
                }else {
                    accountId = VivaRepository.getInstance(context).getStoredAccount(environmentKey);
                }
                // Any exception while building or sending is reported as a refusal, which shows
                // apiError's detail.
                return VivaAppManager.getInstanceForEnvironment(context, environmentKey).sendOrder(userId, password, authType, accountId, orderXml,
                        "", "", paymentXml, addressId, referenceHolder, amountHolder, paymentResult,
                        couponRequest, installmentRequest, surchargeRequest, adjustmentRequest, shippingFeeRequest,
                        apiError);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean approved) {
            super.onPostExecute(approved);

            // paymentIds is read whether or not the order was accepted; only an accepted order
            // uses its first entry.
            loadingDialog.dismiss();
            paymentIds = (ArrayList<String>) paymentResult.getValue();
            if (approved) {
                placeOrder(paymentIds.get(0), amountHolder.getDecimal(), getCurrencyCode());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage(apiError.getDetail());
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    }

    /**
     * Stores a split-bill chat message for the contact, then sends it as a local broadcast with
     * the broadcast_push action, marked as a direct reply.
     */
    public final void createSplitBillRequest(long contactId, double updatedAt, double orderAmount, String refId) {
        MessageOptions meta = new MessageOptions();

        ChatMessage request;
        String body;
        Date timestamp;

        // share, total and currency separated by the \u0014 control character
        body = updatedAt + "\u0014" +
                orderAmount + "\u0014" + refId;

        timestamp = new Date();
        // The visible text names the share and the currency code.
        String text = getString(R.string.split_bill_request_message, updatedAt+" "+refId);

        request = new ChatMessage(contactId, 0, 58, body, timestamp, 0, 0L, null, 0, 0L, -1L, text);

        VivaAppManager.getInstance(context).insertMessage(request, meta);
        // insertMessage leaves a number in meta, which becomes the message id before the
        // broadcast; the author is set to an empty string.
        request.setMessageId(meta.getNumber());
        request.setAuthor("");

        String action = getString(R.string.broadcast_push);
        Intent intent = new Intent(action);
        intent.putExtra("DirectReply", true);
        intent.putExtra("ChatMessage", request);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Appends a header item (id -1, message set to the group's cart name) followed by the group's
     * products; does nothing for a null or empty group or a null result list.
     */
    public final void addCartGroup(ArrayList<OrderItem> groupItems, ArrayList<OrderItem> resultList) {
        if (groupItems == null || groupItems.size() == 0 || resultList == null) {
            return;
        }

        OrderItem section = new OrderItem();
        section.setId(-1L);
        section.setMessage(groupItems.get(0).getMessage());
        resultList.add(section);
        resultList.addAll(groupItems);
    }

    /**
     * Records the shipping company id in createdAt of the first product with this id. Headers are
     * skipped, and a later entry with the same product id keeps its old value.
     */
    public void selectShippingCompany(long itemId, long shippingId) {
        if (cartProducts.size() > 0) {
            OrderItem cartItem;
            for (int x = 0; x < cartProducts.size(); x++) {
                cartItem = cartProducts.get(x);
                if (cartItem.getId() != -1L) {
                    if (cartItem.getId() == itemId) {
                        cartItem.setCreatedAt(shippingId);
                        break;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Shows the grouped cart with two row types chosen by id: negative ids are headers, others are
     * products. It reads and writes the activity's cart items directly, and calls back into the
     * activity for shipping rows, totals and price refreshes.
     */
    public class CartAdapter extends RecyclerView.Adapter {

        public final int headerViewType = 0;
        public final int itemViewType = 1;

        private ArrayList<OrderItem> items;

        public CartAdapter(ArrayList<OrderItem> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // A null list or entry falls back to the adapter's default type 0, which is the header
            // type.
            if (items == null || items.get(position) == null) {
                return super.getItemViewType(position);
            }
            return items.get(position).getId() < 0 ? headerViewType : itemViewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case headerViewType:
                    viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.product_checkout_cart_header_row, parent, false));
                    break;

                case itemViewType:
                    viewHolder = new ProductViewHolder(inflater.inflate(R.layout.product_checkout_cart_details_row, parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(items != null && items.size() > position) {
                OrderItem item = items.get(position);
                switch (holder.getItemViewType()) {
                    case headerViewType:
                       ((HeaderViewHolder) holder).nameText.setText(item.getMessage());
                        break;

                    case itemViewType:
                        ProductViewHolder productHolder = (ProductViewHolder) holder;
                        // A product with an image URL in its note loads it, using the default
                        // image as placeholder and on error; otherwise the default image is shown.
                        if(!TextUtils.isEmpty(item.getNote())) {
                            ImageLoaderHolder.getInstance().load(item.getNote()).fit()
                                    .placeholder(R.drawable.product_image_default)
                                    .error(R.drawable.product_image_default).fit().into(productHolder.productImage);
                        }else {
                            ImageLoaderHolder.getInstance().load(R.drawable.product_image_default).fit().into(productHolder.productImage);
                        }
                        productHolder.selectCheckBox.setChecked(item.isEnabled());
                        productHolder.productNameText.setText(item.getTitle());
                        productHolder.ratingBar.setRating(item.getScore());
                        productHolder.quantityText.setText(priceFormat.format(item.getRating()).concat(" ").concat(item.getLabel()));
                        productHolder.priceText.setText(priceFormat.format(item.getDiscount()).concat(" ").concat(item.getDescription()));
                        // The divider is hidden under the last product of a group, that is, when
                        // the next entry is a header or there is none.
                        if (position == items.size() - 1 || items.get(position + 1).getId() < 0) {
                            productHolder.divider.setVisibility(View.GONE);
                        } else {
                            productHolder.divider.setVisibility(View.VISIBLE);
                        }

                        // The spec line appears only when the product has specs with a non-empty
                        // name.
                        if (item.getSpecs() != null && !TextUtils.isEmpty(item.getSpecs().SPEC_NAME)) {
                            productHolder.specsText.setVisibility(View.VISIBLE);
                            productHolder.specsText.setText(item.getSpecs().SPEC_NAME);
                        }else {
                            productHolder.specsText.setVisibility(View.GONE);
                        }
                        productHolder.errorText.setVisibility(View.GONE);

                        // Products without companies hide the shipping block, and then nothing
                        // records a company for them, so hasAllProductsAvailable fails while they
                        // are selected.
                        if (item.getShippingCompanies() == null || item.getShippingCompanies().size() <= 0) {
                            productHolder.shippingInfoLayout.setVisibility(View.GONE);
                        } else {
                            productHolder.shippingInfoLayout.setVisibility(View.VISIBLE);
                            showShippingOptions(item.getId(), item.getCreatedAt(), productHolder.shippingRowLayout, item.getShippingCompanies());
                        }
                        break;
                }
            }
        }

        /**
         * Checks the select-all box only when every product is enabled; a list holding only
         * headers counts as all selected.
         */
        public void updateSelectAll() {
            boolean allSelected = true;
            for (OrderItem item : items) {
                if (item.getId() < 0) {
                    continue;
                }
                if (!item.isEnabled()) {
                    allSelected = false;
                    break;
                }
            }
            selectAllCheckBox.setChecked(allSelected);
        }

        /**
         * Swaps in the given list without copying it and redraws every row.
         */
        public void setItems(ArrayList<OrderItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Holds one product row and handles its checkbox and quantity buttons, using the adapter
         * position at click time to find the item.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout productInfoLayout;
            public LinearLayout shippingInfoLayout;
            public LinearLayout shippingRowLayout;
            public AppCompatCheckBox selectCheckBox;
            public CirculImageView productImage;
            public RobotoTextView productNameText;
            public RobotoTextView specsText;
            public RobotoTextView errorText;
            public AppCompatRatingBar ratingBar;
            public LinearLayout quantityLayout;
            public Button decreaseButton;
            public RobotoTextView quantityText;
            public Button increaseButton;
            public RobotoTextView priceText;
            public View divider;

            public ProductViewHolder(View itemView) {
                super(itemView);

                productInfoLayout = (LinearLayout) itemView.findViewById(R.id.llPrdCartInfo);
                shippingInfoLayout = (LinearLayout) itemView.findViewById(R.id.llShippCartInfo);
                shippingRowLayout = (LinearLayout) itemView.findViewById(R.id.llShippCartRow);
                selectCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.chkCartProduct);
                productImage = (CirculImageView) itemView.findViewById(R.id.civCartProduct);
                productNameText = (RobotoTextView) itemView.findViewById(R.id.rtvCartProductName);
                specsText = (RobotoTextView) itemView.findViewById(R.id.rtvCartProductSpecs);
                errorText = (RobotoTextView) itemView.findViewById(R.id.rtvCartProductError);
                ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rbCartProductRating);
                quantityLayout = (LinearLayout) itemView.findViewById(R.id.llPrdCartQty);
                decreaseButton = (Button) itemView.findViewById(R.id.btnDecreaseQty);
                quantityText = (RobotoTextView) itemView.findViewById(R.id.rtvQty);
                increaseButton = (Button) itemView.findViewById(R.id.btnIncreaseQty);
                priceText = (RobotoTextView) itemView.findViewById(R.id.rtvPrice);
                divider = itemView.findViewById(R.id.divLine);

                increaseButton.setOnClickListener(this);
                decreaseButton.setOnClickListener(this);
                selectCheckBox.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                OrderItem cartItem = items.get(position);
                switch (v.getId()) {
                    case R.id.chkCartProduct:
                        // While a request is running, the click is undone. Otherwise the item
                        // follows the box, and the select-all box is rechecked or cleared before
                        // the totals are recomputed.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            selectCheckBox.setChecked(!selectCheckBox.isChecked());
                            break;
                        }

                        cartItem.setEnabled(selectCheckBox.isChecked());

                        if (cartItem.isEnabled()) {
                            updateSelectAll();
                        } else {
                            selectAllCheckBox.setChecked(false);
                        }
                        updateTotals();
                        break;

                    case R.id.btnIncreaseQty:
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        // The quantity grows by minDistance up to maxDistance: at 3 with step 2
                        // and maximum 4 it becomes 4. A new price is requested only when the
                        // quantity was below the maximum.
                        if (cartItem.getRating() < cartItem.getMaxDistance()) {
                            if ((cartItem.getRating() + cartItem.getMinDistance()) <= cartItem.getMaxDistance()) {
                                cartItem.setRating(cartItem.getRating() + cartItem.getMinDistance());
                            } else {
                                cartItem.setRating(cartItem.getMaxDistance());
                            }
                            refreshProductPrice(cartItem.getId(), String.valueOf(cartItem.getRating()), position);
                        }
                        CartAdapter.this.notifyItemChanged(position);

                        // Shipping quotes are reloaded for the chosen address after every tap,
                        // even when the quantity did not change, since the quote request carries
                        // the quantity.
                        if (selectedAddress != null) {
                            applyAddressId(selectedAddress.DEST_ADDRESS_ID);
                            loadShippingOptions(String.valueOf(selectedAddress.DEST_ADDRESS_ID));
                        }
                        break;

                    case R.id.btnDecreaseQty:
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        // The quantity shrinks by minDistance down to height: at 3 with step 2 and
                        // minimum 2 it becomes 2, and at the minimum no price is requested.
                        if (cartItem.getRating() > cartItem.getHeight()) {
                            if ((cartItem.getRating() - cartItem.getMinDistance()) >= cartItem.getHeight()) {
                                cartItem.setRating(cartItem.getRating() - cartItem.getMinDistance());
                            } else {
                                cartItem.setRating(cartItem.getHeight());
                            }
                            refreshProductPrice(cartItem.getId(), String.valueOf(cartItem.getRating()), position);
                        }
                        CartAdapter.this.notifyItemChanged(position);

                        if (selectedAddress != null) {
                            applyAddressId(selectedAddress.DEST_ADDRESS_ID);
                            loadShippingOptions(String.valueOf(selectedAddress.DEST_ADDRESS_ID));
                        }
                        break;
                }
            }
        }

        /**
         * Header row that shows the cart name of the group below it.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public RobotoTextView nameText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                nameText = (RobotoTextView) itemView.findViewById(R.id.tvCartName);
            }
        }
    }
}
