/*
 * Handles the yes button of the pause confirmation. It puts a new processing dialog into the
 * fragment's shared progressDialog field and starts PauseGroupTask on its own thread. The task's
 * success or failure runnable later dismisses that dialog on the main thread.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.DialogInterface;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ProgressDialogs;

public class PauseGroupListener implements DialogInterface.OnClickListener
{
    public final MessengerConversationsFragment fragment;
    public final long accountId;

    public PauseGroupListener(MessengerConversationsFragment fragment, long accountId)
    {
        this.fragment = fragment;
        this.accountId = accountId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.progressDialog = ProgressDialogs.showProgress(fragment.getActivity(), null, fragment.getString(R.string.processing), true);

        new Thread(new PauseGroupTask(this)).start();
    }
}
