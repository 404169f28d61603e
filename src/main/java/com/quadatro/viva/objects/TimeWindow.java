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

}
