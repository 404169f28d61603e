/*
 * Tracks progress of the single backup download started by downloadFile. While running, it adds
 * each byte delta to the manager's downloadedBytes and shows a percent of totalSize in the
 * notification. It sets the progress bar to a percent of remoteSize instead. When running is false
 * it only marks downloadCancelled.
 */
package com.quadatro.viva;

import android.app.NotificationManager;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

public class FolderDownloadProgressListener implements MediaHttpDownloaderProgressListener {

    private final DriveSyncManager owner;
    /**
     * Last cumulative count seen, starting at 0, so the first event adds everything downloaded so
     * far.
     */
    private long lastReportedBytes;


    FolderDownloadProgressListener(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void progressChanged(MediaHttpDownloader downloader) {

        // While running is false, events are not counted, so downloadedBytes falls behind the
        // transfer, which continues.
        if (owner.running) {

            long currentBytes = downloader.getNumBytesDownloaded();
            owner.downloadedBytes += currentBytes - lastReportedBytes;// gives me download progress
            lastReportedBytes = currentBytes;
            double percentageDownoadedBytes = (owner.downloadedBytes / (double) owner.totalSize) * 100.0;// calculate progress

            owner.percentDone = (int)Math.round(percentageDownoadedBytes);
            System.out.println("readDownloadFile(nameFile,pathFile );");
            // Mise à jour de la notification
            if (owner.notificationBuilder != null) {
                owner.notificationBuilder.setContentText("downloading " + owner.percentDone + "%");
                owner.notificationBuilder.setProgress(100, owner.percentDone, false);
                NotificationManager getNotification = DriveSyncManager.getNotificationManager(owner);
                getNotification.notify(owner.notificationId, owner.notificationBuilder.build());
            }
            // Uses remoteSize, the backup size alone, while the notification uses totalSize; e.g.
            // 50 of 200 backup bytes with a total of 800 gives the bar 25 and the notification 6.
            double totalFileDouble = (owner.downloadedBytes)/ (double) owner.remoteSize ;
            int totalFileInt = (int) Math.round(totalFileDouble * 100);

            if (DriveSyncManager.getProgressBar() != null) {
                DriveSyncManager.getProgressBar().setProgress(totalFileInt);
            }
        } else {
            // Marquer que le téléchargement a été annulé
            owner.downloadCancelled = true;
        }
    }
}
