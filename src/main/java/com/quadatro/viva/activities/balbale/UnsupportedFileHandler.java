/*
 * Posted to the UI thread when no key frames could be read. It hides the loading indicator and
 * shows a message whose OK button leaves the screen.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;

import com.quadatro.viva.R;

class UnsupportedFileHandler implements Runnable {
    final KeyFrameLoader loader;

    UnsupportedFileHandler(KeyFrameLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.loadingProgress.setVisibility(View.GONE);
        loader.activity.showMessageAndExit(R.string.unsupported_video_file);
    }
}
