/*
 * Main-thread failure result of ExitGroupTask; it dismisses the fragment's progress dialog and
 * does nothing else.
 */
package com.quadatro.viva.fragments.messenger;

public class ExitGroupFailure implements Runnable
{
    public final ExitGroupTask task;

    public ExitGroupFailure(ExitGroupTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.listener.fragment.progressDialog.dismiss();
    }

}
