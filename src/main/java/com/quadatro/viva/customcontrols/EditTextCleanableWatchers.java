/*
 * Records text watchers as they are added, so clearWatchers can remove all of them in one call;
 * removeTextChangedListener keeps the record in step with the view.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class EditTextCleanableWatchers extends AppCompatEditText {
    public ArrayList<TextWatcher> _watchers = null;

    public EditTextCleanableWatchers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Created lazily, and null again after clearWatchers.
        if (_watchers == null) {
            _watchers = new ArrayList<TextWatcher>();
        }
        _watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    public void clearWatchers() {
        if (_watchers != null) {
            for (TextWatcher watcher : _watchers) {
                // Uses super so the overridden remove does not change _watchers while the loop
                // iterates over it.
                super.removeTextChangedListener(watcher);
            }
            _watchers.clear();
            _watchers = null;
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (_watchers != null) {
            // Removes only the first matching record; an unrecorded watcher is still passed on to
            // super.
            int i = _watchers.indexOf(watcher);
            if (i >= 0)
                _watchers.remove(i);
        }
        super.removeTextChangedListener(watcher);
    }
}
