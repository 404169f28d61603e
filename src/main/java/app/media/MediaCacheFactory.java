package app.media;

import android.content.Context;

import com.quadatro.viva.R;

import f8.y_2;

import h8.y0_2;

import java.io.File;

public class MediaCacheFactory implements f8.q_2.a_2 {
    /**
     * Shared by every factory instance; each a() call closes it and opens a replacement, so only
     * the latest one stays open
     */
    public static g8.u_2 cache = null;
    public final long cacheSize;
    public final Context context;
    public final long maxAge;
    public final y_2.a_2 upstreamFactory;

    public MediaCacheFactory(Context context, long cacheSize, long maxAge) {
        this.context = context;
        this.cacheSize = cacheSize;
        this.maxAge = maxAge;
        String userAgent = y0_2.n0(context, context.getString(R.string.app_name));
        f8.x_2 bandwidthMeter = new f8.x_2();
        f8.a0_2.b_2 httpFactory = new f8.a0_2.b_2();
        httpFactory.d(userAgent);
        httpFactory.c(bandwidthMeter);
        this.upstreamFactory = new y_2.a_2(context, httpFactory);
        this.upstreamFactory.c(bandwidthMeter);
    }

    @Override
    public f8.q_2 a() {
        // release the previous cache before opening a new one on the same folder
        if (cache != null) {
            cache.z();
            cache = null;
        }
        // Stored in the "media" folder under the app cache directory
        cache = new g8.u_2(new File(this.context.getCacheDir(), "media"), new g8.s_2(this.cacheSize), new i6.d_2(this.context));
        return new g8.c_2(cache, this.upstreamFactory.a(), new f8.g0_2(), new g8.b_2(cache, this.maxAge), 3, null);
    }
}
