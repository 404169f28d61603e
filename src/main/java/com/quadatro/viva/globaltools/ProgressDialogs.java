package com.quadatro.viva.globaltools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quadatro.viva.R;

/**
 * Shows reusable progress dialogs.
 */
public abstract class ProgressDialogs {

    /**
     * Displays a progress dialog that cannot be cancelled.
     *
     * @param context       current context
     * @param title         dialog title
     * @param message       dialog message
     * @param indeterminate TRUE to indicate an indeterminate progress
     * @return created dialog
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        // Custom style
        int style = R.style.CustomProgressDialogStyle;
        // Not cancelable and without a listener, so the back key cannot dismiss it; the caller
        // must dismiss it.
        return showProgressStyled(context, title, message, indeterminate, false, null, style);
    }

    /**
     * Displays a progress dialog that may be cancelled.
     *
     * @param context       current context
     * @param title         dialog title
     * @param message       dialog message
     * @param indeterminate TRUE to indicate an indeterminate progress
     * @param cancelable    TRUE to enable cancelling the dialog
     * @return created dialog
     */
    public static ProgressDialog showProgressCancelable(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        // Custom style
        int style = R.style.CustomProgressDialogStyle;
        // Uses the custom style with no cancel listener.
        return showProgressStyled(context, title, message, indeterminate, cancelable, null, style);
    }

    /**
     * Displays a progress dialog with a cancel listener.
     *
     * @param context       current context
     * @param title         dialog title
     * @param message       dialog message
     * @param indeterminate TRUE to indicate an indeterminate progress
     * @param cancelable    TRUE to enable cancelling the dialog
     * @param listener      cancel listener
     * @return created dialog
     */
    public static ProgressDialog showProgressWithListener(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Custom style
        int style = R.style.CustomProgressDialogStyle;
        // The listener fires only when the dialog is cancelled; with cancelable false, back and
        // outside touches never trigger it.
        return showProgressStyled(context, title, message, indeterminate, cancelable, listener, style);
    }

    /**
     * Displays a progress dialog with an optional style.
     *
     * @param context         current context
     * @param title           dialog title
     * @param message         dialog message
     * @param indeterminate   TRUE to indicate an indeterminate progress
     * @param cancelable      TRUE to enable cancelling the dialog
     * @param cancelListener  cancel listener
     * @param style           dialog style or theme (0 for default)
     * @return created dialog
     */
    public static ProgressDialog showProgressStyled(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int style) {
        // Style 0 means the default theme; any other value is passed as the theme resource.
        ProgressDialog dialog = style == 0 ? new ProgressDialog(context) : new ProgressDialog(context, style);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // Null is accepted and leaves no cancel listener.
        dialog.setOnCancelListener(cancelListener);
        // Shown before returning, so this must run on the UI thread with a context that can host a
        // window. The caller owns dismissing it.
        dialog.show();
        return dialog;
    }
}
