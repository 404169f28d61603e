package com.quadatro.viva.globaltools;

import android.text.TextUtils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.quadatro.viva.R;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the MP4 trim operation on a background executor thread.
 */
public class TrimTask implements Runnable {

    /** Owning trimmer that supplies input times and UI helpers. */
    public final VideoTrimmer videoTrimmer;

    /** Optional caller-requested output path. */
    public final String requestedPath;

    /** Dialog dismissal callback posted to the main thread. */
    public final Runnable dismissDialog;

    /** Completion and error callback. */
    public final VideoTrimmer.TrimCallback callback;

    /** Final output file path written by the task. */
    public String outputPath;

    /**
     * Creates the trim task.
     *
     * @param videoTrimmer Owning trimmer.
     * @param requestedPath Optional output path.
     * @param dismissDialog Dialog dismissal runnable.
     * @param callback Completion and error callback.
     */
    public TrimTask(VideoTrimmer videoTrimmer, String requestedPath, Runnable dismissDialog, VideoTrimmer.TrimCallback callback) {
        this.videoTrimmer = videoTrimmer;
        this.requestedPath = requestedPath;
        this.dismissDialog = dismissDialog;
        this.callback = callback;
    }

    /**
     * Executes the trim operation and posts the result back to the callback.
     */
    @Override
    public void run() {
        try {
            // Checks run in the order path, start, end, so the first missing value decides the
            // error message.
            if (TextUtils.isEmpty(videoTrimmer.path)) {
                throw new Exception(videoTrimmer.context.getString(R.string.must_specify_file_path));
            } else if (videoTrimmer.startTime == null) {
                throw new Exception(videoTrimmer.context.getString(R.string.must_specify_start_time));
            } else if (videoTrimmer.endTime == null) {
                throw new Exception(videoTrimmer.context.getString(R.string.must_specify_end_time));
            }

            Movie movie = MovieCreator.build(videoTrimmer.path);

            List<Track> tracks = movie.getTracks();
            // The movie is emptied so that each track can be re-added in trimmed form, keeping the
            // original track order.
            movie.setTracks(new LinkedList<Track>());

            boolean timeCorrected = false;

            // Cut only on sync frames (I-frames): the start and end times are moved to the
            // sync samples of the one track that has them.

            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    // A second track with sync samples aborts the trim, so both times are snapped
                    // against a single track only.
                    if (timeCorrected) {
                        throw new Exception(videoTrimmer.context.getString(R.string.start_time_already_corrected_by_another_track));
                    }
                    // The start is snapped back and the end forward, so the kept range covers the
                    // request. With sync times [0, 2, 4], a request of 1 to 3 becomes 0 to 4.
                    videoTrimmer.startTime = VideoTrimmer.findCorrectedTime(videoTrimmer.path, track, videoTrimmer.startTime, false);
                    videoTrimmer.endTime = VideoTrimmer.findCorrectedTime(videoTrimmer.path, track, videoTrimmer.endTime, true);
                    timeCorrected = true;
                }
            }

            for (Track track : tracks) {
                // Sample indices here are 0-based and are reset for each track.
                long currentSample = 0;
                double currentTime = 0;
                long startSample = -1;
                long endSample = -1;

                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];
                    // This keeps the last sample starting at or before the start time. If the
                    // track has no samples, both indices stay -1.
                    if (currentTime <= videoTrimmer.startTime) {
                        // current sample is not after the new start time
                        startSample = currentSample;
                    }
                    // The loop stops at the first sample that starts after the end time.
                    if (currentTime <= videoTrimmer.endTime) {
                        // current sample is not after the new end time
                        endSample = currentSample;
                    } else {
                        // current sample is after the end of the cropped video
                        break;
                    }
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                movie.addTrack(new CroppedTrack(track, startSample, endSample));
            }

            Container out = new DefaultMp4Builder().build(movie);

            if (!TextUtils.isEmpty(requestedPath)) {
                outputPath = requestedPath;
            } else {
                // The default output is TMP_<epoch millis>.mp4, placed in the source file's
                // directory.
                outputPath = new File(videoTrimmer.path).getParent() + "/TMP_" + new Date().getTime() + ".mp4";
            }
            FileOutputStream fos = new FileOutputStream(outputPath);
            FileChannel fc = fos.getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
                fos.close();
            }

            // Both runnables are posted to the same main-thread handler, so the dialog is
            // dismissed before onSuccess runs.
            videoTrimmer.mainHandler.post(dismissDialog);
            if (callback != null) {
                videoTrimmer.mainHandler.post(new SuccessNotifier(this));
            }
        } catch (Exception e) {
            // Any partly written output is removed. outputPath is still null if the failure
            // happened before a path was chosen.
            AppUtils.deleteFileAt(outputPath);
            videoTrimmer.mainHandler.post(dismissDialog);
            if (callback != null) {
                videoTrimmer.mainHandler.post(new ErrorNotifier(this, e));
            }
            e.printStackTrace();
        }
    }
}
