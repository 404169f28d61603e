/*
 * Runs a word search over a ListView's rows and supplies its helpers. startSearch validates its
 * input, builds the progress dialog, toast and UI runnables, and starts a thread running
 * SearchTask, which shares a SearchState with the dialog's cancel listener. The matching,
 * stepping, abort and scroll helpers are used by that task and by the UI runnables it posts, and
 * stopRunningSearch lets the thread wait for a SearchHost activity to finish loading rows.
 * highlightMatches marks matches in a TextView using the same word-start rule.
 */
package com.quadatro.viva.globaltools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.R;

public abstract class ListSearchUtils {

	// Shared between the search thread and the UI: start position and cancel flag
	public static class SearchState { public int position = -1; public boolean cancelled = false;
		public void cancel() { this.cancelled=true; }
		public boolean isCancelled() { return this.cancelled; } }
	
	/**
	 * Any one of the three conditions is enough; the search thread and the UI tasks it posts check
	 * this before acting.
	 */
	public static boolean isSearchAborted(Thread thisThread, SearchState state, Activity activity) {
		return thisThread.isInterrupted() ||
			   state.isCancelled() ||
			   activity.isFinishing(); }
	
	/**
	 * Only type 2 gives searchable text; other types yield an empty string, which the search steps
	 * over.
	 */
	public static String selectText(int type2, String body) {
		if (type2 == 2) {
			return body;
		}
		else {
			return "";
		} }
	
	/**
	 * Forward lowers the index, e.g. 10 becomes 9, so a forward search walks toward row 0.
	 */
	public static int advancePosition(int position, boolean forward) {
		return position + (forward ? -1 : +1);  }

	/**
	 * SearchTask passes tail 0 and head as the last index, so forward continues while position >=
	 * 0 and backward while it is at most the last index.
	 */
	public static boolean hasMorePositions(int position, int tail, int head, boolean forward) {
		return forward ? (position >= tail) : (position <= head); }
	
	// Asks the host activity to stop its pending work and waits until it is done
	public static boolean stopRunningSearch(Activity activity) {
		boolean stopRequested = false;
		SearchHost host = activity instanceof SearchHost ? (SearchHost) activity : null;
		// When the activity is not a SearchHost or has nothing pending, this returns false at
		// once, and a forward search then ends at row 0.
		if (host != null && host.isSearchPending()) {
			stopRequested = true;
			host.requestSearchStop();
			try {
				// Blocks the search thread, polling every 100 ms, then waits 250 ms more before
				// the caller rereads the adapter count.
				while (host.isSearchRunning()) {
					Thread.sleep(100);
				}
				Thread.sleep(250);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				stopRequested = false;
			}
		}
		return stopRequested; }
	
	public static void scrollAndRun(ListView listView, int position, Runnable actionRunnable) {
		scrollToPositionThen(listView, position, actionRunnable); }

	public static void scrollToItem(ListView listView, int position) {
		scrollToPosition(listView, position); }
	
	public static void scrollToPosition(ListView listView, int position) {
		scrollToPositionWith(listView, position, null, true); }

	public static void scrollToPositionThen(ListView listView, int position, Runnable actionOnDone) {
		scrollToPositionWith(listView, position, actionOnDone, true); }
	
	/**
	 * A negative position does nothing at all, so actionOnDone, such as a toast runnable, is
	 * skipped too. smoothScroll posts the work to the UI thread's queue; otherwise it runs at once
	 * on the calling thread.
	 */
	public static void scrollToPositionWith(final ListView listView, final int position,
											 final Runnable actionOnDone, final boolean smoothScroll) {
		Runnable scrollDone = new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
				if (actionOnDone!=null) {
					actionOnDone.run();
				} } };
		if (position > -1) {
			if (smoothScroll) {
				listView.post(scrollDone);
			} else {
				scrollDone.run();
			} } }
	
	/**
	 * Returns silently for a non-Activity context, a missing or empty adapter, an adapter holding
	 * only headers, or a blank search.
	 */
	public static synchronized void startSearch(final Context context, final ListView listView,
								   final EditText edtSearch, final String search,
								   final boolean forward, final int typePosition, final int textPosition) {
		if (!(context instanceof Activity)) {
			return; }
		final ListView list = listView;
		if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) {
			return; }
		if (list.getAdapter().getCount() == list.getHeaderViewsCount()) {
			return; }
		if (TextUtils.isEmpty(search) || TextUtils.isEmpty(search.trim())) {
			return; }
		// One toast is reused; the not-found and no-more runnables set its text just before
		// showing it.
		final Toast 		toast  = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		final ProgressDialog pd = createProgressDialog(context, context.getString(R.string.searching));
		final Activity activity = (Activity) context;
		final SearchState state = new SearchState();
        final Runnable progressRun = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                	return; }
                if (pd != null && !pd.isShowing()) {
                    pd.show(); } } };
        final Runnable dismissProgressRun = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                	return; }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss(); } } };
        final Runnable showListRun = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                	return; }
                if (list.getVisibility()!=View.VISIBLE) {
                    list.setVisibility(View.VISIBLE); } } };
		// Both this and noMoreRun dismiss the dialog before the finishing check, so the dialog is
		// hidden even when no toast is shown.
		final Runnable notFoundRun = new Runnable() {
			@Override
			public void run() {
				dismissProgressRun.run();
				if (activity.isFinishing()) {
					return; }
				if (toast!=null) {
					toast.setText(R.string.not_found);
					toast.show(); } } };
		final Runnable noMoreRun = new Runnable() {
			@Override
			public void run() {
				dismissProgressRun.run();
				if (activity.isFinishing()) {
					return; }
				if (toast!=null) {
					toast.setText(R.string.msg_no_more_results);
					toast.show(); } } };
		final Runnable hideKeyboardRun = new Runnable() {
			@Override
			public void run() {
		        if (edtSearch!=null) {
		            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		        } } };
        // Runs on the search thread; an interrupt during the 250 ms sleep is kept as the thread's
        // flag so the next abort check sees it.
        final Runnable pauseRun = new Runnable() {
            @Override
            public void run() {
                try {
                     Thread.sleep(250);
                }
                catch (InterruptedException e) {
             	   Thread.currentThread().interrupt();
                }
                catch (Exception e) {
                    e.printStackTrace();
                } } };
		final Thread t = new Thread(new SearchTask(activity, progressRun, list, state, hideKeyboardRun, pauseRun,
				typePosition, textPosition, forward, search, showListRun, noMoreRun, notFoundRun,
				dismissProgressRun));
		// A back-press cancel sets the shared flag and interrupts the thread; touching outside
		// cannot cancel, since createProgressDialog disables it.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				state.cancel();
				if (t.isAlive()) {
					t.interrupt(); } } });
		t.start(); }
	
	public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
        ProgressDialog pd = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(message);
        pd.setIndeterminate(true);
        pd.setCanceledOnTouchOutside(false);
        return pd; }

	// True if the word occurs (case-insensitively) at the start of a word in the text
	public static boolean containsWholeWord(String text, String word)
	{
	    if(TextUtils.isEmpty(text) || TextUtils.isEmpty(word) || 
	            TextUtils.isEmpty(text.trim())) {
	        return false; }
	    word = word.trim();
	    if (TextUtils.isEmpty(word)) {
	    	return false; }
	    int startIndex = 0;
	    String textToHightlisht = text;
	    // lastIndex ends the loop: with no occurrence it is -1, indexOf returns -1, startIndex
	    // becomes 0 and the loop stops; otherwise it stops after the last occurrence is tested.
	    int lastIndex = textToHightlisht.toUpperCase().lastIndexOf(word.toUpperCase());
	    do{
            startIndex = textToHightlisht.toUpperCase().indexOf(word.toUpperCase(), startIndex);
            // Only a space counts as the boundary and the word's end is not checked, so "bar"
            // matches "a barn" but not "foobar" or "x,bar".
            if(startIndex != -1 && (startIndex == 0 || 
            		textToHightlisht.startsWith(" ", startIndex - 1))) {
                return true; }
            startIndex += 1;
        } while(startIndex != lastIndex + 1);
	    return false; }
	
	public static void highlightMatches(TextView tvHightLight, CharSequence text, String word) {
	    if (tvHightLight==null) {
	        return; }
	    if(TextUtils.isEmpty(text) || TextUtils.isEmpty(word) || 
	            TextUtils.isEmpty(text.toString().trim())) {
	        return; }
	    word = word.trim();
	    if (TextUtils.isEmpty(word)) {
	    	return; }
	    // The view gets this copy even when no span was added.
	    Spannable word_to_find = Spannable.Factory.getInstance().newSpannable(text);
	    int firstIndex = 0;
	    String textToHightlisht = text.toString();
	    do{
            firstIndex = indexOfIgnoreCase(textToHightlisht, word, firstIndex);
            if(firstIndex != -1 && (firstIndex == 0 || 
            		textToHightlisht.startsWith(" ", firstIndex - 1))) {
                // Spans use the trimmed word's length, e.g. "cat" in "cat catalog" marks 0 to 3
                // and 4 to 7.
                word_to_find.setSpan(new BackgroundColorSpan(Color.YELLOW), firstIndex, firstIndex + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
            }
            firstIndex += 1;
            // A search that found nothing leaves -1, so firstIndex is back at 0.
        } while(firstIndex != 0);
	    if(word_to_find.length() > 0) {
	        tvHightLight.setText(word_to_find); }
	}

	private static int indexOfIgnoreCase(String text, String word, int from) {
	    // regionMatches compares in place, so indices refer to the original text; a start past
	    // text.length() - word.length() returns -1.
	    for (int i = Math.max(from, 0); i <= text.length() - word.length(); i++) {
	        if (text.regionMatches(true, i, word, 0, word.length())) {
	            return i; } }
	    return -1; }

	 /**
	  * stopRunningSearch asks this host to stop pending work and polls isSearchRunning until it
	  * returns false.
	  */
	 public interface SearchHost {
        boolean isSearchPending();
        void requestSearchStop();
        boolean isSearchRunning();
    }

}
