package com.quadatro.viva.globaltools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.quadatro.viva.R;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTrimmer {

    /** Context used for the progress dialog and string resources. */
    public final Context context;

    /** Main-thread handler for UI updates and callbacks. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Executor that performs trimming work off the main thread. */
    public ExecutorService executor = null;

    /** Absolute path of the source media file. */
    public String path;

    /** Requested start time, in seconds. */
    public Double startTime;

    /** Requested end time, in seconds. */
    public Double endTime;

    /**
     * Callback interface for trimming completion and failure events.
     */
    public interface TrimCallback {
        void onSuccess(File output);

        void onError(String message);
    }

    /**
     * Creates a new trimmer for the supplied Android context.
     *
     * @param context Context used for resources and UI.
     */
    public VideoTrimmer(Context context) {
        this.context = context;
    }

    /**
     * Creates a new trimmer instance.
     *
     * @param context Context used for resources and UI.
     * @return Chainable trimmer builder.
     */
    public static VideoTrimmer create(Context context) {
        return new VideoTrimmer(context);
    }

    /**
     * Sets the source file path and requested start/end times in seconds.
     *
     * @param path Source media path.
     * @param startTime Requested start time in seconds.
     * @param endTime Requested end time in seconds.
     * @return This trimmer for call chaining.
     */
    public VideoTrimmer configure(String path, double startTime, double endTime) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    /**
     * Starts trimming on a background thread and reports completion through the callback.
     *
     * @param callback Completion and error callback.
     * @param outputFile Optional output path. If empty, an output path is created next to the source.
     */
    public void trim(TrimCallback callback, String outputFile) {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until dismissDialog
        // runs. TrimTask posts dismissDialog on both the success path and the failure path.
        final ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.processing), true, false);
        // The executor is created on the first call and reused after that. It has a single thread,
        // so repeated trim calls run one after another in the order they were submitted.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("doShorten"));
        }
        final Runnable dismissDialog = new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        };

        executor.execute(new TrimTask(this, outputFile, dismissDialog, callback));
    }

    /**
     * Moves a requested time to the nearest sync point of the track.
     *
     * @param path Media file path.
     * @param track Track containing sync sample metadata.
     * @param targetTime Requested time in seconds.
     * @param findFirst True to return the following sync point. False to return the previous sync point.
     * @return Nearest sync time in seconds.
     */
    public static double findCorrectedTime(String path, Track track, double targetTime, boolean findFirst){
        return findSyncTime(path, track, targetTime, findFirst);
    }

    /**
     * Finds the sync point before or after a requested time.
     *
     * @param path Media file path.
     * @param track Track containing sync sample metadata.
     * @param targetIn Requested time in seconds.
     * @param next True to return the first sync time after targetIn. False to return the previous sync time.
     * @return Nearest sync time in seconds.
     */
    public static double findSyncTime(String path, Track track, double targetIn, boolean next){
        // The returned array must not be empty, because the fallback that returns the last element
        // would then throw ArrayIndexOutOfBoundsException.
        double[] timeOfSyncSamples = computeSampleTimes(path, track);

        // Starting at 0 means a target earlier than the first sync time rounds down to 0.
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            // The comparison is strict. With sync times [0, 2, 4], a target of 2 gives 4 when next
            // is true and 2 when it is false, and a target of 3 gives 4 or 2.
            if (timeOfSyncSample > targetIn) {
                if (next){
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        // A target at or after the last sync time returns that last time in both directions.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * Reads a media file and returns the sync-sample times of the first track that has sync samples.
     *
     * @param path Media file path.
     * @return Sync-sample times in seconds, or null if no track has sync samples or reading fails.
     */
    public static double[] getSyncTimes(String path){
        try {
            // Any Throwable, including read failures, is reported and turned into a null result.
            Movie m = MovieCreator.build(path);
            for (Track track : m.getTracks()) {
                // Only the first track with sync samples is used, and later tracks are ignored.
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    return computeSampleTimes(path, track);
                }
            }
            return null;
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Calculates timestamps for every sync sample in a track. A time of 0 is put in front when the
     * first sync sample starts after 0.04 s, and the file duration is appended when the last sync
     * sample lies more than 0.04 s before it.
     *
     * @param path Media file path.
     * @param track Track containing sync sample metadata.
     * @return Sync-sample times in seconds.
     */
    public static double[] computeSampleTimes(String path, Track track) {
        // There is one slot per sync sample, found with binarySearch, so getSyncSamples must be
        // sorted in ascending order.
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(),currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            // A sample's time is the sum of the durations of all earlier samples. With timescale
            // 30000 and durations of 1001, sample 31 starts at 30 * 1001 / 30000 = 1.001 s.
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;
        }
        // Padding is applied only when the track has sync samples. An empty array is returned
        // unchanged.
        if (timeOfSyncSamples.length>0) {
            MediaFile videoFile = new MediaFile(path);
            // file duration in seconds
            double endDiff = videoFile.getDuration() / 1000.0;
            ArrayList<Double> timeList = new ArrayList<Double>();
            // The tolerance is 0.04 s. A first sync time of 0.5 s gets 0.0 placed in front, while
            // 0.03 s does not.
            if (timeOfSyncSamples[0] > 0.04)
            {
                timeList.add(0.0);
            }
            for(double val:timeOfSyncSamples)
            {
                timeList.add(val);
            }
            // With a 10.0 s file, a last sync time of 9.9 s gets 10.0 appended, while 9.97 s does
            // not.
            if(timeOfSyncSamples[timeOfSyncSamples.length-1] < endDiff-0.04)
            {
                timeList.add(endDiff);

            }
            // The array is rebuilt only when padding added an entry. Otherwise the original array
            // is returned.
            if(timeOfSyncSamples.length<timeList.size()){
                timeOfSyncSamples=new double[timeList.size()];
                for(int i=0;i<timeList.size();i++)
                {
                    timeOfSyncSamples[i]=timeList.get(i);
                }
            }
        }

        return timeOfSyncSamples;
    }

}
