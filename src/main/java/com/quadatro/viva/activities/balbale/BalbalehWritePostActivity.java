/*
 * Lets the user write a new post, edit one, or comment on a post or a comment, collecting text,
 * several images or one video, a location and tagged users. onCreate picks the mode from intent
 * extras. The picker, camera, location, tagging and video-trimming screens report back through
 * onActivityResult, which fills shared fields such as mediaUrls, mediaFilePath, isVideo, latitude
 * and taggedUserIds. Permission flows go through PermissionsActivity and resume in
 * onRequestPermissionsResult, onActivityResult or onStart. submitPost hands off to submitNewPost,
 * submitEditPost or sendInteractionPost; the first two upload media on a worker thread, turn the
 * returned server file names into attachments, publish, and finish on the UI thread.
 */
package com.quadatro.viva.activities.balbale;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import retrofit2.Retrofit;

import app.base.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.StringCodec;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.objects.LocationAddress;

import dialog.CustomProgressDialog;

import app.image.ImageLoaderHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.quadatro.viva.activities.messenger.ProgressRequestBody;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.squareup.picasso.Transformation;

/**
 * Compose screen that is its own click listener for the attach, clear, post, video and tag
 * buttons. It also receives the Google API client connection callbacks and fused location updates,
 * so onConnected and onLocationChanged run on this object.
 */
public class BalbalehWritePostActivity extends BaseActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {

    /**
     * Maximum counted characters. At 0 or below, onCreate hides the counter view and the text
     * watcher skips the limit check, forcing remainingChars to 0 on every edit.
     */
    public int charLimit = 0;

	public boolean mediaSelected;
	public TextView                    charCountView;
	public EditText                    contentEdit;
	public LinearLayout                imageContainer;
	public HorizontalScrollView        imageScroll;
	public CheckedTextView             locationCheck;
	public TextView                    locationView;
	public ProgressBar                 locationProgress;
	/**
	 * Characters left under charLimit. It starts at -1 and is updated by the text watcher.
	 * submitPost treats a negative value like empty text: the typed text is dropped and only
	 * media, a location or tag changes are sent, with an empty status.
	 */
	public int                         remainingChars;
	public ImageView                   playView;
	public FrameLayout                 imageFrame;
	public CheckedTextView             gifAttachView;
	public TextView                    tagView;
	public CheckedTextView             poolAttachView;
	/**
	 * Path of the current media file. createMediaFile sets it to a freshly named file, PICK_IMAGE
	 * and PICK_VIDEO reload it from the mediapath preference, and PICK_VIDEO_NEW sets it to the
	 * trimmed video. onBackPressed, the clear button and onDestroy delete the file at this path,
	 * and onSaveInstanceState keeps it across recreation.
	 */
	public String                      mediaFilePath = "";
	public CustomProgressDialog        progressDialog;
	/**
	 * True once a trimmed video is attached through PICK_VIDEO_NEW. renderImagePreviews and the
	 * clear button reset it. While true, both submit paths upload the file at mediaFilePath as a
	 * video and abort the whole post if that upload fails.
	 */
	public boolean                     isVideo;	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. A PICK_VIDEO result
	 * is forwarded to the trimming screen, and its answer comes back under PICK_VIDEO_NEW.
	 */
	private static final int            ATTACH_PHOTO   = 0;
	private static final int            PICK_IMAGE     = 1;
	private static final int            PICK_VIDEO     = 2;
	private static final int            GPS_REQUEST    = 3;
	private static final int            PICK_USERS     = 6;
	private static final int            PICK_LOCATION  = 105;
	private static final int            PICK_VIDEO_NEW = 5;


    /**
     * Request codes for the permission flows. Each one is used for the system result in
     * onRequestPermissionsResult and for the PermissionsActivity result in onActivityResult, so
     * their values must stay distinct from the picker codes above.
     */
    private static final int            SHARE_VIA_TEXT_PERMISSION  = 1009;
    private static final int            PERMISSIONS_REQUEST_CODE   = 1010;
    private static final int            GALLERY_PERMISSION_REQUEST = 1011;
    private static final int            LOCATION_PERMISSION_REQUEST = 1012;
    private static final int            IMAGES_GALLERY_PERMISSION_REQUEST = 1013;
    private static final int            VIDEO_PERMISSION_REQUEST = 1014;

	
	public Toolbar mToolBar;
	/**
	 * Default shared preferences. They hold the mediapath key so that a camera or picker result
	 * can find the target file that createMediaFile named before the other app was launched.
	 */
	public SharedPreferences           preferences;
	public SharedPreferences.Editor    preferencesEditor;
	/**
	 * Created on the UI thread in onCreate. Upload progress listeners run on OkHttp's writing
	 * thread and post their dialog updates here, so the dialog is only touched on the UI thread.
	 */
	public Handler                     handler;
	/**
	 * Display size in pixels, read once in onCreate. It is used for preview widths and by
	 * widthTransformation.
	 */
	public int         screenWidth;
	public int         screenHeight;
	/**
	 * Upper bound on images per post. openImagesGallery passes MAX_IMAGES minus the images already
	 * on an edited post as the number still selectable.
	 */
	public static final int MAX_IMAGES        = 4;
	/**
	 * Location client. It is built and connected in the GPS_REQUEST result branch, used by
	 * onConnected and onLocationChanged, and disconnected in onDestroy when connected.
	 */
	public GoogleApiClient             apiClient;
	public LocationRequest             locationRequest;
	/**
	 * Most recent fix from the fused provider, stored by onLocationChanged.
	 */
	public Location                    lastLocation;
	/**
	 * Compressed image copies made by uploadImageMap. They are deleted after a successful publish
	 * or edit.
	 */
	public ArrayList<String>           tempFilePaths;
	/**
	 * Limits sent to ShortenVideoActivity as maxVideoSizeOnMB and maxVideoDurationOnSeconds,
	 * together with a fixed 3-second minimum duration.
	 */
	public float                       maxVideoSizeMb = 40.85f;
	public float                       maxVideoDurationSeconds = 184f;
	public Context context;
	/**
	 * Mode flags from the CommentPost, isEditPost, CommentReply and CommentEdit extras. onCreate
	 * and submitPost both test them in the order comment, edit, reply, comment edit, so the first
	 * true flag decides the mode.
	 */
	public boolean                      isComment,isEdit,isCommentReply,isCommentEdit;
	/**
	 * Chosen coordinates. hasLocation treats a latitude of 0 as no location. The submit paths send
	 * them as [longitude, latitude] in PostLocation.Coordinates.
	 */
	public double latitude;
	public double longitude;
	/**
	 * Passed to sendInteraction to receive error details. Its detail text is shown in a toast when
	 * the interaction fails.
	 */
	public ErrorHolder                 uploadResult = new ErrorHolder();
	/**
	 * Attempts each upload loop makes before giving up. Every attempt, successful or not, is
	 * followed by a 200 ms sleep.
	 */
	public final int                   maxRetries = 3;
	/**
	 * Bytes per video chunk (1 MiB). uploadSelectedVideo closes a chunk file when the chunk's
	 * running size equals this value exactly.
	 */
	public int                         chunkSize = 1048576;
	/**
	 * Running total of bytes written into full chunks by uploadSelectedVideo.
	 */
	public int                         chunkedBytes = 0;

	/**
	 * Selected images, keyed by MediaStore id (or -1 when the timer fallback adds a shared image),
	 * with file paths as values. It is filled from the gallery screen, the camera and picker
	 * queries and attachCapturedImage, drawn by the preview methods and uploaded by
	 * uploadImageMap. Being a HashMap, its iteration order is not the order of selection.
	 */
	public HashMap<Long, String> mediaUrls;
	/**
	 * Comment being replied to (InteractionDetails extra) or edited (InteractionDetailsEdit
	 * extra).
	 */
	public BalbaleItem.InteractionDetails interactionDetails;
	/**
	 * targetPost is the post being commented on or edited; for comments on a repost it is the
	 * original post. postExtra is the raw POST extra.
	 */
	public BalbaleItem.Post targetPost, postExtra;
	public int paddingMedium;
	/**
	 * Local path of media received through a share intent, resolved by handleSharedMedia.
	 */
	public String selectedImagePath;
	/**
	 * Compressed copy of a shared image. finishCaptureAfterDelay adds it if the media scan has not
	 * done so in time.
	 */
	public String capturedPath;
	/**
	 * Media extra. 1 opens the gallery flow and 0 the camera flow on entry; the default -1 opens
	 * neither. onStart reads it again to relaunch the same picker after the user grants access in
	 * Settings.
	 */
	public int mediaType;
	/**
	 * Starts true in onCreate. The first time onConnected finds both location providers off, it
	 * clears the flag and returns without a dialog, so the settings prompt appears only from the
	 * second such call on.
	 */
	public boolean locationDialogPending;
	/**
	 * Set when PermissionsActivity reports settings mode. onStart then clears it and checks
	 * permissionRequest again once the user is back.
	 */
	public boolean                      resumePermissionRequest = false;
    /**
     * Most recent permission request. onActivityResult, onRequestPermissionsResult and onStart all
     * read it, so starting a new request replaces the context of any earlier one.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    // scales a bitmap to the screen width, at least to two thirds of it
    public Transformation widthTransformation = new Transformation() {
        // Picasso caches transformed bitmaps under this key, so it has to identify this
        // transformation's output.
        @Override
        public String key() {
            return "transformation desiredWidth";
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            // The target width is the screen width unless the bitmap is narrower than two thirds
            // of it. Example: with screenWidth 1080 the threshold is 720, so an 800-wide bitmap
            // becomes 1080 wide and a 600×400 bitmap becomes 720×480, keeping its aspect ratio.
            int targetWidth = screenWidth;
            double minWidth = targetWidth / 1.5;
            if (bitmap.getWidth() < minWidth) {
                targetWidth = (int) minWidth;
            }
            Bitmap result = Bitmap.createScaledBitmap(bitmap, targetWidth,
                    (int) (targetWidth * ((double) bitmap.getHeight() / bitmap.getWidth())), false);
            // Picasso requires the source bitmap to be recycled when a different bitmap is
            // returned; recycleIfDifferent does that only when scaling produced a new one.
            AppUtils.recycleIfDifferent(bitmap, result);
            return result;
        }
    };


    /**
     * Builds the compose screen and chooses the mode from the intent. Media, share and mode
     * handling all depend on the views looked up here, so the order of the later steps matters.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// When the application reports passcode support this returns before the layout is set, so
		// none of the view fields are assigned in that case.
		if (((QuadatroApplication)getApplicationContext()).isPasscodeSupported()){
			return;
		}
		this.setContentView(R.layout.balbale_compose_layout);
        locationDialogPending = true;
        paddingMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);

		mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mToolBar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
        mToolBar.setTitle("");
		setSupportActionBar(mToolBar);

		// Action and MIME type are checked later to decide whether this is a share intent.
		Intent intent = getIntent();
		String action = intent.getAction();
		final String type = intent.getType();

		postExtra = (BalbaleItem.Post) getIntent().getSerializableExtra("POST");
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferencesEditor = preferences.edit();

		locationRequest = LocationRequest.create();
		isComment = getIntent().getBooleanExtra("CommentPost", false);
		isCommentReply = getIntent().getBooleanExtra("CommentReply", false);
		isCommentEdit = getIntent().getBooleanExtra("CommentEdit", false);
		isEdit = getIntent().getBooleanExtra("isEditPost", false);
		// A Media extra of 1 starts the gallery permission flow and 0 the camera flow immediately,
		// so the picker opens on entry. Any other value waits for the user.
		mediaType = getIntent().getIntExtra("Media", -1);
        if (mediaType == 1) {
            requestGalleryAccess();
        } else if (mediaType == 0) {
            requestPhotoPermissions();
        }
		// -1 until the text watcher first runs. setText in the edit and comment-edit branches
		// below fires the watcher and updates it.
		remainingChars = -1;
		charCountView = (TextView)findViewById(R.id.tv_count);
		// With the default charLimit of 0 the counter is hidden.
		if (charLimit > 0) {
			charCountView.setText(String.valueOf(charLimit));
		} else {
			charCountView.setVisibility(View.INVISIBLE);
		}
		
		locationView = (TextView) findViewById(R.id.post_location);
		locationCheck = (CheckedTextView) findViewById(R.id.media_Location);
		locationProgress = (ProgressBar) findViewById(R.id.progress_location);

		contentEdit = (EditText) findViewById(R.id.et_post);
		contentEdit.requestFocus();
		imageScroll = (HorizontalScrollView) findViewById(R.id.image_container);
		imageContainer = (LinearLayout) findViewById(R.id.layoutImages);
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
                // Linkify runs on every edit, so web addresses are turned into link spans in place
                // as they are typed.
                Linkify.addLinks(s, Linkify.WEB_URLS);
				// do not check chars limit if char limit <= 0
				if (charLimit <= 0) {
					remainingChars = 0;
					return;
				}
                // The length is computed by BalbaleHelper.getTextLengthWithoutStandaloneUrls, not
                // s.length(). Example: with charLimit 200 and a counted length of 210, remaining
                // is -10, the counter turns red and submitPost drops the text.
                int remaining = charLimit - BalbaleHelper.getTextLengthWithoutStandaloneUrls(s.toString());
				charCountView.setText(String.valueOf(remaining));
				remainingChars = remaining;
				if (remaining < 0) {
					charCountView.setTextColor(getResources().getColor(R.color.holo_red_light));
				} else {
					charCountView.setTextColor(getResources().getColor(R.color.default_text_color));
				}
			}
		});

		// Attach button. It opens the multi-image gallery after the storage permission check.
		CheckedTextView btn = (CheckedTextView) findViewById(R.id.media_attach);
		btn.setOnClickListener(this);
		Button sendButton = (Button) findViewById(R.id.btn_post);

		sendButton.setOnClickListener(this);

		imageFrame = (FrameLayout) findViewById(R.id.image_frame);
        clearButton = (ImageView) findViewById(R.id.img_clear);
		clearButton.setOnClickListener(this);
        attachImage = (ImageView) findViewById(R.id.img_attach);
		// Play icon drawn over attachImage while the single preview shows a video.
		playView = (ImageView) findViewById(R.id.img_play);
		gifAttachView = (CheckedTextView) findViewById(R.id.gif_attach);		
		gifAttachView.setOnClickListener(this);		
		tagView = (TextView) findViewById(R.id.tag_attach);
		tagView.setVisibility(View.GONE);		
		poolAttachView = (CheckedTextView) findViewById(R.id.pool_attach);
		poolAttachView.setOnClickListener(this);
		mediaSelected = false;

		// Must be created here on the UI thread, because upload callbacks post to it from
		// background threads.
		handler = new Handler();
		// Screen size drives the preview widths in renderImagePreviews and
		// renderAttachmentPreviews.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		tempFilePaths = new ArrayList<String>();
		
		// A SEND intent with text/plain prefills the editor. Any other MIME type is treated as
		// shared media and loaded after the storage permission. isShareIntent makes a successful
		// post restart the main screen in a fresh task instead of returning a result.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			isShareIntent = true;
			if ("text/plain".equals(type)) {
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				contentEdit.setText(sharedText);
			} else {
                requestSharedPhotoPermission();
			}}
		
		// A comment on a repost targets the original post (OriginalPost). The media row is hidden
		// because comments are sent as text only.
		if (isComment) {
			postExtra = (BalbaleItem.Post) getIntent().getSerializableExtra("POST");
			targetPost = postExtra.OriginalPost != null ? postExtra.OriginalPost : postExtra;
			contentEdit.setHint(getString(R.string.msg_reply_to_x, targetPost.By.getDisplayName()));
			findViewById(R.id.ly_media).setVisibility(View.INVISIBLE);
			sendButton.setText(getString(R.string.menu_reply));
		} 
		
		else if (isEdit) {
			// Edit mode fills the editor, tags, location and attachments from the post.
			targetPost = (BalbaleItem.Post) getIntent().getSerializableExtra("POST");
			populateFromPost();
		}
		
		else if (isCommentReply) {
			// Replying to a comment. submitPost sends the reply against this comment's id.
			interactionDetails = (BalbaleItem.InteractionDetails) getIntent().getSerializableExtra("InteractionDetails");
			contentEdit.setHint(getString(R.string.msg_reply_to_x_comment, interactionDetails.By.getDisplayName()));
			findViewById(R.id.ly_media).setVisibility(View.INVISIBLE);
			sendButton.setText(getString(R.string.menu_reply));
		} else if (isCommentEdit) {
			// Editing a comment prefills its text and hides the media row.
			interactionDetails = (BalbaleItem.InteractionDetails) getIntent().getSerializableExtra("InteractionDetailsEdit");
			contentEdit.setText(interactionDetails.Content);
			findViewById(R.id.ly_media).setVisibility(View.INVISIBLE);
			sendButton.setText("Edit");
		    contentEdit.requestFocus();
		}

		// Unchecking hides the label; the coordinates remain, but hasLocation becomes false.
		// Checking does not tick the box directly: it runs the location permission flow and opens
		// the picker, whose PICK_LOCATION result sets the check.
		locationCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (locationCheck.isChecked()) {
					locationCheck.setChecked(false);
					locationView.setVisibility(View.GONE);
				} else {
                    requestLocationPermission();
                }
			}
		});
		
	}

    /**
     * Maps the extension of a path or URL to a MIME type through MimeTypeMap. It returns null when
     * no mapping is found, and uploadSelectedVideo then falls back to video/mp4.
     */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    /**
     * Proceeds straight to handleSharedMedia only when ensurePermissions returns false. Otherwise
     * the flow continues through the SHARE_VIA_TEXT_PERMISSION callbacks in onActivityResult,
     * onRequestPermissionsResult or onStart.
     */
    public final void requestSharedPhotoPermission() {
        permissionRequest = AppPermissions.buildStorageRequest(
                this, R.string.permission_storage_access_on_sharing_photo_request, SHARE_VIA_TEXT_PERMISSION);
        if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
            handleSharedMedia();
        }
    }

    /**
     * Asks for what the camera flow needs, then opens the camera through launchImagePicker. If
     * anything is missing it returns after starting the request, and the PERMISSIONS_REQUEST_CODE
     * handlers open the camera later.
     */
    public final void requestPhotoPermissions() {
        if (AppPermissions.supportsRuntimePermissions()) {
            // On Android 11 and 12 (R up to before TIRAMISU) only the camera permission is
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                String[] permissions = new String[] {Manifest.permission.CAMERA};
                String message = getString(R.string.permission_cam_access_on_posting_photo_request);
                if (!AppPermissions.areAllGranted(this, permissions)) {
                    permissionRequest = new AppPermissions.PermissionRequest(this);
                    permissionRequest.setPermissions(permissions);
                    permissionRequest.setMessage(message);
                    permissionRequest.setRequestCode(PERMISSIONS_REQUEST_CODE);
                    PermissionsActivity.ensurePermissions(this, permissionRequest);
                    return;
                }
            } else {
                // On other versions the image and camera groups are requested together. The
                // message names only the missing one: if images are accessible the camera text is
                // used, if the camera is usable the storage text, and if both are missing the
                // combined text.
                String[] permissions = AppUtils.concatArrays(new String[][] {
                        AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.IMAGES),
                        AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CAMERA)});
                String message = getString(R.string.permission_storage_cam_on_posting_photo_request);
                if (AppPermissions.canAccessImages(this)) {
                    message = getString(R.string.permission_cam_access_on_posting_photo_request);
                } else if (AppPermissions.canUseCamera(this)) {
                    message = getString(R.string.permission_storage_access_on_posting_photo_request);
                }
                if (!AppPermissions.areAllGranted(this, permissions)) {
                    permissionRequest = new AppPermissions.PermissionRequest(this);
                    permissionRequest.setPermissions(permissions);
                    permissionRequest.setMessage(message);
                    permissionRequest.setRequestCode(PERMISSIONS_REQUEST_CODE);
                    PermissionsActivity.ensurePermissions(this, permissionRequest);
                    return;
                }
            }
        }
        // Reached when runtime permissions are not supported or every needed permission is already
        // granted.
        launchImagePicker();
    }

    /**
     * Storage flow for the single-image document picker. Its result comes back as
     * GALLERY_PERMISSION_REQUEST.
     */
    public final void requestGalleryAccess() {
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_access_on_posting_photo_request, GALLERY_PERMISSION_REQUEST);
        if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
            launchGalleryPicker();
        }
    }

    /**
     * Storage flow for the multi-image gallery screen. Its result comes back as
     * IMAGES_GALLERY_PERMISSION_REQUEST.
     */
    public final void requestImagesGalleryAccess() {
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_access_on_posting_photo_request, IMAGES_GALLERY_PERMISSION_REQUEST);
        if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
            openImagesGallery();
        }
    }

    /**
     * Location permission flow that ends in the location picker.
     */
    public final void requestLocationPermission() {
        permissionRequest = AppPermissions.buildLocationRequest(this, R.string.permission_location_access_on_posting_location_request, LOCATION_PERMISSION_REQUEST);
        if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
            launchLocationPicker();
        }
    }

	/**
	 * Deletes the file at mediaFilePath before leaving, so an unsent capture or trimmed video is
	 * not left on disk. With an empty path, File.delete just returns false.
	 */
	@Override
	public void onBackPressed() {

		File file = new File(mediaFilePath);
		file.delete();
		super.onBackPressed();
	}

	/**
	 * Fallback for attachCapturedImage. After 3 seconds on a background thread it closes the
	 * progress dialog on the UI thread and, if the media scan has not added the image yet
	 * (capturePending still true), adds capturedPath under key -1 and redraws. Each path checks
	 * and clears capturePending before adding.
	 */
	public final void finishCaptureAfterDelay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtils.sleepQuietly(3*1000);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();

						// file has not been added yet so add it
						if (capturePending && !TextUtils.isEmpty(capturedPath)) {
							capturePending = false;
							mediaUrls.put(-1L, capturedPath);
							renderImagePreviews();
						}
					}
				});
			}
		}).start();
	}

    public File createMediaFile(int mediaType) {

        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", Locale.US).format(new Date());
            // The timestamp pattern pads milliseconds to five digits, and the random suffix
            // separates names created within the same millisecond.
            timeStamp = timeStamp +  AppUtils.randomSuffix();
            File image = null;
            // Type 16 selects the video directory and .mp4; any other value, such as 5, selects
            // the image directory and .jpg. Only the File object is built; nothing is created on
            // disk here.
            if (mediaType == 16) {
                String imageFileName = "VID_" + timeStamp;

                image = new File(VivaAppManager.getInstance(this).getVideoDirectory() + "/" + imageFileName + ".mp4");
            } else {
                String imageFileName = "IMG_" + timeStamp;
                image = new File(VivaAppManager.getInstance(this).getImageDirectory() + "/" + imageFileName + ".jpg");
            }

            // Overwrites the shared path, so every call, including each image in uploadImageMap,
            // replaces what mediaFilePath pointed to.
            mediaFilePath = image.getPath();

            // commit writes synchronously, so the path is already stored before the camera or
            // picker is started.
            preferencesEditor.putString("mediapath", image.getPath());
            // Set the preferenceEditor to save the value
            preferencesEditor.commit();
            return image;
        } catch (Exception e) {
            e.getMessage();
        }

        return null;
    }

    /**
     * Shows a horizontal 0–100 dialog and stores the total byte count as the progress view's tag.
     * The upload listeners read that tag to turn bytes sent into a percentage. If any step throws,
     * it falls back to the indeterminate processing dialog.
     */
    public final void showUploadProgress(long fileSize) {
        try {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.progress_circle));
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

            // The tag must be a Long, because the progress listeners cast it back with (Long).
            View progress = progressDialog.getProgressView();
            progress.setTag(fileSize);
            View parentPanel = progressDialog.getParentPanel();
            View title = progressDialog.getTitleView();
            if (parentPanel != null) {
                parentPanel.setVisibility(View.GONE);
            }
            if (title != null) {
                title.setVisibility(View.GONE);
            }

            // Moves the bar to the left edge and centres it vertically, so the label added below
            // can sit to its right.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.height = AppUtils.dpToPx(this, 52.5f);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0); // remove flag from xml
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            progress.invalidate();

            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) progress.getLayoutParams();
            margins.setMargins(0, 0, AppUtils.dpToPx(this, 20), 0);
            progress.requestLayout();

            TextView label = new TextView(this);
            label.setTextSize(14);
            label.setText(R.string.uploading);

            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, progress.getId());
            textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            label.setLayoutParams(textLayoutParams);

            // The label is added to the bar's own RelativeLayout parent, so RIGHT_OF can refer to
            // the bar's id.
            RelativeLayout container = (RelativeLayout) progress.getParent();
            int paddingHorizontal = AppUtils.dpToPx(this, 24);
            int paddingVertical = AppUtils.dpToPx(this, 18);
            container.addView(label);
            container.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        } catch (Exception e) {
            e.printStackTrace();
            showProcessingDialog();
        }
    }

    /**
     * Replaces any dialog that is showing with an indeterminate processing one, so progressDialog
     * always refers to the latest dialog.
     */
    public final void showProcessingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.showProcessing(this, null, getString(R.string.processing), true, false);
    }

    /**
     * Exceptions from dismiss are swallowed, so this can be called after the window has gone.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Routes results by request code. Only RESULT_OK results are handled, except a non-OK
     * VIDEO_PERMISSION_REQUEST, which still opens the video chooser when video access is now
     * available.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
            case ATTACH_PHOTO:
                // The gallery screen returns the whole selection as mapUrls, which replaces
                // mediaUrls rather than being merged into it.
                if (data.getExtras() != null && data.hasExtra("mapUrls")) {
                    mediaUrls = (HashMap<Long, String>) data.getSerializableExtra("mapUrls");
                    if (isEdit) {
                        // remove the attached video if there is one
                        if (targetPost.Attachments != null && targetPost.Attachments.size() == 1 && targetPost.Attachments.get(0).TypeId == 16) {
                            targetPost.Attachments.remove(0);
                            imageFrame.setVisibility(View.GONE);
                            playView.setVisibility(View.GONE);
                            attachImage.setImageResource(0);
                        }
                        renderAttachmentPreviews();
                    } else {
                        renderImagePreviews();
                    }
				}
				break;
            case PICK_LOCATION:
                if (data != null) {
                    // Missing coordinates read as 0.0, which the submit paths treat as no
                    // location.
                    latitude = data.getDoubleExtra("lat", 0.0);
                    // The location name comes from the picker's name extra when present; otherwise
                    // the spinner is shown and lookupLocationName reverse-geocodes the
                    // coordinates.
                    longitude = data.getDoubleExtra("lon", 0.0);
                    locationCheck.setChecked(true);
                    locationView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(data.getStringExtra("name"))) {
                        lastLocationName = data.getStringExtra("name");
                        locationView.setText(lastLocationName);
                    }else{
                        locationProgress.setVisibility(View.VISIBLE);
                        lookupLocationName();
                    }
                }
                break;
            // Handles both the camera and the document picker. With a returned URI, the image row
            // is looked up in MediaStore to get its id and file path. Without one, the file the
            // camera wrote is scanned first and the row is read in the scan callback.
            case PICK_IMAGE:
                try {
                    if (mediaUrls == null)
                        mediaUrls = new HashMap<>();

                    // The camera's target path is read back from the mediapath preference written
                    // by createMediaFile before the camera was launched.
                    mediaFilePath = preferences.getString("mediapath", "");
                    new StringBuilder()
                            .append(" path ")
                            .append(mediaFilePath);
                    // Inspect contents
                    String[] columns = {MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA};

                    Cursor cursor;
                    if (data != null && data.getData() != null) {
                        Uri u = data.getData();

                        // For document URIs, the part of the document id after the first colon is
                        // used as the MediaStore _ID.
                        if (DocumentsContract.isDocumentUri(context, u)) {
                            String id = DocumentsContract.getDocumentId(u);
                            id = id.split(":")[1];
                            final String selection = MediaStore.Images.Media._ID + "=?";
                            final String[] selectionArgs = {id};


                            cursor = getContentResolver().query(
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    columns, selection, selectionArgs, null);
                        } else {
                            // For other URIs, the path is matched case-insensitively against the
                            // DATA column, after the first /sdcard/ is rewritten to
                            // /storage/emulated/0/ unless the path already starts there. Example:
                            // /sdcard/DCIM/a.jpg becomes /storage/emulated/0/DCIM/a.jpg.
                            String imagePath = u.getPath();
                            if (!imagePath.startsWith("/storage/emulated/0/")) {
                                imagePath = imagePath.replaceFirst("/sdcard/", "/storage/emulated/0/");
                            }
                            final String selection = MediaStore.Images.Media.DATA + " = ? COLLATE NOCASE";
                            final String[] selectionArgs = {imagePath};
                            u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            cursor = getContentResolver().query(
                                    u,
                                    columns, selection, selectionArgs, null);
                        }

                        // try another query
                        if (cursor == null) {
                            // Only a null cursor triggers this second lookup by the URI's path; an
                            // empty cursor is handled below.
                            final String selection = MediaStore.Images.Media.DATA + " = ? COLLATE NOCASE";
                            final String[] selectionArgs = {u.getPath()};

                            cursor = getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    columns, selection, selectionArgs, null);
                        }

                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                // An empty result throws, and the outer catch swallows it, so the
                                // image is simply not added.
                                if (cursor.isAfterLast()) {
                                    throw new Exception(getString(R.string.msg_no_result));
                                }
                                mediaUrls.put(Long.valueOf(cursor.getLong(0)),
                                        cursor.getString(1));
                                if (isEdit) {
                                    renderAttachmentPreviews();
                                } else {
                                    renderImagePreviews();
                                }

                            } finally {
                                cursor.close();
                            }
                        }
                    } else {


                        // Scan callbacks do not run on the UI thread, so the redraw is posted with
                        // runOnUiThread.
                        MediaScannerConnection.scanFile(this,
                                new String[]{mediaFilePath}, new String[]{"image/jpeg"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(
                                            String path, Uri uri) {
                                        try {
                                            String[] columns = {
                                                    MediaStore.Images.Media._ID,
                                                    MediaStore.Images.Media.DATA};
                                            Cursor c = getContentResolver()
                                                    .query(uri, columns, null,
                                                            null, null);
                                            if (c != null) {
                                                try {
                                                    c.moveToFirst();
                                                    if (c.isAfterLast()) {
                                                        throw new Exception(getString(R.string.msg_no_result));
                                                    }
                                                    mediaUrls.put(
                                                            Long.valueOf(c
                                                                    .getLong(0)),
                                                            c.getString(1));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (isEdit) {
                                                                renderAttachmentPreviews();
                                                            } else {
                                                                renderImagePreviews();
                                                            }
                                                        }
                                                    });

                                                } finally {
                                                    c.close();
                                                }
                                            } else {
                                                throw new Exception(getString(R.string.msg_no_result));
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.msg_image_not_taken),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });


                    }
                } catch (Exception e) {
                    new StringBuilder()
                            .append(" error ")
                            .append(e.getMessage());

                }


				break;
            // The trimming screen returns videoFilePath. A video replaces any selected images, and
            // when editing it also clears all existing attachments, so a post holds either images
            // or one video.
            case PICK_VIDEO_NEW:
                if (data != null) {
                    if (data.getStringExtra("videoFilePath") != null) {

                        if (mediaUrls != null) mediaUrls.clear();
                        imageContainer.removeAllViews();
                        mediaFilePath = data.getStringExtra("videoFilePath");
                        // The preview thumbnail is generated from the trimmed file with MINI_KIND.
                        attachImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
                                mediaFilePath, MediaStore.Images.Thumbnails.MINI_KIND));

                        playView.setVisibility(View.VISIBLE);
                        imageFrame.setVisibility(View.VISIBLE);
                        isVideo = true;
                        if (isEdit) {
                            //remove previous video if exist
                            if (targetPost.Attachments != null && targetPost.Attachments.size() > 0) {
                                targetPost.Attachments.clear();
                            }
                        }
                    }

			    }
                break;
            // Returning from location settings: if location is now on, a fresh client is connected
            // and onConnected reads or requests a fix. Otherwise a toast reports that location is
            // unavailable.
            case GPS_REQUEST:
                if (NotificationHelper.isLocationEnabled(this)) {
			        if (!apiClient.isConnected()) {
				        apiClient = new GoogleApiClient.Builder(this)
						        .addConnectionCallbacks(this)
						        .addOnConnectionFailedListener(this)
						        .addApi(LocationServices.API).build();
			        }

			        locationRequest = LocationRequest.create();
			        apiClient.connect();
		        } else {
			        Toast.makeText(this, getString(R.string.msg_location_not_available), Toast.LENGTH_SHORT).show();
		        }			
				break;
            // Three sources are handled. A URI from the app's own file provider is used by its
            // path, another URI is copied to a file through ImageUtils.getFileFromUri, and no URI
            // means the camera recorded into mediaFilePath. Each is sent to ShortenVideoActivity
            // with the size and duration limits.
            case PICK_VIDEO:
                String videoFilePath = "";
                mediaFilePath = preferences.getString("mediapath", "");

                if (data != null && data.getData() != null &&
                        data.getData().toString().contains("com.quadatro.viva.provider")) {
                    videoFilePath = data.getData().getPath();

                    Intent intent = new Intent(context, ShortenVideoActivity.class);

                    intent.putExtra("videoFilePath", videoFilePath);

                    // The first two branches also pass mediaFilePath as releaseVideoFilePath; the
                    // camera branch does not, because its input is already that file.
                    intent.putExtra("releaseVideoFilePath", mediaFilePath);

                    intent.putExtra("maxVideoSizeOnMB", maxVideoSizeMb);
                    intent.putExtra("maxVideoDurationOnSeconds", maxVideoDurationSeconds);
                    intent.putExtra("minVideoDurationOnSeconds", 3f);

                    BalbalehWritePostActivity.this.startActivityForResult(intent, PICK_VIDEO_NEW);
                } else if (data != null && data.getData() != null) {
                    try {

                        File videoFile = ImageUtils.getFileFromUri(this, data.getData());

                        videoFilePath = videoFile.getPath();

                        Intent intent = new Intent(context, ShortenVideoActivity.class);

                        intent.putExtra("videoFilePath", videoFilePath);

                        intent.putExtra("releaseVideoFilePath", mediaFilePath);

                        intent.putExtra("maxVideoSizeOnMB", maxVideoSizeMb);
                        intent.putExtra("maxVideoDurationOnSeconds", maxVideoDurationSeconds);
                        intent.putExtra("minVideoDurationOnSeconds", 3f);

                        BalbalehWritePostActivity.this.startActivityForResult(intent, PICK_VIDEO_NEW);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {

                    videoFilePath = mediaFilePath;
                    Intent intent = new Intent(context, ShortenVideoActivity.class);

                    intent.putExtra("videoFilePath", videoFilePath);

                    intent.putExtra("maxVideoSizeOnMB", maxVideoSizeMb);
                    intent.putExtra("maxVideoDurationOnSeconds", maxVideoDurationSeconds);
                    intent.putExtra("minVideoDurationOnSeconds", 3f);

                    BalbalehWritePostActivity.this.startActivityForResult(intent, PICK_VIDEO_NEW);
                }
                break;
            // Shows the chosen tags as clickable text and checks the tag box. Tagging everyone
            // becomes one span over the text; otherwise each name, with its spaces removed, is
            // appended as a mention followed by a space and linked to its id.
            case PICK_USERS:
                if (data != null) {
                    tagAll = data.getBooleanExtra("TagToAll", false);
                    taggedUserIds = (ArrayList<Long>) data.getSerializableExtra("Accounts");
                    taggedNames = data.getStringArrayListExtra("Names");

                    tagView.setVisibility(View.VISIBLE);

                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    if (tagAll) {
                        ssb.append("@All Users");
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {

                            }
                        };
                        ssb.setSpan(clickableSpan, 0, ssb.length(), 0);
                        tagView.setTextColor(Color.BLUE);
                    } else {
                        int   startIndexOfLink   = 0;
                        // Matches '@', the shortest run of characters, then a space. Searching
                        // from startIndexOfLink finds the mention just appended. Example, if
                        // msg_at_x yields '@ann' then '@bob': after '@ann ' the index is 5, so the
                        // second search matches '@bob ' at 5.
                        Pattern mentionPattern = Pattern.compile(Pattern.quote("@") + "(.*?)" + Pattern.quote(" "));
                        for (int x = 0; x < taggedNames.size(); x++) {
                            String toAppend = getString(R.string.msg_at_x, taggedNames.get(x).replace(" ", ""));
                            ssb.append(toAppend + " ");
                            Matcher NAME_MATCHER = mentionPattern.matcher(ssb.toString());
                            if (NAME_MATCHER.find(startIndexOfLink)) {
                                startIndexOfLink += toAppend.length() + 1;
                                UserLinkSpan ls = new UserLinkSpan(context);
                                ls.setValue(taggedUserIds.get(x));
                                // end() - 1 leaves the trailing space out of the span, and
                                // UserLinkSpan carries the tagged user's id.
                                ssb.setSpan(ls, NAME_MATCHER.start(), NAME_MATCHER.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    tagView.setText(ssb);
                    poolAttachView.setChecked(true);
                }

                break;
            // Each permission code is handled the same way. A non-settings OK result from
            // PermissionsActivity makes the system request directly. In settings mode,
            // resumePermissionRequest makes onStart check again when the user returns.
            case SHARE_VIA_TEXT_PERMISSION:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
            case PERMISSIONS_REQUEST_CODE:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
            case GALLERY_PERMISSION_REQUEST:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
            case IMAGES_GALLERY_PERMISSION_REQUEST:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
            case VIDEO_PERMISSION_REQUEST:
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                } else {
                    resumePermissionRequest = true;
                }
                break;
			}
		} else if (requestCode == VIDEO_PERMISSION_REQUEST && AppPermissions.canAccessVideo(this)) {
            // Reached with a non-OK result; if video access has been granted meanwhile, the
            // chooser still opens, without overlay confirmation.
            launchVideoChooser(false);
        }
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.media_attach:
            requestImagesGalleryAccess();
			break;
		// Removes the single video preview. When editing a post that has attachments, the first
		// attachment is dropped from the list; otherwise the local file at mediaFilePath is
		// deleted.
		case R.id.img_clear:
			imageFrame.setVisibility(View.GONE);
			playView.setVisibility(View.GONE);
			attachImage.setImageResource(0);
			if (isEdit && targetPost.Attachments != null && targetPost.Attachments.size() > 0) {
				//remove previous video if exist
				targetPost.Attachments.remove(0);
			} else {
				File file = new File(mediaFilePath);
				file.delete();
			}
			mediaSelected = false;
			isVideo = false;
			break;
		case R.id.btn_post:
			submitPost();
			break;
		case R.id.gif_attach:
            attachVideo();
			break;		
		case R.id.pool_attach:
			// Toggles tagging. Unchecking clears the tag text but leaves taggedUserIds and tagAll
			// as they were; checking opens the tag picker, whose PICK_USERS result sets the check.
			if (poolAttachView.isChecked()) {
				poolAttachView.setChecked(false);
				tagView.setText("");
				tagView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(context, BalbalehTagActivity.class);
				startActivityForResult(intent, PICK_USERS);
			}			
			break;	
		
		default:
			break;
		}
	}
	
	/**
	 * A location is sent only when the box is checked and latitude is non-zero; missing
	 * coordinates read as 0.0.
	 */
	private boolean hasLocation() {
		return locationCheck.isChecked() && latitude != 0;
	}

	/**
	 * Entry point for the post button and the menu action. Without a network it only shows an
	 * alert. Empty text, or text over the limit, falls back to sending media, a location or (when
	 * editing) tag changes with an empty status, and does nothing when none apply. Otherwise the
	 * trimmed text goes to the sender for the current mode.
	 */
	public final void submitPost() {
		if (AppUtils.isNetworkConnected(context)) {
			
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) || remainingChars < 0) {
				// no text. post media if it's selected or location
                boolean isSelectedFilesUnprocessed = (mediaUrls != null && mediaUrls.size() > 0);
                // Pending images in mediaUrls or a trimmed video are enough to send a post without
                // text.
                if ((isSelectedFilesUnprocessed) || isVideo) {
                    // post video or picture
                    if (isEdit) {
                        submitEditPost("");
                    } else {
                        submitNewPost("");
                    }

                } else if (hasLocation()) {
                    // post location
                    if (isEdit) {
                        submitEditPost("");
                    } else {
                        submitNewPost("");
                    }
                } else {
                    // post tag changes only
                    if (isEdit && ((taggedUserIds != null && taggedUserIds.size() > 0) || tagAll)) {
                        // Tag-only changes are sent only in edit mode; a new post needs text,
                        // media or a location.
                        submitEditPost("");
                    }
                }

            } else {
				String msg = contentEdit.getText().toString().trim();
				if (isComment) {	
					// Comment text is encoded with StringCodec.encodeUtf8 before sending, while
					// new and edited posts send the raw text, which their senders URL-decode.
					String content = StringCodec.encodeUtf8(msg);

					// An ObjectTypeId of 0 is replaced with 3. Comment replies below always use 2
					// and the comment's id.
					int objectId = targetPost.ObjectTypeId != 0 ? targetPost.ObjectTypeId : 3;
					sendInteractionPost(targetPost.By.Id, objectId, "" + targetPost.Id, content);
				} 	else if (isEdit) {
					submitEditPost(msg);
				}	
				else if (isCommentReply) {
					String content = StringCodec.encodeUtf8(msg);
					sendInteractionPost(interactionDetails.By.Id, 2, "" + interactionDetails.Id, content);
				}
				else if (isCommentEdit) {
					
				} else {
					submitNewPost(msg);
				}

			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.checkconnectionerror);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		}
	}

    /**
     * One chunk file, paired with the form file name it is uploaded under.
     */
    public static class UploadPart {
        public File   file;
        public String fileName;

        public UploadPart(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }
    }

    /**
     * Posts an already built multipart form with the auth token, making up to maxRetries attempts
     * until one succeeds. On success the first UploadFeedback in the JSON array becomes a type-16
     * attachment holding its UniqueFileName. It returns whether the last response succeeded, so an
     * exception while parsing the body still yields true for a successful status.
     */
    public final boolean sendMultipartWithRetry(final MultipartBody.Builder builder, String url, ArrayList<BalbaleItem.Attachment> attachments) {
        Call myCall;
        Response response = null;
        Request request;
        try {
            // The raw auth token is sent as the Authorization header value.
            String ownerKey = UserSession.getInstance(context).getAuthToken();
            MultipartBody requestBody = builder.build();
            request = new Request.Builder().url(url).post(requestBody).addHeader("Authorization", ownerKey).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .build();
            int count = 0;
            // Example with maxRetries 3: failure, failure, success makes three calls and stops.
            // Three failures leave response as the last failed one, or null if every call threw.
            while (count < maxRetries && (response == null || !response.isSuccessful())) {
                try {
                    myCall = client.newCall(request);
                    response = myCall.execute();
                } catch (Exception e) {
                    e.getMessage();
                }
                try {
                    count++;
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {}
            }

            if (response != null && response.isSuccessful()) {
                String transformedResponse = response.body().string();
                if (!TextUtils.isEmpty(transformedResponse)) {
                    Gson      gson = new Gson();
                    Type      type = new TypeToken<List<BalbaleItem.UploadFeedback>>() {}.getType();
                    List<BalbaleItem.UploadFeedback> serverResponse = gson.fromJson(transformedResponse, type);
                    // Only the first element is read; a non-empty body that parses to an empty
                    // array throws here and is caught below.
                    BalbaleItem.UploadFeedback v = serverResponse.get(0);
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    BalbaleItem.Attachment a = new BalbaleItem.Attachment();
                    a.TypeId = 16;
                    a.Content = v.UniqueFileName;
                    attachments.add(a);
                }
            }
        } catch (Exception e) {
            // the result depends only on the response status
        }

        return response != null && response.isSuccessful();
    }

    public long uploadedBytes; // to avoid progress getting lower when the next part is uploaded
    /**
     * Sends the whole video as a single FileName part, used for files up to 1 MiB. Progress is
     * bytes sent × 100 divided by the size stored as the dialog tag. Example: 600,000 of 900,000
     * bytes gives 66. Retries and response handling match sendMultipartWithRetry.
     */
    public final boolean uploadSingleVideoFile(final File videoFile, String fileName, String url, ArrayList<BalbaleItem.Attachment> attachments) {
        final String videoMimeType = "video/*";
        Call         myCall;
        Response     response = null;
        Request      request;
        try {
            String               ownerKey    = UserSession.getInstance(context).getAuthToken();

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("FileName", fileName,
                            new ProgressRequestBody(videoFile, videoMimeType,
                                    new ProgressRequestBody.ProgressListener() {
                                        @Override
                                        public void onProgress(final long transferred) {
                                            // Progress arrives on OkHttp's writing thread; posting
                                            // to handler moves the dialog update to the UI thread.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {
                                                        long size = (Long) progressDialog.getProgressView().getTag();
                                                        int progress = (int) transferred;
                                                        if (size > 0) {
                                                            progress = (int) ((transferred * 100) / size);
                                                        }
                                                        new StringBuilder().append("transferred: ").append(
                                                                transferred).append(" size  ").append(progressDialog.getMax());
                                                        // The bar only moves forward, so a retry that
                                                        // restarts the byte count does not pull it back.
                                                        if (progress > progressDialog.getProgress()) {
                                                            progressDialog.setProgress(progress);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    })).build();

            request = new Request.Builder().url(url).post(requestBody)
                    .addHeader("Authorization", ownerKey).build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .build();
            int count = 0;
            while (count < maxRetries && (response == null || !response.isSuccessful())) {
                try {
                    myCall = client.newCall(request);
                    response = myCall.execute();
                } catch (Exception e) {
                    e.getMessage();
                }
                try {
                    count++;
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {}
            }

            if (response != null && response.isSuccessful()) {
                String transformedResponse = response.body().string();
                if (!TextUtils.isEmpty(transformedResponse)) {
                    Gson      gson = new Gson();
                    Type      type = new TypeToken<List<BalbaleItem.UploadFeedback>>() {}.getType();
                    List<BalbaleItem.UploadFeedback> serverResponse = gson.fromJson(transformedResponse, type);
                    BalbaleItem.UploadFeedback v = serverResponse.get(0);
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    BalbaleItem.Attachment a = new BalbaleItem.Attachment();
                    a.TypeId = 16;
                    a.Content = v.UniqueFileName;
                    attachments.add(a);
                }
            }
        } catch (Exception e) {
            // the result depends only on the response status
        }

        return response != null && response.isSuccessful();
    }

    /**
     * Adds chunks to a multipart form and sends five per request; a failed batch stops the loop.
     * Leftover parts, fewer than five, go in a final request. Example: 12 chunks are sent as
     * requests of 5, 5 and 2. All chunk files are deleted afterwards, whatever the outcome.
     */
    public final boolean uploadVideoChunks(ArrayList<UploadPart> parts, String url, String mimeType, ArrayList<BalbaleItem.Attachment> attachments) {
        boolean allSent = false;
        boolean failed = false;
        try {
            // Reset so progress for this upload starts from zero.
            uploadedBytes = 0;
            MultipartBody.Builder builder = null;
            int partsCount = 0;
            for (UploadPart part : parts) {
                if (builder == null) {
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                }
                // Every part uses the same FileName form field; the chunk order is carried by the
                // part file names.
                builder.addFormDataPart("FileName", part.fileName,
                        new ProgressRequestBody(part.file, mimeType,
                                new ProgressRequestBody.ProgressListener() {
                                    @Override
                                    public void onProgress(final long partProgress) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    long size = (Long) progressDialog.getProgressView().getTag();
                                                    int progress = (int) partProgress;
                                                    if (size > 0) {
                                                        // Example: with a tag size of 12 MiB, uploadedBytes
                                                        // at 5 MiB and 512 KiB of the current part sent,
                                                        // progress is 5.5 MiB × 100 / 12 MiB = 45.
                                                        progress = (int) (((partProgress + uploadedBytes) * 100) / size);
                                                    }
                                                    new StringBuilder().append("transferred: ").append(partProgress).append(" size  ")
                                                    .append(progressDialog.getMax()).append(" progress ").append(progress);
                                                    if (progress > progressDialog.getProgress()) {
                                                        progressDialog.setProgress(progress);
                                                    }
                                                    // uploadedBytes grows by one chunk only when a
                                                    // callback reports exactly 1048576 bytes, so later
                                                    // parts add onto the completed ones.
                                                    if (partProgress == 1048576L) {
                                                        uploadedBytes += partProgress;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }));
                partsCount++;

                // send every 5 parts in one request
                if (partsCount == 5) {
                    allSent = sendMultipartWithRetry(builder, url, attachments);
                    if (!allSent) {
                        failed = true;
                        break;
                    } else {
                        builder = null;
                        partsCount = 0;
                    }
                }
            }

            // Runs only when no batch failed and some parts were added after the last send.
            if (!failed && partsCount > 0 && builder != null) {
                allSent = sendMultipartWithRetry(builder, url, attachments);
            }
        } catch (Exception ex) {
            // keep the result of the last request
        }

        // delete temp chunks
        try {
            // The chunks are deleted after both success and failure, so sending again means
            // splitting the video again.
            for (UploadPart part : parts) {
                File f = part.file;
                f.delete();
            }
        } catch (Exception ex) {
        }

        // Reflects the last request made; a failed batch leaves it false.
        return allSent;
    }

    public long baseProgress;
    /**
     * Uploads each image in mediaUrls in its own request, with type 5 and duration -1. Each image
     * is first compressed through ImageUtils into a new file from createMediaFile, recorded in
     * tempFilePaths, then posted with retries. A failed image adds no attachment but does not stop
     * the others. It returns false only when an exception escapes, for example when mediaUrls is
     * null.
     */
    public final boolean uploadImageMap(ArrayList<BalbaleItem.Attachment> attachments) {
        Call myCall;
        Response response;
        Request request;
        try {
            String           ownerKey = UserSession.getInstance(context).getAuthToken();
            final int videoMediaType = 5;
            final String videoMimeType = "image/*";
            uploadedBytes = 0;
            baseProgress = 0;
            // upload images
            for (Map.Entry pairs : mediaUrls.entrySet()) {
                // Before each image the current bar value becomes baseProgress, so each image's
                // share is added on top of the images already sent.
                if (progressDialog != null && progressDialog.getProgress() > 0) {
                    baseProgress = progressDialog.getProgress();
                }
                String path = (String) pairs.getValue();
                // createMediaFile also rewrites mediaFilePath and the mediapath preference for
                // every image.
                File imageFile = createMediaFile(5);

                //compress image
                ImageUtils.SourcePhoto sourcePhoto = new ImageUtils.SourcePhoto();
                sourcePhoto.setOptions(ImageUtils.getSampleOptions(path, 400 * 1024));
                sourcePhoto.setPath(path);
                ImageUtils.compressToFile(sourcePhoto, imageFile.getPath(), 90, true);

                File videoFile = new File(imageFile.getPath());

                tempFilePaths.add(imageFile.getPath());
                // Here uploadedBytes holds the compressed file's length, which is the denominator
                // for this image's progress.
                uploadedBytes = videoFile.length();

                long timeStamp = new Date().getTime();
                // The name is the current epoch milliseconds plus '_1.1', the same '<name>_1.1'
                // form the single-part video upload uses.
                String fileName = "" + timeStamp + "_1.1";
                String suffix;


                suffix = "&duration=" + -1;
                // The URL has the form '<primary domain>/api/media?type=5&duration=-1'.
                String videoUploadURL = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain() + "/api/media" + "?type=" + videoMediaType + suffix;

                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("FileName", fileName,
                                new ProgressRequestBody(videoFile, videoMimeType,
                                        new ProgressRequestBody.ProgressListener() {
                                            @Override
                                            public void onProgress(final long partProgress) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Each image gets 100 / count points. Example with 4
                                                            // images: halfway through the second one (base 25)
                                                            // progress is 25 + 12 = 37.
                                                            long partsCount = 100 / mediaUrls.size();
                                                            int progress = (int) partProgress;
                                                            if (partsCount > 0) {
                                                                progress = (int) ((int) (partProgress * partsCount / uploadedBytes) + baseProgress);
                                                            }
                                                            new StringBuilder().append("transferred: ").append(partProgress).append(" partProgress  ")
                                                                    .append(uploadedBytes).append(" progress ").append(progress);
                                                            if (progress > progressDialog.getProgress()) {
                                                                progressDialog.setProgress(progress);
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        })).build();

                request = new Request.Builder().url(videoUploadURL).post(requestBody)
                        .addHeader("Authorization", ownerKey).build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(25, TimeUnit.SECONDS)
                        .readTimeout(25, TimeUnit.SECONDS)
                        .build();
                response = null;
                int count = 0;
                while (count < maxRetries && (response == null || !response.isSuccessful())) {
                    try {
                        myCall = client.newCall(request);
                        response = myCall.execute();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    try {
                        count++;
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {}
                }

                if (response != null && response.isSuccessful()) {
                    String transformedResponse = response.body().string();
                    if (!TextUtils.isEmpty(transformedResponse)) {
                        Gson      gson = new Gson();
                        Type      type = new TypeToken<List<BalbaleItem.UploadFeedback>>() {}.getType();
                        List<BalbaleItem.UploadFeedback> serverResponse = gson.fromJson(transformedResponse, type);
                        BalbaleItem.UploadFeedback v = serverResponse.get(0);
                        if (attachments == null) {
                            attachments = new ArrayList<>();
                        }
                        BalbaleItem.Attachment a = new BalbaleItem.Attachment();
                        a.TypeId = videoMediaType;
                        a.Content = v.UniqueFileName;
                        attachments.add(a);
                    }
                }
            }

            // The switch to the processing dialog is posted to handler with a 500 ms delay, so it
            // runs on the thread that created handler, not on this worker thread.
            if (attachments.size() > 0) {
                // The switch to the processing dialog is delayed by 500 ms and only happens when
                // at least one attachment was returned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProcessingDialog();
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }

        return true;
    }

    /**
     * Uploads the file at mediaFilePath as type 16, with its duration in milliseconds from
     * MediaPlayer (0 if that fails) in the URL. Files over 1 MiB are split into chunk files next
     * to the video and sent by uploadVideoChunks; smaller ones go in one request named
     * '<millis>_1.1'. It returns false if the file is missing or anything throws.
     */
    public final boolean uploadSelectedVideo(ArrayList<BalbaleItem.Attachment> attachments) {
        boolean uploaded = false;
        try {
            File videoFile = new File(mediaFilePath);
            uploaded = false;
            String name = "" + (new Date()).getTime();
            if (videoFile.exists()) {
                // get video duration
                long videoDuration = 0;
                try {
                    MediaPlayer durationPlayer = MediaPlayer.create(context, Uri.parse(mediaFilePath));
                    videoDuration = durationPlayer.getDuration();
                    durationPlayer.release();
                } catch (Exception e) {
                    // ignore
                }

                String suffix = "&duration=" + videoDuration;
                String videoUploadURL = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain() + "/api/media" + "?type=" + 16 + suffix;
                // The MIME type is taken from the file extension, with video/mp4 as the fallback.
                String videoMimeType = getMimeTypeFromUrl(mediaFilePath);
                if (TextUtils.isEmpty(videoMimeType)) {
                    videoMimeType = "video/mp4";
                }

                long length = videoFile.length();
                final ArrayList<UploadPart> parts = new ArrayList<>();

                // Over 1 MiB the file is chunked; at or below 1 MiB it is uploaded as one part by
                // uploadSingleVideoFile.
                if (length > 1048576L) {
                    // The chunk count, rounded up; the 0.10 factors cancel. Example: 2,621,440
                    // bytes / 1,048,576 = 2.5, giving 3. The count is part of every chunk name, so
                    // the chunks become '<millis>_3.1', '<millis>_3.2' and '<millis>_3.3'.
                    int partsCount = (int) Math.ceil((length * 0.10) / (chunkSize * 0.10));
                    FileInputStream fileInputStream = new FileInputStream(videoFile);
                    byte[]          buffer     = new byte[1024];
                    int             read       = -1;
                    // Chunk files are written into the video's own directory.
                    String          dir        = videoFile.getParent() + "/";
                    int             partNumber = 1;
                    String          partExt    = partNumber + "";

                    String        destPath   = dir + name + "_" + partsCount + "." + partExt;
                    File          f          = new File(destPath);
                    OutputStream  os         = new FileOutputStream(f);
                    int           size       = 0;
                    boolean       added      = false;

                    // create temp chunks
                    try {
                    // Copies in 1 KiB reads. When the running chunk size equals chunkSize, the
                    // chunk is closed and added, and the next part number opens a new file.
                    while ((read = fileInputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, read);

                        // check size per chunk
                        size += read;
                        if (size != chunkSize) {
                            continue;
                        }

                        // The stream is closed before the part is queued, so the chunk file is
                        // complete when it is uploaded.
                        os.close();
                        // add chunk
                        added = parts.add(new UploadPart(f, name + "_" + partsCount + "." + partExt));
                        chunkedBytes += size;
                        if (!added) {
                            size = 0;
                            break;
                        }

                        // The next chunk's file name uses partNumber + 1, matching the partExt it
                        // will be added under.
                        destPath = dir + name + "_" + partsCount + "." + (partNumber + 1);
                        f = new File(destPath);
                        os = new FileOutputStream(f);
                        partNumber++;
                        partExt = partNumber + "";
                        size = 0;
                    }
                    } finally {
                        fileInputStream.close();
                    }

                    // add last one
                    if (size > 0 && added) {
                        // The final partial chunk is added only when it has data and earlier
                        // chunks were added. Example: for 2.5 MiB, two full chunks are added in
                        // the loop and the last 0.5 MiB here.
                        os.close();
                        added = parts.add(new UploadPart(f, name + "_" + partsCount + "." + partExt));
                    }

                    // Becomes the result of uploadVideoChunks whenever any parts were queued.
                    uploaded = added;
                    if (parts.size() > 0) {
                        uploaded = uploadVideoChunks(parts, videoUploadURL, videoMimeType, attachments);
                    }

                } else {
                    // just upload it as one part
                    uploaded = uploadSingleVideoFile(videoFile, name + "_" + 1 + "." + 1, videoUploadURL, attachments);
                }

                // After a successful upload, the switch to the processing dialog is posted with a
                // 500 ms delay, as in uploadImageMap.
                if (uploaded) {
                    if (attachments.size() > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showProcessingDialog();
                            }
                        }, 500);
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return uploaded;
    }

    /**
     * True while a shared image waits for its media scan. attachCapturedImage sets it; the scan
     * callback or finishCaptureAfterDelay, whichever first finds it true, clears it and adds the
     * image.
     */
    public boolean capturePending = false;
    /**
     * Name shown in the location label, from the picker or from the post being edited.
     */
    public String lastLocationName = "";
    public ImageView clearButton;
    /**
     * Set for SEND intents. After a successful post, the main screen is restarted in a new task
     * instead of returning a result.
     */
    public boolean                      isShareIntent = false;
    public ImageView attachImage;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}


	/**
	 * Runs after apiClient connects. Without fine or coarse location permission it does nothing. A
	 * cached fix is stored through onLocationChanged. With no fix and both providers off it offers
	 * location settings (except on the first such call); with a provider on it requests updates.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
																								ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// The cached fix can be null, for example right after location was switched on.
		Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (location != null) {
			onLocationChanged(location);
		} else {
			LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // The first time both providers are found off, no dialog is shown;
                // locationDialogPending is cleared so the next call shows it.
                if (locationDialogPending) {
                    locationDialogPending = false;
                    return;
                }
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.messenger_locationdisabled)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(settingsIntent, GPS_REQUEST);
						}
					})
					.setNegativeButton(android.R.string.cancel, null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				// Balanced accuracy, updates every 1 s and at most every 500 ms. onLocationChanged
				// removes the updates after the first fix.
				LocationRequest locRequest = LocationRequest.create();
				locRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				locRequest.setInterval(1000);
				locRequest.setFastestInterval(500);
				try {
					LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locRequest, this);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Stores a non-null fix and unregisters from updates, so one fix is taken per request; errors
	 * from the removal are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			} catch (Throwable e) {
			}
			lastLocation = location;
		}
	}
	
	/**
	 * Reverse-geocodes latitude and longitude on a new thread, then on the UI thread hides the
	 * spinner and shows the non-empty parts joined as country-district-city. Example: country 'X'
	 * and city 'Y' with no district give 'X-Y'. If no address comes back, the spinner stays
	 * visible.
	 */
	public void lookupLocationName() {
		
		new Thread(new Runnable() {            
            @Override
            public void run() {
            	if (!TextUtils.isEmpty(""+latitude)) {
	                final LocationAddress locationAddress = LocationAddress.fromCoordinates(context,latitude, longitude);

	                runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								
								if (locationAddress != null) {

									locationProgress.setVisibility(View.GONE);
									locationView.setVisibility(View.VISIBLE);

									String mailingAddress = "";

									if (!TextUtils.isEmpty(locationAddress.getCountry())) {
										mailingAddress = locationAddress.getCountry();
									}
									if (!TextUtils.isEmpty(locationAddress.getDistrict())) {
										mailingAddress += "-" + locationAddress.getDistrict();
									}
									if (!TextUtils.isEmpty(locationAddress.getCity())) {
										mailingAddress += "-" + locationAddress.getCity();
									}

									locationView.setText(mailingAddress);
									
								}
							} catch (Exception e) {
							}	
					}});
	                    
                }
            }
        }).start();
	}

    /**
     * Compresses the shared image at originalPath into path, then adds it to mediaUrls through the
     * media scan or, after 3 seconds, the timer fallback, whichever finds capturePending still
     * set. A failed scan lookup shows the 'image not taken' toast.
     */
    public final void attachCapturedImage(String originalPath, String path) {
        try {
            if (mediaUrls == null)
                mediaUrls = new HashMap<>();

            //compress image
            ImageUtils.SourcePhoto sourcePhoto = new ImageUtils.SourcePhoto();
            sourcePhoto.setOptions(ImageUtils.getSampleOptions(originalPath, 400 * 1024));
            sourcePhoto.setPath(originalPath);
            ImageUtils.compressToFile(sourcePhoto, path, 80, true);


            // Kept for finishCaptureAfterDelay, which adds this path under key -1 if the scan
            // callback has not added the image.
            capturedPath = path;
            finishCaptureAfterDelay();

            capturePending = true;
            // The scanned row gives the image's MediaStore id and path; the redraw is posted to
            // the UI thread because this callback runs elsewhere.
            MediaScannerConnection.scanFile(this,
                    new String[]{path}, new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(
                                String path, Uri uri) {
                            try {
                                String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(uri, columns, null, null, null);

                                if (cursor == null) {
                                    throw new Exception(getString(R.string.msg_no_result));
                                }
                                try {
                                    if (!cursor.moveToFirst()) {
                                        throw new Exception(getString(R.string.msg_no_result));
                                    }

                                    dismissProgressDialog();
                                    // The timer may already have added the image; in that case the
                                    // scan result is discarded so it is not added a second time.
                                    if (!capturePending) {
                                        return;
                                    }
                                    capturePending = false;
                                    mediaUrls.put(cursor.getLong(0), cursor.getString(1));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            renderImagePreviews();

                                        }
                                    });
                                } finally {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.msg_image_not_taken),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.getMessage();

            new StringBuilder()
                    .append(" error ")
                    .append(e.getMessage());
        }
    }

    /**
     * Sends a comment or reply on a background thread behind a non-cancelable progress dialog,
     * using the session key, the target owner's id, the object type and id, and the encoded text.
     * On success it returns HasChange=true to the caller and finishes; on failure it shows
     * uploadResult's detail, and on an exception a generic retry message.
     */
    public void sendInteractionPost(final long userId, final int interactionObjectType, final String interactionObjectId, final String comment) {

        progressDialog = CustomProgressDialog.showMessage(context, null, getString(R.string.msg_progressing), false);
        new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final boolean success = VivaAppManager.getInstance(context).sendInteraction(UserSession.getSessionKey(context), userId, interactionObjectType, interactionObjectId, 5, comment, uploadResult);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
							if (success) {
								
								Intent data = new Intent();
								data.putExtra("HasChange", true);
								setResult(RESULT_OK, data);
								finish();
							} else {
								Toast.makeText(context, uploadResult.getDetail(), Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (Exception e) {				
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
							Toast.makeText(context, getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
						}
					});					
				}
			}
		}).start();
	}

    /**
     * Names a new .jpg target and opens the camera with it as output. A PICK_IMAGE result without
     * a URI then scans and reads back that path from preferences.
     */
    public final void launchImagePicker() {
		Intent editIntent;
        editIntent = IntentFactory.createImageCaptureIntent(AppUtils.getFileUriDefault(createMediaFile(5)));
        startActivityForResult(editIntent, PICK_IMAGE);
    }

    public final void launchGalleryPicker() {
        // Also records a mediapath, though a picked document is later found by its URI.
        createMediaFile(5);
        // Create the Intent for use in starting another activity
        Intent pickIntent = IntentFactory.createOpenImageDocumentIntent();
        startActivityForResult(pickIntent, PICK_IMAGE);
    }

    /**
     * Opens the multi-image gallery with the current selection, so the selection can be adjusted.
     * When editing a post whose first attachment is an image, SELECTED_COUNT limits new picks.
     * Example: 3 existing images leave 1.
     */
    public final void openImagesGallery() {
        try {
            boolean isPostImage = false;
            //check if there is an image attached to the post or not
            if (targetPost != null && targetPost.Attachments != null && targetPost.Attachments.size() > 0
                    && (targetPost.Attachments.get(0).TypeId == 5)) {
                isPostImage = true;
            }


            Intent intent = new Intent(context, ImagesGalleryActivity.class);
            intent.putExtra("mapUrls", mediaUrls);
            if (isPostImage) {
                intent.putExtra("SELECTED_COUNT", MAX_IMAGES - targetPost.Attachments.size());
            }

            startActivityForResult(intent, ATTACH_PHOTO);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void launchLocationPicker() {
        Intent intent = IntentFactory.createShareLocationIntent(context);
        startActivityForResult(intent, PICK_LOCATION);
    }

    /**
     * If runtime permissions apply and the video or camera permission is missing, it asks for
     * both, with a message naming what is missing. The VIDEO_PERMISSION_REQUEST handlers continue
     * afterwards. Otherwise it opens the chooser at once.
     */
    public final void attachVideo() {
        if (AppPermissions.supportsRuntimePermissions()) {
            String[] permissions = AppUtils.concatArrays(new String[][] {
                    AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.VIDEO),
                    AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CAMERA)});
            if (!AppPermissions.areAllGranted(this, permissions)) {
                String message = getString(R.string.permission_storage_cam_on_posting_video_request);
                if (AppPermissions.canAccessVideo(this)) {
                    message = getString(R.string.permission_cam_access_on_posting_video_request);
                } else if (AppPermissions.canUseCamera(this)) {
                    message = getString(R.string.permission_storage_access_on_posting_video_request);
                }
                permissionRequest = new AppPermissions.PermissionRequest(this);
                permissionRequest.setPermissions(permissions);
                permissionRequest.setMessage(message);
                permissionRequest.setRequestCode(VIDEO_PERMISSION_REQUEST);
                PermissionsActivity.ensurePermissions(this, permissionRequest);
                return;
            }
        }
        launchVideoChooserAll();
    }

    public final void launchVideoChooserAll() {
		launchVideoChooser(true);
	}

    public final void launchVideoChooser(boolean overlayMustConfirm) {
		// Create the Intent for use in starting another activity
		try {

            File image = createMediaFile(16);
            Uri outputFileUri = AppUtils.getFileUriDefault(image);

			Uri outputFileUri2 = Uri.fromFile(image);

			Intent galleryIntent = IntentFactory.createVideoPickerChooser(context, new Uri[] {outputFileUri2, outputFileUri}, overlayMustConfirm, true);

			startActivityForResult(galleryIntent, PICK_VIDEO);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    /**
     * Continues the flow that asked. On grant it opens the matching picker; on denial it routes to
     * PermissionsActivity in settings mode when the permission is permanently denied.
     * Single-permission cases look only at grantResults[0].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) {
            // An interrupted request returns empty arrays and is ignored; the user can trigger the
            // flow again.
            return;
        }

        switch (requestCode) {
            case SHARE_VIA_TEXT_PERMISSION:
                // permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleSharedMedia();
                } else {
                    final boolean neverAsk = AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest);
                    if (neverAsk) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            case IMAGES_GALLERY_PERMISSION_REQUEST:
                // permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagesGallery();
                } else {
                    final boolean neverAsk = AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest);
                    if (neverAsk) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            case GALLERY_PERMISSION_REQUEST:
                // permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGalleryPicker();
                } else {
                    final boolean neverAsk = AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest);
                    if (neverAsk) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            case LOCATION_PERMISSION_REQUEST:
                // permission was granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchLocationPicker();
                } else {
                    final boolean neverAsk = AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest);
                    if (neverAsk) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            case PERMISSIONS_REQUEST_CODE:
                // permission was granted
                if (AppPermissions.allGranted(grantResults)) {
                    // Every requested permission was granted, so the camera opens.
                    launchImagePicker();
                } else {
                    AppPermissions.PermissionRequest request = null;
                    // On Android 11 and 12 only the camera was requested, so settings are offered
                    // only when it is permanently denied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                            request = permissionRequest;
                        }
                    } else {
                        // Otherwise a new request covers just the denied permissions. With one
                        // denied, matching permissions[0] (the first of the image group, listed
                        // first when requested) picks the storage message; any other picks the
                        // camera message.
                        String[] denied = AppPermissions.getDeniedPermissions(this, permissions, grantResults, permissionRequest);
                        if (denied.length > 0) {
                            String message = getString(R.string.permission_storage_cam_on_posting_photo_request);
                            if (denied.length == 1) {
                                message = denied[0].equals(permissions[0]) ? getString(R.string.permission_storage_access_on_posting_photo_request) :
                                        getString(R.string.permission_cam_access_on_posting_photo_request);
                            }
                            request = new AppPermissions.PermissionRequest(this);
                            request.setPermissions(denied);
                            request.setMessage(message);
                            request.setRequestCode(PERMISSIONS_REQUEST_CODE);
                        }
                    }
                    if (request != null) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, request, true);
                    }
                }
                break;
            case VIDEO_PERMISSION_REQUEST:
                if (AppPermissions.allGranted(grantResults)) {
                    launchVideoChooserAll();
                } else {
                    String[] denied = AppPermissions.getDeniedPermissions(this, permissions, grantResults, permissionRequest);
                    if (denied.length > 0) {
                        String message = getString(R.string.permission_storage_cam_on_posting_video_request);
                        if (denied.length == 1) {
                            message = denied[0].equals(permissions[0]) ? getString(R.string.permission_storage_access_on_posting_video_request) :
                                    getString(R.string.permission_cam_access_on_posting_video_request);
                        }
                        final AppPermissions.PermissionRequest request = new AppPermissions.PermissionRequest(this);
                        request.setPermissions(denied);
                        request.setMessage(message);
                        request.setRequestCode(VIDEO_PERMISSION_REQUEST);
                        PermissionsActivity.startPermissionRequestWithSettings(this, request, true);
                    } else if (AppPermissions.canAccessVideo(this)) {
                        // No permission is reported as denied and video access is available, so
                        // the chooser opens without overlay confirmation.
                        launchVideoChooser(false);
                    }
                }
                break;
            default:
                // Unknown codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restores mediaFilePath, so a camera or trimmed-video path survives the activity being
     * recreated while another app was in front.
     */
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState.containsKey("MediaPath")) {
			mediaFilePath = savedInstanceState.getString("MediaPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// make sure there is a media path
		if (mediaFilePath != null) {
			// Saved whenever non-null, including the empty initial value.
			outState.putString("MediaPath", mediaFilePath);
		}
	}

    /**
     * Rebuilds the horizontal strip from mediaUrls and clears the single video preview, so showing
     * images turns video mode off. One image fills the screen width; several are each screenWidth
     * / 1.7 wide and screenWidth / 1.5 tall, with a 5 dp gap after the first. Example: at 1080 px,
     * 635 × 720.
     */
    public final void renderImagePreviews() {

        imageContainer.removeAllViews();
        isVideo = false;
        attachImage.setImageResource(0);
        imageFrame.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);

        int index = 0;
        final int margin = AppUtils.dpToPx(this, 5);

        if (mediaUrls != null && mediaUrls.size() > 0) {
            imageScroll.setVisibility(View.VISIBLE);
            for (final Map.Entry<Long, String> leaf : mediaUrls.entrySet()) {
                FrameLayout frame = new FrameLayout(this);
                final ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageView trashButton = new ImageView(this);
                LinearLayout.LayoutParams imageParams;
                if (mediaUrls.size() == 1) {
                    imageParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    imageParams = new LinearLayout.LayoutParams((int) (screenWidth / (1.7)), (int) (screenWidth / (1.5)));
                }
                if (index > 0) {
                    imageParams.setMargins(AppUtils.dpToPx(this, 5), 0, 0, 0);
                }

                frame.setLayoutParams(imageParams);
                // The frame's tag is its map entry; the trash button reads it from its parent to
                // know which key to remove.
                frame.setTag(leaf);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageLoaderHolder.getInstance().load("file://" + leaf.getValue()).transform(BalbaleMainActivity.imageTransformation).placeholder(R.drawable.image_overlay)
                        .error(R.drawable.image_overlay).fit().centerCrop().into(imageView);
                frame.addView(imageView);

                FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                deleteParams.setMargins(margin, margin, margin * 2, margin);
                deleteParams.gravity = Gravity.END | Gravity.TOP;
                trashButton.setLayoutParams(deleteParams);
                trashButton.setImageResource(R.drawable.ic_wink_clear);
                int padding = AppUtils.dpToPx(this, 2);
                trashButton.setPadding(padding, padding, padding, padding);
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing the key and calling renderImagePreviews again rebuilds every
                        // frame, so the remaining previews get fresh tags and sizes.
                        ViewGroup itemView = (ViewGroup) view.getParent();
                        Map.Entry<Long, String> child = (Map.Entry) itemView.getTag();
                        if (mediaUrls != null && mediaUrls.size() > 0) {
                            mediaUrls.remove(child.getKey());
                        }
                        renderImagePreviews();
                    }
                });
                frame.addView(trashButton);
                imageContainer.addView(frame);
                index++;
            }
        } else {
            imageScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a determinate dialog sized to the video or to the summed image bytes (otherwise an
     * indeterminate one). On a worker thread it then uploads images, then the video, and publishes
     * when there is text, an attachment or a location. On success it may list users excluded from
     * tags, then restarts the main screen or returns RESULT_OK and deletes the compressed images.
     */
    public final void submitNewPost(final String status) {
        AppUtils.dismissProgressDialog(this, progressDialog);
        if (isVideo) {
            File f = new File(mediaFilePath);
            if (f.exists()) {
                showUploadProgress(f.length());
            }
        } else {
            if (mediaUrls != null && !mediaUrls.isEmpty()) {
                long size = 0;
                // Image files that no longer exist add nothing to the total.
                for (Map.Entry<Long, String> leaf : mediaUrls.entrySet()) {
                    String path = leaf.getValue();
                    File f = new File(path);
                    if (f.exists()) {
                        size += f.length();
                    }
                }
                showUploadProgress(size);
            } else {
                showProcessingDialog();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The auth token is passed to publishPost separately from the Retrofit client.
                    Retrofit client = ApiClientFactory.createSessionRetrofit(context);
                    String           ownerKey = UserSession.getInstance(context).getAuthToken();
                    final ApiClientFactory.PostPublishApi inter = client.create(ApiClientFactory.PostPublishApi.class);

                    // upload attachments if they exist
                    ArrayList<BalbaleItem.Attachment> attachments = new ArrayList<>();
                    // The boolean result is not checked; an image that fails to upload just
                    // contributes no attachment.
                    uploadImageMap(attachments);

                    // upload selected videos
                    if (isVideo) {
                        // A failed video upload throws, so the catch below shows an error and
                        // nothing is published.
                        if (!uploadSelectedVideo(attachments)) {
                            throw new IOException("Video upload did not complete");
                        }
                    }
                    // check if the post has something
                    boolean isEmptyPost = TextUtils.isEmpty(status) && attachments.size() <= 0 &&
                            !hasLocation();
                    // do not send empty posts
                    if (!isEmptyPost) {
                        // Reached only when there is text, an attachment, or a location to send.
                        // Otherwise nothing is sent.
                        BalbaleItem.PostLocation loc = null;
                        // An empty post is not sent at all, leaving responsePost unset, so the UI
                        // step shows the error toast.
                        if (hasLocation()) {
                            loc = new BalbaleItem.PostLocation();
                            // GeoJSON point order: longitude first, then latitude.
                            loc.Coordinates = new double[]{longitude, latitude};
                            loc.Type = "Point";
                            // The label text is sent as the location's name whenever it is not
                            // empty.
                            if (!TextUtils.isEmpty(locationView.getText().toString())) {
                                loc.Name = locationView.getText().toString();
                            }
                        }

                        ArrayList<BalbaleItem.Hashtag> hashtags = null;
                        if (!TextUtils.isEmpty(status)) {
                            // check if the content has hashtags
                            Pattern SPLITTER = Pattern.compile(Pattern.quote("#") + "(.*?)" + Pattern.quote(" ")
                                    + "|" + Pattern.compile(Pattern.quote("#") + "(.*?)" + Pattern.quote("\n")));
                            // The pattern matches '#' and the shortest text up to a space, or '#'
                            // up to a newline; appending ' ' closes a tag at the very end.
                            // Example: 'hi #fun' matches '#fun ', giving Text 'fun' and indices
                            // [3, 7], the second being the terminator's position.
                            Matcher matcher = SPLITTER.matcher(status + " ");
                            while (matcher.find()) {
                                if (hashtags == null) {
                                    hashtags = new ArrayList<>();
                                }

                                String s;
                                // group(1) is empty when the newline form matched, so group(2)
                                // supplies the text.
                                if (TextUtils.isEmpty(matcher.group(1))) {
                                    s = matcher.group(2);
                                } else {
                                    s = matcher.group(1);
                                }
                                BalbaleItem.Hashtag hashtag = new BalbaleItem.Hashtag();
                                hashtag.Text = s;
                                int[] indices = new int[]{matcher.start(), matcher.end() - 1};
                                hashtag.Indices = indices;
                                hashtags.add(hashtag);
                            }
                        }

                        BalbaleItem.Tags tags = null;
                        // Tagging everyone sends Bulk true with an empty user list. Otherwise each
                        // id becomes an unembedded tag with indices [-1, -1], since these tags are
                        // not placed inside the text.
                        if ((taggedUserIds != null && taggedUserIds.size() > 0) || tagAll) {
                            tags = new BalbaleItem.Tags();
                            ArrayList<BalbaleItem.Tag> arrTag = new ArrayList<>();
                            if (tagAll) {
                                tags.Bulk = true;
                                tags.Users = arrTag;
                            } else {
                                for (long id : taggedUserIds) {
                                    BalbaleItem.Tag tag = new BalbaleItem.Tag();
                                    BalbaleItem.SocialUser account = new BalbaleItem.SocialUser();
                                    account.Id = id;
                                    tag.Embedded = false;
                                    tag.Indices = new int[]{-1, -1};
                                    tag.User = account;
                                    arrTag.add(tag);
                                }
                                tags.Bulk = false;
                                tags.Users = arrTag;
                            }
                        }

                        // The text is URL-decoded before sending, which also turns '+' into a
                        // space. If decoding throws, for example on a stray '%', the original text
                        // is sent.
                        String decoded = status;
                        try {
                            decoded = URLDecoder.decode(status, "UTF-8");
                        } catch (Exception ignored) {
                        }
                        retrofit2.Response response = inter.publishPost(ownerKey,
                                new BalbaleItem.NewPost(2, decoded, attachments, loc, hashtags, tags)).execute();

                        // Only a successful response sets responsePost, which decides the UI
                        // outcome below.
                        if (response.isSuccessful()) {
                            responsePost = (BalbaleItem.ResponsePost) response.body();
                        } else if (response.code() == 401) {
                            VivaAppManager.getInstance(context).handleUnauthorized();
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing guards the dismiss, in case the activity is already
                            // closing when this runs.
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (responsePost != null) {
                                // Excluded names are joined with commas and the trailing comma cut
                                // off, so 'A,B,' becomes 'A,B'. In this case the screen closes
                                // only when the alert is confirmed.
                                if (responsePost.ExcludedTag != null && responsePost.ExcludedTag.size() > 0) {
                                    String excludedUsers = "";
                                    for (BalbaleItem.SocialUser s : responsePost.ExcludedTag) {
                                        excludedUsers += (s.getDisplayName() + ",");
                                    }
                                    if (!TextUtils.isEmpty(excludedUsers)) {
                                        excludedUsers = excludedUsers.substring(0, excludedUsers.length() - 1);
                                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                        alert.setMessage(getString(R.string.msg_x_users_excluded_from_tag, excludedUsers));
                                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (isShareIntent) {
                                                    Intent intent = new Intent(context, BalbaleMainActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    finish();

                                                } else {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }

                                            }
                                        });
                                        alert.show();
                                    }
                                } else {
                                    if (isShareIntent) {
                                        Intent intent = new Intent(context, BalbaleMainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }

                                // delete temp files
                                File file;
                                // Only the compressed copies recorded in tempFilePaths are deleted
                                // here; the file at mediaFilePath is deleted in onDestroy.
                                for (String path : tempFilePaths) {
                                    file = new File(path);
                                    file.delete();
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.getMessage();
                    // Any failure, including the video upload, ends with a generic retry toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
                        }

                    });
                }

            }
        }).start();

    }

	/**
	 * Same upload flow as submitNewPost, with four differences: the image dialog gets 100 as its
	 * size, tag-only changes count as content, hashtags and tags fall back to the post's existing
	 * ones, and kept attachments are appended after the new uploads. The edit is sent with the
	 * post id, and on success the caller receives POSTID.
	 */
	public final void submitEditPost(final String status) {
		AppUtils.dismissProgressDialog(this, progressDialog);
        if (isVideo) {
            File f = new File(mediaFilePath);
            if (f.exists()) {
                showUploadProgress(f.length());
            }
        } else {
            if (mediaUrls != null && !mediaUrls.isEmpty()) {
                // The size tag is 100 here, but uploadImageMap computes progress from file lengths
                // and baseProgress and does not read this tag.
                showUploadProgress(100);
            } else {
                showProcessingDialog();
            }
        }


        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Retrofit client = ApiClientFactory.createSessionRetrofit(context);
					String ownerKey = UserSession.getInstance(context).getAuthToken();
					ApiClientFactory.PostPublishApi inter = client.create(ApiClientFactory.PostPublishApi.class);					

					// upload attachments if they exist
                    ArrayList<BalbaleItem.Attachment> attachments = new ArrayList<>();
                    uploadImageMap(attachments);

					// upload selected videos
					if (isVideo) {
						// A failed video upload throws an IOException, and its message is shown by
						// the first catch below.
						if (!uploadSelectedVideo(attachments)) {
							throw new IOException("Video upload did not complete");
						}
					} 
					// check if the post has something
					boolean isEmptyPost = TextUtils.isEmpty(status)  && attachments.size() <= 0 &&
							!hasLocation() && ((taggedUserIds == null || taggedUserIds.size() <= 0) && !tagAll);
					// do not send empty posts
					if (!isEmptyPost) {
						BalbaleItem.PostLocation loc = null;
						if (hasLocation()){
							loc = new BalbaleItem.PostLocation();
	                        loc.Coordinates = new double[]{longitude, latitude};
	                        loc.Type = "Point";
	                        if(!TextUtils.isEmpty(locationView.getText().toString())){
								loc.Name = locationView.getText().toString();
							}	
	                    }

						ArrayList<BalbaleItem.Hashtag> hashtags = null;
						if (!TextUtils.isEmpty(status)) {
							// check if the content has hashtags
							Pattern SPLITTER = Pattern.compile(Pattern.quote("#") + "(.*?)" + Pattern.quote(" ")
									+ "|" + Pattern.compile(Pattern.quote("#") + "(.*?)" + Pattern.quote("\n")));
							Matcher matcher = SPLITTER.matcher(status + " ");
							while (matcher.find()) {
								if (hashtags == null) {
									hashtags = new ArrayList<>();
								}

								String s;
								if (TextUtils.isEmpty(matcher.group(1))) {
									s = matcher.group(2);
								} else {
									s = matcher.group(1);
								}
								BalbaleItem.Hashtag hashtag = new BalbaleItem.Hashtag();
								hashtag.Text = s;
								int[] indices = new int[] {matcher.start(), matcher.end() - 1};
								hashtag.Indices = indices;
								hashtags.add(hashtag);
							}
						}
						
						BalbaleItem.Tags tags = null;
						if ((taggedUserIds != null && taggedUserIds.size() > 0) || tagAll) {
							tags = new BalbaleItem.Tags();
							ArrayList<BalbaleItem.Tag> arrTag = new ArrayList<>();
							if (tagAll) {
								tags.Bulk = true;
								tags.Users = arrTag;
							} else {
								for(long id : taggedUserIds) {
									BalbaleItem.Tag tag = new BalbaleItem.Tag();
									BalbaleItem.SocialUser account = new BalbaleItem.SocialUser();
									account.Id = id;
									tag.Embedded = false;
									tag.Indices = new int[] {-1, -1};
									tag.User = account;
									arrTag.add(tag);
								}
								tags.Bulk = false;
								tags.Users = arrTag;
							}
						}	
						
						String decoded = status;
						try {
							decoded = URLDecoder.decode(status, "UTF-8");
						} catch (Exception ignored) {
						}
						// Without new tags or hashtags, the post's existing ones are sent again,
						// so they are kept after the edit.
						BalbaleItem.Tags postTags = tags != null ? tags : targetPost.mTags;

						ArrayList<BalbaleItem.Hashtag> postHashtags = hashtags != null ? hashtags : targetPost.Hashtags;

						if (targetPost.Attachments != null && targetPost.Attachments.size() > 0) {
							// The kept attachments are reversed in place on targetPost and then
							// placed after the newly uploaded ones.
							Collections.reverse(targetPost.Attachments);
							attachments.addAll(targetPost.Attachments);
						}
						retrofit2.Response response = inter.editPost(ownerKey,
								new BalbaleItem.NewPost(2, decoded, attachments, loc, postHashtags, postTags), "" + targetPost.Id).execute();

	                    if (response.isSuccessful()) {
	                        responsePost = (BalbaleItem.ResponsePost) response.body();
						}
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

                            // The excluded-tags alert is shown, but the screen still finishes
                            // right away, unlike in submitNewPost.
                            if (responsePost != null) {
                                if (responsePost.ExcludedTag != null && responsePost.ExcludedTag.size() > 0) {
											String excludedUsers = "";
											for (BalbaleItem.SocialUser s : responsePost.ExcludedTag) {
												excludedUsers += (s.getDisplayName() + ",");
											}
											if(!TextUtils.isEmpty(excludedUsers)){
												excludedUsers = excludedUsers.substring(0, excludedUsers.length() - 1);
												AlertDialog.Builder alert = new AlertDialog.Builder(context);
												alert.setMessage(getString(R.string.msg_x_users_excluded_from_tag, excludedUsers));
												alert.setPositiveButton(R.string.ok, null);
												alert.show();
											}
										}

                                if (isShareIntent) {
                                    Intent intent = new Intent(context, BalbaleMainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Returns the edited post's id, taken from the response, to
                                    // the caller.
                                    Intent intent = new Intent();
                                    intent.putExtra("POSTID", responsePost.Id);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                // delete temp files
                                File file;
                                for (String path : tempFilePaths) {
                                    file = new File(path);
                                    file.delete();
                                }

                            } else {
                                Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

				} catch (final IOException e) {

					// IOExceptions, including the video-upload failure, show their own message.
					runOnUiThread(new Runnable() {

						@Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
					});
				} catch (final Exception ex) {
					ex.getMessage();
                    runOnUiThread(new Runnable() {

						@Override
						public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
                }
			}
		}).start();

	}

	
	/**
	 * Fills the editor from targetPost: its text, a mention line for existing tags, the location,
	 * and either a video thumbnail or image previews depending on the first attachment's type (16
	 * or 5). taggedUserIds stays unset, so submitEditPost reuses the post's own tags unless new
	 * ones are picked.
	 */
	public final void populateFromPost() {
		contentEdit.setText(targetPost.Content);
		
		if (targetPost.mTags != null && targetPost.mTags.Users != null
				&& targetPost.mTags.Users.size() > 0) {
			tagView.setVisibility(View.VISIBLE);

			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
            int startIndexOfLink = 0;
            // Same mention matching as in the PICK_USERS branch, but built from account names
            // without removing spaces.
            Pattern mentionPattern = Pattern.compile(Pattern.quote("@") + "(.*?)" + Pattern.quote(" "));
			for (BalbaleItem.Tag leaf : targetPost.mTags.Users) {
				String accountname = getString(R.string.msg_at_x, leaf.User.getAccountName());
				ssb.append(accountname + " ");

                Matcher NAME_MATCHER = mentionPattern.matcher(ssb.toString());
                if(NAME_MATCHER.find(startIndexOfLink)) {
                    startIndexOfLink += accountname.length() +1;
                    UserLinkSpan ls = new UserLinkSpan(context);
                    ls.setValue(leaf.User.Id);
                    ssb.setSpan(ls, NAME_MATCHER.start(), NAME_MATCHER.end() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

			}

			tagView.setText(ssb);
			poolAttachView.setChecked(true);
		}
		
		if (targetPost.Location != null) {
			locationCheck.setChecked(true);
			locationView.setVisibility(View.VISIBLE);
			// Coordinates are stored as [longitude, latitude], so index 1 is the latitude.
			latitude = targetPost.Location.Coordinates[1];
			longitude = targetPost.Location.Coordinates[0];
			lastLocationName = targetPost.Location.Name;
			locationView.setText(lastLocationName);
		}

        if (targetPost.Attachments != null && targetPost.Attachments.size() > 0) {
            // Only the first attachment's type is checked; a video shows its preview URL in the
            // single preview with the play icon.
            if (targetPost.Attachments.get(0).TypeId == 16) {
                ImageLoaderHolder.getInstance().load(targetPost.Attachments.get(0).PreviewUrl).transform(BalbaleMainActivity.imageTransformation)
                        .placeholder(R.drawable.image_overlay)
                        .error(R.drawable.image_overlay)
                        .fit()
                        .centerCrop().into(attachImage);
                playView.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);

            } else if (targetPost.Attachments.get(0).TypeId == 5) {
                renderAttachmentPreviews();
            }

        }
	}
	
	/**
	 * Edit-mode strip. It shows the post's existing attachments first, each tagged with its list
	 * index, then newly picked images from mediaUrls, each tagged with its map entry. A lone item
	 * fills the screen width; otherwise each is screenWidth / 1.5 wide.
	 */
	public final void renderAttachmentPreviews() {
		
		imageContainer.removeAllViews();		

        // The strip is made visible even when there is nothing to show.
        imageScroll.setVisibility(View.VISIBLE);
        // render attachments
        int index = 0;
		for (int i = 0; i < targetPost.Attachments.size(); i++) {

			FrameLayout frame = new FrameLayout(this);
			final ImageView imageView = new ImageView(this);
			ImageView trashButton = new ImageView(this);
			LinearLayout.LayoutParams imageParams;
            if (targetPost.Attachments.size() == 1) {
                imageParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                imageParams = new LinearLayout.LayoutParams((int) (screenWidth / 1.5), ViewGroup.LayoutParams.MATCH_PARENT);
            }
			if (index > 0) {
				imageParams.setMargins(AppUtils.dpToPx(this, 5), 0, 0, 0);
			}
			frame.setLayoutParams(imageParams);
			frame.setTag(i);
			
			
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			imageView.setAdjustViewBounds(true);
			
			ImageLoaderHolder.getInstance().load(targetPost.Attachments.get(i).PreviewUrl).transform(BalbaleMainActivity.imageTransformation)
			.placeholder(R.drawable.image_overlay)
			.error(R.drawable.image_overlay)
			.fit()
			.centerCrop().into(imageView);
			frame.addView(imageView);


			FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			deleteParams.gravity = Gravity.END;
			deleteParams.gravity |= Gravity.TOP;
			trashButton.setLayoutParams(deleteParams);			
			trashButton.setImageResource(R.drawable.ic_compose_action_dismiss_media);
			int padding = AppUtils.dpToPx(this, 2);
			trashButton.setPadding(padding, padding, padding, padding);
			trashButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewGroup p = (ViewGroup)v.getParent();
					// Integer.parseInt gives an int, so remove(int) drops the item at that
					// position. The redraw assigns fresh index tags to what remains.
					targetPost.Attachments.remove(Integer.parseInt("" + p.getTag()));
					renderAttachmentPreviews();
				}
			});
			frame.addView(trashButton);						
			
			imageContainer.addView(frame);
			index++;
		}

        if (mediaUrls != null && mediaUrls.size() > 0) {

            for (final Map.Entry<Long, String> leaf : mediaUrls.entrySet()) {

                FrameLayout frame = new FrameLayout(this);
                final ImageView imageView = new ImageView(this);
                ImageView trashButton = new ImageView(this);
                LinearLayout.LayoutParams imageParams;
                // A new image is full width only when it is the only item in the strip, with no
                // existing attachments before it.
                if (mediaUrls.size() == 1 && index == 0) {
                    imageParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    imageParams = new LinearLayout.LayoutParams((int) (screenWidth / 1.5), ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (index > 0) {
                    imageParams.setMargins(AppUtils.dpToPx(this, 5), 0, 0, 0);
                }
                frame.setLayoutParams(imageParams);
                frame.setTag(leaf);

                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setAdjustViewBounds(true);

                ImageLoaderHolder.getInstance().load("file://" + leaf.getValue()).transform(BalbaleMainActivity.imageTransformation).placeholder(R.drawable.image_overlay)
                        .error(R.drawable.image_overlay)
                        .fit()
                        .centerCrop().into(imageView);
                frame.addView(imageView);

                FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                deleteParams.gravity = Gravity.END;
                deleteParams.gravity |= Gravity.TOP;
                trashButton.setLayoutParams(deleteParams);
                trashButton.setImageResource(R.drawable.ic_compose_action_dismiss_media);
                int padding = AppUtils.dpToPx(this, 2);
                trashButton.setPadding(padding, padding, padding, padding);
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewGroup itemView = (ViewGroup) view.getParent();
                        Map.Entry<Long, String> child = (Map.Entry) itemView.getTag();
                        if (mediaUrls != null && mediaUrls.size() > 0) {
                            mediaUrls.remove(child.getKey());
                        }
                        renderAttachmentPreviews();
                    }
                });
                frame.addView(trashButton);
                imageContainer.addView(frame);
                index++;
            }

        }
	}
	
	
	/**
	 * Set only from a successful publish or edit response; the UI step treats null as failure.
	 */
	public BalbaleItem.ResponsePost     responsePost;
	/**
	 * Set from the PICK_USERS result. When true, posts send Bulk tags instead of taggedUserIds.
	 */
	public boolean                      tagAll = false;
	/**
	 * Ids of tagged users from the tag picker, in the same order as taggedNames.
	 */
	public ArrayList<Long> taggedUserIds;
	public ArrayList<String> taggedNames;

    /**
     * Adds a post action that is always shown in the toolbar; selecting it calls submitPost.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

		MenuItemCompat.setShowAsAction(
				menu.add(Menu.NONE, R.id.share, 1, this.getString(R.string.menu_post))
					.setIcon(R.drawable.ic_action_share_post),
				MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // The toolbar's clear icon behaves like Back, so it also deletes the file at
            // mediaFilePath.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share:
                submitPost();
                break;
        }
		
		return true;
	}

	/**
	 * Deletes the file at mediaFilePath, including after a successful post, then disconnects the
	 * location client if it is connected.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		File file = new File(mediaFilePath);
		file.delete();
		
		// disconnect the api client on activity destroy
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}

	}



    /**
     * After the user returns from Settings, this retries the interrupted flow: shared media once
     * storage is accessible, or the gallery or camera by mediaType once the request is granted.
     * Other request codes only clear the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (resumePermissionRequest) {
            resumePermissionRequest = false;
            switch (permissionRequest.getRequestCode()) {
                case SHARE_VIA_TEXT_PERMISSION:
                    if (AppPermissions.canAccessStorage(this)) {
                        handleSharedMedia();
                    }
                    break;
                case PERMISSIONS_REQUEST_CODE:
                case GALLERY_PERMISSION_REQUEST:
                    if (AppPermissions.areRequestGranted(this, permissionRequest)) {
                        if (mediaType == 1) {
                            launchGalleryPicker();
                        } else if (mediaType == 0){
                            launchImagePicker();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. The added separator keeps a sibling directory whose name merely starts with the data
     * directory's name from matching. If canonicalization fails it returns true, and
     * handleSharedMedia then discards the path.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * After 500 ms it shows a processing dialog and resolves EXTRA_STREAM. Images are handled on a
     * worker thread and end in attachCapturedImage. Any other type is treated as a video, resolved
     * on the UI thread and sent to ShortenVideoActivity. Failures in the worker show the 'can't
     * attach empty file' toast.
     */
    public final void handleSharedMedia() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    progressDialog = CustomProgressDialog.showProcessing(context, null, getString(R.string.processing), true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Get intent, action and MIME type
                            Intent intent = getIntent();
                            final Uri uri = (Uri) getIntent().getExtras()
                                    .get(Intent.EXTRA_STREAM);

                            String type = intent.getType();

                            if (uri != null && type != null) {
                                if (type.startsWith("image/")) {
                                    // content: URIs are copied to a file by
                                    // ImageUtils.saveImageFromUri. Other URIs are used by path
                                    // unless the path lies inside the app's own data directory.
                                    if (uri.toString().contains("content:")) {
                                        File imageFile = ImageUtils.saveImageFromUri(
                                                getApplicationContext(), uri, 0);

                                        selectedImagePath = imageFile != null ? imageFile.getPath() : null;
                                    } else {
                                        selectedImagePath = uri.getPath();
                                        if (selectedImagePath != null && isInsideAppDataDir(selectedImagePath)) {
                                            selectedImagePath = null;
                                        }
                                    }


                                    // An unresolved path throws, so the catch below closes the
                                    // dialog and shows the toast.
                                    if (TextUtils.isEmpty(selectedImagePath)) {
                                        throw new Exception("Error!");
                                    }
                                    if (selectedImagePath.startsWith("file:///")) {
                                        selectedImagePath = selectedImagePath.substring("file://".length());
                                    }

                                    // Creates the .jpg target that attachCapturedImage compresses
                                    // into; mediaFilePath is read on the UI thread after this
                                    // call.
                                    createMediaFile(5);
                                    // attach the shared photo
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            attachCapturedImage(selectedImagePath, mediaFilePath);
                                        }
                                    });


                                } else {
                                    // The video branch closes the dialog first. If no path can be
                                    // resolved, it stops silently without a toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();

                                            if (uri.toString().contains("content:")) {
                                                String videoPath = getIntent().getExtras()
                                                        .get(Intent.EXTRA_STREAM).toString();
                                                File videoFile = ImageUtils.getFileFromUri(
                                                        getApplicationContext(), Uri.parse(videoPath));

                                                selectedImagePath = videoFile != null ? videoFile.getPath() : null;
                                            } else {
                                                selectedImagePath = uri.getPath();
                                                if (selectedImagePath != null && isInsideAppDataDir(selectedImagePath)) {
                                                    selectedImagePath = null;
                                                }
                                            }

                                            if (!TextUtils.isEmpty(selectedImagePath)) {
                                                if (selectedImagePath.startsWith("file:///")) {
                                                    selectedImagePath = selectedImagePath.substring("file://".length());
                                                }
                                                // Sets mediaFilePath to a new .mp4 path, which
                                                // ShortenVideoActivity receives as
                                                // releaseVideoFilePath.
                                                createMediaFile(16);
                                                Intent intent2 = new Intent(context, ShortenVideoActivity.class);

                                                intent2.putExtra("videoFilePath", selectedImagePath);

                                                intent2.putExtra("releaseVideoFilePath", mediaFilePath);

                                                intent2.putExtra("maxVideoSizeOnMB", maxVideoSizeMb);
                                                intent2.putExtra("maxVideoDurationOnSeconds", maxVideoDurationSeconds);
                                                intent2.putExtra("minVideoDurationOnSeconds", 3f);

                                                BalbalehWritePostActivity.this.startActivityForResult(intent2, PICK_VIDEO_NEW);
                                            }
                                        }
                                    });

                                }
                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(getApplicationContext(), R.string.msg_cant_attach_empty_file,
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                }).start();


            }
        }, 500);
    }
}
