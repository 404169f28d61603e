/*
 * Backs up and restores app data through the Drive app-data space. It covers uploading a database
 * file with its version, rebuilding a fixed media folder tree, deleting a named file and
 * downloading the backup plus any media files missing locally. Each start method wraps a blocking
 * worker in a Task on the single shared executor, so workers run one at a time in the order
 * submitted. Workers and the four progress listener classes share state through the public fields:
 * byte totals, percentages, counters, and the active and running flags that listeners and loops
 * check. prepareDownload must run before downloadFile and downloadFiles, since it sets remoteFile,
 * the size totals and the download queue they read.
 */
package com.quadatro.viva;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveSyncManager {

    //executor for background tasks //This ensures "one upload/download at a time" without UI blocking.

    public final Executor executor = Executors.newSingleThreadExecutor();

    // instance for service shared managment

    public static DriveSyncManager instance;

    /**
     * Filled by createFolders: slot 0 holds the root folder id and slots 1 to 5 hold the Audio,
     * File, Gifs, Photos and Video subfolder ids in that order.
     */
    public String[] folderIds;
    /**
     * Written by FileUploadProgressListener as {key, index, uploadedCounter, name, parentId}.
     * BackupService.deleteRemoteBackup passes [3] as the file name and [4] as the parent folder id.
     */
    public String[] fileKeys;
    /**
     * createFolders creates this name and prepareDownload searches for the same text written as a
     * literal, so a change here must be made in both places.
     */
    public final String rootFolderName = "VIVAMediaFolderr";
    public long lastTime;
    /**
     * Divisor for both download listeners; prepareDownload sets it to the backup size plus the
     * sizes of the media files that are missing locally.
     */
    public long totalSize = 0L;
    public long pendingBytes = 0L;
    /**
     * Backup size plus the size of every remote media file, whether or not it exists locally; set
     * only by prepareDownload.
     */
    public long totalBytesSize = 0;
    public FileList folderList;
    public File rootFolder;
    /**
     * Size of the backup found by prepareDownload; FolderDownloadProgressListener divides by it
     * for the progress bar.
     */
    public Long remoteSize;
    /**
     * First backup match from prepareDownload; downloadFile reads its id.
     */
    public File remoteFile;
    public Date createdDate;
    public SimpleDateFormat dateFormat;
    /**
     * Changed only by the download listeners, which add byte deltas to it; no method shown resets
     * it.
     */
    public long downloadedBytes = 0L;
    public long lastUpdate = 0L;
    public long lastTransferredBytes = 0L;
    public long parentFolderSize = 0;
    /**
     * Rounded percent of downloadedBytes over totalSize; startDownloadFile sets it back to 0
     * before queueing.
     */
    public int percentDone = 0;
    /**
     * Number of media files queued by prepareDownload.
     */
    public int fileCount = 0;

    public String formattedDate;
    /**
     * Kept parallel with localPaths and localFiles: entry i of each list describes the same file,
     * so prepareDownload clears all three together and appends to all three together.
     */
    public List filesToDownload = new ArrayList<File>();
    public List localFiles = new ArrayList<File>();
    public List localPaths = new ArrayList<String>();
    /**
     * downloadFiles sets it to 1 when the last queued file is reached or when the queue is empty.
     */
    public int stopState = 0; // 0 is for notshowservice, 1 is for stopshowservice
    /**
     * Incremented once per uploadFileToFolder run; the upload listener copies it into fileKeys.
     */
    public int uploadedCounter = 0;
    public int uploadEventCount = 0;
    public int progressEventCount = 0;
    /**
     * Share of the bar for one file, set by SingleUploadProgressListener to 100 divided by its
     * count; stays 100 while count is 0.
     */
    public double stepPercent = 100.0;
    /**
     * Shared by both upload listeners; each progress event adds one third of a file's share, so
     * three events add one full share.
     */
    public double progressAccumulator = 0.0;
    /**
     * Index downloadFiles starts from; set to the failing or paused index and reset to 0 by
     * prepareDownload.
     */
    public int resumeIndex = 0;


    /**
     * Checked by downloadFiles before each file and by FolderDownloadProgressListener on each
     * event; clearing it pauses the download loop at the next file.
     */
    public boolean running = true;
    /**
     * Loop index of downloadFiles kept as a field so resumeIndex can copy it on a failure or a
     * pause.
     */
    public int currentIndex;
    /**
     * When false, createFolders skips its remaining Drive calls and the upload listeners set their
     * stop flags instead of reporting progress.
     */
    public boolean active = true;
    public boolean uploadFailed = false;

    public final Drive drive;
    /** Notification dynamique **/
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public int notificationId;
    /** Progressbar Modal **/
    public ProgressDialog progressDialog;
    public static ProgressBar progressBar;
    /**
     * Counts startUpload calls when they are queued, while uploadedCounter counts uploads when
     * their worker runs.
     */
    public int uploadCounter = 0;


    /**
     * Set by SingleUploadProgressListener once active is false, or by uploadDatabaseFile on a null
     * result while active.
     */
    public boolean uploadAborted = false;
    public boolean uploadStopped = false;
    public boolean folderCreateFailed = false;
    public boolean downloadCancelled = false;
    public boolean downloadFailed = false;


    /**
     * Every constructor call replaces the static instance, so a direct call changes what
     * getInstance returns.
     */
    public DriveSyncManager(Drive drive) {
        this.drive = drive;
        instance = this;
    }
    /** Singleton **/
    public static DriveSyncManager getInstance(Drive drive) {
        // Once an instance exists, the Drive argument is ignored.
        if (instance == null) {
            instance = new DriveSyncManager(drive);
        }
        return instance;
    }

    /** Notification manager instance **/

    public static NotificationManager getNotificationManager(DriveSyncManager instance) { // returns the notification manager of the given instance
        // Static accessor that the listeners use to reach the manager their owner holds.
        return instance.notificationManager;
    }
    /** Setter for notification **/
    public void setNotification(NotificationCompat.Builder builder, NotificationManager manager, int id) {
        // Must be set before any upload starts, because both upload listeners set the builder's
        // content text on every event while active.
        this.notificationBuilder = builder;
        this.notificationManager = manager;
        this.notificationId = id;
    }
    /** Setter for progressbar **/
    public void setProgressDialog(ProgressDialog progress) {
        this.progressDialog = progress;
    }
    /** Progressbar instance **/
    public static ProgressBar getProgressBar() {
        return progressBar;
    }
    /** Setter for progressbar **/
    public void setProgressBar(ProgressBar progress) {
        // Stored in a static field, so every manager and listener shares the same bar.
        progressBar= progress;
    }
    /** Escapes a value for use inside a quoted Drive query string **/
    private static String escapeQuery(String value) {
        // Null is passed through unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslash added before each quote is not doubled
        // again; e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    /** Upload Database file **/
    public Task<String> startUploadDatabase(String name, java.io.File fileChild, Long mSize, int threadsCount,int version) {
        // Runs uploadDatabaseFile on the executor; a thrown IOException fails the returned Task.
        return Tasks.call(
                executor,
                () -> uploadDatabaseFile(name,version, fileChild, mSize, threadsCount)
        );
    }

    /**
     * Replaces the database backup: it deletes every appDataFolder file with this name, uploads
     * the local file as a new one with the version stored as an app property, and returns the new
     * id.
     */
    public final String uploadDatabaseFile(String name,int version, java.io.File fileChild , Long mSize, int threadsCount) throws IOException{
        FileList fileAppDataFolderList;
        fileAppDataFolderList = drive.files().list()
                .setQ("name='"+ escapeQuery(name)+"'  and 'appDataFolder' in parents")
                .setSpaces("appDataFolder")
                .execute();
        System.out.println("Number of files: " + fileAppDataFolderList.getFiles().size());
        // Deleting the old copies before the upload keeps the new file from sitting beside older
        // ones with the same name.
        if(fileAppDataFolderList.getFiles()!=null && fileAppDataFolderList.getFiles().size()>0) {
            for (File file : fileAppDataFolderList.getFiles()) {
                drive.files().delete(file.getId()).execute();
            }
        }
        Map<String,String> appProperties = new HashMap<>();
        appProperties.put("version", String.valueOf(version)); // we store the database version into the app properties
        System.out.println("version rli nzalta nano "+version);
        File googleFile;
        // downloadFile later reads the appProperties set here back as the version.
        File metadata = new File()
                .setParents(Collections.singletonList("appDataFolder"))
                .setMimeType("application/vnd.sqlite3")
                .setName(name)
                .setAppProperties( appProperties);// we associate the app properties
        java.io.File filePath = fileChild;// local file to upload
        // Closed in the finally below whether the upload succeeds or throws.
        FileInputStream fis = new FileInputStream(filePath);
        InputStreamContent mediaContent =
                new InputStreamContent("application/vnd.sqlite3",fis);
        AbstractGoogleClientRequest<File> fileRequest =
                drive.files()
                        .create(metadata, mediaContent)
                        .setFields("id, name, appProperties");

        MediaHttpUploader uploader = fileRequest.getMediaHttpUploader();// reports the upload progress
        uploader.setDirectUploadEnabled(false);// resumable upload in chunks
        // mSize and threadsCount go to the listener; only threadsCount, used as its count, affects
        // the shown percent.
        SingleUploadProgressListener progressListener =
                new SingleUploadProgressListener(this,mSize ,threadsCount);
        uploader.setProgressListener(progressListener);

        try {
            googleFile = fileRequest.execute(); // upload starts
        } finally {
            fis.close();
        }

        // While active, a null result also marks uploadAborted before the IOException fails the
        // Task.
        if (googleFile == null) {
            if (active) {
                uploadAborted = true;
            }
            throw new IOException("Null result when requesting file creation.");
        }
        System.out.println("googleFile nanaoo "+googleFile.getProperties());
        return  googleFile.getId();
    }

    /**
     * Runs createFolders on the executor.
     */
    public Task<String[]> startCreateFolders() {
        return Tasks.call(
                executor,
                () -> createFolders()
        );
    }
    /** Cloud createFolder **/
    public final String[] createFolders() throws IOException {
        // A fresh six-slot array on each call; a slot left null means that folder was not created
        // because active became false.
        folderIds = new String[6];
        // This order fixes which slot holds which id: name i goes to folderIds[i + 1].
        String[] folderNames = {"Audio", "File", "Gifs", "Photos", "Video"};

        // If active is false on entry, nothing is sent to Drive, every slot stays null and
        // folderCreateFailed stays unchanged.
        if (active) {
            // Existing root folders with this name are found so they can be deleted before the
            // tree is rebuilt.
            folderList = drive.files().list()
                    .setQ("name='" + rootFolderName + "' and mimeType='application/vnd.google-apps.folder'")
                    .setSpaces("appDataFolder")
                    .execute();

            System.out.println("Number of files: " + folderList.getFiles().size());

            if (folderList != null && folderList.getFiles() != null && folderList.getFiles().size() > 0) {
                for (File folder : folderList.getFiles()) {
                    if (active) {
                        // Deleting a root folder removes the old tree under it; if active is
                        // cleared, later roots are kept and only folderCreateFailed is set.
                        drive.files().delete(folder.getId()).execute();
                        System.out.println("delete "+folder.getId());
                    } else {
                        folderCreateFailed = true;
                    }
                }
            }
            if (active) {
                File folderMetadata = new File()
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName(rootFolderName)
                        .setParents(Collections.singletonList("appDataFolder"));
                rootFolder = drive.files().create(folderMetadata).execute();
                // While active, a null result marks folderCreateFailed, and the IOException then
                // fails the Task.
                if (rootFolder == null) {
                    if (active) {
                        folderCreateFailed = true;
                    }
                    throw new IOException("Failed to create directory.");
                }
            } else {
                // Stopped after the deletions: the root is not recreated and an array of nulls is
                // returned.
                folderCreateFailed = true;
                return folderIds;
            }

            System.out.println("directory  " + rootFolder.getId());
            folderIds[0] = rootFolder.getId();

            // If active clears midway, the loop still runs to the end, leaving the later slots
            // null and setting folderCreateFailed once per skipped name.
            for (int i = 0; i < folderNames.length; i++) {
                if (active) {
                    File subFolderMetadata = new File()
                            .setMimeType("application/vnd.google-apps.folder")
                            .setName(folderNames[i])
                            .setParents(Collections.singletonList(rootFolder.getId()));
                    File subGoogleFile = drive.files().create(subFolderMetadata).execute();
                    System.out.println(" subdirectory  " + subGoogleFile.getId());
                    folderIds[i + 1] = subGoogleFile.getId();
                } else {
                    folderCreateFailed = true;
                }
            }
            System.out.println("folderIds lenth" + folderIds.length);
        }
        return folderIds;
    }

    /**
     * Runs deleteFirstMatch on the executor.
     */
    public Task<Boolean> startDeleteFile(String nameFile, String pathFile) {
        return Tasks.call(
                executor,
                () -> deleteFirstMatch(nameFile, pathFile)
        );
    }
    /** deletefiles **/
    public final Boolean deleteFirstMatch(String nameFile, String pathFile) throws IOException {

        FileList result ;
        // Searches for this name directly inside the given parent folder id; the result is true
        // when a file was deleted and false when nothing matched or the delete threw.
        result = drive.files().list()
                .setQ("name='" + escapeQuery(nameFile) + "'  and '" + escapeQuery(pathFile)+ "' in parents")
                .setSpaces("appDataFolder")
                .execute();
        int countOfFiles = result.getFiles().size();
        System.out.println("Number22 of files22: " + countOfFiles);

        if(result.getFiles()!=null && result.getFiles().size()>0) {
            for (File file : result.getFiles()) {
                // only the first match is deleted
                try {
                    drive.files().delete(file.getId()).execute();
                    System.out.println("File deleted successfully.");
                    return true;
                } catch (Exception deleteException) {
                    System.err.println("Error deleting file: " + deleteException.getMessage());
                    // A failed delete is reported as false instead of failing the Task.
                    return false;
                }
            }
        } else {
            System.out.println("No files found to delete.");
        }
        return false;
    }
    /**
     * Runs prepareDownload on the executor.
     */
    public Task<String> startPrepareDownload(String[] paths, String pathFile ) {
        return Tasks.call(
                executor,
                () -> prepareDownload(paths, pathFile )
        );
    }
    /** Google service prepareDownloads **/
    public final String prepareDownload(String[] pathArrayOrganize,
                                   String pathFile) throws IOException {
        System.out.print("fileNamem"+ pathFile);
        // When no backup matches, the method returns null before changing any state, so the
        // earlier queue, totals and remoteFile stay in place.
        FileList resultFileName = drive.files().list()
                .setQ("name='" + escapeQuery(pathFile) + "' and 'appDataFolder' in parents")
                .setSpaces("appDataFolder")
                .setFields("files(id,name,createdTime, size,webContentLink )")
                .execute();



        if(resultFileName.getFiles()!=null && !resultFileName.getFiles().isEmpty()){
            // Only the first match is used; its createdTime goes into formattedDate and its size
            // into remoteSize.
            remoteFile = resultFileName.getFiles().get(0);
            if (remoteFile != null) {
                // Get the created time
                if (remoteFile.getCreatedTime() != null) {
                    createdDate = new Date(remoteFile.getCreatedTime().getValue());
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    formattedDate = dateFormat.format(createdDate);
                }

                // Get the size
                if (remoteFile.getSize() != null) {
                    remoteSize = remoteFile.getSize();
                }
            }
            // Both totals start from the backup size; media file sizes are added to them below.
            totalSize = remoteSize;
            totalBytesSize = remoteSize;

            // Clearing the queue and resumeIndex here makes each prepare start a new download
            // rather than a resume.
            fileCount = 0;
            filesToDownload.clear();
            localPaths.clear();
            localFiles.clear();
            resumeIndex = 0;
            // A null or empty path array skips the media scan, so only the backup is prepared and
            // downloadFiles finds an empty queue.
            if (pathArrayOrganize != null && pathArrayOrganize.length > 0) {
                FileList fileList = drive.files().list()
                        .setQ("name='" + "VIVAMediaFolderr" + "' and 'appDataFolder' in parents")
                        .setSpaces("appDataFolder")
                        .setFields("files(id,name,createdTime, size,webContentLink )")
                        .execute();

                if (fileList.getFiles() != null && !fileList.getFiles().isEmpty()) {
                    File file = fileList.getFiles().get(0); // we take the first matching folder
                    // Lists the root's children as subfolders and then the files of each one;
                    // deeper levels are not scanned.
                    FileList sub1ResultFolder = drive.files().list()
                            .setQ("'" + file.getId() + "' in parents")
                            .setSpaces("appDataFolder")
                            .setFields("files(id ,name,createdTime, size,webContentLink )")
                            .execute();


                    if (sub1ResultFolder.getFiles() != null && !sub1ResultFolder.getFiles().isEmpty()) {
                        List<File> sub1FoldersList = sub1ResultFolder.getFiles();

                        if (sub1FoldersList.size() > 0){
                            for (int i = 0; i < sub1FoldersList.size(); i++) {
                                File subFolder11 = sub1ResultFolder.getFiles().get(i);
                                FileList sub11Result = drive.files().list()
                                        .setQ("'" + subFolder11.getId() + "' in parents")
                                        .setSpaces("appDataFolder")
                                        .setFields("files(id ,name,createdTime, size,webContentLink )")
                                        .execute();

                                if (sub11Result.getFiles() != null && !sub11Result.getFiles().isEmpty()) {
                                    List<File> sub11FoldersList = sub11Result.getFiles();

                                    if (sub11FoldersList.size() > 0) {
                                        for (int j = 0; j < sub11FoldersList.size(); j++){
                                            File fileInFolder11 = sub11FoldersList.get(j);

                                            // Subfolder i maps to local path
                                            // pathArrayOrganize[length - i - 1]; e.g. with 5
                                            // paths, i = 0 uses paths[4] and i = 4 uses paths[0],
                                            // so the match depends on the order the listing
                                            // returns.
                                            String nameFile = fileInFolder11.getName();
                                            /** calculate Parentfolder Size **/
                                            totalBytesSize = totalBytesSize + fileInFolder11.getSize();
                                            // subfolders are matched to the local paths in reverse order
                                            String  pathFileOrganize = pathArrayOrganize[pathArrayOrganize.length-i-1] +"/"+ nameFile;
                                            java.io.File localFile = new java.io.File(pathFileOrganize);
                                            // Files already present locally are added to
                                            // totalBytesSize but not to totalSize or to the queue.
                                            if(localFile.exists() ) {
                                                System.out.println("File already exists.");
                                            } else {
                                                System.out.println("File nott exists, bdna n3mlu create ");
                                                // Each list gets one entry here, which keeps the
                                                // three indexes aligned.
                                                filesToDownload.add(fileInFolder11);
                                                localPaths.add(pathFileOrganize);
                                                localFiles.add(localFile);
                                                totalSize = totalSize + fileInFolder11.getSize();
                                                fileCount = fileCount + 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            return null;
        }

        // Returns the backup's id; remoteFile stays set for downloadFile.
        return remoteFile.getId();
    }
    /** Start Download large **/
    public Task<java.io.File> startDownloadFile(String pathFile , int[] latestAppVersion) {
        // Reset on the calling thread before the task is queued.
        percentDone = 0;
        return Tasks.call(
                executor,
                () -> downloadFile(pathFile,latestAppVersion)
        );
    }
    /** Download the remote file found by prepareDownload **/

    public final java.io.File downloadFile(String pathFile,int[] latestAppVersion) throws IOException {

        File file;
        System.out.print(" targetPathm"+ pathFile);
        // Opening the stream truncates the target before any network call, and the finally closes
        // it even when a request throws, so a failure leaves whatever bytes were written.
        OutputStream out = new FileOutputStream(pathFile);// local target of the download
        try {
        // Uses remoteFile from prepareDownload; this metadata fetch reads the app properties that
        // uploadDatabaseFile wrote.
        file = drive.files().get(remoteFile.getId()).
                setFields("id, name, appProperties").
                execute();
        System.out.println("file nanoo "+file);
        Map<String, String> properties = file.getAppProperties();

        System.out.println("appProperties nano "+properties);
        System.out.println("appname nano "+file.getName());

        // the version stored with the uploaded database
        if (properties != null && properties.containsKey("version")) {
            System.out.println("appProperties version nano "+Integer.parseInt(properties.get("version")));
            // latestAppVersion works as an out parameter: slot 0 gets the stored version and is
            // left alone when there is no version property; a non-numeric value makes parseInt
            // throw and fails the Task.
            latestAppVersion[0] = (Integer.parseInt(properties.get("version")));
        }


        // Déclenchement du téléchargement
        Drive.Files.Get request = drive.files().get(file.getId());
        MediaHttpDownloader downloader = request.getMediaHttpDownloader();
        downloader.setDirectDownloadEnabled(false);// download in chunks
        FolderDownloadProgressListener progressListener =
                new FolderDownloadProgressListener(this);
        downloader.setProgressListener(progressListener);// send download progress
        request.executeMediaAndDownloadTo(out);// write the file content to the output stream
        } finally {
            out.close();
        }
        // Returns a new File handle for the path that was just written.
        return new java.io.File(pathFile);
    }
    /** Start Download */
    public Task<String> startDownloadFiles() {
        // Runs downloadFiles on the executor.
        return Tasks.call(
                executor,
                () -> downloadFiles()
        );
    }
    /** downloadFiles **/
    public final String downloadFiles()  {
        // Downloads the queue built by prepareDownload, starting at resumeIndex, and returns a
        // status string; IO failures are caught and reported only through that string,
        // downloadFailed and resumeIndex.
        if (filesToDownload.size() > 0) {
            if (running) {
                for (currentIndex = resumeIndex; currentIndex < filesToDownload.size() ; currentIndex++) {
                    if (running) {
                        try {
                            // createNewFile returns false when the file already exists, so that
                            // entry is not downloaded and the loop goes on.
                            boolean fileCreated = ((java.io.File) localFiles.get(currentIndex)).createNewFile();
                            if (fileCreated) {
                                System.out.println("File created successfully.");

                                try {
                                    Drive.Files.Get request = drive.files().get(((File) filesToDownload.get(currentIndex)).getId());

                                    // Déclenchement du téléchargement
                                    MediaHttpDownloader downloader = request.getMediaHttpDownloader();
                                    downloader.setDirectDownloadEnabled(false);
                                    int finalI = currentIndex;
                                    FileDownloadProgressListener progressListener = new FileDownloadProgressListener(this, finalI);
                                    downloader.setProgressListener(progressListener);
                                    // Writes to the path at the same index as the remote file,
                                    // which relies on the lists being parallel.
                                    OutputStream out = new FileOutputStream((String) localPaths.get(finalI));
                                    try {
                                        request.executeMediaAndDownloadTo(out);
                                    } finally {
                                        out.close();
                                    }
                                } catch (Exception e) {
                                    System.err.println("/connection error: " + e.getMessage());
                                    // On a network or write error the failed index is kept for a
                                    // resume, and its partial file is deleted so createNewFile
                                    // succeeds for it on the next run.
                                    resumeIndex = currentIndex;
                                    downloadFailed = true;// download interrupted
                                    java.io.File file = (java.io.File) localFiles.get(currentIndex);
                                    if (file.exists()) {
                                        if (file.delete()) {
                                            System.out.println("DELET the file.");
                                        } else {
                                            System.out.println("Failed to delete the file.");
                                        }
                                    } else {
                                        System.out.println("The file doesn't exist.");
                                    }
                                    return "intent stop bnsa";
                                }
                            } else {
                                System.out.println("Failed to create the file.");
                            }

                        } catch (IOException ee) {
                            System.err.println("Error creating the file/ " + ee.getMessage());
                            // If creating the local file throws, the index is kept, but no file is
                            // removed.
                            resumeIndex = currentIndex;
                            downloadFailed = true;
                            return "intent stop bnsa";
                        }

                        System.err.println("iiss" + currentIndex);
                        // Completion is found inside the loop on the last index; e.g. with 3
                        // queued files, index 2 sets stopState to 1 and returns.
                        if (currentIndex == (filesToDownload.size() - 1)) {
                            System.err.println("iiss" + currentIndex);
                            stopState = 1;
                            System.err.println("stopServicefilesToDownload.size() - 1");
                            return "downloadCompletem3 stopservice";

                        }
                    } else {
                        // running was cleared between files: the current index is kept for a
                        // resume and any local file at that index is deleted before returning.
                        resumeIndex = currentIndex;
                        downloadFailed = true;// hadi dial download pause
                        System.err.println("m fi connection ");
                        java.io.File file = (java.io.File) localFiles.get(currentIndex);
                        if (file.exists()) {
                            if (file.delete()) {
                                System.out.println("DELET the file22.");
                            } else {
                                System.out.println("Failed to delete the file22.");
                            }
                        } else {
                            System.out.println("The file doesn't exist22.");
                        }
                        return "intent stop";
                    }

                }
                // Reached only when the loop never reaches the last-index return, e.g. when
                // resumeIndex is already past the end of the queue.
                return "fi media m ft bl for kla aw ft w ma ft bl if t3t l return" ;
            }
            // Reached when running was false before the loop began; resumeIndex and downloadFailed
            // stay unchanged.
            return "fi media m ft bl for kla aw ft w ma ft bl if t3t l return" ;

        } else {
            // An empty queue counts as finished.
            stopState = 1;
            return "m fi media asln" ;
        }
    }
    /** Start Upload */
    public Task<String> startUpload(String fileName, java.io.File googleFileName, String mimeType, String fileId, Long mSize, int threadsCount,String type, int index) {
        // Counted when the task is queued, before the upload runs.
        uploadCounter++;
        return Tasks.call(
                executor,
                () -> uploadFileToFolder(fileId, mimeType,fileName,  googleFileName,mSize , threadsCount,type, index)
        );

    }
    /** Upload files **/
    public final String uploadFileToFolder(String fileId, String mimeType, String fileName, java.io.File googleFileName, Long mSize, int threadsCount,String type, int index ) throws IOException {
        // Counted when the worker starts; the listener copies this value into fileKeys on each
        // event.
        uploadedCounter = uploadedCounter+ 1;
        File googleFile;
        // fileId is used as the parent folder of the new file, not as that file's own id.
        File metadata = new File()
                .setParents(Collections.singletonList(fileId))
                .setMimeType(mimeType)
                .setName(fileName);
        java.io.File filePath = googleFileName;
        FileInputStream fis = new FileInputStream(filePath);
        InputStreamContent mediaContent =
                new InputStreamContent(mimeType,fis);
        AbstractGoogleClientRequest<File> fileRequest =
                drive.files()
                        .create(metadata,mediaContent);
        MediaHttpUploader uploader = fileRequest.getMediaHttpUploader();
        uploader.setDirectUploadEnabled(false);
        // type, index, fileName and fileId are passed so the listener can record them in fileKeys.
        FileUploadProgressListener progressListener =
                new FileUploadProgressListener(this,mSize, threadsCount,type,index,fileName, fileId);
        uploader.setProgressListener(progressListener);
        try {
            googleFile = fileRequest.execute();
        } finally {
            fis.close();
        }
        if (googleFile == null) {
            // Fails the Task; unlike uploadDatabaseFile, no abort flag is set.
            throw new IOException("Null result when requesting file creation.");
        }
        return googleFile.getId();
    }


}
