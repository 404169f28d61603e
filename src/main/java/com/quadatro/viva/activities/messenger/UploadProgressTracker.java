/*
 * Reports the progress of a media message being converted by watching its output file grow, with
 * at most one static ProgressPoller at a time. startTracking either starts a poller on a new
 * looper thread through TrackerStarter and TrackerThread, retunes the running poller for the same
 * message, or retries after 1250 ms. Installing a new poller makes the old one stop at its next
 * run. Each poll turns the file size into a value from 0 to 50 and broadcasts it locally, and
 * progressForId reads the latest value for the tracked id.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.data.ChatRepository;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.MediaFile;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.Message2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class UploadProgressTracker {
    private static ProgressPoller currentPoller;

    public static ProgressPoller getCurrentPoller() {
        return currentPoller;
    }

    public static ProgressPoller setCurrentPoller(ProgressPoller poller) {
        return currentPoller = poller;
    }

    public static int progressForId(long messageId) {
        // Returns 0 for any id other than the current poller's. It also returns 0 for a stopped
        // poller, because stopping sets its id to 0.
        return (currentPoller != null && currentPoller.getId() == messageId) ? currentPoller.getProgress() : 0;
    }

    public static void startTracking(Context context, long messageId, long intervalMs) {
        TrackerStarter starter = new TrackerStarter(messageId, context, intervalMs);
        // An id of 0 marks a poller that failed to build or has stopped, so the slot counts as
        // free.
        if (currentPoller == null || currentPoller.getId() == 0) {
            starter.run();
        } else if (currentPoller.getId() == messageId) {
            currentPoller.reconfigure(context, intervalMs);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            // Another message is being tracked. The starter runs again on the main thread after
            // 1250 ms and, if its message is still converting, replaces the current poller.
            handler.postDelayed(starter, 1250L);
        }
    }

    public static class ProgressPoller implements Runnable {
        /**
         * The local broadcast manager for progress intents; it is null once the poller stops or
         * fails.
         */
        private LocalBroadcastManager storage;
        private long id;
        private Handler handler;
        private long intervalMs;
        private ChatMessage message;
        /**
         * The time of the last observed growth in file size, which the 10-second stall check
         * measures from.
         */
        private long lastCheckTime;
        /**
         * Starts at -1 so that the first poll always counts as growth and sends a broadcast.
         */
        private long lastFileSize;
        /**
         * The expected final size in bytes.
         */
        private long approxSize;
        private int progressPercent;
        private File outputFile;

        public ProgressPoller(Context context, long messageId, long intervalMs) {
            try {
                storage = LocalBroadcastManager.getInstance(context.getApplicationContext());
                id = messageId;
                this.intervalMs = clampInterval(intervalMs);
                message = ChatRepository.getInstance(context).getMessageById(messageId);
                lastCheckTime = new Date().getTime();
                lastFileSize = -1L;
                if (message != null) {
                    MediaFile mediaFile = new MediaFile(message.getAuthor());
                    String estimatedSizeStr = mediaFile.getEstimatedSize();
                    // The estimated size is read as megabytes: "2.5" becomes 2,621,440 bytes.
                    approxSize = (long) (Double.parseDouble(estimatedSizeStr) * 1024.0 * 1024.0);
                    String body = message.getBody();
                    String path = VivaAppManager.getInstance(context).getPathForType(body, 16);
                    outputFile = new File(path);
                }
                progressPercent = 0;
                // The Handler binds to the calling thread's looper, which is TrackerThread's when
                // the poller is started that way, so every later poll runs on that thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    handler = new Handler(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.myLooper());
                }
            } catch (Exception e) {
                // On any failure the id becomes 0 and the fields become null, so the first run
                // stops at once.
                e.printStackTrace();
                storage = null;
                id = 0L;
                message = null;
                outputFile = null;
                handler = null;
            }
        }

        public long getId() {
            return id;
        }

        public int getProgress() {
            return progressPercent;
        }

        /**
         * The interval is clamped to 100..1000 ms, as in the constructor.
         */
        public void reconfigure(Context context, long intervalMs) {
            storage = LocalBroadcastManager.getInstance(context.getApplicationContext());
            this.intervalMs = clampInterval(intervalMs);
        }

        /**
         * Clamps a polling interval to 100..1000 ms: 50 becomes 100 and 5000 becomes 1000.
         */
        private static long clampInterval(long intervalMs) {
            return Math.max(100L, Math.min(intervalMs, 1000L));
        }

        @Override
        public void run() {
            boolean reschedule = false;
            try {
                ProgressPoller current = getCurrentPoller();
                // Polling continues only while this is still the current poller, every field was
                // built, the message is type 16 version 10, and MessengerMainActivity still
                // reports this message as converting.
                reschedule = current == this &&
                        storage != null &&
                        id > 0 &&
                        intervalMs >= 100L &&
                        intervalMs <= 1000L &&
                        message != null &&
                        approxSize > 0 &&
                        outputFile != null &&
                        handler != null &&
                        message.getType2() == 16 &&
                        message.getVersion() == 10 &&
                        MessengerMainActivity.convertingMessageId == id;

                if (reschedule) {
                    // Stop polling once the output file has not grown for 10 seconds
                    if (lastCheckTime != 0 && lastFileSize == outputFile.length()) {
                        reschedule = new Date().getTime() - lastCheckTime <= TimeUnit.SECONDS.toMillis(10L);
                    } else {
                        lastFileSize = outputFile.length();
                        lastCheckTime = new Date().getTime();
                        String progressLog = "CompressingSize: " + lastFileSize + ", ApproxSize: " + approxSize;
                        // Maps size onto 0 to 50: 1,310,720 of 2,621,440 bytes gives 25, and any
                        // size past approxSize is capped at 50.
                        long progressValue = lastFileSize * 50;
                        if (progressValue <= 0) {
                            progressPercent = 0;
                        } else {
                            long value = progressValue / approxSize;
                            if (value <= 50L) {
                                progressPercent = (int) value;
                            } else {
                                progressPercent = 50;
                            }
                        }
                        Intent intent = new Intent();
                        intent.setAction(FileDownloadTask.progressAction);
                        intent.putExtra("CONTACT_ID", message.getConversationId());
                        intent.putExtra("MESSAGE_ID", message.getMessageId());
                        intent.putExtra("PROGRESS", progressPercent);
                        storage.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends polling.
                reschedule = false;
            } finally {
                if (reschedule) {
                    handler.postDelayed(this, intervalMs);
                } else {
                    // Stopping clears the poller's state and sets its id to 0 so startTracking
                    // treats the slot as free. It also quits a looper other than the main one, so
                    // TrackerThread's loop returns and that thread ends.
                    Looper finalLooper;
                    if (handler != null) {
                        handler.removeCallbacks(null);
                        finalLooper = handler.getLooper();
                    } else {
                        finalLooper = Looper.myLooper();
                    }
                    storage = null;
                    id = 0L;
                    message = null;
                    outputFile = null;
                    if (finalLooper != Looper.getMainLooper() && finalLooper != null) {
                        finalLooper.quit();
                    }
                    handler = null;
                }
            }
        }
    }
}
