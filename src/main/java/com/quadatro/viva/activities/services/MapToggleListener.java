/*
 * Toggles the address map between a 200dp strip inside the form and a full-height view. Collapsing
 * saves the camera target as the selected point, shows the inputs again and posts a
 * ScrollToMapRunnable. Expanding sizes the frame to the screen height minus the status and action
 * bars, hides the inputs and recenters.
 */
package com.quadatro.viva.activities.services;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quadatro.viva.globaltools.AppUtils;

public class MapToggleListener implements View.OnClickListener {
    public final CreateAddressActivity activity;
    public final ScrollView scrollView;

    public MapToggleListener(CreateAddressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onClick(View view) {
        if (activity.isMapExpanded()) {
            activity.setSelectedLatLng(activity.map.getCameraPosition().target);
            activity.mapFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPxDensity(200.0F)));
            activity.setInputsVisibility(View.VISIBLE);
            activity.setMapExpanded(false);
            scrollView.post(new ScrollToMapRunnable(this));
        } else {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            int screenHeight = size.y;
            // For example, a 1920px screen with a 72px status bar and a 168px action bar gives a
            // 1680px map frame.
            activity.mapFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - activity.getStatusBarHeight() - activity.getActionBarSize()));
            activity.setInputsVisibility(View.GONE);
            activity.setMapExpanded(true);

            activity.animateMapTo(activity.getSelectedLatLng());
        }
    }
}
