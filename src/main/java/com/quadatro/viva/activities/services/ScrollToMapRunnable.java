/*
 * Posted to the scroll view, so it runs after the collapsed layout is applied; it scrolls to the
 * bottom edge of the map frame and recenters the map on the selected point.
 */
package com.quadatro.viva.activities.services;

public class ScrollToMapRunnable implements Runnable {
    public final MapToggleListener toggleListener;

    public ScrollToMapRunnable(MapToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void run() {
        toggleListener.scrollView.scrollTo(0, toggleListener.activity.mapFrame.getBottom());
        toggleListener.activity.animateMapTo(toggleListener.activity.getSelectedLatLng());
    }
}
