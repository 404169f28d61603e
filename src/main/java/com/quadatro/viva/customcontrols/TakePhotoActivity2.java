package com.quadatro.viva.customcontrols;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Camera2-based capture screen for photos and videos.
 */
@TargetApi(22)
public class TakePhotoActivity2 extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Holds the activity itself; Toasts and the AlertDialog in showError are built from it.
     */
    public Context context;

    public ImageButton flashButton;
    public ImageButton captureButton;
    public ImageButton switchCameraButton;
    public ImageButton playButton;
    public ImageButton retakeButton;
    public ImageButton useButton;
	public Toolbar toolbar;
	/**
	 * Set in onCreate when the device reports a camera flash; updatePlayButtonVisibility uses it
	 * to decide whether the flash button may appear.
	 */
	public boolean hasFlash;
	public TextureView textureView;
	public String displayName;
	/**
	 * Static, so the value survives across instances; it is only assigned when the camera id list
	 * has more than one entry, and the second id is treated as the front camera.
	 */
	public static String frontCameraId;
	/**
	 * The first id in the camera list is treated as the back camera.
	 */
	public static String backCameraId;
	/**
	 * Currently selected camera; switchCamera toggles it between the two static ids, and
	 * prepareRecorder and writeJpeg compare it with frontCameraId to choose mirroring and
	 * orientation.
	 */
	public String cameraId;
	public ImageView imagePreview;
	public TextView recordTimeText;
	public LinearLayout recordTimeLayout;
	public TextView infoText;
	public FrameLayout buttonContainer;
	
	/**
	 * setFlashMode cycles it 1 to 2 to 3 and back to 1 and maps each value to an AE mode.
	 */
	public int flashMode = 1; // 1=OFF, 2=ON, 3=Auto
	public OrientationEventListener orientationListener;
	public Timer recordTimer;
	public RecordTimerTask recordTimerTask;
	/**
	 * Device tilt quantized by the orientation listener to 0, 90, 180 or 270; writeJpeg adds it to
	 * the EXIF rotation when turning the saved photo upright.
	 */
	public int deviceOrientation = 0;
	public MediaRecorder mediaRecorder;
	public HandlerThread backgroundThread;
	public Handler backgroundHandler;
	public AppPermissions.PermissionRequest permissionRequest;
	
	public boolean recording;
	public String photoPath;
	public String videoPath;
	public boolean videoMode;
	
	/**
	 * Set by the still capture's onCaptureCompleted; paired with imageAvailable so the
	 * post-capture step runs only once both have arrived, whichever comes last. onResume also
	 * reads both to decide whether to show the saved photo.
	 */
	public boolean captureCompleted;
	/**
	 * Set at the start of onImageAvailable, before the JPEG is written.
	 */
	public boolean imageAvailable;
	/**
	 * Current step of the still-capture sequence read by captureCallback; lockFocus,
	 * runPrecapture, handleShutter and the callback itself advance or reset it.
	 */
	public int captureState = STATE_PREVIEW;

	public CameraDevice cameraDevice;
	public CameraCaptureSession captureSession;
	public CaptureRequest previewRequest;
	public Size captureSize;
	public Size previewSize;
	public ImageReader imageReader;
	
	/**
	 * Both surfaces are kept so startRecording can target the preview and the recorder together
	 * without rebuilding the session.
	 */
	public Surface previewSurface;
	public Surface recorderSurface;
	/**
	 * Defaults replaced by the content size in updateTargetSize; chooseCaptureSize aims just above
	 * a third of their product.
	 */
	public int targetWidth = 1024;
	public int targetHeight = 768;
	public CaptureRequest.Builder requestBuilder;
	/**
	 * Maps display rotation index 0 to 3 to degrees for JPEG_ORIENTATION and the video orientation
	 * hint; for example rotation index 0 gives 90.
	 */
	public static final SparseIntArray displayRotationMap = new SparseIntArray();

	/**
	 * Still-capture states; processResult has no case for STATE_PICTURE_TAKEN, so results arriving
	 * after the picture is requested change nothing.
	 */
	private static final int STATE_PREVIEW = 0;
	private static final int STATE_LOCK_FOCUS = 1;
	private static final int STATE_WAITING_PRECAPTURE = 2;
	private static final int STATE_WAITING_NON_PRECAPTURE = 3;
	private static final int STATE_PICTURE_TAKEN = 4;

	/**
	 * Used both as the request code for the permissions screen result and for the runtime audio
	 * permission result.
	 */
	private static final int PERMISSIONS_REQUEST_AUDIO = 10;

	static {
		// Filled once when the class loads, before any instance reads the map.
		displayRotationMap.append(0, 90);
		displayRotationMap.append(1, 0);
		displayRotationMap.append(2, 270);
		displayRotationMap.append(3, 180);
	}

	/**
	 * Only onSurfaceTextureAvailable acts: the camera is opened as soon as the TextureView has a
	 * surface, which is why startCameraWhenReady can simply register this listener when the view
	 * is not yet ready.
	 */
	public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			openCamera();
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

	/**
	 * On disconnect or error the device is closed and cameraDevice nulled, so methods that check
	 * cameraDevice stop acting; an error also shows a dialog whose button finishes the activity.
	 */
	public CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
			cameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			cameraDevice = null;
			showError(R.string.msg_error_open_camera, true);
		}

		@Override
		public void onOpened(CameraDevice camera) {
			cameraDevice = camera;
			// captureSize is chosen only once per activity instance, so after switchCamera the
			// size chosen for the first opened camera is reused.
			if (captureSize == null)
				captureSize = chooseCaptureSize();
			// The reader must exist before createPreviewSession, because its surface is one of the
			// three session outputs; maxImages of 1 holds a single JPEG at a time.
			imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.JPEG, 1);
			createPreviewSession();
		}
	};
	/**
	 * Attached to the repeating preview and to the focus and precapture trigger captures, so every
	 * frame result can move the still-capture state forward.
	 */
	public CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
		// Called for both partial and total results; in LOCK_FOCUS, results whose AF state is
		// neither locked value leave the state unchanged and the next result is checked again.
		private void processResult(CaptureResult result) {
			Integer afState;
			Integer aeState;

			// Drives the still-capture sequence from every partial and full result. lockFocus sets
			// STATE_LOCK_FOCUS, runPrecapture sets STATE_WAITING_PRECAPTURE, and takePicture ends
			// it. STATE_PICTURE_TAKEN has no case, and every branch sets it before takePicture, so
			// results after it fall through and takePicture is not reached again.
			switch(captureState) {
				case STATE_PREVIEW: {
					// do nothing
					break;
				}
				case STATE_LOCK_FOCUS: {
					afState = result.get(CaptureResult.CONTROL_AF_STATE);
					// A null AF state means the device reports no autofocus state, so the picture
					// is taken at once instead of waiting for a lock.
					if (afState == null) {
						captureState = STATE_PICTURE_TAKEN;
						takePicture();
					} else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
							afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
						// CONTROL_AE_STATE can be null on some devices
						aeState = result.get(CaptureResult.CONTROL_AE_STATE);
						// Focus is locked, whether sharp or not; with exposure already converged
						// the picture is taken now, otherwise an exposure precapture sequence is
						// started first.
						if (aeState == null ||
							aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED)
						{
							captureState = STATE_PICTURE_TAKEN;
							takePicture();
						} else {
							runPrecapture();
						}
					}
					break;
				}
				case STATE_WAITING_PRECAPTURE: {
					// CONTROL_AE_STATE can be null on some devices
					aeState = result.get(CaptureResult.CONTROL_AE_STATE);
					if (aeState == null ||
						aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
						aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) 
					{
						// PRECAPTURE or FLASH_REQUIRED shows the metering sequence has begun, so
						// the next step waits for it to leave PRECAPTURE.
						captureState = STATE_WAITING_NON_PRECAPTURE;
					}
					break;
				}
				case STATE_WAITING_NON_PRECAPTURE: {
					// CONTROL_AE_STATE can be null on some devices
					aeState = result.get(CaptureResult.CONTROL_AE_STATE);
					// Any AE state other than PRECAPTURE, or none at all, means metering has ended
					// and the still can be taken.
					if (aeState == null ||
						aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) 
					{
						captureState = STATE_PICTURE_TAKEN;
						takePicture();
					}
					break;
				}
			}
		}

		@Override
		public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
			// Partial results let the sequence advance before the full result of the same frame
			// arrives.
			processResult(partialResult);
		}

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			processResult(result);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags go on before super.onCreate and setContentView so the first layout is
		// already full screen and keeps the screen on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephoto2_layout);
		context = this;

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		textureView = (TextureView)findViewById(R.id.texture);
		imagePreview = (ImageView)findViewById(R.id.imgPhoto);
		recordTimeLayout = (LinearLayout)findViewById(R.id.layoutRecordTime);
		recordTimeText = (TextView)findViewById(R.id.txtRecord);
		infoText = (TextView)findViewById(R.id.txtInfo);
		buttonContainer = (FrameLayout)findViewById(R.id.flBtnContainer);
		flashButton = (ImageButton)findViewById(R.id.btn_FlashLight);
		captureButton = (ImageButton)findViewById(R.id.ibCapture);
		switchCameraButton = (ImageButton)findViewById(R.id.btn_SwitchCam);
		playButton = (ImageButton)findViewById(R.id.ibPlay);
		useButton = (ImageButton)findViewById(R.id.ibUse);
		retakeButton = (ImageButton)findViewById(R.id.ibRetake);

		toolbar.bringToFront();
		setSupportActionBar(toolbar);
		ActionBar appCompatActionBar = getSupportActionBar();
		appCompatActionBar.setDisplayHomeAsUpEnabled(true);

		switchCameraButton.setVisibility(View.GONE);
		flashButton.setVisibility(View.GONE);

		// Switch camera and flash buttons start hidden and are shown only when a second camera id
		// or a flash feature is found.
		CameraManager manager =
				(CameraManager) getSystemService(
						Context.CAMERA_SERVICE);
		try {
			String[] cameraIds = manager.getCameraIdList();
			// An empty id list throws here and is caught, leaving cameraId null; openCamera then
			// falls back to its own default id.
			backCameraId = cameraIds[0];
			cameraId = backCameraId;
			if (cameraIds.length > 1) {
				frontCameraId = cameraIds[1];
				switchCameraButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (getBaseContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setImageResource(R.drawable.btn_flash_off);
			hasFlash = true;
		}

		// Quantizes the sensor angle: 45 to 134 gives 90, 135 to 224 gives 180, 225 to 315 gives
		// 270, anything else gives 0; for example 200 maps to 180.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int rotation) {
				// ORIENTATION_UNKNOWN, reported while the device lies flat, keeps the last
				// quantized value.
				if (rotation==OrientationEventListener.ORIENTATION_UNKNOWN) return;
				final int degree = 90;
				final int degrees_90 = degree , degrees_180 = degree*2 , degrees_270 = degree*3; 
				int deviceRotation = 0;
				if (rotation >= degrees_90/2 && rotation <= 360-(degrees_90/2)) {
					if (rotation < degrees_180-(degrees_90/2)){
						deviceRotation = degrees_90;
					} else if (rotation < degrees_270-(degrees_90/2)) {
						deviceRotation = degrees_180;
					} else {
						deviceRotation = degrees_270;
					}
				}
				if (deviceOrientation == deviceRotation) {
					return;
				}
				deviceOrientation = deviceRotation;
			}
		};
		// When the sensor cannot report orientation, deviceOrientation stays 0 and photos are
		// rotated by EXIF data alone.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			orientationListener.disable();
		}
		
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		// Without an EXTRA_OUTPUT URI there is nowhere to write the photo, so the activity closes
		// immediately.
		Uri outputUri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (outputUri==null) {
			finish();
			return;
		}
		photoPath = outputUri.getPath();
		// The video target comes from the "outputVideo" extra; both URIs are used only through
		// getPath, as plain file paths.
		videoPath = ((Uri)getIntent().getParcelableExtra("outputVideo")).getPath();

		displayName = getIntent().getStringExtra("displayName");
		if (!TextUtils.isEmpty(displayName)) {
			appCompatActionBar.setTitle(getString(R.string.sent_to, displayName));
		}

		flashButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		captureButton.setOnLongClickListener(this);
		captureButton.setOnTouchListener(this);
		switchCameraButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);
		useButton.setOnClickListener(this);

		// getContentWidth and getContentHeight replace the 1024x768 defaults only when both are
		// positive.
		updateTargetSize();
	}

	@TargetApi(21)
	public final Size chooseCaptureSize(){
		CameraManager manager =
				(CameraManager) getSystemService(
						Context.CAMERA_SERVICE);
		Size size = new Size(640, 480);
		try {
			CameraCharacteristics cameraCharacteristics =
					manager.getCameraCharacteristics(
							cameraDevice.getId());

			StreamConfigurationMap scfm = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			Size[] list = scfm!=null ?
					scfm.getOutputSizes(ImageFormat.JPEG) : null;

			if (list != null && list.length > 0) {

				int targetSize = (targetWidth*targetHeight)/3;
				size = list[0];
				Size last = list[list.length - 1];
				if ((size.getWidth() * size.getHeight()) <= (last.getWidth() * last.getHeight())) {
					size = last;
				}

				for (Size s : list) {
					int currentDiff = size.getWidth() * size.getHeight();
					int diff = s.getWidth() * s.getHeight();
					if (diff >= currentDiff) {
						continue;
					}
					if (diff > targetSize) {
						size = s;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return size;
	}

	public final void updateTargetSize() {
		int width = getContentWidth();
		int height = getContentHeight();
		if (width > 0 && height > 0) {
			targetWidth = width;
			targetHeight = height;
		}
	}

	/**
	 * Falls back to 640x480 before a camera has opened; prepareRecorder and the MediaStore inserts
	 * use this value.
	 */
	public final Size getCaptureSize(){
		return captureSize!=null ? captureSize : new Size(640,480);
	}

	/**
	 * Opens now when the TextureView already has a surface; otherwise the listener opens the
	 * camera once the surface appears.
	 */
	public final void startCameraWhenReady() {
		if (textureView.isAvailable()) {
			openCamera();
		} else {
			textureView.setSurfaceTextureListener(surfaceTextureListener);
		}
	}

	/**
	 * Expects NV21 data of exactly width by height and compresses the whole frame at quality 100.
	 */
	public static byte[] yuvToJpegBytes(byte[] yuv, int width, int height)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
		yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, output);
		return output.toByteArray();
	}

	/**
	 * JPEG images are copied whole from their single plane; YUV_420_888 images are converted
	 * through NV21; any other format returns null. The reader in this activity is created as JPEG.
	 */
	public static byte[] imageToJpegBytes(Image image) {
		byte[] jpegBytes = null;
		if(image.getFormat() == ImageFormat.JPEG)
		{
			ByteBuffer buf = image.getPlanes()[0].getBuffer();
			jpegBytes = new byte[buf.capacity()];
			buf.get(jpegBytes);
		}
		else if(image.getFormat() == ImageFormat.YUV_420_888) {
			byte[] nv21 = yuvImageToNv21(image);
			jpegBytes = yuvToJpegBytes(nv21, image.getWidth(), image.getHeight());
		}
		return jpegBytes;
	}

	/**
	 * Copies the whole remaining Y plane, then the V plane, then the U plane into one array in
	 * that order; yuvToJpegBytes then reads the result as NV21.
	 */
	public static byte[] yuvImageToNv21(Image image)
	{
		ByteBuffer y = image.getPlanes()[0].getBuffer();
		ByteBuffer u = image.getPlanes()[1].getBuffer();
		ByteBuffer v = image.getPlanes()[2].getBuffer();

		int y_len = y.remaining();
		int u_len = u.remaining();
		int v_len = v.remaining();
		byte[] nv21 = new byte[y_len + u_len + v_len];

		y.get(nv21, 0, y_len);
		v.get(nv21, y_len, v_len);
		u.get(nv21, y_len + v_len, u_len);
		return nv21;
	}

	@TargetApi(21)
	private void openCamera() {
		CameraManager manager =
				(CameraManager) getSystemService(
						Context.CAMERA_SERVICE);

		if( manager == null ) {
			return;
		}
		try {

			// Default to the first camera when none is selected
			if (TextUtils.isEmpty(cameraId)) {
				// When onCreate could not read the list, the first id is used, or "0" when the
				// list is empty.
				cameraId = manager.getCameraIdList().length > 0 ? manager.getCameraIdList()[0] : "0";
			}

			CameraCharacteristics cameraCharacteristics =
					manager.getCameraCharacteristics(cameraId);

			StreamConfigurationMap scfm = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

			Size[] list = scfm!=null ?
					scfm.getOutputSizes(SurfaceTexture.class) : null;
			// previewSize, the first SurfaceTexture output size, sizes the texture buffer only if
			// captureSize is still null when the session is built.
			this.previewSize = list[0];

			// Without the camera permission it requests CAMERA and WRITE_EXTERNAL_STORAGE under
			// code 200 and stops here; onRequestPermissionsResult finishes the activity if the
			// first one is denied.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
				return;
			}
			// A fresh recorder for every open, because releaseCamera releases the previous one;
			// prepareRecorder configures it during session creation.
			this.mediaRecorder = new MediaRecorder();
			// A null handler delivers the state callbacks on the calling thread's looper, here the
			// main thread.
			manager.openCamera(cameraId, cameraStateCallback, null);
		} catch ( CameraAccessException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the session, then the device, then the reader and recorder, nulling each so a second
	 * call does nothing; exceptions are swallowed.
	 */
	public final void releaseCamera() {
		try {
			if(null != captureSession) {
				captureSession.close();
				captureSession = null;
			}
			if(null != cameraDevice) {
				cameraDevice.close();
				cameraDevice = null;
			}
			if (null != imageReader) {
				imageReader.close();
				imageReader = null;
			}
			if (null != mediaRecorder) {
				mediaRecorder.release();
				mediaRecorder = null;
			}

		}
		catch(Exception ex){
			ex.getMessage();
		}
	}
	public final Bitmap rotateBitmap(Bitmap bitmap,  Matrix m){
		return Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(),m,true);
	}

	@SuppressWarnings("deprecation")
	public final void createPreviewSession(){
		try{
			// The recorder must be prepared before getSurface is called, so this comes before the
			// surface list is built.
			prepareRecorder();
			SurfaceTexture texture = textureView.getSurfaceTexture();

			// After onOpened captureSize is set, so the preview buffer normally matches the photo
			// and video size.
			if (this.captureSize != null) {
				texture.setDefaultBufferSize(this.captureSize.getWidth(), this.captureSize.getHeight());
			} else {
				texture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
			}

			requestBuilder =
					cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

			// requestBuilder targets only the preview surface; lockFocus, runPrecapture,
			// handleShutter, the flash button and takePicture all read or change this same
			// builder.
			this.previewSurface = new Surface(texture);
			requestBuilder.addTarget(this.previewSurface);

			this.recorderSurface = mediaRecorder.getSurface();

			List<Surface> surfaces =
					Arrays.asList(
							this.previewSurface,
							this.recorderSurface,
							this.imageReader.getSurface());

			cameraDevice.createCaptureSession(
					surfaces,
					new CameraCaptureSession.StateCallback() {

						@Override
						public void onConfigured(CameraCaptureSession session) {

							// The camera may have been closed while the session was configuring;
							// the session is then ignored.
							if (cameraDevice == null) {
								return;
							}

							captureSession = session;
							resumePreview();
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							Toast.makeText(context, R.string.msg_configuration_change, Toast.LENGTH_SHORT).show();
						}
					},
					null);

		} catch (CameraAccessException e) {
			e.printStackTrace();
			showError(R.string.occured_error, true);
		} catch (IOException e) {
			e.printStackTrace();
			showError(R.string.occured_error, true);
		}
	}

	/**
	 * Configures the shared recorder to write an H.264 MP4 to videoPath at the capture size and 30
	 * fps, with AAC microphone audio only when RECORD_AUDIO is granted. Sources are set before the
	 * output format and encoders after it, the order MediaRecorder accepts.
	 */
	public final void prepareRecorder() throws IOException {
		Size size = getCaptureSize();
		// Bit rate is three bits per pixel per second; for 640x480 that is 921600.
		int bitRate=(size.getWidth()*size.getHeight()*3);
		// Any earlier recording at the path is deleted and an empty file created before recording
		// starts.
		File file=new File(videoPath);
		file.delete();
		file.createNewFile();
		boolean hasAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		if (hasAudio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		mediaRecorder.setVideoEncodingBitRate(bitRate);
		mediaRecorder.setVideoFrameRate(30);
		mediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		if (hasAudio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		int rotation =
				getWindowManager()
						.getDefaultDisplay()
						.getRotation();

		// Front camera hint for display rotation index 0: the map gives 90, 90 % 330 stays 90, and
		// (360 - 90) % 360 gives 270; index 1 gives 0 both times.
		int videoOrientation=displayRotationMap.get(rotation);
		if(cameraId.equals(frontCameraId)) {
			videoOrientation = (videoOrientation) % 330;
			videoOrientation = (360 - videoOrientation) % 360;
		}
		mediaRecorder.setOrientationHint(videoOrientation);
		mediaRecorder.prepare();
	}

	/**
	 * Started in onResume before the camera opens, because repeating requests and the reader
	 * listener post to backgroundHandler.
	 */
	public final void startBackgroundThread() {
		backgroundThread = new HandlerThread("Camera Background");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
	}

	/**
	 * Blocks until the thread's queue drains and it ends; if interrupted, the fields are left set.
	 */
	public final void stopBackgroundThread() {
		backgroundThread.quitSafely();
		try {
			backgroundThread.join();
			backgroundThread = null;
			backgroundHandler = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the repeating preview with a TEMPLATE_RECORD request that feeds both preview and
	 * recorder, then starts the recorder and the on-screen timer. If the recorder fails to start,
	 * recording stays false and a dialog finishes the activity.
	 */
	public final void startRecording() {
		if (!recording) {
			try {
				CaptureRequest.Builder vRequestBuilder=
						cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
				vRequestBuilder.addTarget(previewSurface);
				vRequestBuilder.addTarget(recorderSurface);
				vRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
				setFlashMode(vRequestBuilder, false);
				captureSession.setRepeatingRequest(vRequestBuilder.build(), captureCallback, backgroundHandler);
			} catch (Exception ex) {
				ex.printStackTrace();
				showError(R.string.occured_error, true);
			}
			// Vibrates only in normal or vibrate ringer modes, as vibrate checks.
			vibrate(100);
			try {
				mediaRecorder.start();
			} catch (Exception ex) {
				showError(R.string.msg_error_start_record, true);
				return;
			}
			recording = true;
			videoMode = true;
			captureButton.setImageResource(R.drawable.btn_record_pressed);
			recordTimeText.setText("");
			infoText.setVisibility(View.INVISIBLE);
			switchCameraButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			if (getSupportActionBar()!=null) {
				getSupportActionBar().hide();
			}
			recordTimeLayout.setVisibility(View.VISIBLE);
			// Any previous timer is cancelled so only one task updates the time text.
			if (recordTimer!=null) {
				recordTimer.purge();
				recordTimer.cancel();
			}
			recordTimer = new Timer();
			// The first tick comes after 100 ms and shows zero, then one tick each second.
			recordTimer.schedule(recordTimerTask = new RecordTimerTask(), 100, 1000);
		}
	}

	/**
	 * Stops the recorder and timer, then either keeps the file and shows review controls, leaving
	 * videoMode true so Use returns the video, or deletes it and returns to photo mode. Preview is
	 * not restarted here; callers rebuild the session.
	 */
	public final void stopRecording(boolean usableResults) {
		if (recording) {
			try {
                if (!isFinishing()) recordTimeText.setText("");
                if (recordTimer!=null) {
                    recordTimer.purge();
                    recordTimer.cancel();
                } recordTimerTask=null;
			} catch (Exception ex) { ex.printStackTrace(); }

			try {
				// Stops the repeating record request so no more frames reach the recorder surface.
				captureSession.abortCaptures();
			} catch (CameraAccessException ex) {
				ex.printStackTrace();
			}
			try {
				// stop throws when no usable data was recorded; the error is ignored and reset
				// still returns the recorder to its initial state, which is why
				// createPreviewSession must prepare it again before the next recording.
				if(null != mediaRecorder) {
					try {
						mediaRecorder.stop();
					} catch (Exception ex) {ex.printStackTrace();}
					// Only an exception from reset reaches the outer catch, which deletes the
					// video, releases the camera and shows a dialog that finishes the activity.
					mediaRecorder.reset();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				File file = new File(videoPath);
				file.delete();
				recording = false;
				releaseCamera();
				showError(R.string.occured_error, true);
				return;
			}
			captureButton.setImageResource(R.drawable.btn_shutter);
			if (!isFinishing()) {
				recordTimeLayout.setVisibility(View.GONE);
				if (getSupportActionBar()!=null && !TextUtils.isEmpty(displayName))
					getSupportActionBar().show();
			}
			if (usableResults) {
				showReviewControls();
				recording = false;
				return;
			} else {
				// A discarded recording is deleted and the switch and flash buttons are shown
				// again.
				File file = new File(videoPath);
				file.delete();
				if (!isFinishing()) {
					switchCameraButton.setVisibility(View.VISIBLE);
                    updatePlayButtonVisibility();
                }
				recording = false;
				videoMode = false;
			}
		}
	}

	/**
	 * Hides the hint and capture buttons, then lockFocus starts the state machine that ends in
	 * takePicture.
	 */
	public final void capturePhoto() {
		infoText.setVisibility(View.INVISIBLE);
		buttonContainer.setVisibility(View.GONE);
		lockFocus();
	}

	/**
	 * Releases the current camera and reopens with the other id; captureSize from the first camera
	 * is kept.
	 */
	public final void switchCamera() {
		cameraId = cameraId.equals(backCameraId) ? frontCameraId : backCameraId;
        updatePlayButtonVisibility();
		releaseCamera();
		startCameraWhenReady();
	}

    /**
     * Shows the flash button only when hasFlash is set and the back camera is selected.
     */
    public final void updatePlayButtonVisibility() {
        if (hasFlash) {
            flashButton.setVisibility(cameraId.equals(backCameraId) ? View.VISIBLE
                                    : View.GONE);
        } else {
            flashButton.setVisibility(View.GONE);
        }
    }

	/**
	 * Shown after a kept recording, with play, retake and use in place of the capture buttons.
	 */
	public final void showReviewControls() {
		buttonContainer.setVisibility(View.GONE);
		switchCameraButton.setVisibility(View.VISIBLE);
        updatePlayButtonVisibility();
		retakeButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		useButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Restarts preview after a discarded capture. In photo mode it cancels the AF trigger,
	 * restores continuous AF and the flash mode, sets the trigger back to idle and resets
	 * captureState before resuming the repeating preview. In video mode the session is rebuilt so
	 * the reset recorder is prepared again. With no open camera it reopens one.
	 */
	public final void handleShutter() {
		if (cameraDevice != null) {
			// Setting CANCEL first, and sending it in a single capture, releases the focus lock
			// left by lockFocus.
			requestBuilder.set(
					CaptureRequest.CONTROL_AF_TRIGGER,
					CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
			if (!videoMode) {
				try {
					captureSession.capture(
							requestBuilder.build(),
							captureCallback,
							backgroundHandler);

					requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
					setFlashMode(requestBuilder, false);
					requestBuilder.set(
							CaptureRequest.CONTROL_AF_TRIGGER,
							CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
					// Resetting to STATE_PREVIEW before the repeating request starts keeps new
					// preview results from re-entering the capture sequence.
					captureState = STATE_PREVIEW;
					captureSession.setRepeatingRequest(
							requestBuilder.build(),
							captureCallback,
							backgroundHandler);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				createPreviewSession();
			}
		} else {
			startCameraWhenReady();
		}
	}

	/**
	 * With canIncrement, 1 + (flashMode % 3) turns 1 into 2, 2 into 3 and 3 into 1. Flash
	 * behaviour is set through the AE mode, always-flash or auto-flash, while FLASH_MODE stays OFF
	 * in every case; the button icon is updated to match.
	 */
	public final void setFlashMode(CaptureRequest.Builder vRequestBuilder, boolean canIncrement) {
		try {
			flashMode = canIncrement ? 1 + (flashMode % 3) : flashMode;
			switch (flashMode) {
				case 1:
					flashButton.setImageResource(R.drawable.btn_flash_off);
					vRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
							CaptureRequest.CONTROL_AE_MODE_ON);
					vRequestBuilder.set(CaptureRequest.FLASH_MODE,
							CaptureRequest.FLASH_MODE_OFF);
					break;
				case 2:
					flashButton.setImageResource(R.drawable.btn_flash_on);
					vRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
							CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
					vRequestBuilder.set(CaptureRequest.FLASH_MODE,
							CaptureRequest.FLASH_MODE_OFF);
					break;
				case 3:
					flashButton.setImageResource(R.drawable.btn_flash_auto);
					vRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
							CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
					vRequestBuilder.set(CaptureRequest.FLASH_MODE,
							CaptureRequest.FLASH_MODE_OFF);
					break;
				}
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Called from onConfigured; builds and keeps previewRequest and starts it as the repeating
	 * request with captureCallback, leaving captureState as it is.
	 */
	public final void resumePreview() {
		if (cameraDevice == null) {
			return;
		}
		requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
		setFlashMode(requestBuilder, false);

		try {
			this.previewRequest = requestBuilder.build();
			captureSession.setRepeatingRequest(this.previewRequest, captureCallback, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the kept file with MediaStore, then returns its path under "path" and whether it
	 * is a photo under "isPhoto" with RESULT_OK.
	 */
	public final void finishWithResult() {
		boolean photoTaken=!videoMode;
		if (!videoMode) {
			addImageToGallery(new java.io.File(photoPath));
		} else {
			addVideoToGallery(new java.io.File(videoPath));
		}
		Intent hResult = new Intent();
		hResult.putExtra("path", !videoMode ? photoPath : videoPath);
		hResult.putExtra("isPhoto", photoTaken);
		setResult(RESULT_OK, hResult);
		finish();
	}

	/**
	 * onLongClick starts recording only when this returns false.
	 */
	public final boolean requestAudioPermission() {
		permissionRequest = AppPermissions.buildMicrophoneRequest(this, R.string.permission_mic_access_on_video_recording_request, PERMISSIONS_REQUEST_AUDIO);
		return PermissionsActivity.ensurePermissions(this, permissionRequest);
	}

	/**
	 * When the permissions screen returns OK for the audio request and is not in settings mode,
	 * the runtime permission is requested directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PERMISSIONS_REQUEST_AUDIO && resultCode == RESULT_OK) {
			if( !PermissionsActivity.isSettingsMode(data)) {
				AppPermissions.requestPermissionsDirectly(this, permissionRequest);
			}
		}
	}

	/**
	 * Sends a single AF trigger START and sets STATE_LOCK_FOCUS before capturing, so the first
	 * result is already judged by the focus-lock rules. The trigger stays START in the shared
	 * builder until handleShutter cancels it.
	 */
	public final void lockFocus() {
		if (cameraDevice == null) {
			return;
		}
		try {
			requestBuilder.set(
					CaptureRequest.CONTROL_AF_TRIGGER,
					CaptureRequest.CONTROL_AF_TRIGGER_START);
			captureState = STATE_LOCK_FOCUS;
			captureSession.capture(
					requestBuilder.build(),
					captureCallback,
					backgroundHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a single AE precapture START and moves to waiting for the metering sequence.
	 */
	public final void runPrecapture() {
		try {
			requestBuilder.set(
					CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
					CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
			captureState = STATE_WAITING_PRECAPTURE;
			captureSession.capture(
					requestBuilder.build(),
					captureCallback,
					backgroundHandler);
			// The trigger goes back to IDLE right after sending, so later builds of the same
			// builder do not start another sequence.
			requestBuilder.set(
					CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
					CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one still frame into the ImageReader with the preview's AF, AE and flash settings
	 * and the display-based JPEG orientation. The image listener writes the file and the capture
	 * listener marks completion; whichever finishes second runs the step that shows retake and
	 * use, or discards the photo if no file exists. A failed capture discards too.
	 */
	public final void takePicture() {
		if (cameraDevice==null) return;
		captureCompleted = false;
		imageAvailable = false;
		try {
			final CaptureRequest.Builder mCaptureBuilder =
					cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

			mCaptureBuilder.addTarget(imageReader.getSurface());

			// Copying these keys makes the still use the flash mode the user chose in preview.
			mCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
					requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
			mCaptureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
					requestBuilder.get(CaptureRequest.CONTROL_AE_MODE));
			mCaptureBuilder.set(CaptureRequest.FLASH_MODE,
					requestBuilder.get(CaptureRequest.FLASH_MODE));

			// Orientation
			int rotation =
					this.getWindowManager()
							.getDefaultDisplay()
							.getRotation();

			mCaptureBuilder.set(CaptureRequest.JPEG_ORIENTATION,
					displayRotationMap.get(rotation));

			// The file is written by the reader listener and checked by handle, so both share this
			// reference.
			final File file = new java.io.File(photoPath);
			final TakePhotoActivity2 self = this;
			// Shows retake and use on the UI thread only when the JPEG was written; otherwise, if
			// the camera is still open, the capture is discarded.
			final Runnable handle = new Runnable() {
				@Override
				public void run() {
					if (file.exists()) {
						self.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								retakeButton.setVisibility(View.VISIBLE);
								useButton.setVisibility(View.VISIBLE);
							}
						});
					} else if (cameraDevice != null) {
						discardPhoto();
					}
				}
			};

			// Both this listener and captureListener run on backgroundHandler's single thread, so
			// they never overlap and handle runs only after writeJpeg has returned.
			ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {

				@Override
				public void onImageAvailable(ImageReader reader) {
					imageAvailable = true;
					Image image = null;

					try {
						// acquireLatestImage may return null; the flags are still checked so a
						// completed capture is not left waiting.
						image = reader.acquireLatestImage();
						if (image != null) {
							byte[] bytes = imageToJpegBytes(image);
							writeJpeg(bytes);
						}
						if (captureCompleted) {
							handle.run();
						}
					} catch (IOException e) {
					    e.printStackTrace();
					    discardPhoto();
					} finally {
						if (image != null) {
							image.close();
						}
					}
				}

				// Decodes the JPEG, turns it upright using its EXIF orientation plus
				// deviceOrientation, mirrors front-camera shots, and rewrites the file at a
				// quality from BitmapUtils.getJpegQuality.
				private void writeJpeg(byte[] imageBytes) throws IOException {
					Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

					ExifInterface exif = new ExifInterface(new ByteArrayInputStream(imageBytes));
					// "Orientation" is the EXIF tag name; 1 is the default when the tag is
					// missing.
					int exifOrientation = exif.getAttributeInt("Orientation", 1);
					int exifRotation = BitmapUtils.exifToDegrees(exifOrientation);
					Matrix m = new Matrix();

					// Back camera example: if exifToDegrees gives 90 and deviceOrientation is 270,
					// the sum 360 becomes (360 + 360) % 360 = 0, so no rotation.
					int degrees = exifRotation + deviceOrientation;

					// For the front camera with no EXIF rotation, exifOrientation 1 uses 90 and
					// any other value uses 180; with deviceOrientation 90 and orientation 1 the
					// result is 180.
					if (cameraId.equals(frontCameraId)) {
						if (exifRotation == 0) {
							degrees = ((exifOrientation == 1) ? 90 : 180) +
									deviceOrientation;
						}

						Matrix m1 = new Matrix();
						// This matrix negates x, a horizontal mirror, and it is applied before the
						// rotation.
						float mirrorY[] = {-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
						m1.setValues(mirrorY);

						m.postConcat(m1);
						m.postRotate((degrees + 360) % 360);
					}
					else {
						m.setRotate((degrees + 360) % 360);
					}
					bmp = rotateBitmap(bmp, m);
					int quality = BitmapUtils.getJpegQuality(bmp);
					OutputStream output = null;
					try {
						output = new FileOutputStream(file);
						bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
						output.flush();
					} finally {
						if (null != output) {
							output.close();
						}
					}
					// Requests collection after the full-size bitmaps for this shot have been
					// dropped.
					System.gc();
				}
			};
			// Replaces any listener from an earlier shot, so each capture uses its own file and
			// handle.
			imageReader.setOnImageAvailableListener(readerListener, backgroundHandler);

			CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
				@Override
				public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure result) {
					super.onCaptureFailed(session, request, result);
					discardPhoto();
				}

				@Override
				public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
					super.onCaptureCompleted(session, request, result);
					captureCompleted = true;
					if (imageAvailable) {
						handle.run();
					}
				}
			};

			// Stopping the preview first leaves the still request alone on the session; the
			// preview stays stopped until discardPhoto or handleShutter restarts it.
			captureSession.stopRepeating();
			captureSession.capture(mCaptureBuilder.build(), captureListener, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
			showError(R.string.occured_error, true);
		}
	}

	/**
	 * Deletes the current mode's output file and returns to capture mode on the UI thread. If the
	 * taken photo or video thumbnail is on screen, it is hidden and its bitmap recycled before the
	 * camera is reopened; otherwise handleShutter restarts the existing session.
	 */
	public final void discardPhoto () {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				captureCompleted = false;
				imageAvailable = false;
				if (!videoMode) {
					File f = new java.io.File(photoPath);
					f.delete();
				} else {
					File f = new java.io.File(videoPath);
					f.delete();
				}
				if (imagePreview.getVisibility() == View.VISIBLE) {
					imagePreview.setVisibility(View.INVISIBLE);
					textureView.setVisibility(View.VISIBLE);
					if (imagePreview.getDrawable() != null &&
							imagePreview.getDrawable() instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) imagePreview.getDrawable()).getBitmap();
						AppUtils.recycleBitmap(bitmap);
					}
					imagePreview.setImageResource(android.R.color.transparent);
					startCameraWhenReady();
				} else {
					// The camera session is still open here, so only the preview needs restarting.
					handleShutter();
				}
				videoMode = false;
				buttonContainer.setVisibility(View.VISIBLE);
				retakeButton.setVisibility(View.GONE);
				useButton.setVisibility(View.GONE);
				infoText.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Inserts the file path with the capture size as width and height; the columns are named by
	 * their string keys.
	 */
	public final void addImageToGallery(java.io.File file) {
		Size targetSize = getCaptureSize();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("width", targetSize.getWidth());
		values.put("height", targetSize.getHeight());
		values.put("mime_type", "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Records resolution as the capture size written like "640x480".
	 */
	public final void addVideoToGallery(java.io.File file) {
		Size targetSize = getCaptureSize();
		ContentValues contentValues = new ContentValues();
		contentValues.put("_data", file.getAbsolutePath());
		contentValues.put("resolution", targetSize.getWidth() + "x" + targetSize.getHeight());
		contentValues.put("mime_type", "video/mp4");
		getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
	}

	// Timer Task for record time count
	public class RecordTimerTask extends TimerTask {

		/**
		 * Counts ticks of the timer; recording stops at maxDurationSeconds, 2 minutes or 120
		 * seconds.
		 */
		public long elapsedSeconds = 0L;
        public final long maxDurationSeconds = TimeUnit.MINUTES.toSeconds(2L);

		/**
		 * Возвращает Recorded Seconds.
		 * @return long
		 */
		public long getRecordedSeconds() {
			// elapsedSeconds is incremented after each value is shown, so one is subtracted: ticks
			// at 0.1 s, 1.1 s and 2.1 s leave 3 and give 2.
			return elapsedSeconds>0L ? elapsedSeconds-1L : 0L;
		}

		/**
		 * Runs on the Timer thread and posts the UI update, since views may only be touched on the
		 * UI thread.
		 */
		@Override
		public void run() {
			// update record time on UI
			TakePhotoActivity2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Values 0 to 119 are shown; the tick after that stops the recording and keeps
					// it.
					if (elapsedSeconds<maxDurationSeconds) {
						recordTimeText.setText(AppUtils.formatHms(elapsedSeconds++));
					} else {
						stopRecording(true);
					}
				}
			});
		}
	}

	/**
	 * Posts a non-cancelable dialog to the UI thread so it can be called from camera callbacks;
	 * with finish true its button closes the activity, otherwise the button only dismisses it.
	 */
	public final void showError(final int resId, final boolean finish) {
		DialogInterface.OnClickListener listener = null;
		if (finish) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TakePhotoActivity2.this.finish();
				}
			};
		}
		final DialogInterface.OnClickListener fListener = listener;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(resId).setPositiveButton(android.R.string.yes, fListener).setCancelable(false).show();
			}
		});
	}

	/**
	 * Skipped in silent mode; any failure is only logged.
	 */
	public final void vibrate(long duration) {
		try {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int audioMode = audio.getRingerMode();
			if (audioMode == AudioManager.RINGER_MODE_NORMAL
					|| audioMode == AudioManager.RINGER_MODE_VIBRATE) {
				Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(duration);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A running recording is discarded and both output files deleted, so leaving returns no file.
	 */
	@Override
	public void onBackPressed() {
		if (recording) stopRecording(false);
		new File(photoPath).delete();
		new File(videoPath).delete();
		super.onBackPressed();
	}

	/**
	 * Flash cycles its mode and reapplies the repeating preview; switch and capture are ignored
	 * while a recording is kept for review.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_FlashLight){

			try {
				setFlashMode(requestBuilder, true);
				captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}else if(view.getId() == R.id.btn_SwitchCam) {
			if (!videoMode) switchCamera();
		}else if(view.getId() == R.id.ibCapture) {
			if (!videoMode) {
				capturePhoto();
			}
		}else if(view.getId() == R.id.ibPlay) {
			playVideo();
		}else if(view.getId() == R.id.ibRetake) {
			discardPhoto();
		}else if(view.getId() == R.id.ibUse) {
			finishWithResult();
		}
	}


	/**
	 * play recorded video
	 **/
	public final void playVideo() {
		// The file is shared through AppUtils.getFileUriDefault with read permission granted to
		// the player.
		Intent playIntent = new Intent(Intent.ACTION_VIEW);
		playIntent.setDataAndType(AppUtils.getFileUriDefault(new File(videoPath)),"video/mp4");
		playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(playIntent);
	}

	/**
	 * Returning true consumes the long click, so the capture button's onClick does not also take a
	 * photo.
	 */
	@Override
	public boolean onLongClick(View view) {
		if(view.getId() != R.id.ibCapture) {
			return false;
		}
		// Recording starts only when requestAudioPermission returns false; otherwise the long
		// press only starts the permission request.
		if (!requestAudioPermission()) {
			startRecording();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops and discards a running recording before releasing the camera and disabling the
	 * orientation listener.
	 */
	@Override
	public void onDestroy() {
		try {
			if (recording) stopRecording(false);
			releaseCamera();
			orientationListener.disable();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Recording, camera and background thread are torn down in that order, so no request is left
	 * posting to a stopped handler.
	 */
	@Override
	public void onPause() {
		if (recording) stopRecording(false);
		releaseCamera();
		stopBackgroundThread();
		super.onPause();
	}

	/**
	 * Audio denial that is permanent leads to the settings flow; for code 200 only the first
	 * result, the camera permission, decides whether the activity must close.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_AUDIO:
				if (grantResults[0] == PackageManager.PERMISSION_DENIED && AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest))
					PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
				return;
			case 200:
				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					// permission denied
					Toast.makeText(context, R.string.msg_cannot_use_app_without_permission, Toast.LENGTH_LONG).show();
					finish();
				}
				return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Starts the background thread before any camera work. It re-shows a finished capture instead
	 * of reopening the camera: a photo when both capture flags are set, or a video thumbnail when
	 * retake and use are visible. Otherwise it deletes any leftover output, leaves video mode and
	 * reopens the camera with capture controls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startBackgroundThread();
		if(!videoMode ? (captureCompleted && imageAvailable):
						(retakeButton.getVisibility() == View.VISIBLE && useButton.getVisibility() == View.VISIBLE)) {
			if (imagePreview.getVisibility() != View.VISIBLE) {
				textureView.setVisibility(View.INVISIBLE);
				try {
					if (videoMode) {
						imagePreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND));
					}
					else {
						File file = new java.io.File(photoPath);
						imagePreview.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
					}
				} catch (Exception ex) { ex.printStackTrace(); }
				imagePreview.setVisibility(View.VISIBLE);
			}
		} else {
			// An unfinished photo or video from before the pause is thrown away.
			captureCompleted=false;
			imageAvailable=false;
			if (!videoMode) {
				File f=new java.io.File(photoPath);
				f.delete();
			} else {videoMode = false;
				File f=new java.io.File(videoPath);
				f.delete();
			}
			startCameraWhenReady();
			buttonContainer.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While recording, either touch down or lift on the capture button ends it: at least two
	 * recorded seconds keep the video, shorter clips are discarded with a centered toast and the
	 * preview session is rebuilt. Returning false lets the button still handle its click and long
	 * click.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		if (view.getId() == R.id.ibCapture) {
			if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_UP) {
				if (recording) {
					if (recordTimerTask != null) {
						// With ticks at 0.1 s, 1.1 s and 2.1 s a clip needs about 2.1 s before
						// getRecordedSeconds exceeds 1.
						if (recordTimerTask.getRecordedSeconds() > 1) {
							stopRecording(true);
						} else {
							stopRecording(false);
							createPreviewSession();
							Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_video_too_shorten, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						stopRecording(true);
					}
				}
			}
		}
		// The event is never consumed here, so the long press that starts recording is still
		// detected.
		return false;
	}
}
