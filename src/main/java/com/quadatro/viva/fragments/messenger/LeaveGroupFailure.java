/*
 * Main-thread failure result of LeaveGroupTask. It dismisses the progress dialog through
 * AppUtils.dismissSafely and toasts the detail text that setGroupMembership left in the fragment's
 * messageHolder.
 */
package com.quadatro.viva.fragments.messenger;

import android.widget.Toast;

import com.quadatro.viva.globaltools.AppUtils;

public class LeaveGroupFailure implements Runnable
{
    public final LeaveGroupTask task;

    public LeaveGroupFailure(LeaveGroupTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        AppUtils.dismissSafely(task.listener.fragment.progressDialog);
		Toast.makeText(task.listener.fragment.getActivity(), task.listener.fragment.messageHolder.getDetail(), Toast.LENGTH_SHORT).show();
    }
}
