/*
 * Runs on the UI thread after the search thread finds a match: unless the search was aborted, it
 * shows the list and posts a ReselectTask that selects the matched row.
 */
package com.quadatro.viva.globaltools;

import static com.quadatro.viva.globaltools.ListSearchUtils.isSearchAborted;

public class ScrollToMatchTask implements Runnable {
    public final SearchTask searchTask;
    public final Thread searchThread;
    public final int matchPosition;
    public ScrollToMatchTask(SearchTask task, Thread thread, int matchPosition) {
        this.searchTask    = task;
        this.searchThread  = thread;
        this.matchPosition = matchPosition; }
    @Override
    public void run() {
        SearchTask task = this.searchTask;
        // Checks the search thread's interrupt flag, not the UI thread's.
        if (isSearchAborted(this.searchThread, task.state, task.activity)) {
            return; }
        task.showListRun.run();
        if (this.matchPosition > -1) {
            task.listView.post(new ReselectTask(this)); } } }
