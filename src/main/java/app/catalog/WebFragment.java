/*
 * Hosts a WebView opened at a fixed home address with JavaScript and DOM storage on, caching off,
 * a refresh menu item and a progress bar. A WebChromeClient shows the bar on every progress update
 * and PageWebViewClient hides it when a page finishes. The same client sends "app:" links to other
 * activities and remembers the last link followed in lastUrl. handleBackPress lets the host step
 * back through the page history before leaving.
 */
package app.catalog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.base.BaseFragment;

import com.quadatro.viva.R;

import androidx.core.view.MenuItemCompat;

public class WebFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private final String homeUrl = "https://www.store.example/";
    private String lastUrl;

    /**
     * Returns true when it used the back press to go back one page; false tells the caller to
     * handle it.
     */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which adds the refresh item.
        setHasOptionsMenu(true);
        webView = getView().findViewById(R.id.p_webView);
        progressBar = getView().findViewById(R.id.activity_bar);

        // setInitialScale takes a percentage; with a density of 2.0 this gives 200, so the page
        // opens at 200 percent.
        final float scale = getResources().getDisplayMetrics().density;
        int density = (int) (scale * 100.0F);
        webView.setInitialScale(density);

        // Web view settings
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // LOAD_NO_CACHE on the line above makes every page load come from the network; the
        // settings from here on enable scripts, DOM storage, overview zoom and pinch zoom.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress update, 100 included, and hidden only in
                // onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });

        webView.loadUrl(homeUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // R.id.refresh_item is the id onOptionsItemSelected matches; the item is always shown in
        // the action bar.
        MenuItem item = menu.add(Menu.NONE, R.id.refresh_item, 1, getString(R.string.menu_refresh));
        item.setIcon(R.drawable.ic_refresh);

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_item) {
            webView.reload();
            return true;
        }
        // Returning false lets other handlers process items this fragment doesn't own.
        return false;
    }

    @Override
    public void onDestroy() {
        lastUrl = null;
        super.onDestroy();
    }

    // Web Client
    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) { //When page finished loading
            super.onPageFinished(view, url);
            try {
                // Any exception from hiding the bar is caught and ignored.
                progressBar.setVisibility(View.GONE);
            }
            catch (Exception e){
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hand "app:" links to an external activity
            if (url.startsWith("app:")) {
                // ACTION_VIEW lets the system choose an activity for the "app:" URI; returning
                // true keeps the WebView from loading it.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
                return true;
            }

            // Same link as the last one: leave the page
            if (url.equals(lastUrl)) {
                // Steps the WebView back and then passes a back press to the activity, which
                // decides whether the screen closes.
                webView.goBack();
                getActivity().onBackPressed();
                return true;
            }
            webView.loadUrl(url); // Open link in webView
            lastUrl = url;
            return false;
        }

    }

}
