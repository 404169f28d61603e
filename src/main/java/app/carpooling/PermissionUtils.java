/*
 * Location-permission helpers for AppCompat activities. requestLocationPermission either asks the
 * system for fine and coarse location at once or first shows LocationRationaleDialog, whose OK
 * button asks again with the same request code. The grant arrives in the activity's
 * onRequestPermissionsResult, where isPermissionGranted reads the result for one permission.
 * LocationDeniedDialog tells the user the permission was refused. Both dialogs carry a finish flag
 * in their arguments; when it is set at dismissal, they show a toast and finish the host activity.
 */
package app.carpooling;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Permission utility class.
 */
public abstract class PermissionUtils {

    /**
     * Returns the grant at the index of the first matching name, so grantResults must be parallel
     * to requestedPermissions. Returns false when the permission was not requested or both arrays
     * are empty, as happens when a request is interrupted.
     */
    public static boolean isPermissionGranted(String[] requestedPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < requestedPermissions.length; i++) {
            if (permission.equals(requestedPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * If shouldShowRequestPermissionRationale holds for either location permission, the rationale dialog is shown first.
     * Otherwise both permissions are requested at once with requestId.
     */
    public static void requestLocationPermission(AppCompatActivity activity, int requestId, boolean finishActivity) {
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        String permission2 = android.Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission2)) {
            // The request code and the finish flag travel in the fragment's arguments, so the
            // dialog can repeat the request with the same code.
            LocationRationaleDialog.newInstance(requestId, finishActivity).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // One system prompt covers both permissions, and the results come back to the activity
            // under requestId.
            ActivityCompat.requestPermissions(activity, new String[]{permission, permission2}, requestId);
        }
    }

    /**
     * Rationale dialog. OK requests fine and coarse location. Cancel or back dismisses it, and when
     * finish was requested, the activity ends.
     */
    public static class LocationRationaleDialog extends DialogFragment {
        /**
         * Read from the arguments each time the dialog is built and cleared by OK. It is therefore
         * true at dismissal only when OK was not pressed and the caller asked for finishing.
         */
        private boolean finishOnDismiss = false;

        /**
         * Values go into a Bundle rather than fields because the framework restores a fragment's
         * arguments when it recreates the fragment, for example after a rotation.
         */
        public static LocationRationaleDialog newInstance(int requestCode, boolean finishActivity) {

            Bundle arguments = new Bundle();
            arguments.putInt("requestCode", requestCode);
            arguments.putBoolean("finish", finishActivity);

            LocationRationaleDialog dialogFragment = new LocationRationaleDialog();
            dialogFragment.setArguments(arguments);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Assumes the dialog was created through newInstance; otherwise getArguments() returns
            // null.
            Bundle args = getArguments();
            final int requestCode = args.getInt("requestCode");
            finishOnDismiss = args.getBoolean("finish");
            // The cancel button has no listener, so it only dismisses the dialog, and onDismiss
            // decides whether to finish.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(app.resources3.ResourceIds.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After click on Ok, request the permission.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    requestCode);
                            // Do not finish the Activity while requesting permission.
                            setFinishOnDismiss(LocationRationaleDialog.this, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // onClick runs before the dismissal, so after OK the flag is already false here and
            // the activity stays open while the system prompt is shown.
            if (finishOnDismiss) {
                Toast.makeText(getActivity(),
                        app.resources3.ResourceIds.permission_required_toast,
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        /**
         * A static helper that lets the anonymous click listener clear the private flag. It
         * returns the value it assigned, which the listener ignores.
         */
        private static boolean setFinishOnDismiss(LocationRationaleDialog dialog, boolean finish) {
            return dialog.finishOnDismiss = finish;
        }

    }

    /**
     * Has only an OK button, and the dialog stays cancelable, so OK, back or an outside tap all
     * reach onDismiss, which acts on the flag taken from the arguments.
     */
    public static class LocationDeniedDialog extends DialogFragment {

        /**
         * Overwritten from the arguments in onCreateDialog, so a value assigned directly before
         * the dialog is shown does not last.
         */
        public boolean finishOnDismiss = false;

        public static LocationDeniedDialog newInstance(boolean shouldFinish) {

            Bundle arguments = new Bundle();
            arguments.putBoolean("finish", shouldFinish);

            LocationDeniedDialog dialog = new LocationDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Same precondition as the rationale dialog: the arguments must come from newInstance.
            finishOnDismiss = getArguments().getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(app.resources3.ResourceIds.location_permission_denied)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                Toast.makeText(getActivity(),
                        app.resources3.ResourceIds.permission_required_toast,
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
