/*
 * Main-thread result after PauseGroupTask stored relation_status 3: restarts loader 0, dismisses
 * the progress dialog and toasts messenger_grouppaused.
 */
package com.quadatro.viva.fragments.messenger;

import app.media.ActivityUtils;

import com.quadatro.viva.R;

public class PauseGroupSuccess implements Runnable
{
    public final PauseGroupTask task;

    public PauseGroupSuccess(PauseGroupTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.listener.fragment.onAction();
        task.listener.fragment.progressDialog.dismiss();

        ActivityUtils.showShortToast(task.listener.fragment.getActivity(), task.listener.fragment.getString(R.string.messenger_grouppaused));
    }
    
}
