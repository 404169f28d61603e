/*
 * Writes the activity's whole favorites map back through UserSession, reaching it through the
 * removal listener's chain of references; it is posted after a favorite is removed.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;

public class RefreshFavoritesTask implements Runnable {
    public final RemoveFavoriteListener listener;
    public RefreshFavoritesTask(RemoveFavoriteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UserSession.saveFavoritePartners(listener.clickListener.adapter.activity.context, listener.clickListener.adapter.activity.favorites);
    }
}
