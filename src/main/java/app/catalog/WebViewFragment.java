/*
 * Hosts a WebView with JavaScript enabled and loads either a fixed address or a session url with a
 * rebuilt query string. In the session url, the "ps" and "un" parameters take their values from
 * UserSession and every other parameter keeps its own value, re-encoded. A progress bar follows
 * loading and hides when a page finishes. goBackInWebView lets the host send the back key to the
 * page history first.
 */
package app.catalog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.base.BaseFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;

import java.net.URLEncoder;
import java.util.Set;

public class WebViewFragment extends BaseFragment {
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * True means one history step was taken inside the page; false leaves the back press to the
     * caller.
     */
    public boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) getView().findViewById(R.id.p_webView);
        progressBar = (ProgressBar) getView().findViewById(R.id.activity_bar);

        // Enable Javascript
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Force links to be opened inside WebView and not in Default Browser
        webView.setWebViewClient(new PageLoadClient());
        // Shows the bar on each progress update; only PageLoadClient hides it again.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        });

        // The argument key is the text of R.string.about; when the flag is true the fixed address
        // loads and the url rebuild is skipped.
        boolean showHelp = getArguments().getBoolean(getString(R.string.about));
        if (showHelp) {
            webView.loadUrl("http://app-portal.example");
        } else {
            String url = UserSession.getInstance(getActivity()).getWebUrl();

            // Starts as the stored url, so that url loads unchanged if splitting or parsing fails
            // before rebuilding begins.
            StringBuilder newUrl = new StringBuilder(url);
            try {
                // Keeps everything before the first "?", e.g. "h/p?ps=a&q=b" keeps "h/p"; a url
                // with no "?" keeps all of it.
                String[] split = url.split("[?]");
                newUrl = new StringBuilder(split[0] + "?");
                Uri uri = Uri.parse(url);
                Set<String> args = uri.getQueryParameterNames();

                // Each name comes once, and getQueryParameter gives its first value, decoded, so
                // repeated names collapse to one.
                for (String param : args) {
                    String posValue = uri.getQueryParameter(param);
                    switch (param) {
                        case "ps":
                            // URLEncoder writes a space as "+", e.g. "b c" becomes "b+c".
                            newUrl.append(param).append("=").append(URLEncoder.encode(UserSession.getPsValue(getActivity()), "UTF-8")).append("&");
                            break;
                        case "un":
                            newUrl.append(param).append("=").append(URLEncoder.encode(UserSession.getUnValue(getActivity()), "UTF-8")).append("&");
                            break;
                        default:
                            newUrl.append(param).append("=").append(URLEncoder.encode(posValue, "UTF-8")).append("&");
                            break;
                    }
                }
                // Strips the trailing "&"; with no parameters the url ends in a bare "?".
                if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) == '&')
                    newUrl = new StringBuilder(newUrl.substring(0, newUrl.length() - 1));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            webView.loadUrl(newUrl.toString());

            // Asks the activity to rebuild its options menu once the session page is requested.
            getActivity().invalidateOptionsMenu();
        }
    }

    public class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

}
