/*
 * Broadcast receiver whose onReceive takes no action on any intent it is delivered.
 */
package com.quadatro.viva.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetAccountsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
