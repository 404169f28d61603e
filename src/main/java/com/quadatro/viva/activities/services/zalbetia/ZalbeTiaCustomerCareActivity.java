/*
 * Loads a customer-service web page in a WebView, choosing the Arabic or English page from the
 * stored locale, and shows a progress bar while it loads. SslWebViewClient hides the bar when a
 * page finishes. On a certificate error it shows a non-cancelable dialog that describes the error,
 * and its OK button closes the screen.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;

import app.base.BaseActivity;

public class ZalbeTiaCustomerCareActivity extends BaseActivity {
	public Context context;

	public final String arabicUrl = "https://newsp.sp.com.sa/ar/mobile-customer-service/";
	public final String englishUrl = "https://newsp.sp.com.sa/en/mobile-customer-service/";

	public ProgressBar progressBar;
	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		context = this;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.zalbetia_title_customer_service);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		webView = (WebView) findViewById(R.id.p_webView);

		progressBar.setVisibility(View.GONE);

		// JavaScript and DOM storage are both turned on for the loaded page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new SslWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Made visible on each progress update, so it reappears for every later
				// navigation; onPageFinished hides it again.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		});

		// Only the exact value "ar" selects the Arabic page; the default "en_US", or a value such
		// as "ar_SA", loads the English one.
		if (PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "en_US").equals("ar"))
			webView.loadUrl(arabicUrl);
		else
			webView.loadUrl(englishUrl);
	}

	public class SslWebViewClient extends WebViewClient {
		public boolean sslAccepted = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Delegates to the default, which lets the WebView load links itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			try {
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				// just hide
			}
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// The default WebViewClient handling cancels the load, so the dialog only reports the
			// reason and then closes the screen.
			super.onReceivedSslError(view, handler, error);

			// Skipped while the activity is finishing, since its window is being torn down.
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				String message = getString(R.string.msg_ssl_certificate_error);

				// Error codes not listed here keep the generic certificate message.
				switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					message = getString(R.string.err_certificate_not_valid);
					break;
				case SslError.SSL_EXPIRED:
					message = getString(R.string.err_certificate_has_expired);
					break;
				case SslError.SSL_IDMISMATCH:
					message = getString(R.string.err_certificate_hostname_mismatch);
					break;
				case SslError.SSL_UNTRUSTED:
					message = getString(R.string.err_certificate_not_trusted);
					break;
				}

				builder.setTitle(R.string.msg_ssl_certificate_error);
				builder.setMessage(message);
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This guard avoids calling finish again if the activity is already
						// closing.
						if (!isFinishing())
							finish();
					}
				});

				builder.create().show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// handle arrow click here
		if (item.getItemId() == android.R.id.home) {
			onBackPressed(); // close this activity and return to preview activity (if there is any)
		}

		return true;
	}

}
