/*
 * Shows a banner that counts newly arrived posts. It runs about 200 ms after UpdateUiRunnable has
 * prepended new posts for a new-post check. Any banner already showing is closed first. A silent
 * check stops there, so nothing new appears. Otherwise the banner is inflated with a singular or
 * plural message, sized, and anchored below the progress bar. A tap on it is handled by
 * PopupClickListener.
 */
package com.quadatro.viva.fragments.Balbale;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.BalbaleHelper;

public class ShowPopupRunnable implements Runnable {
    public final UpdateUiRunnable updateUi;

    public ShowPopupRunnable(UpdateUiRunnable updateUi) {
        this.updateUi = updateUi;
    }

    @Override
    public void run() {
        if (updateUi.loadPosts.fragment.isAdded()) {

            // Closing the old banner first keeps one banner per fragment. This also runs in silent
            // mode, so a silent check removes a visible banner.
            if (updateUi.loadPosts.fragment.popupWindow != null) {
                if (updateUi.loadPosts.fragment.popupWindow.isShowing()) {
                    updateUi.loadPosts.fragment.popupWindow.dismiss();
                }

            }

            // loadState is read when this runs, after the delay, not when it was posted, so a mode
            // change in between decides whether the banner shows.
            if (updateUi.loadPosts.fragment.loadState == BalbaleHelper.LoadMode.SilentCheckNewPost) {
                return;
            }
            LayoutInflater inflater =
                    updateUi.loadPosts.fragment.getActivity().getLayoutInflater();
            View popupView = inflater.inflate(R.layout.new_post_popup, null);

            TextView mTextView1 = popupView.findViewById(R.id.textView14);
            // Any count above one uses the plural string with the count, e.g. 3 posts gives
            // msg_new_posts with "3". One post uses the singular text.
            if (updateUi.loadPosts.fragment.newPosts.size() > 1) {
                mTextView1.setText(updateUi.loadPosts.fragment.getString(
                        R.string.msg_new_posts,
                        String.valueOf(updateUi.loadPosts.fragment.newPosts.size())));
            } else {
                mTextView1.setText(updateUi.loadPosts.fragment.getString(R.string.msg_new_post));
            }
            popupView.setOnClickListener(new PopupClickListener(this));

            // create the popup window
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            boolean focusable = true;
            // The progress bar is the anchor. Without one no banner is created, and popupWindow
            // keeps its old, already dismissed instance.
            if (updateUi.loadPosts.fragment.progressBar != null) {
                updateUi.loadPosts.fragment.popupWindow = new PopupWindow(popupView, width, height,
                        focusable);
                updateUi.loadPosts.fragment.popupWindow
                        .setAnimationStyle(R.style.PopUpStyle);
                updateUi.loadPosts.fragment.popupWindow.setOutsideTouchable(true);
                // Overrides the focusable true passed to the constructor, so the banner does not
                // take focus from the feed.
                updateUi.loadPosts.fragment.popupWindow.setFocusable(false);
                // Measuring with UNSPECIFIED specs gives the banner its natural width before it is
                // shown, which the x offset below needs.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The x offset is a third of the spare width, using integer division. With a 1080
                // px list and a 300 px banner, it is (1080 - 300) / 3 = 260 px right of the
                // anchor's left edge.
                updateUi.loadPosts.fragment.popupWindow
                        .showAsDropDown(updateUi.loadPosts.fragment.progressBar,
                                (updateUi.loadPosts.fragment.recyclerView.getMeasuredWidth() -
                                        popupView.getMeasuredWidth()) / 3, 0);
            }

        }
    }
}
