package com.quadatro.viva.globaltools;

/**
 * The SQL helpers of AppUtils under the name the profile media screen uses.
 */
public abstract class DeviceUtils extends AppUtils {

    /**
     * "?, ?, ?" for three arguments.
     */
    public static String buildPlaceholders(int count) {
        return makePlaceholders(count);
    }
}
