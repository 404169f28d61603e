package com.quadatro.viva.fragments.messenger;

import com.quadatro.viva.VivaAppManager;

/**
 * Sends the "U","F" receipt off the main thread. The result is always posted back, success or not,
 * so the dialog gets dismissed.
 */
public class ResumeGroupTask implements Runnable
{
    public final MessengerConversationsFragment fragment;
    public final long accountId;

    public ResumeGroupTask(MessengerConversationsFragment fragment, long accountId)
    {
        this.fragment = fragment;
        this.accountId = accountId;
    }

    @Override
    public void run()
    {
        boolean result = VivaAppManager.getInstance(fragment.getActivity()).sendReadReceipt(accountId, "U", "F", fragment.relationHolder, fragment.resultHolder, fragment.messageHolder);
        fragment.getActivity().runOnUiThread(new ResumeGroupResult(this, result));
    }


}
