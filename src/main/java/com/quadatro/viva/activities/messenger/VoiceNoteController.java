/*
 * Drives press-and-hold voice notes on the mic button. ACTION_DOWN marks the mic busy, swaps the
 * text input for the recording layout, starts the blink and shimmer effects, takes audio focus and
 * posts StartRecordingRunnable after 100 ms. ACTION_UP stops the timer and recorder and restores
 * the input. A press held past 1400 ms goes on through ResetRecordingRunnable; a shorter one just
 * re-enables input. ACTION_MOVE past a leftward threshold cancels, deletes the file named by the
 * "mediapath" preference and plays a discard animation. showVoiceNotePopup then offers a finished
 * clip for play, send or cancel. The activity's busy and recording flags, plus the recorder,
 * timer, player and press time kept here, are shared with helper runnables through static
 * accessors.
 */
package com.quadatro.viva.activities.messenger;

import android.content.SharedPreferences;
import androidx.core.view.ViewCompat;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.vcall.ShimmerText;

import android.animation.AnimatorSet;
import androidx.appcompat.content.res.AppCompatResources;
import android.animation.ObjectAnimator;


import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;


/**
 * The recorder, timer, player and press time sit in public fields. Helper runnables reach them
 * through the static accessors below, so they and onTouch work on one shared copy of that state.
 */
public class VoiceNoteController implements View.OnTouchListener {

    public final ChatsForwardActivity activity;
    /**
     * Created anew on every press and cancelled when a slide discards the recording.
     */
    public Animation blinkAnimation;
    /**
     * Slide-to-cancel distance in pixels. It is 0 until getSlideThreshold computes it, and this
     * class never recomputes it once it is non-zero.
     */
    public int cachedWidth;
    /**
     * Touch x at ACTION_DOWN, in the mic view's own coordinates. ACTION_MOVE compares against it
     * to detect a leftward slide.
     */
    public float startX;
    /**
     * Set to 0 on every press. ACTION_UP keeps a recording only when this is above 0, so it must
     * be set through setStartTime once recording has really started.
     */
    public long pressStartTime;
    /**
     * A timer task whose elapsed count and timeParts live here between ticks.
     * RecordingTimerUpdateRunnable, which gets this task, can read and change them through the
     * static accessors.
     */
    public class RecordingTimerTask extends TimerTask {

        public final VoiceNoteController controller = VoiceNoteController.this;

        public final long[] timeParts = new long[2];
        public final Locale locale = Locale.US;
        /**
         * Formats two numbers as zero-padded pairs, e.g. 1 and 5 give "01:05". This matches the
         * "00:00" the time text is reset to.
         */
        public final String timeFormat = "%02d:%02d";

        public long elapsed;

        public RecordingTimerTask() {
        }

        public static long getElapsedSeconds(RecordingTimerTask task) {
            return task.elapsed;
        }

        public static void setElapsedSeconds(RecordingTimerTask task, long seconds) {
            task.elapsed = seconds;
        }

        public static long[] getTimeParts(RecordingTimerTask task) {
            return task.timeParts;
        }

        public static Locale getTimeFormat(RecordingTimerTask task) {
            return task.locale;
        }

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the view update is posted to the UI
            // thread.
            activity.runOnUiThread(new RecordingTimerUpdateRunnable(this));
        }
    }

    public VoiceNoteController(ChatsForwardActivity activity) {
        this.activity = activity;
    }

    /** The last recording, kept for the preview popup. */
    public File recordedFile;

    public static MediaRecorder getRecorder(VoiceNoteController controller) {
        return controller.recorder;
    }

    public static void setRecorder(VoiceNoteController controller, MediaRecorder recorder) {
        controller.recorder = recorder;
    }

    public static MediaPlayer getPlayer(VoiceNoteController controller) {
        return controller.mediaPlayer;
    }

    public static void setPlayer(VoiceNoteController controller, MediaPlayer player) {
        controller.mediaPlayer = player;
    }

    public static Timer getTimer(VoiceNoteController controller) {
        return controller.recordingTimer;
    }

    public static void setTimer(VoiceNoteController controller, Timer timer) {
        controller.recordingTimer = timer;
    }

    public static long getStartTime(VoiceNoteController controller) {
        return controller.pressStartTime;
    }

    public static void setStartTime(VoiceNoteController controller, long time) {
        controller.pressStartTime = time;
    }

    public static void setRecordedFile(VoiceNoteController controller, File file) {
        controller.recordedFile = file;
    }

    /** Forgets the last recording once the preview is closed. */
    public static void resetRecording(VoiceNoteController controller) {
        controller.recordedFile = null;
        controller.pressStartTime = 0;
        // Also clears the activity's pending voice note and the mic-busy flag, so the next
        // ACTION_DOWN is accepted again.
        ChatsForwardActivity.setPendingVoiceNote(controller.activity, null);
        ChatsForwardActivity.setMicBusy(controller.activity, false);
    }

    /** Switches back from the preview to the input after the given delay. */
    public static void hideAfterDelay(VoiceNoteController controller, long delay) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new ResetViewsRunnable(controller), delay);
    }

    // Distance the finger has to slide before the recording is discarded.
    public final int getSlideThreshold() {
        // The fallbacks run in order: three quarters of the slide-to-cancel label width, then
        // twice the record time text width, then 90 dp. Widths read 0 before layout, which is why
        // each step checks again. For example, a 200 px label gives (200 / 4) * 3 = 150 px.
        if (cachedWidth == 0) {
            cachedWidth = (ChatsForwardActivity.getSlideToCancelView(activity).getMeasuredWidth() / 4) * 3;
        }
        if (cachedWidth == 0) {
            cachedWidth = (((ChatsForwardActivity.getRecordTimeText(activity)).getMeasuredWidth()) * 2);
        }
        if (cachedWidth == 0) {
            cachedWidth = AppUtils.dpToPx(ChatsForwardActivity.getContext(activity), 90);
        }
        return cachedWidth;
    }

    public ShimmerText slideController;
    public Timer recordingTimer;
    public MediaRecorder recorder;
    public Handler resetHandler;
    public Handler slideInHandler;
    public Handler slideOutHandler;
    public MediaPlayer mediaPlayer;
    /**
     * Built once over the slide-to-cancel view, shimmering right to left. Later presses reuse it,
     * and each release or cancel calls reset on it.
     */
    public final ShimmerText getSlideController() {
        if (slideController == null) {
            slideController = new ShimmerText(ChatsForwardActivity.getSlideToCancelView(activity),
                    Color.parseColor("#b1b1b1"),
                    ShimmerText.ShimmerDirection.RTL);
            slideController.setSpeed(ShimmerText.ShimmerSpeed.SO_FAST);
            slideController.setDelay(250);
        }
        return slideController;
    }

    public final void enableInput() {
        enableInputAfter(0);
    }

    /**
     * A positive delay posts EnableInputRunnable on a Handler of the calling thread. A delay of 0
     * or less runs it at once on the current thread.
     */
    public final void enableInputAfter(long delay) {
        Runnable action = new EnableInputRunnable(this);

        if (delay > 0) {
            new Handler().postDelayed(action, delay);
        } else {
            action.run();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press while the mic is busy is consumed by returning true. Otherwise the flag is
            // set at once, so a second press cannot start an overlapping recording.
            if (ChatsForwardActivity.isMicBusy(activity)) {
                return true;
            }

            ChatsForwardActivity.setMicBusy(activity, true);

            // Focus is read before the layout swap hides the input, then passed to the new
            // EditorActionListener.
            boolean focusedBeforePress = ChatsForwardActivity.getMessageInput(activity).hasFocus();

            ChatsForwardActivity.getMessageInput(activity).setOnEditorActionListener(new EditorActionListener(this, focusedBeforePress));
            new Handler().postDelayed(new VibrateRunnable(this), 20);

            ChatsForwardActivity.getComposeExtrasView(activity).setVisibility(View.GONE);
            ChatsForwardActivity.getRecordingIndicator(activity).setVisibility(View.VISIBLE);
            ChatsForwardActivity.getDiscardIcon(activity).setVisibility(View.GONE);

            startX = event.getX();

            // Clearing the old value stops ACTION_UP from treating this press as long enough
            // before recording has started.
            pressStartTime = 0;

            if (activity.isInputActive() && focusedBeforePress) {
                ChatsForwardActivity.getMessageInput(activity).setText("");
                ChatsForwardActivity.getMessageInput(activity).requestFocus();
            }
            ChatsForwardActivity.getInputLayout(activity).setVisibility(View.GONE);
            ChatsForwardActivity.getRecordingLayout(activity).setVisibility(View.VISIBLE);

            if (activity.isInputActive() && focusedBeforePress) {
                ChatsForwardActivity.getMessageInput(activity).setText("");
                ChatsForwardActivity.getMessageInput(activity).requestFocus();
            }

            (ChatsForwardActivity.getRecordTimeText(activity)).setText("00:00");
            // A fresh Timer is made for each press, but nothing is scheduled on it in this method.
            recordingTimer = new Timer();
            // Fades the recording indicator from opaque to invisible over 800 ms and restarts
            // forever until cleared.
            blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
            blinkAnimation.setDuration(800);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.RESTART);
            ChatsForwardActivity.getRecordingIndicator(activity).startAnimation(blinkAnimation);

            ChatsForwardActivity.getSlideToCancelView(activity).setVisibility(View.VISIBLE);
            getSlideController().startWithDelay(125);
            // The activity itself is passed as the audio focus change listener.
            ChatsForwardActivity.getAudioManager(activity).requestAudioFocus(activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Recording begins 100 ms after the press. Returning false lets the view run its own
            // touch handling too.
            new Handler().postDelayed(new StartRecordingRunnable(this, view), 100);

            return false;
        } else {
            // UP and MOVE act only while the activity's recording flag is set. Clearing it first
            // makes later events of the same gesture do nothing.
            if (event.getAction() == MotionEvent.ACTION_UP && ChatsForwardActivity.isRecording(activity)) {
                ChatsForwardActivity.setRecording(activity, false);
                view.setEnabled(false);
                ChatsForwardActivity.getInputLayout(activity).setVisibility(View.VISIBLE);
                ChatsForwardActivity.getRecordingLayout(activity).setVisibility(View.GONE);

                ChatsForwardActivity.getRecordTimeText(activity).setText("00:00");
                // cancel stops further ticks and purge drops the cancelled tasks. The field is
                // then nulled so later code sees no timer.
                if (recordingTimer != null) {
                    recordingTimer.cancel();
                    recordingTimer.purge();
                    recordingTimer = null;
                }

                getSlideController().reset();
                ChatsForwardActivity.getSlideToCancelView(activity).setVisibility(View.INVISIBLE);

                ViewCompat.setTranslationX(ChatsForwardActivity.getSlideToCancelView(activity), 0);

                try {
                    // Blocks the calling thread for 250 ms before the recorder is stopped.
                    Thread.sleep(250);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example after a very short press. Catching it here lets the
                    // pressed state and busy flag still be reset.
                    if (recorder != null) {
                        try {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    view.setPressed(false);

                    ChatsForwardActivity.setMicBusy(activity, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    ChatsForwardActivity.setMicBusy(activity, false);
                    view.setPressed(false);
                }

                // Only a press with a start time set that lasted over 1400 ms is kept. With start
                // t, a release at t + 2000 gives 2000 > 1400 and posts ResetRecordingRunnable. A
                // release at t + 1000, or with no start time, only re-enables input after 500 ms.
                if (pressStartTime > 0 && new Date().getTime() - pressStartTime > 1400) {
                    new Handler().post(new ResetRecordingRunnable(this, view));
                    return false;
                }

                enableInputAfter(500);

            } else if (event.getAction() == MotionEvent.ACTION_MOVE && ChatsForwardActivity.isRecording(activity)) {
                // event.getX is relative to the mic view, so a finger left of the view gives a
                // negative value.
                float canceledX = event.getX();

                // The mic_OnClick dimension is added so a slide counts only once the finger passes
                // that far left. For example, with startX 40 and a width of 60, x must fall below
                // -20, since 60 + x < 40.
                int buttonWidth = (int) this.activity.getResources().getDimension(R.dimen.mic_OnClick);
                float currentX = buttonWidth + canceledX;

                if (currentX < startX) {
                    // The label follows the raw x, so it moves left as x grows more negative.
                    ViewCompat.setTranslationX(ChatsForwardActivity.getSlideToCancelView(activity), canceledX);

                    // Cancel fires once |x| exceeds getSlideThreshold, e.g. x below -150 with a
                    // 150 px threshold.
                    if (Math.abs(canceledX) > getSlideThreshold()) {
                        ChatsForwardActivity.setRecording(activity, false);
                        view.setEnabled(false);
                        // The time text still reading "00:00" marks an empty recording. That case
                        // skips the trash animation and swaps straight back to the input layout.
                        boolean isEmptyRecording = (ChatsForwardActivity.getRecordTimeText(activity)).getText()
                                .equals("00:00");
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                            recordingTimer.purge();
                            recordingTimer = null;
                        }
                        blinkAnimation.cancel();

                        getSlideController().reset();
                        ChatsForwardActivity.getSlideToCancelView(activity).setVisibility(View.INVISIBLE);
                        ViewCompat.setTranslationX(ChatsForwardActivity.getSlideToCancelView(activity), 0);
                        ChatsForwardActivity.getDiscardIcon(activity).animate().alpha(1f);
                        ChatsForwardActivity.getDiscardIcon(activity).setVisibility(View.VISIBLE);
                        ChatsForwardActivity.getRecordingIndicator(activity).clearAnimation();
                        ChatsForwardActivity.getRecordingIndicator(activity).setVisibility(View.GONE);

                        if (!isEmptyRecording) {
                            // Trash animation: the discard icon rises 65 dp, drops back to 15 dp
                            // above its place and lands over 1800 ms while flipping on X. It fades
                            // after 1 s. The bucket lid, pivoted at its top-left corner, swings
                            // from -90 to -100 to 0 degrees starting 400 ms in. Slide-in,
                            // slide-out and reset runnables follow at 500, 2200 and 3200 ms. This
                            // branch leaves the recording layout showing.
                            int duration = this.activity.getResources().getInteger(R.integer.bucket_up);
                            int amountYMax = AppUtils.dpToPx(ChatsForwardActivity.getContext(activity),65);
                            int yPos = AppUtils.dpToPx(ChatsForwardActivity.getContext(activity), 15);

                            ObjectAnimator upAnima = ObjectAnimator
                                    .ofFloat(
                                            ChatsForwardActivity.getDiscardIcon(activity),
                                            "translationY", 0, -amountYMax,
                                            -yPos, 0
                                    ).setDuration(1800);

                            ObjectAnimator trashAnima = ObjectAnimator
                                    .ofFloat(ChatsForwardActivity.getDiscardIcon(activity),
                                            "rotationX", 0,
                                            180,
                                            0)
                                    .setDuration(1800);

                            ChatsForwardActivity.getBucketLid(activity).setPivotX(0);
                            ChatsForwardActivity.getBucketLid(activity).setPivotY(0);

                            ObjectAnimator lidAnimation = ObjectAnimator
                                    .ofFloat(ChatsForwardActivity.getBucketLid(activity),
                                            "rotation", -90, -100, 0)
                                    .setDuration(2000);
                            lidAnimation.setStartDelay(400);

                            int timeFade = this.activity.getResources().getInteger(R.integer.time_fade);
                            ObjectAnimator fadeAnimator = ObjectAnimator
                                    .ofFloat(ChatsForwardActivity.getDiscardIcon(activity), "alpha", 1.0f, 0.0f, 0)
                                    .setDuration(timeFade);
                            fadeAnimator.setStartDelay(1000);

                            AnimatorSet animator = new AnimatorSet();
                            animator.play(upAnima).with(trashAnima).with(fadeAnimator).with(lidAnimation);
                            animator.start();
                            slideInHandler = new Handler();
                            SlideInRunnable runnable = new SlideInRunnable(this, duration);
                            slideInHandler.postDelayed(runnable, 500);

                            slideOutHandler = new Handler();
                            SlideOutRunnable slideOutRun = new SlideOutRunnable(this, duration);
                            slideOutHandler.postDelayed(slideOutRun, 2200);

                            resetHandler = new Handler();
                            ResetViewsRunnable resetRunnable = new ResetViewsRunnable(this);
                            resetHandler.postDelayed(resetRunnable, 3200);
                        } else {
                            ChatsForwardActivity.getDiscardIcon(activity).setVisibility(View.GONE);
                            ChatsForwardActivity.getInputLayout(activity).setVisibility(View.VISIBLE);
                            ChatsForwardActivity.getRecordingLayout(activity).setVisibility(View.GONE);
                        }
                        (ChatsForwardActivity.getRecordTimeText(activity)).setText("00:00");

                        try {
                            // The recorded file is found through the "mediapath" preference and
                            // deleted only if isValidFile accepts it. The recorder is stopped
                            // after the delete.
                            SharedPreferences pref = ChatsForwardActivity.getSharedPrefs(activity);
                            String path = pref.getString("mediapath", "");
                            File file = new File(path);
                            if (ChatsForwardActivity.isValidFile(activity, file)) {
                                file.delete();
                            }

                            if (recorder != null) {
                                try {
                                    recorder.stop();
                                    recorder.release();
                                    recorder = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            // If reading the preference or deleting throws, the recorder is still
                            // stopped and released here.
                            if (recorder != null) {
                                try {
                                    recorder.stop();
                                    recorder.release();
                                    recorder = null;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            e.printStackTrace();
                            ChatsForwardActivity.setMicBusy(activity, false);
                            view.setPressed(false);
                        }
                        // The busy flag and pressed state are cleared on every cancel path, even
                        // after the catch has already cleared them.
                        ChatsForwardActivity.setMicBusy(activity, false);
                        view.setPressed(false);

                        // Only an empty recording re-enables input from here. The animated path
                        // makes no such call in this method.
                        if (isEmptyRecording) {
                            enableInputAfter(500);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows a finished clip in a popup with play, send and cancel buttons above the right end of
     * the compose bar. It returns at once if the activity is finishing.
     */
    public final void showVoiceNotePopup(File audioFile) {
        if (activity.isFinishing()) {
            return;
        }

        ChatsForwardActivity.setVoiceNoteFile(activity, audioFile);
        // With the field nulled first, a missing or invalid file leaves it null, and the popup
        // then shows without a completion listener.
        mediaPlayer = null;
        Runnable disableVoiceNoteRec = new DismissDialogRunnable(this);
        // The runnable runs once now and is also handed to the click listener, which can run it
        // again.
        disableVoiceNoteRec.run();

        if (ChatsForwardActivity.isValidFile(activity, audioFile)) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioFile.getPath());
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepare is synchronous. On any failure the player is released and nulled, so
                // null stands for no playback.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;
            }
        }

        View contentView = this.activity.getLayoutInflater().inflate(R.layout.voice_note_popup, null,
                false);
        View arcView = contentView.findViewById(R.id.layout_arc);
        arcView.setBackgroundDrawable(AppCompatResources.getDrawable(ChatsForwardActivity.getContext(activity), R.drawable.ic_arc));

        ImageButton playButton = contentView.findViewById(R.id.btnPlay);
        ImageButton sendButton = contentView.findViewById(R.id.btnSend);
        ImageButton cancelButton = contentView.findViewById(R.id.btnCancel);

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, playButton));
        }

        SendOrPlayClickListener clickListener = new SendOrPlayClickListener(this, playButton,
                audioFile, disableVoiceNoteRec);

        // One listener instance serves all three buttons and receives the clicked view.
        playButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // Measuring with UNSPECIFIED specs gives the popup's natural size, which the offsets below
        // need.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // -2 is WRAP_CONTENT for both the width and the height.
        ChatsForwardActivity.setVoiceNotePopup(activity, new PopupWindow(contentView, -2, -2));

        ChatsForwardActivity.getVoiceNotePopup(activity).setAnimationStyle(R.style.PopUpStyle);
        // Not outside-touchable and not focusable, so an outside tap does not dismiss it and the
        // keyboard stays with the activity.
        ChatsForwardActivity.getVoiceNotePopup(activity).setOutsideTouchable(false);
        ChatsForwardActivity.getVoiceNotePopup(activity).setFocusable(false);

        ChatsForwardActivity.getVoiceNotePopup(activity).setOnDismissListener(new PopupDismissListener(this));

        // The x offset aligns the popup's right edge 1.5 dp in from the bar's right edge. At 2x
        // density with a 1080 px bar and a 300 px popup, that is 1080 - 300 - 3 = 777. The y
        // offset is minus the popup height plus 0.1 dp, so showAsDropDown places it above the bar
        // instead of below.
        int popupPosLeft = ChatsForwardActivity.getComposeBar(activity).getWidth() - contentView.getMeasuredWidth() -
                AppUtils.dpToPx(ChatsForwardActivity.getContext(activity), 1.5f);
        int popupPosUp = -(contentView.getMeasuredHeight() + AppUtils.dpToPx(ChatsForwardActivity.getContext(activity), 0.1f));
        ChatsForwardActivity.getVoiceNotePopup(activity).showAsDropDown(ChatsForwardActivity.getComposeBar(activity),
                popupPosLeft, popupPosUp);
    }
}
