package app.image;

import imageloader.ImageLoader;

public abstract class ImageLoaderInitializer {
    /**
     * Applies no settings, so the passed loader is left exactly as built.
     */
    public static void initialize(ImageLoader imageLoader) {
        // No additional configuration is applied.
    }
}
