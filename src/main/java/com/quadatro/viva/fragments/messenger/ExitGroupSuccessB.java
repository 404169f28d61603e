/*
 * Main-thread result after createOrCloseGroup succeeded and local data went: restarts loader 0,
 * then dismisses the progress dialog.
 */
package com.quadatro.viva.fragments.messenger;

public class ExitGroupSuccessB implements Runnable
{
    public final ExitGroupTask task;

    public ExitGroupSuccessB(ExitGroupTask task)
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
