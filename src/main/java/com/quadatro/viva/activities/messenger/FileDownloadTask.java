/*
 * Downloads a message's attached file to a local path on AsyncTask's thread pool and records the
 * outcome on the message through setVersion and VivaAppManager.updateMessage. start runs
 * onPreExecute on the calling thread, which sets version 4, and downloadInBackground then runs on
 * a worker that retries the request up to three times and broadcasts the byte count as progress.
 * onPostExecute hands over to onDownloadFinished, which updates the static runningTasks map and
 * the finishedMessageIds set, adds media to the store and calls the callback. Both static
 * collections are keyed by message id and shared by all tasks. cancelTransfer stops the task, and
 * onCancelled aborts the HTTP call.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.ChatMessage;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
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

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Keyed by message id; filled by whoever starts a task, and entries are removed in
     * onDownloadFinished or cancelTransfer.
     */
    public static final HashMap<Long, FileDownloadTask> runningTasks = new HashMap<>();
    /**
     * Holds the ids of messages whose latest download returned false; a later success removes the
     * id again.
     */
    public static final Set<Long> finishedMessageIds = new HashSet<>();
    public static String progressAction = "com.quadatro.viva.progress_update";
    public Context context;
    public MessageListAdapter.ChatViewHolder transferListener;
    public ChatMessage message;
    public DownloadCallback callback;
    public String localPath;
    /**
     * The content length is cut to int and is -1 when the server sends no length.
     */
    public int totalBytes;
    public AudioMessageViewHolder holder;
    /**
     * Keeps the last value broadcast, so republishProgress can send it again.
     */
    public int lastProgress = 0;
    public OkHttpClient httpClient;
    public Call activeCall;
    public Response response = null;
    public String sourceUrl;

    public FileDownloadTask(Context context, AudioMessageViewHolder holder, ChatMessage message) {
        this.holder = holder;
        this.message = message;
        this.context = context;
    }

    public FileDownloadTask(Context context, ChatMessage message) {
        this.message = message;
        this.context = context;
    }

    public FileDownloadTask(Context context, MessageListAdapter.ChatViewHolder transferListener, ChatMessage message) {
        this.transferListener = transferListener;
        this.message = message;
        this.context = context;
    }

    public Boolean downloadInBackground(String... params) {
        try {
            boolean success = false;
            localPath = params[0];
            sourceUrl = params[1];
            // the body holds the file path and the sender id, separated by a backslash
            var split = message.getBody().split("[\\\\]");
            // Example: body "a.ogg\42" gives sender 42. A non-numeric id throws
            // NumberFormatException, which the outer catch turns into version 3.
            var senderId = split.length > 1 ? split[1] : params[2];
            var file = new File(localPath);
            var baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain()
                    + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL=" + AppPreferences.getTerminalSerial(context) + "&REQUESTED=" + Uri.encode(file.getName()) + "&SENDER_ID=" + Math.abs(Long.valueOf(senderId));
            // A message in state "3" sends its parent id as CLIENT_ID; every other state sends
            // this device's client id.
            if (message.getState().equals("3")) {
                baseUrl = baseUrl + "&CLIENT_ID=" + message.getParentId();
            } else {
                baseUrl = baseUrl + "&CLIENT_ID=" + AppPreferences.getClientId(context);
            }
            var url = new URL(baseUrl);
            httpClient = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
            var request = new Request.Builder().url(url).build();
            boolean isOnline = AppUtils.isOnlineNotRoaming(context);
            if (isOnline) {
                boolean isNetworkError = false;
                // At most three execute calls. The loop stops early once a successful response
                // exists or the task is cancelled, and an earlier unsuccessful response is closed
                // before the next call. A non-2xx response is retried at once with no sleep.
                for (int i = 0; i < 3; i++) {
                    try {
                        if (response != null && response.isSuccessful() || isCancelled()) {
                            break;
                        }
                        if (response != null) {
                            response.close();
                        }
                        activeCall = httpClient.newCall(request);
                        response = activeCall.execute();
                    } catch (Exception e) {
                        // earlier attempts wait before retrying; only the last one checks for a network error
                        if (i >= 2) {
                            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                                isNetworkError = true;
                            }
                        } else {
                            try {
                                Thread.sleep(750);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        new StringBuilder().append(" error ").append(e.getMessage());
                    }
                }
                if (isNetworkError) {
                    // Sets version 5 only while the task is still running and the version is still
                    // the 4 set in onPreExecute; otherwise sets 3. After a cancel, updateStatus
                    // changes nothing.
                    if (!isCancelled() && !Thread.currentThread().isInterrupted() && message.getVersion() == 4) {
                        updateStatus(5);
                    } else {
                        updateStatus(3);
                    }
                } else if ((response != null && response.code() == 200) && (message.getTtl() == 0 || (message.getType2() == 46) || (message.getType2() == 6) || (Math.abs(response.body().contentLength() - message.getTtl()) <= 10))) {
                    var input = response.body().byteStream();
                    var output = new FileOutputStream(params[0]);
                    var data = new byte[1024];
                    totalBytes = (int) response.body().contentLength();
                    long total = 0;
                    boolean reachedEnd = false;
                    try {
                        // The loop ends at end of stream, which sets reachedEnd, or after a chunk
                        // once the task has been cancelled; the cancel path closes the streams,
                        // keeps the partial file and returns false.
                        do {
                            int count = input.read(data);
                            if (count == -1) {
                                reachedEnd = true;
                                break;
                            }
                            total += count;
                            publishProgress((int) total);
                            output.write(data, 0, count);
                        } while (!isCancelled());
                        if (!reachedEnd) {
                            AppUtils.closeQuietly(output);
                            AppUtils.closeQuietly(input);
                            updateStatus(3);
                            return false;
                        }
                    } catch (Exception e) {
                        AppUtils.closeQuietly(output);
                        AppUtils.closeQuietly(input);
                        try {
                            Thread.sleep(1500);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        boolean shouldRetry = !isCancelled() && !Thread.currentThread().isInterrupted();
                        // True when isOnlineNotRoaming reports false; version 5 is chosen only
                        // then, and only if the task is neither cancelled nor interrupted and the
                        // version is still 4.
                        boolean isConnected = !AppUtils.isOnlineNotRoaming(context);
                        if (shouldRetry && isConnected && (message.getVersion() == 4)) {
                            success = true;
                        }
                        if (success) {
                            updateStatus(5);
                        } else {
                            updateStatus(3);
                        }
                        return false;
                    }
                    output.flush();
                    AppUtils.closeQuietly(output);
                    AppUtils.closeQuietly(input);
                    // A 200 response with zero bytes still ends with version 3 and a false result.
                    if (total > 0) {
                        updateStatus(2);
                        success = true;
                    } else {
                        updateStatus(3);
                    }
                } else {
                    if (response != null) {
                        response.close();
                    }
                    updateStatus(3);
                }
            } else {
                // With no usable network, the task waits 1500 ms and then sets version 5 unless it
                // was cancelled; an interrupt during the sleep sets 3.
                try {
                    Thread.sleep(1500);
                    if (!isCancelled()) {
                        updateStatus(5);
                    } else {
                        updateStatus(3);
                    }
                } catch (Exception e) {
                    updateStatus(3);
                    return false;
                }
            }
            return success;
        } catch (Exception e) {
            updateStatus(3);
            return false;
        } finally {
            // Saves the message unless the task was cancelled; cancelTransfer saves it itself in
            // that case.
            if (!isCancelled()) {
                VivaAppManager.getInstance(context).updateMessage(message);
            }
        }
    }

    public void cancelTransfer(boolean force) {
        // cancel returns false if the task has already finished, and then nothing changes; only
        // the first successful cancel sets version 3, saves the message and removes the task from
        // the map.
        if (!isCancelled() && cancel(force)) {
            message.setVersion(3);
            VivaAppManager.getInstance(context).updateMessage(message);
            runningTasks.remove(message.getMessageId());
        }
    }

    public void start(String... params) {
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of waiting on
        // AsyncTask's serial default executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void onDownloadFinished(Boolean result) {
        // -1 is broadcast as the final progress value, after any byte counts.
        publishProgress(-1);
        if (!result) {
            // The 404 toast relies on the response kept from the last attempt, so it is shown only
            // when that attempt returned 404.
            if (response != null && response.code() == 404) {
                Toast.makeText(context, context.getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
            }
            finishedMessageIds.add(Long.valueOf(message.getMessageId()));
        } else {
            finishedMessageIds.remove(Long.valueOf(message.getMessageId()));
            int type2 = message.getType2();
            // Only types 5, 16 and 64 are added to the media store.
            if (type2 == 5 || type2 == 16 || type2 == 64) {
                AppUtils.insertMediaStoreEntry(context, localPath, message.getType2());
            }
        }
        runningTasks.remove(Long.valueOf(message.getMessageId()));
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        return downloadInBackground(params);
    }

    public void onProgress(Integer... params) {
        publishProgress(params[0]);
    }

    /**
     * This int overload sends the broadcast directly from whichever thread calls it, the worker
     * during the read loop and the main thread in onDownloadFinished, so it is synchronized.
     */
    public final synchronized void publishProgress(int progress) {
        var intent = new Intent();
        intent.setAction(progressAction);
        intent.putExtra("CONTACT_ID", message.getConversationId());
        intent.putExtra("MESSAGE_ID", message.getMessageId());
        intent.putExtra("PROGRESS", progress);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        lastProgress = progress;
    }

    public void republishProgress() {
        publishProgress(lastProgress);
    }

    public final void updateStatus(int status) {
        // Once the task is cancelled, status changes are ignored, so the version 3 set by
        // cancelTransfer stays.
        if (!isCancelled()) {
            message.setVersion(status);
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Aborts a blocking execute so the worker does not wait out the 20 s timeout. AsyncTask
        // calls onCancelled instead of onPostExecute, so onDownloadFinished and the callback do
        // not run after a cancel.
        if (activeCall != null && !activeCall.isCanceled()) {
            activeCall.cancel();
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        onDownloadFinished(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            // Version 4 is set before the worker starts; the failure branches check for this value
            // when choosing version 5.
            message.setVersion(4);
            VivaAppManager.getInstance(context).updateMessage(message);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        onProgress(values);
    }
}
