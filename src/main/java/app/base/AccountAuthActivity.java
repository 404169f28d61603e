/*
 * An abstract activity base that reports the outcome of an account-authentication screen back to
 * the AccountManager caller and applies the stored language. onCreate takes the response object
 * from the launching intent and tells it the request is continuing. Subclasses hand the outcome to
 * setResult, and finish delivers that bundle, or a cancel error if none was set, before closing.
 * onCreate also reads the "locale" preference and sets its language part as the default locale and
 * on the base context's resources.
 */
package app.base;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class AccountAuthActivity
        extends AppCompatActivity {

    /**
     * Stays null when the activity was not started with the response extra, in which case finish
     * reports nothing.
     */
    public AccountAuthenticatorResponse authenticatorResponse = null;
    /**
     * Outcome to deliver; if it is still null at finish, the caller receives ERROR_CODE_CANCELED
     * instead.
     */
    public Bundle result = null;

    public final void setResult(Bundle result) {
        this.result = result;
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            if (result != null) {
                authenticatorResponse.onResult(result);
            }
            else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the response makes a second finish call skip the callback, so the caller is
            // answered at most once.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the part before the first underscore is used, so the default "en_US" yields
        // Locale("en") and the country is dropped; a value with no underscore is used whole.
        String[] lang = sharedPrefs.getString("locale", "en_US").split("[_]");
        Locale languageToLoad = new Locale(lang[0]);
        Locale.setDefault(languageToLoad);
        Configuration config = new Configuration();
        config.locale = languageToLoad;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}
