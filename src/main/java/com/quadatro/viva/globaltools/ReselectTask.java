/*
 * Selects the matched row on the UI thread; for a backward search it then posts a VerifyScrollTask
 * to confirm the row is first visible.
 */
package com.quadatro.viva.globaltools;

public class ReselectTask implements Runnable {
    public final ScrollToMatchTask scrollTask;
    public ReselectTask(ScrollToMatchTask scrollTask) {
        this.scrollTask = scrollTask; }
    @Override
    public void run() {
        this.scrollTask.searchTask.listView.setSelection(this.scrollTask.matchPosition);
        if (!this.scrollTask.searchTask.forward) {
            this.scrollTask.searchTask.listView.post(new VerifyScrollTask(this)); } } }
