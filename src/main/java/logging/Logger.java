package logging;

import android.util.Log;

/**
 * The app's log: each message is formatted with String.format from its arguments and written to
 * the Android log, under the app's tag or under the one given to tag/forTag.
 */
public final class Logger {

    private static final String TAG = "Viva";

    private Logger() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, format(format, args), throwable);
    }

    /**
     * A log bound to one tag.
     */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /**
     * Same as tag.
     */
    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void d(Throwable throwable, String format, Object... args) {
            Log.d(tag, format(format, args), throwable);
        }

        public void info(String format, Object... args) {
            Log.i(tag, format(format, args));
        }

        public void e(String format, Object... args) {
            Log.e(tag, format(format, args));
        }

        public void report(Throwable throwable) {
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
