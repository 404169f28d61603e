/*
 * Helpers for Android runtime permissions whose host can be an Activity, a support Fragment or a
 * framework Fragment, all passed as Object and dispatched by HostCompat. buildRequest returns a
 * PermissionRequest only on API 23 and above and only when some permission is missing.
 * requestPermissions or requestWithRationale then records, per permission, whether the host would
 * show a rationale, and asks the system. After a denial, isPermanentlyDenied compares that
 * recorded flag with the host's current answer, and showSettingsDialog names the still-denied
 * permissions and offers the app's system settings screen.
 */
package app.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.cache.AppStyles;
import app.cache.MerchantStrings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {

    /**
     * Stops at the first permission that is not granted, so later entries are not checked once one
     * fails.
     */
    public static boolean isAllGranted(Context context, String[] permissions) {
        for (String p : permissions) {
            // Any result other than PERMISSION_GRANTED counts as not granted. An empty array returns true.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the system details screen for this app's own package. With withResult true, the
     * outcome returns to the activity's onActivityResult under requestCode; otherwise requestCode
     * is ignored.
     */
    public static void openAppSettings(boolean withResult, Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        if (withResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static PermissionRequest buildCameraRequest(Object host, int rationaleResId, int requestCode) {
        return buildSingleRequest(host, Manifest.permission.CAMERA, rationaleResId, requestCode);
    }

    public static PermissionRequest buildSingleRequest(Object host, String permission, int rationaleResId, int requestCode) {
        return buildRequest(host, new String[]{permission}, rationaleResId, requestCode);
    }

    /**
     * Returns null when nothing needs asking: below API 23, or when every permission is already
     * granted. requestPermissions and requestWithRationale treat null as "no request" and return
     * false. A rationaleResId of 0 leaves the message empty. setPermissions queries the host for
     * rationale flags immediately, so the host must already be usable here.
     */
    public static PermissionRequest buildRequest(Object host, String[] permissions, int rationaleResId, int requestCode) {
        if (needsRuntimePermission()) {
            Context context = HostCompat.getHostContext(host);
            if (!arePermissionsGranted(context, permissions)) {
                String rationale = "";
                if (rationaleResId != 0) {
                    rationale = context.getString(rationaleResId);
                }

                PermissionRequest request = new PermissionRequest(host);
                request.setPermissions(permissions);
                request.setMessage(rationale);
                request.setRequestCode(requestCode);
                return request;
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty array, when all permissions are granted, which includes every
     * call below API 23. Otherwise it keeps the input order. For example, {CAMERA, RECORD_AUDIO}
     * with only audio granted gives {CAMERA}.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (!arePermissionsGranted(context, permissions)) {
            ArrayList<String> notGranted = new ArrayList<>();

            for (String permission : permissions) {
                if (!isPermissionGranted(context, permission)) {
                    notGranted.add(permission);
                }
            }

            return notGranted.toArray(new String[notGranted.size()]);
        }

        return null;
    }

    /**
     * Permissions and their group share one label, and any string not listed yields an empty
     * label. The argument must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public static String getPermissionLabel(Context context, String permission) {
        String label = "";
        switch (permission) {
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission_group.CONTACTS:
                label = context.getString(MerchantStrings.tlpmerchant_permission_contacts);
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission_group.PHONE:
                label = context.getString(MerchantStrings.tlpmerchant_permission_phone);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission_group.LOCATION:
                label = context.getString(MerchantStrings.tlpmerchant_permission_location);
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission_group.SMS:
                label = context.getString(MerchantStrings.tlpmerchant_permission_sms);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission_group.STORAGE:
                label = context.getString(MerchantStrings.tlpmerchant_permission_storage);
                break;
            case Manifest.permission.CAMERA:
            case Manifest.permission_group.CAMERA:
                label = context.getString(MerchantStrings.tlpmerchant_permission_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
            case Manifest.permission_group.MICROPHONE:
                label = context.getString(MerchantStrings.tlpmerchant_permission_microphone);
                break;
        }

        return label;
    }

    /**
     * Unknown permissions are skipped, and duplicates are not merged, so READ_CONTACTS plus
     * WRITE_CONTACTS gives the contacts label twice. Each label is followed by ", ", and the final
     * two characters are cut off. For example, CAMERA and RECORD_AUDIO give "camera, microphone,
     * ", which becomes "camera, microphone".
     */
    public static String getPermissionLabels(Context context, String[] permissions) {
        String labels = "";
        for (String permission : permissions) {
            String label = getPermissionLabel(context, permission);
            if (!TextUtils.isEmpty(label)) {
                labels = labels + label + ", ";
            }
        }

        if (!TextUtils.isEmpty(labels)) {
            labels = labels.substring(0, labels.length() - 2);
        }

        return labels;
    }

    public static boolean isCameraGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isContactsGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Below API 23 permissions are granted at install time, so they are reported as granted
     * without asking the system.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isAllGranted(context, new String[]{permission});
    }

    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isAllGranted(context, permissions);
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Treats a permission as permanently denied when it is still not granted, the host could not
     * show a rationale before the request, and it still cannot now. Example: first request, flag
     * false, user picks "don't ask again", current answer false → true. A plain first denial makes
     * the current answer true → false. If the flag was true, the result is false. The request must
     * have had its flags captured before asking, as requestPermissions does.
     */
    public static boolean isPermanentlyDenied(Object host, String permission, PermissionRequest request) {
        Context context = HostCompat.getHostContext(host);

        if (isPermissionGranted(context, permission)) {
            return false;
        }

        if (request.isRationaleFor(permission)) {
            return false;
        }

        return !HostCompat.shouldShowRationaleOnHost(host, permission);
    }

    public static void showSettingsDialog(Object host, PermissionRequest request) {
        showSettingsDialogWithListeners(host, request, null, null);
    }

    /**
     * The message is the request's rationale plus a space, when the rationale is non-empty,
     * followed by the formatted turn-on text listing labels of permissions still denied at this
     * moment. The positive button opens settings without a result and then calls positiveListener.
     * The negative button passes negativeListener straight to the dialog. Because the dialog is
     * not cancelable, only these buttons close it.
     */
    public static void showSettingsDialogWithListeners(Object host, PermissionRequest request,
                                                       DialogInterface.OnClickListener positiveListener,
                                                       DialogInterface.OnClickListener negativeListener) {
        Context context = HostCompat.getHostContext(host);
        Activity activity = HostCompat.getHostActivity(host);
        String[] permissions = getDeniedPermissions(context, request.getPermissions());
        String message = request.getMessage();
        String rationale = (!TextUtils.isEmpty(message) ? message + " " : "")
                + context.getString(MerchantStrings.tlpmerchant_permission_turn_on_permissions, getPermissionLabels(context, permissions));

        final Activity hostActivity = activity;
        DialogInterface.OnClickListener viewClick = (dialog, which) -> {
            PermissionUtils.openAppSettingsNoResult(hostActivity);
            if (positiveListener != null) {
                positiveListener.onClick(dialog, which);
            }
        };

        new AlertDialog.Builder(hostActivity, AppStyles.CustomAlertDialogStyleDefault)
                .setMessage(rationale)
                .setPositiveButton(MerchantStrings.tlpmerchant_permission_settings_open, viewClick)
                .setNegativeButton(MerchantStrings.tlpmerchant_permission_cancel, negativeListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Flags are refreshed just before asking, so they describe the state before the system prompt,
     * which is what isPermanentlyDenied later compares against. Returns false only for a null
     * request.
     */
    public static boolean requestPermissions(Object host, PermissionRequest request) {
        if (request == null) {
            return false;
        } else {
            request.updateRationale();
            HostCompat.requestPermissionsOnHost(host, PermissionRequest.permissionsOf(request), PermissionRequest.requestCodeOf(request));
            return true;
        }
    }

    /**
     * An empty array returns false. Otherwise it returns true as soon as one permission needs a
     * rationale.
     */
    public static boolean anyShouldShowRationale(Object host, String[] permissions) {
        for (String p : permissions) {
            if (HostCompat.shouldShowRationaleOnHost(host, p)) {
                return true;
            }
        }

        return false;
    }

    /**
     * When any permission needs a rationale, the request's message is shown first, and the system
     * prompt appears only after the user taps Continue. Cancel calls negativeListener and asks
     * nothing. Otherwise the system is asked at once. The result is true for any non-null request,
     * even when the user later cancels.
     */
    public static boolean requestWithRationale(Object host, PermissionRequest request,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener) {
        if (request == null) {
            return false;
        } else {
            request.updateRationale();
            if (anyShouldShowRationale(host, PermissionRequest.permissionsOf(request))) {
                DialogInterface.OnClickListener positiveClick = (dialog, which) -> {
                    HostCompat.requestPermissionsOnHost(host, PermissionRequest.permissionsOf(request), PermissionRequest.requestCodeOf(request));
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                };

                new AlertDialog.Builder(HostCompat.getHostContext(host), AppStyles.CustomAlertDialogStyleDefault)
                        .setMessage(PermissionRequest.messageOf(request))
                        .setPositiveButton(MerchantStrings.tlpmerchant_permission_continue, positiveClick)
                        .setNegativeButton(MerchantStrings.tlpmerchant_permission_cancel, negativeListener)
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                HostCompat.requestPermissionsOnHost(host, PermissionRequest.permissionsOf(request), PermissionRequest.requestCodeOf(request));
            }

            return true;
        }
    }

    /**
     * The request code of -1 is never used, because no result is requested.
     */
    public static void openAppSettingsNoResult(Activity activity) {
        openAppSettings(false, activity, -1);
    }

    /**
     * Each method first calls ensureHost, then branches on the three accepted host types, with the
     * framework Fragment as the final case.
     */
    public abstract static class HostCompat {

        /**
         * Throws for null and for any object that is not an Activity or one of the two Fragment
         * types.
         */
        public static void ensureHost(Object host) {
            if (!isHost(host)) {
                throw new RuntimeException("Object should be activity or fragment!!!!");
            }
        }

        public static Activity getHostActivity(Object host) {
            ensureHost(host);
            if (host instanceof Activity) {
                return (Activity) host;
            }

            if (host instanceof Fragment) {
                return ((Fragment) host).getActivity();
            }

            // After ensureHost, the only remaining type is the framework Fragment, so this cast
            // cannot fail.
            return ((android.app.Fragment) host).getActivity();
        }

        public static Context getHostContext(Object host) {
            ensureHost(host);
            if (host instanceof Activity) {
                return (Activity) host;
            }

            if (host instanceof Fragment) {
                return ((Fragment) host).getContext();
            }

            return ((android.app.Fragment) host).getContext();
        }

        /**
         * Comes down to: non-null and an Activity, a support Fragment or a framework Fragment.
         */
        public static boolean isHost(Object host) {

            boolean result = host != null;
            if (result) {
                if (!(host instanceof Activity) && (host instanceof Fragment || host instanceof android.app.Fragment)) {
                    return true;
                } else {
                    return host instanceof Activity;
                }
            }

            return result;
        }

        /**
         * Fragments use their own requestPermissions, so the result is delivered to that
         * fragment's onRequestPermissionsResult instead of only to the activity.
         */
        public static void requestPermissionsOnHost(Object host, String[] permissions, int requestCode) {
            ensureHost(host);
            if (host instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
            } else if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(permissions, requestCode);
            } else {
                ((android.app.Fragment) host).requestPermissions(permissions, requestCode);
            }
        }

        public static boolean shouldShowRationaleOnHost(Object host, String permission) {
            ensureHost(host);
            if (host instanceof Activity) {
                return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, permission);
            } else if (host instanceof Fragment) {
                return ((Fragment) host).shouldShowRequestPermissionRationale(permission);
            } else {
                return ((android.app.Fragment) host).shouldShowRequestPermissionRationale(permission);
            }
        }
    }

    /**
     * Holds one request: the host, the permissions, a rationale message and the request code.
     * rationaleFlags runs parallel to permissions, so index i holds the rationale answer captured
     * for permissions[i].
     */
    public static class PermissionRequest {
        public Object host;
        public String[] permissions = new String[0];
        public String message = "";
        public int requestCode = 0;
        /**
         * Stays null until updateRationale runs, which setPermissions does right away.
         */
        public boolean[] rationaleFlags;

        public PermissionRequest(Object host) {
            HostCompat.ensureHost(host);
            this.host = host;
        }

        public static String[] permissionsOf(PermissionRequest o) {
            return o.permissions;
        }

        public static int requestCodeOf(PermissionRequest o) {
            return o.requestCode;
        }

        public static String messageOf(PermissionRequest o) {
            return o.message;
        }

        public String[] getPermissions() {
            return this.permissions;
        }

        public String getMessage() {
            return this.message;
        }

        /**
         * Linear search that uses the first matching index if a permission appears twice. An
         * unknown permission or an empty array returns false. It depends on rationaleFlags having
         * the same length as permissions, which setPermissions keeps by refreshing the flags.
         */
        public boolean isRationaleFor(String permission) {
            if (this.permissions != null && this.permissions.length != 0) {
                for (int i = 0; i < this.permissions.length; ++i) {
                    if (this.permissions[i].equals(permission)) {
                        return this.rationaleFlags[i];
                    }
                }

                return false;
            } else {
                return false;
            }
        }

        /**
         * Rebuilds the array on every call, asking the host once per permission. The null branch
         * is reached only if the public field is assigned directly, since setPermissions replaces
         * null with an empty array.
         */
        public void updateRationale() {
            if (this.permissions == null) {
                this.rationaleFlags = new boolean[0];
            } else {
                this.rationaleFlags = new boolean[this.permissions.length];

                for (int j = 0; j < this.rationaleFlags.length; ++j) {
                    this.rationaleFlags[j] = HostCompat.shouldShowRationaleOnHost(this.host, this.permissions[j]);
                }

            }
        }

        /**
         * Null becomes an empty array, and the flags are recomputed so their length matches the
         * new permissions.
         */
        public void setPermissions(String[] permissions) {
            this.permissions = permissions == null ? new String[0] : permissions;
            this.updateRationale();
        }

        /**
         * Null becomes an empty string, so callers can test and concatenate the message without
         * null checks.
         */
        public void setMessage(String message) {
            this.message = message == null ? "" : message;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }
    }

}
