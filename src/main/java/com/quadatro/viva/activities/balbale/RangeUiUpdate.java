package com.quadatro.viva.activities.balbale;

import android.view.View;

class RangeUiUpdate implements Runnable {
    final RangeUpdateTask task;

    RangeUiUpdate(RangeUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If min changed, the video seeks there and its frame is previewed. Otherwise, if max
        // changed, its frame is previewed. Any change resizes the overlays.
        float curMinValue = (float) task.bar.getSelectedMinValue();
        float curMaxValue = (float) task.bar.getSelectedMaxValue();

        // Move the video to modified thumb position visually.
        if (task.listener.lastMinValue != curMinValue) {
            // Min value modified.
            task.listener.owner.loader.activity.videoView.seekTo((int) (curMinValue * 1000));

            task.listener.owner.loader.activity.loadFrameAt(curMinValue, null);
        } else if (task.listener.lastMaxValue != curMaxValue) {
            // Max value modified.
            task.listener.owner.loader.activity.loadFrameAt(curMaxValue, null);
        }

        if (task.listener.lastMinValue != curMinValue || task.listener.lastMaxValue != curMaxValue) {
            task.listener.owner.loader.activity.refreshBlackouts();
        }

        // The old values will be needed for the next change.
        task.listener.lastMinValue = curMinValue;
        task.listener.lastMaxValue = curMaxValue;

        // Restore seekbar interaction.
        task.listener.owner.loader.activity.loadingProgress.setVisibility(View.GONE);
        task.listener.owner.loader.activity.rangeSeekBar.setEnabled(true);
    }
}
