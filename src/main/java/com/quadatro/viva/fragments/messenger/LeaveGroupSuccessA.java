/*
 * Main-thread result after a leave that only removed local data: restarts loader 0, then dismisses
 * the dialog.
 */
package com.quadatro.viva.fragments.messenger;

public class LeaveGroupSuccessA implements Runnable
{
    public final LeaveGroupTask task;

    public LeaveGroupSuccessA(LeaveGroupTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.listener.fragment.onAction();
        task.listener.fragment.progressDialog.dismiss();
    }
}
