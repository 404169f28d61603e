/*
 * An edit text that records every text watcher added to it, so clearWatchers can detach them all
 * at once, and that setAccessible can switch between editable and inert.
 */
package com.quadatro.viva.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.quadatro.viva.R;

import java.util.ArrayList;

public class CustomEditText2 extends AppCompatEditText {
    public ArrayList<TextWatcher> watchers = null;

    public CustomEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created lazily and set back to null by clearWatchers. Adding the same
        // watcher twice records it twice.
        if (watchers == null) {
            watchers = new ArrayList<TextWatcher>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    public void clearWatchers() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // Calls super directly so the overridden remove does not modify watchers while
                // this loop iterates over it.
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            int i = watchers.indexOf(watcher);
            // Only the first matching record is removed, which matches one add.
            if (i >= 0)
                watchers.remove(i);
        }
        super.removeTextChangedListener(watcher);
    }

    @SuppressLint("PrivateResource")
    public void setAccessible(boolean accessible) {
        setFocusable(accessible);
        setFocusableInTouchMode(accessible);
        setLongClickable(accessible);
        // An inert field gets a transparent background in place of the standard edit-text
        // background.
        setBackgroundResource(accessible ? R.drawable.abc_edit_text_material : android.R.color.transparent);
    }
}
