/*
 * Scans a ListView's adapter for the search word on a background thread, starting at the first
 * visible row and stepping toward row 0 when forward or toward the last row when backward. Row
 * text comes from String items, or from the body of Message2 or Cursor rows whose type is 2. A
 * match goes to the UI thread as a ScrollToMatchTask; running past row 0 forward can let the host
 * load more rows, after which indices are shifted and the scan goes on. All UI work is posted with
 * runOnUiThread, and the finally block cleans up the dialog after every exit while the activity is
 * not finishing.
 */
package com.quadatro.viva.globaltools;

import static com.quadatro.viva.globaltools.ListSearchUtils.advancePosition;
import static com.quadatro.viva.globaltools.ListSearchUtils.containsWholeWord;
import static com.quadatro.viva.globaltools.ListSearchUtils.hasMorePositions;
import static com.quadatro.viva.globaltools.ListSearchUtils.isSearchAborted;
import static com.quadatro.viva.globaltools.ListSearchUtils.scrollAndRun;
import static com.quadatro.viva.globaltools.ListSearchUtils.scrollToItem;
import static com.quadatro.viva.globaltools.ListSearchUtils.selectText;
import static com.quadatro.viva.globaltools.ListSearchUtils.stopRunningSearch;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ListView;

import com.quadatro.viva.globaltools.ListSearchUtils.SearchState;
import com.quadatro.viva.objects.Message2;

public class SearchTask implements Runnable {
    public final Activity activity;
    public final Runnable progressRun;
    public final ListView listView;
    /**
     * Also read by the dialog's cancel listener; position is the start row that failed or aborted
     * searches scroll back to.
     */
    public final SearchState state;
    public final Runnable hideKeyboardRun;
    public final Runnable pauseRun;
    /**
     * Column indexes read from Cursor items: typePosition for the int type, textPosition for the
     * body.
     */
    public final int typePosition;
    public final int textPosition;
    public final boolean forward;
    public final String search;
    public final Runnable showListRun;
    public final Runnable noMoreRun;
    public final Runnable notFoundRun;
    public final Runnable dismissProgressRun;
    public SearchTask(Activity activity, Runnable progressRun, ListView listView, SearchState state,
            Runnable hideKeyboardRun, Runnable pauseRun, int typePosition, int textPosition, boolean forward,
            String search, Runnable showListRun, Runnable noMoreRun, Runnable notFoundRun,
            Runnable dismissProgressRun) {
        this.activity = activity;
        this.progressRun = progressRun;
        this.listView = listView;
        this.state = state;
        this.hideKeyboardRun = hideKeyboardRun;
        this.pauseRun = pauseRun;
        this.typePosition = typePosition;
        this.textPosition = textPosition;
        this.forward = forward;
        this.search = search;
        this.showListRun = showListRun;
        this.noMoreRun = noMoreRun;
        this.notFoundRun = notFoundRun;
        this.dismissProgressRun = dismissProgressRun; }

     @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        activity.runOnUiThread(progressRun);
        try {
            // head holds the old item count so growth can be measured; tail is the last index.
            int tail = listView.getAdapter().getCount()-1,
                head = listView.getAdapter().getCount(),
                position = listView.getFirstVisiblePosition();
            // The stored start row is never a header, e.g. first visible 0 with 1 header stores 1,
            // but the scan itself starts at the first visible row.
            if (position >= listView.getHeaderViewsCount()) {
                state.position = position;
            } else {
                state.position = listView.getHeaderViewsCount(); }
            boolean windowGrown = false;
            activity.runOnUiThread(hideKeyboardRun);
            pauseRun.run();
            String startRowText = "", text = "";
            do {
                if (isSearchAborted(thread, state, activity)) {
                    return; }
                // Items of any other type, or null, give empty text and are stepped over.
                Object item = listView.getAdapter().getItem(position);
                if (item instanceof String) {
                    text = (String) item;
                } else if (item instanceof Message2) {
                    Message2 m = (Message2) item;
                    int type2 = m.getType2();
                    String body = m.getBody();
                    text = selectText(type2, body);
                } else if (item instanceof Cursor) {
                    Cursor c = (Cursor) item;
                    int type2 = c.getInt(typePosition);
                    String body = c.getString(textPosition);
                    text = selectText(type2, body);
                } else {
                    text = ""; }
                if (!TextUtils.isEmpty(text)) {
                    // The starting row is never reported as a match; its text is kept in startRowText and
                    // checked after the loop.
                    if (position == listView.getFirstVisiblePosition()) {
                        // continue jumps to the loop condition, so this step replaces the one
                        // below; the first visible row is reread on each pass.
                        position = advancePosition(position, forward);
                        startRowText = text;
                        continue; }
                    if (containsWholeWord(text, search)) {
                        if (isSearchAborted(thread, state, activity)) {
                            return; }
                        // This return still runs finally, which posts the dialog dismissal after
                        // this task.
                        activity.runOnUiThread(new ScrollToMatchTask(this, thread, position));
                        return; } }
                position = advancePosition(position, forward);
                if (forward) {
                    // Past row 0 the host may load more rows; if it does not, position stays -1
                    // and the loop condition ends the scan.
                    if (!hasMorePositions(position, 0, tail, true)) {
                        // More items were loaded: shift the positions by the number of new items
                        if (stopRunningSearch(activity)) {
                            if (activity.isFinishing()) {
                                return; }
                            // E.g. 50 items growing to 80 gives added 30 and tail 79, moves the
                            // saved start row up by 30 and resumes at 30 plus the header count.
                            int newCount = listView.getAdapter().getCount();
                            int added = newCount - head;
                            int headerCount = listView.getHeaderViewsCount();
                            tail = newCount - 1;
                            state.position = state.position + added;
                            position = added + headerCount;
                            if (isSearchAborted(thread, state, activity)) {
                                return; }
                            head = newCount;
                            // Tells the no-match path to scroll back to the shifted start row
                            // before reporting.
                            windowGrown = true; } } }
            } while(hasMorePositions(position, 0, tail, forward));
            if (isSearchAborted(thread, state, activity)) {
                return; }
            // A match only in the start row means no other occurrence: forward scrolls back to it
            // and then shows no more results, backward shows that at once.
            if (containsWholeWord(startRowText, search)) {
                if (forward) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSearchAborted(thread, state, activity)) {
                                return; };
                            showListRun.run();
                            scrollAndRun(listView, state.position, noMoreRun); } });
                } else {
                    activity.runOnUiThread(noMoreRun); }
                return; }
            if (windowGrown) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearchAborted(thread, state, activity)) {
                            return; }
                        showListRun.run();
                        scrollAndRun(listView, state.position, notFoundRun); } });
                return; }
            if (!isSearchAborted(thread, state, activity)) {
                activity.runOnUiThread(notFoundRun); }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Unless the activity is finishing, a normal end hides the dialog and shows the list,
            // while an interrupt or cancel also scrolls back to the saved start row.
            if (!activity.isFinishing()) {
                if (!thread.isInterrupted() && !state.isCancelled()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressRun.run();
                            showListRun.run(); } });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing())
                                return;
                            dismissProgressRun.run();
                            showListRun.run();
                            scrollToItem(listView, state.position); } }); } } } }

}
