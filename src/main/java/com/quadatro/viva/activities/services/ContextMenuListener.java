package com.quadatro.viva.activities.services;

import android.view.ContextMenu;
import android.view.View;

/**
 * Lets a row's owner fill its context menu; the parameters match View.OnCreateContextMenuListener.
 */
public interface ContextMenuListener
{
    /**
         Called when a context menu needs to be displayed.

         @param menu The context menu being built.

         @param view The view whose context menu is being displayed.

         @param menuInfo Extra information about the view whose context menu is being displayed.
     */
    void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);
}
