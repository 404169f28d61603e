/*
 * Slides the bucket layout away by animating its vertical translation from zero to an offset taken
 * from the bucket_down dimension, over the given duration.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import android.animation.ObjectAnimator;

public class SlideOutRunnable implements Runnable {

    private final VoiceNoteController controller;
    private final int duration;

    public SlideOutRunnable(VoiceNoteController controller, int duration) {
        this.controller = controller;
        this.duration = duration;
    }

    @Override
    public void run() {

        int ogY = (int) controller.activity.getResources().getDimension(R.dimen.bucket_down);

        // The values mirror SlideInRunnable: hold at 0, move to the offset, then hold. Visibility
        // is left unchanged.
        ObjectAnimator.ofFloat(ChatsForwardActivity.getBucketLayout(controller.activity), "translationY", 0f, 0f, AppUtils.dpToPx(ChatsForwardActivity.getActivityContext(controller.activity), ogY), AppUtils.dpToPx(ChatsForwardActivity.getActivityContext(controller.activity), ogY))
                .setDuration(duration)
                .start();

    }
}
