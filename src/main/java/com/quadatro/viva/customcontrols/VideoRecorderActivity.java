/*
 * Full-screen activity that records one video from the device camera into the file named by the
 * MediaStore.EXTRA_OUTPUT Uri and returns its path. SurfaceHolder callbacks drive the camera:
 * surfaceChanged opens it with a preview, while surfaceDestroyed and onPause release it. Pressing
 * record first checks microphone permission; prepareRecorder then hands the unlocked camera to a
 * MediaRecorder, and a Timer task updates the elapsed-time label each second. Stopping either
 * keeps the file and shows use, retake and play buttons, or deletes it and restores the record
 * button; recording, camera, mediaRecorder and outputPath are the state these methods share.
 */
package com.quadatro.viva.customcontrols;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.Resolution;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VideoRecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Counts whole seconds of recording. startRecording schedules it 100 ms after start and then
     * every 1000 ms, and it stops the recording by itself once the count reaches maxSeconds (30
     * minutes, 1800 s).
     */
    public class RecordingTimerTask extends TimerTask {

        public final long maxSeconds = TimeUnit.MINUTES.toSeconds(30);
        public long elapsedSeconds = 0;

        /**
         * elapsedSeconds has already been advanced past the value last shown, so subtracting one
         * gives the shown value: after three ticks the label has read 0, 1 and 2, elapsedSeconds
         * is 3, and this returns 2.
         */
        public long getRecordedSeconds() {
            return elapsedSeconds > 0 ? elapsedSeconds - 1 : 0;
        }

        @Override
        public void run() {
            // The Timer fires on its own background thread, so the label update and stopRecording
            // are posted to the UI thread, which is also where elapsedSeconds is read and
            // advanced.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (elapsedSeconds < maxSeconds) {
                        recordTimeText.setText(AppUtils.formatHms(elapsedSeconds++));
                    } else {
                        // fromUser is true here, so a take that hits the limit is kept and the
                        // post-record buttons appear, just as if the user had pressed stop.
                        stopRecording(true);
                    }
                }
            });
        }
    }

    /**
     * Overwritten by surfaceChanged; openCamera passes these dimensions to BitmapUtils when it has
     * to choose a picture or preview size.
     */
    public int surfaceWidth = 768;
    public int surfaceHeight = 1024;
    /**
     * Device rotation snapped by the orientation listener to 0, 90, 180 or 270 degrees;
     * updateOrientationHint combines it with the sensor angle.
     */
    public int orientation = 0;
    /**
     * Id of the camera that openCamera last tried to open; switchCamera toggles it between the
     * back and front ids.
     */
    public int cameraId = 0;
    public Camera.Size previewSize;
    public Camera.Size pictureSize;
    public DisplayMetrics displayMetrics;
    public CamcorderProfile camcorderProfile;   // fallback preview size and frame rate
    public Timer recordTimer;
    public RecordingTimerTask recordingTask = null;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ImageButton useButton;
    public ImageButton retakeButton;
    public ImageButton playButton;
    public ImageButton switchCamButton;
    public ImageButton recordButton;
    public ImageView photoImage;
    public LinearLayout recordTimeLayout;
    public TextView recordTimeText;
    public MediaRecorder mediaRecorder;
    public Camera camera;
    /**
     * Set in onCreate on API 21 devices that report the checked system feature; openCamera then
     * leaves preview size and frame rate unset.
     */
    public boolean cyanogenMod = false;
    /**
     * True from a successful mediaRecorder.start until stopRecording ends. onBackPressed, onPause,
     * onDestroy, surfaceChanged and surfaceDestroyed all branch on it.
     */
    public boolean recording = false;
    public Uri outputUri;
    public String outputPath;
    public OrientationEventListener orientationListener;
    /**
     * Kept from checkMicPermission so that onActivityResult and onRequestPermissionsResult can
     * reuse the same request.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 is the one passed to buildMicrophoneRequest in checkMicPermission. When
        // the permissions screen returns OK outside settings mode, the runtime permission request
        // is made directly.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                boolean isSettingsMode = PermissionsActivity.isSettingsMode(data);
                if (!isSettingsMode) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back discards the take (stopRecording(false) deletes the file) and
        // stays on this screen with the record button restored. Otherwise the output file is
        // deleted before leaving, so a cancelled capture leaves no file behind.
        if (recording) {
            stopRecording(false);
        } else {
            new File(outputPath).delete();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_SwitchCam:
                switchCamera();
                break;
            case R.id.btn_start:
                // The record button toggles. When idle, startRecording runs here only if
                // checkMicPermission returns false; otherwise it can start later from
                // onRequestPermissionsResult. While recording, a stop tap is ignored until
                // getRecordedSeconds exceeds 1, that is until the label has shown at least 2
                // seconds.
                if (!recording) {
                    if (!checkMicPermission()) {
                        startRecording();
                    }
                } else if (recordingTask != null) {
                    if (recordingTask.getRecordedSeconds() > 1) {
                        stopRecording(true);
                    }
                } else {
                    stopRecording(true);
                }
                break;
            case R.id.ibUse:
                // Returns the recorded file's path in the "path" extra; the file stays on disk for
                // the caller.
                Intent data = new Intent();
                data.putExtra("path", outputPath);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ibRetake:
                resetCapture();
                break;
            case R.id.ibPlay:
                playVideo();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Add this header to enable fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep the screen on while this activity is shown
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        recordTimer = new Timer();
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Low, medium and high density screens get the QUALITY_LOW camcorder profile, and every
        // other density gets QUALITY_HIGH.
        int dpi = displayMetrics.densityDpi;

        if (dpi == DisplayMetrics.DENSITY_MEDIUM || dpi == DisplayMetrics.DENSITY_LOW || dpi == DisplayMetrics.DENSITY_HIGH) {
            camcorderProfile = android.media.CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        } else {
            camcorderProfile = android.media.CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }

        setContentView(R.layout.camera_surface);

        // The caller must pass the output Uri as MediaStore.EXTRA_OUTPUT. Its path is where every
        // take is written, and where discarded takes are deleted.
        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        outputPath = outputUri.getPath();

        surfaceView = findViewById(R.id.surface_camera);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        recordTimeLayout = findViewById(R.id.layoutRecordTime);
        recordTimeText = findViewById(R.id.tv_record);
        photoImage = findViewById(R.id.imgPhoto);
        switchCamButton = findViewById(R.id.btn_SwitchCam);
        recordButton = findViewById(R.id.btn_start);
        useButton = findViewById(R.id.ibUse);
        retakeButton = findViewById(R.id.ibRetake);
        playButton = findViewById(R.id.ibPlay);
        switchCamButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // On matching devices the flag makes openCamera skip setting the preview size and frame
        // rate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (getPackageManager().hasSystemFeature("com.cyanogenmod.android")) {
                cyanogenMod = true;
            }
        }

        // Snaps the sensor angle to a quarter turn: below 45 or above 315 gives 0, 45 to 134 gives
        // 90, 135 to 224 gives 180, and 225 to 315 gives 270. A reading of 100 thus stores 90. The
        // stored value is read only when the next recording is prepared.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                if (i == ORIENTATION_UNKNOWN) {
                    return;
                }

                int newOrientation = 0;

                if (i >= 45 && i <= 315) {
                    if (i < 135)
                        newOrientation = 90;
                    else if (i < 225)
                        newOrientation = 180;
                    else
                        newOrientation = 270;
                }

                if (orientation == newOrientation) {
                    return;
                }

                orientation = newOrientation;
            }
        };

        // Without a usable orientation sensor, orientation stays 0, so recordings get only the
        // sensor's mounting angle as their hint.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        // Registered last, so that the first camera open in surfaceChanged finds all the views and
        // fields above already set.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onDestroy() {
        // A running recording is discarded; otherwise the camera is released. Exceptions are only
        // logged, so super.onDestroy still runs.
        try {
            if (recording) {
                stopRecording(false);
            } else {
                releaseCamera();
            }

            if (recordTimer != null) {
                recordTimer.cancel();
            }

            orientationListener.disable();
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen mid-recording discards the take. The camera is released on every
        // pause, because only one client can hold it open; onResume or surfaceChanged opens it
        // again.
        if (recording) {
            stopRecording(false);
        }

        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only the first result is checked, since the request built in checkMicPermission
                // asks for the microphone. A plain denial does nothing; a permanent denial opens
                // the permissions screen in settings mode.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        // permission is denied and the user checked 'Don't ask again'.
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A visible retake button means a finished take is waiting to be used or retaken, so the
        // surface is hidden and a thumbnail of the file is shown instead of reopening the camera.
        // previewSize is non-null only after openCamera has run, so on first launch neither branch
        // fires and surfaceChanged opens the camera.
        if (retakeButton.getVisibility() == View.VISIBLE) {
            if (photoImage.getVisibility() != View.VISIBLE) {
                surfaceView.setVisibility(View.INVISIBLE);

                // Image Thumbnail
                Bitmap bmp = null;

                try {
                    // If the thumbnail fails, the image stays empty but is still made visible over
                    // the hidden preview.
                    bmp = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    photoImage.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                photoImage.setVisibility(View.VISIBLE);
            }
        } else if (previewSize != null) {
            // reopen the camera
            if (!openCamera(cameraId)) {
                showErrorDialog(getString(R.string.msg_error_open_camera));
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        // These dimensions feed the size choices openCamera makes when no kept size fits.
        surfaceWidth = width;
        surfaceHeight = height;

        if (!recording) {
            // Unless recording, this reopens the selected camera.
            if (!openCamera(cameraId)) {
                showErrorDialog(getString(R.string.msg_error_open_camera));
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Losing the surface mid-recording discards the take and closes the activity, since the
        // recorder draws its preview on this surface.
        if (recording) {
            stopRecording(false);
            finish();
        } else {
            releaseCamera();
        }
    }

    /**
     * Discards the current take and returns to the pre-record state. The thumbnail bitmap is
     * recycled before the image is cleared, and the camera is reopened with the same id.
     */
    private void resetCapture() {
        new File(outputPath).delete();

        if (photoImage.getVisibility() == View.VISIBLE) {
            photoImage.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            if (photoImage.getDrawable() != null && photoImage.getDrawable() instanceof BitmapDrawable) {
                AppUtils.recycleBitmap(((BitmapDrawable) photoImage.getDrawable()).getBitmap());
            }
            photoImage.setImageResource(android.R.color.transparent);
        }

        switchCamButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.btn_record_default);
        retakeButton.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        openCamera(cameraId);
    }

    private void showErrorDialog(String message) {
        // Every error dialog closes the activity when the user taps OK, and because
        // createAlertBuilder makes it non-cancelable, OK is the only way to dismiss it.
        AlertDialog.Builder builder = createAlertBuilder(this, getString(R.string.title_camera_info), message);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    private AlertDialog.Builder createAlertBuilder(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // A null title falls back to R.string.title_information.
        if (title != null) {
            alertDialogBuilder.setTitle(title);
        } else {
            alertDialogBuilder.setTitle(R.string.title_information);
        }

        alertDialogBuilder.setMessage(message);
        // Not cancelable
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder;
    }

    /**
     * Releases any held camera before opening the given id, since a camera can be held open only
     * once. Any exception, including one from setContinuousAutoFocus, releases the camera again
     * and returns false. A rejected setParameters is only reported to Crashlytics, and the preview
     * still starts.
     */
    private boolean openCamera(int id) {
        cameraId = id;
        boolean result;
        releaseCamera();

        try {
            camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();

            // Sizes are chosen on the first open and are then kept across reopens and camera
            // switches while the camera supports them. Later steps fill in only what is still null.
            if (pictureSize == null && previewSize == null) {
                pictureSize = BitmapUtils.getOptimalSizeFromPictures(1350, 800, p);
                previewSize = pictureSize;
            }

            // Camera.Size compares by width and height, so a size kept from the other camera is
            // dropped when this camera lists no equal size; it is then re-chosen below from the
            // surface dimensions.
            if (previewSize != null && !p.getSupportedPreviewSizes().contains(previewSize)) {
                previewSize = null;
            }

            if (pictureSize != null && !p.getSupportedPictureSizes().contains(pictureSize)) {
                pictureSize = null;
            }

            if (pictureSize == null) {
                pictureSize = BitmapUtils.getOptimalPictureSize(surfaceWidth, surfaceHeight,
                        p);
            }

            if (previewSize == null) {
                previewSize = BitmapUtils.getOptimalPreviewSize(surfaceWidth,
                        surfaceHeight, p);
            }

            // When no supported preview size is found, the profile's frame size is used without
            // being checked against the supported list.
            if (previewSize == null && camcorderProfile != null) {
                previewSize = camera.new Size(camcorderProfile.videoFrameWidth,
                        camcorderProfile.videoFrameHeight);
            }

            if (previewSize != null && !cyanogenMod) {
                p.setPreviewSize(previewSize.width,
                        previewSize.height);
            }

            if (camcorderProfile != null && !cyanogenMod) {
                p.setPreviewFrameRate(camcorderProfile.videoFrameRate);
            }

            if (pictureSize != null) {
                p.setPictureSize(pictureSize.width,
                        pictureSize.height);
                p.setJpegQuality(100);
                p.setPictureFormat(ImageFormat.JPEG);
            }

            try {
                camera.setParameters(p);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // The preview is rotated by a fixed 90 degrees, whatever the camera or device
            // rotation; the recorded file's orientation comes from updateOrientationHint instead.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            setContinuousAutoFocus();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            result = false;
        }

        return result;
    }

    /**
     * Adds the sensor's mounting angle to the device rotation, modulo 360; for the front camera the
     * rotation is subtracted instead. For example, a back sensor
     * at 90 with the device at 270 gives 0. It must run before prepare.
     */
    public void updateOrientationHint() {
        int orientationHint = orientation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientationHint = (info.orientation - orientationHint + 360) % 360;
        } else {
            orientationHint = (info.orientation + orientationHint) % 360;
        }
        mediaRecorder.setOrientationHint(orientationHint);
    }

    /**
     * Opens the take in a video viewer through the Uri from AppUtils.getFileUriDefault and grants
     * it read access; if no app can handle the intent, nothing happens.
     */
    private void playVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AppUtils.getFileUriDefault(new File(outputPath)), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize the media recorder
     */
    private void prepareRecorder() {
        // A fresh recorder is built for every take. The calls below follow the order MediaRecorder
        // requires: camera and sources, then output format, then size, bit rate, encoders and
        // orientation, then output file, then prepare. Moving a setter to the wrong stage makes
        // MediaRecorder throw IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        Camera.Size videoSize = null;

        try {
            if (camera.getParameters() != null) {
                // Picks a size from the camera parameters for a 690 by 530 request. If that throws
                // or returns null, the 640 by 480 default below is used.
                videoSize = BitmapUtils.getOptimalSize(690, 530,
                        camera.getParameters(), true);
            }
        } catch (Exception er) {
            er.getMessage();
        }

        try {
            // The camera must be unlocked before setCamera, so that MediaRecorder can take it
            // over; lock re-takes it first.
            camera.lock();
            camera.unlock();
        } catch (Exception ec) {
            ec.printStackTrace();
        }

        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        int videoWidth = 640;
        int videoHeight = 480;

        try {
            if (videoSize != null) {
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
            }

            mediaRecorder.setVideoSize(videoWidth, videoHeight);
        } catch (Exception e) {
            e.getMessage();
        }

        // The bit rate is estimated from the final videoWidth and videoHeight, so it follows
        // whichever size was chosen above.
        int bitRate = (int) Resolution
                .estimateVideoBitrate(new Resolution(videoWidth, videoHeight),
                        96000);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Reads orientation at this moment, so the hint matches how the device is held when record
        // is pressed; it must run before prepare.
        updateOrientationHint();

        try {
            // Any earlier take at outputPath is deleted and an empty file is created before the
            // path is handed to the recorder. A failure here or in prepare finishes the activity.
            File videoFile = new File(outputPath);
            if (videoFile.exists()) {
                videoFile.delete();
            }

            videoFile.createNewFile();
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void releaseCamera() {
        try {
            // Callbacks are cleared and the preview is stopped before release. camera is set to
            // null even when a step throws, so later calls see no camera rather than a released
            // handle.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.setErrorCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
            camera = null;
        }
    }

    private boolean checkMicPermission() {
        // Builds the microphone request with request code 10, the code that onActivityResult and
        // onRequestPermissionsResult match on.
        permissionRequest = AppPermissions.buildMicrophoneRequest(this, R.string.permission_mic_access_on_video_recording_request, 10);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    private void startRecording() {
        // runs once microphone permission is available
        if (!recording) {
            // If prepare or start throws, the half-built recorder is released and the error
            // dialog, once dismissed, closes the activity; recording stays false.
            try {
                prepareRecorder();
                mediaRecorder.start();
            } catch (Exception ex) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                showErrorDialog(getString(R.string.msg_error_start_record));
                return;
            }

            recording = true;
            recordButton.setImageResource(R.drawable.btn_pause_default);
            recordTimeText.setText("");
            switchCamButton.setVisibility(View.INVISIBLE);
            recordTimeLayout.setVisibility(View.VISIBLE);

            // A cancelled java.util.Timer cannot schedule again, so each recording gets a new
            // Timer and a new task. The first tick, 100 ms after start, shows 0 seconds, then each
            // later tick adds one second.
            if (recordTimer != null) {
                recordTimer.purge();
                recordTimer.cancel();
            }

            recordTimer = new Timer();
            recordingTask = new RecordingTimerTask();
            recordTimer.schedule(recordingTask, 100, 1000);
        }
    }

    /**
     * fromUser true keeps the file and shows the use, retake and play buttons; false deletes the
     * file and puts the record controls back. The isFinishing checks skip UI updates while the
     * activity is closing.
     */
    private void stopRecording(boolean fromUser) {
        if (recording) {
            try {
                if (!isFinishing()) {
                    recordTimeText.setText("");
                }

                if (recordTimer != null) {
                    recordTimer.purge();
                    recordTimer.cancel();
                }

                recordingTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mediaRecorder != null) {
                    try {
                        // stop throws a RuntimeException when no valid data was recorded; that is
                        // logged, and the recorder is still released.
                        mediaRecorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            } catch (Exception e) {
                // A failure outside stop, such as in release, drops the file, frees the camera and
                // shows an error dialog that closes the activity.
                e.printStackTrace();
                new File(outputPath).delete();
                recording = false;
                releaseCamera();
                showErrorDialog(getString(R.string.occured_error));
                return;
            }

            if (!isFinishing()) {
                recordButton.setVisibility(View.GONE);
                recordTimeLayout.setVisibility(View.GONE);
            }

            if (fromUser) {
                showPostRecordControls();
                recording = false;
            } else {
                new File(outputPath).delete();
                if (!isFinishing()) {
                    switchCamButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.btn_record_default);
                }

                recording = false;
            }
        }
    }

    private void switchCamera() {
        // Toggles between the back and front camera ids. The sizes chosen on the first open are
        // reused for the other camera where it supports them.
        if (!openCamera((cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
            showErrorDialog(getString(R.string.msg_error_open_camera));
        }
    }

    /**
     * Only the preview is stopped; the camera stays open until resetCapture reopens it or onPause
     * releases it.
     */
    private void showPostRecordControls() {
        camera.stopPreview();
        recordButton.setVisibility(View.GONE);
        switchCamButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.VISIBLE);
    }

    /**
     * set Continuous auto focus mode
     *
     * @return true if successful, false otherwise
     */
    public boolean setContinuousAutoFocus() {
        // Prefers continuous-picture over continuous-video. If neither is supported, the
        // parameters are left unchanged and false is returned. An exception from setParameters
        // propagates to openCamera, which then treats the open as failed.
        Camera.Parameters params = camera.getParameters();
        List<String> FocusModes = params.getSupportedFocusModes();
        String mode = "";

        if (FocusModes.contains(
                "continuous-picture")) {
            mode = "continuous-picture";
        } else if (FocusModes.contains(
                "continuous-video")) {
            mode = "continuous-video";
        }

        if (!mode.equals("")) {
            params.setFocusMode(mode);
            camera.setParameters(params);
            return true;
        }

        return false;
    }
}
