/*
 * Loads a partner's registration page, given by intent extras, in a WebView and checks each
 * navigation for a status=success query parameter, which triggers an account refresh. Back steps
 * through the page history before leaving the screen.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;

/**
 * Activity for registration
 */
public class WebRegistrationActivity extends BaseActivity {
	public WebView webView;
	public ProgressBar progressBar;
	public String url;
	public String partnerName;


	/**
	 * The back key and the Home button both step back through page history first and leave only
	 * when there is none.
	 */
	@Override
	public void onBackPressed() {
        // allow web navigation
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		url = intent.getStringExtra("Url");
		partnerName = intent.getStringExtra("PartnerName");

		getSupportActionBar().setTitle(partnerName);

		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		webView = (WebView) findViewById(R.id.p_webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// show zoom buttons
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Shown on every progress step and hidden only in onPageFinished.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
		});

		webView.setWebViewClient(new RegistrationWebViewClient());

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			// Without a URL the WebView has no history, so this leaves the screen.
			onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Home is handled above and is still passed on to super.
		return super.onOptionsItemSelected(item);
	}

	public class RegistrationWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				progressBar.setVisibility(View.GONE);
			}
			catch (Exception ex) {

			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri uri = Uri.parse(url);

			new StringBuilder().append(" : ").append(uri);

			// For example, a URL ending in ?status=Success refreshes the account, while any other
			// or missing status only loads the page.
			String success = uri.getQueryParameter("status");
			try {
				if (!TextUtils.isEmpty(success)) {
					if (success.equalsIgnoreCase("success")) {
						// Errors from the refresh are caught so that the navigation still goes on.
						VivaAppManager.getInstance(WebRegistrationActivity.this).refreshAccount(false, false);
					}
				}
			}
			catch (Exception ex) {
			}
			view.loadUrl(url);
			return true;
		}
	}
}
