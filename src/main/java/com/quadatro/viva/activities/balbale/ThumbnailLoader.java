/*
 * Runs on the UI thread after key frames have loaded. It shows the video's thumbnail, enables
 * range editing only when key frames exist, and registers LayoutListener to build the frame strip
 * once the layout has a size. It then reveals the seekbar. The thumbnail is kept on the activity
 * so that a failed cut can restore it.
 */
package com.quadatro.viva.activities.balbale;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;

class ThumbnailLoader implements Runnable {
    ThumbnailLoader(KeyFrameLoader loader) {
        this.loader = loader;
    }

    final KeyFrameLoader loader;

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // The thumbnail is decoded here on the UI thread, using the deprecated ThumbnailUtils
        // call.
        loader.activity.thumbnail = ThumbnailUtils.createVideoThumbnail(loader.activity.videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        loader.activity.showThumbnail(loader.activity.thumbnail);

        // Assign seekbar range changing
        if (loader.activity.keyFrameTimes == null || loader.activity.keyFrameTimes.length <= 0)
            loader.activity.rangeSeekBar.setEnabled(false);
        else
            loader.activity.rangeSeekBar.setOnRangeSeekBarChangeListener(
                    new RangeChangeListener(ThumbnailLoader.this));

        ViewTreeObserver vto = loader.activity.frameImagesLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(ThumbnailLoader.this));

        loader.activity.loadingProgress.setVisibility(View.GONE);
        loader.activity.rangeSeekBar.setVisibility(View.VISIBLE);
    }
}
