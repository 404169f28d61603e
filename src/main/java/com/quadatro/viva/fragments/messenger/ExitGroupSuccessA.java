/*
 * Main-thread result after an exit that only removed local data: restarts loader 0, then dismisses
 * the progress dialog.
 */
package com.quadatro.viva.fragments.messenger;

public class ExitGroupSuccessA implements Runnable
{
    public final ExitGroupTask task;

    public ExitGroupSuccessA(ExitGroupTask task)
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
