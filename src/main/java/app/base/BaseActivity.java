/*
 * An abstract activity base that applies the stored language, records the screen size, and offers
 * helpers for layout sizes and a shared progress dialog. attachBaseContext wraps the base context
 * in one configured with the locale from resolveLocale. onCreate applies that locale again to the
 * activity's resources, measures the display, creates a main-thread Handler, and fetches the user
 * session and feature flags. It then stores a screen summary in the session on each creation. The
 * show methods reuse a single ProgressDialog, and dismissProgress passes it to AppUtils to close.
 */
package app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.quadatro.viva.R;
import com.quadatro.viva.RemoteConfigManager;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    public Activity activity;
    public Context hostContext;
    public UserSession sessionManager;
    /**
     * Filled from getIntent in onCreate only while still null, so a value set earlier by a
     * subclass is kept.
     */
    public Intent launchIntent;

    /**
     * Full display size in pixels captured in onCreate; used as a fallback when the content view
     * has not been measured yet.
     */
    public int screenHeight, screenWidth;

    public int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        return d.getRotation();
    }
    /**
     * The content view reports 0 before its first layout pass, so the screen height stands in
     * until then; getContentWidth does the same with the width.
     */
    public int getContentHeight() {
        return findViewById(android.R.id.content).getHeight() > 0 ?
                findViewById(android.R.id.content).getHeight() : screenHeight;
    }

    public int getContentWidth() {
        return findViewById(android.R.id.content).getWidth() > 0 ?
                findViewById(android.R.id.content).getWidth() : screenWidth;
    }

    public int getActionBarHeight() {
        try {
            TypedValue typedValue = new TypedValue();
            int[] actionBarSizeAttr = new int[] {R.attr.actionBarSize };
            //noinspection ResourceType
            int actionBarSizeIndex = 0;
            TypedArray a = obtainStyledAttributes(
                    typedValue.data, actionBarSizeAttr);
            // Returns -1, the default passed here, when the attribute cannot be resolved; any
            // exception falls back to 48dp converted to pixels.
            int actionBarH = a.getDimensionPixelSize(actionBarSizeIndex, -1);
            a.recycle();
            return actionBarH;
        }
        catch (Exception x) {
            return AppUtils.dpToPx(this, 48f);
        }

    }

    public Locale resolveLocale(Context context) {
        Locale languageToLoad = null;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String[] lang = sharedPrefs.getString("locale", "en_US").split("[_]");
            // A stored "pt_BR" gives Locale("pt", "BR") and a plain "en" gives Locale("en"); if
            // reading fails the method returns null.
            languageToLoad = lang.length > 1 ? new Locale(lang[0],lang[1]) : new Locale(lang[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageToLoad;
    }

    public void applyLocale(Context context) {
        // Skipped once the activity is finishing, so no configuration change is pushed during
        // teardown.
        if (isFinishing()) {
            return;
        }
        try {
            Locale languageToLoad = resolveLocale(context);
            Locale.setDefault(languageToLoad);
            Configuration config = new Configuration();
            config.locale = languageToLoad;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        try {
            // Runs before super.attachBaseContext, so resources loaded through this activity see
            // the stored locale from the start.
            Locale languageToLoad = resolveLocale(baseContext);
            Configuration config = baseContext.getResources().getConfiguration();
            config.setLocale(languageToLoad);
            baseContext = baseContext.createConfigurationContext(config);
        }
        catch (Exception x) {
            x.printStackTrace();
        }

        super.attachBaseContext(baseContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale(this);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        hostContext = this;
        activity = this;

        // compute the design orientation
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (launchIntent == null) launchIntent = getIntent();
        handler = new Handler(Looper.getMainLooper());
        sessionManager = UserSession.getInstance(hostContext);
        featureFlagsListener = RemoteConfigManager.getInstance().getFeatures();
        sessionManager.setScreenInfo((portrait ? "P" : "L") + ";" + screenWidth + ";" + screenHeight);
    }

    /**
     * Main-looper handler created in onCreate; it is null before then.
     */
    public Handler handler;
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Feature flags taken from RemoteConfigManager during onCreate.
     */
    public RemoteConfigManager.FeatureFlags featureFlagsListener;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Created on first use and reused by every later show call.
     */
    public ProgressDialog progressDialog;

    public void showProgress()
    {
        showProgressWithMessage(null);
    }
    public void showProgressWithMessage(String message)
    {
        if(progressDialog==null)
        {
            progressDialog = new ProgressDialog(this, com.quadatro.viva.R.style.CustomProgressDialogStyle);
        }
        // A null or empty message falls back to the pleasewait string resource.
        progressDialog.setMessage(TextUtils.isEmpty(message)? getString(com.quadatro.viva.R.string.pleasewait):message);
        // The dialog cannot be dismissed by the user, so dismissProgress is the way to close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        AppUtils.dismissProgressDialog(this, progressDialog);
    }
}
