/*
 * Decides whether the app may show notifications on the lock screen, and on devices whose
 * ro.miui.ui.version.name system property is set, asks the user to open a permission editor when
 * it may not. promptLockScreenPermission drives the flow by calling isMiui and then
 * isLockScreenPermissionGranted. That method checks three things in order and consults
 * checkMiuiLockScreenOp only after the general notification check and the AppOps check have both
 * passed. Reflection reads system properties and calls checkOpNoThrow with a numeric op, and its
 * failures become an empty string or null rather than an exception. No state is kept between
 * calls.
 */
package com.quadatro.viva.globaltools;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadatro.viva.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.core.app.NotificationManagerCompat;
import timber.log.Timber;

public abstract class LockScreenPermission {
    /**
     * Reads a hidden platform property through reflection. If the class lookup, method lookup or
     * call fails, the result stays empty, so callers can't tell a missing property from a failed
     * read.
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Exception ignored) {}
        return value;
    }
    /**
     * Returns false at the first check that denies, and true when every check passed or could not
     * run.
     */
    public static boolean isLockScreenPermissionGranted(Context context) {

        // === 1. General Notification enabled check ===
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;


        // === 2. AppOps check (Android level) ===
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // If the service or the op lookup throws, the catch below logs it and the method goes
            // on to the next check.
            int lockScreenMode = appOps.checkOpNoThrow(
                    "android:show_notifications",
                    Process.myUid(),
                    context.getPackageName()
            );

            // MODE_DEFAULT counts as granted along with MODE_ALLOWED, so only other modes deny.
            if (lockScreenMode != AppOpsManager.MODE_ALLOWED &&
                    lockScreenMode != AppOpsManager.MODE_DEFAULT) {
                return false;
            }
        } catch (Exception e) {
            // A failed lookup is logged, not treated as a denial, so the vendor check still runs.
            Timber.tag("LockScreenPermission").w("AppOps fallback check failed: %s", e.getMessage());
        }

        // === 3. MIUI extra check ===
        if (isMiui()) {
            // Only check AppOpsManager for Lock Screen permission (MIUI custom op)
            Boolean lockScreenPermission = checkMiuiLockScreenOp(context);
            if (lockScreenPermission != null) {
                return lockScreenPermission; // explicit yes/no
            }
            // If null, fall through (can't check, assume granted)
        }

        // Reaching here means no check gave an explicit denial, so unknown results count as
        // granted.
        return true;
    }

    public static boolean isMiui() {
        // An empty result, including the "" returned when reflection fails, means the property is
        // treated as absent.
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersionName);
    }

    /**
     * Checks MIUI AppOps mode for OP code 10020.
     * Returns true (allowed), false (denied), or null if the op cannot be checked.
     */
    public static Boolean checkMiuiLockScreenOp(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            Timber.tag("LockScreenPermission").w("AppOpsManager is null");
            return null;
        }

        final int MIUI_LOCK_SCREEN_OP = 10020;
        try {
            // The int-op overload is fetched reflectively. If it is missing, inaccessible or
            // throws, the catches log the error and the method returns null, meaning it could not
            // check.
            Method checkOpMethod = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int result = (int) checkOpMethod.invoke(appOps, MIUI_LOCK_SCREEN_OP, Process.myUid(), context.getPackageName());
            // As in the standard check, default mode counts as allowed.
            return result == AppOpsManager.MODE_ALLOWED || result == AppOpsManager.MODE_DEFAULT;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Timber.tag("LockScreenPermission").w("Error invoking checkOpNoThrow: %s", e.getMessage());
        } catch (Exception e) {
            Timber.tag("LockScreenPermission").w("Unexpected MIUI AppOps check failure: %s", e.getMessage());
        }

        return null;
    }

    public static void openPermissionSettings(Context context) {
        try {
            // First tries the vendor permission editor for this package. If that activity can't be
            // started, the catch opens the standard app details settings screen instead.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
            );
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            // Fallback to standard app info screen
            android.content.Intent intent = new android.content.Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public static void promptLockScreenPermission(Context context) {
        // Prompts only on these devices and only when permission is not granted. Confirming opens
        // the settings screen, and cancelling does nothing.
        if (isMiui() && !isLockScreenPermissionGranted(context)) {
            AppUtils.showConfirmDialogWithLabels(context, context.getString(R.string.title_lock_screen_permission),
                    context.getString(R.string.msg_lock_screen_permission),
                    context.getString(R.string.fix), context.getString(R.string.cancel),
                    new AppUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            openPermissionSettings(context);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }
}
