/*
 * Settings screen that hosts a preference fragment and puts sensitive changes behind the user's
 * password. Turning auto login on, turning balance check authentication off and deactivating each
 * start LocalUserAuthenticationActivity for a result, with request codes 100, 101 and 102. The
 * change listener rejects the toggle at first, and onActivityResult applies it only when the
 * password check reports success. Camera access is requested with runtime permission code 11.
 * Preferences are hidden when the user isn't logged in or the permission is already granted.
 */
package com.telsano.merchant.activities;

import app.cache.DrawableRes;
import app.cache.MerchantStrings;
import app.cache.PrefIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import app.transaction.filter.BaseActivity;

import app.merchant.AppUtils;
import app.merchant.PermissionUtils;
import app.merchant.SessionPrefs;

import com.telsano.merchant.controls.CustomCheckBoxPreference;

public class UserSettingsPreferenceActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment fills the activity's content area.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

		if (getSupportActionBar() != null){
			Context context = UserSettingsPreferenceActivity.this;
			Drawable indicatorDrawable = AppCompatResources.getDrawable(context, DrawableRes.ic_back_material);

			getSupportActionBar().setHomeAsUpIndicator(indicatorDrawable);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuId = item.getItemId();
		if (menuId == android.R.id.home){
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

		public PreferenceScreen screen;
		public Activity activity;
		public Context context;
		public SessionPrefs userSession;

		public Preference contactsPref;
		public Preference cameraPref;
		public Preference deactivatePref;

		public CustomCheckBoxPreference autoLoginPref;
		public CustomCheckBoxPreference checkBalancePref;

		public boolean loggedIn;

		public PermissionUtils.PermissionRequest pendingPermissionRequest;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(PrefIds.preferences_user_settings);

			activity = getActivity();
			context = activity;
			userSession = SessionPrefs.getInstance(context);

			// Computed once per fragment creation; onStart uses it to hide the per-user
			// preferences.
			loggedIn = userSession.isValidated() && userSession.isLoggedIn();

			screen = getPreferenceScreen();

			autoLoginPref = (CustomCheckBoxPreference) findPreference("autoLogin");
			autoLoginPref.setOnPreferenceChangeListener(this);

			checkBalancePref = (CustomCheckBoxPreference) findPreference("checkBalanceAuth");
			checkBalancePref.setOnPreferenceChangeListener(this);

			contactsPref = findPreference("allowAccessToContacts");
			contactsPref.setOnPreferenceClickListener(this);

			cameraPref = findPreference("allowAccessToCamera");
			cameraPref.setOnPreferenceClickListener(this);

			deactivatePref = findPreference("deactivate");
			deactivatePref.setOnPreferenceClickListener(this);

			// The contacts preference is taken off the screen right after setup, so it never
			// shows.
			screen.removePreference(contactsPref);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();

			switch (key){
				case "autoLogin":
					// Returning false leaves the checkbox unchanged until onActivityResult checks
					// it once the password is confirmed. Turning auto login off is applied at
					// once.
					if (newValue != null && (Boolean)newValue){
						requestPasswordFor(100);
						return false;
					}
					break;

				case "checkBalanceAuth":
					// Only switching balance check authentication off needs the password;
					// switching it on passes through.
					if (newValue != null && !(Boolean)newValue){
						requestPasswordFor(101);
						return false;
					}
					break;
			}

			return true;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			switch (key){
				case "allowAccessToCamera":
					requestCameraPermission();
					return true;

				case "deactivate":
					confirmDeactivate();
					return true;
			}

			// Other keys get the default handling.
			return false;
		}

		public final void confirmDeactivate(){
			String confirmMsg = getString(MerchantStrings.tlpmerchant_msg_sure_to_deactivate);
			AppUtils.showConfirmationDialog(context, confirmMsg, new AppUtils.ConfirmListener() {
				@Override
				public void onConfirm() {
					requestPasswordFor(102);
				}

				@Override
				public void onCancel() {}
			});
		}

		public final boolean requestCameraPermission(){
			// The request is kept in pendingPermissionRequest for use in
			// onRequestPermissionsResult. Request code 11 is the one handled there.
			return PermissionUtils.requestPermissions(this, pendingPermissionRequest = PermissionUtils.buildCameraRequest(this, 0, 11));
		}

		@Override
		public void onStart() {
			super.onStart();

			// Runs on every start, so coming back after granting camera access in system settings
			// hides the camera entry.
			if(!loggedIn){
				screen.removePreference(contactsPref);
				screen.removePreference(cameraPref);
				screen.removePreference(autoLoginPref);
				screen.removePreference(checkBalancePref);
			} else {
				if (PermissionUtils.isContactsGranted(context)) {
					screen.removePreference(contactsPref);
				}

				if (PermissionUtils.isCameraGranted(context)) {
					screen.removePreference(cameraPref);
				}
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			switch (requestCode){
				case 11:
					// Only the first result is checked, for the single camera permission. An empty
					// result changes nothing.
					if (grantResults.length > 0) {
						switch (grantResults[0]){
							case PackageManager.PERMISSION_DENIED:
								// When the user can no longer be asked, the settings dialog is
								// offered instead.
								if (PermissionUtils.isPermanentlyDenied(this, permissions[0], pendingPermissionRequest)){
									PermissionUtils.showSettingsDialog(this, pendingPermissionRequest);
								}
								break;

							case PackageManager.PERMISSION_GRANTED:
								screen.removePreference(cameraPref);
								break;
						}
					}
					break;

				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}
		}

		@Override
		public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// 100: enable auto login, 101: disable balance check authentication, 102: deactivate
			switch (requestCode){
				case 100:
				case 101:
				case 102:
					// A cancelled password screen changes nothing.
					if (resultCode == Activity.RESULT_OK){
						boolean isValidPassword = (data != null) && data.getBooleanExtra("extraIsCorrectPassword", false);
						if (isValidPassword){
							if (requestCode == 100){
								autoLoginPref.setChecked(true);
							} else if (requestCode == 101){
								checkBalancePref.setChecked(false);
							} else {
								// For 102, the app deactivates by resetting the session.
								AppUtils.resetSessionAndRedirect(activity);
							}
						} else {
							// On a wrong password, a processing dialog shows for 1.5 seconds
							// before the error toast appears.
							final ProgressDialog progressDialog = AppUtils.showProgressDialog(context, null, getString(MerchantStrings.tlpmerchant_processing), true, false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_err_invalid_password, Toast.LENGTH_LONG);
								}
							}, 1500);
						}
					}

				default:
					break;
			}
		}

		public final void requestPasswordFor(final int requestCode){
			// Started from the fragment, so the result returns to this fragment's
			// onActivityResult. The launch is skipped when the activity is finishing.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) return;

					Intent dialogIntent = new Intent(context, LocalUserAuthenticationActivity.class);
					SettingsFragment.this.startActivityForResult(dialogIntent, requestCode);
				}
			});
		}
	}
}
