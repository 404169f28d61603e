package app.merchant;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * The disk cache of the merchant image loader: its folder and a size fitted to the free space.
 */
public abstract class CacheUtils {

    private static final long MIN_CACHE_SIZE = 5L * 1024L * 1024L;
    private static final long MAX_CACHE_SIZE = 50L * 1024L * 1024L;

    public static File getCacheDirectory(Context context) {
        File cacheDir = new File(context.getCacheDir(), "merchant-images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 2% of the space of the cache's file system, kept between 5 MB and 50 MB.
     */
    public static long getCacheSize(File dir) {
        long size = MIN_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50L;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Math.max(Math.min(size, MAX_CACHE_SIZE), MIN_CACHE_SIZE);
    }
}
