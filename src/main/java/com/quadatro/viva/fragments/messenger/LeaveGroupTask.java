/*
 * Worker that LeaveGroupListener starts to leave a group. Only local data is removed when the
 * group has a type 26 message or the contact's view visibility is 1: the account through
 * VivaAppManager, the ChatRepository row and all conversations with that account id. Otherwise
 * setGroupMembership with "F","T" must succeed first, and its failure is posted as
 * LeaveGroupFailure. Results reach the main thread through the fragment's showTaskResult, except
 * in the local-only branch.
 */
package com.quadatro.viva.fragments.messenger;

import android.net.Uri;

import app.data.ChatRepository;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ConversationsContentProvider;

public class LeaveGroupTask implements Runnable
{
    public final LeaveGroupListener listener;

    public LeaveGroupTask(LeaveGroupListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if(listener.hasGroupMessage || listener.contact.getViewVisibility() == 1)
        {
            VivaAppManager.getInstance(listener.fragment.getActivity()).deleteLocalAccount(listener.accountId);
            ChatRepository.deleteAccounts(listener.fragment.getActivity(), "_id = ?", new String[]{String.valueOf(listener.accountId)});
			Uri uri = ConversationsContentProvider.contentUri;
			String[] keys = {String.valueOf(listener.accountId)};
			listener.fragment.getActivity().getContentResolver().delete(uri, "account_id = ?", keys);

            // This branch posts straight to the UI thread, without the isAdded check that
            // showTaskResult makes.
            listener.fragment.getActivity().runOnUiThread(new LeaveGroupSuccessA(this));

			return;
        }

		final android.app.Activity activity = listener.fragment.getActivity();
		VivaAppManager manager=VivaAppManager.getInstance(activity);

		// Local data is removed only after the server accepts the leave.
		if(!manager.setGroupMembership(listener.accountId, "F", "T", listener.fragment.relationHolder, listener.fragment.resultHolder, listener.fragment.messageHolder))
        {
            listener.fragment.showTaskResult(activity, new LeaveGroupFailure(this));
			return;
        }

        manager.deleteLocalAccount(listener.accountId);
        ChatRepository.deleteAccounts(activity, "_id = ?", new String[]{String.valueOf(listener.accountId)});
		Uri uri = ConversationsContentProvider.contentUri;
		String[] keys = {String.valueOf(listener.accountId)};
		activity.getContentResolver().delete(uri, "account_id = ?", keys);

        listener.fragment.showTaskResult(activity, new LeaveGroupSuccessB(this));
    }
}
