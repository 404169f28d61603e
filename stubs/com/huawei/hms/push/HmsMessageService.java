// Stand-in for Huawei push's HmsMessageService (com.huawei.hms:push), not served here: the
// service that receives pushes and tokens. Nothing delivers Huawei pushes on this machine; the
// callbacks only run when something calls them.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onTokenError(Exception e) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
