/*
 * Signs a merchant in. It goes straight to MainActivity when the session is validated, unexpired
 * and logged in, a password is stored and auto-login is on; otherwise it shows a form. Before
 * activation the form asks for username, password and a dash-grouped activation code; once
 * activated, only the password is asked. A valid form goes to
 * MerchantService.synchronizeAfterLogin, whose success opens MainActivity and whose error shows a
 * dialog. The static initClient separately sets up the shared HTTP client and image loader.
 */
package com.telsano.merchant.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import app.cache.CacheManager;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import app.merchant.AuthHeaderInterceptor;
import app.merchant.CacheUtils;
import app.merchant.MerchantService;
import app.merchant.SessionPrefs;
import app.transaction.filter.BaseActivity;

import java.io.File;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    public TextInputEditText activationCodeInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public AppCompatButton loginButton;
    public boolean activated;
    /**
     * Shared by every instance; initClient builds it from the auth header held in SessionPrefs at
     * the moment it runs.
     */
    public static AuthHeaderInterceptor authInterceptor;

    /**
     * Builds one OkHttp client with a disk cache and the auth interceptor, then installs a Picasso
     * singleton that downloads through it. Picasso refuses a second singleton, so a repeat call
     * ends in the catch below and the first image loader stays installed.
     */
    public static void initClient(Context context) {

        try {


            File cacheDir = CacheUtils.getCacheDirectory(context.getApplicationContext());
            authInterceptor = new AuthHeaderInterceptor(SessionPrefs.getInstance(context).getAuthHeader());

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.cache(new Cache(cacheDir, CacheUtils.getCacheSize(cacheDir)));
            okHttpClientBuilder.addInterceptor(authInterceptor);


            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            Picasso.Builder imageLoaderBuilder = new Picasso.Builder(context.getApplicationContext())
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso loader, Uri uri, Exception exception) {
                            String error = "det: " + exception.getMessage();
                        }
                    }).downloader(new OkHttp3Downloader(okHttpClient));

            Picasso imageLoader = imageLoaderBuilder.build();
            Picasso.setSingletonInstance(imageLoader);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activated = sessionManager.isValidated();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        CacheManager.init(this);

        // Defaults to true, so auto-login stays on until the preference is stored as false.
        boolean autoLogin = sharedPreferences.getBoolean("autoLogin", true);

        // All five conditions must hold. When they do, openMain runs before any layout is set, so
        // the form fields below stay null.
        if(activated && !TextUtils.isEmpty(sessionManager.getEncryptedPassword()) && autoLogin && !sessionManager.isSessionExpired() && sessionManager.isLoggedIn()) {

            openMain();

        }
        else {

            setContentView(LayoutRes.activity_login);

            Toolbar toolbar = findViewById(ResourceIds.toolbar);
            toolbar.bringToFront();
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            activationCodeInput = findViewById(ResourceIds.InputActivationCode);
            usernameInput = findViewById(ResourceIds.input_username);

            passwordInput = findViewById(ResourceIds.input_password);
            loginButton = findViewById(ResourceIds.btn_login);

            // An activated device already knows the user, so the username comes from the session
            // and both the username and activation code sections are hidden.
            if(activated) {
                usernameInput.setText(sessionManager.getUser());
                AppUtils.makeReadOnly(usernameInput);

                findViewById(ResourceIds.layout_username).setVisibility(View.GONE);
                findViewById(ResourceIds.LayoutActivationCode).setVisibility(View.GONE);
            }
            else {
                // Keeps the activation code in groups of four characters separated by dashes as
                // the user types.
                activationCodeInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        int sLength = s.length();

                        if(sLength > 0){
                            // The watcher removes itself before editing s, because each delete and
                            // insert would otherwise call afterTextChanged again. It is re-added
                            // once the text is regrouped.
                            activationCodeInput.removeTextChangedListener(this);
                            try {
                                for(int i = 0; i < s.length(); i++){

                                    if(s.charAt(i) == '-') {
                                        s.delete(i, i + 1);
                                    }

                                }

                                // Once the dashes are stripped, one is placed at index 4, 9, 14
                                // and so on. For example, ABCDEFGHIJ becomes ABCD-EFGH-IJ, while a
                                // four-character code gets no dash because the loop only runs
                                // while dashPos lies inside the text.
                                int dashPos = 4;
                                while (dashPos < s.length()) {
                                    char c = s.charAt(dashPos);
                                    if (c != '-') {
                                        s.insert(dashPos, String.valueOf('-'));
                                    }
                                    dashPos += 5; // Four characters and a dash
                                }

                                activationCodeInput.addTextChangedListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                });
            }


            loginButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The settings item is offered only on an activated device.
        if(activated){
            menu.add(1, Menu.FIRST, 1, MerchantStrings.tlpmerchant_menu_item_settings);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Cursor and keyboard are hidden before leaving, so they do not stay over the previous
            // screen.
            AppUtils.hideCursor(activity.getCurrentFocus());
            AppUtils.hideKeyboard(activity.getCurrentFocus());
            onBackPressed();

            return true;
        }
        else if(item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(context, UserSettingsPreferenceActivity.class));
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceIds.btn_login) {

            boolean isValid = validateAll();

            if(isValid){

                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // The grouping dashes added by the watcher are removed, so the credentials carry
                // only the code characters.
                String activationCode = activationCodeInput.getText().toString().trim().replace(String.valueOf('-'), "");

                MerchantService.Credentials credentials = new MerchantService.Credentials(username, password, activationCode);

                // openMain posts to the UI thread itself, so it does not matter which thread
                // delivers onSuccess.
                MerchantService.synchronizeAfterLogin(activity, credentials, new MerchantService.SyncCallback() {

                    @Override
                    public void onSuccess() {
                        openMain();
                    }

                    @Override
                    public void onError(final Exception e) {
                        // The error is shown in a dialog and the form stays open for another
                        // attempt.
                        AppUtils.showErrorDialog(context, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }

        }
    }

    private boolean validateAll() {

        // Uses & rather than &&, so every validator runs and each empty field gets its own error
        // mark. The activation code is checked only when the device is not activated.
        return validateUsername() & validatePassword() & (activated || validateActivationCode());

    }

    /**
     * Each validator marks its field with the incomplete-info error when the trimmed text is
     * empty, and clears the mark otherwise.
     */
    private boolean validatePassword() {
        String err_msg = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        if(TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            passwordInput.setError(err_msg);
            return false;
        }
        else {
            passwordInput.setError(null);
            return true;
        }
    }

    public final boolean validateActivationCode() {
        String err_msg = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        if(TextUtils.isEmpty(activationCodeInput.getText().toString().trim())) {
            activationCodeInput.setError(err_msg);
            return false;
        }
        else {
            activationCodeInput.setError(null);
            return true;
        }
    }

    public final boolean validateUsername() {
        String err_msg = getString(MerchantStrings.tlpmerchant_err_incomplete_info);
        if(TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
            usernameInput.setError(err_msg);
            return false;
        }
        else {
            usernameInput.setError(null);
            return true;
        }
    }

    public final void openMain() {
        // Posts to the UI thread and skips the launch once this activity is finishing, so repeat
        // calls start MainActivity at most once. Finishing here removes the login screen from the
        // back stack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!isFinishing()) {

                    AppUtils.hideKeyboard(activity.getCurrentFocus());

                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();

                }

            }
        });
    }
}
