/*
 * Slides the bucket layout into place by making it visible and animating its vertical translation
 * from an offset back to zero.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import android.animation.ObjectAnimator;

public class SlideInRunnable implements Runnable {

    private final VoiceNoteController controller;
    private final int duration;

    public SlideInRunnable(VoiceNoteController controller, int duration) {
        this.controller = controller;
        this.duration = duration;
    }

    @Override
    public void run() {

        // The bucket_up dimension is truncated to int and then converted with AppUtils.dpToPx.
        int ogY = (int) controller.activity.getResources().getDimension(R.dimen.bucket_up);

        ChatsForwardActivity.getBucketLayout(controller.activity).setVisibility(View.VISIBLE);

        // The four values are spread evenly over the animation's progress. The layout holds at the
        // offset for the first third, moves to 0, then holds there.
        ObjectAnimator.ofFloat(ChatsForwardActivity.getBucketLayout(controller.activity), "translationY", AppUtils.dpToPx(ChatsForwardActivity.getActivityContext(controller.activity), ogY), AppUtils.dpToPx(ChatsForwardActivity.getActivityContext(controller.activity), ogY), 0f, 0f)
                .setDuration(duration)
                .start();
    }
}
