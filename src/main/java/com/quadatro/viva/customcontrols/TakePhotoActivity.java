/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API with a SurfaceView
 * preview: tapping the capture button takes a still photo, and a long press records a video until
 * the button is touched again. Output paths come from the launching intent. The photo is rotated
 * from the EXIF data, the sensor orientation and the device orientation tracked by an
 * OrientationEventListener, then written as JPEG; video goes through a MediaRecorder bound to the
 * unlocked camera. The visibility of buttonContainer doubles as the mode flag: visible means live
 * capture, gone means a result is under review, and openCamera, onResume and surfaceCreated branch
 * on it. The camera is released in onPause and reopened from surfaceChanged or onResume.
 */
package com.quadatro.viva.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import app.base.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.Resolution;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TakePhotoActivity extends BaseActivity implements 
	SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	
	/**
	 * Holds the EXTRA_OUTPUT URI first and is then overwritten with the "outputVideo" URI in
	 * onCreate; only the two derived paths are used afterwards.
	 */
	public Uri outputUri = null;
	public String photoPath;
	public String videoPath;

	public Camera camera;
	
	/**
	 * Index passed to Camera.open; switchCamera only toggles between 0 and 1, and takePicture
	 * treats index 1 as the front camera.
	 */
	public int cameraId;
	public final int cameraFacingBack = 1;
	public final int cameraFacingFront = 2;
	public final int cameraFacingExternal = 3;

	public ImageButton retakeButton;
	public ImageButton switchCamButton;
	public ImageButton flashButton;
	public ImageButton useButton;
	public ImageButton captureButton;
	public ImageButton playButton;
	public FrameLayout buttonContainer;
	public LinearLayout recordTimeLayout;
	public TextView recordTimeText;
	public TextView infoText;

	public boolean hasFlash = false;
	/**
	 * Flash state shown on the button: 1 is off, 2 is on, 3 is auto; toggleFlash cycles it.
	 */
	public int flashMode = 1;
	/**
	 * Chosen picture and preview sizes persist between openCamera calls and are dropped by
	 * configureCamera only when the newly opened camera doesn't list them.
	 */
	public Camera.Size pictureSize;
	public Camera.Size previewSize;
	/**
	 * Target for size selection; surfaceChanged overwrites these with the real surface size before
	 * the first camera open.
	 */
	public int previewWidth = 768;
	public int previewHeight = 1024;

	/**
	 * When set, configureCamera leaves the preview size at the camera's default.
	 */
	public boolean hasCyanogenMod = false;
	/**
	 * Rotation applied to both the preview display and the JPEG, computed from the screen rotation
	 * and sensor orientation in configureCamera.
	 */
	public int displayRotation = 0;
	/**
	 * Device tilt snapped to 0, 90, 180 or 270 by the orientation listener; read when rotating
	 * photos and setting the recorder orientation hint.
	 */
	public int deviceOrientation = 0;

	public SurfaceView surfaceView;
	public SurfaceHolder surfaceHolder;
	public String displayName;
	public ImageView photoPreview;
	public OrientationEventListener orientationListener;
	public Timer timer;
	public Toolbar toolbar;

	/**
	 * Finger distance from the previous pinch event; each move compares against it to decide the
	 * zoom direction.
	 */
	public float pinchDistance = 0;
	public TakePhotoActivity.RecordTimerTask recordTimer = null;
    /**
     * isRecording is true only between a successful start and stopRecording; isVideo marks the
     * current capture as video and selects which file retake deletes and which path Use returns.
     */
    public boolean isRecording = false;
	public boolean isVideo = false;
	public MediaRecorder mediaRecorder;
	/**
	 * Kept so the permission result callbacks can reuse the same request after the system or
	 * settings screen returns.
	 */
	public AppPermissions.PermissionRequest permissionRequest;

	/**
	 * Returns a new bitmap with the matrix applied over the whole source, filtered; the source is
	 * not recycled here.
	 */
	private Bitmap createRotatedBitmap(Bitmap bitmap, Matrix matrix) {
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	/**
	 * Hands the recorded file to an external viewer; the read-URI grant lets that app open the
	 * file URI built by AppUtils.
	 */
	private void playVideo() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(AppUtils.getFileUriDefault(new File(videoPath)), "video/mp4");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

    /**
     * Request code 10 is the one matched in onActivityResult and onRequestPermissionsResult.
     */
    private boolean requestMicPermission() {
        permissionRequest =
                AppPermissions.buildMicrophoneRequest(this, R.string.permission_mic_access_on_video_recording_request, 10);

        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }
	
	/**
	 * Shows the flash button only when moving to camera 0 (it is hidden on the way to camera 1);
	 * only indexes 0 and 1 are ever reached, and a failed open ends the screen via the error
	 * dialog.
	 */
	private void switchCamera() {
		if (hasFlash) {
			if (cameraId == 0) {
				flashButton.setVisibility(View.GONE);
			} else {
				flashButton.setVisibility(View.VISIBLE);
			}
		}

		boolean switchCameraStatus = openCamera(cameraId == 0 ? 1 : 0);
		if (!switchCameraStatus) {
			showErrorDialog(getString(R.string.msg_error_open_camera));
		}
	}
			
	public final void toggleFlash() {
		// Cycles 1 to 2, 2 to 3 and 3 to 1, i.e. off, on, auto, off; if the camera is null or
		// rejects the mode, the exception is swallowed and flashMode is unchanged.
		int nextMode = flashMode % 3 + 1;
		try {
			Camera.Parameters param = camera.getParameters();
			
			switch (nextMode) {
				case 1:
					param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;
				case 2:
					param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;
				case 3:
					param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;
			}
			
			camera.setParameters(param);
			flashMode = nextMode;
		} catch (Exception e) {
		}
		// The button shows the mode in force, which stays the old one when the camera refuses the
		// new one.
		flashButton.setImageResource(flashMode == 2 ? R.drawable.btn_flash_on
				: flashMode == 3 ? R.drawable.btn_flash_auto : R.drawable.btn_flash_off);
	}
	
	/**
	 * Discards the current result and returns to capture mode; the file deleted depends on
	 * isVideo, which is cleared for video so the next capture starts as a photo.
	 */
	public final void retake() {
		// delete the captured photo or video
        if (!isVideo) {
            File file = new File(photoPath);
            file.delete();
        } else {
            File file = new File(videoPath);
            file.delete();
            isVideo = false;
        }

		// The ImageView preview is only made visible by onResume when it restores a review, so
		// after a fresh capture this block is skipped and the frozen camera frame stays on the
		// surface.
		if (photoPreview.getVisibility() == View.VISIBLE) {
			photoPreview.setVisibility(View.INVISIBLE);
			this.surfaceView.setVisibility(View.VISIBLE);
			
			// Recycles the review bitmap before clearing the view so its pixel memory is freed
			// immediately.
			if (this.photoPreview.getDrawable() != null && this.photoPreview.getDrawable() instanceof BitmapDrawable) {
				AppUtils.recycleBitmap(((BitmapDrawable) this.photoPreview.getDrawable()).getBitmap());
			}
			
			this.photoPreview.setImageResource(android.R.color.transparent);
		}
		
		buttonContainer.setVisibility(View.VISIBLE);
		retakeButton.setVisibility(View.GONE);
		useButton.setVisibility(View.GONE);
		infoText.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);

		// buttonContainer is visible again by now, so openCamera also restarts the preview.
		openCamera(cameraId);
	}

    /** Open camera from id */
    public final boolean openCamera(int id) {
        // cameraId is stored even if opening fails, so later reopen attempts target the same
        // index.
        cameraId = id;

        // The previous instance must be released first, because Camera.open fails while the device
        // is still held.
        releaseCamera();

        try {
            // Opening throws when the camera is busy or missing; camera then stays null and the
            // method returns false.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (camera != null) {
            try {
                configureCamera(camera);

                camera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int i, Camera camera) {
                    }
                });

                camera.setPreviewDisplay(surfaceHolder);

                // In review mode the camera is reopened but the preview is left stopped, so the
                // captured frame or thumbnail stays on screen.
                if (buttonContainer.getVisibility() == View.VISIBLE) {
                    camera.startPreview();
                }

                // Auto Focus
                setContinuousFocus();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                releaseCamera();
            }
        }

        return false;
    }

    /**
     * Builds and prepares the recorder in the order MediaRecorder requires: camera and sources
     * first, then output format, then size, bit rate and encoders, then output file and prepare.
     */
    public final void prepareRecorder() {

        mediaRecorder = new MediaRecorder();

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        Camera.Size optimalSize = null;

        try {
            if (camera.getParameters() != null) {
                // Aims the video size at 690 x 530 from the camera's sizes; when nothing is found,
                // 640 x 480 is used for both the size and the bit-rate estimate.
                optimalSize = BitmapUtils.getOptimalSize(690, 530, camera.getParameters(), true);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            camera.lock();
            // The camera must be unlocked before setCamera so the recorder can take it over;
            // startRecording locks it again if starting fails.
            camera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        try {
            if (optimalSize == null) {
                mediaRecorder.setVideoSize(640, 480);
            } else {
                mediaRecorder.setVideoSize(optimalSize.width, optimalSize.height);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        Resolution videoResolution = optimalSize != null
                ? new Resolution(optimalSize.width, optimalSize.height)
                : new Resolution(640, 480);
        int videoBitRate = (int)Resolution.estimateVideoBitrate(videoResolution, 96000);
        mediaRecorder.setVideoEncodingBitRate(videoBitRate);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Must run after cameraId and deviceOrientation are current, since the hint is taken from
        // both.
        setRecorderOrientation();

        try {
            File recordFile = new File(videoPath);

            // Any earlier recording at the same path is replaced by an empty file.
            if (recordFile.exists()) {
                recordFile.delete();
            }

            recordFile.createNewFile();
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // If the file or prepare fails, the screen closes; the following start call in
            // startRecording then throws and is handled there.
            finish();
        }

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            finish();
        }
    }

	/**
	 * Callbacks are cleared and the preview stopped before release; on any exception the reference
	 * is still dropped so the next openCamera starts fresh.
	 */
	public final void releaseCamera() {
		try {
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

	// capture the photo click
	public final void takePicture() {
		this.infoText.setVisibility(View.INVISIBLE);

		try {
			// Only the JPEG callback is supplied; a RuntimeException, e.g. from a null camera or a
			// stopped preview, restores the capture controls instead.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] bytes, Camera camera) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;

						int rotatedTo;

						// Stopping the preview freezes the last frame on the surface, which serves
						// as the photo review alongside Retake and Use.
						camera.stopPreview();

						buttonContainer.setVisibility(View.GONE);
						retakeButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.VISIBLE);

						Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

						Matrix rotateMatrix = new Matrix();
						Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
						Camera.getCameraInfo(cameraId, camInfo);
						int orientation = TakePhotoActivity.this.deviceOrientation;
						// Index 1 is taken as the front camera, matching switchCamera's toggle.
						boolean isFrontCamera = cameraId == 1;
						ExifInterface exifReader = new ExifInterface(new ByteArrayInputStream(bytes));
						Integer exifOrientation = exifReader.hasAttribute(ExifInterface.TAG_ORIENTATION)
								? exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : null;
						// missing EXIF orientation counts as unknown (-1), except on TCL devices
						int exifValue = 0;
						if (exifOrientation != null) {
							exifValue = exifOrientation;
						} else if (!Build.MANUFACTURER.equals("TCL")) {
							exifValue = -1;
						}
						int rotationInDegrees = BitmapUtils.exifToDegrees(exifValue);

						// Front camera: the matrix first mirrors horizontally, then rotates by
						// device orientation plus 180 minus the EXIF rotation; e.g. orientation 90
						// and EXIF 90 degrees give (90 + 90 + 360) % 360 = 180.
						if (isFrontCamera) {
							Matrix matrix = new Matrix();
							matrix.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });

							rotateMatrix.postConcat(matrix);
							rotatedTo = (orientation + (180 - rotationInDegrees) + 360) % 360;
							rotateMatrix.postRotate(rotatedTo);
						} else { // back-facing camera
							// Back camera: a device held at 0 always gets 90; otherwise device
							// plus sensor orientation, with an extra 90 for 270 in landscape, e.g.
							// 270 + 90 + 90 = 450 % 360 = 90.
							if (orientation != 0f) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    rotatedTo = (orientation + camInfo.orientation + 360) % 360; // portrait
                                } else {
                                    if (orientation == 270) {
                                        rotatedTo = (orientation + 90 + camInfo.orientation) % 360;
                                    } else {
                                        rotatedTo = (orientation + camInfo.orientation + 360) % 360;
                                    }
                                }
							} else {
                                rotatedTo = 90;
							}

							String message = "orientation: " + deviceOrientation + " mRotation: " + rotatedTo + " rotationInDegrees: " + rotationInDegrees;

							// When an EXIF value was read (or treated as 0 on TCL) and it maps to
							// no rotation, quarter turns are added: portrait adds 270 (90 becomes
							// 0), landscape at device 90 adds 180, other landscape adds 270.
							if (exifValue > -1 && rotationInDegrees == 0) {
								if (TakePhotoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									// portrait
									rotatedTo = (rotatedTo + 270) % 360;
								} else if (TakePhotoActivity.this.deviceOrientation == 90) {
									// landscape
									rotatedTo = (rotatedTo + 180) % 360;
								} else {
									// landscape
									rotatedTo = (rotatedTo + 270) % 360;
								}
							}

							message = "orientation: " + deviceOrientation + " mRotation: " + rotatedTo + " rotationInDegrees: " + rotationInDegrees;
							// setRotate replaces the matrix rather than concatenating, so only the
							// computed angle applies on this path.
							rotateMatrix.setRotate(rotatedTo);
						}

						originalBitmap = createRotatedBitmap(originalBitmap, rotateMatrix);

						// JPEG quality comes from a size figure of pixel bytes divided by 8: above
						// 600 KiB gives 80, 500 to 600 KiB keeps 90, 400 to 500 KiB gives 95, 400
						// KiB or less gives 100; e.g. a 1350 x 800 ARGB_8888 bitmap is 4,320,000 /
						// 8 = 540,000 bytes, so 90.
						int quality = 90;
						int imageDataSize = getBitmapSize(originalBitmap) / 8;

                        if (imageDataSize > 600 * 1024) {
                            quality = 80;
                        } else if (imageDataSize <= 500 * 1024) {
                        	quality = imageDataSize > 400 * 1024 ? 95 : 100;
						}
						// Overwrites the file at photoPath, which is the path later returned by
						// Use.
						OutputStream fOut = new FileOutputStream(photoPath);
						originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
						fOut.flush();
						fOut.close();
					}
					catch (Exception e) {
						e.printStackTrace();
						retakeButton.setVisibility(View.VISIBLE);
						useButton.setVisibility(View.GONE);
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			buttonContainer.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The dialog can't be dismissed by back or outside taps, and its OK button finishes the
	 * activity, so every error shown here ends the screen.
	 */
	public final void showErrorDialog(String errorMessage) {
		AlertDialog.Builder dialog = createAlertBuilder(this, getString(R.string.title_camera_info), errorMessage);
		dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * True when the device reports any camera, front, back or external.
	 */
	public final boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public final boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Vibrates only for the normal or vibrate ringer modes; silent mode gets no feedback.
	 */
	private void vibrate(long milliseconds) {
        try {
            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int manageMode = am.getRingerMode();

            switch (manageMode) {
                case AudioManager.RINGER_MODE_NORMAL:
                case AudioManager.RINGER_MODE_VIBRATE:
                    ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * A null title falls back to the generic information title; the dialog is made non-cancelable.
	 */
	public final AlertDialog.Builder createAlertBuilder(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.mipmap.ic_launcher);
		if (title != null) {
			builder.setTitle(title);
		} else {
			builder.setTitle(R.string.title_information);
		}
		
		builder.setMessage(message);
		builder.setCancelable(false);
		
		return builder;
	}
		
	/**
	 * Euclidean distance between pointers 0 and 1, so it needs at least two pointers; e.g. offsets
	 * 3 and 4 give 5.
	 */
	public final float getFingerDistance(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Runs a one-shot autofocus only when the camera lists FOCUS_MODE_AUTO; the callback ignores
	 * the result and the touch coordinates don't influence the focus area.
	 */
	public void triggerAutoFocus(MotionEvent event, Camera.Parameters param) {
		int ptrId = event.findPointerIndex(event.getPointerId(0));
		float x = event.getX(ptrId);
		float y = event.getY(ptrId);

		List<String> supportedFocusModes = param.getSupportedFocusModes();
		try {
			if (this.camera != null) {
                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                }
            }
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves zoom by one step per move event, toward larger zoom when the fingers spread and
	 * smaller when they close, clamped to 0..maxZoom, then stores the new distance as the next
	 * baseline.
	 */
	public final void adjustZoom(MotionEvent event, Camera.Parameters param) {
	    int maxZoom = param.getMaxZoom();
		int zoom = param.getZoom();
		float newDist = this.getFingerDistance(event);
		if (newDist > this.pinchDistance) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else if (newDist < this.pinchDistance) {
            if (zoom > 0) {
                zoom--;
            }
        }
		
		this.pinchDistance = newDist;
		param.setZoom(zoom);
		this.camera.setParameters(param);
	}
	
	/**
	 * Sets the rotation the recorder writes into the video so players show it upright; the front
	 * camera subtracts the device orientation while the back camera adds it.
	 */
	public void setRecorderOrientation(){
		int previewOrientation = this.deviceOrientation;

		Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraId, camInfo);

		// Example: a back sensor at 90 and device orientation 270 give (90 + 270) % 360 = 0.
		int frameRotation = camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (camInfo.orientation - previewOrientation + 360) % 360
				: (camInfo.orientation + previewOrientation) % 360;

		mediaRecorder.setOrientationHint(frameRotation);
	}
	
	/**
	 * Stops the preview and switches to the review controls after a kept recording; hiding
	 * buttonContainer makes onResume treat the screen as a review.
	 */
	private void restorePreview() {
		camera.stopPreview();
	    buttonContainer.setVisibility(View.GONE);
		switchCamButton.setVisibility(View.VISIBLE);
		flashButton.setVisibility(View.VISIBLE);
		retakeButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		useButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets display and JPEG rotation and the picture and preview sizes; exceptions go to
	 * Crashlytics and are swallowed, so openCamera continues with whatever was applied.
	 */
	public final void configureCamera(Camera myCamera) {
		try {
			Camera.Parameters camParams = myCamera.getParameters();
			Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();

			int degrees = 0;

			Camera.getCameraInfo(this.cameraId, camInfo);
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
			this.displayRotation = rotation;
			switch (rotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
			}
			
			int result;
			// facing 1 is the front camera: the sum is inverted for the mirrored preview, e.g.
			// screen 0 and sensor 270 give dp 270 and display 90; back camera, sensor 90 at screen
			// 90 gives (90 - 90 + 360) % 360 = 0.
			if (camInfo.facing == 1) {
				int dp = (degrees + camInfo.orientation) % 360;
				this.displayRotation = (360 - dp) % 360;
			} else {
				result = (camInfo.orientation - degrees + 360) % 360;
				this.displayRotation = result;
			}

			myCamera.setDisplayOrientation(this.displayRotation);
			// The same angle is set as the JPEG rotation, which takePicture later reads back
			// through EXIF.
			camParams.setRotation(this.displayRotation);
			
			// Sizes are picked once and kept across reopening and switching cameras while the
			// current camera supports them. When both are
			// unset, the picture is aimed at 1350 x 800 and the preview takes the same size.
			if (pictureSize == null && previewSize == null) {
				pictureSize = BitmapUtils.getOptimalSizeFromPictures(1350, 800, camParams);
				
				this.previewSize = pictureSize;
			}
			
			if (previewSize != null && !camParams.getSupportedPreviewSizes().contains(previewSize)) {
				previewSize = null;
			}
			
			if (pictureSize != null && !camParams.getSupportedPictureSizes().contains(pictureSize)) {
				pictureSize = null;
			}
			
			// Fallback sizes are chosen against the last known surface size.
			if (pictureSize == null) {
				pictureSize = BitmapUtils.getOptimalPictureSize(this.previewWidth, this.previewHeight, camParams);
			}
			
			if (previewSize == null) {
				previewSize = BitmapUtils.getOptimalPreviewSize(this.previewWidth, this.previewHeight, camParams);
			}
			
			if (this.previewSize != null) {
	        	if (!hasCyanogenMod) {
	        		camParams.setPreviewSize(this.previewSize.width, this.previewSize.height);
	        	}
	        }
			 
			if (this.pictureSize != null) {
				camParams.setPictureSize(this.pictureSize.width, this.pictureSize.height);
				camParams.setJpegQuality(100);
				camParams.setPictureFormat(ImageFormat.JPEG);
			}
			
			this.camera.setParameters(camParams);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Pixel buffer size in bytes, row stride times height; takePicture divides it by 8 before
	 * choosing JPEG quality.
	 */
	public int getBitmapSize(Bitmap bitmap) {
		int sizeInBytes = bitmap.getRowBytes() * bitmap.getHeight();
		return sizeInBytes;
	}
	
	/**
	 * Prefers continuous picture focus, then continuous video; returns false and leaves the mode
	 * unchanged when neither is listed.
	 */
	public boolean setContinuousFocus() {
		Camera.Parameters cameraParams = camera.getParameters();
		List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
		
		String focusMode = "";
		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		}
		else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		}
		
		// Check that focus mode is supported
		if (!focusMode.equals("")) {
			// Set and update continuous focus
			cameraParams.setFocusMode(focusMode);
			camera.setParameters(cameraParams);
			return true;
		}
		return false;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 comes back from PermissionsActivity; unless it ran in settings mode, the
        // system prompt is raised directly. Recording is not started here, so the user
        // long-presses again.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                }
            }
        }
    }

	@Override
	public void onBackPressed() {
        // Leaving discards everything: a running recording is stopped without keeping it and both
        // output files are deleted.
        if (isRecording) {
            stopRecording(false);
        }

        File f = new File(photoPath);
        f.delete();

        f = new File(videoPath);
        f.delete();

        super.onBackPressed();
	}
	
	@Override
    public void onClick(View v) {
        switch (v .getId()) {
            case R.id.ibRetake:
                retake();
                break;
            case R.id.ibUse:
                Intent intent = new Intent();
                // The result carries the photo or video path and an isPhoto flag derived from
                // isVideo.
                intent.putExtra("path", !isVideo ? photoPath : videoPath);
                intent.putExtra("isPhoto", !isVideo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.ibPlay:
                playVideo();
                break;
            case R.id.btn_SwitchCam:
                switchCamera();
                break;
            case R.id.btn_FlashLight:
                toggleFlash();
                break;
            case R.id.ibCapture:
                // Ignored while a video is recording or under review; hiding the container
                // switches the screen into review mode before capture begins.
                if (!isVideo) {
                    buttonContainer.setVisibility(View.GONE);
                    takePicture();
                }
				break;
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window flags are set before super.onCreate so the full-screen layout applies from the
    	// first frame.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        super.onCreate(savedInstanceState);
		setContentView(R.layout.takephoto_layout);

		toolbar = findViewById(R.id.toolbar);
		toolbar.bringToFront();

		setSupportActionBar(toolbar);

		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayHomeAsUpEnabled(true);
		
		this.outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		this.displayName = getIntent().getStringExtra("displayName");
		if (!TextUtils.isEmpty(this.displayName)) {
			actBar.setSubtitle(getString(R.string.sent_to, this.displayName));
		}
		
		// Both EXTRA_OUTPUT and "outputVideo" URIs must be supplied; a missing one fails here with
		// a null dereference.
		this.photoPath = this.outputUri.getPath();

		this.outputUri = getIntent().getParcelableExtra("outputVideo");
		this.videoPath = this.outputUri.getPath();

		this.cameraId = 0;

		this.surfaceView = (SurfaceView)this.findViewById(R.id.surfaceView);
		this.retakeButton = (ImageButton)this.findViewById(R.id.ibRetake);
		this.switchCamButton = (ImageButton)this.findViewById(R.id.btn_SwitchCam);
		this.flashButton = (ImageButton)this.findViewById(R.id.btn_FlashLight);

		this.useButton = (ImageButton)this.findViewById(R.id.ibUse);
		this.captureButton = (ImageButton)this.findViewById(R.id.ibCapture);
		this.buttonContainer = (FrameLayout)this.findViewById(R.id.flBtnContainer);
		this.recordTimeLayout = (LinearLayout)this.findViewById(R.id.layoutRecordTime);
		this.recordTimeText = (TextView)this.findViewById(R.id.txtRecord);
		this.infoText = (TextView)this.findViewById(R.id.txtInfo);
		
		this.photoPreview = (ImageView)this.findViewById(R.id.imgPhoto);
		this.playButton = (ImageButton)this.findViewById(R.id.ibPlay);
		
		// Set up surface view
        this.surfaceHolder = this.surfaceView.getHolder();
        // Registering this activity as the holder callback drives camera opening from
        // surfaceChanged.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceHolder.addCallback(this);

        this.switchCamButton.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);
        this.captureButton.setOnLongClickListener(this);
        this.captureButton.setOnTouchListener(this);
        this.playButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.retakeButton.setOnClickListener(this);
        this.useButton.setOnClickListener(this);

		this.switchCamButton.setVisibility(View.GONE);
		this.flashButton.setVisibility(View.GONE);

		if (Camera.getNumberOfCameras() > 1) {
			this.switchCamButton.setVisibility(View.VISIBLE);
		}

        if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			this.flashButton.setVisibility(View.VISIBLE);
			this.flashButton.setImageResource(R.drawable.btn_flash_off);
        	this.hasFlash = true;
        }
        
        // The CyanogenMod check only runs on API 21 and controls whether configureCamera sets a
        // preview size.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && getPackageManager().hasSystemFeature("com.cyanogenmod.android")) {
        	hasCyanogenMod = true;
        }
		
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
            	if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            		return;
                }
            	
            	int rotation = 0;
            	// Buckets the raw angle: 45..134 is 90, 135..224 is 180, 225..315 is 270, anything
            	// else is 0; e.g. 100 gives 90, 316 and 30 give 0.
            	if (orientation >= 45 && orientation <= 315) {
            		if (orientation < 135) {
            			rotation = 90;
            		}
            		else if (orientation < 225) {
            			rotation = 180;
            		}
            		else {
            			rotation = 270;
            		}
            	}
            	
                if (TakePhotoActivity.this.deviceOrientation == rotation) {
                	return;
                }
                
                TakePhotoActivity.this.deviceOrientation = rotation;
            }
        };
        
        if (orientationListener.canDetectOrientation()) {
        	orientationListener.enable();
        }
        else {
        	orientationListener.disable();
        }
        
        this.timer = new Timer();
        
        // Single-finger release refocuses; a second finger going down records the baseline
        // distance; moves with two or more fingers cancel focus and zoom. Returning true keeps the
        // gesture stream coming.
        this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (TakePhotoActivity.this.camera == null) {
					return false;
				}
				
				Camera.Parameters cameraParams = TakePhotoActivity.this.camera.getParameters();
				
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_UP:
						if (event.getPointerCount() == 1) { // Single touch
							TakePhotoActivity.this.setContinuousFocus();
							TakePhotoActivity.this.triggerAutoFocus(event, cameraParams);
						}
						
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						if (event.getPointerCount() > 1) { // Multi touch
							TakePhotoActivity.this.pinchDistance = TakePhotoActivity.this.getFingerDistance(event);
						}
						
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getPointerCount() > 1 && cameraParams.isZoomSupported()) { // second finger
							TakePhotoActivity.this.camera.cancelAutoFocus();
							TakePhotoActivity.this.adjustZoom(event, cameraParams);
						}
						
						break;
				}
				
		        return true;
			}
		});
    }
	
	@Override
    public void onDestroy() {
    	try {
			// A running recording is discarded before the camera is released, because the recorder
			// holds the camera.
			if (this.isRecording) {
				this.stopRecording(false);
			}
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			this.releaseCamera();
			
			this.orientationListener.disable();
			
			if (this.timer != null) {
				this.timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        super.onDestroy();
    }

	/**
	 * Recording starts when the permission helper returns false; returning true consumes the long
	 * press so onClick doesn't also take a photo.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId())
		{
			case R.id.ibCapture:
                if (!requestMicPermission()) {
                    startRecording();
                }

				return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// The recording is discarded and the camera released on every pause; onResume or
		// surfaceChanged reopens it.
		if (this.isRecording) {
			this.stopRecording(false);
		}

        releaseCamera();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only a permanent denial routes the user to the settings screen; an ordinary
                // denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest))
                {
                    PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		if (this.hasCamera(this)) {
			boolean isMounted = this.isStorageMounted();
		}

		// Review mode: the surface is hidden and the saved video thumbnail or decoded photo is
		// shown instead, unless the preview image is already visible.
		if (this.buttonContainer.getVisibility() != View.VISIBLE) {
			if (photoPreview.getVisibility() != View.VISIBLE) {
				this.surfaceView.setVisibility(View.INVISIBLE);
				try {
					if (this.isVideo) {
						photoPreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
								videoPath,
                                MediaStore.Video.Thumbnails.MINI_KIND));
					} else {
                        File fPhoto = new File(photoPath);
                        photoPreview.setImageBitmap(BitmapFactory.decodeFile(
                                fPhoto.getAbsolutePath()));
                    }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				photoPreview.setVisibility(View.VISIBLE);
			}
		} else {
			// previewSize is only set after a camera has been configured, so the first launch
			// leaves opening to surfaceChanged.
			if (this.previewSize != null) {
                boolean switchCameraStatus = openCamera(cameraId);
                if (!switchCameraStatus) {
                    showErrorDialog(getString(R.string.msg_error_open_camera));
                }
            }
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.ibCapture:
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				// While recording, a down or up on the capture button ends it; a recording counted
				// over 1 second is kept, a shorter one is discarded with a toast and the camera
				// reopened.
				if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && this.isRecording)
				{
		            if (this.recordTimer != null) {
		            	long minRecordedTime = 1;
			            // With ticks at 0.1 s, 1.1 s and 2.1 s, elapsedSeconds is 3 and this
			            // returns 2, which is kept; at 1.5 s it returns 1, which is discarded.
			            if (this.recordTimer.getRecordedSeconds() > minRecordedTime) {
			            	this.stopRecording(true);
			            }
			            else {
			            	this.stopRecording(false);
			            	
				        	Toast t = Toast.makeText(this.getApplicationContext(), R.string.msg_video_too_shorten, Toast.LENGTH_LONG);
				        	t.setGravity(Gravity.CENTER, 0, 0);
				        	t.show();

                            openCamera(cameraId);
			            }
			        }
		            else {
		            	this.stopRecording(true);
		            }
				}
				break;
		}

		// Returning false lets the button's click and long-click handling continue.
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;

		// The recorder owns the camera while recording, so a surface change must not reopen it.
		if (!isRecording) {
			// Unless recording, this reopens the selected camera.
			boolean switchCameraStatus = openCamera(cameraId);
			if (!switchCameraStatus) {
				showErrorDialog(getString(R.string.msg_error_open_camera));
			}
		}
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		// In capture mode a new surface resets the screen to photo mode.
		if (this.buttonContainer.getVisibility() == View.VISIBLE) {
			this.isVideo = false;
	    }
    }

	/** Stops recording a video */
	private void stopRecording(boolean keepFile) {
        // A true keepFile keeps the file and shows the review controls. A false one deletes it and
        // returns to capture.
        if (this.isRecording) {
			try {
				if (!this.isFinishing()) {
					this.recordTimeText.setText("");
				}

				// Cancelling stops the record timer ticks; a cancelled Timer can't be reused, so
				// startRecording creates a new one.
				if (this.timer != null) {
					this.timer.purge();
					this.timer.cancel();
				}

				this.recordTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (this.mediaRecorder != null) {
					try
					{
						// stop throws when little or no data was recorded; it is caught separately
						// so release still runs.
						this.mediaRecorder.stop();
					}
					catch(Exception e) {
						e.printStackTrace();
					}

					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				File file = new File(this.videoPath);
				file.delete();

				this.isRecording = false;

				releaseCamera();

				showErrorDialog(getString(R.string.occured_error));

				return;
			}
			
			this.captureButton.setImageResource(R.drawable.btn_shutter);
			
			if (!this.isFinishing()) {
				this.recordTimeLayout.setVisibility(View.GONE);
			
				if (getSupportActionBar() != null && !TextUtils.isEmpty(this.displayName)) {
					getSupportActionBar().show();
				}
			}

			// Kept recordings go to review via restorePreview with isVideo still true; discarded
			// ones delete the file and return to photo mode.
			if (keepFile) {
                restorePreview();
				this.isRecording = false;
	        } else {
	        	File file = new File(this.videoPath);
				file.delete();
					
				if (!this.isFinishing()) {
					this.switchCamButton.setVisibility(View.VISIBLE);
					this.flashButton.setVisibility(View.VISIBLE);
				}

				this.isRecording = false;
				this.isVideo = false;
	        }
        }
	}


	/** Start recording video */
	private void startRecording() {
		// Guards against a second start; vibration signals the long press was accepted.
		if (!this.isRecording) {
			vibrate(100);

			try {
				prepareRecorder();
				this.mediaRecorder.start();
			} catch (Exception e) {
				// On failure the recorder is released and the camera locked again so the preview
				// and photo capture keep working.
				if (this.mediaRecorder != null) {
					this.mediaRecorder.release();
					this.mediaRecorder = null;
				}
				try {
					this.camera.lock();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				showErrorDialog(getString(R.string.msg_error_start_record));
				return;
			}
	    	
			this.isRecording = true;
			this.isVideo = true;
			this.captureButton.setImageResource(R.drawable.btn_record_pressed);
	        this.recordTimeText.setText("");
	        this.infoText.setVisibility(View.INVISIBLE);
	        this.switchCamButton.setVisibility(View.INVISIBLE);
	        this.flashButton.setVisibility(View.INVISIBLE);
	        
	        if (getSupportActionBar() != null) {
	        	getSupportActionBar().hide();
			}
	        
			recordTimeLayout.setVisibility(View.VISIBLE);
			
			if (this.timer != null) {
				this.timer.purge();
				this.timer.cancel();
			}
			
			this.timer = new Timer();
			
			this.recordTimer = new RecordTimerTask();
			// First tick after 100 ms, then every second, each updating the elapsed time label.
			this.timer.schedule(this.recordTimer, 100, 1000);
		}
	}
	
	/**
	 * Counts recording seconds on the UI thread; once 120 seconds are reached the next tick stops
	 * and keeps the recording.
	 */
	public class RecordTimerTask extends TimerTask {

        public final long maxSeconds = TimeUnit.MINUTES.toSeconds(2);
        public long elapsedSeconds =  0;

        public long getRecordedSeconds() {
            // The first tick shows 0:00 and then increments, so the count runs one ahead of the
            // seconds displayed; subtracting 1 corrects that.
            return this.elapsedSeconds > 0 ? this.elapsedSeconds - 1 : 0 ;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(elapsedSeconds < maxSeconds) {
                    	recordTimeText.setText(AppUtils.formatHms(elapsedSeconds++));
                    }
                    else {
                    	TakePhotoActivity.this.stopRecording(true);
                    }
                }
            });
        }
    }

	/** Release resources on SurfaceHolder when closing */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder previews on this surface, so a running recording is discarded and the
        // screen closed when it goes away.
        if (this.isRecording) {
        	this.stopRecording(false);
        	this.finish();
        }
    }
	
}
