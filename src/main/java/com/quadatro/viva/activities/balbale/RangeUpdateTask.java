package com.quadatro.viva.activities.balbale;

import com.quadatro.viva.android.widget.RangeSeekBar;

class RangeUpdateTask implements Runnable {
    final RangeSeekBar.Thumb thumb;
    final RangeSeekBar bar;
    final RangeChangeListener listener;

    RangeUpdateTask(RangeChangeListener listener, RangeSeekBar.Thumb thumb, RangeSeekBar bar) {
        this.listener = listener;
        this.thumb = thumb;
        this.bar = bar;
    }

    @Override
    public void run() {
        listener.owner.loader.activity.refreshSizeInfo(false);

        // Adjust now the resulting size. After that use those values to
        // show as size estimate to the user and to make operations on the
        // selected range.
        listener.owner.loader.activity.adjustMaxHandle(thumb);
        listener.owner.loader.activity.adjustMinHandle(thumb);

        listener.owner.loader.activity.refreshSizeInfo(true);

        listener.owner.loader.activity.runOnUiThread(new RangeUiUpdate(this));
    }
}
