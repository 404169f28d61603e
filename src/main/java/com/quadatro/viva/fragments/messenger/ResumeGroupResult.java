/*
 * Main-thread result of ResumeGroupTask. It always dismisses the progress dialog first, and on
 * failure it toasts and stops. On success it stores relation_status 0 for the account, toasts
 * messenger_groupresumed and asks whether to retrieve missing chats: yes runs
 * ResumeGroupRetrieveMissing and no runs ResumeGroupKeepMissing, and both reach the task's
 * fragment and account id through this object. Cancelling the question runs neither.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.ContentValues;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.data.ChatRepository;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class ResumeGroupResult implements Runnable
{
    public final ResumeGroupTask task;
    public final boolean success;

    public ResumeGroupResult(ResumeGroupTask task, boolean success)
    {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run()
    {
        task.fragment.progressDialog.dismiss();

        if(!success)
        {
            Toast.makeText(task.fragment.getActivity(), task.fragment.getString(R.string.messenger_resumegroupfailed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The id is concatenated as a long, so the update binds no arguments.
        final String selection   = "_id = "+task.accountId;

        ContentValues values = new ContentValues();
        values.put("relation_status", 0);
        ChatRepository.updateAccount(task.fragment.getActivity(), values, selection, null, task.accountId);


        Toast.makeText(task.fragment.getActivity(), task.fragment.getString(R.string.messenger_groupresumed), Toast.LENGTH_SHORT).show();

        AlertDialog.Builder builder = AppUtils.createThemedDialogBuilder(task.fragment.getActivity());
        builder.setTitle(R.string.confirm);
        builder.setNegativeButton(R.string.no, new ResumeGroupKeepMissing(this));
        builder.setPositiveButton(R.string.yes,  new ResumeGroupRetrieveMissing(this));
        builder.setCancelable(true);
        builder.setMessage(R.string.messenger_retrievemissingchats);
        builder.show();
    }

}
