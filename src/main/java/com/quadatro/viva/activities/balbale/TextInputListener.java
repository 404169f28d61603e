/*
 * Receives the reason typed into a text input dialog and routes it, according to isHide, to the
 * hide-report dialog or the report dialog; cancelling closes the given dialog.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

import com.quadatro.viva.globaltools.AppUtils;

/** Listens to the text input dialog confirming the post hiding or reporting. */
class TextInputListener implements AppUtils.TextInputCallback {

    private final BalbalePostDetailsActivity host;
    private final boolean isHide;
    private final DialogInterface dialog;

    TextInputListener(BalbalePostDetailsActivity host, boolean isHide, DialogInterface dialog) {
        this.host = host;
        this.isHide = isHide;
        this.dialog = dialog;
    }

    @Override
    public void onPositive(CharSequence text) {
        // isHide is fixed at construction, so one listener always leads to the same follow-up
        // dialog.
        if (isHide)
            BalbalePostDetailsActivity.showReportHideDialog(host, text.toString());
        else
            BalbalePostDetailsActivity.showReportDialog(host, text.toString());
    }

    @Override
    public void onNegative(CharSequence text) {
        dialog.cancel();
    }
}
