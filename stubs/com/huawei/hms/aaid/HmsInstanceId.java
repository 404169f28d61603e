// Stand-in for Huawei push's HmsInstanceId (com.huawei.hms:push), not served here. There is no
// push service on this machine, so no token is issued: getToken answers an empty token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        return "";
    }
}
