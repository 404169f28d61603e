// Stand-in for Timber (com.jakewharton.timber:timber), not in the build: tagged logging
// straight to android.util.Log.
package timber.log;

import android.util.Log;

public final class Timber {

    /**
     * A logger bound to one tag.
     */
    public static class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        public void w(String message, Object... args) {
            Log.w(tag, format(message, args));
        }

        public void e(Throwable t) {
            Log.e(tag, t != null ? t.getMessage() : "", t);
        }

        private static String format(String message, Object... args) {
            return args == null || args.length == 0 ? message : String.format(message, args);
        }
    }

    private Timber() {
    }

    public static Tree tag(String tag) {
        return new Tree(tag);
    }
}
