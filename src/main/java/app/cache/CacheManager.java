/*
 * A process-wide holder that builds one image loader whose HTTP traffic passes through a disk
 * cache and an interceptor carrying the stored auth header. init creates the instance on the first
 * call, keeps the first context given, and sets up the client. Later calls reuse the instance, and
 * setupHttpClient returns at once after a successful setup. refreshInterceptor later copies a
 * newer auth header from SessionPrefs into the same interceptor, so the client is never rebuilt.
 */
package app.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.merchant.AuthHeaderInterceptor;
import app.merchant.CacheUtils;
import app.merchant.SessionPrefs;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Sets up the shared image loader with a disk cache and an auth header interceptor.
 */

public final class CacheManager {

    public Context appContext = null;
    public AuthHeaderInterceptor interceptor = null;

    /**
     * Null until init runs; getInstance returns null before then.
     */
    public static CacheManager instance;
    public static CacheManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) instance = new CacheManager();
        instance.attachContext(context);
        instance.setupHttpClient(context);
    }

    /**
     * Set only after the loader is installed as the singleton; if setup throws it stays false, so
     * the next init tries again.
     */
    public boolean initialized = false;
    public final void setupHttpClient(Context context) {
        if(initialized) return;
        try {
            File cacheDir = CacheUtils.getCacheDirectory(context.getApplicationContext());
            // Starts with the stored auth header. refreshInterceptor changes the token in place
            // without rebuilding the client.
            interceptor = new AuthHeaderInterceptor(SessionPrefs.getInstance(context).getAuthHeader());
            final OkHttpClient client = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDir, CacheUtils.getCacheSize(cacheDir)))
                    .addInterceptor(interceptor)
                    .build();
            Picasso imageLoader = new Picasso.Builder(context.getApplicationContext())
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso loader, Uri failedUri, Exception throwable) {
                            String error = "det: " + throwable.getMessage();
                        }
                    })
                    .downloader(new OkHttp3Downloader(client))
                    .build();
            Picasso.setSingletonInstance(imageLoader);
            initialized = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Context getContext() { return appContext; }

    public void refreshInterceptor() {
        // Does nothing until init has attached a context.
        if(appContext==null)
            return;

        try {
            // A missing or empty auth header leaves the current token unchanged.
            if(this.interceptor!=null && !TextUtils.isEmpty(SessionPrefs.getInstance(appContext).getAuthHeader()))
                this.interceptor.setToken(SessionPrefs.getInstance(appContext).getAuthHeader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachContext(Context context) {
        // The first context attached is kept and later ones are ignored.
        if (appContext==null) appContext = context;
    }
}
