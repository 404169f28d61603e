// Stand-in for Huawei Mobile Services' HuaweiApiAvailability (com.huawei.hms:base), not served
// here. This machine has no HMS core: the check answers 1 (SERVICE_MISSING), so the app takes its
// Firebase path.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
