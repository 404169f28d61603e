/*
 * Worker for pausing a group. It calls setGroupMembership with "P","F" and the fragment's shared
 * holders. On success it sets the account's relation_status to 3 through
 * ChatRepository.updateAccount before posting PauseGroupSuccess; on failure it posts
 * PauseGroupFailure and writes nothing. Both results go straight to the activity's UI thread.
 */
package com.quadatro.viva.fragments.messenger;

import android.content.ContentValues;

import app.data.ChatRepository;

import com.quadatro.viva.VivaAppManager;

public class PauseGroupTask implements Runnable
{
    public final PauseGroupListener listener;

    public PauseGroupTask(PauseGroupListener listener)
    {
        this.listener   = listener;
    }

    @Override
    public void run()
    {
        VivaAppManager appManager   = VivaAppManager.getInstance(listener.fragment.getActivity());

        if(!appManager.setGroupMembership(listener.accountId, "P", "F", listener.fragment.relationHolder, listener.fragment.resultHolder, listener.fragment.messageHolder))
        {
            listener.fragment.getActivity().runOnUiThread(new PauseGroupFailure(this));
        }

        else
        {
            // The id is concatenated as a long, so the update needs no bind arguments.
            String selection   = "_id = "+listener.accountId;

            ContentValues values = new ContentValues();
            values.put("relation_status", 3);
            ChatRepository.updateAccount(listener.fragment.getActivity(), values, selection, null, listener.accountId);

            listener.fragment.getActivity().runOnUiThread(new PauseGroupSuccess(this));
        }
    }
}
