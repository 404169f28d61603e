/*
 * Advances the progress shown while the database backup uploads. Each event while active adds a
 * third of stepPercent, which is 100 divided by count, to the shared progressAccumulator. It shows
 * the rounded value, capped at stepPercent, in the notification, dialog and bar. When active is
 * false it only sets uploadAborted.
 */
package com.quadatro.viva;

import android.app.NotificationManager;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

public class SingleUploadProgressListener implements MediaHttpUploaderProgressListener {
    private final DriveSyncManager owner;

    private final Long size;
    private final int count;
    SingleUploadProgressListener(DriveSyncManager owner, Long size ,  int count) {
        this.owner = owner;

        this.size = size;
        this.count = count;
    }
    @Override
    public void progressChanged(MediaHttpUploader uploader) {

      if (owner.active) {
            owner.uploadEventCount++;

          // A count of 0 leaves stepPercent at its previous value, which starts at 100.
          if (count!=0) {
              owner.stepPercent = 100.0 / count;

          }

            double increment = owner.stepPercent / 3.0;
            owner.progressAccumulator += increment;

          // The cap is one file's share: e.g. count 2 gives a stepPercent of 50, each event adds
          // about 16.67, and the shown value stops at 50 after three events.
          int uploadProgressInt = (int) Math.min(
                  Math.round(owner.progressAccumulator),
                  owner.stepPercent
          );
            // Mise à jour de la notification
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
        } else {
            // Marquer que l'envoi a été annulé
            owner.uploadAborted = true;
        }
    }
}
