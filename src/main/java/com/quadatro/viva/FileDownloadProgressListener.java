/*
 * Reports progress for one file of the media download queue. It turns the downloader's cumulative
 * byte count into deltas on the manager's shared downloadedBytes, then into a percent of totalSize
 * for the notification and the shared progress bar. downloadFiles makes one instance per queued
 * file, so each instance's own count starts at zero.
 */
package com.quadatro.viva;

import android.app.NotificationManager;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;

public class FileDownloadProgressListener implements MediaHttpDownloaderProgressListener {

    private final DriveSyncManager owner;
    final int finalI;
    private long lastNumBytesDownloaded;

    FileDownloadProgressListener(DriveSyncManager owner, int finalI) {
        this.owner = owner;
        this.finalI = finalI;

    }

    @Override
    public void progressChanged(MediaHttpDownloader downloader) {
        long numBytesDownloaded = downloader.getNumBytesDownloaded();
        // getNumBytesDownloaded is cumulative for this file, so only the change since the last
        // event is added; e.g. events at 40 and 100 bytes add 40 and then 60.
        owner.downloadedBytes = owner.downloadedBytes + (numBytesDownloaded - lastNumBytesDownloaded);// gives me download progress
        lastNumBytesDownloaded = numBytesDownloaded;
        // totalSize covers the backup plus every queued file, so the percent measures the whole
        // restore rather than this file.
        double percentageDownoadedBytes = (owner.downloadedBytes / (double) owner.totalSize) * 100.0;// calculate progress

        owner.percentDone = (int) Math.round(percentageDownoadedBytes);
        System.out.println("readDownloadFile(nameFile,pathFile );2");
        // Mise à jour de la notification
        if (owner.notificationBuilder != null) {
            owner.notificationBuilder.setContentText("downloading " + owner.percentDone + "%");
            owner.notificationBuilder.setProgress(100, owner.percentDone, false);
            NotificationManager getNotification = DriveSyncManager.getNotificationManager(owner);
            getNotification.notify(owner.notificationId, owner.notificationBuilder.build());
        }
        /**  update Progressbar **/
        if (DriveSyncManager.getProgressBar() != null) {
            DriveSyncManager.getProgressBar().setProgress(owner.percentDone);
        }
    }

}
