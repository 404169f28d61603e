/*
 * Keeps one shared Picasso loader. getInstance fills it lazily from the library's global instance,
 * and setInstance installs a caller's loader as that global instance.
 */
package app.image;

import com.squareup.picasso.Picasso;

public abstract class ImageLoaderHolder {
    public static Picasso instance;

    /** The global default {@link Picasso} instance, the library's own singleton. */
    public static Picasso getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = Picasso.get();
                }
            }
        }
        return instance;
    }

    public static void setInstance(Picasso imageLoader) {
        if (imageLoader == null) {
            throw new IllegalArgumentException("Picasso must not be null.");
        }
        synchronized (Picasso.class) {
            // Any earlier getInstance or setInstance call has set the field, so a custom loader
            // must be installed before first use.
            if (instance != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            Picasso.setSingletonInstance(imageLoader);
            instance = imageLoader;
        }
    }
}
