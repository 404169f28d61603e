// Stand-in for the Giphy SDK's Media (com.giphy.sdk:core), not served here: one GIF with the
// renditions that the app reads.
package com.giphy.sdk.core.models;

public class Media {
    private final Images images;

    public Media(Images images) {
        this.images = images;
    }

    public Images getImages() {
        return images;
    }

    public static class Images {
        private final Image fixedWidthDownsampled;
        private final Image fixedWidthStill;

        public Images(Image fixedWidthDownsampled, Image fixedWidthStill) {
            this.fixedWidthDownsampled = fixedWidthDownsampled;
            this.fixedWidthStill = fixedWidthStill;
        }

        public Image getFixedWidthDownsampled() {
            return fixedWidthDownsampled;
        }

        public Image getFixedWidthStill() {
            return fixedWidthStill;
        }
    }

    public static class Image {
        private final String gifUrl;

        public Image(String gifUrl) {
            this.gifUrl = gifUrl;
        }

        public String getGifUrl() {
            return gifUrl;
        }
    }
}
