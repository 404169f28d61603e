package com.quadatro.viva.activities.balbale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link's preview, as a feed or chat row asks for it, while other previews change the cache. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {

    @Test
    public void aCachedPreviewEvictedJustAfterItWasFoundIsFetchedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:1/page";
        LinkPreview.LruCache before = LinkPreview.memoryCache;
        // the entry is evicted (another preview's fetch filling the cache) right after it was found there
        LinkPreview.memoryCache = new LinkPreview.LruCache(null) {
            @Override
            public boolean containsKey(Object key) {
                boolean found = super.containsKey(key);
                if (found && url.equals(key)) {
                    remove(key);
                }
                return found;
            }
        };
        try {
            LinkPreview.clearLinkCache(true); // as the feed does when it opens
            LinkPreview.LinkData cached = new LinkPreview.LinkData();
            cached.url = cached.resolvedUrl = url;
            cached.title = "A page";
            LinkPreview.getMemoryCache().put(url, cached);

            LinkPreview.create(activity).setPreview(0, url, new ImageView(activity));
            assertTrue("the page is fetched again", LinkPreview.loadingFlags.containsKey(url));
        } finally {
            LinkPreview.memoryCache = before;
        }
    }

    @Test
    public void previewsFetchedAtOnceKeepTheCacheAndTheirFlagsWhole() throws Exception {
        LinkPreview.clearLinkCache(false);
        Thread[] workers = new Thread[8];
        for (int w = 0; w < workers.length; w++) {
            int worker = w;
            workers[w] = new Thread(() -> {
                for (int i = 0; i < 5000; i++) {
                    String url = "http://127.0.0.1:1/" + worker + "/" + i;
                    LinkPreview.getLoadingFlags().put(url, false); // a fetch that ended
                    LinkPreview.getMemoryCache().put(url, new LinkPreview.LinkData()); // a fetched preview cached
                    LinkPreview.getMemoryCache().remove("http://127.0.0.1:1/" + worker + "/" + (i - 1)); // one shown again
                }
            });
            workers[w].start();
        }
        for (Thread worker : workers) worker.join();
        assertEquals(40000, LinkPreview.getLoadingFlags().size());
        int walked = 0;
        for (Object url : LinkPreview.getMemoryCache().keySet()) walked++;
        assertEquals(LinkPreview.getMemoryCache().size(), walked);
    }
}
