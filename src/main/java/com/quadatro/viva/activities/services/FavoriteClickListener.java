/*
 * Handles a tap on a favorite row's icon by asking the user to confirm removal, naming the partner
 * looked up by its id key in the shared favorites map; confirming hands off to
 * RemoveFavoriteListener, and cancelling just closes the dialog.
 */
package com.quadatro.viva.activities.services;

import android.view.View;

import com.quadatro.viva.R;

public class FavoriteClickListener implements View.OnClickListener {
    public final PartnerListActivity.FavoritePartnerAdapter adapter;
    public final String key;

    public FavoriteClickListener(PartnerListActivity.FavoritePartnerAdapter adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(adapter.activity.context);
        alert.setTitle(R.string.alert);
        alert.setMessage(adapter.activity.getString(R.string.msg_wanna_remove_x_from_favorites_confirmation,
                adapter.favorites.get(key)));
        alert.setPositiveButton(R.string.ok, new RemoveFavoriteListener(this));
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }
}
