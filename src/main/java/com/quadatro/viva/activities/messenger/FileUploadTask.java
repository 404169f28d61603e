/*
 * Uploads a chat message's attachment to the messenger server with OkHttp as an AsyncTask, then
 * records the outcome on the message and tells the UI. onPreExecute shows progress on whichever
 * view holder was given and marks the message version 4. doInBackground may first ask the server
 * whether the file is already there. It then resolves the local file, posts it with retries and
 * sets the message version to the result. onPostExecute hands that result to finishUpload, which
 * sets the delivery state and sends broadcasts; the static activeTasks and failedMessageIds are
 * shared by every task in the process.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClassFlagRegistry;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.services.BackgroundMessengerService;

import com.quadatro.viva.activities.messenger.ProgressRequestBody;

import java.io.File;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUploadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Running uploads keyed by message id; this class only removes entries, in finishUpload and
     * after a successful cancelUpload.
     */
    public static final HashMap<Long, FileUploadTask> activeTasks = new HashMap<>();
    /**
     * Message ids whose last upload ended false: an id is added by finishUpload on failure and
     * removed on a later success.
     */
    public static final Set<Long> failedMessageIds = new HashSet<>();

    public ChatMessage message;
    /**
     * At most one of holder and holderAlt is set, depending on the constructor used; holder takes
     * precedence in onPreExecute and setProgressUi.
     */
    public AudioMessageViewHolder holder;
    public Context context;
    public MessageListAdapter.ChatViewHolder holderAlt;
    public String serverUrl;
    public Call call;
    /**
     * Byte length of the file, read once before the POST; it is the divisor for the upload
     * percentage.
     */
    public long fileSize;
    public int attempts = 0;
    /**
     * Last raw value given to sendProgressBroadcast, before any type-16 remap, so resendProgress
     * replays the same input; it ends at -1 after finishUpload.
     */
    public int lastProgress = 0;
    /**
     * Set only once a local file is resolved, so it stays null when the server already had the
     * file; finishUpload checks it before writing a MediaStore entry.
     */
    public String filePath;

    /**
     * The application context must be a QuadatroApplication, since the cast supplies the server
     * base URL; only the application context is kept.
     */
    public FileUploadTask(Context context, ChatMessage message, AudioMessageViewHolder holder) {
        this.message = message;
        this.holder = holder;
        this.context = context.getApplicationContext();
        this.serverUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
    }

    public FileUploadTask(Context context, ChatMessage message) {
        this.message = message;
        this.context = context.getApplicationContext();
        this.serverUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
    }

    public FileUploadTask(Context context, ChatMessage message, MessageListAdapter.ChatViewHolder holder) {
        this.message = message;
        this.holderAlt = holder;
        this.context = context.getApplicationContext();
        this.serverUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The UI is touched only when the task is not cancelled; type 16 starts the bar at 50
        // because sendProgressBroadcast maps its upload into 50 to 100.
        if (!isCancelled() && holder != null) {
            holder.uploadProgress.setVisibility(View.VISIBLE);
            if  (message.getType2() != 16) { // we repost the end of progress
                holder.uploadProgress.setProgress(0);
            }
            else{
                holder.uploadProgress.setProgress(50);
            }
            if (holder.retryButton != null) {
                holder.retryButton.setVisibility(View.GONE);
            }
            if (holder.bubbleIcon != null) {
                holder.bubbleIcon.setVisibility(View.VISIBLE);
            }
            if (holder.playPauseButton != null) {
                holder.playPauseButton.setVisibility(View.GONE);
            }
        } else if (!isCancelled() && holderAlt != null) {
            holderAlt.progressBar.setVisibility(View.VISIBLE);
            if  (message.getType2() != 16) { // we repost the end of progress
                holderAlt.progressBar.setProgress(0);
            }
            else{
                holderAlt.progressBar.setProgress(50);
            }
            if (holderAlt.viewButton != null) {
                holderAlt.viewButton.setVisibility(View.GONE);
            }
            if (holderAlt.cancelProgress != null) {
                holderAlt.cancelProgress.setVisibility(View.VISIBLE);
            }
            if (holderAlt.playButton != null) {
                holderAlt.playButton.setVisibility(View.GONE);
            }
        }

        // ✅ UPLOADING (DB only)
        if (!isCancelled()) {
            // doInBackground later checks that the version is still 4 before it chooses version 5
            // on a connection error.
            message.setVersion(4);
            VivaAppManager.getInstance(context).updateMessage(message);
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        boolean hasError = true;

        // The regex matches one backslash, so a body "photo.jpg\abc" splits into "photo.jpg" and
        // "abc"; two or more parts lets the server check run.
        String[] mId = message.getBody().split("[\\\\]");
        // Any exception below, including from the existence check or URL building, reaches the
        // outer catch and sets version 3; the finally still saves the message after the early
        // returns.
        try {
        if (mId.length > 1) {
            // we add the file and file path to the same attribute
            String fileName = "";
            // For type 42 the first part is a full path, so only its last segment is sent as the
            // name.
            if (message.getType2() == 42) {
                File file = new File(mId[0]);
                fileName = file.getName();
            } else {
                fileName = mId[0];
            }

            OkHttpClient clientx = new OkHttpClient();
            // Check if the file already exists on server
            String urlVId = serverUrl + ("/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CM&REQUESTED=" + mId[1] + "/" + Uri.encode(fileName));
            URL urlV = new URL(urlVId);
            Request requestCheck = new Request.Builder()
                    .url(urlV)
                    .build();

            final Response responseCheck = clientx.newCall(requestCheck).execute();


            // If the check request is not successful, the body keeps both parts and the upload
            // continues with it.
            if (responseCheck.isSuccessful()) {
                String myResponse = responseCheck.body().string();
                // Only a reply equal to "true", ignoring case, counts as present; that path
                // reaches finishUpload with filePath still null. Any other reply strips the id
                // from the body, saves it and uploads.
                if (Boolean.parseBoolean(myResponse)) {
                    // Server already has the file -> treat as uploaded OK
                    setStatus(2); // ✅ 2
                    return true;
                } else {
                    //we need to continue upload
                    //we replace the mid with the first value only
                    message.setBody(mId[0]);
                    VivaAppManager.getInstance(context).updateMessage(message);
                }
            }
        }

        String localFilePath;

        // For type 42 a body already under external storage or on an external SD path is used as
        // is; every other body goes through getPathForType.
        if (message.getType2() == 42) {
            // Special handling for files - check if already local, otherwise use getPathForType
            String filePathTemp = message.getBody();

            // Check if it's already a valid local path
            boolean isLocalPath = filePathTemp.contains(Environment.getExternalStorageDirectory().getAbsolutePath())
                    || AppUtils.isExternalSdPath(filePathTemp);

            if (isLocalPath) {
                // ✅ Already local - use directly
                localFilePath = filePathTemp;
            } else {
                // ⚠️ Not local - use getPathForType
                localFilePath = VivaAppManager.getInstance(context).getPathForType(
                        message.getBody(), message.getType2());
            }
        } else {
            // Other types - use getPathForType
            localFilePath = VivaAppManager.getInstance(context).getPathForType(
                    message.getBody(), message.getType2());
        }

        if (localFilePath.startsWith("file:///")) {
            localFilePath = localFilePath.substring(7);
        }

        filePath = localFilePath;
        File file = new File(localFilePath);
        // A missing file fails at once with version 3 and no upload call.
        if (!file.exists()) {
            setStatus(3); // ✅ 3
            return false;
        }
        fileSize = file.length();

        String fileName = file.getName();

        // Build upload URL with all required parameters
        String fullUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD"
                + "&COMMAND_ID=M"
                + "&TERMINAL_SERIAL=" + AppPreferences.getTerminalSerial(context)
                + "&fileType=" + message.getType2()
                + "&SENT=" + Uri.encode(fileName)
                + "&SENT_FILE_SIZE=" + fileSize;

        //append the client id, either the current user id or the message's parent id
        if (message.getState().equals("3")) { // state 3
            fullUrl = fullUrl + "&CLIENT_ID=" + message.getParentId();
        } else {
            fullUrl = fullUrl + "&CLIENT_ID=" + AppPreferences.getClientId(context);
        }

        Request request = new Request.Builder()
                .url(fullUrl)
                .post(new ProgressRequestBody(file, "application/octet-stream", new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                        if (!isCancelled()) {
                            // The product is computed as a long before the cast, so 100 times a
                            // large byte count does not overflow; 2,500 of 10,000 bytes gives 25.
                            // The value goes straight to the broadcast, not through
                            // publishProgress.
                            int progress = (int) ((100 * bytesWritten) / fileSize);
                            sendProgressBroadcast(progress);
                        } else {
                            // After cancellation, each further progress callback aborts the
                            // in-flight call from inside the write.
                            if (call != null && !call.isCanceled()) {
                                call.cancel(); // Stops the network request
                            }
                        }
                    }
                })).build();

        // Build OkHttp client with timeouts
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each limit defaults to 20 seconds; types 5 and 64 raise connect and read to 30 seconds
        // and leave write at 20.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        if (message.getType2() == 5 ||
                message.getType2() == 64) {
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
        }

            OkHttpClient client = builder.build();
            Response response = null;

            // The upload is tried only when online and not roaming. Otherwise, after a 1.5 second
            // pause, the message gets version 5, or 3 if cancelled or interrupted meanwhile.
            if (AppUtils.isOnlineNotRoaming(context)) {

                int maxAttempts = 3;
                boolean isConnectionError = false;

                // At most three calls are made, stopping at the first successful response or on
                // cancellation. A call that throws is followed by a 750 ms pause unless it was the
                // last; an unsuccessful HTTP response retries at once.
                for (int attemptCount = 0; attemptCount < maxAttempts
                        && (response == null || !response.isSuccessful())
                        && !isCancelled(); attemptCount++) {

                    try {
                        call = client.newCall(request);
                        response = call.execute();

                    } catch (Exception e) {

                        // Only an UnknownHostException or ConnectException on the third attempt
                        // counts as a connection error; if the last attempt fails some other way,
                        // the result is version 3 even after earlier connection errors.
                        if (attemptCount < maxAttempts - 1) {
                            // 🔁 small retry with delay (internal only)
                            try {
                                Thread.sleep(750L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if ((e instanceof UnknownHostException)
                                || (e instanceof ConnectException)) {
                            // mark connection issue on the last attempt
                            isConnectionError = true;
                        }

                        e.getMessage();
                        new StringBuilder().append(" error ").append(e.getMessage());
                    }
                }

                // ✅ AFTER all attempts → decide ONCE
                if (isConnectionError) {

                    // ❌ user cancelled or interrupted → FAILED
                    if (!isCancelled()
                            && !Thread.currentThread().isInterrupted()
                            && message.getVersion() == 4) {

                        // Version 5 needs the task not cancelled, the thread not interrupted and
                        // the version still 4 from onPreExecute; otherwise 3.
                        setStatus(5); // 🔁
                    } else {
                        setStatus(3); // ❌
                    }

                    hasError = true;

                } else {

                    // ✅ SUCCESS ONLY if response OK
                    if (!isCancelled()
                            && response != null
                            && response.isSuccessful()) {

                        // Success needs the last response to be 2xx; a 4xx or 5xx after three
                        // tries, or cancellation, ends in version 3.
                        hasError = false;
                        setStatus(2); // ✅
                    } else {

                        // ❌ NON-connection failure
                        hasError = true;
                        setStatus(3); // ❌
                    }
                }

            } else {
                try {
                    // An interrupt from cancel(true) ends this sleep in the catch below.
                    Thread.sleep(1500L);

                    if (!isCancelled()) {
                        setStatus(5); // 🔁
                    } else {
                        setStatus(3); // ❌ user cancelled
                    }

                } catch (Exception ignored) {
                    setStatus(3);
                }
            }




        } catch (Exception  e) {
            hasError = true;
            setStatus(3); // ❌ ALWAYS when internal crash occurs
        }
        finally {
            // Skipped once cancelled, because cancelUpload saves version 3 itself.
            if (!isCancelled()) {
                VivaAppManager.getInstance(context).updateMessage(message);
            }
        }
        return !hasError;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        setProgressUi(progress);
    }

        /**
         * AsyncTask calls this on the main thread only for a task that was not cancelled; a
         * cancelled task gets onCancelled instead and never reaches finishUpload.
         */
        @Override
    public void onPostExecute(Boolean result) {
        finishUpload(result);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Aborts a request still blocked in execute, which then throws inside the retry loop.
        if (call != null && !call.isCanceled()) {
            call.cancel(); // Stops the network request
        }
    }

    // Public method to cancel upload
    public void cancelUpload(boolean mayInterruptIfRunning) {

        // A second cancel does nothing. cancel returns false when the task already finished, and
        // then the message and activeTasks stay as they are.
        if (isCancelled()) {
            return;
        }

        if (cancel(mayInterruptIfRunning)) {

            // Change version
            message.setVersion(3);

            // Update DB
            VivaAppManager.getInstance(context).updateMessage(message);
            activeTasks.remove(message.getMessageId());
        }
    }
    // Public method to start upload
    public void start(Void... params) {
        // The shared thread pool lets several uploads run at once instead of queuing on
        // AsyncTask's serial default executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void finishUpload(Boolean result) {

        // -1 tells listeners that progress is over; negative values skip the type-16 remap.
        sendProgressBroadcast(-1);
        if (result) {

            // Delivery state 0 marks success and 6 failure; each result is saved, and the id
            // leaves or joins failedMessageIds.
            failedMessageIds.remove(message.getMessageId());
            message.setDeliveryState(0);
            VivaAppManager.getInstance(context).updateMessage(message);

            notifyService(message);

            // ✅ Save to MediaStore (gallery)
            if (!TextUtils.isEmpty(filePath)) {
                // A MediaStore entry is written only for types 5, 16 and 64, and only when a local
                // file was resolved, so a skipped upload adds nothing.
                switch (message.getType2()) {
                    case 5:
                    case 16:
                    case 64:
                        AppUtils.insertMediaStoreEntry(context, filePath, message.getType2());
                        break;
                }
            }

        } else {
            failedMessageIds.add(message.getMessageId());
            message.setDeliveryState(6);

            VivaAppManager.getInstance(context).updateMessage(message);
        }

        activeTasks.remove(message.getMessageId());
    }
    // ============================================
    // UI METHODS
    // ============================================
    public void setProgressUi(Integer... progress) {
        // Only the first value is read; it goes to the bar of whichever holder is set, then to the
        // broadcast.
        int val = progress[0];

        if (holder != null) {
            holder.uploadProgress.setProgress(val);

        } else if (holderAlt != null) {
            holderAlt.progressBar.setProgress(val);
        }

        sendProgressBroadcast(val);
    }

    /**
     * Synchronized because the upload's progress listener in doInBackground and the main-thread
     * callbacks both call it.
     */
    public final synchronized void sendProgressBroadcast(int val) {
        // type 16 reports its upload as the second half of the progress
        int broadcastVal = val;
        if (message.getType2() == 16 && val >= 0) {
            // Type 16 fills the upper half: 40 becomes 70 and 100 stays 100, while -1 passes
            // through.
            broadcastVal = 50 + val / 2;
        }

        Intent intent = new Intent();
        // Reuses the download progress action, so receivers of download progress also get upload
        // progress, keyed by conversation and message id.
        intent.setAction(FileDownloadTask.progressAction);
        intent.putExtra("CONTACT_ID", message.getConversationId());
        intent.putExtra("MESSAGE_ID", message.getMessageId());
        intent.putExtra("PROGRESS", broadcastVal);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        new StringBuilder().append("Progress: ").append(val);
        lastProgress=val;
    }

    // sends the last progress value again
    public void resendProgress() {
        // Replays the raw value, so the type-16 remap is applied once, not twice.
        sendProgressBroadcast(lastProgress);
    }


    /**
     * The parameter shadows the task's own message field; the broadcast at the end is sent every
     * time, with DirectReply set.
     */
    public final void notifyService(ChatMessage message) {

        Runnable notifier = new Runnable() {
            @Override
            public void run() {

                ClassFlagRegistry.setFlag(BackgroundMessengerService.class, true);
                Bundle extras = new Bundle();

                extras.putInt("ForegroundType", 0);

                AppUtils.startForegroundServiceSafely(
                        context,
                        BackgroundMessengerService.class,
                        extras,
                        false
                );
            }
        };

        // If the service is not running it is started: through the foreground helper on Android O
        // and later, with startService before that. If it is running, it is started again as
        // foreground only on O and later while the app is in the background.
        if (!ClipboardUtils.isServiceRunning(context, BackgroundMessengerService.class.getName())) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifier.run();
            } else {
                context.startService(
                        new Intent(context, BackgroundMessengerService.class)
                );
            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.isAppInForeground()) {
                notifier.run();
            }
        }

        Intent refreshActivity = new Intent(context.getString(R.string.broadcast_push));
        refreshActivity.putExtra("DirectReply", true);
        refreshActivity.putExtra("ChatMessage", message);

        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshActivity);
    }

    // ============================================
    // HELPER METHODS
    // ============================================

    public final void setStatus(int status) {

        // Ignored after cancellation so that no later step overwrites the version 3 saved by
        // cancelUpload.
        if (!isCancelled()) {
            message.setVersion(status);
        }

    }



}
