/*
 * Advances the shared upload percent on each progress event of a media upload and records which
 * upload reported last. While the manager is active, each event adds 100/(count*3) to the
 * manager's progressAccumulator, caps the result at 100, pushes it to the notification, dialog and
 * bar, and then overwrites fileKeys. When the manager is inactive, each event only sets the failed
 * and stopped flags.
 */
package com.quadatro.viva;

import android.app.NotificationManager;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

public class FileUploadProgressListener implements MediaHttpUploaderProgressListener {
    // Reference to parent controller to access shared state and UI elements
    private final DriveSyncManager owner;

    private final Long size;
    /**
     * Number of files sharing the bar; a count of 0 makes the step infinite in double arithmetic,
     * so the shown value jumps to the cap of 100.
     */
    private final int count;
    String key;
    String name;
    String parentId;
    final int index;
    // Constructor receiving all required upload context
    FileUploadProgressListener(
            DriveSyncManager owner,
            Long size,
            int count ,
            String key, int index, String name, String parentId) {

        this.owner = owner;
        this.size = size;
        this.count = count;
        this.key = key;
        this.index = index;
        this.name = name;
        this.parentId = parentId;
    }

    // Called automatically by Google Drive uploader
    @Override
    public void progressChanged(MediaHttpUploader uploader) {
        if (owner.active) {
            owner.progressEventCount++;

            // e.g. count 4 gives a step of about 8.33, so three events add 25, one file's share.
            double step =  100.0 / (count * 3);
            owner.progressAccumulator += step;
            // The cap is needed because the accumulator is shared and keeps growing across events
            // and files.
            int uploadProgressInt = (int) Math.min(
                    Math.round(owner.progressAccumulator),
                    100
            );

                owner.notificationBuilder.setContentText("uploading "+ uploadProgressInt +"%");
                if (owner.progressDialog != null) {
                    owner.progressDialog.setProgress( uploadProgressInt );
                }
                if (DriveSyncManager.getProgressBar() != null) {
                    DriveSyncManager.getProgressBar().setProgress(uploadProgressInt);
                }
                if (owner.notificationBuilder != null) {
                    owner.notificationBuilder.setProgress(100, uploadProgressInt , false);
                    NotificationManager getNotification = DriveSyncManager.getNotificationManager(owner);
                    getNotification.notify(owner.notificationId, owner.notificationBuilder.build());
                }

                // Rewritten on every event, so it describes whichever upload reported last.
                owner.fileKeys = new String[] {key,  String.valueOf(index), String.valueOf(owner.uploadedCounter), name, parentId};

        } else {

            // Both flags are set again on each event after active turns false; the upload itself
            // keeps going.
            owner.uploadFailed = true;
            owner.uploadStopped = true;
        }
    }
}
