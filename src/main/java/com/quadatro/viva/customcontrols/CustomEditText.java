/*
 * An edit text that can turn the keyboard's Enter key into a Send action when a boolean preference
 * is set. It reports every selection change to an optional cursor listener. Any non-empty text it
 * is given is converted into a spannable built by EmojiUtils.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.EmojiUtils;

public class CustomEditText extends AppCompatEditText {

    public Boolean pendingFlag = false;
    public OnCursorChangeListener cursorListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference key is the entersend string resource, defaulting to false. It is read
        // each time an input connection is created, so a change applies to the next connection.
        if (prefs.getBoolean(getContext().getString(R.string.entersend), false)) {
            // imeActions holds only the action bits of imeOptions. XOR with them clears exactly
            // those bits, because every one of them is set, and then SEND is ORed in.
            int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
            if ((imeActions & EditorInfo.IME_ACTION_SEND) != 0) {
                // clear the existing action
                outAttrs.imeOptions ^= imeActions;
                // set the SEND action
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
            }
            // Removing IME_FLAG_NO_ENTER_ACTION lets the keyboard show the action on its Enter key
            // instead of suppressing it.
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }
        return connection;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // The null check also covers calls made while the superclass constructor runs, before any
        // listener can be set.
        if (cursorListener != null) {
            cursorListener.onCursorChanged(selStart, selEnd);
        }
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        cursorListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text skips the emoji conversion and keeps the caller's buffer type; any
        // other text is always stored as SPANNABLE.
        if (!TextUtils.isEmpty(text)) {
            super.setText(EmojiUtils.getSpannable(getContext(), text), TextView.BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }

    public interface OnCursorChangeListener {
        void onCursorChanged(int selStart, int selEnd);
    }
}
