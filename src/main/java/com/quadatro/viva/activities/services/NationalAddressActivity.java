/*
 * Lets the user pick or edit a national address on a web page and returns that address to whoever
 * started this activity. onCreate builds the page address from the session account id, encrypted,
 * and, for action 2, the address id, then loads it in a WebView. Any navigation the page then
 * starts goes to AddressWebViewClient. It reads the address fields from the query string of the
 * new URL and finishes the activity, with RESULT_OK and a ZalbeTia.NationalAddress extra or with
 * RESULT_CANCELED.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.model.ZalbeTia;

import java.net.URLDecoder;

public class NationalAddressActivity extends BaseActivity {
	public ProgressBar progressBar;
	public String transactionId = "";
	/**
	 * Read from the "ActionID" extra with default 1; only the value 2 changes the page address.
	 */
	public int actionId;
	/**
	 * Read from the "AddressID" extra with default -1 and sent only when actionId is 2.
	 */
	public long addressId;

	public WebView webView;
	public String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.national_address);

		transactionId = getIntent().getStringExtra("TransactionID");
		// Missing extras fall back to defaults: AddressID -1 and ActionID 1, so a plain launch
		// opens the page without an address id.
		addressId = getIntent().getLongExtra("AddressID",-1);
		actionId = getIntent().getIntExtra("ActionID",1);

		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		webView = (WebView) findViewById(R.id.p_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		// Each progress update shows the bar again and sets its value (0 to 100); only
		// onPageFinished hides it.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		});
		webView.setWebViewClient(new AddressWebViewClient());
		// UserSession.getAccountId is turned into its decimal text before encryption.
		String encAccount= String.valueOf(UserSession.getAccountId(this));
		// If encrypt throws InvalidInputException, encAccount keeps the String.valueOf text from
		// the line above and the page still loads.
		try {
			encAccount=Encryptor.getInstance().encrypt(encAccount);
		} catch (InvalidInputException e) {
			e.printStackTrace();
		}
		// Example: with actionId 2 and addressId 57 the query becomes "?ac=<encrypted id>&ad=57";
		// with any other actionId it ends after the ac value.
		url= "https://mall-test.example/mShippingAddress.aspx?ac=" + encAccount;
		// action 2 passes the selected address id along
		if (actionId == 2){
			url +="&ad=" + addressId;
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the activity open while the page loads and treats the first navigation away from it as
	 * the page's answer.
	 */
	public class AddressWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try{
				// Hides the progress bar that onProgressChanged keeps making visible.
				progressBar.setVisibility(View.GONE);
			} catch (Exception e){

			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ZalbeTia.NationalAddress result=new ZalbeTia.NationalAddress();
			try {
				Uri callbackUri = Uri.parse(url);
				// fails when the account parameter is missing
				URLDecoder.decode(callbackUri.getQueryParameter("ac"), "UTF-8");
				// getQueryParameter returns null for an absent key, and decoding null throws, so a
				// URL missing any of these keys ends in the catch and RESULT_CANCELED.
				String addressId=URLDecoder.decode(callbackUri.getQueryParameter("ad"), "UTF-8");
				String buildingNo=URLDecoder.decode(callbackUri.getQueryParameter("bn"), "UTF-8");
				String zipCode=URLDecoder.decode(callbackUri.getQueryParameter("zip"), "UTF-8");
				String streetName=URLDecoder.decode(callbackUri.getQueryParameter("str"), "UTF-8");
				String additionalNumber=URLDecoder.decode(callbackUri.getQueryParameter("adNb"), "UTF-8");
				String region=URLDecoder.decode(callbackUri.getQueryParameter("region"), "UTF-8");
				String city=URLDecoder.decode(callbackUri.getQueryParameter("city"), "UTF-8");
				String district=URLDecoder.decode(callbackUri.getQueryParameter("district"), "UTF-8");
				// The "ad" and "bn" values must be plain integers; "12A" throws
				// NumberFormatException and cancels the result.
				result.DEST_ADDRESS_ID = Long.parseLong(addressId);
				result.BUILDING_NBR = Long.parseLong(buildingNo);
				result.ZIP_CODE = zipCode;
				result.STREET = streetName;
				// The page keys are stored as written here: district goes to TOWN_NAME, city to
				// CASA_NAME and region to DISTRICT_NAME.
				result.TOWN_NAME =  district;
				result.CASA_NAME = city;
				result.DISTRICT_NAME = region;
				result.UNIT_ADDITIONAL_NUMBER = additionalNumber;
				Intent intent = new Intent();
				// The caller reads the address back from the "NationalAddress" extra of the result
				// Intent.
				intent.putExtra("NationalAddress", result);
				setResult(RESULT_OK, intent);
				finish();
			}
			catch (Exception e) {
				String err = e.getMessage();
				// The exception message is not passed on; the caller only sees RESULT_CANCELED
				// with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
		}
	}
}
