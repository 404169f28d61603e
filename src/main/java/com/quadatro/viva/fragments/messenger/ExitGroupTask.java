package com.quadatro.viva.fragments.messenger;

import android.net.Uri;

import app.data.ChatRepository;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.NumericStringValue;

/**
 * With hasGroupMessage the group is removed locally only. Otherwise the "D" request must succeed
 * before local data is removed, and on failure local data is kept. Both paths remove the local
 * account, then the account rows, then the conversation rows.
 */
public class ExitGroupTask implements Runnable
{
    public final ExitGroupListener listener;

    public ExitGroupTask(ExitGroupListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if(listener.hasGroupMessage)
        {
            VivaAppManager.getInstance(listener.fragment.getActivity()).deleteLocalAccount(listener.accountId);
            ChatRepository.deleteAccounts(listener.fragment.getActivity(), "_id = ?", new String[]{String.valueOf(listener.accountId)});
			Uri uri = ConversationsContentProvider.contentUri;
			String[] keys = {String.valueOf(listener.accountId)};
			listener.fragment.getActivity().getContentResolver().delete(uri, "account_id = ?", keys);

            listener.fragment.getActivity().runOnUiThread(new ExitGroupSuccessA(this));

			return;
        }

		if(!VivaAppManager.getInstance(listener.fragment.getActivity()).sendFileToChat(UserSession.getUserId(listener.fragment.getActivity()), "D", listener.accountId, null, null, null, new NumericStringValue(), "F", listener.fragment.messageHolder))
        {
            listener.fragment.getActivity().runOnUiThread(new ExitGroupFailure(this));
			return;
        }

        VivaAppManager.getInstance(listener.fragment.getActivity()).deleteLocalAccount(listener.accountId);
        ChatRepository.deleteAccounts(listener.fragment.getActivity(), "_id = ?", new String[]{String.valueOf(listener.accountId)});
		Uri uri = ConversationsContentProvider.contentUri;
		String[] keys = {String.valueOf(listener.accountId)};
		listener.fragment.getActivity().getContentResolver().delete(uri, "account_id = ?", keys);

        listener.fragment.getActivity().runOnUiThread(new ExitGroupSuccessB(this));
    }
}
