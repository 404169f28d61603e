/*
 * Adds a trailing loading row to a wrapped adapter and uses the first display of that row as the
 * trigger to fetch the next page. When the ListView asks for the view just past the wrapped items
 * while hasMore is true, a loading view is created and loadPage runs, in a LoadMoreTask by default
 * or inline. finishLoad then records whether more pages exist, hands over to onLoaded or
 * onLoadFailed, and drops the loading view so the row's next display starts another load.
 * Subclasses supply loadPage, the loading view and onLoaded.
 */
package com.quadatro.viva.fragments.Balbale;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LoadMoreAdapter extends ListAdapterWrapper {
    public View loadingView = null;
    /**
     * Starts true, so the loading row is present before any page has loaded.
     */
    public AtomicBoolean hasMore = new AtomicBoolean(true);
    public int selectedPosition = -1;
    /**
     * When false, tasks go to THREAD_POOL_EXECUTOR; when true, execute() runs them on AsyncTask's
     * serial executor.
     */
    public boolean useSerialExecutor = false;
    /**
     * When false, getView calls loadPage directly on the UI thread.
     */
    public boolean loadInBackground = true;

    public LoadMoreAdapter(ListAdapter listAdapter) {
        super(listAdapter);
    }

    public abstract boolean loadPage();

    public abstract View createLoadingView(ViewGroup parent);

    public abstract void onLoaded();

    /**
     * @return false to stop loading next time, true to keep trying
     */
    public boolean onLoadFailed(View loadingView, Exception ex) {
        return false;
    }

    public LoadMoreTask createLoadTask() {
        return new LoadMoreTask(this);
    }

    public static void updateHasMore(LoadMoreAdapter adapter, boolean hasMore) {
        adapter.setHasMore(hasMore);
    }

    public static View getLoadingView(LoadMoreAdapter adapter) {
        return adapter.loadingView;
    }

    public final void executeTask(AsyncTask task, Object... params)
    {
        if (!useSerialExecutor)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }

    @Override
    public int getCount() {
        if (hasMore.get()) {
            // Example: 25 wrapped items with hasMore set gives 26, with position 25 as the loading
            // row.
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The loading row is disabled, so it cannot be clicked or selected.
        return position < super.getCount() && super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        if (position >= super.getCount()) {
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        final int count = getAdapter().getCount();
        if (position == count) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the loading view is never recycled as an
            // ordinary row.
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && hasMore.get()) {
            // A non-null loadingView means a load is already running, so the same view is returned
            // without starting a second load.
            if (loadingView == null) {
                loadingView = createLoadingView(parent);
                if (loadInBackground) {
                    executeTask(createLoadTask(), new Void[0]);
                } else {
                    boolean loaded = false;
                    Exception error = null;
                    try {
                        loaded = loadPage();
                    } catch (Exception e) {
                        error = e;
                    }
                    // Kept locally because finishLoad clears the field through resetLoadingView.
                    View view = loadingView;
                    finishLoad(loaded, error);
                    return view;
                }
            }
            return loadingView;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    /** Ends a page load, in the background task or in getView, with loadPage's result or failure. */
    public final void finishLoad(boolean loaded, Exception e) {
        // A false loadPage result ends paging; on an exception, onLoadFailed's answer overrides
        // it.
        updateHasMore(this, loaded);
        if(e==null) {
            onLoaded();
        }
        else
        {
            updateHasMore(this, onLoadFailed(getLoadingView(this), e));
        }
        // Clearing the view lets the next display of the loading row start a new load; the
        // notification redraws the list with the new count.
        resetLoadingView();
    }

    public void resetLoadingView() {
        loadingView = null;
        notifyDataSetChanged();
    }

    public final void setHasMore(boolean isAvailable) {
        // Despite its name, wasLoading is true when the value is unchanged; only a flip, such as
        // true to false removing the loading row, triggers a notification.
        boolean wasLoading = isAvailable == hasMore.get();
        hasMore.set(isAvailable);
        if (wasLoading) {
            return;
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * doInBackground runs loadPage on a worker thread; onPostExecute hands the outcome to
     * finishLoad on the UI thread.
     */
    public static class LoadMoreTask extends AsyncTask<Void, Void, Exception> {
        public LoadMoreAdapter owner;
        public boolean loaded;

        public LoadMoreTask(LoadMoreAdapter owner) {
            this.owner = owner;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                loaded = owner.loadPage();
            } catch (Exception ex) {
                // The exception is returned, not thrown, so it reaches onPostExecute and
                // onLoadFailed on the UI thread.
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            owner.finishLoad(loaded, e);
        }
    }
}
