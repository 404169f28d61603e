/*
 * Turns a web link into a rendered preview picture and shows it in one or more ImageViews. A
 * caller gets an instance from create, then a setPreview variant binds a view to a URL and runs a
 * worker that either reuses a cached LinkData or fetches the page with Jsoup, reads its meta tags
 * and loads its image. showCachedPreview then lays the title, description and image out in a view
 * tree built in code, captures it to a bitmap and posts it to every view still bound to that URL.
 * The caches, view map, loading flags, thread pool and display metrics are static and shared by
 * all instances, while each instance keeps the fields of its own current load. placeholderBitmaps
 * stays null until resetPlaceholders runs, so reset belongs before the first preview.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.RecyclerListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.cache2.DiskCache;
import app.image.ImageLoaderHolder;
import org.jsoup.select.Elements;

import logging.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;


public final class LinkPreview
{
    /**
     * Callback run on the main thread after a rendered preview has been posted to the views;
     * showCachedPreview derives each flag.
     */
    public static abstract interface LinkPreviewListener
    {
        /**
         * previewRequested is true when the data came from the memory cache by URL rather than a
         * fresh fetch. previewLoaded is true when the data has or had an image or is marked
         * skipPreview. previewFailed is true when this instance's own ImageView was no longer
         * bound to the URL and so did not get the picture.
         */
        public abstract void onPreviewReady(boolean previewRequested, boolean previewLoaded, boolean previewFailed);
    }

    /**
     * Serializable so it can be written to the disk cache; under Java serialization the transient
     * fields are skipped, and on reading they take Java defaults (null and false), not the
     * initializers shown, so inUse comes back false.
     */
    public static class LinkData implements Serializable
    {
        /**
         * The URL as the caller gave it; cacheLinkData also uses it as the memory cache key.
         */
        public String url = "";
        public String resolvedUrl = "";
        public String title = "";
        public String description = "";
        /**
         * Raw og:image or image meta content at first; fetchPreview rewrites it to an absolute URL
         * before loading.
         */
        public String imageUrl = "";
        /**
         * Non-empty means the load failed, and hasValidData then rejects the data so nothing is
         * drawn.
         */
        public String error = "";
        /**
         * Set when both attempts to load the page image threw; the preview is still drawn from the
         * text.
         */
        public boolean imageFailed = false;
        /**
         * Not kept by serialization; BitmapRecycler sets it to null before it recycles the bitmap.
         */
        public transient Bitmap bitmap = null;
        /**
         * Nothing here sets it; when true, the worker does not refetch a cached entry with no
         * bitmap, and the listener reports the preview as loaded.
         */
        public transient boolean skipPreview = false;
        /**
         * BitmapRecycler takes the bitmap at once only while this is true; showCachedPreview and
         * cacheLinkData lower it while they write or lay out the bitmap.
         */
        public transient boolean inUse = true;
        /**
         * Set once the bitmap has been detached for recycling; such data is neither cached nor
         * drawn again.
         */
        public transient boolean recycled = false;
    }

    /**
     * Asynchronous view updates are posted through this main-looper handler, and BitmapRecycler
     * posts its recycle step on it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ten core threads and no practical upper bound: with a SynchronousQueue, submit hands work to
     * an idle thread or starts a new one instead of queueing it, and threads beyond the core ten
     * end after one idle minute.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE, 1L, TimeUnit.MINUTES, new SynchronousQueue<Runnable>());
    /**
     * Every submitted task is added and only reset empties the list, so cancelPendingTasks can
     * reach all of them.
     */
    public static ArrayList<Future<?>> futures = new ArrayList<Future<?>>();

    /**
     * Created by the first create call and shared by all instances; keys are URLs passed through
     * Uri.encode.
     */
    public static DiskCache diskCache;
    /**
     * Threshold used after an OutOfMemoryError: one memory cache entry is dropped only while the
     * cache holds more than this. setLowMemory sets it to 5 or 10.
     */
    public static int cacheLimit = 10;
    /**
     * Shared LinkData keyed by the raw URL. Each entry pushed out by the size bound or by
     * trimToSize goes to a BitmapRecycler with retry enabled, which detaches its bitmap now or
     * once inUse is true again.
     */
    public static LruCache memoryCache = new LruCache(new LruCache.EvictionListener()
    {
        @Override
        public void onEvicted(Entry entry)
        {
            BitmapRecycler rcycl = new BitmapRecycler((LinkData) entry.getValue(), true);
            rcycl.run();
        }
    });

    /**
     * When true, loadFromCache also looks in the disk cache; setLowMemory sets it together with
     * the cache size.
     */
    public static boolean lowMemory = false;

    // Workers read and write these two while the main thread does too.
    public static Map<String, Boolean> loadingFlags = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Maps each ImageView to the URL it was last asked to show, or to an empty string after its
     * row was recycled. A finished preview is drawn only into views whose entry still equals its
     * URL, which keeps late results off reused rows.
     */
    public static HashMap<ImageView, String> viewUrls = new HashMap<ImageView, String>();
    /**
     * URLs whose Google-page refetch has been started from the cache path; checked so the same
     * refetch is not started twice. Only reset clears it here.
     */
    public static List<String> urlsInProgress = Collections.synchronizedList(new ArrayList<String>());

    /**
     * One lazily built placeholder per index from getPlaceholderIndex: three slots normally, two
     * in chat mode.
     */
    public static Bitmap[] placeholderBitmaps = null;

    /**
     * Measured by the first create call; later calls skip the measurement while both values are
     * non-zero.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float density = 0;
    /**
     * String form of the Activity given to the latest create call, or empty. logError and
     * showCachedPreview compare it with their own activity, so work started for an earlier screen
     * stops logging and drawing.
     */
    public static String activityId = "";
    /**
     * Chooses the chat text layout over the image layout, and changes dimensions and the
     * placeholder count.
     */
    public static boolean chatMode = false;
    /**
     * When true, startPreviewLoad runs its worker on the calling thread and showCachedPreview
     * posts with runOnUiThread instead of a 50 ms delay.
     */
    public static boolean runSynchronously = false;

    /**
     * Data of the current load; replaced by the worker and fetchPreview, and read by the layout
     * builders.
     */
    public LinkData linkData = new LinkData();

    /**
     * Null when create got a non-Activity context; showCachedPreview then never draws and logError
     * stays silent.
     */
    public Activity activity = null;
    public Context context = null;
    /**
     * Negative for a standalone post (setPreviewForUrl passes -1), which selects the post image
     * height and placeholder slot 1.
     */
    public int position;
    /**
     * fetchPreview and the posted view update read this field rather than the argument, so an
     * instance carries one load at a time.
     */
    public String url = null;
    public ImageView imageView = null;
    public LinkPreviewListener listener = null;
    /**
     * Set by the worker for Google pages; lets cacheLinkData overwrite an existing disk entry
     * after a fresh fetch.
     */
    public boolean forceReload = false;


    /**
     * Cancels first, while futures still lists the tasks, so their threads are interrupted before
     * the list is emptied. The view map, progress list and loading flags start over, but cached
     * previews stay: setLowMemory only trims the memory cache to 15 or 25 entries and the disk
     * cache is untouched.
     */
    public static void reset(boolean lowMemory, boolean chatMode, boolean runSynchronously)
    {
        cancelPendingTasks();
        futures.clear();
        viewUrls.clear();
        urlsInProgress.clear();
        loadingFlags.clear();
        setChatMode(chatMode);
        enableSynchronousMode(runSynchronously);
        resetPlaceholders(chatMode);
        setLowMemory(lowMemory);
    }

    /**
     * All three clear variants go through reset; their synchronous argument has no effect because
     * enableSynchronousMode ignores it.
     */
    public static void clearLinkCache(boolean lowMemory)
    {
        reset(lowMemory, false, false);
    }

    public static void clearLinkCacheOptions(boolean lowMemory, boolean chatMode)
    {
        reset(lowMemory, chatMode, false);
    }

    public static void clearLinkCacheFully(boolean lowMemory, boolean chatMode, boolean runSynchronously)
    {
        reset(lowMemory, chatMode, runSynchronously);
    }

    /**
     * Drops every view binding, so previews still in flight find no view to draw into.
     */
    public static void clearViewUrls()
    {
        if (viewUrls != null)
        {
            viewUrls.clear();
        }
    }

    /**
     * Clears the listed images on each scrapped row, with no further listener; see
     * installListRecycler.
     */
    public static void clearListImages(final AbsListView lv, final int[] imgIds)
    {
        installListRecycler(lv, imgIds, null);
    }

    public static void clearListImage(final AbsListView lv, final int imgId)
    {
        installListRecycler(lv, new int[]{imgId}, null);
    }

    /**
     * setRecyclerListener keeps one listener, so this replaces any earlier one. Each recycled
     * holder has its listed ImageViews emptied and bound to an empty URL, so a preview that
     * finishes later is not drawn into the reused row.
     */
    public static void clearRecyclerImages(final RecyclerView lv, final int[] imgIds)
    {
        lv.setRecyclerListener(new RecyclerView.RecyclerListener()
        {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder)
            {
                if (imgIds != null && imgIds.length > 0)
                {
                    for (int imgId : imgIds)
                    {
                        // Ids not present in the holder's layout give null and are skipped.
                        ImageView view = (ImageView) holder.itemView.findViewById(imgId);
                        if (view != null)
                        {
                            view.setImageDrawable(null);
                            view.setImageBitmap(null);
                            clearViewUrl(view);
                        }
                    }
                }

            }

        });
    }

    public static void clearRecyclerImage(final RecyclerView lv, final int imgId)
    {
        clearRecyclerImages(lv, new int[]{imgId});
    }


    /**
     * Unlike clearViewUrl, removes the binding outright rather than mapping the view to an empty
     * URL.
     */
    public static void forgetView(ImageView imgView)
    {
        if (viewUrls != null)
        {
            viewUrls.remove(imgView);
        }
    }

    public static void setChatMode(boolean chatMode)
    {
        LinkPreview.chatMode = chatMode;
    }

    public static void enableSynchronousMode(boolean runSynchronously)
    {
        // The argument is ignored; synchronous mode is always switched on.
        LinkPreview.runSynchronously = true;
    }

    /**
     * cancel(true) interrupts running workers; the worker and fetchPreview check
     * Thread.isInterrupted between steps and stop there. Tasks already done are left alone.
     */
    public static void cancelPendingTasks()
    {
        if (!futures.isEmpty())
        {
            for (Future<?> task : futures)
            {
                if (!task.isDone())
                {
                    task.cancel(true);
                }
            }
        }
    }

    /**
     * Recycles the old placeholders before dropping the array; the new array is empty and
     * getPlaceholderBitmap fills a slot on first use. Its size matches getPlaceholderIndex:
     * indexes 0 to 2 outside chat mode, 0 and 1 in it.
     */
    public static void resetPlaceholders(boolean chatMode)
    {
        if (placeholderBitmaps != null && placeholderBitmaps.length > 0)
        {
            for (Bitmap bmp : placeholderBitmaps)
            {
                AppUtils.recycleBitmap(bmp);
            }
        }

        int size = 3;
        if (chatMode) size = 2;

        placeholderBitmaps = new Bitmap[size];
    }


    /**
     * AbsListView keeps a single recycler listener, so notifier lets a caller's own listener still
     * run after the images are cleared.
     */
    public static void installListRecycler(final AbsListView lv, final int[] imgIds, final RecyclerListener notifier)
    {
        lv.setRecyclerListener(new RecyclerListener()
        {
            @Override
            public void onMovedToScrapHeap(View v)
            {
                if (imgIds != null && imgIds.length > 0)
                {
                    for (int imgId : imgIds)
                    {
                        ImageView view = (ImageView) v.findViewById(imgId);
                        if (view != null)
                        {
                            view.setImageDrawable(null);
                            view.setImageBitmap(null);
                            clearViewUrl(view);
                        }
                    }
                }

                if (notifier != null)
                {
                    notifier.onMovedToScrapHeap(v);
                }
            }
        });
    }

    public static boolean isHttpUrl(String url)
    {
        boolean res = false;
        if (TextUtils.isEmpty(url) == false && url.matches("(?i)^(http://|https://|www\\.)[^\\s\\n]*"))
        {
            res = true;
        }
        return res;
    }

    public static void clearViewUrl(ImageView imgView)
    {
        viewUrls.put(imgView, "");
    }

    public static String extractUrl(String s)
    {
        final String LINK_REGULAR_EXPRESSION = "(?i)(^|\\s)((http://|https://|www\\.)[^\\s\\n]*)";
        String sUrl = "";
        if (TextUtils.isEmpty(s) == false)
        {
            Pattern p = Pattern.compile(LINK_REGULAR_EXPRESSION);
            Matcher m = p.matcher(s);
            if (m.find() == true)
            {
                sUrl = m.group(2);
            }
        }

        return sUrl;
    }

    public static boolean isImageUrl(String sUrl)
    {
        if (isHttpUrl(sUrl) == false) return false;

        boolean isImage = false;
        String regx = ".*\\.(.*)";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(sUrl);

        if (matcher.find() == true && matcher.group(1).matches("(?i)bmp|dib|jpg|jpeg|jpe|jfif|gif|tif|tiff|png"))
        {
            isImage = true;

        }

        return isImage;
    }


    public static LruCache getMemoryCache()
    {
        return memoryCache;
    }

    /**
     * Low memory: the cache shrinks to 15 entries, the OutOfMemoryError threshold to 5, and
     * loadFromCache starts using the disk cache. Otherwise the values are 25 and 10. The new size
     * also bounds later puts through removeEldestEntry.
     */
    public static void setLowMemory(boolean lowMemory)
    {
        LinkPreview.lowMemory = lowMemory;

        if (lowMemory == true)
        {
            memoryCache.trimToSize(15);
            cacheLimit = 5;
        }
        else
        {
            memoryCache.trimToSize(25);
            cacheLimit = 10;
        }
    }

    public static int getCacheLimit()
    {
        return cacheLimit;
    }

    /**
     * The application context is kept for resources and views, while the Activity, if given, is
     * needed to post to the UI thread and to decode placeholders. Each call overwrites the shared
     * activityId, so instances made for an older Activity stop drawing. Display size, density and
     * the disk cache are set up only by a call that finds them unset.
     */
    public static LinkPreview create(Context context)
    {
        LinkPreview lp = new LinkPreview();

        if (context instanceof Activity)
        {
            lp.activity = (Activity) context;
        }

        lp.context = context.getApplicationContext();
        if (lp.activity != null)
        {
            activityId = lp.activity.toString();
        }
        else
        {
            activityId = "";
        }

        if (screenWidth == 0 || screenHeight == 0)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            d.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        if (density == 0)
        {
            density = context.getResources().getDisplayMetrics().density;
        }
        if (diskCache == null)
        {
            long sz = DiskCache.calculateMaxSize();
            diskCache = new DiskCache(context, "LinkPreviewCache", sz, true);
        }
        return lp;
    }

    /**
     * Forces a reload, so the view is hidden until the preview is posted.
     */
    public void setPreview(int position, String url, ImageView imageView)
    {
        setPreviewWithListener(position, url, imageView, null);
    }

    public void setPreviewWithListener(int position, String url, ImageView imageView, LinkPreviewListener listener)
    {
        startPreviewLoad(position, url, imageView, true, listener);
    }

    /**
     * With forceReload false the view keeps what it shows until the result arrives.
     */
    public void setPreviewWithOptions(int position, String url, ImageView imageView, boolean forceReload, LinkPreviewListener listener)
    {
        startPreviewLoad(position, url, imageView, forceReload, listener);
    }

    /**
     * Position -1 selects the standalone post sizes.
     */
    public void setPreviewForUrl(String url, ImageView imageView, LinkPreviewListener listener)
    {
        startPreviewLoad(-1, url, imageView, true, listener);
    }

    /**
     * Binds the view to the URL before anything else, so the later view update finds it. The
     * forceReload argument only hides the view; the field of the same name is set later by the
     * worker.
     */
    public final synchronized void startPreviewLoad(final int position, final String url, final ImageView imageView, final boolean forceReload, final LinkPreviewListener listener)
    {
        LinkPreview.this.position = position;
        LinkPreview.this.url = url;
        LinkPreview.this.imageView = imageView;
        LinkPreview.this.listener = listener;

        viewUrls.put(imageView, url);
        if (forceReload == true)
        {
            imageView.setVisibility(View.GONE);
        }

        // In low-memory mode this also pulls a disk entry into the memory cache, so the worker's
        // lookup by URL can find it.
        final boolean cached = loadFromCache(url);

        // Asynchronous cached case: the cached entry is read so getPlaceholderIndex picks the slot
        // for its shape, the placeholder is shown at once, and linkData is then reset to empty
        // data for the worker.
        if (cached == true && runSynchronously != true)
        {
            if (TextUtils.isEmpty(url) == false)
            {
                linkData = (LinkData) memoryCache.get(url);

                if (linkData == null)
                {
                    linkData = new LinkData();
                }
            }
            LinkPreview.this.imageView.setImageBitmap(getPlaceholderBitmap());
            LinkPreview.this.imageView.setVisibility(View.VISIBLE);
            linkData = new LinkData();
        }

        Runnable rn = new Runnable()
        {
            @Override
            public void run()
            {
                // force is true for a Google page: its cached preview is drawn, then refetched,
                // unless the same refetch is already listed in urlsInProgress.
                boolean force = false;
                if (cached == true)
                {
                    // showCachedPreview takes the entry out of the memory cache and puts it back.
                    // On success the worker returns, except when an image URL exists but no bitmap
                    // does, or a Google refetch is due; in those cases, and on failure, it
                    // releases the data and fetches.
                    if (showCachedPreviewOf(url) == true)
                    {
                        force = checkGoogleUrl(url);
                        setForceReload(force);

                        if ((linkData.bitmap == null && linkData.skipPreview == false && TextUtils.isEmpty(linkData.imageUrl) == false) || (force == true && getUrlsInProgress().contains(url) == false))
                        {
                            if (force == true)
                            {
                                getUrlsInProgress().add(url);

                            }
                        }
                        else
                            return;
                    }
                    // Recycles the bitmap of the data that the fetch is about to replace.
                    releaseLinkDataOf();
                }

                // Another load of this URL is already running; its result reaches this view as
                // well, because the view is bound to the same URL.
                if (getLoadingFlags().containsKey(url) && getLoadingFlags().get(url) == true)
                {
                    return;
                }
                else
                {
                    // Set before the fetch; fetchPreview or the posted view update sets it back to
                    // false.
                    getLoadingFlags().put(url, true);
                    fetchPreviewOf();
                }
            }
        };

        // Asynchronous mode uses a pool thread, or a plain thread when the pool is shut down or
        // every allowed thread is busy. Synchronous mode runs the worker here, and fetchPreview
        // then decides whether to leave the main thread.
        if (runSynchronously != true)
        {
            if (executor.isShutdown() == true || executor.getActiveCount() == executor.getMaximumPoolSize())
            {
                Thread th = new Thread(rn);
                th.start();
            }
            else
            {
                Future<?> future = executor.submit(rn);
                futures.add(future);
            }
        }
        else
        {
            rn.run();
        }
    }

    /**
     * Fetches off the main thread: the work goes to the pool when called from the main thread and
     * runs in place otherwise. Each path ends in showCachedPreview(null), which caches and draws
     * the fresh linkData, or in the loading flag going back to false so the URL can be tried
     * again.
     */
    public final void fetchPreview()
    {
        final boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());

        final Runnable rn = new Runnable()
        {
            @Override
            public void run()
            {
                Thread thread = Thread.currentThread();
                String origImageUrl = "";
                String redirectedUrl = "";
                // Fresh data for every fetch, keyed by the instance's url field.
                linkData = new LinkData();
                linkData.url = linkData.resolvedUrl = url;
                Response resp = null;

                try
                {
                    if (TextUtils.isEmpty(url) == true)
                    {
                        linkData.error = "Empty url!";
                    }
                    else
                    {
                        if (isHttpUrl(url) == false)
                            linkData.error = "Bad URL format!";
                    }
                    // Clearing the flag lets a later call retry the same URL.
                    if (TextUtils.isEmpty(linkData.error) == false)
                    {
                        logError(linkData.error);
                        loadingFlags.put(url, false);
                        return;
                    }

                    if (url.toLowerCase().startsWith("http://") == false && url.toLowerCase().startsWith("https://") == false)
                    {
                        linkData.resolvedUrl = "http://" + url;
                    }

                    // Each interrupt check ends the fetch quietly after cancelPendingTasks,
                    // leaving the loading flag as it is.
                    if (thread.isInterrupted()) return;

                    // A page is parsed for meta tags; a URL that itself names an image is loaded
                    // directly as the preview image.
                    if (isImageUrl(linkData.resolvedUrl) == false)
                    {
                        // Jsoup throws UnsupportedMimeTypeException when the response is not HTML
                        // or XML; that case is handled further down by following redirects.
                        Document doc = Jsoup.connect(linkData.resolvedUrl).userAgent("WhatsApp/2").timeout(15000).get();
                        Elements links = doc.getElementsByTag("meta");
                        parseMetaTags(links, linkData);

                        // Try Use Document title if og:title is not available.
                        if (TextUtils.isEmpty(linkData.title))
                        {
                            linkData.title = doc.title();
                        }

                        if (TextUtils.isEmpty(linkData.imageUrl) == false)
                        {
                            if (thread.isInterrupted()) return;

                            // The original value is kept so the fallback below can resolve it
                            // against the page URL instead.
                            origImageUrl = linkData.imageUrl;
                            linkData.imageUrl = linkData.imageUrl.replace("\"", "");

                            if (!linkData.imageUrl.toLowerCase().startsWith("http"))
                            {
                                String prefx;
                                if (linkData.imageUrl.startsWith("//") == false)
                                {
                                    prefx = "http:" + "//";
                                }
                                else
                                {
                                    prefx = "http:";
                                }
                                linkData.imageUrl = prefx + linkData.imageUrl;
                            }


                            try
                            {
                                loadImage(linkData.imageUrl);
                            }
                            catch (Exception ex)
                            {
                                if (thread.isInterrupted()) return;

                                try
                                {
                                    linkData.imageUrl = origImageUrl;

                                    if (linkData.imageUrl.toLowerCase().startsWith("http") == false)
                                    {
                                        String prfx = linkData.resolvedUrl.substring(linkData.resolvedUrl.length() - 1).equals("/") ? linkData.resolvedUrl.substring(0, linkData.resolvedUrl.length() - 1) : linkData.resolvedUrl;
                                        linkData.imageUrl = prfx + linkData.imageUrl;
                                        loadImage(linkData.imageUrl);
                                    }
                                }
                                catch (Exception ex2)
                                {
                                    // Both attempts failed, so the preview goes on with text only.
                                    linkData.imageUrl = origImageUrl;
                                    linkData.imageFailed = true;
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            loadImage(linkData.resolvedUrl);
                        }
                        catch (Exception ex)
                        {
                            // The error makes hasValidData reject the data, so nothing is drawn
                            // and the loading flag is cleared below.
                            linkData.error = "Unable to convert URL of type image to Bitmap!";
                            ex.printStackTrace();
                        }
                    }

                    // A cancelled fetch recycles its image instead of drawing it.
                    if (thread.isInterrupted())
                    {
                        releaseLinkDataOf();
                        return;
                    }
                    // On success the posted view update clears the loading flag; on failure it is
                    // cleared here so a later call can retry.
                    if (showCachedPreviewOf(null) == false)
                    {
                        releaseLinkDataOf();
                        loadingFlags.put(url, false);
                    }
                    return;
                }
                catch (OutOfMemoryError oome)
                {
                    // The loading flag is cleared so the URL can be retried, and one cache entry
                    // is dropped while the cache holds more than cacheLimit.
                    loadingFlags.put(url, false);
                    System.gc();
                    // With cacheLimit 10 and 12 entries the cache is trimmed to 11, and trimToSize
                    // also keeps 11 as the bound for later puts until setLowMemory runs again.
                    if (getMemoryCache().size() > getCacheLimit())
                    {
                        getMemoryCache().trimToSize(getMemoryCache().size() - 1);
                    }
                    oome.printStackTrace();
                }
                catch (UnsupportedMimeTypeException ex)
                {
                    if (thread.isInterrupted() == true) return;

                    // The page could not be parsed: follow redirects and check whether the final URL is an image.
                    Request request = new Request.Builder().url(linkData.resolvedUrl).build();
                    // OkHttp follows redirects by default, so the request on the response carries
                    // the final address after them.
                    Call call = new OkHttpClient().newCall(request);
                    try
                    {
                        resp = call.execute();
                        redirectedUrl = resp.request().url().url().toExternalForm();
                    }
                    catch (IOException ioe)
                    {
                        linkData.error = "Error when try to get the redirected link using OkHttpClient!";
                        ioe.printStackTrace();
                    }
                    finally
                    {
                        if (resp != null)
                        {
                            try
                            {
                                // Closing the body releases the connection; only the final URL is
                                // needed.
                                resp.body().close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (TextUtils.isEmpty(redirectedUrl) == false)
                    {
                        if (thread.isInterrupted()) return;

                        // A final URL that names an image becomes the preview image; any other
                        // type is reported as an unknown URL and not drawn.
                        if (isImageUrl(redirectedUrl) == true)
                        {
                            try
                            {
                                loadImage(redirectedUrl);
                            }
                            catch (Exception e)
                            {
                                linkData.error = "Unable to convert URL of type image to Bitmap!\nURL: " + redirectedUrl;
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            linkData.error = "Unknown URL!\nURL: " + redirectedUrl;
                        }
                    }

                    if (thread.isInterrupted())
                    {
                        releaseLinkDataOf();
                        return;
                    }
                    if (showCachedPreviewOf(null) == false)
                    {
                        releaseLinkDataOf();
                        loadingFlags.put(url, false);
                    }
                }
                catch (Exception ex)
                {
                    // Recycles any image loaded before the failure; an interrupted fetch returns
                    // with its loading flag still set, any other one clears it and logs.
                    releaseLinkDataOf();
                    if (thread.isInterrupted() == true) return;

                    loadingFlags.put(url, false);
                    try
                    {
                        logError(ex.getMessage());
                    }
                    catch (Exception e)
                    {
                        logError("Error");
                    }
                    ex.printStackTrace();
                }
            }
        };

        // Android rejects network calls on the main thread, so from there the work moves to
        // another thread; from a worker it runs in place.
        if (isMainThread == true)
        {

            if (executor.isShutdown() == true || executor.getActiveCount() == executor.getMaximumPoolSize())
            {
                Thread th = new Thread(rn);
                th.start();
            }
            else
            {
                Future<?> future = executor.submit(rn);
                futures.add(future);
            }
        }
        else
        {
            rn.run();
        }
    }

    /**
     * Slot by layout shape: outside chat mode 2 for no image, 1 for an image in a standalone post
     * (negative position), 0 for an image in a list row; in chat mode 1 for no image and 0 with
     * one. Each slot matches the size computeDimension gives for the same state.
     */
    public final int getPlaceholderIndex()
    {
        int index = 0;

        if (chatMode == false)
        {
            if (linkData.bitmap == null)
                index = 2;
            else if (position < 0)
                index = 1;
        }
        else if (linkData.bitmap == null)
        {
            index = 1;
        }

        return index;
    }

    /**
     * Builds a slot on first use from the conversation header drawable, scaled to the current
     * layout size, and keeps it until resetPlaceholders. Needs a non-null activity and the array
     * from resetPlaceholders.
     */
    public final Bitmap getPlaceholderBitmap()
    {
        int phindex = getPlaceholderIndex();

        if (placeholderBitmaps[phindex] == null)
        {
            int width = getLayoutWidth();
            int height = getLayoutHeight();
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.conversation_header);
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            AppUtils.recycleIfDifferent(bmp, scaledBmp);
            placeholderBitmaps[phindex] = scaledBmp;
        }
        return placeholderBitmaps[phindex];
    }

    public final int getLayoutWidth()
    {
        return computeDimension(true);
    }

    public final int getLayoutHeight()
    {
        return computeDimension(false);
    }

    /**
     * Outside chat mode with an image: screen width less 10 dp, with the row or post maximum
     * height resource. Without an image: 250 dp wide and 75 dp high above density 2, else 110 dp.
     * In chat mode the width is the screen less a dimension resource and the height depends on the
     * image. A 1080 px screen where 10 dp is 30 px gives 1050 px.
     */
    public final int computeDimension(boolean width)
    {
        int val = 0;

        if (chatMode == false)
        {
            if (linkData.bitmap != null)
            {
                if (position >= 0)
                {
                    if (width == true)
                        val = screenWidth - (AppUtils.dpToPx(context, 10));
                    else
                        val = getDimenPx(R.dimen.row_image_max_height);
                }
                else
                {
                    if (width == true)
                        val = screenWidth - (AppUtils.dpToPx(context, 10));
                    else
                        val = getDimenPx(R.dimen.post_image_max_height);
                }
            }
            else
            {
                if (width == true)
                    val = AppUtils.dpToPx(context, 250);
                else
                    val = (density > 2) ? AppUtils.dpToPx(context, 75) : AppUtils.dpToPx(context, 110);
            }
        }
        else
        {
            if (linkData.bitmap != null)
            {
                if (width == true)
                    val = screenWidth - getDimenPx(R.dimen.chat_link_preview_width_leaved);
                else
                    val = getDimenPx(R.dimen.chat_link_preview_height_when_img_exists2);
            }
            else
            {
                if (width == true)
                    val = screenWidth - getDimenPx(R.dimen.chat_link_preview_width_leaved);
                else
                    val = getDimenPx(R.dimen.chat_link_preview_height_when_img_not_exists);
            }
        }

        return val;
    }

    /**
     * getDimension already returns pixels; the cast drops the fraction, so 12.7 px becomes 12.
     */
    public final int getDimenPx(int resId)
    {
        int i = (int) context.getResources().getDimension(resId);
        return i;
    }

    /**
     * Returned as float because setTextSize takes a float in scaled pixels.
     */
    public final float getIntegerRes(int resId)
    {
        int i = context.getResources().getInteger(resId);
        return i;
    }

    /**
     * Chat layout. With an image, a vertical box of the full layout size whose top three quarters
     * hold the cropped image and bottom quarter the text block; integer division makes a 400 px
     * height into 300 and 100. Without an image the text block alone fills the size. Returns null
     * when hasValidData rejects the data.
     */
    public final LinearLayout buildTextLayout()
    {
        if (hasValidData() == false) return null;

        LinearLayout main;

        int widthPx = getLayoutWidth();
        int heightPx = getLayoutHeight();

        if (linkData.bitmap != null)
        {
            ImageView iv;
            main = new LinearLayout(context);
            main.setLayoutParams(new LinearLayout.LayoutParams(widthPx, heightPx));
            main.setOrientation(LinearLayout.VERTICAL);

            iv = new ImageView(context);
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(widthPx, heightPx * 3 / 4);
            iv.setLayoutParams(lpp);
            iv.setImageBitmap(linkData.bitmap);
            iv.setScaleType(ScaleType.CENTER_CROP);
            iv.setBackgroundColor(context.getResources().getColor(R.color.white));

            main.addView(iv);
            main.addView(buildCompactLayout(LayoutParams.MATCH_PARENT, heightPx / 4));
        }
        else
        {
            main = buildCompactLayout(widthPx, heightPx);

        }
        return main;
    }

    /**
     * Bold title in up to two lines, then one line of description that falls back to the resolved
     * URL, so the block always has at least one line. The 3 dp gap is added only when a title sits
     * above. Html.fromHtml turns entities and tags in the meta text into styled text.
     */
    public final LinearLayout buildCompactLayout(int width, int height)
    {
        TextView tv;
        LinearLayout textLy = new LinearLayout(context);
        textLy.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        textLy.setOrientation(LinearLayout.VERTICAL);
        textLy.setGravity(Gravity.CENTER_VERTICAL);
        textLy.setPadding(AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
        textLy.setBackgroundColor(context.getResources().getColor(R.color.chat_link_preview_bg_color));


        if (TextUtils.isEmpty(linkData.title) == false)
        {
            tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tv.setMaxLines(2);
            tv.setEllipsize(TruncateAt.END);
            tv.setTextColor(context.getResources().getColor(android.R.color.black));
            tv.setTextSize(getIntegerRes(R.integer.chat_link_preview_title_font_size));
            tv.setTypeface(null, Typeface.BOLD);
            tv.setText(Html.fromHtml(linkData.title));
            textLy.addView(tv);
        }

        tv = new TextView(context);
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (TextUtils.isEmpty(linkData.title) == false)
        {
            lpp.setMargins(0, AppUtils.dpToPx(context, 3), 0, 0);
        }
        tv.setLayoutParams(lpp);
        tv.setMaxLines(1);
        tv.setEllipsize(TruncateAt.END);
        tv.setTextColor(context.getResources().getColor(R.color.light_black));
        tv.setTextSize(getIntegerRes(R.integer.chat_link_preview_desc_font_size));

        if (TextUtils.isEmpty(linkData.description) == false)
        {
            tv.setText(Html.fromHtml(linkData.description));
        }
        else
        {
            tv.setText(linkData.resolvedUrl);
        }

        textLy.addView(tv);

        return textLy;
    }


    /**
     * List and post layout. With an image, the picture fills the frame and a gray strip at the
     * bottom shows the title, or the description when there is no title, in up to three lines.
     * Without an image, a gray card holds up to two text lines. Returns null when hasValidData
     * rejects the data.
     */
    public final FrameLayout buildImageLayout()
    {
        if (hasValidData() == false) return null;

        int widthPx = 0, heightPx = 0;
        FrameLayout main = new FrameLayout(context);
        widthPx = getLayoutWidth();
        heightPx = getLayoutHeight();
        ImageView iv;

        if (linkData.bitmap != null)
        {
            main.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            iv = new ImageView(context);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp1.gravity = Gravity.CENTER | Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
            iv.setLayoutParams(lp1);
            iv.setImageBitmap(linkData.bitmap);
            iv.setScaleType(ScaleType.CENTER_CROP);
            main.addView(iv);

            if (TextUtils.isEmpty(linkData.title) == false || TextUtils.isEmpty(linkData.description) == false)
            {
                TextView tv = new TextView(context);
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.BOTTOM;
                lp2.setMargins(AppUtils.dpToPx(context, 5), 0, AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
                tv.setLayoutParams(lp2);
                tv.setMaxLines(3);
                tv.setEllipsize(TruncateAt.END);
                tv.setTextColor(context.getResources().getColor(android.R.color.white));
                tv.setTextSize(14);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setPadding(AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 3), AppUtils.dpToPx(context, 3));
                tv.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                if (TextUtils.isEmpty(linkData.title) == false)
                {
                    tv.setText(Html.fromHtml(linkData.title));
                }
                else
                {
                    tv.setText(Html.fromHtml(linkData.description));
                }
                main.addView(tv);
            }
        }
        else
        {
            LinearLayout textLy;
            TextView tv;
            boolean title = false;
            boolean desc = false;
            // Both flags are true when the text is empty, so title == false means a title is
            // present.
            title = TextUtils.isEmpty(linkData.title);
            desc = TextUtils.isEmpty(linkData.description);

            int bigFont = 0, smlFont = 0, top = 0;
            // Screens above density 2 get a 10 dp top padding against 25 dp, and a 10 sp font
            // against 11 sp.
            if (density > 2)
            {
                bigFont = 10;
                smlFont = 10;
                top = AppUtils.dpToPx(context, 10);
            }
            else
            {
                bigFont = 11;
                smlFont = 11;
                top = AppUtils.dpToPx(context, 25);
            }

            main.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            main.setBackgroundColor(Color.parseColor("#cccccc"));
            textLy = new LinearLayout(context);
            textLy.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            textLy.setOrientation(LinearLayout.VERTICAL);
            textLy.setPadding(AppUtils.dpToPx(context, 10), top, AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
            if (title == false)
            {
                tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // A title alone may take two lines; with a description below it, it gets one.
                tv.setMaxLines(desc == false ? 1 : 2);
                tv.setEllipsize(TruncateAt.END);
                tv.setTextColor(context.getResources().getColor(android.R.color.black));

                tv.setTextSize(bigFont);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setText(Html.fromHtml(linkData.title));
                textLy.addView(tv);
            }
            tv = new TextView(context);
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (title == false)
            {
                lpp.setMargins(0, AppUtils.dpToPx(context, 3), 0, 0);
            }
            tv.setLayoutParams(lpp);
            // Second line: one line when it shows the resolved URL under a title, two otherwise.
            // Title and description give 2, title only gives the URL in 1, neither gives the URL
            // in 2.
            tv.setMaxLines(desc == true && title == false ? 1 : 2);
            tv.setEllipsize(TruncateAt.END);
            tv.setTextColor(context.getResources().getColor(R.color.light_black));
            tv.setTextSize(smlFont);

            if (desc == false)
            {
                tv.setText(Html.fromHtml(linkData.description));
            }
            else
            {
                tv.setText(linkData.resolvedUrl);
            }

            textLy.addView(tv);
            main.addView(textLy);
        }
        return main;
    }

    /**
     * Reads meta elements that have a content attribute; the key comes from property, else name,
     * else itemprop. Keys match exactly, letter case included, and a later tag overwrites an
     * earlier one, so a page with og:title and then title ends with the plain title.
     */
    public final void parseMetaTags(Elements links, LinkData linkInternal)
    {
        String content = "";
        String property = "";

        for (Element link : links)
        {
            if (link.hasAttr("content") == true)
            {
                content = link.attr("content");
                if (link.hasAttr("property") == true)
                {
                    property = link.attr("property");
                }
                else if (link.hasAttr("name") == true)
                {
                    property = link.attr("name");
                }
                else if (link.hasAttr("itemprop") == true)
                {
                    property = link.attr("itemprop");
                }
                else
                {
                    property = "";
                }

                if (TextUtils.isEmpty(property) == false)
                {
                    switch (property)
                    {
                        case "og:title":
                        case "title":
                            linkInternal.title = content;
                            break;
                        case "og:description":
                        case "description":
                            linkInternal.description = content;
                            break;
                        case "image":
                        case "og:image":
                            linkInternal.imageUrl = content;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Loads through the shared image loader; an image wider than half the screen, such as anything
     * over 540 px on a 1080 px screen, is loaded again resized: to the screen width with height 0
     * above density 2, else to 210 by 185 dp. An OutOfMemoryError is swallowed after one cache
     * trim, leaving the bitmap as it was before the failing load; other failures reach the
     * caller's fallbacks.
     */
    public final void loadImage(String url) throws IOException
    {
        try
        {
            linkData.bitmap = ImageLoaderHolder.getInstance().load(url).get();

            if (linkData.bitmap != null && linkData.bitmap.getWidth() > screenWidth / 2)
            {
                int dpW, dpH;
                if (density > 2)
                {
                    dpW = screenWidth;
                    dpH = 0;
                }
                else
                {
                    dpW = AppUtils.dpToPx(context, 210);
                    dpH = AppUtils.dpToPx(context, 185);
                }
                linkData.bitmap = ImageLoaderHolder.getInstance().load(url).resize(dpW, dpH).get();
            }
        }
        catch (OutOfMemoryError ex)
        {
            System.gc();
            if (memoryCache.size() > cacheLimit)
            {
                memoryCache.trimToSize(memoryCache.size() - 1);
            }
        }
    }

    /**
     * Prints on the UI thread, and only while the Activity is alive and is still the one given to
     * the latest create call; otherwise the message is dropped.
     */
    public final void logError(final String error)
    {
        if (activity != null && activity.isFinishing() == false && activityId.equals(activity.toString()))
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        System.out.println("Convert Link " + error);
                    }
                    catch (Exception ce)
                    {
                        ce.printStackTrace();
                    }
                }
            });
        }
    }

    public final boolean isGoogleUrl(String url)
    {
        return url.matches("(?i)^((http://|https://)www\\.|www\\.)google.com(\\.[\\w]{2})*[/]*");
    }

    /**
     * Collects every view currently bound to exactly this URL, so one result fills all rows
     * showing the same link.
     */
    public final ArrayList<ImageView> findViewsForUrl(String url)
    {
        ArrayList<ImageView> views = new ArrayList<ImageView>();
        for (Entry<ImageView, String> entry : viewUrls.entrySet())
        {

            if (entry.getValue().equals(url))
            {
                views.add(entry.getKey());
            }
        }
        return views;
    }

    /**
     * Data is usable when it exists, carries no error and has at least an image, a title or a
     * description; each rejection is logged.
     */
    public final boolean hasValidData()
    {
        if (linkData == null)
        {
            logError("Object is null!!!!");
            return false;
        }
        if (TextUtils.isEmpty(linkData.error) == false)
        {
            logError(linkData.error);
            return false;
        }
        if (linkData.bitmap == null && TextUtils.isEmpty(linkData.title) == true && TextUtils.isEmpty(linkData.description) == true)
        {
            logError("No info exists!");
            return false;
        }

        return true;
    }

    /**
     * Decides whether a cached preview is refetched after being drawn.
     */
    public boolean checkGoogleUrl(String url)
    {
        return isGoogleUrl(url);
    }

    public void setForceReload(boolean forceReload)
    {
        this.forceReload = forceReload;
    }

    /**
     * The memory cache answers first. Only in low-memory mode is the disk cache read: on a hit,
     * any memory entry under this instance's URL is recycled and the disk copy is put under the
     * raw URL. Disk keys go through the same Uri.encode call as in cacheLinkData, so the two
     * agree.
     */
    public final boolean loadFromCache(String url)
    {
        boolean cached = false;

        if (memoryCache.containsKey(url))
        {
            cached = true;
        }
        else
        {
            if (lowMemory == true)
            {
                url = Uri.encode(url, "UTF-8");

                if (diskCache.contains(url))
                {
                    LinkData obj = (LinkData) diskCache.get(url);
                    LinkData old = (LinkData) memoryCache.get(LinkPreview.this.url);
                    BitmapRecycler rcycl = new BitmapRecycler(old, false);
                    rcycl.run();
                    if (obj != null)
                    {
                        memoryCache.put(LinkPreview.this.url, obj);
                        cached = true;
                    }
                }
            }
        }

        return cached;
    }

    /**
     * With a URL, takes that entry out of the memory cache, and cacheLinkData puts it back as the
     * newest entry; with null, uses the freshly fetched linkData. Valid data is cached, laid out,
     * captured to a bitmap on the calling thread and posted to the main thread. Returns true once
     * the update is posted.
     */
    public final boolean showCachedPreview(String url)
    {
        if (TextUtils.isEmpty(url) == false)
        {
            LinkPreview.this.url = url;
            linkData = (LinkData) memoryCache.get(LinkPreview.this.url);
            memoryCache.remove(LinkPreview.this.url);
        }

        // Invalid data: inUse goes back to true so BitmapRecycler can take its bitmap.
        if (hasValidData() == false)
        {
            if (linkData != null) linkData.inUse = true;
            return false;
        }

        boolean success = true;
        cacheLinkData(linkData, TextUtils.isEmpty(url) == false);
        // From here until the layout is built inUse is false, so a BitmapRecycler started
        // meanwhile waits instead of taking the bitmap being laid out.
        linkData.inUse = false;

        final ViewGroup v;

        // Draws only for a live Activity that is still the latest one given to create, and only
        // for data whose bitmap has not been detached.
        if (activity == null)
        {
            success = false;
        }
        else if (activity.isFinishing() == true || activityId.equals(activity.toString()) == false)
        {
            success = false;
        }
        else if (linkData.recycled == true)
        {
            success = false;
        }

        if (success == false)
        {
            linkData.inUse = true;
            return false;
        }

        if (chatMode == false)
        {
            v = buildImageLayout();
        }
        else
        {
            v = buildTextLayout();
        }

        linkData.inUse = true;

        if (v == null)
        {
            return false;
        }

        // Non-chat previews are captured as RGB_565, half the memory of ARGB_8888. The
        // SoftReference is read at once into bmp, which the posted task keeps; a failed capture
        // gives null and clears the views.
        SoftReference<Bitmap> bmpRef = new SoftReference<Bitmap>(captureView(v, !chatMode));
        final String tmpUrl = url;
        final Bitmap bmp = bmpRef.get();
        Runnable rn = new Runnable()
        {
            @Override
            public void run()
            {
                boolean isPlaceholder = true;
                // Looks up views by the instance's current URL; isPlaceholder stays true unless
                // this instance's own view is among them, and it becomes the listener's third
                // argument.
                ArrayList<ImageView> views = findViewsForUrl(LinkPreview.this.getUrl());
                if (views != null && views.size() > 0)
                {
                    for (ImageView v : views)
                    {
                        if (v != null)
                        {
                            v.setImageBitmap(bmp);
                            v.setVisibility(View.VISIBLE);
                            if (v == LinkPreview.this.getImageView())
                            {
                                isPlaceholder = false;
                            }
                        }
                    }
                }
                // A fresh fetch passes a null URL and ends here, so its loading flag is cleared; a
                // plain cache hit never set one.
                if (TextUtils.isEmpty(tmpUrl) == true)
                {
                    LinkPreview.this.getLoadingFlags().put(getUrl(), false);
                }
                if (LinkPreview.this.getListener() != null)
                {
                    LinkPreview.this.getListener().onPreviewReady(TextUtils.isEmpty(tmpUrl) == false, linkData.skipPreview || linkData.bitmap != null || linkData.recycled, isPlaceholder);
                }
            }
        };

        // runOnUiThread runs at once when already on the main thread and posts otherwise; the
        // asynchronous path waits 50 ms.
        if (runSynchronously == true)
        {
            activity.runOnUiThread(rn);
        }
        else
        {
            mainHandler.postDelayed(rn, 50L);
        }
        return true;
    }

    /**
     * Detaches and later recycles the current bitmap if linkData is in use and not yet detached,
     * without the retry thread.
     */
    public final void releaseLinkData()
    {
        BitmapRecycler r = new BitmapRecycler(linkData, false);
        r.run();
    }

    /**
     * Data whose bitmap was detached is never cached. Every call here passes linkData itself,
     * stored in memory under its url. Disk writes: after a fresh fetch (replace false) when the
     * key is absent, forceReload is set or an image exists; after a cache hit (replace true) only
     * when the key is absent. inUse is lowered during each write so the bitmap is not taken
     * mid-write.
     */
    public final void cacheLinkData(final LinkData data, boolean replace)
    {
        if (data.recycled == true) return;

        memoryCache.put(linkData.url, data);
        final String encodedUrl = Uri.encode(linkData.url, "UTF-8");
        boolean contains = diskCache.contains(encodedUrl);

        if (replace == false)
        {
            if (contains == false || forceReload == true || data.bitmap != null)
            {
                if (data.recycled == true) return;
                data.inUse = false;
                diskCache.put(encodedUrl, data);
                data.inUse = true;
            }
        }
        else if (contains == false)
        {

            if (data.recycled == true) return;
            data.inUse = false;
            diskCache.put(encodedUrl, data);
            data.inUse = true;
        }
    }

    /**
     * The no-argument LinkedHashMap constructor keeps insertion order, so get() does not move an
     * entry. The eldest entry is the one put earliest. Callers refresh an entry by removing it and
     * putting it again, as showCachedPreview does. Workers and the main thread use it at once, so
     * its reads and writes hold its lock, as trimToSize does.
     */
    public static class LruCache extends LinkedHashMap
    {

        /**
         * Bound checked by removeEldestEntry after each put; trimToSize lowers or raises it.
         */
        public int maxSize = 25;
        public EvictionListener evictionListener = null;

        public LruCache(EvictionListener evictionListener)
        {
            setEvictionListener(evictionListener);
        }

        public interface EvictionListener
        {
            public void onEvicted(Entry entry);
        }

        /**
         * Sets the bound, at least 1, then removes entries from the newest end, calling the
         * listener before each removal, until the size fits. The loop stops before index 0, so the
         * earliest entry is never removed here, and with a bound of at least 1 the size always
         * fits by then. For 30 entries and a bound of 25, indexes 29 down to 25 go and the 25
         * earliest remain.
         */
        synchronized public void trimToSize(int maxSize)
        {
            LruCache.this.maxSize = maxSize < 1 ? 1 : maxSize;

            try
            {
                if (entrySet().size() > LruCache.this.maxSize)
                {
                    ArrayList<Entry> objs = new ArrayList<Entry>();
                    objs.addAll(entrySet());

                    for (int i = objs.size() - 1; i > 0; i--)
                    {
                        Entry obj = objs.get(i);
                        if (evictionListener != null)
                        {
                            evictionListener.onEvicted(obj);
                        }
                        if (obj != null)
                            remove(objs.get(i).getKey());
                        if (entrySet().size() <= LruCache.this.maxSize) break;
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void setEvictionListener(EvictionListener evictionListener)
        {
            this.evictionListener = evictionListener;
        }

        @Override
        synchronized public Object get(Object key)
        {
            return super.get(key);
        }

        @Override
        synchronized public Object put(Object key, Object value)
        {
            return super.put(key, value);
        }

        @Override
        synchronized public Object remove(Object key)
        {
            return super.remove(key);
        }

        @Override
        synchronized public boolean containsKey(Object key)
        {
            return super.containsKey(key);
        }


        /**
         * LinkedHashMap calls this after inserting a key; when that makes the map exceed maxSize,
         * the earliest entry goes to the listener and is then dropped.
         */
        @Override
        public boolean removeEldestEntry(Entry entry)
        {
            if (LruCache.this.size() > maxSize)
            {
                if (evictionListener != null)
                {
                    evictionListener.onEvicted(entry);
                }
            }
            return LruCache.this.size() > maxSize;
        }
    }

    ;

    public static Handler getHandler()
    {
        return mainHandler;
    }

    /**
     * Detaches a LinkData's bitmap (sets it to null, marks recycled, drops the cache entry) and
     * recycles it on the main thread 100 ms later. Data with inUse true is detached at once. With
     * retryRecycle, data with inUse false is polled from a new thread every 2.5 s, at most six
     * times (15 s), and detached once inUse turns true. In every other case nothing happens.
     */
    public static class BitmapRecycler implements Runnable
    {
        public LinkData linkData;
        public boolean retryRecycle;

        public BitmapRecycler(LinkData linkData, boolean retryRecycle)
        {
            this.linkData = linkData;
            this.retryRecycle = retryRecycle;
        }

        @Override
        public void run()
        {
            if (linkData == null) return;

            final String url = linkData.url;
            final Bitmap bmp = linkData.bitmap;
            Runnable release = new Runnable()
            {

                @Override
                public void run()
                {

                    // If the URL is back in the memory cache by then, the recycle is skipped and
                    // logged.
                    if (getMemoryCache().containsKey(url) == false && bmp.isRecycled() == false)
                    {
                        bmp.recycle();
                    }
                    else
                    {
                        Logger.forTag("Recycle Bitmap").info("Recycle Bitmap Rejected!");
                    }
                }
            };
            if (linkData.bitmap != null && linkData.bitmap.isRecycled() == false && linkData.inUse == true)
            {
                linkData.bitmap = null;
                linkData.recycled = true;

                if (getMemoryCache().containsKey(linkData.url))
                {
                    getMemoryCache().remove(linkData.url);
                }
                getHandler().postDelayed(release, 100L);
            }
            else if (linkData.inUse == false && retryRecycle == true)
            {
                // Wait until the data is released before recycling its bitmap.
                Runnable rn = new Runnable()
                {

                    @Override
                    public void run()
                    {

                        try
                        {
                            // Interruptions and other exceptions end the wait silently and leave
                            // the bitmap attached.
                            for (int i = 0; i < 6; i++)
                            {
                                Thread.sleep(2500);
                                if (linkData.inUse == true)
                                {
                                    if (linkData.bitmap != null && linkData.bitmap.isRecycled() == false)
                                    {
                                        linkData.bitmap = null;
                                        linkData.recycled = true;

                                        if (getMemoryCache().containsKey(linkData.url))
                                        {
                                            getMemoryCache().remove(linkData.url);
                                        }
                                        getHandler().postDelayed(release, 100L);
                                    }
                                    break;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                };

                Thread t = new Thread(rn);
                t.start();
            }
        }

    }

    public String getUrl()
    {
        return url;
    }

    public void releaseLinkDataOf()
    {
        releaseLinkData();
    }

    public boolean showCachedPreviewOf(String url)
    {
        return showCachedPreview(url);
    }

    public void fetchPreviewOf()
    {
        fetchPreview();
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public LinkPreviewListener getListener()
    {
        return listener;
    }

    public static Map<String, Boolean> getLoadingFlags()
    {
        return loadingFlags;
    }

    public boolean isForceReload()
    {
        return forceReload;
    }

    public static List<String> getUrlsInProgress()
    {
        return urlsInProgress;
    }

    public LinkData getLinkData()
    {
        return linkData;
    }

    /**
     * Lays the detached view tree out at the exact size of its layout params when both are
     * non-negative pixel sizes; MATCH_PARENT and WRAP_CONTENT are negative, so such a root is
     * measured unconstrained at its natural size. The drawing cache is then copied into a new
     * bitmap and released. Returns null when any step, including an OutOfMemoryError, fails.
     */
    public static Bitmap captureView(View v, boolean useRgb565)
    {
        Bitmap viewBmp = null;
        try
        {
            v.setDrawingCacheEnabled(true);
            if (v.getLayoutParams().width >= 0 && v.getLayoutParams().height >= 0)
            {
                v.measure(MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
            }
            else
            {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }

            if (useRgb565 == true)
            {
                v.buildDrawingCache(true);
                // RGB_565 takes 2 bytes per pixel against 4, so a 1050 by 400 preview needs
                // 840,000 bytes instead of 1,680,000.
                viewBmp = v.getDrawingCache(true).copy(Bitmap.Config.RGB_565, false);
            }
            else
            {
                v.buildDrawingCache();
                viewBmp = Bitmap.createBitmap(v.getDrawingCache());

            }
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(false);
        }
        catch (OutOfMemoryError oom)
        {
            oom.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return viewBmp;
    }

}
