/*
 * Handles editor actions on the message field by clearing it, refocusing it and showing the soft
 * keyboard. This happens only when the activity reports active input and the listener was built
 * with clearOnAction set.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class EditorActionListener implements TextView.OnEditorActionListener {
    private final VoiceNoteController controller;
    private final boolean clearOnAction;

    public EditorActionListener(VoiceNoteController controller, boolean clearOnAction) {
        this.controller = controller;
        this.clearOnAction = clearOnAction;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            if (controller.activity.isInputActive() && clearOnAction) {
                ChatsForwardActivity.getMessageInput(controller.activity).setText("");
                ChatsForwardActivity.getMessageInput(controller.activity).requestFocus();
                // getSystemService may return null, and in that case the keyboard is simply not
                // shown.
                InputMethodManager inputManager = (InputMethodManager) controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(ChatsForwardActivity.getMessageInput(controller.activity), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false, including after a caught exception, reports the action as unhandled, so
        // the framework's default handling still runs.
        return false;
    }
}
