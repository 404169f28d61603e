// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (com.huawei.agconnect), not
// served here. No agconnect-services.json is bundled, so every key reads as null.
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
