package com.quadatro.viva.services;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.quadatro.viva.globaltools.ContactSyncUtils;

/**
 * Sync adapter of the app account: a system contacts sync runs the app's contact sync task.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        ContactSyncUtils.startSyncTask(getContext(), true);
    }
}
