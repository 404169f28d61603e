package com.quadatro.viva.fragments.messenger;

import android.app.Activity;
import android.content.ContentValues;

import app.data.ChatRepository;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;

/**
 * Sends the "U","F" receipt off the main thread. While the fragment is attached the result is posted back, success or not,
 * so the dialog gets dismissed; once it is detached, a resumed group is stored and the dialog dismissed here.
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
        Activity activity = fragment.getActivity();
        if (activity == null)
        {
            return;
        }
        boolean result = VivaAppManager.getInstance(activity).setGroupMembership(accountId, "U", "F", fragment.relationHolder, fragment.resultHolder, fragment.messageHolder);
        if (!fragment.isAdded())
        {
            if (result)
            {
                ContentValues values = new ContentValues();
                values.put("relation_status", 0);
                ChatRepository.updateAccount(activity, values, "_id = ?", new String[]{String.valueOf(accountId)}, accountId);
            }
            AppUtils.dismissSafely(fragment.progressDialog);
            return;
        }
        activity.runOnUiThread(new ResumeGroupResult(this, result));
    }


}
