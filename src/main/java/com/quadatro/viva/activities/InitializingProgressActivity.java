/*
 * Runs the first-launch sync behind a progress screen that ignores back, then hands off to the
 * messenger. onCreate sets up the step bar and animated status text, then either asks for missing
 * contact permissions through PermissionsActivity or starts the sync at once. Whether or not
 * contacts access is granted, the result handlers go on to startSync. startSync syncs client
 * settings and fetches groups through ContactSyncUtils, whose callback starts a background thread
 * that finishes the bar and pauses briefly. Back on the UI thread, it records that the messenger
 * was opened, sends events, registers for push and opens MessengerMainActivity.
 */
package com.quadatro.viva.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;
import app.media.DotsTextAnimator;
import app.media.SyncProgressBar;

import com.quadatro.viva.EventSyncHelper;
import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;

@SuppressWarnings({"FieldCanBeLocal"})
public class InitializingProgressActivity extends BaseActivity {

    public AppPermissions.PermissionRequest permissionRequest;

    public SyncProgressBar progressSteps;
    public DotsTextAnimator progressLevel;

    // Method reference to onSyncProgress, registered with the step bar in onCreate.
    public final SyncProgressBar.StatusListener progressListener = this::onSyncProgress;

    // Static so other code can ask through isSyncRunning; set in startSync and cleared when the
    // messenger opens or the activity is destroyed.
    public static boolean running = false;

    public static boolean isSyncRunning() {
        return running;
    }

    public final void startSync() {

        progressSteps.setProgressSteps(0, 0, 0, 750, 990);

        VivaAppManager.getInstance(this).syncClientSettings();

        progressSteps.publish(SyncProgressBar.SyncState.SYNC_START);

        // Runs fetchVivaGroups directly on the calling thread, so running becomes true only after
        // the group sync has been started.
        Runnable eventsRunnable = this::fetchVivaGroups;
        eventsRunnable.run();

        running = true;
    }

    public final void openMessenger() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(hostContext);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        // Stores true under MessengerMainActivity's class name in the default preferences; apply
        // writes in the background.
        prefEditor.putBoolean(MessengerMainActivity.class.getName(), true);
        prefEditor.apply();

        EventSyncHelper.sendReceivedEvents(hostContext, true, null);

        PushRegistration.registerForPush(hostContext);

        Intent mainIntent = new Intent(hostContext, MessengerMainActivity.class);
        mainIntent.putExtra("SyncInfo", false);
        mainIntent.putExtra("FromIPA", true);

        startActivity(mainIntent);
        // Finishing removes this screen, so back from the messenger does not return here.
        InitializingProgressActivity.this.finish();
        running = false;
    }

    public final void finishSyncAfterDelay() {
        progressSteps.finish();

        // Runs on the thread from startSyncThread, so the 500 ms pause does not block the UI;
        // openMessenger is then posted to the UI thread because it starts an activity.
        AppUtils.sleepQuietly(500L);

        Runnable openMessengerRunnable = this::openMessenger;
        runOnUiThread(openMessengerRunnable);
    }

    public final void startSyncThread() {
        new Thread(this::finishSyncAfterDelay).start();
    }

    public final void fetchVivaGroups() {

        progressSteps.publish(SyncProgressBar.SyncState.GET_VIVA_GROUPS);

        // startSyncThread is the completion callback, which moves the final steps onto a new
        // thread.
        ContactSyncUtils.startSyncTaskWithCallback(hostContext, false, this::startSyncThread);

    }

    public final void onSyncProgress(SyncProgressBar.SyncState progress, String description) {

        // Email contact-sync steps leave the status text unchanged.
        if (progress == SyncProgressBar.SyncState.SYNC_CONTACTS_BY_EMAIL)
            return;

        progressLevel.startAnimation(description);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.initializing);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        progressSteps = new SyncProgressBar((ProgressBar) findViewById(R.id.pgBarSteps));
        progressSteps.setListener(progressListener);
        progressLevel = new DotsTextAnimator((TextView) findViewById(R.id.tv_progress_level), 750L);

        sessionManager.setForceUpdate(true);


        if (AppPermissions.supportsRuntimePermissions()) {
            String[] neededPermissions = AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CONTACTS);
            // Only permissions not yet granted remain; a null or empty result means none are
            // missing and the sync starts at once.
            neededPermissions = AppPermissions.filterDeniedPermissions(this, AppUtils.concatArrays(neededPermissions));
            if (neededPermissions != null && neededPermissions.length > 0) {
                permissionRequest = new AppPermissions.PermissionRequest(this);
                permissionRequest.setPermissions(neededPermissions);
                permissionRequest.setMessage(getString(R.string.permission_contact_activity_permissions_request));
                // Code 1001 ties this request to the result handlers below.
                permissionRequest.setRequestCode(1001);

                PermissionsActivity.startPermissionRequestFor(this, permissionRequest);
            } else {
                startSync();
            }
        } else {
            startSync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Outside settings mode the system prompt is shown next, and its answer comes
                    // back through onRequestPermissionsResult.
                    boolean hasSettings = PermissionsActivity.isSettingsMode(data);

                    if (!hasSettings) {
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                    } else {
                        startSync();
                    }
                    break;
            }
        } else {
            // A cancelled or failed permission screen still starts the sync, without contacts
            // access.
            switch (requestCode) {
                case 1001:
                    startSync();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // The sync starts whatever grantResults contain.
                startSync();
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        //do nothing intentionally
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared before super so isSyncRunning reports false even if the screen closes before
        // openMessenger runs.
        running = false;
        super.onDestroy();
    }

}
