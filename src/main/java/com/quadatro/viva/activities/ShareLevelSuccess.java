/*
 * Runs on the UI thread with the server's reply to a share-level request. On a successful HTTP
 * status it saves the level in default shared preferences, shows a toast, returns the level to the
 * caller and leaves the screen. Otherwise it shows the current mode's error message and stays on
 * the screen.
 */
package com.quadatro.viva.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Response;

import com.quadatro.viva.R;

public class ShareLevelSuccess implements Runnable {

    public final ShareLevelTask task;
    /**
     * Received from execute(), so it carries the HTTP status of the request; thrown exceptions go
     * to ShareLevelFailure instead.
     */
    public final Response response;

    public ShareLevelSuccess(ShareLevelTask sharingLevelTask, Response response) {
        this.task = sharingLevelTask;
        this.response = response;
    }

    @Override
    public void run() {
        if (task.activity.processingDialog != null) {
            if (task.activity.processingDialog.isShowing()) {
                task.activity.processingDialog.dismiss();
            }
        }
        if (response.isSuccessful()) {
            int resMsg = !task.activity.personalInfoLevel ? R.string.msg_set_location_succeeded: R.string.msg_set_personal_info_succeeded;
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(CustomLocationLevelActivity.getContextOf(task.activity))
                    .edit();
            // The level is stored as a string under the current mode's key, so 4 becomes "4";
            // commit writes it synchronously.
            e.putString(!task.activity.personalInfoLevel ? "SHARE_LOCATION_LEVEL_ID" : "SHARE_INFO_LEVEL", String.valueOf(task.level));
            e.commit();
            Toast.makeText(CustomLocationLevelActivity.getContextOf(task.activity), resMsg, Toast.LENGTH_LONG).show();
            Intent si = new Intent();
            // The caller reads resultShareLevel with RESULT_OK; setResult comes before
            // onBackPressed so the result is set when the screen closes.
            si.putExtra("resultShareLevel", task.level);
            task.activity.setResult(Activity.RESULT_OK, si);
            task.activity.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    CustomLocationLevelActivity.getContextOf(task.activity));
            builder.setMessage(!task.activity.personalInfoLevel ? R.string.msg_err_set_location_level : R.string.msg_err_set_personal_info_level);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }
}
