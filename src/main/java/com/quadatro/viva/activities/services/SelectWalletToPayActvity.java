/*
 * Shows the amount to pay, donate or transfer, lists the wallets and online payment options passed
 * in the starting intent, and runs the payment the user confirms. onCreate picks one of three
 * modes from intent extras (donation, transfer, otherwise product purchase), fills the amount
 * header and the wallet rows, and the confirm button routes by mode, by the selected wallet's
 * BehaviourId and by the product's ServiceId. Wallets with BehaviourId 2 go straight to an online
 * flow that registers the payment and then opens OnlinePaymentActivity. Other wallets first open
 * LocalLoginActivity and continue in onActivityResult when it returns. Network work runs on plain
 * threads, an AsyncTask or Retrofit callbacks, and results come back through shared holder fields
 * that the manager calls fill in and that the static Get helpers expose. A finished payment ends
 * in a ticket or details screen followed by finish(), and a failure ends in an alert built from
 * the shared response or the server message.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.base.BaseActivity;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.LocalLoginActivity;
import com.quadatro.viva.activities.OnlinePaymentActivity;
import com.quadatro.viva.activities.services.catalog.CreateNewAddressActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.Address;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Campaign;
import com.quadatro.viva.model.CampaignCurrency;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.JawalPayment;
import com.quadatro.viva.model.JawalPaymentsXml;
import com.quadatro.viva.model.JawalTransaction;
import com.quadatro.viva.model.OrderDetails;
import com.quadatro.viva.model.PaymentGateway;
import com.quadatro.viva.model.PaymentResponse;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.objects.TimeWindow;
import com.quadatro.viva.objects.Transaction2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Holds all per-screen state in public fields, so each flow, each background thread and each inner
 * callback reads and writes the same objects across separate activity results. The order of those
 * results matters: the selected wallet, product, mode flags and holder fields set in onCreate and
 * by the row listeners must still be in place when a later result code resumes the flow.
 */
public class SelectWalletToPayActvity extends BaseActivity {

    /**
     * Vertical container that populateWalletList fills with a divider, an optional online-payment
     * header and one row plus one divider per shown wallet; the radio handler scans its children
     * to find the selected row.
     */
    public LinearLayout walletsContainer;
    public TextView amountText, addressDetailsText;
    /**
     * Raw list from the "WalletBalance" parcelable extra; populateWalletList sorts it in place and
     * casts its items to WalletBalance, so every element is expected to be one.
     */
    public ArrayList walletBalances;
    /**
     * Stays null until a master wallet is preselected or the user taps a row; the confirm button
     * refuses to continue while it is null, and several later steps read its WalletId, WalletName
     * and Currency.
     */
    public WalletBalance selectedWallet;
    public Context context;
    public Button cancelButton, confirmButton;
    /**
     * Starts at 2002 and is replaced by the "FeaturID" extra in product mode, with 2002 again as
     * the default. Any other value makes the purchase paths attach a TimeWindow attribute and
     * makes ServiceId 1 products record a createPinDtu entry instead of a voucher.
     */
    public int featureId = 2002;
    /**
     * Shared result object that the manager and wallet calls fill in; its code decides retries and
     * accepted transfers, and its message feeds the failure alerts.
     */
    public ParsedResult paymentResult = new ParsedResult();
    /**
     * transferAmount is the amount actually sent or recorded (product OriginalPrice, transfer or
     * donation amount), while displayAmount is only the figure formatted into the header text.
     */
    public double transferAmount, displayAmount;
    public String recipientMobile;
    public String currencyAbbreviation;
    /**
     * Set from the session for transfers and from the product for purchases; stays 0 in donation
     * mode.
     */
    public long currencyId;
    public long recipientId;
    public boolean isTransfer, isDonation;
    public RelativeLayout addressLayout;
    public ImageView clearAddressButton;
    public Address deliveryAddress;
    /**
     * Receives the WalletId of the wallet whose StoreId is 1 while the donation list is built,
     * even when that wallet itself is then skipped because its id is negative.
     */
    public long donationWalletId;
    public String isPublic;
    public Campaign campaign;
    public CampaignCurrency campaignCurrency;
    public AddressCountry addressCountry;
    /**
     * Written on the worker thread inside processWalletPayment and read by the UI runnable posted
     * after the loop, so it carries the final poll result across threads.
     */
    public boolean paymentSucceeded;
    /**
     * The holders from here down are passed into the manager calls and filled in there; the
     * success paths then read them back to build the local Transaction2 record and the ticket
     * intent. They live as fields so that one flow can write them and a later step, such as the
     * detail poll or the ticket screen, can read the same objects.
     */
    public DecimalSetting serviceNumber = new DecimalSetting();
    public DecimalSetting paymentReference = new DecimalSetting();
    public TextSetting orderNumber = new TextSetting();
    public TextSetting transactionNumber = new TextSetting();
    public TextSetting referenceNumber = new TextSetting();
    public DecimalSetting mobileNumber = new DecimalSetting();
    public DecimalSetting tokenValue = new DecimalSetting();
    public TextSetting pinCode = new TextSetting();
    public TextSetting serialNumber = new TextSetting();
    public TextSetting expiryDate = new TextSetting();
    public DecimalSetting usageInstructions = new DecimalSetting();
    public TextSetting balanceValue = new TextSetting();
    public NumericStringValue paymentDetails = new NumericStringValue();
    public DecimalSetting accountNumber = new DecimalSetting();
    public TextSetting cardNumber = new TextSetting();
    public TextSetting confirmationCode = new TextSetting();
    public DecimalSetting receiptNumber = new DecimalSetting();
    public DecimalSetting phoneNumber = new DecimalSetting();
    public ValueHolder paymentCallback = new ValueHolder();
    public DecimalSetting emailAddress = new DecimalSetting();
    public TextSetting ticketNumber = new TextSetting();
    public Date transactionDate = new Date();
    public TextSetting merchantReference = new TextSetting();
    public DecimalSetting processingFee = new DecimalSetting();
    public TextSetting voucherCode = new TextSetting();
    public TextSetting billReference = new TextSetting();
    /**
     * One dialog slot shared by every flow; each flow stores its own dialog here and the matching
     * callback dismisses whatever the field holds at that time.
     */
    public ProgressDialog progressDialog;
    /**
     * Reassigned to a one-item list holding a TimeWindow whenever featureId differs from 2002;
     * otherwise the empty list created here is sent.
     */
    public ArrayList productAttributes = new ArrayList();
    /**
     * Formats with at most two decimals and no trailing zeros: 12.5 gives "12.5", 10.0 gives "10",
     * 3.456 gives "3.46".
     */
    public NumberFormat amountFormat = new DecimalFormat("#.##");
    /**
     * The first entry of the gateway list returned for the country and currency; the key goes into
     * the payment request and the object itself into the OnlinePaymentActivity intent.
     */
    public PaymentGateway paymentGateway;
    public CatalogProduct product;
    /**
     * Added to OriginalPrice when the payment amount and total are built; with the initial 0, a
     * price of 25 gives an amount of 25.
     */
    public double serviceFee = 0;
    /**
     * Chooses which manager instance forProvider returns and which stored account
     * startOnlinePayment reads.
     */
    public String providerName = "VIVA";
    /**
     * Stays empty except in product mode, where the "GsmNumber" extra can replace it, even with
     * null when the extra is missing.
     */
    public String gsmNumber = "";
    /**
     * Only set when a master wallet is preselected; a later radio tap updates selectedWallet but
     * not this id.
     */
    public long selectedWalletId = -1;
    /**
     * Passed as the language argument of payToWallet in processTransfer.
     */
    public String languageCode = "M";

    /**
     * Static forwarders such as this one and the Get helpers below take the activity as an
     * argument and only call its method or return its field, so inner classes and background code
     * reach the very same holder objects through them.
     */
    public static void startWalletPayment(SelectWalletToPayActvity selectWalletToPayActvity, WalletBalance wallet) {
        selectWalletToPayActvity.payFromWallet(wallet);
    }

    public static TextSetting GetTransactionNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.transactionNumber;
    }

    public static TextSetting GetSerialNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.serialNumber;
    }

    public static TextSetting GetPinCode(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.pinCode;
    }

    public static TextSetting GetExpiryDate(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.expiryDate;
    }

    public static DecimalSetting GetEmailAddress(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.emailAddress;
    }

    public static TextSetting GetReferenceNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.referenceNumber;
    }

    public static DecimalSetting GetPaymentReference(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.paymentReference;
    }

    public static ParsedResult GetPaymentResponse(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.paymentResult;
    }

    public static void openUsernameDialog(SelectWalletToPayActvity selectWalletToPayActvity, String transactionId, String refNumber, double amount) {
        selectWalletToPayActvity.showUsernameDialog(transactionId, refNumber, amount);
    }

    public static void openOnlinePayment(SelectWalletToPayActvity selectWalletToPayActvity, String transactionId, String refNumber, double amount, long currencyId) {
        selectWalletToPayActvity.startOnlinePayment(transactionId, refNumber, amount, currencyId);
    }

    public static void displayError(SelectWalletToPayActvity selectWalletToPayActvity, String msg) {
        selectWalletToPayActvity.showErrorDialog(msg);
    }

    public static NumericStringValue GetPaymentDetails(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.paymentDetails;
    }

    public static AddressCountry GetAddressCountry(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.addressCountry;
    }

    public static double GetServiceFee(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.serviceFee;
    }

    public static TextSetting GetMerchantReference(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.merchantReference;
    }

    public static String GetProviderName(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.providerName;
    }

    public static Date GetTransactionDate(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.transactionDate;
    }

    public static DecimalSetting GetAccountNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.accountNumber;
    }

    public static DecimalSetting GetTokenValue(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.tokenValue;
    }

    public static TextSetting GetCardNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.cardNumber;
    }

    public static TextSetting GetBalanceValue(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.balanceValue;
    }

    public static ValueHolder GetPaymentCallback(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.paymentCallback;
    }

    public static void requestOnlinePayment(SelectWalletToPayActvity selectWalletToPayActvity, String username, String transactionId, String refNumber, String amount) {
        selectWalletToPayActvity.initiateOnlinePayment(username, transactionId, refNumber, amount);
    }

    public static TextSetting GetTicketNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.ticketNumber;
    }

    public static DecimalSetting GetMobileNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.mobileNumber;
    }

    public static DecimalSetting GetPhoneNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.phoneNumber;
    }

    public static TextSetting GetConfirmationCode(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.confirmationCode;
    }

    public static DecimalSetting GetReceiptNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.receiptNumber;
    }

    public static DecimalSetting GetUsageInstructions(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.usageInstructions;
    }

    public static DecimalSetting getServiceNumber(SelectWalletToPayActvity selectWalletToPayActvity) {
        return selectWalletToPayActvity.serviceNumber;
    }

    /**
     * Polls the transaction details with the stored session login and password on a worker thread,
     * then on the UI thread stores a local record and opens the ticket screen, or shows the
     * failure message. It is reached from onActivityResult after an online payment returns for
     * products whose ServiceId is not 42, so the transaction number holder must already hold the
     * number issued at purchase.
     */
    public void processWalletPayment(final String authValue) {
        // Not cancellable, so the user cannot dismiss it while the worker thread is still using
        // the holder fields.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the loop so a value left from an earlier run cannot be reported
                // as this run's outcome.
                paymentSucceeded = false;
                // At most three calls. A call that fails with response code 192, 99, 98 or 88 is
                // tried again; success or any other code stops at once. For example codes 99, 99,
                // 99 use all three attempts and end false, while 99 then 5 stops after the second
                // call.
                for (int attemptNum = 0; attemptNum < 3; ++attemptNum) {
                    paymentSucceeded = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).getTransactionDetails(UserSession.getLogin(context), UserSession.getLoginPassword(context), GetTransactionNumber(SelectWalletToPayActvity.this).getText(), GetTransactionNumber(SelectWalletToPayActvity.this),
                            GetPaymentDetails(SelectWalletToPayActvity.this), GetMerchantReference(SelectWalletToPayActvity.this), GetAccountNumber(SelectWalletToPayActvity.this), GetMobileNumber(SelectWalletToPayActvity.this), GetTokenValue(SelectWalletToPayActvity.this), GetPhoneNumber(SelectWalletToPayActvity.this),
                            GetConfirmationCode(SelectWalletToPayActvity.this), GetCardNumber(SelectWalletToPayActvity.this), GetReceiptNumber(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this), getServiceNumber(SelectWalletToPayActvity.this), GetTransactionDate(SelectWalletToPayActvity.this),
                            GetBalanceValue(SelectWalletToPayActvity.this), GetPinCode(SelectWalletToPayActvity.this), GetEmailAddress(SelectWalletToPayActvity.this),
                            GetSerialNumber(SelectWalletToPayActvity.this), GetExpiryDate(SelectWalletToPayActvity.this), GetPaymentCallback(SelectWalletToPayActvity.this), GetPaymentResponse(SelectWalletToPayActvity.this));
                    // && binds tighter than ||, so this reads as success, or a code outside the
                    // four retry codes.
                    if (paymentSucceeded || GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 192 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 99 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 98 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 88)
                        break;
                }
                // Dismissing the dialog, building alerts and starting activities must happen on
                // the main thread, hence the hop back from the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (paymentSucceeded) {
                            Transaction2 transaction;
                            // The record type follows the product. ServiceId 1 with a feature uses
                            // createPinDtu, with the GSM number and no serial or expiry. ServiceId 1
                            // without a feature uses createVoucher, with pin, serial and expiry. Any
                            // other ServiceId uses createTopup.
                            if (product.ServiceId == 1) {
                                if (featureId != 2002) {
                                    transaction = Transaction2.createPinDtu(SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                            gsmNumber, GetPinCode(SelectWalletToPayActvity.this).getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 1);
                                } else
                                    transaction = Transaction2.createVoucher(SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                            pinCode.getText(), serialNumber.getText(), expiryDate.getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 1);
                            } else {
                                transaction = Transaction2.createTopup(SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                        gsmNumber, pinCode.getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 1);
                            }
                            // Goes through updateLocalObject, while processPurchase and
                            // PaymentAuthTask store their voucher with insertLocalObject and a
                            // final argument of 2; this path passes 1.
                            VivaAppManager.getInstance(SelectWalletToPayActvity.this.context).updateLocalObject(transaction);
                            // The ticket screen gets the transaction number and the expiry text,
                            // with an empty string when the expiry holder is null.
                            Intent ticketIntent = new Intent(SelectWalletToPayActvity.this.context, JawalTicketActivity.class);
                            ticketIntent.putExtra("TransactionNumber", SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this).getText());
                            ticketIntent.putExtra("ExpDate", SelectWalletToPayActvity.GetExpiryDate(SelectWalletToPayActvity.this) != null ? SelectWalletToPayActvity.GetExpiryDate(SelectWalletToPayActvity.this).getText() : "");
                            startActivity(ticketIntent);
                            // Closing this screen keeps Back from returning to the payment choice
                            // after a completed payment.
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.failed);
                            // The message comes from the shared response filled by the last
                            // getTransactionDetails call.
                            builder.setMessage(SelectWalletToPayActvity.GetPaymentResponse(SelectWalletToPayActvity.this).getMessage());
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a wallet-to-wallet transfer on a worker thread and hands the outcome back to the
     * caller through setResult. s and pin are the username and password returned by
     * LocalLoginActivity, sourceWalletId is the selected wallet, destWalletId the recipient id and
     * customData the recipient mobile.
     */
    public final void processTransfer(final String s, final String pin, final long sourceWalletId, final long destWalletId, final double amount, final String customData) {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            // Lives in the Runnable so the posted UI runnable can read the value computed on the
            // worker thread.
            boolean success;

            @Override
            public void run() {
                try {
                    String encryptedPin = pin;
                    try {
                        // On InvalidInputException the pin passed in is sent unchanged.
                        encryptedPin = Encryptor.getInstance().encrypt(pin);
                    } catch (InvalidInputException ex) {
                        encryptedPin = pin;
                    }
                    // The recipient mobile is encoded by AppUtils.buildMobileNumberXml before being
                    // sent as the call instructions.
                    String callInstructions = AppUtils.buildMobileNumberXml(customData);
                    // Fills the transaction number, ticket number and shared response holders,
                    // which the UI step reads next.
                    success = VivaAppManager.getInstance(context).payToWallet(s, encryptedPin, sourceWalletId,
                            destWalletId, amount, "", languageCode, callInstructions, GetTransactionNumber(SelectWalletToPayActvity.this),
                            GetTicketNumber(SelectWalletToPayActvity.this), GetPaymentResponse(SelectWalletToPayActvity.this));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // Codes 113 and 234 are returned to the caller like a success, with
                            // Result still false, so the caller receives the code and message
                            // instead of this screen showing an alert.
                            if (success || (GetPaymentResponse(SelectWalletToPayActvity.this).getCode() == 113 || GetPaymentResponse(SelectWalletToPayActvity.this).getCode() == 234)) {
                                Intent i = new Intent();
                                i.putExtra("Result", success);
                                i.putExtra("ResultCode", GetPaymentResponse(SelectWalletToPayActvity.this).getCode());
                                i.putExtra("ResultMessage", GetPaymentResponse(SelectWalletToPayActvity.this).getMessage());
                                i.putExtra("TransferAmount", transferAmount);
                                // Result carries the boolean outcome, ResultCode and ResultMessage
                                // the shared response, and TransferAmount the requested amount.
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                // The fixed failure text is joined with the server message by one
                                // space.
                                alert.setMessage(getString(R.string.operationfailed) + " " + GetPaymentResponse(SelectWalletToPayActvity.this).getMessage());
                                alert.setPositiveButton(R.string.ok, null);
                                alert.show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the progress dialog and hands the donation for the chosen wallet to a
     * WalletPaymentTask running on a new thread.
     */
    public void processDonation(WalletBalance wallet) {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new WalletPaymentTask(this, wallet)).start();
    }

    /**
     * Registers a product purchase that is paid online (BehaviourId 2 wallets outside ServiceId
     * 42), then moves to the online step that matches the wallet's WalletCustomData. The server
     * fills the transaction number, reference number and payment reference holders, which the next
     * step needs.
     */
    public void processPurchase(final WalletBalance wallet) {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            boolean success;
            // Shadows the activity field of the same name so the UI runnable uses the product's
            // currency for the online payment.
            long currencyId;

            @Override
            public void run() {
                try {
                    currencyId = product.CurrencyId;
                    // Only a featureId other than 2002 replaces the attribute list, with one
                    // TimeWindow carrying that feature and the product id.
                    if (featureId != 2002) {
                        productAttributes = new ArrayList<>();
                        TimeWindow tsTimeSlot = new TimeWindow();
                        tsTimeSlot.setFeatureId(featureId);
                        tsTimeSlot.setProductId(product.Id);
                        productAttributes.add(tsTimeSlot);
                    }

                    Response<ArrayList<PaymentGateway>> responsePaymentGateway = null;
                    Place2 place;
                    place = new Place2();
                    // A null WalletCustomData counts as "PayRequest", and so does any value other
                    // than "InitiatePayment", since default shares the PayRequest branch.
                    String paymentRequestType = (wallet.WalletCustomData != null ? wallet.WalletCustomData : "PayRequest");
                    switch (paymentRequestType) {
                        case "PayRequest":
                        default:
                            place.setPaymentProviderId(2);
                            place.setPaymentMethod(2);
                            // get payment gateway
                            responsePaymentGateway = VivaRepository.getInstance(context).getPaymentGateways(GetAddressCountry(SelectWalletToPayActvity.this).Id, currencyId).execute();
                            if (responsePaymentGateway.isSuccessful()) {
                                ArrayList<PaymentGateway> gateways = responsePaymentGateway.body();
                                // Always takes the first gateway of the list; an unsuccessful HTTP
                                // reply throws instead, and the catch below turns that into an
                                // error toast.
                                paymentGateway = gateways.get(0);
                                place.setPaymentGatewayKey(paymentGateway.Key);
                            } else
                                throw new Exception("paymentGateway not available");
                            break;
                        case "InitiatePayment":
                            // InitiatePayment uses provider id 1 and sends no gateway key.
                            place.setPaymentProviderId(1);
                            break;
                    }
                    place.setPaymentMethod(2);
                    // Amount and total are both the price plus serviceFee; a price of 20 with a
                    // fee of 1.5 gives 21.5 for each.
                    place.setPaymentAmount(product.OriginalPrice + GetServiceFee(SelectWalletToPayActvity.this));
                    place.setPaymentTotal(product.OriginalPrice + GetServiceFee(SelectWalletToPayActvity.this));

                    ArrayList places = new ArrayList();
                    places.add(place);
                    // The single place is serialised by AppUtils.buildPaymentXml and sent as the
                    // payment description of the purchase call.
                    String placesXml = AppUtils.buildPaymentXml(places);

                    // ServiceId 1 goes through payProduct with the country's MallKey. Every
                    // other product goes through purchaseProduct.
                    if (product.ServiceId == 1) {
                        // Besides success, this call fills the merchant reference, transaction
                        // number, reference number, payment reference and shared response holders.
                        success = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).payProduct(UserSession.getLogin(context), UserSession.getLoginPassword(context), 1, product.Id,
                                1, product.OriginalPrice, 0, productAttributes, placesXml,
                                gsmNumber, GetAddressCountry(SelectWalletToPayActvity.this).MallKey, GetMerchantReference(SelectWalletToPayActvity.this),
                                SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this), SelectWalletToPayActvity.GetReferenceNumber(SelectWalletToPayActvity.this),
                                SelectWalletToPayActvity.GetPaymentReference(SelectWalletToPayActvity.this), SelectWalletToPayActvity.GetPaymentResponse(SelectWalletToPayActvity.this));
                    } else {
                        success = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).purchaseProduct(UserSession.getLogin(context), UserSession.getLoginPassword(context), 1,
                                product.Id, 0, productAttributes, placesXml,
                                gsmNumber, GetMerchantReference(SelectWalletToPayActvity.this),
                                SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this), SelectWalletToPayActvity.GetReferenceNumber(SelectWalletToPayActvity.this),
                                SelectWalletToPayActvity.GetPaymentReference(SelectWalletToPayActvity.this), SelectWalletToPayActvity.GetPaymentResponse(SelectWalletToPayActvity.this));
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (success) {
                                // Stored with insertLocalObject and a final argument of 2 before
                                // any online step has run; the detail flows that follow store
                                // their own record with 1.
                                Transaction2 transaction = Transaction2.createVoucher(SelectWalletToPayActvity.GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                        GetPinCode(SelectWalletToPayActvity.this).getText(), GetSerialNumber(SelectWalletToPayActvity.this).getText(), GetExpiryDate(SelectWalletToPayActvity.this).getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 2);
                                VivaAppManager.getInstance(SelectWalletToPayActvity.this.context).insertLocalObject(transaction);
                                // At this step a null WalletCustomData is read as
                                // "InitiatePayment"; a value matching neither case leaves the
                                // dialog closed with no further step.
                                String paymentRequestType = (wallet.WalletCustomData != null ? wallet.WalletCustomData : "InitiatePayment");
                                switch (paymentRequestType) {
                                    case "InitiatePayment":
                                        // The payment reference's decimal value is passed as the
                                        // amount shown in the username flow.
                                        showUsernameDialog(GetTransactionNumber(SelectWalletToPayActvity.this).getText(),
                                                GetReferenceNumber(SelectWalletToPayActvity.this).getText(), GetPaymentReference(SelectWalletToPayActvity.this).getDecimal());
                                        break;
                                    case "PayRequest":
                                        // Reuses the currency captured at the start of this run
                                        // for the online payment screen.
                                        startOnlinePayment(GetTransactionNumber(SelectWalletToPayActvity.this).getText(), GetReferenceNumber(SelectWalletToPayActvity.this).getText(),
                                                GetPaymentReference(SelectWalletToPayActvity.this).getDecimal(), currencyId);
                                        break;
                                }
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle(R.string.error);
                                alert.setMessage(GetPaymentResponse(SelectWalletToPayActvity.this).getMessage());
                                alert.setPositiveButton(R.string.ok, null);
                                alert.show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception, including the missing-gateway one thrown above, closes the
                    // dialog and shows a long error toast.
                    ex.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Continues the flows started from this screen by request code: 1 ends the screen, 3 returns
     * an address, 110 returns from login, 122 and 135 return from an online payment, and 133
     * starts the online purchase. Cancelled results only act on 1 and 135.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 ends with RESULT_OK whatever the returned code, the same as in the
                // cancelled branch below.
                case 1:
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case 3:
                    // The "Address" extra must be present, since its address string is read
                    // straight away; the text and clear button then become visible.
                    deliveryAddress = data.getParcelableExtra("Address");
                    addressDetailsText.setText(deliveryAddress.getAddressString());
                    addressDetailsText.setVisibility(View.VISIBLE);
                    clearAddressButton.setVisibility(View.VISIBLE);
                    break;
                case 110:
                    // The checks run in this order: donation, then transfer, then ServiceId 42,
                    // then featureId. product is read only after both mode flags are false, since
                    // it stays null in donation and transfer modes.
                    if (isDonation)
                        processDonation(selectedWallet);
                    else if (isTransfer)
                        processTransfer(data.getStringExtra("username"), data.getStringExtra("password"),
                                selectedWallet.WalletId, recipientId, transferAmount, recipientMobile);
                    else if (product.ServiceId == 42)
                        startWalletPayment(SelectWalletToPayActvity.this, selectedWallet);
                    else if (featureId == 2002) {
                        // AuthenticationType defaults to 1 and travels as a string, since
                        // PaymentAuthTask takes only String parameters and parses it back.
                        int authenticationType = data.getIntExtra("AuthenticationType", 1);
                        new PaymentAuthTask().execute(data.getStringExtra("username"), data.getStringExtra("password"), authenticationType + "");
                    } else {
                        // Returns quietly when the login screen gave no data, before any task
                        // starts.
                        if (data == null)
                            return;
                        int authenticationType = data.getIntExtra("AuthenticationType", 1);
                        new PaymentAuthTask().execute(data.getStringExtra("username"), data.getStringExtra("password"), authenticationType + "");
                    }
                    break;
                case 122:
                    // For ServiceId 42 the returned TransactionID is looked up directly; other
                    // products go to the detail poll.
                    String txId = data.getStringExtra("TransactionID");
                    if (product.ServiceId == 42)
                        queryJawalPayment(txId);
                    else
                        processWalletPayment(txId);
                    break;
                case 133:
                    // Starts the online purchase for the currently selected wallet.
                    processPurchase(selectedWallet);
                    break;
                case 135:
                    // Reached whenever OnlinePaymentActivity returns, as both online entry points
                    // start it with this code.
                    String transactionId = data.getStringExtra("TransactionID");
                    data.getDoubleExtra("Amount", 0);
                    if (isDonation) {
                        // A finished donation builds its summary from the campaign title and
                        // currency, the transaction number holder, transferAmount and the current
                        // time, then shows TransactionDetailsActivity instead of a ticket.
                        OrderDetails orderDetails = new OrderDetails();
                        orderDetails.StoreName = campaign.Title;
                        orderDetails.TransactionNumber = transactionNumber.getText();
                        orderDetails.Currency = campaignCurrency.CurrencyAbbreviation;
                        orderDetails.Total = transferAmount;
                        // Date.toString uses the default time zone and Java's fixed English date
                        // format.
                        orderDetails.TransactionDate = new Date().toString();
                        Intent intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("OrderDetails", orderDetails);
                        startActivity(intent);
                        finish();
                    } else {
                        if (product.ServiceId == 42)
                            queryJawalPayment(transactionId);
                        else
                            processWalletPayment(transactionId);
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 1:
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                // A cancelled or failed online payment shows the "message" extra; with no data, or
                // an empty message, the fixed payment_canceled text is shown.
                case 135:
                    // read error from intent
                    String message = "";
                    if (data != null)
                        message = data.getStringExtra("message");
                    if (TextUtils.isEmpty(message))
                        message = getString(R.string.payment_canceled);

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.error);
                    alert.setMessage(message);
                    alert.setPositiveButton(R.string.ok, null);
                    alert.show();
            }
        }
    }

    /**
     * Reads the mode and its inputs from the intent, builds the header and the wallet list, and
     * attaches the button handlers. The mode fields must be filled before populateWalletList runs,
     * because the list filters and formats rows by isTransfer, isDonation, transferAmount and
     * currencyAbbreviation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amount_topay_activity);
        // populate toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.payment_method);
        }
        // init variables
        context = this;
        walletsContainer = (LinearLayout) findViewById(R.id.layoutWallets);
        addressLayout = findViewById(R.id.layoutAddress);
        amountText = (TextView) findViewById(R.id.tv_amountToPay);
        addressDetailsText = findViewById(R.id.tvAddressDetails);
        clearAddressButton = findViewById(R.id.ivClose);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // isDonation wins when both flags are set, since the mode branches below test it first.
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        isDonation = getIntent().getBooleanExtra("isDonation", false);
        walletBalances = getIntent().getParcelableArrayListExtra("WalletBalance");
        if (isDonation) {
            // Campaign and CampaignCurrency must both be present; the currency abbreviation is
            // read at once.
            campaign = getIntent().getParcelableExtra("Campaign");
            campaignCurrency = getIntent().getParcelableExtra("CampaignCurrency");
            isPublic = getIntent().getStringExtra("isPublic");
            // Chained assignment: both amounts take the "DonateAmount" extra, 0 when it is absent.
            displayAmount = transferAmount = getIntent().getDoubleExtra("DonateAmount", 0);
            currencyAbbreviation = campaignCurrency.CurrencyAbbreviation;
        } else if (isTransfer) {
            transferAmount = getIntent().getDoubleExtra("TransferAmount", 0);
            // -1 when "RecipientId" is missing; the value is sent unchanged as the destination
            // wallet.
            recipientId = getIntent().getLongExtra("RecipientId", -1);
            recipientMobile = getIntent().getStringExtra("RecipientMobile");
            currencyId = UserSession.getCurrencyId(context);
            currencyAbbreviation = UserSession.getCurrencyAbbreviation(context);
            displayAmount = transferAmount;
        } else {
            // Product mode needs the "Product" extra, since its currency and prices are read right
            // away; "Country" is used later for gateways and the MallKey.
            product = getIntent().getParcelableExtra("Product");
            featureId = getIntent().getIntExtra("FeaturID", 2002);
            gsmNumber = getIntent().getStringExtra("GsmNumber");
            addressCountry = getIntent().getParcelableExtra("Country");
            currencyId = product.CurrencyId;
            currencyAbbreviation = product.Currency;
            transferAmount = product.OriginalPrice;
            // The header shows SalesPriceDisplayCurrency next to the product's currency
            // abbreviation, while payments and the non-wallet rows use OriginalPrice.
            displayAmount = product.SalesPriceDisplayCurrency;
        }

        // For displayAmount 12.5 and abbreviation "XYZ" this gives "12.5 XYZ".
        String amountAndCurrency = amountFormat.format(displayAmount) + " " + currencyAbbreviation;
        SpannableString convertedAmountHolder;
        if (isDonation) {
            convertedAmountHolder = new SpannableString(getString(R.string.amount_to_donate, amountAndCurrency));
        } else if (isTransfer) {
            convertedAmountHolder = new SpannableString(getString(R.string.amount_to_transfer, amountAndCurrency));
        } else {
            convertedAmountHolder = new SpannableString(getString(R.string.amount_to_pay, amountAndCurrency));
        }
        // Colours the last amountAndCurrency.length() characters. With "Pay 12.5 XYZ" (12
        // characters) and "12.5 XYZ" (8), the span covers positions 4 to 12, so only resource
        // texts that end with their placeholder get just the amount coloured.
        convertedAmountHolder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryColor)), convertedAmountHolder.length() - amountAndCurrency.length(), convertedAmountHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(convertedAmountHolder);

        // Besides drawing the rows, this preselects any master wallet, so confirm can work without
        // a tap.
        populateWalletList();

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three gates in order: a wallet must be selected, the network must be reachable,
                // then BehaviourId decides between the direct online flow and a login first.
                if (selectedWallet != null) {
                    if (AppUtils.isNetworkConnected(context)) {
                        // BehaviourId 2 skips the login screen; donation, ServiceId 42 and other
                        // products each take their own entry point.
                        if (selectedWallet.BehaviourId == 2) {
                            if (isDonation)
                                processDonation(selectedWallet);
                            else if (product.ServiceId == 42)
                                startWalletPayment(SelectWalletToPayActvity.this, selectedWallet);
                            else
                                processPurchase(selectedWallet);
                        } else {
                            // A donation from wallet id 3 needs a delivery address chosen through
                            // the address layout first.
                            if (isDonation && selectedWallet.WalletId == 3 && (deliveryAddress == null)) {
                                Toast.makeText(context, R.string.emptyAddress, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent i = new Intent(context, LocalLoginActivity.class);
                            // product is null in transfer and donation modes, so it is checked
                            // before ServiceId; authenticate is set for ServiceId 42 and for
                            // donations.
                            if ((product != null && product.ServiceId == 42) || isDonation) {
                                i.putExtra("authenticate", true);
                            }
                            // The login result comes back under request 110 and resumes the flow
                            // in onActivityResult.
                            startActivityForResult(i, 110);
                        }
                    } else
                        Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.emptyWallet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        addressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CreateNewAddressActivity.class);
                i.putExtra("isDonation", true);
                // The chosen address returns under request 3, where the text and clear button are
                // filled in.
                startActivityForResult(i, 3);
            }
        });

        clearAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the address so a donation from wallet id 3 is blocked again until a new
                // one is chosen.
                deliveryAddress = null;
                addressDetailsText.setText("");
                addressDetailsText.setVisibility(View.GONE);
                clearAddressButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back; the superclass still sees the event
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up a finished online payment for a ServiceId 42 product by its reference and shows its
     * ticket. Retrofit delivers these callbacks on the main thread, so the callbacks dismiss the
     * dialog and show dialogs directly.
     */
    public final void queryJawalPayment(String reference) {
        // The call is built before the dialog appears but only sent by enqueue, so the dialog is
        // already showing when a callback can run.
        Call<JawalPayment> callQueryPayment = VivaRepository.getInstance(context).requestPayment(reference, 0);
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        callQueryPayment.enqueue(new Callback<JawalPayment>() {
            @Override
            public void onFailure(Call<JawalPayment> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A transport failure, with no HTTP reply at all, shows the generic try-again
                // text.
                showErrorDialog(getString(R.string.msg_try_again_later));
            }

            @Override
            public void onResponse(Call<JawalPayment> call, Response<JawalPayment> response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response.isSuccessful()) {
                    JawalPayment jwalPayment = response.body();
                    if (jwalPayment != null) {
                        // Only the code "0000" counts as success; any other code shows the
                        // server's message.
                        if (jwalPayment.getCode().equals("0000")) {
                            OrderDetails orderDetails = new OrderDetails();
                            // The currency comes from the selected wallet, while payFromWallet
                            // takes it from the server reply.
                            orderDetails.Currency = selectedWallet.Currency;
                            orderDetails.StoreName = product.SupplierName;
                            orderDetails.Total = jwalPayment.getTotalToPayOnline();
                            orderDetails.TransactionDate = jwalPayment.getTransactionDateTime();
                            orderDetails.TransactionNumber = jwalPayment.getStoreTransNumber();

                            OrderDetails.Product orderProduct = new OrderDetails.Product();
                            orderProduct.Name = jwalPayment.getProductName();
                            orderProduct.Pin = jwalPayment.getPinCode();
                            orderProduct.Price = jwalPayment.getProductPrice();
                            orderProduct.Quantity = 1;
                            orderProduct.Serial = jwalPayment.getSerialNb();
                            orderProduct.ExpDate = jwalPayment.getExpiryDate();
                            orderProduct.UsageInstructions = jwalPayment.getUsageInstructions();
                            // Each ticket holds exactly one product line with quantity 1 and the
                            // fixed unit text "Unit".
                            orderProduct.Unit = "Unit";

                            orderDetails.Products = new ArrayList<>();
                            orderDetails.Products.add(orderProduct);
                            Intent ticketIntent = new Intent(context, JawalTicketActivity.class);
                            ticketIntent.putExtra("OrderDetails", orderDetails);
                            startActivity(ticketIntent);
                            // Closes this screen so Back returns behind the payment flow, not to
                            // the wallet list.
                            finish();
                        } else {
                            showErrorDialog(jwalPayment.getMessage());
                        }
                    } else
                        showErrorDialog(getString(R.string.msg_no_response));
                } else {
                    // The try-again text stays when reading the error body throws; a missing body
                    // gives the generic error text; otherwise the raw body goes through
                    // AppUtils.parseErrorMessage.
                    String strError = getString(R.string.msg_try_again_later);
                    try {
                        ResponseBody errorBody = response.errorBody();
                        strError = (errorBody != null) ? errorBody.string() : getString(R.string.error);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showErrorDialog(AppUtils.parseErrorMessage(strError));
                }
            }
        });
    }

    /**
     * Shared error alert with the error title and one OK button; the callers run on the main
     * thread.
     */
    public final void showErrorDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.error);
        alert.setMessage(msg);
        alert.setPositiveButton(R.string.ok, null);
        alert.show();
    }

    /**
     * Builds one row per shown wallet with its radio button, balance and amount, and preselects
     * master wallets. Rows are tagged with their WalletBalance so the radio handler can find them
     * among the dividers and the header.
     */
    public final void populateWalletList() {
        // Dividers span the content width and are 0.5 dp high, converted to pixels.
        int screenWidth = getContentWidth(), dividerSize = AppUtils.dpToPxDensity(0.5f);
        View v = new View(context);
        v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, dividerSize));
        v.setBackgroundColor(getResources().getColor(R.color.divider));
        walletsContainer.addView(v);

        // Sorts in place by ascending BehaviourId; Collections.sort is stable, so wallets with
        // equal BehaviourId keep their intent order, e.g. behaviours 2, 1, 2, 1 become 1, 1, 2, 2.
        Collections.sort(walletBalances, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                WalletBalance first = (WalletBalance) o1;
                WalletBalance second = (WalletBalance) o2;

                if (first.BehaviourId > second.BehaviourId)
                    return 1;
                else if (first.BehaviourId < second.BehaviourId)
                    return -1;
                return 0;
            }
        });

        boolean addOnlinePaymentHeader = true;
        for (WalletBalance wallet : (ArrayList<WalletBalance>) walletBalances) {
            // Transfers list only wallets with a non-negative id and HasTransfer set.
            if (isTransfer && (wallet.WalletId < 0 || !wallet.HasTransfer))
                continue;

            // The StoreId 1 wallet's id is recorded before the negative-id skip, so it is kept
            // even when that wallet gets no row.
            if (isDonation) {
                if (wallet.StoreId == 1)
                    donationWalletId = wallet.WalletId;
                if (wallet.WalletId < 0)
                    continue;
            }
            View itemView = getLayoutInflater().inflate(R.layout.amount_to_pay_row_layout, null);
            TextView walletNameView = (TextView) itemView.findViewById(R.id.tv_Wallet);
            TextView walletBalance = (TextView) itemView.findViewById(R.id.tv_Balance);
            TextView itemPrice = (TextView) itemView.findViewById(R.id.tv_Amount);
            AppCompatRadioButton rbWallet = (AppCompatRadioButton) itemView.findViewById(R.id.rb_wallet);

            // WalletName is trimmed and so must not be null.
            walletNameView.setText(wallet.WalletName.trim());
            walletBalance.setVisibility(View.VISIBLE);
            itemPrice.setVisibility(View.VISIBLE);

            // The untagged slot holds the wallet, which the radio handler uses to recognise rows;
            // the keyed slot holds the radio button, so a tap anywhere on the row is forwarded to
            // it.
            itemView.setTag(wallet);
            itemView.setTag(R.string.wallet, rbWallet);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatRadioButton tagRb = (AppCompatRadioButton) v.getTag(R.string.wallet);
                    if (tagRb != null)
                        tagRb.performClick();
                }
            });

            itemView.setBackgroundColor(getResources().getColor(R.color.white));
            itemPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            itemPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Each master wallet gets a checked radio and the highlight colour; with several
            // masters, selectedWallet ends as the last one in sorted order.
            if (wallet.IsMaster) {
                selectedWallet = wallet;
                rbWallet.setChecked(true);
                selectedWalletId = selectedWallet.WalletId;
                itemView.setBackgroundColor(getResources().getColor(R.color.primaryLightProgresColor));
            }
            // Positive ids other than 3 show balance and price in the wallet's own currency. Other
            // rows show card-brand icons when named "credit card" (any case), and otherwise hide
            // both texts with INVISIBLE, which keeps their space in the layout.
            if (wallet.WalletId > 0 && wallet.WalletId != 3) {
                walletBalance.setText(getString(R.string.wallet_balance_x, amountFormat.format(wallet.AvailableBalance) + " " + wallet.Currency));
                itemPrice.setText(getString(R.string.amount_to_pay, amountFormat.format(wallet.AmountInWalletCurrency) + " " + wallet.Currency));
            } else {
                if (wallet.WalletName.trim().equalsIgnoreCase("credit card")) {
                    walletBalance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_visa, 0, 0, 0);
                    itemPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mastercard, 0, 0, 0);
                } else {
                    itemPrice.setText(TextUtils.concat(amountFormat.format(transferAmount), " ", currencyAbbreviation));
                    walletBalance.setText(TextUtils.concat(amountFormat.format(transferAmount), " ", currencyAbbreviation));
                    walletBalance.setVisibility(View.INVISIBLE);
                    itemPrice.setVisibility(View.INVISIBLE);
                }
            }
            // The id is stored boxed as a Long, which the handler unboxes with the (long) cast to
            // compare.
            rbWallet.setTag(wallet.WalletId);
            rbWallet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every child, skips dividers and the header because they carry no
                    // WalletBalance tag, highlights the matching row and unchecks and whitens the
                    // rest. Several rows sharing one WalletId would all be highlighted.
                    for (int i = 0; i < walletsContainer.getChildCount(); i++) {
                        View child = walletsContainer.getChildAt(i);
                        if (child.getTag() != null && child.getTag() instanceof WalletBalance) {
                            WalletBalance wallet = (WalletBalance) child.getTag();
                            if (wallet.WalletId == (long) v.getTag()) {
                                selectedWallet = wallet;
                                child.setBackgroundColor(getResources().getColor(R.color.primaryLightProgresColor));
                                // In donation mode only wallet id 3 shows the address picker;
                                // picking another wallet hides it but keeps any address already
                                // chosen.
                                if (isDonation) {
                                    if (selectedWallet.WalletId == 3) {
                                        addressLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        addressLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                AppCompatRadioButton rbWallet = (AppCompatRadioButton) (child.findViewById(R.id.rb_wallet));
                                rbWallet.setChecked(false);
                                child.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                        }
                    }
                }
            });

            // The bold online-payment header is added once, just before the first row whose
            // WalletId is negative.
            if (wallet.WalletId < 0 && addOnlinePaymentHeader) {
                AppCompatTextView txtOnlineHeader = new AppCompatTextView(context);
                txtOnlineHeader.setText(R.string.title_online_payment);
                txtOnlineHeader.setTypeface(null, Typeface.BOLD);
                txtOnlineHeader.setTextSize(16);
                txtOnlineHeader.setTextColor(getResources().getColor(R.color.white));
                txtOnlineHeader.setBackgroundColor(Color.parseColor("#424242"));
                int paddingVer = AppUtils.dpToPx(context, 10);
                txtOnlineHeader.setPadding(AppUtils.dpToPx(context, 64), paddingVer, 0, paddingVer);
                walletsContainer.addView(txtOnlineHeader);
                addOnlinePaymentHeader = false;
            }
            walletsContainer.addView(itemView);

            // A fresh divider follows every row, so the list starts and ends with one.
            v = new View(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, dividerSize));
            v.setBackgroundColor(getResources().getColor(R.color.divider));
            walletsContainer.addView(v);
        }
    }

    /**
     * Pays a ServiceId 42 product: builds a JawalTransaction from the session and product,
     * serialises and encrypts it, uploads it, and then either opens the online step (BehaviourId
     * 2) or shows the ticket straight away. It runs on a worker thread, and the UI runnable acts
     * on the upload response.
     */
    public final void payFromWallet(WalletBalance wallet) {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long currencyId = product.CurrencyId;
                    // Stays null, and method stays 1, for wallets whose BehaviourId is not 2; only
                    // BehaviourId 2 fetches a gateway and picks provider 2 or 1.
                    Integer paymentProviderId = null;
                    int paymentMethod = 1;

                    if (wallet.BehaviourId == 2) {
                        paymentMethod = 2;
                        String paymentRequestType = (wallet.WalletCustomData != null ? wallet.WalletCustomData : "PayRequest");
                        switch (paymentRequestType) {
                            case "PayRequest":
                            default:
                                paymentProviderId = 2;
                                // get payment gateway
                                Response<ArrayList<PaymentGateway>> responsePaymentGateway = VivaRepository.getInstance(context).getPaymentGateways(GetAddressCountry(SelectWalletToPayActvity.this).Id, currencyId).execute();
                                if (responsePaymentGateway.isSuccessful()) {
                                    ArrayList<PaymentGateway> gateways = responsePaymentGateway.body();
                                    // As in processPurchase, the first gateway is taken and a
                                    // failed request throws into the catch below.
                                    paymentGateway = gateways.get(0);
                                } else
                                    throw new Exception("paymentGateway not available");
                                break;
                            case "InitiatePayment":
                                paymentProviderId = 1;
                                break;
                        }
                    }

                    JawalTransaction transaction = new JawalTransaction();
                    transaction.setAuthType(1);
                    try {
                        // Auth type 1 sends the session mobile number and the encrypted session
                        // pin; if encryption throws InvalidInputException, AuthValue2 is left
                        // unset and the request still goes out.
                        transaction.setAuthValue1(UserSession.getMobileNumber(context));
                        transaction.setAuthValue2(Encryptor.getInstance().encrypt(UserSession.getPinCode(context)));
                    } catch (InvalidInputException e) {
                        e.printStackTrace();
                    }
                    JawalPaymentsXml xmlPayment = new JawalPaymentsXml();
                    // Online options carry negative ids and are sent with no account id.
                    xmlPayment.setAccountId(wallet.WalletId >= 0 ? wallet.WalletId : null);
                    xmlPayment.setPaymentMethod(paymentMethod);
                    xmlPayment.setPaymentProviderId(paymentProviderId);
                    // Amount and total use OriginalPrice alone; serviceFee is not added on this
                    // path.
                    xmlPayment.setPaymentAmount(product.OriginalPrice);
                    xmlPayment.setPaymentTotal(product.OriginalPrice);
                    if (wallet.BehaviourId == 2) {
                        // set gateway key
                        if (paymentGateway != null)
                            xmlPayment.setPaymentGatewayKey(paymentGateway.Key);
                    }

                    ArrayList<JawalPaymentsXml> paymentsXml = new ArrayList<>();
                    paymentsXml.add(xmlPayment);

                    transaction.setAccountId(UserSession.getAccountId(context));
                    transaction.setProductId(product.Id);
                    transaction.setQuantity(1);
                    // Feature and parameter fields are sent as null, and the language id as 0.
                    transaction.setProductFeatures(null);
                    transaction.setPaymentsXml(paymentsXml);
                    transaction.setTransactionParams(null);
                    transaction.setLanguageId(0);
                    transaction.setEnvironmentKey(GetAddressCountry(SelectWalletToPayActvity.this).MallKey);

                    Gson gson = new Gson();
                    // The request is serialised by Gson, passed through AppUtils.encryptAes,
                    // and sent as text/plain.
                    String strRequestPayment = gson.toJson(transaction);
                    try {
                        // If encryption throws, the exception is printed and the Gson text is sent
                        // as it is.
                        strRequestPayment = AppUtils.encryptAes(context, strRequestPayment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), strRequestPayment);
                    // Synchronous call on the worker thread; the response is captured as final for
                    // the UI runnable.
                    final Response<JawalPayment> response = VivaRepository.getInstance(context).uploadPayment(body).execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (response.isSuccessful()) {
                                JawalPayment jawalPayment = response.body();
                                if (jawalPayment != null) {
                                    // "0000" is the only success code; with BehaviourId 2 that
                                    // only registers the payment and moves on to the online step.
                                    if (jawalPayment.getCode().equals("0000")) {
                                        if (wallet.BehaviourId == 2) {
                                            // A null WalletCustomData means "InitiatePayment"
                                            // here; any other unknown value matches neither case.
                                            String paymentRequestType = (wallet.WalletCustomData != null ? wallet.WalletCustomData : "InitiatePayment");
                                            switch (paymentRequestType) {
                                                case "InitiatePayment":
                                                    // The username flow gets the store transaction
                                                    // number, the payment number and the amount due
                                                    // online.
                                                    showUsernameDialog(jawalPayment.getStoreTransNumber(), jawalPayment.getPaymentNumber(), jawalPayment.getTotalToPayOnline());
                                                    break;
                                                case "PayRequest":
                                                    startOnlinePayment(jawalPayment.getStoreTransNumber(), jawalPayment.getPaymentNumber(), jawalPayment.getTotalToPayOnline(), currencyId);
                                                    break;
                                            }
                                        } else {
                                            OrderDetails orderDetails = new OrderDetails();
                                            // The ticket uses the currency abbreviation from the
                                            // reply instead of the wallet's currency.
                                            orderDetails.Currency = jawalPayment.getCurrencyAbreviation();
                                            orderDetails.StoreName = product.SupplierName;
                                            orderDetails.Total = jawalPayment.getTotalToPayOnline();
                                            orderDetails.TransactionDate = jawalPayment.getTransactionDateTime();
                                            orderDetails.TransactionNumber = jawalPayment.getStoreTransNumber();

                                            OrderDetails.Product orderProduct = new OrderDetails.Product();
                                            orderProduct.Name = jawalPayment.getProductName();
                                            orderProduct.Pin = jawalPayment.getPinCode();
                                            orderProduct.Price = jawalPayment.getProductPrice();
                                            orderProduct.Quantity = 1;
                                            orderProduct.Serial = jawalPayment.getSerialNb();
                                            orderProduct.ExpDate = jawalPayment.getExpiryDate();
                                            orderProduct.UsageInstructions = jawalPayment.getUsageInstructions();
                                            orderProduct.Unit = "Unit";

                                            orderDetails.Products = new ArrayList<>();
                                            orderDetails.Products.add(orderProduct);
                                            Intent ticketIntent = new Intent(context, JawalTicketActivity.class);
                                            ticketIntent.putExtra("OrderDetails", orderDetails);
                                            startActivity(ticketIntent);
                                            finish();
                                        }
                                    } else {
                                        showErrorDialog(jawalPayment.getMessage());
                                    }
                                } else
                                    showErrorDialog(getString(R.string.msg_no_response));
                            } else {
                                String strError = getString(R.string.msg_try_again_later);
                                try {
                                    ResponseBody errorBody = response.errorBody();
                                    strError = (errorBody != null) ? errorBody.string() : getString(R.string.error);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                showErrorDialog(AppUtils.parseErrorMessage(strError));
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception, the missing-gateway one included, ends with the dialog closed
                    // and a long error toast.
                    ex.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens OnlinePaymentActivity for the PayRequest method and resumes under request 135. It
     * passes the stored account for providerName, the selected wallet name as title, the gateway
     * object and a currency id, so selectedWallet must be set.
     */
    public final void startOnlinePayment(String transactionId, String refNumber, double amount, long currencyId) {
        long accountId = VivaRepository.getInstance(context).getStoredAccount(providerName);
        Intent indentOnlinePayment = new Intent(context, OnlinePaymentActivity.class);
        indentOnlinePayment.putExtra("TransactionID", transactionId);
        indentOnlinePayment.putExtra("RefPaymentID", refNumber);
        indentOnlinePayment.putExtra("acc", accountId);
        indentOnlinePayment.putExtra("Title", selectedWallet.WalletName);
        indentOnlinePayment.putExtra("paymentMethod", "PayRequest");
        // Country id 117 in the session selects the first environment key only for donations;
        // every other case uses the second key.
        if (isDonation && UserSession.getCountryId(context) == 117)
            indentOnlinePayment.putExtra("EnvironmentKey", "VIVA");
        else
            indentOnlinePayment.putExtra("EnvironmentKey", "EMall");
        indentOnlinePayment.putExtra("Amount", amount);
        indentOnlinePayment.putExtra("PaymentGateway", paymentGateway);
        // A currency id of 0 or less is replaced from PartnersCategoriesActivity.countryId: 220
        // when it is 117, otherwise 180. For example currencyId 0 with countryId 5 sends "180"; a
        // positive id such as 7 is sent as "7".
        indentOnlinePayment.putExtra("Currency", String.valueOf(currencyId <= 0 ? (PartnersCategoriesActivity.countryId == 117L ? 220L : 180L) : currencyId));
        startActivityForResult(indentOnlinePayment, 135);
    }

    /**
     * Asks the repository to start an InitiatePayment with the username entered in the dialog,
     * then opens OnlinePaymentActivity at the returned bank URL under request 135. The callback
     * decides whether the user goes on to the bank page or sees the server message.
     */
    public final void initiateOnlinePayment(String username, final String transactionId, String refNumber, String amount) {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        VivaRepository.getInstance(context).initiatePayment(username, refNumber, amount, new VivaRepository.ResultCallback2() {
            @Override
            public void onResponse(int status, Object response) {
                // The response object is cast to PaymentResponse before handling, so the
                // repository must deliver that type here.
                handleResponse(status, (PaymentResponse) response);
            }

            @Override
            public void onFailure(Exception e) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }

            // The dialog is always dismissed; only status 200 with a non-null body goes further,
            // ResponseCode 0 opening the bank page and any other code showing ResponseMessage.
            // Other statuses end without any message.
            public void handleResponse(int status, PaymentResponse paymentResponse) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (status == 200 && paymentResponse != null) {
                    if (paymentResponse.ResponseCode == 0) {
                        Intent indentOnlinePayment = new Intent(context, OnlinePaymentActivity.class);
                        indentOnlinePayment.putExtra("TransactionID", transactionId);
                        indentOnlinePayment.putExtra("RefPaymentID", refNumber);
                        indentOnlinePayment.putExtra("Title", selectedWallet.WalletName);
                        // IssuingBankURL from the response is the page OnlinePaymentActivity opens
                        // for this method.
                        indentOnlinePayment.putExtra("IssuingBankURL", paymentResponse.IssuingBankURL);
                        indentOnlinePayment.putExtra("paymentMethod", "InitiatePayment");
                        indentOnlinePayment.putExtra("EnvironmentKey", "EMall");
                        startActivityForResult(indentOnlinePayment, 135);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.error);
                        builder.setMessage(paymentResponse.ResponseMessage);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Asks for the account username needed by InitiatePayment and, once it is not blank, calls
     * initiateOnlinePayment with it. The dialog is not cancellable, so it ends only through OK
     * with a username or through Cancel.
     */
    public final void showUsernameDialog(final String transactionId, final String refNumber, final double amount) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        final AppCompatEditText input = new AppCompatEditText(context);
        input.setWidth(AppUtils.dpToPx(context, 250));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine();
        input.setTextColor(ContextCompat.getColor(context, R.color.primaryColor));
        input.setHint(R.string.username);
        // Selecting the whole text has no visible effect yet, since the field is still empty here.
        input.setSelection(0, input.length());
        input.setTextSize(15);
        layout.addView(input);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.sadad_olp_account);
        builder.setView(layout);
        // The empty listener only makes the OK button exist; its real handler is attached after
        // show(), because getButton returns the button only once the dialog is shown.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        (dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(input.getText().toString().trim()))
                    input.setError(getString(R.string.Login_emptyusername));
                else {
                    String username = input.getText().toString().trim();
                    // The amount is sent as String.valueOf of the double, so 12.5 becomes "12.5"
                    // and 10.0 becomes "10.0".
                    requestOnlinePayment(SelectWalletToPayActvity.this, username, transactionId, refNumber, String.valueOf(amount));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs a wallet purchase after LocalLoginActivity returns (request 110). It takes username,
     * password and authentication type as strings, pays from the selected wallet, stores a local
     * voucher, polls the details and then shows the ticket or an error. Its fields hold the
     * encoded login, the encrypted password and the parsed type for the calls in doInBackground.
     */
    public class PaymentAuthTask extends AsyncTask<String, Void, Boolean> {
        public String userLogin, passwordValue;
        public int authType;

        @Override
        public Boolean doInBackground(String... params) {
            // Any exception in this block makes the task return false, so onPostExecute shows the
            // alert with whatever the shared response holds.
            try {
                userLogin = params[0];
                try {
                    // The login goes through FrameCodec on its UTF-8 bytes; the empty catch keeps
                    // the plain login if encoding fails.
                    userLogin = FrameCodec.encode(userLogin.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                }
                passwordValue = params[1];
                try {
                    // On InvalidInputException the password is sent unencrypted, as received.
                    passwordValue = Encryptor.getInstance().encrypt(passwordValue);
                } catch (InvalidInputException ex) {

                }
                // Parses back the type that onActivityResult turned into a string; the default
                // there was 1.
                authType = Integer.parseInt(params[2]);
                boolean success = false;
                if (featureId != 2002) {
                    productAttributes = new ArrayList<>();
                    TimeWindow tsTimeSlot = new TimeWindow();
                    tsTimeSlot.setFeatureId(featureId);
                    tsTimeSlot.setProductId(product.Id);
                    productAttributes.add(tsTimeSlot);
                }

                Place2 place = new Place2();
                // Pays from the selected wallet's account with method 1; amount and total are
                // price plus serviceFee.
                place.setAccountId(selectedWallet.WalletId);
                place.setPaymentMethod(1);
                place.setPaymentAmount(product.OriginalPrice + GetServiceFee(SelectWalletToPayActvity.this));
                place.setPaymentTotal(product.OriginalPrice + GetServiceFee(SelectWalletToPayActvity.this));

                ArrayList places = new ArrayList();
                places.add(place);
                String placesXml = AppUtils.buildPaymentXml(places);

                // ServiceId 1 goes through payProduct with the country's MallKey, every other
                // product through purchaseProduct, each filling the shared holders.
                if (product.ServiceId == 1) {
                    success = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).payProduct(userLogin, passwordValue, authType, product.Id,
                            1, product.OriginalPrice, 0, productAttributes, placesXml,
                            gsmNumber, GetAddressCountry(SelectWalletToPayActvity.this).MallKey, GetMerchantReference(SelectWalletToPayActvity.this),
                            GetTransactionNumber(SelectWalletToPayActvity.this), GetReferenceNumber(SelectWalletToPayActvity.this),
                            getServiceNumber(SelectWalletToPayActvity.this), GetPaymentResponse(SelectWalletToPayActvity.this));
                } else {
                    success = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).purchaseProduct(userLogin, passwordValue, authType,
                            product.Id, 0, productAttributes, placesXml,
                            gsmNumber, GetMerchantReference(SelectWalletToPayActvity.this),
                            GetTransactionNumber(SelectWalletToPayActvity.this), GetReferenceNumber(SelectWalletToPayActvity.this),
                            getServiceNumber(SelectWalletToPayActvity.this), GetPaymentResponse(SelectWalletToPayActvity.this));
                }

                // After a successful purchase the voucher is stored with 2, and the task's result
                // becomes the outcome of the detail poll, so a purchase whose details cannot be
                // fetched is reported as a failure.
                if (success) {
                    // add transaction to local
                    Transaction2 transaction = Transaction2.createVoucher(GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                            GetPinCode(SelectWalletToPayActvity.this).getText(), GetSerialNumber(SelectWalletToPayActvity.this).getText(),
                            GetExpiryDate(SelectWalletToPayActvity.this).getValue(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getValue(), 2);
                    VivaAppManager.getInstance(SelectWalletToPayActvity.this.context).insertLocalObject(transaction);
                    // Same retry rule as processWalletPayment: up to three calls, repeating only
                    // on failure with code 192, 99, 98 or 88, here with the encoded login and
                    // encrypted password.
                    for (int attemptNum = 0; attemptNum < 3; ++attemptNum) {
                        success = VivaAppManager.forProvider(context, GetProviderName(SelectWalletToPayActvity.this)).getTransactionDetails(userLogin, passwordValue, GetTransactionNumber(SelectWalletToPayActvity.this).getText(),
                                GetTransactionNumber(SelectWalletToPayActvity.this), GetPaymentDetails(SelectWalletToPayActvity.this), GetMerchantReference(SelectWalletToPayActvity.this),
                                GetAccountNumber(SelectWalletToPayActvity.this), GetMobileNumber(SelectWalletToPayActvity.this), GetTokenValue(SelectWalletToPayActvity.this),
                                GetPhoneNumber(SelectWalletToPayActvity.this), GetConfirmationCode(SelectWalletToPayActvity.this), GetCardNumber(SelectWalletToPayActvity.this),
                                GetReceiptNumber(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this), getServiceNumber(SelectWalletToPayActvity.this),
                                GetTransactionDate(SelectWalletToPayActvity.this), GetBalanceValue(SelectWalletToPayActvity.this),
                                GetPinCode(SelectWalletToPayActvity.this), GetEmailAddress(SelectWalletToPayActvity.this),
                                GetSerialNumber(SelectWalletToPayActvity.this), GetExpiryDate(SelectWalletToPayActvity.this),
                                GetPaymentCallback(SelectWalletToPayActvity.this), GetPaymentResponse(SelectWalletToPayActvity.this));
                        if (success || GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 192 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 99 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 98 && GetPaymentResponse(SelectWalletToPayActvity.this).getCode() != 88)
                            break;
                    }
                }
                return success;
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before doInBackground starts; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // On success it builds the same record types as processWalletPayment, updates it
            // locally with a final argument of 1, opens the ticket and finishes.
            if (result) {
                Transaction2 transaction;
                if (product.ServiceId == 1) {
                    if (featureId != 2002) {
                        transaction = Transaction2.createPinDtu(GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                gsmNumber, GetPinCode(SelectWalletToPayActvity.this).getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 1);
                    } else {
                        transaction = Transaction2.createVoucher(GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                                GetPinCode(SelectWalletToPayActvity.this).getText(), GetSerialNumber(SelectWalletToPayActvity.this).getText(),
                                GetExpiryDate(SelectWalletToPayActvity.this).getValue(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getValue(), 1);
                    }
                } else {
                    // Products other than ServiceId 1 are stored as top-ups carrying the GSM
                    // number and the pin.
                    transaction = Transaction2.createTopup(GetTransactionNumber(SelectWalletToPayActvity.this).getText(), product.Name, 1, product.OriginalPrice, product.OriginalPrice,
                            gsmNumber, GetPinCode(SelectWalletToPayActvity.this).getText(), GetTransactionDate(SelectWalletToPayActvity.this), GetUsageInstructions(SelectWalletToPayActvity.this).getDecimal(), 1);
                }
                VivaAppManager.getInstance(SelectWalletToPayActvity.this.context).updateLocalObject(transaction);
                Intent i = new Intent(SelectWalletToPayActvity.this.context, JawalTicketActivity.class);
                i.putExtra("TransactionNumber", GetTransactionNumber(SelectWalletToPayActvity.this).getText());
                i.putExtra("ExpDate", GetExpiryDate(SelectWalletToPayActvity.this) != null ? GetExpiryDate(SelectWalletToPayActvity.this).getText() : "");
                startActivity(i);
                finish();
            } else {
                // On failure the alert shows the message of the last call that filled the shared
                // response.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(R.string.error);
                alert.setMessage(GetPaymentResponse(SelectWalletToPayActvity.this).getMessage());
                alert.setPositiveButton(R.string.ok, null);
                alert.show();
            }
        }
    }
}
