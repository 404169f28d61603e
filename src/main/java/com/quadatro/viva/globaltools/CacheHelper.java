package com.quadatro.viva.globaltools;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Where the shared HTTP client keeps its disk cache, and how large that cache may grow: 2% of the
 * disk, between 5 MB and 50 MB.
 */
public class CacheHelper {

	private static final String CACHE_FOLDER = "http-cache";
	private static final long MIN_CACHE_SIZE = 5L * 1024L * 1024L;
	private static final long MAX_CACHE_SIZE = 50L * 1024L * 1024L;

	public static File getCacheDir(Context context) {
		File cache = new File(context.getCacheDir(), CACHE_FOLDER);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}

	public static long getCacheSize(File dir) {
		long size = MIN_CACHE_SIZE;
		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
		}
		return Math.max(Math.min(size, MAX_CACHE_SIZE), MIN_CACHE_SIZE);
	}
}
