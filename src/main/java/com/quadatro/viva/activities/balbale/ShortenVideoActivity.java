/*
 * Screen for picking a sub-range of a video and returning it as a file path in the result intent.
 * onCreate reads the source path and limits from the intent and sets up the player; onStart starts
 * KeyFrameLoader, whose helpers fill the key frame arrays and attach the seekbar listener. Ranges
 * are snapped to key frames and checked by isAllowed, adjustMaxHandle and adjustMinHandle, which
 * run on workers and apply values through applyRunnable. Accepting either cuts the range with
 * VideoTrimmer or keeps the whole file, then trimAndReturn or returnCameraVideo copies, moves or
 * compresses it.
 */
package com.quadatro.viva.activities.balbale;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.RangeSeekBar;
import com.quadatro.viva.customcontrols.SquareImageView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MediaFileInfo;
import com.quadatro.viva.globaltools.MediaHelper;
import com.quadatro.viva.globaltools.VideoTrimmer;
import com.quadatro.viva.objects.NamedItem;

import androidx.core.content.ContextCompat;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import transcode.FormatStrategies;

import dialog.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ShortenVideoActivity extends BaseActivity {

    /**
     * Selects which limits isAllowed checks: MIN only the minimum duration, MAX the size and
     * maximum duration, ALL all three.
     */
    public enum TrimMode {
        MIN, MAX, ALL
    }

    /**
     * Limits in megabytes and seconds, each replaced by its intent extra when present; a value of
     * zero or less turns that check off in isAllowed.
     */
    public float maxSizeMB = 65.85f;
    public float maxDurationSec = 305;
    public float minDurationSec = 3;
    /**
     * When true and MediaFileInfo reports an MP4, trimAndReturn compresses the output instead of
     * copying or moving it.
     */
    public boolean compressIfNeeded = true;
    public boolean fromCamera = false;

    /**
     * Extensions accepted by isSupportedType, compared without case; the supportedVideoTypes extra
     * replaces this list.
     */
    public String[] supportedTypes = new String[]{"mp4", "3gp"};

    public ImageView currentFrameView, playButton, blackoutMinView, blackoutMaxView;
    public ProgressBar loadingProgress;
    public TextView approxSizeText, trimDurationText;
    public LinearLayout videoFramesLayout, frameImagesLayout, bottomLayout;
    public FrameLayout videoLayout;
    public RelativeLayout parentLayout;

    /**
     * initialMin and initialMax hold the full range in seconds. selectedMin and selectedMax are
     * working values that the handle adjusters test before applyRunnable copies them to the
     * seekbar.
     */
    public float initialMin, initialMax, selectedMin, selectedMax, selectedDuration, approxSizeMB;
    /**
     * rawKeyFrameTimes holds the times as read from the file and gives the cut points;
     * keyFrameTimes is the same list rounded to two decimals for the seekbar and the searches.
     */
    public double rawKeyFrameTimes[], keyFrameTimes[];

    /**
     * Indexes into keyFrameTimes for the two range ends; -1 means not snapped yet, which the
     * accept handler reads as the first or the last key frame.
     */
    public int minIndex = -1;
    public int maxIndex = -1;

    public boolean acceptPending = false;
    /**
     * Set in onCreate so that onStart starts key frame loading only once, not on every restart.
     */
    public boolean keyFrameLoadPending = false;
    public RangeSeekBar rangeSeekBar;
    public VideoView videoView;
    public Bitmap thumbnail;
    /**
     * Debounces taps on the video; it is cleared 300 ms after each handled tap.
     */
    public boolean touchBusy = false;
    public boolean playbackFinished = false;
    public boolean pausedByUser;
    /**
     * volatile because the monitor loop compares its own thread with this field; setting it to
     * null or to a newer thread ends the older loop.
     */
    private volatile Thread playbackMonitor;
    /**
     * Latest worker for each kind of job. A new blackout or preview job interrupts the one before
     * it, while a running strip job makes a new strip request return early.
     */
    public Thread blackoutThread, previewThread, frameStripThread;
    /**
     * Inner width in pixels of the frame strip, set by LayoutListener and read by timeToPixel.
     */
    public int timelineWidth;
    /**
     * releaseVideoPath, when the intent names an existing file, becomes the output path in
     * resolveOutputPath.
     */
    public String videoPath, releaseVideoPath;

    public MediaFileInfo videoInfo;
    public androidx.appcompat.app.ActionBar actionBar;

    public EditText captionInput;
    public boolean captionEnabled = false;

    /**
     * A tap on the video toggles between pause and play, and a click on the seekbar stops
     * playback.
     */
    private void bindPlayerListeners() {
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchBusy) {
                    touchBusy = true;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        pausedByUser = true;
                        // Clearing the field ends the running monitor, which checks it on each
                        // pass.
                        playbackMonitor = null;
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        playbackFinished = false;
                        // After a user pause, play resumes where it stopped; otherwise it starts
                        // from the selected min, e.g. a min of 2.5 s seeks to 2500 ms.
                        if (pausedByUser) {
                            videoView.seekTo(videoView.getCurrentPosition());
                        } else {
                            videoView.seekTo((int) ((float) rangeSeekBar.getSelectedMinValue() * 1000));
                        }
                        videoView.start();
                        // Each start creates a new monitor thread, which ends once
                        // playbackFinished becomes true or a newer monitor replaces it.
                        startPlaybackMonitor();
                    }
                    // Ignore further taps for a short while.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touchBusy = false;
                        }
                    }, 300);
                }
                return true;
            }
        });

        rangeSeekBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    // Stop playing if the user interacts with the seekbar.
                    videoView.stopPlayback();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the given string resource; with finishActivityAccept, the
     * OK button calls onBackPressed. Nothing is shown once the activity is finishing.
     */
    public final void showMessage(final int resourceId, final boolean finishActivityAccept) {
        if (!isFinishing()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    DialogInterface.OnClickListener okAction = null;
                    if (finishActivityAccept)
                        okAction = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onBackPressed();
                            }
                        };

                    new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(ShortenVideoActivity.this, android.R.style.Theme_Dialog))
                            .setMessage(resourceId)
                            .setPositiveButton(android.R.string.yes, okAction)
                            .setCancelable(false)
                            .show();
                }
            };

            // Runs the task directly on the main thread, and posts it otherwise, since the dialog
            // must be built on the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper())
                task.run();
            else
                runOnUiThread(task);
        }
    }

    /**
     * Delivers mediaPath as the result. A background thread moves, copies or compresses it to the
     * path from resolveOutputPath, then the activity finishes with videoFilePath, plus
     * videoCaption when a caption was typed. The method returns as soon as that thread starts.
     */
    public final synchronized void trimAndReturn(final String mediaPath) {
        MediaFileInfo convertFileInfo = new MediaFileInfo(mediaPath);
        // samePath means the source is the original video, which is copied and never deleted; any
        // other path is a temporary cut result that is moved or removed afterwards.
        final boolean samePath = mediaPath.equalsIgnoreCase(videoPath);
        // Compression is used only when it is allowed and the file is an MP4; otherwise a plain
        // processing dialog is shown and the file is copied or moved.
        final boolean mustCompress = compressIfNeeded &&
                convertFileInfo.isMp4();
        final MediaFileInfo convertingInfo = convertFileInfo;

        final String patchMediaPath = resolveOutputPath(mediaPath, true);
        CustomProgressDialog pDialog;

        if (!mustCompress) {
            pDialog = CustomProgressDialog.showProcessing(ShortenVideoActivity.this, null, getString(R.string.processing), true, false);
        } else {
            pDialog = null;
            try {
                pDialog = new CustomProgressDialog(ShortenVideoActivity.this);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                Drawable drawable = ContextCompat.getDrawable(ShortenVideoActivity.this, R.drawable.progress_circle);
                pDialog.setProgressDrawable(drawable);
                pDialog.setProgressNumberFormat(null);
                pDialog.setProgressPercentFormat(null);
                pDialog.setCancelable(false);
                // Progress runs from 0 to 1000, i.e. tenths of a percent; the dialog's own number
                // and percent labels are hidden below.
                pDialog.setMax(1000);
                pDialog.setSecondaryProgress(1000);
                pDialog.show();

                View progressBar = pDialog.getProgressView();
                View progressLabel = pDialog.getPercentView();
                View labelsSeparator = pDialog.getNumberView();

                if (progressLabel != null) progressLabel.setVisibility(View.GONE);
                if (labelsSeparator != null) labelsSeparator.setVisibility(View.GONE);
                if (progressBar == null)
                    progressBar = (ProgressBar) pDialog.findViewById(android.R.id.progress);
                // Without a progress view, control passes to the catch block, which swaps the
                // styled dialog for the simple compressing dialog.
                if (progressBar == null) throw new Exception("Can't access progress!!");

                RelativeLayout.LayoutParams pLayout = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                pLayout.height = AppUtils.dpToPx(ShortenVideoActivity.this, 52.5f);
                pLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // A value of 0 removes the rule and -1 (RelativeLayout.TRUE) sets it, so the bar
                // moves from centered to left-aligned and vertically centered.
                pLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                pLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                pLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                progressBar.invalidate();
                final ViewGroup.MarginLayoutParams mlp =
                        (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
                mlp.setMargins(0, 0, AppUtils.dpToPx(ShortenVideoActivity.this, 20), 0);
                progressBar.requestLayout();

                // Adds a compressing label to the right of the bar and pads the dialog around
                // both.
                TextView compressLabel = new TextView(ShortenVideoActivity.this);
                compressLabel.setTextSize(14);
                compressLabel.setText(R.string.compressing);
                RelativeLayout.LayoutParams llayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llayout.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
                llayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                compressLabel.setLayoutParams(llayout);
                RelativeLayout layoutParent = (RelativeLayout) progressBar.getParent();
                int dialogPadHoriz = AppUtils.dpToPx(ShortenVideoActivity.this, 24);
                int dialogPadVert = AppUtils.dpToPx(ShortenVideoActivity.this, 18);
                layoutParent.addView(compressLabel);
                layoutParent.setPadding(dialogPadHoriz, dialogPadVert, dialogPadHoriz, dialogPadVert);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();

                pDialog = CustomProgressDialog.showProcessing(ShortenVideoActivity.this, null, getString(R.string.compressing), true, false);
            }
        }
        // A final copy so the runnables below can use whichever dialog was created.
        final CustomProgressDialog dialog = pDialog;

        // Removes the source only when it is a temporary file, never the original video.
        final Runnable deleteTempFile = new Runnable() {
            @Override
            public void run() {
                if (!samePath) AppUtils.deleteFileAt(mediaPath);
            }
        };

        // Posted to the UI thread once the output is ready. If the activity is already finishing,
        // the result cannot be delivered, so both the output and the temporary source are deleted
        // instead.
        final Runnable finishActivityAccept = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("videoFilePath", patchMediaPath);
                    // The caption is trimmed and added only when it is not empty.
                    if (!TextUtils.isEmpty(captionInput.getText().toString().trim())) {
                        intent.putExtra("videoCaption", captionInput.getText().toString().trim());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.deleteFileAt(patchMediaPath);
                    deleteTempFile.run();
                }
            }
        };

        final Runnable copyCompressVideoFile = new Runnable() {
            @Override
            public void run() {
                try {
                    // Two compression routes. MediaHelper.convert is used when AppUtils reports
                    // that transcoding is needed, and its progress is estimated from the output
                    // file size. Otherwise MediaTranscoder runs, and its own progress callbacks
                    // drive the dialog.
                    if (AppUtils.needsTranscoding(convertingInfo.getPath())) {
                        Thread progressManager = new Thread(new Runnable() {
                            final File outFile = new File(patchMediaPath);
                            // Expected output in bytes; the estimate is parsed as megabytes, e.g.
                            // "2.5" gives 2,621,440 bytes.
                            final long expectedSize = (long) (Double.parseDouble(convertingInfo.getEstimatedSize()) * 1024 * 1024);
                            long outFileSize = -1, progressValue;
                            int progress;

                            @Override
                            public void run() {
                                while (!Thread.currentThread().isInterrupted()) {
                                    // The dialog is updated only when the output file has grown;
                                    // the loop runs until this thread is interrupted.
                                    if (outFile.exists() && outFileSize != outFile.length()) {
                                        // Update the progress on the basis of the size of the
                                        // output file.
                                        outFileSize = outFile.length();
                                        // Per-mille progress is output bytes times 1000 divided by
                                        // expected bytes, capped at 1000; e.g. 1,310,720 of
                                        // 2,621,440 bytes gives 500.
                                        progressValue = outFileSize * 1000;
                                        if (progressValue > 0) {
                                            progressValue = progressValue / expectedSize;
                                            if (progressValue <= 1000)
                                                progress = (int) progressValue;
                                            else
                                                progress = 1000;
                                        } else
                                            progress = 0;
                                        dialog.setProgress(progress);
                                    }
                                    AppUtils.sleepQuietly(250);
                                }
                            }
                        });
                        progressManager.start();
                        // Do compression.
                        MediaHelper.convert(convertingInfo, convertingInfo.getPath(), patchMediaPath);
                        // Interrupt to finish the progress manager thread.
                        progressManager.interrupt();
                        // Short pauses let the final progress value show before the dialog is
                        // closed.
                        AppUtils.sleepQuietly(300);
                        dialog.setProgress(1000); // update UI
                        AppUtils.sleepQuietly(200);
                    } else {
                        // Instance an object to wrap the result of compressing/transcoding operation so that
                        // its modification is visible on this thread context.
                        final NamedItem compressionResult = new NamedItem(1, "");
                        // The descriptor is opened read-only and closed by whichever end callback
                        // fires.
                        final ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(convertingInfo.getPath()),
                                ParcelFileDescriptor.MODE_READ_ONLY);
                        // Output format is chosen from the source resolution by FormatStrategies.
                        MediaFormatStrategy outputStrategy = FormatStrategies.createStrategy(convertingInfo.getResolution());
                        MediaTranscoder.Listener vListener = new MediaTranscoder.Listener() {
                            @Override
                            public void onTranscodeCompleted() {
                                // Compression/transcoding has been completed successfully.
                                compressionResult.setItemId(0);
                                closePFD();
                            }

                            @Override
                            public void onTranscodeProgress(double progress) {
                                // A negative value switches the dialog to indeterminate mode;
                                // otherwise the 0..1 fraction is scaled to 0..1000, e.g. 0.4237
                                // becomes 424.
                                if (progress < 0)
                                    // Progress can't be shown correctly, use an indeterminate progress bar.
                                    dialog.setIndeterminate(true);
                                else {
                                    dialog.setIndeterminate(false);
                                    dialog.setProgress((int) Math.round(progress * 1000));
                                }
                            }

                            @Override
                            public void onTranscodeCanceled() {
                                // Operation cancelled.
                                compressionResult.setItemId(-1);
                                closePFD();
                            }

                            @Override
                            public void onTranscodeFailed(Exception e) {
                                // Operation has an error and can't be finished.
                                compressionResult.setItemId(-2);
                                closePFD();
                            }

                            private void closePFD() {
                                try {
                                    pfd.close();
                                } catch (IOException e) {
                                }
                            }
                        };

                        MediaTranscoder.getInstance()
                                .transcodeVideo(pfd.getFileDescriptor(), patchMediaPath,
                                        outputStrategy, vListener);

                        // Wait until compression/transcoding has been finished.
                        while (compressionResult.getItemId() == 1)
                            AppUtils.sleepQuietly(250);
                        // The item id is a status code: 1 pending, 0 completed, -1 cancelled, -2
                        // failed. The loop above waits while it is 1, and any final value other
                        // than 0 counts as failure.
                        if (compressionResult.getItemId() != 0)
                            throw new Exception("Compression did not complete!!");

                        // Skipped in indeterminate mode, where a progress value would not be
                        // shown.
                        if (!dialog.isIndeterminate()) {
                            dialog.setProgress(1000); // make sure UI contains 100%
                            AppUtils.sleepQuietly(200);
                        }
                    }

                    // The temporary source is removed only after the compressed output has been
                    // written.
                    deleteTempFile.run();

                    runOnUiThread(finishActivityAccept);
                } catch (Exception e) {
                    // On any failure, the partial output and the temporary source are removed, a
                    // toast is shown, and the activity finishes without setting a result.
                    AppUtils.dismissProgressDialog(ShortenVideoActivity.this, dialog);

                    AppUtils.deleteFileAt(patchMediaPath);
                    deleteTempFile.run();

                    e.printStackTrace();
                    showToastResource(R.string.video_compression_process_fails);
                    finish();
                }
            }
        };

        final Runnable copyVideoFile = new Runnable() {
            @Override
            public void run() {
                try {
                    // The original video is copied so that it stays in place; a temporary cut
                    // result is moved instead.
                    if (samePath) {
                        AppUtils.copyFile(mediaPath, patchMediaPath);
                    } else {
                        // Move the file to the "patchMediaPath".
                        if (!AppUtils.moveFile(mediaPath, patchMediaPath))
                            throw new Exception("Error when try moving file!!");
                        deleteTempFile.run();
                    }

                    runOnUiThread(finishActivityAccept);
                } catch (Exception e) {
                    AppUtils.dismissProgressDialog(ShortenVideoActivity.this, dialog);

                    AppUtils.deleteFileAt(patchMediaPath);
                    deleteTempFile.run();

                    e.printStackTrace();
                    showToastResource(R.string.error);
                    finish();
                }
            }
        };

        // Exactly one of the two workers runs, chosen by mustCompress.
        Thread copyThread = new Thread(mustCompress ? copyCompressVideoFile : copyVideoFile);
        copyThread.start();
    }

    /**
     * Chooses the output location in this order: releaseVideoPath from the intent, then
     * AppUtils.getVideoFilePath, then a default name in the source's folder. With
     * createParamsAreExtension, the source extension is passed along; otherwise null is passed.
     */
    public final String resolveOutputPath(String sourcePath, boolean createParamsAreExtension) {
        String outputPath;
        if (!TextUtils.isEmpty(releaseVideoPath))
            outputPath = releaseVideoPath;
        else {
            String resultFileExt = null;
            if (createParamsAreExtension)
                resultFileExt = AppUtils.getFileExtension(sourcePath);

            outputPath = AppUtils.getVideoFilePath(ShortenVideoActivity.this, resultFileExt);
            if (TextUtils.isEmpty(outputPath)) {
                String parentDir = new File(sourcePath).getParent() + "/";
                outputPath = parentDir + AppUtils.buildDefaultVideoName(resultFileExt);
            }
        }

        return outputPath;
    }

    /**
     * Maps milliseconds to a pixel offset in the strip, rounded to the nearest pixel; the product
     * is a long, so large values do not overflow int. Example: 3000 ms of a 12000 ms video on a
     * 400 px strip gives 3000*400/12000 = 100 px.
     */
    public final int timeToPixel(long timeMs) {
        return (int) (((float) (timeMs * timelineWidth) / videoInfo.getDuration()) + 0.5f);
    }

    /**
     * Adjusts the layout of video layout depending on the video size, with the purpose to avoid hide
     * the bottom layout with vertical videos.
     */
    public void adjustVideoLayoutOnPrepared() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Posted to the view so the heights are read on a later pass of the UI thread
                // rather than inside the prepare callback.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lParams =
                                (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                        int videoHeight = videoView.getHeight(), bottomHeight = bottomLayout.getHeight();

                        FrameLayout.LayoutParams vParams;
                        // A video that fits above the bottom bar fills the area above it; a taller
                        // one wraps its height and is centered in the parent.
                        if (videoHeight <= (getContentHeight() - bottomHeight)) {
                            // Normal video.
                            vParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            lParams.addRule(RelativeLayout.ABOVE, R.id.layoutBottom);
                        } else {
                            // Vertical video.
                            vParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            lParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        }
                        vParams.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(vParams);
                        videoLayout.setLayoutParams(lParams);
                    }
                });
            }
        });
    }

    public final boolean isAllowed(TrimMode tMode) {
        return isAllowed(tMode, false);
    }

    public final boolean isAllowed(TrimMode tMode, boolean showWarning) {
        return isAllowed(tMode, showWarning, false);
    }

    /**
     * Recomputes selectedDuration and approxSizeMB through refreshSizeInfo without touching the
     * UI, then tests them against the limits. inRefresh makes it use selectedMin and selectedMax
     * instead of the seekbar, so the handle adjusters can test candidate ranges before applying
     * them.
     */
    public final boolean isAllowed(TrimMode tMode, boolean showWarning, boolean inRefresh) {
        boolean result = false;

        refreshSizeInfo(false, inRefresh);

        // Example with the defaults: 310 s fails the maximum of 305 s, and 2 s fails the minimum
        // of 3 s; a limit of 0 lets either pass.
        boolean sizeAllowed = maxSizeMB <= 0 || approxSizeMB <= maxSizeMB;
        boolean durationAllowed = maxDurationSec <= 0 || selectedDuration <= maxDurationSec;
        boolean inMinimumDuration = minDurationSec <= 0 || selectedDuration >= minDurationSec;

        // If the selected range is not accepted, show a warning to the user.
        if (showWarning) {
            // At most one warning is shown, checked in the order size, minimum duration, maximum
            // duration, and only for checks that tMode includes.
            boolean maxCheck = tMode == TrimMode.MAX || tMode == TrimMode.ALL;
            boolean minCheck = tMode == TrimMode.MIN || tMode == TrimMode.ALL;
            String warningText = "";
            if (!sizeAllowed && maxCheck)
                warningText = getString(R.string.max_video_size_accepted_x,
                        String.format(Locale.US, "%.2f", maxSizeMB));
            else if (!inMinimumDuration && minCheck)
                warningText = getString(R.string.min_video_duration_accepted_x,
                        String.format(Locale.US, "%.0f", minDurationSec));
            else if (!durationAllowed && maxCheck)
                warningText = getString(R.string.max_video_duration_accepted_x,
                        String.format(Locale.US, "%.0f", maxDurationSec));

            if (!TextUtils.isEmpty(warningText)) {
                final String message = warningText;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(ShortenVideoActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .setCancelable(true)
                                .show();
                    }
                });
            }
        }

        switch (tMode) {
            case MIN:
                // Minimum duration accomplished.
                result = inMinimumDuration;
                break;
            case MAX:
                result = sizeAllowed && durationAllowed;
                break;
            case ALL:
                result = inMinimumDuration && sizeAllowed && durationAllowed;
        }

        return result;
    }

    /**
     * Matches the path's extension against supportedTypes without case; an empty path is rejected.
     */
    public final boolean isSupportedType(String path) {
        if (TextUtils.isEmpty(path)) return false;

        String ext = AppUtils.getFileExtension(path);
        boolean allowed = false;

        for (String t : supportedTypes) {
            if (ext.equalsIgnoreCase(t)) {
                allowed = true;
                break;
            }
        }

        return allowed;
    }

    public final void showMessageDialog(int msgId) {
        showMessage(msgId, false);
    }

    public final void showMessageAndExit(int msgId) {
        showMessage(msgId, true);
    }

    public final void showToastResource(int msgId) {
        showToast(getString(msgId));
    }

    /**
     * Posts to the UI thread so that worker threads can call it, and uses the application context.
     */
    public final void showToast(final CharSequence message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void refreshSizeInfo(boolean uiRefresh) {
        refreshSizeInfo(uiRefresh, false);
    }

    /**
     * Sets selectedDuration in seconds, from the seekbar or, when inRefresh, from selectedMin and
     * selectedMax. It then asks videoInfo for a size estimate for that many milliseconds and
     * parses it into approxSizeMB. With uiRefresh it also updates the size and duration labels.
     */
    public final void refreshSizeInfo(boolean uiRefresh, boolean inRefresh) {
        if (!inRefresh)
            selectedDuration = (float) rangeSeekBar.getSelectedMaxValue() - (float) rangeSeekBar.getSelectedMinValue();
        else
            selectedDuration = selectedMax - selectedMin;

        long duration = (long) (selectedDuration * 1000);
        String approxSizeAfterTrim = videoInfo.getSizeEstimate(duration, 2);
        approxSizeMB = Float.parseFloat(approxSizeAfterTrim);

        if (uiRefresh) {
            // The duration is truncated to whole seconds before formatting, e.g. 12.8 becomes 12.
            final String txApproxSize, txDuration = AppUtils.formatHms((long) selectedDuration);
            // Sizes above 0.97 MB are shown as returned, in MB; smaller ones are shown as whole
            // kB, e.g. 0.5 MB becomes 512 kB.
            float approxSize = Float.parseFloat(approxSizeAfterTrim);

            // Update UI on the basis of the trim video state.
            if (approxSize > 0.97f)
                txApproxSize = approxSizeAfterTrim + " " + getString(R.string.mega_byte_abbrev);
            else
                txApproxSize = new BigDecimal(Float.toString(approxSize * 1024)) // to kB
                        .setScale(0, RoundingMode.HALF_UP).toString() +
                        " " + getString(R.string.kilo_byte_abbrev);

            // Update size on UI.
            Runnable showValuesTask = new Runnable() {
                @Override
                public void run() {
                    approxSizeText.setText(txApproxSize);
                    trimDurationText.setText(txDuration);
                }
            };

            // Labels are set directly on the main thread and posted from worker threads.
            if (Looper.myLooper() == Looper.getMainLooper())
                showValuesTask.run();
            else
                runOnUiThread(showValuesTask);
        }
    }

    /**
     * If the range is over the size or maximum duration limit, searches the key frames for an
     * allowed range and applies it. With a null thumb, min is reset to the first key frame and max
     * walks down from the last. After a MIN change max walks down; after a MAX change min walks
     * up. Candidates are tested with isAllowed in inRefresh mode. On a worker thread, the method
     * blocks until the UI thread has applied the values.
     */
    public final void adjustMaxHandle(RangeSeekBar.Thumb modifiedThumb) {
        if (!isAllowed(TrimMode.MAX)) {
            if (keyFrameTimes != null && keyFrameTimes.length > 0) {
                selectedMin = (float) rangeSeekBar.getSelectedMinValue();
                selectedMax = (float) rangeSeekBar.getSelectedMaxValue();

                if (modifiedThumb == null) {
                    // Reset the min value to the first available time position, and after that
                    // decrease max index until range is accepted.
                    minIndex = 0;
                    selectedMin = (float) keyFrameTimes[minIndex];
                    if (!isAllowed(TrimMode.MAX, false, true)) {
                        // Example: key frames at 0, 100, 200, 300 and 400 s with the 305 s limit
                        // and size within bounds. 400 fails and 300 passes, so maxIndex is 3.
                        // Index 0 is never tried, so if nothing passes the range ends at key frame
                        // 1.
                        for (int i = keyFrameTimes.length - 1; i > 0; i--) {
                            maxIndex = i;
                            selectedMax = (float) keyFrameTimes[i];
                            if (isAllowed(TrimMode.MAX, false, true)) {
                                break;
                            }
                        }
                    }
                } else {
                    switch (modifiedThumb) {
                        case MIN:
                            // Decrease the max index until the range is accepted.
                            for (int i = maxIndex - 1; i > minIndex; i--) {
                                maxIndex = i;
                                selectedMax = (float) keyFrameTimes[i];
                                if (isAllowed(TrimMode.MAX, false, true)) {
                                    // A good max range is found.
                                    break;
                                }
                            }
                            break;

                        case MAX:
                            // -1 means the max was never snapped, so it starts from the last key
                            // frame.
                            if (maxIndex == -1) {
                                maxIndex = keyFrameTimes.length - 1;
                                selectedMax = (float) keyFrameTimes[maxIndex];
                            }

                            // Increase the min index until the range is accepted.
                            for (int i = minIndex; i < maxIndex; i++) {
                                minIndex = i;
                                selectedMin = (float) keyFrameTimes[i];
                                if (isAllowed(TrimMode.MAX, false, true)) {
                                    break;
                                }
                            }
                            break;
                    }
                }

                // Refresh seekbar values.
                if (Looper.myLooper() == Looper.getMainLooper())
                    applyRunnable.run();
                else
                    synchronized (applyRunnable) {
                        // The lock is taken before posting. The runnable's notify needs the same
                        // lock, and wait releases it, so the notify cannot happen before this
                        // thread is waiting.
                        runOnUiThread(applyRunnable);

                        try {
                            applyRunnable.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
    }

    /**
     * Counterpart for the minimum duration: if the range is too short, widens it across key
     * frames. With a null thumb, min is reset to key frame 0 and max walks up from key frame 1.
     * After a MIN change max grows first, then min drops; after a MAX change min drops first, then
     * max grows. Values are applied through the same wait on applyRunnable.
     */
    public final void adjustMinHandle(RangeSeekBar.Thumb modifiedThumb) {
        if (!isAllowed(TrimMode.MIN)) {
            if (keyFrameTimes != null && keyFrameTimes.length > 0) {
                selectedMin = (float) rangeSeekBar.getSelectedMinValue();
                selectedMax = (float) rangeSeekBar.getSelectedMaxValue();

                if (modifiedThumb == null) {
                    // Reset the min value to the first available time position, and after that
                    // increase max index until range is accepted.
                    minIndex = 0;
                    selectedMin = (float) keyFrameTimes[minIndex];
                    if (!isAllowed(TrimMode.MIN, false, true)) {
                        // Example: key frames at 0, 1, 2 and 4 s with a 3 s minimum. Max at 1 and
                        // 2 fails and 4 passes, so maxIndex is 3.
                        for (int i = 1; i < keyFrameTimes.length; i++) {
                            maxIndex = i;
                            selectedMax = (float) keyFrameTimes[i];
                            if (isAllowed(TrimMode.MIN, false, true)) {
                                break;
                            }
                        }
                    }
                } else {
                    switch (modifiedThumb) {
                        case MIN:
                            // Increase the max index until the range is accepted.
                            for (int i = maxIndex + 1; i < keyFrameTimes.length; i++) {
                                maxIndex = i;
                                selectedMax = (float) keyFrameTimes[i];
                                if (isAllowed(TrimMode.MIN, false, true)) {
                                    // A good max range is found.
                                    break;
                                }
                            }

                            // The min is lowered only if growing the max ran out of key frames.
                            if (!isAllowed(TrimMode.MIN, false, true)) {
                                // Max reached. Try to decrease min index.
                                for (int i = minIndex - 1; i >= 0; i--) {
                                    minIndex = i;
                                    selectedMin = (float) keyFrameTimes[i];
                                    if (isAllowed(TrimMode.MIN, false, true)) {
                                        // A good min range is found.
                                        break;
                                    }
                                }
                            }

                            break;

                        case MAX:
                            if (maxIndex == -1) {
                                maxIndex = keyFrameTimes.length - 1;
                                selectedMax = (float) keyFrameTimes[maxIndex];
                            }

                            // Decrease the min index until the range is accepted.
                            for (int i = minIndex - 1; i >= 0; i--) {
                                minIndex = i;
                                selectedMin = (float) keyFrameTimes[i];
                                if (isAllowed(TrimMode.MIN, false, true)) {
                                    break;
                                }
                            }

                            // The max is grown only if lowering the min reached key frame 0
                            // without passing.
                            if (!isAllowed(TrimMode.MIN, false, true)) {
                                // Min reached. Try to increase max index.
                                for (int i = maxIndex + 1; i < keyFrameTimes.length; i++) {
                                    maxIndex = i;
                                    selectedMax = (float) keyFrameTimes[i];
                                    if (isAllowed(TrimMode.MIN, false, true)) {
                                        // A good max range is found.
                                        break;
                                    }
                                }
                            }

                            break;
                    }
                }

                // Refresh seekbar values.
                if (Looper.myLooper() == Looper.getMainLooper())
                    applyRunnable.run();
                else
                    synchronized (applyRunnable) {
                        // Same hand-off as in adjustMaxHandle: post under the lock, then wait for
                        // the notify.
                        runOnUiThread(applyRunnable);

                        try {
                            applyRunnable.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
    }

    /**
     * Sets the view directly, so callers run it on the UI thread; a null bitmap shows a plain
     * color.
     */
    public final void showThumbnail(Bitmap thumbnail) {
        if (thumbnail != null)
            currentFrameView.setImageBitmap(thumbnail);
        else
            currentFrameView.setImageResource(R.color.black_low);
    }

    /**
     * Resizes the two overlays that darken the strip outside the selection: the min overlay spans
     * 0 to the selected min, and the max overlay spans the selected max to the end. A new thread
     * does the work and interrupts any earlier one, and each posted update is skipped once its
     * thread has been interrupted.
     */
    public final void refreshBlackouts() {
        Runnable blackoutTask = new Runnable() {
            @Override
            public void run() {
                final Thread current = Thread.currentThread();
                for (final ImageView blackout : new ImageView[]{blackoutMinView,
                        blackoutMaxView}) {
                    float blackoutTime;
                    switch (blackout.getId()) {
                        case R.id.imgBlackoutVideoFramesMax:
                            // Example: absolute max 60 s and selected max 45 s give 15 s, which
                            // timeToPixel turns into the overlay width.
                            blackoutTime = (float) rangeSeekBar.getAbsoluteMaxValue()
                                    - (float) rangeSeekBar.getSelectedMaxValue();
                            break;
                        case R.id.imgBlackoutVideoFramesMin:
                            blackoutTime = (float) rangeSeekBar.getSelectedMinValue();
                            break;
                        default:
                            // Any other id ends the task and leaves the remaining overlay
                            // unchanged.
                            return;
                    }

                    final int blkWidth = timeToPixel((long) (blackoutTime * 1000));
                    final ViewGroup.LayoutParams lp = blackout.getLayoutParams();
                    // Width is at least 1 px; an overlay whose computed width is zero is made
                    // invisible instead.
                    lp.width = blkWidth > 0 ? blkWidth : 1;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!current.isInterrupted()) {
                                blackout.setLayoutParams(lp);
                                blackout.setVisibility(blkWidth > 0 ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    });

                    // Stop if the current task has been interrupted by a new one.
                    if (current.isInterrupted())
                        return;
                }
            }
        };

        if (blackoutThread != null && blackoutThread.isAlive())
            blackoutThread.interrupt();

        blackoutThread = new Thread(blackoutTask);
        blackoutThread.start();
    }

    /**
     * Shows the frame at the given second in currentFrameView, decoding it on a new thread.
     * method, when given, is passed to getFrameAt. Seconds become microseconds, e.g. 2.5 s becomes
     * 2,500,000.
     */
    public final void loadFrameAt(final float seconds, final Integer method) {
        Runnable frameLoader = new Runnable() {
            @Override
            public void run() {
                final Thread current = Thread.currentThread();
                long time = (long) (seconds * 1000 * 1000);
                final Bitmap bitmap = method != null
                        ? videoInfo.getFrameAt(time, method)
                        : videoInfo.getFrameAt(time);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread, so a frame from a superseded request is
                        // dropped.
                        if (!current.isInterrupted()) {
                            showThumbnail(bitmap);
                        }
                    }
                });
            }
        };

        // Cancels the current task, in order that only the last demanded frame is actually show
        // over UI.
        if (previewThread != null && previewThread.isAlive())
            previewThread.interrupt();

        previewThread = new Thread(frameLoader);
        previewThread.start();
    }

    /**
     * Fills frameImagesLayout with evenly spaced thumbnails decoded on a worker thread, and sizes
     * the blackout overlays to the height of the first thumbnail. The call does nothing while an
     * earlier build is running, and a zero duration hides the strip.
     */
    public final void buildFrameStrip(final Context context) {
        if (frameStripThread != null && frameStripThread.isAlive())
            // Another frame generation task is in progress.
            return;
        frameImagesLayout.removeAllViews();

        // Use a larger number of frame thumbnails on wider screens.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Example: 8 frames on a screen wider than 640 px. A 12000 ms video gives a frameDist of
        // 1,500,000 µs, so frames are taken at 1.5 s, 3 s and so on up to 12 s.
        int frameCount = metrics.widthPixels > 640 ? 8 : 6;
        final int frameMargin = AppUtils.dpToPx(context, 0.5f);
        // Each view gets an equal share of the layout width minus its two side margins.
        final int frameWidth = (frameImagesLayout.getWidth() / frameCount) - (frameMargin * 2);
        long duration = videoInfo.getDuration();
        final long frameDist = (long) (((double) duration / frameCount) * 1000);
        if (duration > 0) {
            final int fCount = frameCount;
            Runnable frameStripBuilder = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fCount; i++) {
                        final Bitmap frame = videoInfo.getFrameAt(frameDist * (i + 1));
                        final SquareImageView view = new SquareImageView(context);
                        // The first and last views have only one margin, so they take the spare
                        // margin as extra width, and every slot keeps the same total width.
                        final int viewWidth = i > 0 && i < (fCount - 1) ? frameWidth : frameWidth + frameMargin;
                        LinearLayout.LayoutParams lamd = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        lamd.setMargins(i == 0 ? 0 : frameMargin, 0, i == fCount - 1 ? 0 : frameMargin, 0);
                        view.setLayoutParams(lamd);
                        view.setImageBitmap(frame);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frameImagesLayout.addView(view);
                            }
                        });
                        // The overlay heights are set once the first thumbnail has a measured
                        // height, and the listener removes itself after that one call.
                        if (i == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frameImagesLayout.setVisibility(View.VISIBLE);
                                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            ViewGroup.LayoutParams lParams = blackoutMinView.getLayoutParams();
                                            lParams.height = view.getHeight();
                                            blackoutMinView.setLayoutParams(lParams);
                                            blackoutMinView.bringToFront();

                                            lParams = blackoutMaxView.getLayoutParams();
                                            lParams.height = view.getHeight();
                                            blackoutMaxView.setLayoutParams(lParams);
                                            blackoutMaxView.bringToFront();

                                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            };

            frameStripThread = new Thread(frameStripBuilder);
            frameStripThread.start();
        } else
            frameImagesLayout.setVisibility(View.GONE);
    }

    /**
     * Checks playback every 500 ms on its own thread. Once the position reaches the selected max,
     * playback pauses and rewinds to the selected min. The loop ends when playbackFinished is set
     * or when playbackMonitor no longer points at this thread.
     */
    public final void startPlaybackMonitor() {
        playbackMonitor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!playbackFinished && Thread.currentThread() == playbackMonitor) {
                    if (videoView != null) {
                        // Example: with a selected max of 8.5 s, playback stops at the first check
                        // at or after 8500 ms, so it may run up to about 500 ms past.
                        if (videoView.getCurrentPosition() >= ((float) rangeSeekBar.getSelectedMaxValue() * 1000)) {
                            playbackFinished = true;
                            pausedByUser = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.pause();
                                    // Restore the UI with the final display
                                    playButton.setVisibility(View.VISIBLE);
                                    videoView.seekTo((int) ((float) rangeSeekBar.getSelectedMinValue() * 1000));
                                }
                            });
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        playbackMonitor.start();
    }

    /**
     * Like trimAndReturn without compression or caption: a worker moves mediaPath to the output
     * path, and the result carries fromCamera set to true. Unlike trimAndReturn, the original
     * video is also moved rather than copied.
     */
    public final synchronized void returnCameraVideo(final String mediaPath) {
        final boolean samePath = mediaPath.equalsIgnoreCase(videoPath);
        final String patchMediaPath = resolveOutputPath(mediaPath, true);

        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);

        final Runnable deleteTempFile = new Runnable() {
            @Override
            public void run() {
                if (!samePath) AppUtils.deleteFileAt(mediaPath);
            }
        };

        final Runnable finishActivityAccept = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("videoFilePath", patchMediaPath);
                    // Tells the caller that the result came through the camera path.
                    intent.putExtra("fromCamera", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.deleteFileAt(patchMediaPath);
                    deleteTempFile.run();
                }
            }
        };

        final Runnable copyCameraVideoFile = new Runnable() {
            @Override
            public void run() {
                try {
                    // Move the file to the "patchMediaPath".
                    if (!AppUtils.moveFile(mediaPath, patchMediaPath))
                        throw new Exception("Error when try moving file!!");

                    runOnUiThread(finishActivityAccept);
                } catch (Exception e) {
                    AppUtils.dismissProgressDialog(ShortenVideoActivity.this, dialog);

                    AppUtils.deleteFileAt(patchMediaPath);
                    deleteTempFile.run();

                    e.printStackTrace();
                    showToastResource(R.string.error);
                    finish();
                }
            }
        };

        Thread copyThread = new Thread(copyCameraVideoFile);
        copyThread.start();
    }

    /**
     * Each failed check ends setup with a dialog whose OK closes the screen: a missing path extra,
     * an unsupported type, an invalid file, or a video shorter than the minimum duration. The
     * limit extras are read before the validity and duration checks, so those checks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shorten_video);

        // Initialize UI objects.
        currentFrameView = (ImageView) findViewById(R.id.imgCurrentVideoFrame);
        loadingProgress = (ProgressBar) findViewById(R.id.pgLoading);
        approxSizeText = (TextView) findViewById(R.id.txtVideoApproxSizeAfterTrim);
        trimDurationText = (TextView) findViewById(R.id.txtVideoTrimDuration);
        videoFramesLayout = (LinearLayout) findViewById(R.id.layoutVideoFrames);
        blackoutMinView = (ImageView) findViewById(R.id.imgBlackoutVideoFramesMin);
        frameImagesLayout = (LinearLayout) findViewById(R.id.layoutVideoFrameImages);
        bottomLayout = (LinearLayout) findViewById(R.id.layoutBottom);
        videoLayout = (FrameLayout) findViewById(R.id.layoutVideo);
        parentLayout = (RelativeLayout) findViewById(R.id.layoutParent);
        blackoutMaxView = (ImageView) findViewById(R.id.imgBlackoutVideoFramesMax);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        videoView = (VideoView) findViewById(R.id.videoView);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        captionInput = (EditText) findViewById(R.id.etCaption);

        playButton.setVisibility(View.VISIBLE);
        currentFrameView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        rangeSeekBar.setVisibility(View.INVISIBLE);
        frameImagesLayout.setVisibility(View.INVISIBLE);

        if (getIntent().getExtras() == null || !getIntent().hasExtra("videoFilePath")) {
            showMessageAndExit(R.string.no_video_found);
            return;
        }

        videoPath = getIntent().getExtras().getString("videoFilePath");

        // Replace the '/external_files' prefix with the external storage path.
        if (videoPath.contains("external_files"))
            videoPath = videoPath.replace("/external_files",
                    Environment.getExternalStorageDirectory().getPath());

        if (getIntent().hasExtra("supportedVideoTypes"))
            supportedTypes = getIntent().getStringArrayExtra("supportedVideoTypes");

        captionEnabled = getIntent().getExtras().getBoolean("videoWithCaption", false);
        if (captionEnabled) {
            captionInput.setVisibility(View.VISIBLE);
        }

        if (!isSupportedType(videoPath)) {
            showMessageAndExit(R.string.unsupported_video_type);
            return;
        }

        videoInfo = new MediaFileInfo(videoPath);

        // The assignment in the condition sets releaseVideoPath; it is cleared again if no file
        // exists there or the path is a directory, so resolveOutputPath then falls back.
        if (getIntent().hasExtra("releaseVideoFilePath") &&
                !TextUtils.isEmpty(releaseVideoPath = getIntent().getExtras().getString("releaseVideoFilePath"))) {
            File rFile = new File(releaseVideoPath);
            if (!rFile.exists() || rFile.isDirectory()) releaseVideoPath = null;
        }

        if (getIntent().hasExtra("maxVideoSizeOnMB"))
            maxSizeMB = getIntent().getExtras().getFloat("maxVideoSizeOnMB");

        if (getIntent().hasExtra("maxVideoDurationOnSeconds"))
            maxDurationSec = getIntent().getExtras().getFloat("maxVideoDurationOnSeconds");

        if (getIntent().hasExtra("minVideoDurationOnSeconds"))
            minDurationSec = getIntent().getExtras().getFloat("minVideoDurationOnSeconds");

        if (getIntent().hasExtra("withCompressVideoIfNeeded"))
            compressIfNeeded = getIntent().getExtras().getBoolean("withCompressVideoIfNeeded");

        if (getIntent().hasExtra("fromCamera"))
            fromCamera = getIntent().getExtras().getBoolean("fromCamera");

        if (videoInfo.isInvalid()) {
            // The video file is not valid.
            showMessageAndExit(R.string.video_file_corrupted);
            return;
        }

        // Duration in milliseconds is converted to seconds before it is compared with the minimum.
        if (videoInfo.getDuration() / 1000f < minDurationSec) {
            // The video is too short.
            showMessageAndExit(R.string.video_file_too_shorten);
            return;
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.shorten_video_activity_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Replaced later by KeyFrameLoader, which sets the range in seconds.
        rangeSeekBar.setSelectedMaxValue((float) videoInfo.getDuration());
        videoView.setVideoPath(videoPath);
        // Seek to a non zero position to show the first frame.
        videoView.seekTo(1);
        adjustVideoLayoutOnPrepared();
        bindPlayerListeners();

        keyFrameLoadPending = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_video_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_accept_choices:
                // Accept is ignored while loading or adjusting, while the range breaks a limit (a
                // warning is then shown), or while an earlier accept is still in progress.
                if (loadingProgress.getVisibility() == View.VISIBLE
                        || !isAllowed(TrimMode.ALL, true)
                        || acceptPending)
                    return true;

                acceptPending = true;

                // An untouched full range skips the cut and hands over the whole file.
                if ((float) rangeSeekBar.getSelectedMinValue() == initialMin &&
                        (float) rangeSeekBar.getSelectedMaxValue() == initialMax)
                    if (!fromCamera)
                        // Not trim.
                        trimAndReturn(videoPath);
                    else
                        // Put the video on the defined path and return.
                        returnCameraVideo(videoPath);
                else {
                    // Performs the video trimming and returns, using the raw key frame times
                    // of the selected range.
                    final int sIndex = minIndex == -1 ? 0 : minIndex, eIndex = maxIndex == -1 ? rawKeyFrameTimes.length - 1 : maxIndex;
                    // Cut points are the exact key frame times moved 0.01 s inward, e.g. key
                    // frames at 2.5 and 10.0 s give a cut from 2.51 to 9.99 s.
                    final double start = rawKeyFrameTimes[sIndex] + 0.01, end = rawKeyFrameTimes[eIndex] - 0.01;

                    // Cut the file.
                    VideoTrimmer.create(this)
                            .configure(videoPath, start, end)
                            .trim(new VideoTrimmer.TrimCallback() {
                                @Override
                                public void onSuccess(File result) {
                                    // Verify that the resulting file is not corrupted.
                                    if (!new MediaFileInfo(result.getPath()).isInvalid()) {
                                        // No anomaly found.
                                        if (!fromCamera)
                                            trimAndReturn(result.getPath());
                                        else
                                            // Put the video on the defined path and return.
                                            returnCameraVideo(result.getPath());
                                    } else {
                                        // A corrupt cut result is deleted. If the seekbar is
                                        // enabled, the range is reset to the full video, and then
                                        // accept becomes available again.
                                        AppUtils.deleteFileAt(result.getPath());

                                        // Reset to initial values.
                                        if (rangeSeekBar.isEnabled()) {
                                            rangeSeekBar.setSelectedMaxValue(initialMax);
                                            rangeSeekBar.setSelectedMinValue(initialMin);

                                            refreshSizeInfo(false);
                                            adjustMaxHandle(null);
                                            adjustMinHandle(null);
                                            refreshSizeInfo(true);

                                            showThumbnail(thumbnail);
                                            refreshBlackouts();
                                        }

                                        showMessageDialog(R.string.shorten_video_corrupted);
                                        acceptPending = false;
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    // A cut error ends the screen without setting a result.
                                    showToast(errorMessage);
                                    finish();
                                }
                            }, AppUtils.getVideoFilePath(ShortenVideoActivity.this,
                                    AppUtils.getFileExtension(videoPath)));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies selectedMin and selectedMax to the seekbar, refreshes the labels, then notifies a
     * worker waiting on this object in adjustMaxHandle or adjustMinHandle; with no waiter, the
     * notify has no effect.
     */
    public final Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            rangeSeekBar.setSelectedMinValue(selectedMin);
            rangeSeekBar.setSelectedMaxValue(selectedMax);
            refreshSizeInfo(true);

            synchronized (this) {
                this.notify();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        if (keyFrameLoadPending) {
            keyFrameLoadPending = false;

            loadingProgress.setVisibility(View.VISIBLE);

            // KeyFrameLoader may block for up to 6 s, so it runs on its own thread; the loading
            // indicator stays up until ThumbnailLoader or UnsupportedFileHandler hides it.
            Thread thumbLoader = new Thread(new KeyFrameLoader(this));
            thumbLoader.start();
        }
    }

    @Override
    public void onDestroy() {
        // The monitor ends with the screen.
        playbackMonitor = null;
        super.onDestroy();
    }
}
