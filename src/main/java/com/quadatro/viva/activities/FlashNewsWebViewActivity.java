/*
 * Displays a flash news item in a JavaScript-enabled WebView, either as inline HTML or by loading
 * an address. onCreate reads the extras set by the list activities: isHTML selects inline Content;
 * otherwise Url is loaded, wrapped in a document viewer address when isPDF is set. The chrome
 * client shows the bar as loading progresses and the web client hides it when a page finishes.
 * Back navigation walks the WebView history before leaving the screen.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;

import com.quadatro.viva.R;

public class FlashNewsWebViewActivity extends BaseActivity {

    public WebView webView;

    public ProgressBar progressBar;
    public TextView titleView;

    public Context context;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }


    public class FlashNewsWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Any exception while hiding the bar is ignored.
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        Intent intent = getIntent();
        String title = intent.getStringExtra("parentName");

        // A missing or empty parentName falls back to the flash_news string.
        if (TextUtils.isEmpty(title))
            title = getString(R.string.flash_news);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        context = this;
        webView = (WebView) findViewById(R.id.p_webView);

        titleView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.activity_bar);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new FlashNewsWebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                // Progress runs from 0 to 100 and re-shows the bar on every update, including
                // after an earlier page finished.
                progressBar.setProgress(progress);
            }

        });

        boolean isHTML = getIntent().getBooleanExtra("isHTML", false);
        if (isHTML) {
            String html = getIntent().getStringExtra("Content");

            // Content is placed inside a bare html and body wrapper; for example, "<p>Hi</p>"
            // becomes " <html> <body> <p>Hi</p> </body> </html> ".
            String text = " <html> <body> " + html + " </body> </html> ";

            // Uses empty base and history URLs and decodes the markup as UTF-8.
            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");

        } else {


            String url = getIntent().getStringExtra("Url");
            boolean isPDF = getIntent().getBooleanExtra("isPDF", false);

            if (isPDF)
                url = "https://docs.google.com/viewer?url=" + url;


            // With no address the WebView stays blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every item is reported as handled, after super has also seen it.
        return true;
    }


}
