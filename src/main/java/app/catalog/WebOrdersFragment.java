/*
 * Opens the user's orders web page in a WebView, passing the session username and password as
 * URL-encoded query parameters. JavaScript is enabled and the cache is cleared before loading. A
 * progress bar follows load progress and is hidden when the page finishes.
 */
package app.catalog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.base.BaseFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;

import java.net.URLEncoder;

public class WebOrdersFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;

    public WebOrdersFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflating with a null parent means the root's XML layout parameters are not resolved
       // against any container.
       View view = inflater.inflate(R.layout.webview_layout, null);
       return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the same view passed to this method here.
        webView = getView().findViewById(R.id.p_webView);
        progressBar = getView().findViewById(R.id.activity_bar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        // With true, disk cached files are cleared as well, so each visit fetches the page afresh.
        webView.clearCache(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress update, including 100, and only
                // onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });

        try {
            // Both values are encoded as UTF-8, so characters such as spaces or ampersands cannot
            // break the query string.
            String url = "https://orders.example/Orders/mMyOrders.aspx?usr=" + URLEncoder.encode(UserSession.getUsername(getActivity()), "UTF-8") + "&pwd=" + URLEncoder.encode(UserSession.getPassword(getActivity()), "UTF-8");
            webView.loadUrl(url);
        }
        catch(Exception exception){

        }
    }

    /**
     * Only onPageFinished adds behavior: hiding the progress bar.
     */
    public class PageClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap){
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            try
            {
                progressBar.setVisibility(View.GONE);
            }
            catch(Exception exception) {
            }
        }
    }

}
