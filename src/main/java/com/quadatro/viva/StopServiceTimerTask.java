package com.quadatro.viva;

import java.util.TimerTask;

/**
 * Scheduled by onMediaDownloadFailed; cancelling timeoutTimer first keeps the service running.
 */
public  class StopServiceTimerTask extends TimerTask {
    private final BackupService service;

    public StopServiceTimerTask(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Stop the service once the timeout has elapsed
        service.stopBackupService();
    }
}
