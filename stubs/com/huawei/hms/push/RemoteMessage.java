// Stand-in for Huawei push's RemoteMessage (com.huawei.hms:push), not served here: the data of a
// received push.
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : data;
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
