/*
 * Compiles regex strings into Pattern objects and keeps them in a size-bounded least-recently-used
 * map keyed by the regex text. compile looks there first and compiles and stores only on a miss.
 * LruCache wraps an access-ordered LinkedHashMap and guards every read and write with its own
 * monitor.
 */
package app.regex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
    public LruCache cache;

    public static class LruCache {
        public int maxSize;
        public LinkedHashMap map;

        public LruCache(int maxSize) {
            this.maxSize = maxSize;
            // Access-ordered map that drops the least recently used entry once maxSize is exceeded
            this.map = new LinkedHashMap((maxSize * 4) / 3 + 1, 0.75f, true) {
                @Override // java.util.LinkedHashMap
                public boolean removeEldestEntry(Map.Entry entry) {
                    return size() > LruCache.maxSizeOf(LruCache.this);
                }
            };
        }

        public static int maxSizeOf(LruCache lruCache) {
            return lruCache.maxSize;
        }

        /**
         * Synchronized even though it only reads, because in an access-ordered map a get moves the
         * entry to the most recent end.
         */
        public synchronized Object get(Object key) {
            return map.get(key);
        }

        public synchronized void put(Object key, Object value) {
            map.put(key, value);
        }
    }

    public PatternCache(int maxSize) {
        this.cache = new LruCache(maxSize);
    }

    /**
     * An invalid regex makes Pattern.compile throw before put, so nothing is stored for it.
     */
    public Pattern compile(String regex) {
        Pattern pattern = (Pattern) cache.get(regex);
        if (pattern != null) {
            return pattern;
        }
        Pattern patternCompile = Pattern.compile(regex);
        cache.put(regex, patternCompile);
        return patternCompile;
    }
}
