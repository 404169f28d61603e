/*
 * Receives the answer of the internet check that NetworkStatusChecker starts, stores it on the
 * application and passes it to notifyNetworkStatus for change broadcasting.
 */
package com.quadatro.viva;

import com.quadatro.viva.globaltools.AppUtils;

public class NetworkStatusCallback implements AppUtils.BooleanCallback {
    public final NetworkStatusChecker checker;

    public NetworkStatusCallback(NetworkStatusChecker networkStatusChecker) {
        this.checker = networkStatusChecker;
    }

    @Override
    public void onComplete(boolean isOnline) {
        QuadatroApplication.setNetConnectedOf(checker.application, isOnline);
        // Drops any queued run of networkCheck first, so a retry posted below replaces one already
        // waiting instead of adding a second.
        QuadatroApplication.getMainHandler(checker.application).removeCallbacks(QuadatroApplication.getNetworkCheck(checker.application));
        NetworkStatusChecker.notifyStatus(checker, isOnline);
        if (!isOnline) {
            // While offline, the check runs again after 10 * 1000 = 10,000 ms.
            QuadatroApplication.getMainHandler(checker.application).postDelayed(QuadatroApplication.getNetworkCheck(checker.application), 10 * 1000);
        }
    }

}
