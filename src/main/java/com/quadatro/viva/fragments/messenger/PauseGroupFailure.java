/*
 * Main-thread failure result of PauseGroupTask. It dismisses the fragment's progress dialog
 * directly and toasts messenger_pausegroupfailed; the stored relation status is left as it was.
 */
package com.quadatro.viva.fragments.messenger;

import app.media.ActivityUtils;

import com.quadatro.viva.R;

public class PauseGroupFailure implements Runnable
{
    public final PauseGroupTask task;

    public PauseGroupFailure(PauseGroupTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.listener.fragment.progressDialog.dismiss();

        ActivityUtils.showShortToast(task.listener.fragment.getActivity(), task.listener.fragment.getString(R.string.messenger_pausegroupfailed));
    }
}
