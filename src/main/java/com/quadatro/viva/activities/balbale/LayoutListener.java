/*
 * Global layout callback registered by ThumbnailLoader. It measures the frame strip's inner width
 * once the layout has a size, builds the thumbnail strip and resizes the blackout overlays to
 * match. It removes itself after the first call, so each registration builds the strip once.
 */
package com.quadatro.viva.activities.balbale;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ThumbnailLoader owner;

    LayoutListener(ThumbnailLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Compute the width of the time strip layout
        owner.loader.activity.timelineWidth = owner.loader.activity.frameImagesLayout.getWidth();
        // Padding is subtracted so that timeToPixel maps times onto the drawable area only.
        owner.loader.activity.timelineWidth -= owner.loader.activity.frameImagesLayout.getPaddingLeft();
        owner.loader.activity.timelineWidth -= owner.loader.activity.frameImagesLayout.getPaddingRight();

        owner.loader.activity.buildFrameStrip(owner.loader.activity);
        // and adjust the blackouts.
        owner.loader.activity.refreshBlackouts();

        owner.loader.activity.frameImagesLayout.getViewTreeObserver().
                removeOnGlobalLayoutListener(this);
    }
}
