/*
 * Callback the category adapter calls with a row's holder to begin dragging it.
 */
package com.quadatro.viva.activities.services.eservices;

import androidx.recyclerview.widget.RecyclerView;

public interface CategoryTouchListener {
    void onStartDrag(final RecyclerView.ViewHolder viewHolder);
}
