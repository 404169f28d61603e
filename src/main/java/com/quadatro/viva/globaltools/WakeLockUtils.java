/*
 * Keeps a single partial wake lock in a static field: acquiring releases any lock still held
 * before creating and acquiring a new one tagged with the package name, and releasing frees it and
 * clears the field.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockUtils {
    public static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, WakeLockUtils.class.getPackage().getName());
        // Acquired without a timeout, so it stays held until releaseWakeLock or the next
        // acquireWakeLock.
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
