/*
 * Worker that ExitGroupListener starts to leave and close a group. When hasGroupMessage is set, it
 * only removes local data: the account through VivaAppManager, the ChatRepository row and every
 * conversation with that account id. Otherwise createOrCloseGroup with "D" must return true before
 * the same removal, and a false result posts ExitGroupFailure. Each result goes through the
 * fragment's showTaskResult.
 */
package com.quadatro.viva.fragments.messenger;

import android.app.Activity;
import android.net.Uri;

import app.data.ChatRepository;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.NumericStringValue;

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
        final Activity activity = listener.fragment.getActivity();
        // Without an activity, nothing is deleted and no result is posted.
        if(activity == null)
        {
            return;
        }

        if(listener.hasGroupMessage)
        {
            VivaAppManager.getInstance(activity).deleteLocalAccount(listener.accountId);
            ChatRepository.deleteAccounts(activity, "_id = ?", new String[]{String.valueOf(listener.accountId)});
			Uri uri = ConversationsContentProvider.contentUri;
			String[] keys = {String.valueOf(listener.accountId)};
			activity.getContentResolver().delete(uri, "account_id = ?", keys);

            listener.fragment.showTaskResult(activity, new ExitGroupSuccessA(this));

			return;
        }

		// The server call comes before the deletions, so a failure leaves the local group intact.
		if(!VivaAppManager.getInstance(activity).createOrCloseGroup(UserSession.getUserId(activity), "D", listener.accountId, null, null, null, new NumericStringValue(), "F", listener.fragment.messageHolder))
        {
            listener.fragment.showTaskResult(activity, new ExitGroupFailure(this));
			return;
        }

        VivaAppManager.getInstance(activity).deleteLocalAccount(listener.accountId);
        ChatRepository.deleteAccounts(activity, "_id = ?", new String[]{String.valueOf(listener.accountId)});
		Uri uri = ConversationsContentProvider.contentUri;
		String[] keys = {String.valueOf(listener.accountId)};
		activity.getContentResolver().delete(uri, "account_id = ?", keys);

        listener.fragment.showTaskResult(activity, new ExitGroupSuccessB(this));
    }
}
