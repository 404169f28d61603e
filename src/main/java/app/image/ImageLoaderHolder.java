package app.image;

import android.content.Context;

import com.squareup.mypicasso.PicassoContentProvider;

import imageloader.ImageLoader;

public abstract class ImageLoaderHolder {
    public static ImageLoader instance;

    /** The global default {@link ImageLoader} instance. */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    Context context = PicassoContentProvider.context;
                    if (context == null) throw new IllegalStateException("context == null");
                    instance = new ImageLoader.ImageLoaderBuilder(context).build();
                }
            }
        }
        return instance;
    }

    /**
     * Accepts a caller-built loader only while no instance exists, so it must run before the first
     * getInstance().
     */
    public static void setInstance(ImageLoader imageLoader) {
        if (imageLoader == null) {
            throw new IllegalArgumentException("Picasso must not be null.");
        }
        synchronized (ImageLoader.class) {
            if (instance != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            instance = imageLoader;
        }
    }
}
