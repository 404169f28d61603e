/*
 * UI-thread runnable that finishes a location load by closing the progress dialog and then
 * checking the coordinates stored on the profile activity. When both coordinates are present and
 * the activity is not finishing, a non-silent load opens the map screen for the contact, and every
 * such case refreshes the location details. Otherwise a non-silent load shows an alert built from
 * the locationoff string and the contact's display name.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Intent;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.IntentFactory;

/**
 * Runnable for location result
 */
public class LocationResultTask implements Runnable {

    public final LocationLoadTask loadTask;

    public LocationResultTask(LocationLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        if (ContactProfileActivity.getProgressDialog(loadTask.profile) != null && ContactProfileActivity.getProgressDialog(loadTask.profile).isShowing())
            ContactProfileActivity.getProgressDialog(loadTask.profile).dismiss();

        // The coordinates may be left over from an earlier load, since LocationLoadTask does not
        // clear them when the response has no entries.
        if (!TextUtils.isEmpty(ContactProfileActivity.getLatitude(loadTask.profile)) && !TextUtils.isEmpty(ContactProfileActivity.getLongitude(loadTask.profile)) && loadTask.profile.isFinishing() == false) {
            if (loadTask.silent == false) {
                Intent intent = IntentFactory.createViewOnMapIntent(ContactProfileActivity.getAppContext(loadTask.profile));
                intent.putExtra("isPofile", true);
                intent.putExtra("AccountID", ContactProfileActivity.getContact(loadTask.profile).getId() + "");
                intent.putExtra("DisplayName", ContactProfileActivity.getContact(loadTask.profile).getDisplayName(false));
                intent.putExtra("Latitude", ContactProfileActivity.getLatitude(loadTask.profile));
                intent.putExtra("Longitude", ContactProfileActivity.getLongitude(loadTask.profile));
                loadTask.profile.startActivity(intent);
            }
            // This also runs for silent loads, so a background refresh still updates the details
            // without opening the map.
            loadTask.profile.loadLocationDetails();
        } else {
            if (loadTask.silent == false) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ContactProfileActivity.getAppContext(loadTask.profile));
                builder.setMessage(loadTask.profile.getString(R.string.locationoff, ContactProfileActivity.getContact(loadTask.profile).getDisplayName(false)));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    }
}
