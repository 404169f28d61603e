package app.cache2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.Test;

/** The cache's eviction rule: past its size, the least recently used entry goes. */
public class DiskLruCacheTest {

    private static void put(DiskLruCache cache, String key) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write("four".getBytes());
        }
        editor.commit();
    }

    @Test
    public void anEntryReadLastOutlivesOneWrittenAfterIt() throws Exception {
        File dir = Files.createTempDirectory("lru").toFile();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10, false);
        put(cache, "a");
        put(cache, "b");
        cache.get("a").close();
        put(cache, "c");

        assertNotNull(cache.get("a"));
        assertNull(cache.get("b"));
    }
}
