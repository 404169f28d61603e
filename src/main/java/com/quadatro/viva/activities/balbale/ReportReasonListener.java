/*
 * Handles the choice in the report reason list. Reasons 0 to 3 go straight to the report
 * confirmation. Reason 4 first asks for free text through ReportReasonCallback, and any other
 * index does nothing.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class ReportReasonListener implements DialogInterface.OnClickListener {
    public final ReportClickListener listener;

    public ReportReasonListener(ReportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen index is not passed on; only whether a text prompt comes first depends on it.
        if (which == 0 || which == 1 || which == 2 || which == 3) {
            listener.activity.reportUser();
        } else if (which == 4) {
            // The callback keeps this listener and the reason dialog so it can reach the activity
            // or cancel that dialog.
            AppUtils.showTextInputDialog(
                    listener.activity.hostActivity,
                    listener.activity.getString(R.string.title_report_reason),
                    listener.activity.getString(R.string.ok),
                    listener.activity.getString(R.string.cancel),
                    new ReportReasonCallback(this, dialog));
        }
    }
}
