/*
 * Handles a tap on the new-posts banner: it closes the banner, reloads the feed silently and jumps
 * the list back to its first item.
 */
package com.quadatro.viva.fragments.Balbale;

import android.view.View;

public class PopupClickListener implements View.OnClickListener {
    public final ShowPopupRunnable runnable;

    public PopupClickListener(ShowPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        runnable.updateUi.loadPosts.fragment.popupWindow.dismiss();
        runnable.updateUi.loadPosts.fragment.reloadSilently();
        runnable.updateUi.loadPosts.fragment.recyclerView.getLayoutManager().scrollToPosition(0);
    }
}
