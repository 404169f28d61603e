/*
 * Handles the choice in the report action list: item 0 opens the reason list and item 1 opens the
 * block confirmation. Any other index does nothing.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;

public class ReportActionListener implements DialogInterface.OnClickListener {
    public final ReportClickListener listener;

    public ReportActionListener(ReportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                listener.showReasonDialog();
                return;
            case 1:
                listener.activity.blockUser();
                return;
            default:
                return;
        }
    }
}
