package com.quadatro.viva.globaltools;

import android.content.Context;
import android.widget.Toast;

/**
 * The permission checks and requests of AppPermissions under the name the chat, call and login
 * screens use, with the few other names they call them by.
 */
public abstract class PermissionHelper extends AppPermissions {

	public static boolean hasStoragePermission(Context context) {
		return canAccessStorage(context);
	}

	public static boolean isReadStoragePermissionAllowed(Context context) {
		return canAccessStorage(context);
	}

	public static boolean hasLocationPermission(Context context) {
		return canAccessFineLocation(context);
	}

	public static void requestPermissions(Object host, PermissionRequest request) {
		requestPermissionsDirectly(host, request);
	}

	/**
	 * True when the first permission was denied for good, so only the settings can grant it.
	 */
	public static boolean shouldShowRationale(Object host, String[] permissions, PermissionRequest request) {
		return isPermanentlyDenied(host, permissions, request);
	}

	public static String[] getMissingPermissions(Object host, String[] permissions, int[] grantResults, PermissionRequest request) {
		return getDeniedPermissions(host, permissions, grantResults, request);
	}

	/**
	 * Shows the rationale of the request as a toast.
	 */
	public static void showPermissionDeniedMessage(Object host, PermissionRequest request) {
		Context context = PermissionHost.getContext(host);
		Toast.makeText(context, request.getMessage(), Toast.LENGTH_LONG).show();
	}
}
