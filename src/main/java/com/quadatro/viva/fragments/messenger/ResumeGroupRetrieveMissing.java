/*
 * Yes button of the retrieve-missing-chats question: reloads the list and passes "T" to
 * updateAccountAsync for the resumed group, which reloads again when that call succeeds.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.DialogInterface;

public class ResumeGroupRetrieveMissing implements DialogInterface.OnClickListener
{
    public final ResumeGroupResult result;

    public ResumeGroupRetrieveMissing(ResumeGroupResult result)
    {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        result.task.fragment.onAction();
       result.task.fragment. updateAccountAsync(result.task.accountId, "T");
    }
}
