/*
 * Runs as a WorkManager job that hands an upload of the chat database to BackupService. Static
 * setters store the target account, the auto-backup choice and the period before any run. doWork
 * reads the job's input data and starts the service only when a target account has been set. The
 * intent carries an UPLOAD action, that account, the media flag, the current time and the database
 * file path. The job reports success whether or not a service was started.
 */
package com.quadatro.viva;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import app.privacy.ChatBackupFragment;

public class BackupWorker extends Worker {

    /**
     * These static fields are shared by every worker instance in the process and keep their values
     * between runs.
     */
    public static Account savedAccount = null;
    public static boolean autoBackupChecked = false;
    public static Account targetAccount = null;
    public static long periodMillis = 0L;
    public static long repeatIntervalMillis = 0L;
    public final String databaseName = "chatlog.db";
    public String databasePath;

    public BackupWorker(Context context, WorkerParameters params) {
        super(context, params);
        // Resolves chatlog.db inside the app's database directory, and the absolute path is sent
        // to the service as the databasePath extra.
        databasePath = getApplicationContext().getDatabasePath(databaseName)
                .getAbsolutePath();
    }
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        String accountJson = inputData.getString("account");
        Gson gson = new Gson();
        // When the input has no account entry, the earlier savedAccount is kept.
        if (accountJson != null) {
            savedAccount = gson.fromJson(accountJson, Account.class);
        }
         // When the input data has no isChecked key, this falls back to the fragment's current
         // backupMediaEnabled value.
         boolean isChecked = inputData.getBoolean("isChecked", ChatBackupFragment.backupMediaEnabled);
        long time = System.currentTimeMillis();
        repeatIntervalMillis = inputData.getLong("repeatIntervalMillis", 0L);
        // Only a non-null account from setTargetAccount triggers an upload; otherwise the run does
        // nothing.
        if (targetAccount != null) {
            try {
                Intent intent = new Intent(getApplicationContext(), BackupService.class);
                intent.putExtra("action", "UPLOAD");
                intent.putExtra("targetAccount", targetAccount);
                intent.putExtra("isChecked", isChecked);
                intent.putExtra("workerTime", time);
                intent.putExtra("databasePath", databasePath);

                // From Android O on, the service is started with startForegroundService, which
                // requires the service to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplicationContext().startForegroundService(intent);
                else
                    getApplicationContext().startService(intent);
            } catch (IllegalArgumentException e) {
                // A start failure of this kind is only printed, and the job still returns success,
                // so WorkManager schedules no retry.
                e.printStackTrace();
            }
        }
        return ListenableWorker.Result.success();
    }

    public static void setTargetAccount(Account account) {
        targetAccount = account;
    }

    public static void setAutoBackupChecked(boolean isChecked) {
        autoBackupChecked = isChecked;
    }

    public static void setPeriodMillis(long periodMillis) {
        BackupWorker.periodMillis = periodMillis;
    }



}
