/*
 * Runs an online payment inside a WebView and reports the outcome to the calling activity as its
 * result. onCreate reads the amount, references, currency and environment from the intent and
 * formats the amount. It then picks a URL builder by the gateway key prefix, or by the environment
 * key when no gateway is given, and loads that URL. PaymentWebViewClient watches navigation for a
 * return URL, reads the status from its query, and calls onPaymentSucceeded or onPaymentFailed.
 * These finish with RESULT_OK and the transaction id, or with RESULT_CANCELED and a message.
 */
package com.quadatro.viva.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.model.PaymentGateway;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.base.BaseActivity;

public class OnlinePaymentActivity extends BaseActivity {
    public String transactionId = "";
    public String refPaymentId = "";
    public double amount;
    public String currency;
    public String paymentUrl;
    public String environmentKey;
    /**
     * String form of amount used in the outgoing URLs. onCreate sets it before any builder runs.
     */
    public String amountText;

    public WebView webView;
    public ProgressBar progressBar;

    public PaymentGateway paymentGateway;

    /**
     * In the EMall environment a URL containing payres ends the flow. In any other environment a
     * URL on the payment-return host does, and all other URLs load normally.
     */
    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // In the EMall flow, payres equal to 0 means success and any other value,
                // including a missing one, means failure.
                if (getEnvironmentKey(OnlinePaymentActivity.this).equalsIgnoreCase("EMall")) {
                    if (!url.contains("payres"))
                        return super.shouldOverrideUrlLoading(view, url);
                    Uri uri = Uri.parse(url);
                    String payRes = uri.getQueryParameter("payres");
                    String token;
                    if(payRes != null && payRes.equals("0")) {
                        token = uri.getQueryParameter("token");
                        // A non-empty token in the success URL replaces the session token before
                        // the activity finishes.
                        if(!TextUtils.isEmpty(token))UserSession.getInstance(getActivityContext(OnlinePaymentActivity.this)).setToken(token);
                        onPaymentSucceeded(OnlinePaymentActivity.this);
                    }
                    else {
                        String code = uri.getQueryParameter("code");
                        if (code == null) code = "";
                        // This default is used when code is missing or empty. When a code is
                        // present, the msg parameter is URL-decoded as UTF-8 and used instead.
                        String error = "-1:Internal Error";
                        if (!code.equalsIgnoreCase("")) {
                            try {
                                error = URLDecoder.decode(uri.getQueryParameter("msg"), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                error = uri.getQueryParameter("msg");
                            }
                        }
                        onPaymentFailed(OnlinePaymentActivity.this, error);
                    }
                } else {
                    // if the url does not start with the desired prefix, ignore it
                    if (!url.startsWith("https://www.paymentreturn.example"))
                        return super.shouldOverrideUrlLoading(view, url);

                    // The action parameter is split on semicolons and its second field is the
                    // status. action=pay;1 gives status 1 and success. action=pay, or no action at
                    // all, throws on index 1, leaves status empty and counts as a failure.
                    String c =Uri.parse(url).getQueryParameter("action");

                    String status = "";
                    try {
                        status = (c != null ? c.split("[;]") : new String[]{})[1];
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                    if (status.equals("1")) onPaymentSucceeded(OnlinePaymentActivity.this);

                    else onPaymentFailed(OnlinePaymentActivity.this, "");
                }
            } catch (Exception ex) {
                // Any other exception in this handler is treated as a failure with the default
                // message.
                ex.getMessage();
                onPaymentFailed(OnlinePaymentActivity.this, "");
            }
            // Returning true for every handled return URL stops the WebView from loading it.
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Applies the same action status rule when a payment-return URL is recorded in
            // history. It checks the split length instead of catching an exception, returns
            // without finishing when action is empty, and then skips the superclass update.
            if (url.startsWith("https://www.paymentreturn.example")) {
                try {
                    String c = Uri.parse(url).getQueryParameter("action");
                    if (TextUtils.isEmpty(c))
                        return;

                    String status = (c.split("[;]").length > 1 ? c.split("[;]")[1] : "");
                    if (status.equals("1")) {
                        onPaymentSucceeded(OnlinePaymentActivity.this);
                    } else {
                        onPaymentFailed(OnlinePaymentActivity.this, "");
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    onPaymentFailed(OnlinePaymentActivity.this, "");
                }

                return;
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // The bar is hidden once a page finishes loading. The WebChromeClient shows it
                // again on the next progress update.
                OnlinePaymentActivity.this.progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * InitiatePayment uses the IssuingBankURL extra as-is. Any other paymentMethod builds a
     * gateway URL from the configured base plus the account, amount, serial, reference, currency,
     * stored credentials and session token.
     */
    public final String buildBankUrl() {
        String result = "";

        String serviceTypeCode = getIntent().getStringExtra("paymentMethod");

        if (serviceTypeCode.equalsIgnoreCase("InitiatePayment")) {

            result = getIntent().getStringExtra("IssuingBankURL");
        } else {

            long accountID = getIntent().getLongExtra("acc", 0);
            String username = UserSession.getUsername(this);
            String password = UserSession.getPassword(this);

            // appendQueryParameter encodes each value, so credentials containing special
            // characters reach the query intact.
            Uri.Builder builder = Uri.parse(GiphyConfig.bankGatewayUrl + "?").buildUpon()
                    .appendQueryParameter("srv", serviceTypeCode)
                    .appendQueryParameter("device", String.valueOf(17))
                    .appendQueryParameter("acc", String.valueOf(accountID))
                    .appendQueryParameter("amt", amountText)
                    .appendQueryParameter("serial", UserSession.getSerial(this))
                    .appendQueryParameter("vref", refPaymentId)
                    .appendQueryParameter("curr", currency)
                    .appendQueryParameter("user", username)
                    .appendQueryParameter("pass", password)
                    .appendQueryParameter("token", UserSession.getInstance(hostContext).getToken());
            result = builder.build().toString();
        }

        return result;
    }

    /**
     * Same parameters as the non-InitiatePayment branch of buildBankUrl, but against the yan base
     * URL and with an empty token.
     */
    public final String buildYanUrl() {

        String serviceTypeCode = getIntent().getStringExtra("paymentMethod");
        long accountID = getIntent().getLongExtra("acc", 0);
        String username = UserSession.getUsername(this);
        String password = UserSession.getPassword(this);

        Uri.Builder builder = Uri.parse(GiphyConfig.yanGatewayUrl + "?").buildUpon()
                .appendQueryParameter("srv", serviceTypeCode)
                .appendQueryParameter("device", String.valueOf(17))
                .appendQueryParameter("acc", String.valueOf(accountID))
                .appendQueryParameter("amt", amountText)
                .appendQueryParameter("serial", UserSession.getSerial(this))
                .appendQueryParameter("vref", refPaymentId)
                .appendQueryParameter("curr", currency)
                .appendQueryParameter("user", username)
                .appendQueryParameter("pass", password)
                .appendQueryParameter("token", "");
        String result = builder.build().toString();

        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("Title");
            // The title falls back to a fixed string when the Title extra is missing or empty.
            if (!TextUtils.isEmpty(title)) getSupportActionBar().setTitle(title);
            else getSupportActionBar().setTitle("Online Payment");
        }

        transactionId = getIntent().getStringExtra("TransactionID");
        refPaymentId = getIntent().getStringExtra("RefPaymentID");
        amount = getIntent().getDoubleExtra("Amount", 0);
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        currency = getIntent().getStringExtra("Currency");
        // A missing currency is derived from PartnersCategoriesActivity.countryId: 220 when it is
        // 117, otherwise 180.
        if (TextUtils.isEmpty(currency)) {
            currency = String.valueOf(PartnersCategoriesActivity.countryId == 117 ? 220 : 180);
        }
        paymentGateway = getIntent().getParcelableExtra("PaymentGateway");
        // A missing environment key becomes VIVA, so the EMall checks fail and the return-host
        // path is used.
        if (TextUtils.isEmpty(environmentKey))
            environmentKey = "VIVA";

        // The amount is truncated to a whole number only when currency is 117. For example, 12.75
        // becomes 12 in that case and stays 12.75 otherwise.
        if (!currency.equalsIgnoreCase("117"))
            amountText = String.valueOf(amount);
        else
            amountText = String.valueOf((int) amount);

        progressBar = findViewById(R.id.activity_bar);

        webView = findViewById(R.id.p_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Each progress update shows the bar and sets its value, and onPageFinished hides it
        // again.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        });
        webView.setWebViewClient(new PaymentWebViewClient());

        // ANB selects the bank URL, YAN the yan URL, and MED or any other key the request URL.
        // Without a gateway, EMall selects the bank URL and everything else the request URL.
        if (paymentGateway != null) {
            if (paymentGateway.Key.startsWith("ANB")) {
                paymentUrl = buildBankUrl();
            } else if (paymentGateway.Key.startsWith("MED")) {
                paymentUrl = buildRequestUrl();
            } else if (paymentGateway.Key.startsWith("YAN")) {
                paymentUrl = buildYanUrl();
            } else {
                paymentUrl = buildRequestUrl();
            }
        } else {
            if (environmentKey.equalsIgnoreCase("EMall"))
                paymentUrl = buildBankUrl();
            else
                paymentUrl = buildRequestUrl();
        }

        webView.loadUrl(paymentUrl);
    }

    public final String buildRequestUrl() {
        // The query carries action=req, the amount text, refPaymentId as trans, the session user
        // id as acc, the device serial and the currency.
        Uri.Builder builder = Uri.parse(GiphyConfig.paymentRequestUrl).buildUpon()
                .appendQueryParameter("action", "req")
                .appendQueryParameter("amount", amountText)
                .appendQueryParameter("trans", refPaymentId)
                .appendQueryParameter("acc", String.valueOf(UserSession.getUserId(this)))
                .appendQueryParameter("serial", UserSession.getSerial(this))
                .appendQueryParameter("curr", currency);
        String result = builder.build().toString();
        return result;
    }


    /**
     * Static entry points used by the WebView client. Success returns the transaction id and
     * failure returns the error message.
     */
    public static void onPaymentSucceeded(OnlinePaymentActivity instance) {

        instance.finishWithTransaction();
    }

    public static void onPaymentFailed(OnlinePaymentActivity instance, String error) {

        instance.finishWithMessage(error);
    }

    public final void finishWithMessage(String message) {
        // An empty message, as the return-host path always passes, becomes the payment-canceled
        // string.
        if (TextUtils.isEmpty(message))
            message = getString(R.string.payment_canceled);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("message", message);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public final void finishWithTransaction() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("TransactionID", transactionId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home triggers back navigation, and then the item still goes to the superclass, whose
        // return value is used.
        return super.onOptionsItemSelected(item);
    }

    public static String getEnvironmentKey(OnlinePaymentActivity activity) {
        return activity.environmentKey;
    }

    public static Context getActivityContext(OnlinePaymentActivity activity) {
        return activity.hostContext;
    }

}
