/*
 * Builds ExoPlayer data sources that read media through a size-bounded disk cache in the app's
 * cache folder and go to the upstream source for data the cache lacks. The constructor prepares
 * the upstream factory with a user agent and a bandwidth meter; each createDataSource call wraps a
 * fresh upstream source around the single shared cache.
 */
package app.media;

import android.content.Context;

import com.quadatro.viva.R;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class MediaCacheFactory implements DataSource.Factory {
    /**
     * Shared by every factory instance; opened once by the first createDataSource() call and then kept open
     * for every later data source
     */
    public static SimpleCache cache = null;
    /**
     * Takes effect only in the instance whose createDataSource opens the shared cache; later
     * factories keep the first evictor's limit.
     */
    public final long cacheSize;
    public final Context context;
    /**
     * Passed as the CacheDataSink fragment size, the byte length at which the sink starts a new
     * cache file.
     */
    public final long maxAge;
    public final DefaultDataSource.Factory upstreamFactory;

    public MediaCacheFactory(Context context, long cacheSize, long maxAge) {
        this.context = context;
        this.cacheSize = cacheSize;
        this.maxAge = maxAge;
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        httpFactory.setUserAgent(userAgent);
        httpFactory.setTransferListener(bandwidthMeter);
        this.upstreamFactory = new DefaultDataSource.Factory(context, httpFactory);
        this.upstreamFactory.setTransferListener(bandwidthMeter);
    }

    @Override
    public DataSource createDataSource() {
        SimpleCache shared;
        synchronized (MediaCacheFactory.class) {
            // open the cache on the folder only once; earlier data sources keep using it
            if (cache == null) {
                cache = new SimpleCache(new File(this.context.getCacheDir(), "media"), new LeastRecentlyUsedCacheEvictor(this.cacheSize), new StandaloneDatabaseProvider(this.context));
            }
            shared = cache;
        }
        // Cache reads wait while another source writes the same range, and after a cache error the
        // source bypasses the cache instead of failing.
        return new CacheDataSource(shared, this.upstreamFactory.createDataSource(), new FileDataSource(), new CacheDataSink(shared, this.maxAge), CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
