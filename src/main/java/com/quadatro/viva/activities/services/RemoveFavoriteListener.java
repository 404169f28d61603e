/*
 * Runs when removal is confirmed: it drops the partner key from the favorites map and from
 * favoriteKeys so the adapter's count shrinks, refreshes the list, then posts a
 * RefreshFavoritesTask to save the map.
 */
package com.quadatro.viva.activities.services;

import android.content.DialogInterface;
import android.os.Handler;

public class RemoveFavoriteListener implements DialogInterface.OnClickListener {
    public final FavoriteClickListener clickListener;
    public RemoveFavoriteListener(FavoriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.activity.favorites.remove(clickListener.key);
        // The key is a String, so this calls ArrayList.remove(Object) and deletes the matching
        // key, not an index.
        clickListener.adapter.activity.favoriteKeys.remove(clickListener.key);
        clickListener.adapter.notifyDataSetChanged();
        new Handler().post(new RefreshFavoritesTask(this));
    }
}
