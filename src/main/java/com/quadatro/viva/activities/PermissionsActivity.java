/*
 * Explains which runtime permissions are still missing, then reports the user's choice back to the
 * caller. The static starters filter the requested permissions down to ones that are not granted
 * and have an icon, and put up to two distinct icons, the message and the button options into
 * Intent extras. onCreate reads those extras to set up the dialog. The Cancel, Submit and Back
 * paths all return a result that carries the settingsMode flag, which callers read with
 * isSettingsMode. ensurePermissions picks between this dialog and a direct system request.
 */
package com.quadatro.viva.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * permissions request activity that explains which permissions are needed before they are requested.
 */

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView permissionImage;
    public ImageView permissionImage1;
    public ImageView permissionImage2;
    public TextView permissionMessage;
    public String[] permissions;

    /**
     * Echoed back in every result so the caller can tell a settings-screen round trip from a plain
     * OK.
     */
    public boolean settingsMode = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions_request);

        // Transparent bars let the dialog layout show over the whole window.
        getWindow().setStatusBarColor(ContextCompat.getColor(this,android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,android.R.color.transparent));

        permissionImage = (ImageView) findViewById(R.id.permission_image);
        permissionImage1 = (ImageView) findViewById(R.id.permission_image_1);
        permissionImage2 = (ImageView) findViewById(R.id.permission_image_2);
        permissionMessage = (TextView) findViewById(R.id.permission_message);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        Button submitButton = (Button) findViewById(R.id.submit);


        Intent intent = getIntent();

        // With no extras, the layout's default images, message and button labels stay unchanged.
        if (intent.getExtras() != null) {

            if (intent.hasExtra("permissions")) {
                permissions = intent.getExtras().getStringArray("permissions");
            }

            // A null Integer marks a missing extra, so a valid icon id is never mistaken for
            // "absent".
            final Integer icon1 = (intent.hasExtra("permissionImage1")) ? intent.getExtras().getInt("permissionImage1") : null;
            final Integer icon2 = (intent.hasExtra("permissionImage2")) ? intent.getExtras().getInt("permissionImage2") : null;

            if (intent.getBooleanExtra("closeOnTouchOutside", false))
            {
                setFinishOnTouchOutside(true);

                // Tapping the dimmed container closes the dialog.
                findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { finish(); }
                });

                // The empty listener makes the dialog body clickable, so taps inside it are
                // consumed and never reach the container's finish().
                findViewById(R.id.permission_request_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                });
            }


            // With two icons, the row reads icon1, plus, icon2. With one icon, only the middle
            // image is set. For example, icon1 = A and icon2 = null shows just A in
            // permissionImage1.
            if ((icon1 != null) && (icon2 != null)) {

                permissionImage.setImageResource(icon1);
                permissionImage1.setImageResource(R.drawable.permission_plus);
                permissionImage2.setImageResource(icon2);

            } else if ((icon1 != null) || (icon2 != null)) {

                if (icon1 != null) {

                    permissionImage1.setImageResource(icon1);

                } else {

                    permissionImage1.setImageResource(icon2);
                }
            }


            if (intent.hasExtra("permissionMessage")) {
                // The message is parsed as HTML, so callers may include simple markup.
                permissionMessage.setText(AppUtils.fromHtmlCompat(intent.getExtras().getString("permissionMessage")));
            }


            if (intent.hasExtra("settingsMode")) {

                settingsMode = intent.getExtras().getBoolean("settingsMode");

                if (settingsMode) {
                    // In settings mode, Submit opens the app settings screen instead of leading to
                    // a system prompt.
                    submitButton.setText(R.string.permission_settings_open);
                }
            }

            if (intent.hasExtra("hideCancelButton") && intent.getExtras().getBoolean("hideCancelButton")) {
                cancelButton.setVisibility(View.INVISIBLE);
            }

            if (intent.hasExtra("cancelButtonText")) {
                String cancelText = intent.getExtras().getString("cancelButtonText");
                // An empty string keeps the layout's default label.
                if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
            }

            if (intent.hasExtra("submitButtonText")) {
                String submitText = intent.getExtras().getString("submitButtonText");
                if (!TextUtils.isEmpty(submitText)) submitButton.setText(submitText);
            }
        }

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel but still reports settingsMode, the same as the Cancel button.
        setResult(RESULT_CANCELED, new Intent().putExtra("settingsMode", settingsMode));
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent().putExtra("settingsMode", settingsMode);

        switch (view.getId()) {

            case R.id.cancel:
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

            case R.id.submit:
                // RESULT_OK is set before any settings screen opens. A caller that sees
                // settingsMode true should not ask the system again, because the user was sent to
                // settings instead.
                setResult(RESULT_OK, intent);

                if (settingsMode) {
                    AppPermissions.openAppSettings(this);
                }

                finish();
                break;
        }
    }

    /**
     * Returns false when nothing needs asking: null or empty input, every permission already
     * granted, or every missing permission lacking an icon. Permissions without an icon are
     * silently left out of the request. Example: two missing permissions sharing icon A plus one
     * with icon B give permissions [p1, p2, p3], permissionImage1 = A and permissionImage2 = B. A
     * third distinct icon is recorded in the list, but the switch has no case for it.
     */
    public static boolean startPermissionRequest(Activity activity, PermissionRequest request)
    {
        if (activity == null || request == null || request.permissions == null || request.permissions.length == 0) return false;

        Intent intent = new Intent(activity, PermissionsActivity.class);
        ArrayList<String> pendingPermissions = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        int counter = 0;

        for (String permission : request.permissions)
        {
            if (!AppPermissions.hasPermission(activity, permission))
            {
                Integer icon = AppPermissions.getPermissionIcon(permission);

                if (icon != null)
                {
                    pendingPermissions.add(permission);

                    if (!icons.contains(icon))
                    {
                        icons.add(icon);

                        // counter only grows for new icons, so the first two distinct icons fill
                        // the two image slots in order.
                        switch (counter++)
                        {
                            case 0: intent.putExtra("permissionImage1", icon); break;
                            case 1: intent.putExtra("permissionImage2", icon); break;
                        }
                    }
                }
            }
        }

        if (pendingPermissions.size() == 0) return false;

        String[] finalPermissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);

        // The appended sentence names the pending permissions and is written back into
        // request.message, so the passed request carries the longer text afterwards.
        if (request.settingsMode)
        {
            request.message = (!TextUtils.isEmpty(request.message)) ? request.message + " " : "";
            request.message += activity.getString(R.string.permission_turn_on_permissions, AppPermissions.joinPermissionLabels(activity, finalPermissions));
        }

        intent.putExtra("permissions", finalPermissions);
        intent.putExtra("permissionMessage", request.message);
        intent.putExtra("settingsMode", request.settingsMode);
        intent.putExtra("hideCancelButton", request.hideCancelButton);
        intent.putExtra("closeOnTouchOutside", request.closeOnTouchOutside);

        if (!TextUtils.isEmpty(request.cancelButtonText)) intent.putExtra("cancelButtonText", request.cancelButtonText);
        if (!TextUtils.isEmpty(request.submitButtonText)) intent.putExtra("submitButtonText",request.submitButtonText);

        // Together these flags reuse an existing instance of this screen instead of stacking a
        // second dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Without a request code nothing is launched, and only a toast appears. The method still
        // returns true in that case.
        if (request.requestCode != null)
        {
            activity.startActivityForResult(intent, request.requestCode);
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(), R.string.required_permissions_denied, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Same as the settings variant with settings mode off, meaning a normal rationale dialog.
     */
    public static boolean startPermissionRequestFor(Activity activity, AppPermissions.PermissionRequest request)
    {
        return startPermissionRequestWithSettings(activity, request, false);
    }

    public static boolean startPermissionRequestWithSettings(Activity activity, AppPermissions.PermissionRequest permissionRequest, boolean settingsMode)
    {
        // Copies the request so the AppPermissions object is not changed by the settings flag or
        // the message edits.
        PermissionRequest request = new PermissionRequest(permissionRequest);
        request.settingsMode = settingsMode;

        return startPermissionRequest(activity, request);
    }

    /**
     * Matches startPermissionRequest step for step, but launches through the fragment so the
     * result arrives in the fragment's onActivityResult. A fragment that is detached or null gives
     * a null activity, and the method returns false.
     */
    public static boolean startPermissionRequestFromFragment(Fragment fragment, PermissionRequest request)
    {
        Activity activity = (fragment != null) ? fragment.getActivity() : null;

        if (activity == null || request == null || request.permissions == null || request.permissions.length == 0) return false;

        Intent intent = new Intent(activity, PermissionsActivity.class);
        ArrayList<String> pendingPermissions = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        int counter = 0;

        for (String permission : request.permissions)
        {
            if (!AppPermissions.hasPermission(activity, permission))
            {
                Integer icon = AppPermissions.getPermissionIcon(permission);

                if (icon != null)
                {
                    pendingPermissions.add(permission);

                    if (!icons.contains(icon))
                    {
                        icons.add(icon);

                        switch (counter++)
                        {
                            case 0: intent.putExtra("permissionImage1", icon); break;
                            case 1: intent.putExtra("permissionImage2", icon); break;
                        }
                    }
                }
            }
        }

        if (pendingPermissions.size() == 0) return false;

        String[] finalPermissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);

        if (request.settingsMode)
        {
            request.message = (!TextUtils.isEmpty(request.message)) ? request.message + " " : "";
            request.message += activity.getString(R.string.permission_turn_on_permissions, AppPermissions.joinPermissionLabels(activity, finalPermissions));
        }

        intent.putExtra("permissions", finalPermissions);
        intent.putExtra("permissionMessage", request.message);
        intent.putExtra("settingsMode", request.settingsMode);
        intent.putExtra("hideCancelButton", request.hideCancelButton);
        intent.putExtra("closeOnTouchOutside", request.closeOnTouchOutside);

        if (!TextUtils.isEmpty(request.cancelButtonText)) intent.putExtra("cancelButtonText", request.cancelButtonText);
        if (!TextUtils.isEmpty(request.submitButtonText)) intent.putExtra("submitButtonText",request.submitButtonText);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (request.requestCode != null)
        {
            fragment.startActivityForResult(intent, request.requestCode);
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(), R.string.required_permissions_denied, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * When no dialog is shown (no rationale is needed or nothing is pending), it asks the system
     * directly if the request code is non-negative, and shows a toast otherwise. It returns true
     * for any non-null request, whether or not anything was asked.
     */
    public static boolean ensurePermissions(Activity activity, AppPermissions.PermissionRequest request)
    {
        if (request == null) return false;

        if (!showPermissionsDialogIfNeeded(activity, request))
        {
            if (request.getRequestCode() >= 0)
            {
                AppPermissions.requestPermissionsDirectly(activity, request);
            }
            else
            {
                Toast.makeText(activity.getApplicationContext(), R.string.required_permissions_denied, Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    public static boolean showPermissionsDialogIfNeeded(Activity activity, AppPermissions.PermissionRequest request)
    {
        // Because of the && short-circuit, the dialog is only built when at least one permission
        // needs a rationale.
        return AppPermissions.anyShouldShowRationale(activity, request.getPermissions()) && PermissionsActivity.startPermissionRequest(activity, new PermissionRequest(request));
    }


    /**
     * A flat copy of an AppPermissions request plus dialog-only options. The defaults mean no
     * permissions, an empty message, no request code and a plain dialog that keeps its Cancel
     * button.
     */
    public static class PermissionRequest
    {
        public String[] permissions = null;
        public String message = "";
        public Integer requestCode = null;
        public boolean settingsMode = false;
        public boolean hideCancelButton = false;
        public boolean closeOnTouchOutside = false;
        public String cancelButtonText = "";
        public String submitButtonText = "";

        public PermissionRequest(AppPermissions.PermissionRequest request)
        {
            if (request == null) return;

            if (request.getPermissions() != null && request.getPermissions().length > 0) permissions = request.getPermissions();
            if (!TextUtils.isEmpty(request.getMessage())) message = request.getMessage();
            // A negative request code leaves requestCode null, which makes the starters show a
            // toast instead of launching.
            if (request.getRequestCode() >= 0) requestCode = request.getRequestCode();

            // A cancelable request lets a tap outside the dialog dismiss it.
            closeOnTouchOutside = request.isCancelable();
        }
    }


    public static boolean isSettingsMode(Intent data)
    {
        // data must be non-null. A result without the extra reads as false.
        return (data.hasExtra("settingsMode") && data.getExtras().getBoolean("settingsMode", false));
    }
}
