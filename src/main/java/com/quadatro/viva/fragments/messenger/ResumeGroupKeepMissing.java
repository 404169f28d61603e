/*
 * No button of the retrieve-missing-chats question: reloads the list and passes "F" to
 * updateAccountAsync for the resumed group, which reloads again when that call succeeds.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.DialogInterface;

public class ResumeGroupKeepMissing implements DialogInterface.OnClickListener
{
    public final ResumeGroupResult result;

    public ResumeGroupKeepMissing(ResumeGroupResult result)
    {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.task.fragment.onAction();
        result.task.fragment.updateAccountAsync(result.task.accountId, "F");
    }
}
