/*
 * TimerTask that stops the given BackupService; onDatabaseDownloadFailed schedules it after
 * timeoutMillis.
 */
package com.quadatro.viva;

import java.util.TimerTask;

public class StopServiceDelayTask  extends TimerTask {
    private final BackupService service;

    public StopServiceDelayTask(BackupService service) {
        this.service = service;
    }
    @Override
    public void run() {

        service.stopBackupService();
    }
}
