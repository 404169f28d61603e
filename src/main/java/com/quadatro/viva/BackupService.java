/*
 * Backs up a chat database, and optionally five local media folders, to Google Drive's app-data
 * area, or restores them from it, as an Android foreground service. onStartCommand picks the path
 * from the "action" extra: "STOP" broadcasts and stops; "UPLOAD" counts local files, builds the
 * Drive client, registers a network callback, uploads the database and, when isChecked, creates
 * Drive folders and uploads each folder; any other action downloads the database to a temporary
 * file, migrates it, swaps it in and then downloads media. Retry state lives in flags on the
 * DriveSyncManager helper, which the failure paths set and the network callbacks read on
 * reconnection to choose what to restart. A failure while connected schedules a Timer that reports
 * or stops after timeoutMillis, and each new attempt cancels that timer first. setupDriveService
 * must return true before any upload or download method runs, because they all use
 * mDriveServiceHelper.
 */
package com.quadatro.viva;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.quadatro.viva.globaltools.AppPermissions;

import app.data.ChatDbSchema;
import app.data.ChatLogDbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class BackupService extends Service {

    /**
     * File name given to getDatabasePath when resolving the live database file that
     * replaceDatabase overwrites, and also used as the name of the database upload on Drive.
     */
    public final String databaseName = "chatlog.db";
    /**
     * Sent with the database upload and used as the target in migrateDatabase, so a downloaded
     * file whose version is lower is upgraded to this schema before it replaces the live one.
     */
    public int databaseVersion = 31;//current version
    /**
     * Passed unchanged to the helper's database upload.
     */
    public long retryLimit =10;
    /**
     * uploadedFileCount rises once per finished file callback, successful or not, and reaching
     * nbrOfFiles marks the last file; uploadTotalCount is set from the helper's saved counter
     * during a resume.
     */
    public int uploadedFileCount=0,uploadTotalCount=0;
    /**
     * Sum of local file lengths for the database and each media file whose upload succeeded, sent
     * in the completion broadcast as "sizeRealyUploaded".
     */
    public long sizeUploaded=0;//unit in byte
    /**
     * downloadSucceeded starts true and turns false after a failed database download, which makes
     * the download network callback restart downloadDatabase on reconnection.
     */
    public boolean  downloadSucceeded=true,uploadSucceeded= true;
    /**
     * Download target for the remote database; migrateDatabase edits this file in place and
     * replaceDatabase renames it over the live database.
     */
    public static String tempDatabasePath="data/data/com.quadatro.viva/databases/tempDB";
    /**
     * Expected number of media uploads: the sum over the five folders, or the intent's
     * "nbrOfFiles" extra when present, and forced to 0 by uploadDatabase when media are not
     * included.
     */
    public int nbrOfFiles;
    public boolean isChecked; // whether the media files are uploaded too
    public Account   targetAccount ;
    /**
     * Remote database version, copied from downloadVersionHolder after a successful download.
     */
    public int   downloadedVersion;
    public NotificationChannel notificationChannel;
    public NotificationManager notificationManager;

    public long allFileSize;
    /**
     * Created in setupDriveService; until then it is null and every upload, download and network
     * callback path would fail on it.
     */
    public DriveSyncManager mDriveServiceHelper;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public File renamedDatabaseFile;
    public ChatLogDbHelper databaseHelper;
    /**
     * One-element out parameter: startDownloadFile is given the array, and the completion listener
     * reads the version from index 0.
     */
    public int[]  downloadVersionHolder = new int[1];
    /**
     * On UPLOAD this ends up as the intent's "databasePath" extra; replaceDatabase resets it to
     * the local path from getDatabasePath.
     */
    public String databasePath ;
    public String[] pathArrayOrganize;
    /**
     * Counters that resumeUpload zeroes on a fresh run, not on a resume.
     */
    public int stopUploadOnRetry ,stopFileUploadOnRetry,uploadCompletedCount,uploadIndex,uploadStage=0 ;
    public File[] databaseFiles;
    public File[] imageFiles;
    public File[] videoFiles;
    public File[] audioFiles;
    public File[] documentFiles;
    public String[] uploadPaths ;
    public String photoFolderPath;
    /**
     * fromInternet is true only after onAvailable resumes a failed file upload; it makes
     * resumeUpload restart from the helper's fileKeys instead of from the first file of each
     * folder.
     */
    public boolean fileUploadStopped=false, fromInternet=false;
    public File databaseFolder;
    public File videoFolder;
    public File documentFolder;
    public File audioFolder;
    public File imageFolder;
    /**
     * First file index to upload in each folder slot: 0 databaseFolder, 1 imageFolder, 2
     * videoFolder, 3 audioFolder, 4 documentFolder, matching the id strings "0" to "4" passed to
     * uploadFile.
     */
    public int resumeStops[] =new int[5];
    /**
     * File count of each slot, recorded once that slot's loop has started uploads; resumeUpload
     * copies it into resumeStops for the slots before the interrupted one, so their loops upload
     * nothing again.
     */
    public int uploadProgress[] = new int[5];
    /**
     * Result of startCreateFolders, kept so a resume that does not need new folders can reuse the
     * same folder paths.
     */
    public Task  directoryListingTask ;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * 80 seconds of grace after a failure before the service reports or stops.
     */
    public final long timeoutMillis = 80 * 1000;
    /**
     * At most one timer is pending at a time, since each new attempt cancels and clears it before
     * starting.
     */
    public Timer timeoutTimer;
    /**
     * Taken from the start intent and echoed back unchanged in the upload completion broadcast.
     */
    public long workerTime;
    /**
     * Action of the latest start intent; setupDriveService reads it to decide how to obtain the
     * helper.
     */
    public String action;


    /**
     * Prints whether the remote delete started by deleteRemoteBackup removed the file; a failed
     * task prints nothing.
     */
    public static void logDeleteResult(Task<Boolean> task) {
        if (task.isSuccessful()) {
            boolean deleted = task.getResult();
            if (deleted) {
                System.out.print("DELT TRUR");
            } else {
                System.out.print("DELT false");
            }
        }
    }

    //upload the database zip file
    public void uploadDatabase() {

        // Cancels the pending failure timer so a retry started on reconnection is not cut short by
        // the earlier failure's timeout.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        try {

            // Without media the helper is told to expect zero files.
            if (!isChecked){
                nbrOfFiles =0;
            }

                mDriveServiceHelper.startUploadDatabase(databaseName, new   File(databasePath),retryLimit, nbrOfFiles, databaseVersion)
                        .addOnCompleteListener(task -> {

                                    if (task.isSuccessful()) {
                                        Toast.makeText(getApplicationContext(),"Backup upload successfully", Toast.LENGTH_LONG).show();
                                        // Counts the local file length, not bytes actually sent.
                                        this.sizeUploaded += new File(databasePath).length();
                                        // With media files to send, completion is reported by
                                        // uploadFile once the last file is done.
                                        if (!isChecked || nbrOfFiles == 0){
                                            sendUploadComplete(true);
                                        }

                                    } else {
                                        Exception exception = task.getException();
                                        if (exception instanceof UserRecoverableAuthIOException) {
                                            UserRecoverableAuthIOException authException = (UserRecoverableAuthIOException) exception;
                                            Intent intent = authException.getIntent();

                                        } else {
                                            Toast.makeText(getApplicationContext(),"something wrong, please sure you are connect to internet", Toast.LENGTH_LONG).show();
                                        }
                                        // Offline (active false): set uploadAborted so the upload
                                        // network callback restarts the database upload and the
                                        // media pass when the network returns. Online: no
                                        // reconnection event will come, so a timer sends a false
                                        // completion after 80 s unless a new attempt cancels it.
                                        if (!mDriveServiceHelper.active) {
                                            mDriveServiceHelper.uploadAborted = true;
                                        } else {
                                            timeoutTimer = new Timer();
                                            System.out.println("timeoutTimer" + timeoutTimer);
                                            timeoutTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    sendUploadComplete(false);
                                                }
                                            }, timeoutMillis);
                                        }
                                    }

                                });

        } catch (Exception e) {
            // Exceptions thrown while starting the upload take the same offline or online split as
            // a failed task.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"something wrong, please try again and sure you are connect to internet", Toast.LENGTH_LONG).show();

            if (!mDriveServiceHelper.active) {
                mDriveServiceHelper.uploadAborted = true;
            } else {
                timeoutTimer = new Timer();
                System.out.println("timeoutTimer" + timeoutTimer);
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendUploadComplete(false);
                    }
                }, timeoutMillis);
            }
        }
    }

    /**
     * Uploads one file. fileIndex is its index within its folder and id the folder slot; both go to the
     * Drive helper together with the running totals.
     */
    public void uploadFile(String fileName,final File file , String mimeType, String path, final String id, final int fileIndex){


        // As in uploadDatabase, a retry on reconnection must clear the timer left by the previous
        // failure.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        try{
            // Uploads run in parallel: the call returns at once and the listener fires later, in
            // any order relative to the other files.
            mDriveServiceHelper.startUpload(fileName,file, mimeType,  path,allFileSize   , nbrOfFiles,id,fileIndex)
                    .addOnCompleteListener(task -> {
                        // Counted before the success check, so failed files also move the count.
                        // With nbrOfFiles 3 the third callback to arrive reaches 3, but completion
                        // is sent only if that callback succeeded.
                        uploadedFileCount ++;

                        if (task.isSuccessful()) {

                            long fileSize = file.length();
                            // Only successful files add to sizeUploaded, again by local length.
                            this.sizeUploaded += fileSize ;
                            //after last file uploaded
                            if (uploadedFileCount==nbrOfFiles){
                                sendUploadComplete(true);
                            }

                        }  else {
                            Exception exception = task.getException();
                            if (exception instanceof UserRecoverableAuthIOException) {
                                UserRecoverableAuthIOException authException = (UserRecoverableAuthIOException) exception;
                                Intent intent = authException.getIntent();

                            } else {
                                Toast.makeText(getApplicationContext(), "something wrong, please " + " and sure you are connect to internet", Toast.LENGTH_LONG).show();
                            }

                            // Offline: set uploadFailed so the upload network callback deletes the
                            // partial remote file and resumes from the helper's fileKeys. Online:
                            // report false after the timeout.
                            if (!mDriveServiceHelper.active) {
                                mDriveServiceHelper.uploadFailed = true;
                            } else {
                                timeoutTimer = new Timer();
                                System.out.println("timeoutTimer" + timeoutTimer);
                                timeoutTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        sendUploadComplete(false);
                                    }
                                }, timeoutMillis);
                            }
                        }



                    });
        } catch (Exception  e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "something wrong, please sure you are connect to internet", Toast.LENGTH_LONG).show();

            if (!mDriveServiceHelper.active) {
                mDriveServiceHelper.uploadFailed = true;
            } else {
                timeoutTimer = new Timer();
                System.out.println("timeoutTimer" + timeoutTimer);
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendUploadComplete(false);
                    }
                }, timeoutMillis);
            }

        }
    }

    /**
     * Added as the failure listener of the database download. Unlike the other failure paths, it
     * schedules a stop whatever the network state.
     */
    public final void onDatabaseDownloadFailed(Exception e) {

        downloadSucceeded = false;

        Toast.makeText(getApplicationContext(), ("Download Task Failed" + e.getMessage()) , Toast.LENGTH_SHORT).show();
        e.printStackTrace();

        // A stop is scheduled after timeoutMillis. If the network returns within that time,
        // onAvailable retries and downloadDatabase cancels the timer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Any earlier timer is cancelled above, so only this stop is pending; a later
        // downloadDatabase call cancels it in turn.
        timeoutTimer = new Timer();
        System.out.println("timeoutTimer" + timeoutTimer);

        timeoutTimer.schedule(new StopServiceDelayTask(this), timeoutMillis);

    }

    /**
     * Failure listener of the media download; a stop is scheduled only while the download callback
     * reports the network as lost.
     */
    public final void onMediaDownloadFailed(Exception e) {

        Toast.makeText(getApplicationContext(), "Failed to download file " + e.getMessage(), Toast.LENGTH_SHORT).show();
        e.printStackTrace();

        // If onAvailable restarts downloadMedia before the 80 s pass, downloadMedia cancels this
        // timer.
        if (!mDriveServiceHelper.running) {
            timeoutTimer = new Timer();
            System.out.println("timeoutTimer" + timeoutTimer);

            timeoutTimer.schedule(new StopServiceTimerTask(this), timeoutMillis);
        }
    }

    // Called once the Drive folders are ready; uploads every local media folder into its Drive folder
    public final void uploadPendingFiles( Task<String[]> task) {
            if (task.isSuccessful()) {
                // Drive folder paths from startCreateFolders, used below as [4] databaseFolder,
                // [2] imageFolder, [5] videoFolder, [1] audioFolder, [3] documentFolder.
                uploadPaths = (String[]) task.getResult();
                if (uploadPaths != null) {
                    // Each folder is listed again here rather than reusing the arrays from
                    // onStartCommand.
                    File[] files =  databaseFolder.listFiles();
                     if(files != null && files.length >0){
                         // Starts at resumeStops[0]: 0 on a fresh run, or the interrupted file's
                         // index when resuming this slot. A null or empty listing skips the slot.
                         for ( int i= resumeStops[0]; i < files.length; i++) {
                             File file = files[i];
                             String fileName = file.getName();
                             String mimeType;

                             // Files.probeContentType needs API 26; on an IOException, and on
                             // older devices, the type comes from the file extension instead.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                 try {mimeType = Files.probeContentType(file.toPath());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                     mimeType = getMimeType(fileName);
                                 }
                             } else {
                                 mimeType = getMimeType(fileName);
                             }

                             uploadFile(fileName, file, mimeType, uploadPaths[4], "0", i);
                             // Records the full slot size so a resume that stops in a later slot
                             // can skip this one.
                             uploadProgress[0] = files.length;
                         }
                     }

                File[]   getImagesFiles= imageFolder.listFiles();
                    if  (getImagesFiles != null && getImagesFiles.length > 0 ) {
                        for ( int i= resumeStops[1]; i < getImagesFiles.length; i++) {
                            File file = getImagesFiles[i];
                            String fileName = file.getName();
                            String mimeType;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {mimeType = Files.probeContentType(file.toPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mimeType = getMimeType(fileName);
                                }
                            } else {
                                mimeType = getMimeType(fileName);
                            }
                            // The id string "1" ties these uploads to resumeStops[1] and
                            // uploadProgress[1]; the other slots follow the same pattern.
                            uploadFile(fileName, file, mimeType, uploadPaths[2], "1", i);
                            uploadProgress[1] = getImagesFiles.length;
                        }
                    }

                    File[]  getVideosFiles=videoFolder.listFiles();
                    if  (getVideosFiles != null && getVideosFiles.length > 0 ) {
                        for ( int i= resumeStops[2]; i < getVideosFiles.length; i++) {
                            File file = getVideosFiles[i];
                            String fileName = file.getName();
                            String mimeType;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {mimeType = Files.probeContentType(file.toPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mimeType = getMimeType(fileName);
                                }
                            } else {
                                mimeType = getMimeType(fileName);
                            }
                            uploadFile(fileName, file, mimeType, uploadPaths[5], "2", i);
                            uploadProgress[2] = getVideosFiles.length;
                        }
                    }

                    File[]   getAudioFiles= audioFolder.listFiles();
                    if  (getAudioFiles != null && getAudioFiles.length > 0 ) {
                        for ( int i= resumeStops[3]; i < getAudioFiles.length; i++) {
                            File file = getAudioFiles[i];
                            String fileName = file.getName();

                            String mimeType;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {mimeType = Files.probeContentType(file.toPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mimeType = getMimeType(fileName);
                                }
                            } else {
                                mimeType = getMimeType(fileName);
                            }
                            uploadFile(fileName, file, mimeType, uploadPaths[1], "3", i);
                            uploadProgress[3] = getAudioFiles.length;
                        }
                    }


                    File[]   getDocumentFiles= documentFolder.listFiles();
                    if  (getDocumentFiles != null && getDocumentFiles.length > 0 ) {
                        for ( int i= resumeStops[4]; i < getDocumentFiles.length; i++) {
                            File file = getDocumentFiles[i];
                            String fileName = file.getName();
                            String mimeType;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {mimeType = Files.probeContentType(file.toPath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mimeType = getMimeType(fileName);
                                }
                            } else {
                                mimeType = getMimeType(fileName);
                            }
                            uploadFile(fileName, file, mimeType, uploadPaths[3], "4", i);
                            uploadProgress[4] = getDocumentFiles.length;
                        }
                    }

                }
                else {
                    // A null folder list while offline sets folderCreateFailed, so reconnection
                    // redoes folder creation and the whole media pass; while online nothing is
                    // retried.
                    if (!mDriveServiceHelper.active) {
                        mDriveServiceHelper.folderCreateFailed = true;
                    }
                }
            } else {
                if (!mDriveServiceHelper.active) {
                    mDriveServiceHelper.folderCreateFailed = true;
                }
            }
        }
    /**
     * Maps a file name to a MIME type by its extension, lowercased first: "clip.MP4" gives "mp4"
     * and then "video/mp4". An unknown extension falls back to "application/octet-stream".
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if(type == null){
            //we'll use default one
            type = "application/octet-stream";
        }
        return type;
    }
    public final void downloadDatabase(){


        Toast.makeText(getApplicationContext(), ("Starting download"), Toast.LENGTH_SHORT).show();
            // Clears the stop timer left by an earlier failure so this retry is not stopped
            // mid-download.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            try {
                // The helper writes the file to tempDatabasePath and the remote version into
                // downloadVersionHolder[0].
                mDriveServiceHelper.startDownloadFile(tempDatabasePath,downloadVersionHolder)

                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // Get the resulting file from the task result.
                                File file = task.getResult();

                                downloadedVersion=downloadVersionHolder[0];

                                System.out.println("version database "+downloadedVersion);

                                this.downloadSucceeded = true;
                                Toast.makeText(getApplicationContext(), "Download success", Toast.LENGTH_SHORT).show();

                                //migrate old database if nbr of columns /rows are different ..to match with Database schema which is used for local databse
                                int localDBVersion = databaseVersion;
                                // Migration runs on the temporary file before the rename, so the
                                // file that becomes the live database already matches the local
                                // schema.
                                migrateDatabase(downloadedVersion,localDBVersion );//(oldVersion , NewVersion)


                                try {
                                    // If the rename fails, the service stops here, with no
                                    // completion broadcast and no media download.
                                    replaceDatabase();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    stopBackupService();
                                    return;
                                }

                                // setPackage keeps the broadcast inside this app; receivers learn
                                // the restored database is in place.
                                Intent loop = new Intent("com.viva.chats.backup.DOWNLOAD_DATABASE_COMPLETE");
                                loop.setPackage(getPackageName());
                                loop.putExtra("downloadDB_success", true);
                                sendBroadcast(loop);

                                // The media download is chained only after the database has been
                                // replaced.
                                downloadMedia();

                            } else {
                                // Handle the failure of the download task.
                                downloadSucceeded = false;
                                Exception e = task.getException();
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(getApplicationContext(), ("File not found, Download failed " + e.getMessage()), Toast.LENGTH_LONG).show();

                                // The task also goes to the failure listener, so
                                // onDatabaseDownloadFailed runs too. Its timer replaces any other
                                // pending one and stops the service after the timeout even while
                                // online.
                                if (!mDriveServiceHelper.running) {
                                    timeoutTimer = new Timer();
                                    System.out.println("timeoutTimer" + timeoutTimer);

                                    timeoutTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            stopBackupService();
                                        }
                                    }, timeoutMillis);
                                }

                            }
                        }).addOnFailureListener(e -> onDatabaseDownloadFailed(e));

            }catch (Exception e) {
                downloadSucceeded = false;
                e.printStackTrace();

                // When starting the download throws, a stop is scheduled only while the network is
                // reported lost.
                if (!mDriveServiceHelper.running) {
                    timeoutTimer = new Timer();
                    System.out.println("timeoutTimer" + timeoutTimer);

                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            stopBackupService();
                        }
                    }, timeoutMillis);
                }

            }

    }

    public final void downloadMedia(){

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            // Without storage access the restore ends here and the service stops at once.
            if (!AppPermissions.canAccessStorage(this)) {
                stopBackupService();
                return;
            }

            try {

                Toast.makeText(getApplicationContext(), ("Starting media download"), Toast.LENGTH_SHORT).show();

                this.mDriveServiceHelper.startDownloadFiles()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                String res = task.getResult();
                                Toast.makeText(getApplicationContext(), ("Media File Download successfuly"), Toast.LENGTH_SHORT).show();

                                // The service stops after media only when the helper's stopState
                                // is 1; any other value leaves it running.
                                if(mDriveServiceHelper.stopState==1){
                                    stopBackupService();
                                }

                            } else {
                                // Handle the failure of the download task.
                                Exception e = task.getException();
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(getApplicationContext(), ("File not found Download failed " + e.getMessage()), Toast.LENGTH_LONG).show();

                                // While offline, a stop is scheduled unless reconnection restarts
                                // the media download first.
                                if (!mDriveServiceHelper.running) {
                                    timeoutTimer = new Timer();
                                    System.out.println("timeoutTimer" + timeoutTimer);

                                    timeoutTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            stopBackupService();
                                        }
                                    }, timeoutMillis);
                                }
                            }
                        }).addOnFailureListener(e -> onMediaDownloadFailed(e));
            }catch (Exception e) {
                e.printStackTrace();
                if (!mDriveServiceHelper.running) {
                    timeoutTimer = new Timer();
                    System.out.println("timeoutTimer" + timeoutTimer);

                    timeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            stopBackupService();
                        }
                    }, timeoutMillis);
                }
            }
        }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // onTimeout with these arguments exists only from API 35, so earlier versions ignore it.
        // stopSelf(startId) stops the service only if startId is its latest start request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Goes foreground right away with notification id 1, the same id that onLost and the
        // helper later update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = createForegroundNotification();
            startForeground(1, notification);
        }
        // Shared helper instance; replaceDatabase closes it and resets it around the file swap.
        databaseHelper = ChatLogDbHelper.getInstance(getApplicationContext());
    }

    public void registerDownloadNetworkCallback() {

            // Check if the API level is sufficient for using ConnectivityManager.NetworkCallback
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // The callback exists only on API 24+; older devices get no retry when the network
                // returns.
                connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)//	Network has the NET_CAPABILITY_INTERNET feature
                        .build();
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {

                        // running mirrors connectivity and is read by the download failure paths
                        // to decide whether to schedule a stop.
                        mDriveServiceHelper.running = true;
                        System.out.println("handleNetworkAvailable = " + true);


                        // A cancelled or failed database download restarts the whole chain, since
                        // downloadDatabase goes on to media; otherwise a media-only failure
                        // restarts just downloadMedia. Each flag is cleared before its retry.
                        if (mDriveServiceHelper.downloadCancelled || !downloadSucceeded) {
                            mDriveServiceHelper.downloadCancelled = false;
                            downloadDatabase();
                        } else if (mDriveServiceHelper.downloadFailed) {
                            mDriveServiceHelper.downloadFailed = false;
                            downloadMedia();
                            System.out.println("readDownloadMediaFile();bl handleNetworkAvailable = " + true + ";");
                        }
                    }

                    @Override
                    public void onLost(Network network) {

                        mDriveServiceHelper.running = false;
                        System.out.println("handleNetworkAvailable= false");

                        // Updates the text of the same notification id 1 while offline.
                        if (notificationBuilder != null) {
                            notificationBuilder.setContentText("waiting internet .. ");
                            notificationManager.notify(1, notificationBuilder.build());
                        }
                        System.out.println("waiting internet");
                    }

                };

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }

    }

    public void registerUploadNetworkCallback() {

            // Check if the API level is sufficient for using ConnectivityManager.NetworkCallback
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest networkRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)//	Network has the NET_CAPABILITY_INTERNET feature
                        .build();
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {

                        // active mirrors connectivity and decides, in the upload failure paths,
                        // whether to set a retry flag or start the failure timer.
                        mDriveServiceHelper.active = true;
                        System.out.println("stopUploadChatD" +mDriveServiceHelper.uploadAborted);
                        System.out.println( "stopUploadChatD55" +mDriveServiceHelper.uploadFailed);
                        System.out.println( "stopUploadChatD566" +mDriveServiceHelper.folderCreateFailed);

                        // An aborted database upload restarts both the database upload and the
                        // media pass from the first file: fromInternet false, counter 0.
                        if (mDriveServiceHelper.uploadAborted) {
                            System.out.println("stopUploadChatD22" +mDriveServiceHelper.uploadAborted);
                            mDriveServiceHelper.uploadAborted = false;
                            fromInternet = false;
                            uploadDatabase();
                            try {
                                mDriveServiceHelper.uploadCounter=0;
                                resumeUpload(true);
                                System.out.println("stopUploadChatD33" +mDriveServiceHelper.uploadAborted);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if( mDriveServiceHelper.folderCreateFailed ) {
                            try {
                                fromInternet = false;
                                mDriveServiceHelper.uploadCounter=0;
                                resumeUpload(true);
                                System.out.println("stopUploadChatD33" +mDriveServiceHelper.uploadAborted);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else if (mDriveServiceHelper.uploadFailed ) {
                            System.out.println("stopUploadChatD44" +mDriveServiceHelper.uploadFailed);
                            try {
                                fromInternet=true;
                                mDriveServiceHelper.uploadCounter= Integer.parseInt(mDriveServiceHelper.fileKeys[2]) -1;
                                // delete the last, interrupted upload on Drive before resuming
                                deleteRemoteBackup();
                                resumeUpload(true);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            System.out.println("readUploadMediaFile();bl handleNetworkAvailable = " + true + ";");

                        }

                        System.out.println("handleNetworkAvailableupload = " + true);

                    }

                    @Override
                    public void onLost(Network network) {

                        mDriveServiceHelper.active = false;
                        System.out.println("handleNetworkAvailableUpload= false");
                        if (notificationBuilder != null) {
                            notificationBuilder.setContentText("waiting internet .. ");
                            notificationManager.notify(1, notificationBuilder.build());
                        }
                        System.out.println("waiting internet upload");
                    }

                };

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }

    }

    /**
     * Deletes the remote file named by fileKeys[3] and fileKeys[4]. The result is only logged, and
     * the caller does not wait for it before resuming.
     */
    public void deleteRemoteBackup() {
        DriveSyncManager driveHelper = mDriveServiceHelper;
        String[] fileKeys = driveHelper.fileKeys;
        driveHelper.startDeleteFile(fileKeys[3], fileKeys[4]).addOnCompleteListener(task -> logDeleteResult(task));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
             action = intent.getStringExtra("action");
            // "STOP" sends the download-complete broadcast with success true and stops without
            // going foreground.
            if ("STOP".equals(action)) {
                Intent loop = new Intent("com.viva.chats.backup.DOWNLOAD_DATABASE_COMPLETE");
                loop.setPackage(getPackageName());
                loop.putExtra("downloadDB_success", true);
                sendBroadcast(loop);
                stopSelf();
            }else if ("UPLOAD".equals(action)) {
                // Tells the activity that the upload service has started.
                Intent stateBroadcast=new Intent("com.viva.chats.backup.INFOEM_Activity");
                stateBroadcast.setPackage(getPackageName());
                stateBroadcast.putExtra("Start_Service" ,true );
                sendBroadcast( stateBroadcast);


                try {

               // A null listing, such as a missing folder, counts as 0; listings of 3, 10, 0, 2
               // and 5 files give nbrOfFiles 20. The folder fields get paths in the order written
               // here, which decides the Drive folder each file goes to.
               if (AppPermissions.canAccessStorage(this)) {


                   String photoPath = VivaAppManager.getInstance(getApplicationContext()).getPhotosPath();
                   String videoPath = VivaAppManager.getInstance(getApplicationContext()).getVideoPath();
                   String animationsPath = VivaAppManager.getInstance(getApplicationContext()).getGifsPath();
                   String audioPath = VivaAppManager.getInstance(getApplicationContext()).getAudioPath();
                   String filePath = VivaAppManager.getInstance(getApplicationContext()).getFilePath();

                   databaseFolder = new File(photoPath);
                   videoFolder = new File(videoPath);
                   documentFolder = new File(animationsPath);
                   audioFolder = new File(audioPath);
                   imageFolder = new File(filePath);

                   databaseFiles = databaseFolder.listFiles();
                   imageFiles    = imageFolder.listFiles();
                   audioFiles    = audioFolder.listFiles();
                   documentFiles = documentFolder.listFiles();
                   videoFiles    = videoFolder.listFiles();
                   nbrOfFiles = (databaseFiles == null ? 0 : databaseFiles.length) + (imageFiles == null ? 0 : imageFiles.length) + (audioFiles == null ? 0 : audioFiles.length) + (documentFiles == null ? 0 : documentFiles.length) + (videoFiles == null ? 0 : videoFiles.length);

               }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The "databasePath" extra read below takes precedence over this local path.
                databasePath = getDatabasePath(databaseName).getAbsolutePath();
                targetAccount = intent.getParcelableExtra("targetAccount");
                // The extra replaces the computed count only when present; otherwise the total
                // from the folder listings stays.
                nbrOfFiles = intent.getIntExtra("nbrOfFiles", nbrOfFiles);
                isChecked = intent.getBooleanExtra("isChecked",false);
                allFileSize = intent.getLongExtra("allFileSize",0);
                databasePath = intent.getStringExtra("databasePath");
                workerTime = intent.getLongExtra("workerTime",0);

                try {
                    // Creates a fresh builder and manager, which setupDriveService then hands to
                    // the helper, so this must come before that call.
                    Notification notification = createForegroundNotification();
                    startForeground(1, notification);
                        // Upload starts only if the intent carried a target account; otherwise the
                        // service keeps running with nothing to do.
                        if (this.setupDriveService())//false if no account found
                        {
                            // Registered before the uploads start, so an offline failure has a
                            // callback ready to resume it.
                            registerUploadNetworkCallback();
                            this.uploadDatabase();
                            if (isChecked) {    // upload the media files as well
                                // The database and media uploads run at the same time; with media
                                // included, completion is reported by the last media callback
                                // rather than by uploadDatabase.
                                resumeUpload(false);
                            }
                        }

                }catch (IllegalArgumentException  e) {
                    e.printStackTrace();
                }catch (IOException  e) {
                    e.printStackTrace();
                }

            } else {
                // Any action other than STOP or UPLOAD, null included, takes the restore path.
                targetAccount = intent.getParcelableExtra("targetAccount");
                pathArrayOrganize = intent.getStringArrayExtra("pathArrayOrganize");

                Notification notification = createForegroundNotification();
                startForeground(1, notification);

                if (this.setupDriveService())//false if no account found
                {
             registerDownloadNetworkCallback();
             this.downloadDatabase();
                }
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which skips every
        // branch above.
        return START_STICKY;
    }
    /**
     * Builds the service notification, posts it at once on id 1, and keeps the builder and manager
     * in fields so the network callbacks and the helper can change its text. The channel is
     * created only on API 26 and later.
     */
    public final Notification createForegroundNotification() {

        String channelId = "BACKUP_NOTIFICATION";
        this.getApplicationContext();
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationBuilder = new NotificationCompat.Builder(this, channelId).setContentTitle("VIVAService").setContentText("preparing...").setSmallIcon(R.drawable.ic_notify).setPriority(NotificationCompat.PRIORITY_HIGH);
        this.notificationManager.notify(1, this.notificationBuilder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26.
            notificationChannel = new NotificationChannel(channelId, "IntentService Channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return this.notificationBuilder.build();
    }
  public void replaceDatabase() throws IOException{

        // Close the current database to release the file lock and allow replacing it
        databasePath = getDatabasePath(databaseName).getAbsolutePath();
        // Closing the open connection releases the live file before another file is renamed over
        // it.
        databaseHelper.getDatabase();
        databaseHelper.closeDatabase();

        renamedDatabaseFile = new File(tempDatabasePath);

        // renameTo reports failure by returning false, not by throwing.
        if (renamedDatabaseFile.renameTo(new File(databasePath))) {
            Toast.makeText(getApplicationContext(), "Database file replaced successfully", Toast.LENGTH_SHORT).show();
            // Resetting makes later getInstance calls build a new helper on the replaced file.
            ChatLogDbHelper.resetInstance(getApplicationContext());

        }
        else {
            Toast.makeText(getApplicationContext(), " nott found, Database file replaced failed", Toast.LENGTH_SHORT).show();
            // Reopens the untouched old database so the app still has one, then fails the restore.
            databaseHelper.getDatabase();
            throw new IOException("Database file replacement failed");
        }

      databaseHelper.getDatabase();

    }
    /**
     * Builds a Drive client limited to the app-data scope for the chosen account and stores the
     * helper. It returns false with a toast when no account was given, and the callers then skip
     * all Drive work.
     */
    public Boolean setupDriveService() {
        boolean val = true;

        if (this.targetAccount != null) {

            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount( this.targetAccount);

            //Get a Drive.Builder, then build it
            Drive.Builder mDriveBuilder = new Drive.Builder(new NetHttpTransport(),
                    new GsonFactory(),
                    credential);

            mDriveBuilder.setApplicationName( getString( R.string.app_name ) );
            Drive mDriveService = mDriveBuilder.build();//GET DRIVE.

            //Connect DriveServiceHelper's mDriveService by using the mDriveService object.

            if ("UPLOAD".equals(action)) {
                mDriveServiceHelper = new DriveSyncManager( mDriveService );
            }
                mDriveServiceHelper = DriveSyncManager.getInstance(mDriveService);

                // Passes the service's notification builder, manager and id 1 so the helper can
                // post progress on the same notification.
                mDriveServiceHelper.setNotification(  notificationBuilder, notificationManager,1);

        }

        else
        {
            val = false;
            Toast.makeText(getApplicationContext(), ("No Account selected "), Toast.LENGTH_SHORT).show();
        }


        return val;
    }
    /**
     * The flag goes out as "upload_success" along with the byte total, account name and
     * workerTime. Callers pass true after success and false from failure timeouts, and the service
     * stops after sending.
     */
    public void sendUploadComplete(boolean failed) {

        Intent loop = new Intent("com.viva.chats.backup.UPLOAD_COMPLETE");
        loop.setPackage(getPackageName());
        loop.putExtra("upload_success", failed);
        loop.putExtra("sizeRealyUploaded", sizeUploaded);
        if (targetAccount != null){
            loop.putExtra("accFromServ", targetAccount.name);
        }
        loop.putExtra("workerTime" , workerTime);
        sendBroadcast(loop);

        stopBackupService();
    }

     public void stopBackupService()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification before stopping; stopSelf then leads to
            // onDestroy, which unregisters the network callback.
            stopForeground(true);
        }
         stopSelf();


    }

     public void migrateDatabase(int oldVersion , int newVersion){
                // Only upgrades: a downloaded version 28 against local 31 runs migrate(db, 28,
                // 31), while an equal or higher version leaves the file untouched.
                // try-with-resources closes the file before replaceDatabase renames it.
                if (oldVersion < newVersion) {
                    // Open the downloaded file for writing, closed once the migration is done
                    try (SQLiteDatabase database = SQLiteDatabase.openDatabase(tempDatabasePath, null, SQLiteDatabase.OPEN_READWRITE)) {
                        // Perform the migration
                        ChatDbSchema.migrate(database, oldVersion, newVersion);
                    }
                }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback registered on this start, upload or download.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
      }

      // Uploads the media folders; after a network loss it resumes from the last file reported by the Drive helper
     public void resumeUpload(boolean fromNetworkCallback) throws IOException {
         // Without storage access the media pass is skipped silently and no retry flag is set.
         if (!AppPermissions.canAccessStorage(this)) {
             return;
         }

         // With fileKeys {"2","4","13"}, slot 2 restarts at file 4 and uploadedFileCount becomes
         // 14. Slots 0 and 1 get their full counts, so their loops upload nothing; slots 3 and 4
         // keep their values, and nbrOfFiles rises by one.
         if (fromInternet){
             int resmunefileIndex=Integer.parseInt(mDriveServiceHelper.fileKeys[0]);
         resumeStops[resmunefileIndex] =Integer.parseInt(mDriveServiceHelper.fileKeys[1]);
         uploadedFileCount =Integer.parseInt(mDriveServiceHelper.fileKeys[2])+1;
         uploadTotalCount=Integer.parseInt(mDriveServiceHelper.fileKeys[2]);

          for (int j=0;j<resmunefileIndex;j++){
            resumeStops[j]=uploadProgress[j];
        }
         nbrOfFiles=nbrOfFiles+1;

     }
         else {
             // A fresh pass clears all counters and starts every slot at file 0.
             uploadIndex = 0;
             stopUploadOnRetry = 0;
             stopFileUploadOnRetry = 0;
             uploadCompletedCount = 0;
             uploadStage = 0;
             resumeStops = new int[5];
         }


         // Folders are created on a fresh pass or after a folder failure; otherwise the earlier
         // task is reused, and a listener added to a finished Task runs right away with the stored
         // paths.
         if (!fromInternet || mDriveServiceHelper.folderCreateFailed ) {
             mDriveServiceHelper.folderCreateFailed = false;
              directoryListingTask = mDriveServiceHelper.startCreateFolders();
         }
      directoryListingTask.addOnCompleteListener(task -> uploadPendingFiles(task));
    }

}
