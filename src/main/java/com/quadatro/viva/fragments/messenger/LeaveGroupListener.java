/*
 * Handles the yes button of the leave-group confirmation. It keeps the fragment, the
 * hasGroupMessage flag, the contact and the account id for LeaveGroupTask to read. It assigns a
 * fresh processing dialog to the fragment's shared progressDialog field and then starts the task
 * on a new thread, and the task's result runnables dismiss that dialog.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.DialogInterface;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.objects.ContactInfo2;

public class LeaveGroupListener implements DialogInterface.OnClickListener
{
    public final MessengerConversationsFragment fragment;
    public final boolean hasGroupMessage;
    public final ContactInfo2 contact;
    public final long accountId;

    public LeaveGroupListener(MessengerConversationsFragment fragment, boolean hasGroupMessage, ContactInfo2 contact, long accountId)
    {
        this.fragment = fragment;
        this.hasGroupMessage = hasGroupMessage;
        this.contact = contact;
        this.accountId = accountId;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        fragment.progressDialog = ProgressDialogs.showProgress(fragment.getActivity(), null, fragment.getString(R.string.processing), true);

        new Thread(new LeaveGroupTask(this)).start();
    }
}
