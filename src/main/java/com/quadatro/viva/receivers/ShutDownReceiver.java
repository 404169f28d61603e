/*
 * Starts ManageCallService through CallUtils for any broadcast it receives; a failure to start is
 * printed and swallowed.
 */
package com.quadatro.viva.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The catch keeps onReceive from throwing.
        try {
            CallUtils.startService(context, ManageCallService.class);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
