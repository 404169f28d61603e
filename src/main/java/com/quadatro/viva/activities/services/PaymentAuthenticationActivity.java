/*
 * Shows the terms screen that comes before an online payment. The confirm button closes the screen
 * with RESULT_OK only while the rules checkbox is ticked; otherwise a long toast asks the user to
 * accept the terms and the screen stays open. The caller learns of acceptance only through this
 * activity result. The screen also renders a small HTML snippet carrying an external seal script
 * in a WebView with JavaScript enabled. An underlined support link opens the chat screen.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.ChatsActivity;

public class PaymentAuthenticationActivity extends BaseActivity {
    public TextView termsText;
    public CheckBox rulesCheckBox;
    public AppCompatButton confirmButton;
    /**
     * Holds this activity so the anonymous listeners below can pass it to Intent and Toast.
     */
    public Context context;
    public WebView authWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentauthentication_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_online_payment);
        context = this;
        termsText = findViewById(R.id.tv_terms);
        TextView supportText = findViewById(R.id.tv_support);
        // OR-ing keeps the view's existing paint flags and adds underlining, so the support text
        // looks like a link.
        supportText.setPaintFlags(supportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen for a fixed account id of 4 with the InDirect flag set;
                // the receiving screen reads both extras under these exact keys.
                Intent intent = new Intent(context, ChatsActivity.class);
                intent.putExtra("account_id", 4L);
                intent.putExtra("InDirect", true);
                startActivity(intent);
            }
        });
        // The terms resource is a format string whose argument is the "agree" label; Html.fromHtml
        // on the next line renders its markup.
        String termsAndCond = getString(R.string.terms_and_conditions, getString(R.string.agree));
        termsText.setText(Html.fromHtml(termsAndCond));
        rulesCheckBox = findViewById(R.id.cb_rules);
        confirmButton = findViewById(R.id.btnConfirm);
        authWebView = (WebView) findViewById(R.id.authlink);
        WebSettings webSpecs = authWebView.getSettings();
        // Without JavaScript the script tag in the snippet loaded below would not run.
        webSpecs.setJavaScriptEnabled(true);
        // Both overrides only call super; installing a WebViewClient keeps page loads inside this
        // WebView instead of handing them to a browser app.
        authWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        //Load Seal script
        authWebView.loadData("<div style=\"text-align:center;\"><span id=\"siteseal\"><script type=\"text/javascript\" src=\"https://seal.starfieldtech.com/getSeal?sealID=YOUR_SEAL_ID\"></script><img style=\"cursor:pointer;margin-right:auto;margin-left:auto;cursor:hand\"  onclick=\"verifySeal();\" ></span></div>", "text/html", "utf-8");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rulesCheckBox.isChecked()) {
                    // terms and conditions accepted: finish and return OK to the caller
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // With the box unticked the activity stays open and no result is set.
                    Toast.makeText(context, getString(R.string.msg_should_accept_terms_and_conditions), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow in the action bar behaves exactly like the back button, and the call still
        // falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
