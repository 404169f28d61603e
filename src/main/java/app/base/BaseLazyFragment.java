package app.base;

/**
 * Calls load() once both the view is ready and the fragment is visible, whichever comes last, and
 * never loads twice.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    public boolean viewReady;
    public boolean userVisible;
    public boolean visibleFlag;
    public boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    /**
     * When the fragment becomes invisible, do some processing, you can pause the task
     */
    public void onInvisibleLazy() {
    }

    /**
     * When the fragment becomes visible, obtain data if not loaded yet
     */
    public void onVisibleLazy() {
        // execute once
        if (!loaded)
            load();
    }
    /**
     * Marks the fragment as visible; loads if the view is already ready
     */
    public void markVisible() {
        visibleFlag = true;
        // already loaded, not load again
        if (viewReady && !loaded)
            load();
    }
    /**
     * Marks the view as ready; loads if the fragment is already visible
     */
    public void markViewReady() {
        viewReady = true;
        // Execute here only in visible
        if (visibleFlag && !loaded)
            load();
    }

    /**
     * Lazy loading of fragment state monitoring
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before markViewReady are dropped, not queued.
        if (!viewReady)
            return;
        // Only changes in visibility fire callbacks; repeating the same hint does nothing.
        if (isVisibleToUser && !userVisible) {
            userVisible = true;
            onVisibleLazy();
        } else if (!isVisibleToUser && userVisible) {
            userVisible = false;
            onInvisibleLazy();
        }
    }
}
