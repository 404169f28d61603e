package com.quadatro.viva.activities.services;

import android.view.View;

/**
 * Callback for a tap on a row, identified by its adapter position.
 */
public interface RowClickListener
{
    /**
         Called when a row is clicked.

         @param view The view for the row that was clicked.

         @param position The position of the clicked row within the adapter.
     */
    void onRowClick(View view, int position);
}
