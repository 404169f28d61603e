package com.quadatro.viva.globaltools;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

import java.util.ArrayList;

/**
 * Centralised helpers for checking/requesting Android permissions across the app.
 * Includes backwards-compatible helpers (return `true` on pre-Marshmallow).
 */
public abstract class AppPermissions {

	/**
	 * Enum representing the different permission groups used in the app.
	 */
	public enum PermissionGroup {
		/**
		 * Each constant is turned into concrete manifest permissions by getPermissionsFor, whose
		 * storage-type results depend on the running API level.
		 */
		CAMERA,
		CONTACTS,
		LOCATION,
		MICROPHONE,
		PHONE,
		SMS,
		STORAGE,
		IMAGES,
		VIDEO,
		AUDIO
	}

	/**
	 * Enum representing the different types of media permissions used in the app.
	 */
	public enum MediaPermissionType {
		/**
		 * Picks the branch in buildMediaRequest and hasMediaPermission; STORAGE is what both
		 * methods' default branches handle.
		 */
		STORAGE,
		IMAGES,
		VIDEO,
		AUDIO
	}

	/**
	 * Mutable holder for one request's permissions, rationale text and request code, plus a
	 * per-permission snapshot of rationale state taken before the system dialog is shown.
	 */
	public static class PermissionRequest {
		/**
		 * Validated by the constructor, then used for context lookups, rationale checks and, in
		 * requestWithRationaleFor, as the host that issues the request.
		 */
		public Object host;
		/**
		 * Despite its name, each entry stores whether a rationale was due for the permission at
		 * the same index, as filled by refreshFlags.
		 */
		public boolean[] grantedFlags;
		/**
		 * Fixed at construction rather than at refreshFlags, so wasRequestedRecently measures time
		 * from when the request object was built.
		 */
		public final long createdAt;
		/**
		 * Never null through setPermissions; code that assigns this public field directly must
		 * call refreshFlags so grantedFlags stays index-aligned with it.
		 */
		public String[] permissions = new String[0];
		public String message = "";
		/**
		 * Stays -1 unless set; it is passed unchanged to the host's permission request and comes
		 * back with the results.
		 */
		public int requestCode = -1;
		public boolean cancelable = false;

		/**
		 * Throws RuntimeException before any field is set when host is null or not one of the
		 * three accepted host types.
		 */
		public PermissionRequest(Object host) {
			PermissionHost.requireValidHost(host);
			this.host = host;
			this.createdAt = System.currentTimeMillis();
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public String[] getPermissions() {
			return permissions;
		}

		public void setPermissions(String[] perms) {
			// Replacing the array always triggers a new rationale snapshot, so grantedFlags
			// matches the new permissions in length and order.
			permissions = (perms != null) ? perms : new String[0];
			refreshFlags();
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String msg) {
			message = (msg != null) ? msg : "";
		}

		public int getRequestCode() {
			return requestCode;
		}

		public void setRequestCode(int code) {
			requestCode = code;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public void setCancelable(boolean enabled) {
			cancelable = enabled;
		}

		/**
		 * Whether a rationale was due for the permission when the flags were last refreshed.
		 */
		public boolean hadRationaleBefore(String permission) {
			// Without a match nothing is looked up; an absent permission also yields false, the
			// same as "no rationale was due".
			if (permissions == null || permissions.length == 0) {
				return false;
			}
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(permission)) {
					// Index i in permissions maps to index i in grantedFlags, which holds only if
					// refreshFlags ran after the last change to permissions.
					return grantedFlags[i];
				}
			}
			return false;
		}

		/**
		 * Records for every permission whether the host should currently show a rationale.
		 */
		public void refreshFlags() {
			// Only reachable when the public field was set to null directly, since setPermissions
			// substitutes an empty array.
			if (permissions == null) {
				grantedFlags = new boolean[0];
				return;
			}
			grantedFlags = new boolean[permissions.length];
			for (int i = 0; i < grantedFlags.length; i++) {
				// Queries the host once per permission; the snapshot later lets callers tell a
				// first-time denial apart from a repeated one.
				grantedFlags[i] = AppPermissions.PermissionHost.shouldShowRationale(host, permissions[i]);
			}
		}
	}

	public static boolean supportsRuntimePermissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * An empty array contains no PERMISSION_DENIED entry, so it counts as all granted.
	 */
	public static boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the permissions that were denied while no rationale was due either before the
	 * request or now, which is the state Android leaves after "don't ask again". For example, with
	 * [CAMERA, RECORD_AUDIO], results [DENIED, GRANTED] and no rationale for CAMERA at either
	 * point, the result is [CAMERA]; if CAMERA now needs a rationale, the result is empty.
	 */
	public static String[] getDeniedPermissions(Object host, String[] permissions, int[] grantResults, PermissionRequest request) {
		ArrayList<String> deniedPermissions = new ArrayList<>();
		// Android delivers empty result arrays when the request interaction was interrupted, so
		// nothing is reported as denied.
		if (grantResults.length == 0) {
			return new String[0];
		}
		// Returns an empty array whenever wasRequestedRecently reports true for the request's
		// creation time.
		if (wasRequestedRecently(request.getCreatedAt())) {
			return new String[0];
		}
		// Loops over permissions and indexes grantResults with the same i, so the two arrays must
		// have the same length and order, as in the host's result callback.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED && 
				!request.hadRationaleBefore(permissions[i]) && !PermissionHost.shouldShowRationale(host, permissions[i])) {
				deniedPermissions.add(permissions[i]);
			}
		}
		if (!deniedPermissions.isEmpty()) {
			return deniedPermissions.toArray(new String[deniedPermissions.size()]);
		}
		return new String[0];
	}

	/**
	 * Returns true on Android 11+ when more than 400 ms (650 ms while the app is in the
	 * background) have passed since requestTime.
	 */
	public static boolean wasRequestedRecently(long requestTime) {
		// Below Android 11 this always returns false, so the timing check never affects older
		// devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return false;
		}
		
		// The threshold depends on the application object's background state, which is read at
		// call time.
		boolean isInBackground = QuadatroApplication.getInstance().isAppInBackground();
		long timeThreshold = isInBackground ? 650L : 400L;
		
		// Example: created at time T and checked at T+500 ms gives true in the foreground (500 >
		// 400) but false in the background (500 <= 650).
		return System.currentTimeMillis() - requestTime > timeThreshold;
	}

	/**
	 * Single-permission variant of isPermanentlyDenied.
	 */
	public static boolean shouldRequestPermission(Object host, String permission, PermissionRequest request) {
		// Wraps the single permission in a one-element array, so the request's rationale snapshot
		// is looked up under that exact permission string.
		return isPermanentlyDenied(host, new String[]{permission}, request);
	}

	/**
	 * Returns true when the first permission is not granted, no rationale was due when the
	 * request was created nor is due now, and wasRequestedRecently reports true.
	 */
	public static boolean isPermanentlyDenied(Object host, String[] permissions, PermissionRequest request) {
		// Empty input or a true wasRequestedRecently result ends the check with false before the
		// host is touched.
		if (permissions == null || permissions.length == 0 || 
			wasRequestedRecently(request.getCreatedAt())) {
			return false;
		}
		
		Context context = PermissionHost.getContext(host);
		// Below Android 6 hasPermission is always true, so this method returns false there.
		if (hasPermission(context, permissions[0])) {
			return false;
		}
		
		// Only the first permission is examined, so for multi-permission requests the order of the
		// array decides what is checked.
		return !request.hadRationaleBefore(permissions[0]) && !PermissionHost.shouldShowRationale(host, permissions[0]);
	}

	/**
	 * Open the settings dialog for permissions.
	 */
	public static void openSettingsDialog(Object host, PermissionRequest request) {
		showSettingsDialog(host, request, null, null);
	}

	/**
	 * Show settings dialog with custom listeners.
	 */
	public static void showSettingsDialog(final Object host, PermissionRequest request, final DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// Both lookups validate the host and throw for an unsupported object before any dialog
		// work starts.
		final Context context = PermissionHost.getContext(host);
		final Activity activity = PermissionHost.getActivity(host);
		
		// Lists only the permissions not yet granted, so the dialog names just those.
		String[] deniedPermissions = filterDeniedPermissions(context, request.getPermissions());
		
		String message = request.getMessage();
		// A space is appended only to a non-empty custom message so the two texts join with one
		// space and no leading blank.
		if (!TextUtils.isEmpty(message)) {
			message = message + " ";
		}
		// The formatted resource string gets the deduplicated, comma-joined labels of the denied
		// permissions as its argument.
		String finalMessage = message + context.getString(
			R.string.permission_turn_on_permissions,
			joinPermissionLabels(context, deniedPermissions)
		);
		
		// Settings are opened before the caller's listener runs, so the callback cannot stop the
		// settings screen from being launched.
		DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPermissions.openAppSettings(activity);
				if (positiveListener != null) {
					positiveListener.onClick(dialog, which);
				}
			}
		};
		
		// The builder is themed from the Activity, and the dialog is made non-cancelable so the
		// user must pick a button.
		AppUtils.createThemedDialogBuilder(activity)
			.setMessage(finalMessage)
			.setPositiveButton(R.string.permission_settings_open, openSettingsListener)
			.setNegativeButton(R.string.permission_cancel, negativeListener)
			.setCancelable(false)
			.create()
			.show();
	}

	/**
	 * Show settings dialog with Runnable callbacks.
	 */
	public static void showSettingsDialogWithCallbacks(Object host, PermissionRequest request, final Runnable positiveCallback, final Runnable negativeCallback) {
		// A null Runnable becomes a null listener, so the positive button still opens settings
		// when no callback is given.
		DialogInterface.OnClickListener positiveListener = positiveCallback != null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				positiveCallback.run();
			}
		} : null;
		
		DialogInterface.OnClickListener negativeListener = negativeCallback != null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				negativeCallback.run();
			}
		} : null;
		
		showSettingsDialog(host, request, positiveListener, negativeListener);
	}

	/**
	 * Request permissions directly without rationale.
	 */
	public static boolean requestPermissionsDirectly(Object host, PermissionRequest request) {
		// False tells the caller that nothing was requested, which is the case whenever a build*
		// factory returned null.
		if (request == null) {
			return false;
		}
		
		// The rationale snapshot is taken immediately before the system request so later denial
		// checks compare against this moment.
		request.refreshFlags();
		PermissionHost.requestPermissions(host, request.getPermissions(), request.getRequestCode());
		return true;
	}

	/**
	 * Check if any of the permissions should show rationale.
	 */
	public static boolean anyShouldShowRationale(Object host, String[] permissions) {
		// Returns at the first permission that needs a rationale; an empty array yields false.
		for (String permission : permissions) {
			if (PermissionHost.shouldShowRationale(host, permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Request with rationale on the request's own host using Runnable callbacks.
	 */
	public static boolean requestWithRationaleFor(PermissionRequest request, Runnable positiveCallback, Runnable negativeCallback) {
		// Uses the host stored in the request rather than a separately supplied one.
		return requestWithRationaleCallbacks(request.host, request, positiveCallback, negativeCallback);
	}

	/**
	 * Request with rationale using Runnable callbacks.
	 */
	public static boolean requestWithRationaleCallbacks(Object host, PermissionRequest request, final Runnable positiveCallback, final Runnable negativeCallback) {
		DialogInterface.OnClickListener positiveListener = positiveCallback != null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				positiveCallback.run();
			}
		} : null;
		
		DialogInterface.OnClickListener negativeListener = negativeCallback != null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				negativeCallback.run();
			}
		} : null;
		
		return requestWithRationaleDialog(host, request, positiveListener, negativeListener);
	}

	/**
	 * Show rationale before requesting permissions.
	 */
	public static boolean requestWithRationale(Object host, PermissionRequest request) {
		return requestWithRationaleDialog(host, request, null, null);
	}
	
	/**
	 * Helper method to show rationale dialog and request permissions.
	 */
	public static boolean requestWithRationaleDialog(final Object host, final PermissionRequest request, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
		// A null request, as returned by the factories when everything is granted or the API level
		// is below 23, skips both the dialog and the request.
		if (request == null) {
			return false;
		}
		
		// Refreshed before the rationale check so the snapshot and the decision below reflect the
		// same state.
		request.refreshFlags();
		// If even one permission needs a rationale, the app's dialog is shown first; otherwise the
		// system request starts at once.
		if (anyShouldShowRationale(host, request.permissions)) {
			DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The system request is made only after the user taps continue, and before the
					// caller's listener is notified.
					PermissionHost.requestPermissions(host, request.permissions, request.requestCode);
					if (positiveListener != null) {
						positiveListener.onClick(dialog, which);
					}
				}
			};
			
			AppUtils.createThemedDialogBuilder(PermissionHost.getContext(host))
				.setMessage(request.message)
				.setPositiveButton(R.string.permission_continue, continueListener)
				.setNegativeButton(R.string.permission_cancel, negativeListener)
				.setCancelable(false)
				.create()
				.show();
		} else {
			// No app dialog and no listener calls happen in this branch; the caller learns the
			// outcome only through the host's permission result callback.
			PermissionHost.requestPermissions(host, request.permissions, request.requestCode);
		}
		return true;
	}

	/**
	 * Check if all granted.
	 */
	public static boolean areRequestGranted(Context context, PermissionRequest request) {
		return areAllGranted(context, request.permissions);
	}

	/**
	 * Open app settings.
	 */
	public static void openAppSettings(Activity activity) {
		// Starts settings without expecting a result, so the -1 request code is never used.
		startAppSettings(false, activity, -1);
	}
	
	/**
	 * Helper to start app settings.
	 */
	public static void startAppSettings(boolean forResult, Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package:" URI with this app's package name makes the settings intent open this app's
		// own details screen.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		
		// With forResult true, the Activity receives requestCode in its result callback when the
		// user returns from settings.
		if (forResult) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Check if all permissions are granted.
	 */
	public static boolean areAllGranted(Context context, String[] permissions) {
		// Every permission must be granted; an empty array returns true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if Bluetooth connect permission is granted (Android 12+).
	 */
	public static boolean canConnectBluetooth(Context context) {
		// Below Android 12 this returns true without any check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return true;
		}
		return areAllGranted(context, new String[]{permission.BLUETOOTH_CONNECT});
	}


	/**
	 * Build rationale message for call permissions.
	 */
	public static String buildRationaleMessage(Context context, boolean isVideoCall, String[] permissions) {
		// Empty input gives an empty string rather than a sentence with no labels.
		if (permissions == null || permissions.length == 0) {
			return "";
		}
		
		String labels = joinPermissionLabels(context, permissions);
		// isVideoCall picks between the video-call and audio-call templates, and both get the
		// joined labels as their argument.
		return context.getString(
			isVideoCall 
				? R.string.permissions_needed_to_make_video_call_request 
				: R.string.permissions_needed_to_make_audio_call_request,
			labels
		);
	}

	/**
	 * Build camera permission request.
	 */
	public static PermissionRequest buildCameraRequest(Object host, int rationaleResId, int requestCode) {
		// Single-permission request; returns null when the camera is already granted or runtime
		// permissions are unsupported.
		return buildRequest(host, getPermissionsFor(PermissionGroup.CAMERA), rationaleResId, requestCode);
	}

	/**
	 * Build contacts permission request.
	 */
	public static PermissionRequest buildContactsRequest(Object host, int rationaleResId, int requestCode) {
		return buildRequest(host, getPermissionsFor(PermissionGroup.CONTACTS), rationaleResId, requestCode);
	}

	/**
	 * Build images permission request.
	 */
	public static PermissionRequest buildImagesRequest(Object host, int rationaleResId, int requestCode) {
		return buildMediaRequest(host, rationaleResId, requestCode, MediaPermissionType.IMAGES);
	}

	/**
	 * Build location permission request.
	 */
	public static PermissionRequest buildLocationRequest(Object host, int rationaleResId, int requestCode) {
		return buildRequest(host, getPermissionsFor(PermissionGroup.LOCATION), rationaleResId, requestCode);
	}

	/**
	 * Build microphone and phone permissions request.
	 */
	public static PermissionRequest buildMicrophoneAndPhoneRequest(Object host, int requestCode) {
		// The request asks for every permission in the set, while the message names only those
		// missing at build time.
		Context context = PermissionHost.getContext(host);
		
		// Phone state is included only on Android 12 and later, because getPhonePermissions is
		// empty below that.
		String[] allPermissions = (String[]) AppUtils.concatArrays(new String[][]{
			getPermissionsFor(PermissionGroup.MICROPHONE),
			getPhonePermissions()});
		
		String[] deniedPermissions = new String[0];
		if (!canRecordAudio(context)) {
			deniedPermissions = getPermissionsFor(PermissionGroup.MICROPHONE);
		}
		
		// The phone permission is added to the message only on Android 12 and later, matching when
		// it is part of allPermissions.
		if (!supportsRuntimePermissionsBefore12() && !canReadPhoneState(context)) {
			deniedPermissions = (String[]) AppUtils.concatArrays(new String[][]{
				deniedPermissions,
				getPermissionsFor(PermissionGroup.PHONE)});
		}
		
		String message = buildRationaleMessage(context, false, deniedPermissions);
		// When every permission in allPermissions is already granted, deniedPermissions is empty,
		// the message is "", and createRequest returns null.
		return createRequest(host, allPermissions, message, requestCode);
	}

	/**
	 * Build camera and microphone permissions request.
	 */
	public static PermissionRequest buildCameraAndMicrophoneRequest(Object host, int requestCode) {
		Context context = PermissionHost.getContext(host);
		
		// Order is camera, microphone, then phone on Android 12 and later; isPermanentlyDenied
		// would inspect only the camera entry of this array.
		String[] allPermissions = (String[]) AppUtils.concatArrays(new String[][]{
			getPermissionsFor(PermissionGroup.CAMERA),
			getPermissionsFor(PermissionGroup.MICROPHONE),
			getPhonePermissions()});
		
		String[] deniedPermissions = new String[0];
		if (!canUseCamera(context)) {
			deniedPermissions = getPermissionsFor(PermissionGroup.CAMERA);
		}
		if (!canRecordAudio(context)) {
			deniedPermissions = (String[]) AppUtils.concatArrays(new String[][]{
				deniedPermissions,
				getPermissionsFor(PermissionGroup.MICROPHONE)});
		}
		
		// Same rule as the microphone-and-phone request: the phone label is listed only where
		// phone state is actually requested.
		if (!supportsRuntimePermissionsBefore12() && !canReadPhoneState(context)) {
			deniedPermissions = (String[]) AppUtils.concatArrays(new String[][]{
				deniedPermissions,
				getPermissionsFor(PermissionGroup.PHONE)});
		}
		
		String message = buildRationaleMessage(context, true, deniedPermissions);
		return createRequest(host, allPermissions, message, requestCode);
	}

	/**
	 * Build microphone permission request.
	 */
	public static PermissionRequest buildMicrophoneRequest(Object host, int rationaleResId, int requestCode) {
		return buildRequest(host, getPermissionsFor(PermissionGroup.MICROPHONE), rationaleResId, requestCode);
	}
	
	/**
	 * Create a permission request object.
	 * Only creates request if runtime permissions are supported and not all permissions are granted.
	 */
	public static PermissionRequest createRequest(Object host, String[] permissions, String message, int requestCode) {
		// A request is built only on Android 6 and later with at least one permission missing; in
		// every other case callers receive null.
		if (supportsRuntimePermissions() && !isGrantedOrLegacy(PermissionHost.getContext(host), permissions)) {
			PermissionRequest request = new PermissionRequest(host);
			request.setPermissions(permissions);
			request.setMessage(message);
			request.setRequestCode(requestCode);
			return request;
		}
		return null;
	}
	
	/**
	 * Build request with host, permissions, rationale message, and request code.
	 * Only creates request if runtime permissions are supported and permissions aren't already granted.
	 */
	public static PermissionRequest buildRequest(Object host, String[] permissions, int rationaleResId, int requestCode) {
		Context context = PermissionHost.getContext(host);
		// The rationale string is resolved even when createRequest then returns null.
		String message = context.getString(rationaleResId);
		return createRequest(host, permissions, message, requestCode);
	}

	/**
	 * Build storage permission request.
	 */
	public static PermissionRequest buildStorageRequest(Object host, int rationaleResId, int requestCode) {
		return buildMediaRequest(host, rationaleResId, requestCode, MediaPermissionType.STORAGE);
	}

	/**
	 * Build media permission request.
	 */
	public static PermissionRequest buildMediaRequest(Object host, int rationaleResId, int requestCode, MediaPermissionType mediaType) {
		// Storage-type requests use the version-dependent arrays from getPermissionsFor. On
		// Android 13 and later the STORAGE group yields an empty array, which counts as all
		// granted, so buildStorageRequest returns null there.
		switch (mediaType) {
			case IMAGES:
				return buildRequest(host, getPermissionsFor(PermissionGroup.IMAGES), rationaleResId, requestCode);
			case VIDEO:
				return buildRequest(host, getPermissionsFor(PermissionGroup.VIDEO), rationaleResId, requestCode);
			case AUDIO:
				return buildRequest(host, getPermissionsFor(PermissionGroup.AUDIO), rationaleResId, requestCode);
			// STORAGE is the only constant handled by this branch.
			default:
				return buildRequest(host, getPermissionsFor(PermissionGroup.STORAGE), rationaleResId, requestCode);
		}
	}
	
	/**
	 * Check if permissions are granted or if runtime permissions aren't supported.
	 */
	public static boolean isGrantedOrLegacy(Context context, String[] permissions) {
		// Any granted state is skipped below Android 6, where permissions are granted at install
		// time.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || areAllGranted(context, permissions);
	}

	/**
	 * Check if the request's permissions are granted or if runtime permissions aren't supported.
	 */
	public static boolean isRequestGrantedOrLegacy(Context context, PermissionRequest request) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || areRequestGranted(context, request);
	}
	
	/**
	 * Checks if the device runs below Android 12 (Build.VERSION.SDK_INT < API 31).
	 */
	public static boolean supportsRuntimePermissionsBefore12() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
	}
	
	/**
	 * Filter out permissions that are already granted.
	 * Returns only the permissions that are not yet granted, or null if all are granted.
	 */
	public static String[] filterDeniedPermissions(Context context, String[] permissions) {
		// Returns null instead of an empty array when nothing is missing, so callers must handle
		// null.
		if (isGrantedOrLegacy(context, permissions)) {
			return null;
		}
		// Keeps the input order of the permissions that are still missing.
		ArrayList<String> deniedPermissions = new ArrayList<>();
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
				deniedPermissions.add(permission);
			}
		}
		return deniedPermissions.toArray(new String[deniedPermissions.size()]);
	}

	/**
	 * Get a human-readable label for a permission.
	 * Returns localized names for permission categories like SMS, Phone, Location, etc.
	 * On Android 13+ only the media permissions get a storage-type label.
	 */
	public static String getPermissionLabel(Context context, String perm) {
		// Matches both individual permissions and whole group names; anything unmatched falls
		// through to the empty string.
		switch (perm) {
			case permission.READ_SMS:
			case permission.RECEIVE_WAP_PUSH:
			case permission.RECEIVE_MMS:
			case permission.RECEIVE_SMS:
			case permission.SEND_SMS:
			case "android.permission-group.SMS":
				return context.getString(R.string.permission_sms);
				
			case permission.READ_CALL_LOG:
			case permission.READ_PHONE_STATE:
			case permission.CALL_PHONE:
			case permission.WRITE_CALL_LOG:
			case permission.USE_SIP:
			case permission.PROCESS_OUTGOING_CALLS:
			case permission.ADD_VOICEMAIL:
			case "android.permission-group.PHONE":
				return context.getString(R.string.permission_phone);
				
			case permission.ACCESS_FINE_LOCATION:
			case permission.ACCESS_COARSE_LOCATION:
			case "android.permission-group.LOCATION":
				return context.getString(R.string.permission_location);
				
			case permission.READ_CONTACTS:
			case permission.WRITE_CONTACTS:
			case permission.GET_ACCOUNTS:
			case "android.permission-group.CONTACTS":
				return context.getString(R.string.permission_contacts);
				
			case permission.RECORD_AUDIO:
			case "android.permission-group.MICROPHONE":
				return context.getString(R.string.permission_microphone);
				
			case permission.CAMERA:
			case "android.permission-group.CAMERA":
				return context.getString(R.string.permission_camera);
				
			case permission.READ_EXTERNAL_STORAGE:
			case permission.READ_MEDIA_IMAGES:
			case permission.READ_MEDIA_AUDIO:
			case permission.READ_MEDIA_VIDEO:
			case permission.WRITE_EXTERNAL_STORAGE:
			case "android.permission-group.STORAGE":
				// On Android 13 and later only the three READ_MEDIA_* permissions get a label; the
				// older storage permissions and the group name leave the switch and return "".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					switch (perm) {
						case permission.READ_MEDIA_IMAGES:
							return context.getString(R.string.permission_images);
						case permission.READ_MEDIA_VIDEO:
							return context.getString(R.string.permission_video);
						case permission.READ_MEDIA_AUDIO:
							return context.getString(R.string.permission_audio);
					}
				} else {
					return context.getString(R.string.permission_storage);
				}
		}
		// An empty label is skipped by joinPermissionLabels, so unknown permissions add nothing to
		// dialog text.
		return "";
	}

	/**
	 * Join permission labels with commas.
	 * Converts multiple permission labels into a comma-separated string.
	 */
	public static String joinPermissionLabels(Context context, String[] permissions) {
		// Builds the text as label plus ", " for each new label and trims the last separator at
		// the end.
		String result = "";
		for (String perm : permissions) {
			String label = getPermissionLabel(context, perm);
			// Deduplicates by substring search on the text built so far. For example,
			// READ_CONTACTS, WRITE_CONTACTS and CAMERA give the contacts label once, then the
			// camera label.
			if (!TextUtils.isEmpty(label) && !result.contains(label)) {
				result = result + label + ", ";
			}
		}
		// Removes the final two characters, the trailing ", "; an empty result is returned as is.
		return !TextUtils.isEmpty(result) ? result.substring(0, result.length() - 2) : result;
	}

	/**
	 * Returns the drawable resource ID for a permission icon based on the permission type.
	 * On Android 13+ only the media permissions get the storage icon.
	 */
	public static Integer getPermissionIcon(String perm) {
		// Returns a drawable resource ID, or null when the permission has no icon, so callers must
		// handle null.
		switch (perm) {
			case permission.READ_SMS:
			case permission.RECEIVE_WAP_PUSH:
			case permission.RECEIVE_MMS:
			case permission.RECEIVE_SMS:
			case permission.SEND_SMS:
			case "android.permission-group.SMS":
				return R.drawable.permission_sms;
				
			case permission.READ_CALL_LOG:
			case permission.READ_PHONE_STATE:
			case permission.CALL_PHONE:
			case permission.WRITE_CALL_LOG:
			case permission.USE_SIP:
			case permission.PROCESS_OUTGOING_CALLS:
			case permission.ADD_VOICEMAIL:
			case "android.permission-group.PHONE":
				return R.drawable.permission_phone;
				
			case permission.ACCESS_FINE_LOCATION:
			case permission.ACCESS_COARSE_LOCATION:
			case "android.permission-group.LOCATION":
				return R.drawable.permission_location;
				
			case permission.READ_CONTACTS:
			case permission.WRITE_CONTACTS:
			case permission.GET_ACCOUNTS:
			case "android.permission-group.CONTACTS":
				return R.drawable.permission_contacts;
				
			case permission.RECORD_AUDIO:
			case "android.permission-group.MICROPHONE":
				return R.drawable.permission_mic;
				
			case permission.CAMERA:
			case "android.permission-group.CAMERA":
				return R.drawable.permission_cam;
				
			case permission.READ_EXTERNAL_STORAGE:
			case permission.READ_MEDIA_IMAGES:
			case permission.READ_MEDIA_AUDIO:
			case permission.READ_MEDIA_VIDEO:
			case permission.WRITE_EXTERNAL_STORAGE:
			case "android.permission-group.STORAGE":
				// On Android 13 and later only media permissions get the storage icon; the older
				// storage permissions and the group name return null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    switch (perm) {
                        case permission.READ_MEDIA_IMAGES:
                        case permission.READ_MEDIA_VIDEO:
                        case permission.READ_MEDIA_AUDIO:
                            // Use storage icon for all media permission types
                            return R.drawable.permission_storage;
                    }
                    return null;
                }
                return R.drawable.permission_storage;
		}
		return null;
	}

	/**
	 * Get permissions for a specific permission group.
	 */
	public static String[] getPermissionsFor(PermissionGroup group) {
		// Starts empty so groups with no match on this API level return an empty array rather than
		// null.
		String[] permissions = new String[0];
		
		switch (group) {
			case CAMERA:
				permissions = new String[]{permission.CAMERA};
				break;
				
			case CONTACTS:
				permissions = new String[]{
					permission.READ_CONTACTS,
					permission.WRITE_CONTACTS,
					permission.GET_ACCOUNTS
				};
				break;
				
			case LOCATION:
				permissions = new String[]{
					permission.ACCESS_FINE_LOCATION,
					permission.ACCESS_COARSE_LOCATION
				};
				break;
				
			case MICROPHONE:
				permissions = new String[]{permission.RECORD_AUDIO};
				break;
				
			case PHONE:
				permissions = new String[]{permission.READ_PHONE_STATE};
				break;
				
			case SMS:
				permissions = new String[]{permission.READ_SMS};
				break;
				
			case STORAGE:
			case IMAGES:
			case VIDEO:
			case AUDIO:
				// From Android 13 the media groups map to one READ_MEDIA_* permission each;
				// STORAGE has no inner case and stays empty.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					switch (group) {
						case IMAGES:
							permissions = new String[]{permission.READ_MEDIA_IMAGES};
							break;
						case VIDEO:
							permissions = new String[]{permission.READ_MEDIA_VIDEO};
							break;
						case AUDIO:
							permissions = new String[]{permission.READ_MEDIA_AUDIO};
							break;
					}
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					permissions = new String[]{permission.READ_EXTERNAL_STORAGE};
				} else {
					permissions = new String[]{
						permission.READ_EXTERNAL_STORAGE,
						permission.WRITE_EXTERNAL_STORAGE
					};
				}
				break;
		}
		
		return permissions;
	}

	/**
	 * Get phone permissions based on Android version.
	 */
	public static String[] getPhonePermissions() {
		// Below Android 12 this returns an empty array, so phone state is left out of the combined
		// call requests there.
		return supportsRuntimePermissionsBefore12() 
			? new String[]{}  // Empty for Android < 12
			: getPermissionsFor(PermissionGroup.PHONE); // Phone state permission for Android 12+
	}

	/**
	 * Check if audio recording permission is granted.
	 */
	public static boolean canRecordAudio(Context context) {
		return hasPermission(context, permission.RECORD_AUDIO);
	}

	/**
	 * Check if camera permission is granted.
	 */
	public static boolean canUseCamera(Context context) {
		return hasPermission(context, permission.CAMERA);
	}

	/**
	 * Check if audio access permission is granted.
	 */
	public static boolean canAccessAudio(Context context) {
		return hasMediaPermission(context, MediaPermissionType.AUDIO);
	}

	/**
	 * Check if phone state permission is granted.
	 */
	public static boolean canReadPhoneState(Context context) {
		return hasPermission(context, permission.READ_PHONE_STATE);
	}

	/**
	 * Check if location permission is granted.
	 */
	public static boolean canAccessFineLocation(Context context) {
        return hasPermission(context, permission.ACCESS_FINE_LOCATION);
    }

	/**
	 * Check if images access permission is granted.
	 */
	public static boolean canAccessImages(Context context) {
		return hasMediaPermission(context, MediaPermissionType.IMAGES);
	}

	/**
	 * Check if storage access permission is granted.
	 */
	public static boolean canAccessStorage(Context context) {
		return hasMediaPermission(context, MediaPermissionType.STORAGE);
	}

	/**
	 * Check if contacts write permission is granted.
	 */
	public static boolean canWriteContacts(Context context) {
		return hasPermission(context, permission.WRITE_CONTACTS);
	}

	/**
	 * Check if video access permission is granted.
	 */
	public static boolean canAccessVideo(Context context) {
		return hasMediaPermission(context, MediaPermissionType.VIDEO);
	}

	/**
	 * Check if post notifications permission is granted (Android 13+).
	 */
	public static boolean canPostNotifications(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}
		return areAllGranted(context, new String[]{permission.POST_NOTIFICATIONS});
	}

	/**
	 * Check if nearby Wi-Fi devices permission is granted (Android 13+).
	 */
	public static boolean canUseNearbyWifi(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}
		return areAllGranted(context, new String[]{permission.NEARBY_WIFI_DEVICES});
	}

	/**
	 * Convenience method to check if a specific permission is granted.
	 * Returns true if API < 23 or if the permission is granted.
	 */
	public static boolean hasPermission(Context context, String perm) {
		// A one-element areAllGranted check, skipped below Android 6 where it returns true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || areAllGranted(context, new String[]{perm});
	}

	/**
	 * Check if media permissions are granted for different permission types.
	 * Handles version-specific media permissions (READ_MEDIA_* vs READ_EXTERNAL_STORAGE).
	 */
	public static boolean hasMediaPermission(Context context, MediaPermissionType mediaType) {
		// On Android 13 and later each media type checks its own READ_MEDIA_* permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			switch (mediaType) {
				case IMAGES:
					return hasPermission(context, permission.READ_MEDIA_IMAGES);
				case VIDEO:
					return hasPermission(context, permission.READ_MEDIA_VIDEO);
				case AUDIO:
					return hasPermission(context, permission.READ_MEDIA_AUDIO);
				// STORAGE counts as granted on Android 13 and later without any check, matching
				// the empty permission array getPermissionsFor returns for it.
				default:
					return true;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return hasPermission(context, permission.READ_EXTERNAL_STORAGE);
		} else {
			return hasPermission(context, permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Helpers that accept an Activity, an AndroidX Fragment or a framework Fragment as permission host.
	 */
	public static abstract class PermissionHost {
		/**
		 * Called by every helper in this class so an unsupported host fails fast with
		 * RuntimeException instead of a ClassCastException further down.
		 */
		public static void requireValidHost(Object host) {
			if (!isValidHost(host)) {
				throw new RuntimeException("Object should be activity or fragment!!!!");
			}

		}


		/**
		 * Activities return themselves; both Fragment types return their own getActivity result.
		 */
		public static Activity getActivity(Object host) {
			requireValidHost(host);
			return  (host instanceof Activity) ? (Activity)host : (host instanceof Fragment) ? ((Fragment)host).getActivity() : ((android.app.Fragment)host).getActivity();
		}

		/**
		 * An Activity serves as its own Context; Fragments supply theirs through getContext.
		 */
		public static Context getContext(Object host) {
			requireValidHost(host);
			return  (host instanceof Activity) ? (Activity)host : (host instanceof Fragment) ? ((Fragment)host).getContext() : ((android.app.Fragment)host).getContext();


		}

		public static boolean isValidHost(Object host) {
			// Null is rejected first, so instanceof is only evaluated on a real object.
			boolean validHost = host != null;
			validHost = (validHost) ? (host instanceof Activity) || (host instanceof Fragment) || (host instanceof android.app.Fragment) : false;
			return validHost;
		}

		/**
		 * Results are delivered to the same host's permission result callback, so an Activity and
		 * a Fragment must each handle the requestCode they issued.
		 */
		public static void requestPermissions(Object host, String[] permissions, int requestCode) {
			requireValidHost(host);
			if(host instanceof Activity) {
				ActivityCompat.requestPermissions((Activity)host, permissions, requestCode);
			}
			else if(host instanceof Fragment) {
				((Fragment)host).requestPermissions(permissions, requestCode);
			}
			else {
				((android.app.Fragment)host).requestPermissions(permissions, requestCode);
			}
		}

		/**
		 * Dispatches to the same host type that requestPermissions uses, so rationale state and
		 * results refer to one host.
		 */
		public static boolean shouldShowRationale(Object host, String permission) {
			requireValidHost(host);
			return (host instanceof Activity) ? ActivityCompat.shouldShowRequestPermissionRationale((Activity)host, permission)
					: (host instanceof Fragment) ? ((Fragment)host).shouldShowRequestPermissionRationale(permission)
					: ((android.app.Fragment)host).shouldShowRequestPermissionRationale(permission);
		}
	}
}
