/*
 * Runs after a backward search's selection and, unless the search was aborted, runs noMoreRun,
 * which dismisses the dialog and shows the no-more-results toast, when the first visible row is
 * not the matched row.
 */
package com.quadatro.viva.globaltools;

import static com.quadatro.viva.globaltools.ListSearchUtils.isSearchAborted;

public class VerifyScrollTask implements Runnable {
    public final ReselectTask reselectTask;
    public VerifyScrollTask(ReselectTask reselectTask) {
        this.reselectTask = reselectTask; }
    @Override
    public void run() {
        Thread 		thread = this.reselectTask.scrollTask.searchThread;
        SearchTask 	 task  = this.reselectTask.scrollTask.searchTask;
        if (isSearchAborted(thread, task.state, task.activity)) {
            return; }
        int position = task.listView.getFirstVisiblePosition();
        if (position != this.reselectTask.scrollTask.matchPosition) {
            task.noMoreRun.run(); } } }
