/*
 * Main-thread result after the server accepted the leave and local data went: reloads the list,
 * dismisses the dialog.
 */
package com.quadatro.viva.fragments.messenger;

public class LeaveGroupSuccessB implements Runnable
{
    public final LeaveGroupTask task;

    public LeaveGroupSuccessB(LeaveGroupTask task)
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
