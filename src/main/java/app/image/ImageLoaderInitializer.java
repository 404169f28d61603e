package app.image;

import com.squareup.picasso.Picasso;

public abstract class ImageLoaderInitializer {
    /**
     * Applies no settings, so the passed loader is left exactly as built.
     */
    public static void initialize(Picasso imageLoader) {
        // No additional configuration is applied.
    }
}
