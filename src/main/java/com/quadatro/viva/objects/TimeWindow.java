package com.quadatro.viva.objects;

/**
 * A plain holder. Nothing checks that startTime precedes endTime or bounds progress.
 */
public class TimeWindow {
    public long endTime;
    public long startTime;
    public float progress;

    public TimeWindow(){

    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public float getProgress() {
        return progress;
    }


    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }


    // A product feature travels as a window too: the feature id in startTime, the product id in
    // endTime (OrderMessage writes start before end).
    public void setFeatureId(int featureId) {
        this.startTime = featureId;
    }

    public void setProductId(long productId) {
        this.endTime = productId;
    }
}
