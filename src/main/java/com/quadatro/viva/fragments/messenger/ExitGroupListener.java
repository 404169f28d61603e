/*
 * Handles the yes button of the exit-and-close confirmation. It puts a new processing dialog into
 * the fragment's shared progressDialog field and then starts ExitGroupTask on its own thread. The
 * dialog is assigned before the thread starts, so every result runnable finds it in place to
 * dismiss.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.DialogInterface;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ProgressDialogs;

public class ExitGroupListener implements DialogInterface.OnClickListener
{
    public final MessengerConversationsFragment fragment;
    public final boolean hasGroupMessage;
    public final long accountId;

    public ExitGroupListener(MessengerConversationsFragment fragment, boolean hasGroupMessage, long accountId)
    {
        this.fragment   = fragment;
        this.hasGroupMessage = hasGroupMessage;
        this.accountId = accountId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.progressDialog = ProgressDialogs.showProgress(fragment.getActivity(), null, fragment.getString(R.string.processing), true);

        new Thread(new ExitGroupTask(this)).start();
    }
}
