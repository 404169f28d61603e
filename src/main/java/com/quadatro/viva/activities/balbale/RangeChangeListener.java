/*
 * Reacts to the range seekbar. While a thumb is dragged, it pauses playback and seeks the video to
 * the min position. When a change is committed, it snaps both ends to key frame times and stores
 * minIndex and maxIndex on the activity, which the accept handler uses to pick exact cut times.
 * The size and duration checks run on a background RangeUpdateTask, whose RangeUiUpdate refreshes
 * the preview and re-enables the seekbar.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;

import com.quadatro.viva.android.widget.RangeSeekBar;

class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    final ThumbnailLoader owner;
    /**
     * Previous selected range, seeded from the seekbar here and overwritten by RangeUiUpdate after
     * each change, so that it can tell which end moved.
     */
    float lastMinValue, lastMaxValue;

    RangeChangeListener(ThumbnailLoader owner) {
        this.owner = owner;
        lastMinValue = (float) owner.loader.activity.rangeSeekBar.getSelectedMinValue();
        lastMaxValue = (float) owner.loader.activity.rangeSeekBar.getSelectedMaxValue();
    }

    @Override
    public void onRangeSeekBarValueChanging(Number rawValue, RangeSeekBar.Thumb thumb) {
        // The value is cast to Float, so the seekbar must report Float values.
        seekPreview((Float) rawValue, thumb);
    }

    private boolean isMinThumb(RangeSeekBar.Thumb thumb) {
        // A null thumb counts as the min thumb, so widening a collapsed range then prefers
        // lowering the min index.
        return thumb == null || thumb == RangeSeekBar.Thumb.MIN;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue, RangeSeekBar.Thumb thumb) {
        adjustRange(bar, (Float) minValue, (Float) maxValue, thumb);
    }

    void seekPreview(Float rawValue, RangeSeekBar.Thumb thumb) {
        if (owner.loader.activity.videoView == null) return;

        if (owner.loader.activity.videoView.isPlaying()) {
            owner.loader.activity.videoView.pause();
            owner.loader.activity.playButton.setVisibility(View.VISIBLE);
        }

        // Only the min thumb moves the video; dragging the max thumb just pauses playback.
        if (thumb == RangeSeekBar.Thumb.MIN) {
            owner.loader.activity.videoView.seekTo((int) (rawValue * 1000));
        }
    }

    void adjustRange(RangeSeekBar bar, Float minValue, Float maxValue, RangeSeekBar.Thumb thumb) {
        // Clearing this makes the next tap on the video start from the selected min instead of the
        // paused position.
        owner.loader.activity.pausedByUser = false;

        // Disable the seekbar and show the loading view while the range is adjusted.
        owner.loader.activity.rangeSeekBar.setEnabled(false);
        owner.loader.activity.loadingProgress.setVisibility(View.VISIBLE);

        // Use the key frame times vector to determine if seekbar values coincidentally
        // match with them. Otherwise select the closest key frame time.
        owner.loader.activity.minIndex = -1;
        int i;
        // Walks forward while minValue is at or past key frame i, so minIndex ends on the last key
        // frame not after minValue; an exact match stops at once. Example: key frames 0, 2.5, 5
        // and minValue 3 give minIndex 1 (2.5); a minValue before the first key frame leaves -1.
        for (i = 0; i < owner.loader.activity.keyFrameTimes.length && minValue >= (float) owner.loader.activity.keyFrameTimes[i]; i++) {
            owner.loader.activity.minIndex = i;
            if (!(minValue > owner.loader.activity.keyFrameTimes[i])) {
                break;
            }
        }

        owner.loader.activity.maxIndex = -1;
        // Mirror search from the end for the first key frame not before maxValue; index 0 is never
        // visited. Example: key frames 0, 2.5, 5, 7.5 and maxValue 6 give maxIndex 3 (7.5); a
        // maxValue past the last key frame leaves -1.
        for (i = owner.loader.activity.keyFrameTimes.length - 1; i > 0 && maxValue <= (float) owner.loader.activity.keyFrameTimes[i]; i--) {
            owner.loader.activity.maxIndex = i;
            if (!(maxValue < owner.loader.activity.keyFrameTimes[i])) {
                break;
            }
        }

        // When min lies between key frames 0 and 1 and max lies past the last key frame, only the
        // max is reset to initialMax and the min keeps its value.
        if (owner.loader.activity.minIndex == 0 && owner.loader.activity.maxIndex == -1) {
            // Restore the initial max value.
            bar.setSelectedMaxValue(owner.loader.activity.initialMax);
        } else {
            if (owner.loader.activity.minIndex == -1) owner.loader.activity.minIndex = 0;
            if (owner.loader.activity.maxIndex == -1)
                owner.loader.activity.maxIndex = owner.loader.activity.keyFrameTimes.length - 1;

            // Example: key frames 0, 2.5, 5 with both ends on index 1. A min-thumb change moves
            // min to index 0, and a max-thumb change moves max to index 2.
            if (owner.loader.activity.minIndex == owner.loader.activity.maxIndex) {
                // Min and max point to the same key frame. Widen the range by one key frame.
                if (isMinThumb(thumb)) {
                    if (owner.loader.activity.minIndex > 0)
                        owner.loader.activity.minIndex--;
                    else
                        owner.loader.activity.maxIndex++;
                } else {
                    if (owner.loader.activity.maxIndex < owner.loader.activity.keyFrameTimes.length - 1)
                        owner.loader.activity.maxIndex++;
                    else
                        owner.loader.activity.minIndex--;
                }
            }

            bar.setSelectedMinValue((float) owner.loader.activity.keyFrameTimes[owner.loader.activity.minIndex]);
            bar.setSelectedMaxValue((float) owner.loader.activity.keyFrameTimes[owner.loader.activity.maxIndex]);
        }

        // The limit checks wait for the UI thread, so they run on a new thread; the seekbar
        // disabled above is enabled again by RangeUiUpdate.
        Thread loadTask = new Thread(new RangeUpdateTask(this, thumb, bar));
        loadTask.start();
    }
}
