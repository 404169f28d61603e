package app.cache2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * Helpers for the disk caches: the text charset, random ids and the external cache folder.
 */
public abstract class DiskCacheUtil {

    public static final Charset CHARSET = Charset.forName("US-ASCII");

    public static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /** The app's cache folder on external storage, or the internal one when there is none. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
