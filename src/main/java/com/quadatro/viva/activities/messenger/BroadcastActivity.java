/*
 * This activity composes one message and sends it to the chosen contacts or to all of them, either
 * at once or scheduled for a picked date. It can carry at most one attachment of each kind: photo,
 * video, audio, location or contact. Attachments chosen through pickers and permission flows reach
 * addMedia, which adds a row to mediaContainer and stores a pending Message2 in attachedMedia,
 * keyed by that kind's menu item id. On send, sendMessage first runs UploadTask for file
 * attachments, then passes the text message and the attachments to sendBroadcastMessages or
 * sendTimedMessages. Those call the app manager on a worker thread and, on success, store every
 * message locally and finish with RESULT_OK. Recipients come back from the selection screen under
 * request 106 into selectedContacts, which loadContacts shows in contactsAdapter; location rows
 * are filled later by LocationLoader and LocationUpdater through this activity's public fields.
 */
package com.quadatro.viva.activities.messenger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.balbale.ShortenVideoActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.customcontrols.CustomEditText;
import com.quadatro.viva.customcontrols.DateTimePicker;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AppUtils.ConfirmCallback;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.ImageUtils.SourcePhoto;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.globaltools.AppPermissions.PermissionRequest;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.Message2;

import app.base.BaseActivity;
import androidx.core.view.MenuItemCompat;
import app.data.ChatRepository;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.quadatro.viva.activities.messenger.ProgressRequestBody;
import com.quadatro.viva.activities.messenger.ProgressRequestBody.ProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import picker.MediaPicker;
import picker.PickResult;
import picker.PickerListener;

public class BroadcastActivity extends BaseActivity implements
		ConnectionCallbacks, OnClickListener, PickerListener {
	/**
	 * Columns that correspond to the different elements in the list view
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			"identifier",
			"display_name",
			"_id",
			"account_name",
			"personal_message",
			"presence",
			"time_stamp",
			"isgroup",
			"lookup_key"
	};
	/**
	 * Set to 1 when sending to all contacts and 0 otherwise, just before each bulk send or
	 * schedule call.
	 */
	public int sendMode;
	/**
	 * Keyed by the menu item id of the attachment kind, for example R.id.pictures_item, with the
	 * pending Message2 as value, so a second item of one kind replaces the first. Insertion order
	 * is the order UploadTask uploads in, and the order in which attachments follow the text in
	 * the sent list.
	 */
	public LinkedHashMap attachedMedia = new LinkedHashMap();
	/**
	 * Passed unchanged to both the immediate and the scheduled bulk call.
	 */
	public ParsedResult payloadData = new ParsedResult();
	/**
	 * Recipient ids as Long keys, which both send paths join into the message subject. Request 106
	 * replaces this map, and loadContacts fills an empty one with every valid contact, so it also
	 * has entries when sending to all.
	 */
	public HashMap selectedContacts;
	/**
	 * recipientCache is filled by sendBulkMessages and read as a HashMap; broadcastRecipients is
	 * filled by scheduleBulkMessages and read as an ArrayMap. Both map message id to
	 * timestamp.
	 */
	public ValueHolder broadcastRecipients = new ValueHolder(), recipientCache = new ValueHolder();
	/**
	 * Copied from recipientCache after an immediate send and used to look up each message's
	 * timestamp by its message id.
	 */
	public HashMap recipientIds = new HashMap();
	/**
	 * sendToAll comes from the ToAll extra of the selection result. timedChat comes from the
	 * ProgramedChat launch extra and chooses scheduling over immediate sending.
	 */
	public boolean sendToAll, timedChat;
	public SharedPreferences prefs;
	public SimpleDateFormat dateFormat;
	/**
	 * Shared by the upload and by both send paths; each show replaces the reference, so
	 * dismissProgressDialog only closes the latest dialog.
	 */
	public ProgressDialog progressDialog22 = null;
	/**
	 * Filled by insertMessage; after each insert its value becomes the name of the saved location
	 * image.
	 */
	public NumericStringValue sentState = new NumericStringValue();
	/**
	 * Filled by scheduleBulkMessages; its number becomes the updated-at time of each scheduled
	 * message.
	 */
	public NumericStringValue timedState = new NumericStringValue();
	public ContactsAdapter contactsAdapter;
	public MediaPicker mediaPicker;
	/**
	 * sending guards sendMessage against re-entry. sendSuccess and emptyData carry the worker
	 * thread's outcome to the UI runnable, which resets emptyData after showing its toast.
	 */
	public boolean sending = false, sendSuccess = false, emptyData = false;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Set by the date-time dialog; sendTimedMessages only schedules when this lies after the
	 * current time.
	 */
	public Date scheduledDate;
	/**
	 * The last request built by an attach method, made again when the permissions screen returns
	 * with codes 1010 to 1014 and used for the rationale check.
	 */
	public PermissionRequest permissionRequest;
	public UploadTask uploadTask;
	/**
	 * Written by LocationLoader on its own thread, then read on the UI thread when the location
	 * row is shown and when the map image is saved after sending.
	 */
	public Bitmap locationMap = null;
	/**
	 * Incremented for each location attachment; LocationUpdater compares it with its own request
	 * number so that only the newest load fills the row.
	 */
	public int locationRequestCount = 0;
	/**
	 * Set to this activity in onCreate and used by the worker threads and helper classes.
	 */
	public Context context;
	public long userId;
	public String serverUrl;
	public Button addRecipientButton, addMediaButton, setChatTimeButton;
	public LinearLayout mediaContainer, chatTimeLayout;
	public RobotoTextView toAllContactsView, chatTimeView, mediaDescView;
	public RecyclerView recipientsList;
	public CustomEditText messageInput;
	public ProgressBar progressBar;
	public View mediaDivider, mediaItemView;
	/**
	 * The message built by the latest addMedia or LocationUpdater call, just before it is put into
	 * attachedMedia.
	 */
	public Message2 pendingMessage;
	/**
	 * mediaContentFrame, mediaImageView, mediaDescView and progressBar point at the views of the
	 * row built by the most recent addMedia call. LocationUpdater writes into the image view and
	 * the frame as they stand when it runs.
	 */
	public FrameLayout mediaContentFrame;
	public CirculImageView mediaImageView;
	
	/**
	 * Required by ConnectionCallbacks; both callbacks do nothing here.
	 */
	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Uploads the attached media files one after the other before the
	 * messages themselves are sent.
	 */
	public static class UploadTask extends
			AsyncTask<Void, Integer, String> {
		/**
		 * The map of item id to Message2 passed in from the activity. doInBackground sets version
		 * 2 on each message it uploads.
		 */
		public LinkedHashMap recipients;
		/**
		 * Item callbacks come from both the worker thread and the UI thread; onUploadFinished
		 * comes only on the UI thread.
		 */
		public UploadListener listener;
		public OkHttpClient client;
		/**
		 * Holds the request in flight so that the progress callback can cancel it once the task is
		 * cancelled.
		 */
		public Call call;
		/**
		 * Length of the current file, used as the divisor for percent progress and sent to the
		 * server as the file size.
		 */
		public long totalBytes;
		/**
		 * True from onPreExecute until onPostExecute; sendMessage refuses to start while it is
		 * set.
		 */
		public boolean uploading;
		/**
		 * Key of the item being uploaded, or 0 for items that need no upload. Listener calls are
		 * skipped while it is 0.
		 */
		public int currentItemId;

		public UploadTask(LinkedHashMap _recipients) {
			recipients = _recipients;
			currentItemId = 0;
		}

		@Override
		public void onPreExecute() {
			uploading = true;
		}

		/**
		 * A non-empty result means no upload failed; the empty string set on failure is reported
		 * as false.
		 */
		@Override
		public void onPostExecute(String result) {
			if (listener != null) {
				listener.onUploadFinished(!TextUtils.isEmpty(result));
			}
			uploading = false;
		}

		/**
		 * Walks the items in insertion order and, one at a time on this thread, uploads only those
		 * of type 5, 46 or 16 that are not yet at version 2. Each file is posted as the raw
		 * request body, with its parameters in the query string, and gets up to three attempts.
		 * Success marks the message as version 2, so a later run skips it. The first failure or
		 * cancellation hides that item's progress bar and ends the loop, returning an empty
		 * string.
		 */
		@Override
		public String doInBackground(Void... params) {
			// Stays "true" unless an upload fails.
			String response = "true";
			QuadatroApplication app = QuadatroApplication.getInstance();
			String domain = QuadatroApplication.getInstance().getPrimaryDomain();
			VivaAppManager viva = VivaAppManager.getInstance(app);

			Iterator iter = recipients.entrySet().iterator();

			while (iter.hasNext()) {
				// Cleared for each item, so items that are skipped report no progress.
				currentItemId = 0;
				Map.Entry mEntry = (Map.Entry) iter.next();

				Message2 message = (Message2) recipients.get(mEntry.getKey());

				if (message.getType2() == 5
						|| message.getType2() == 46
						|| message.getType2() == 16) {
					// Version 2 means the file was already uploaded.
					if (message.getVersion() != 2) {
						try {
							// Keys are Integer menu ids; any other key type fails this cast and
							// goes to the failure path below.
							currentItemId = (Integer) mEntry.getKey();

							// Shows the item's progress bar at 0 before the transfer starts.
							if (listener != null && currentItemId != 0) {
								listener.onItemProgress(currentItemId, 0);
								listener.onItemVisibilityChanged(currentItemId,
										true);
							}

							String filePath = viva.getPathForType(
									message.getBody(), message.getType2());

							File f = new File(filePath);

							totalBytes = f.length();

							// The file name is URI-encoded; the other values are inserted as they
							// are.
							String url = domain + "/?"
									+ "USERNAME=YOUR_USERNAME&"
									+ "PASSWORD=YOUR_PASSWORD&"
									+ "COMMAND_ID=M&"
									+ "TERMINAL_SERIAL="
									+ UserSession.getTerminalSerial(app) + "&"
									+ "CLIENT_ID="
									+ message.getConversationId() + "&"
									+ "fileType=" + message.getType2() + "&"
									+ "SENT_FILE_SIZE=" + totalBytes + "&"
									+ "SENT=" + Uri.encode(f.getName());

							// Wraps the file so each chunk written reports its running byte count.
							// Once the task is cancelled, the next report cancels the call instead
							// of publishing progress.
							RequestBody fileBody = new ProgressRequestBody(f,
									"application/octet-stream",
									new ProgressListener() {
										public void onProgress(long num) {
											if (!isCancelled()) {
												// Computed in long before the int cast; for example,
												// 512000 of 2048000 bytes gives (512000 * 100) /
												// 2048000 = 25 percent.
												int progress = (int) ((num * 100) / totalBytes);

												publishProgress(progress);
											} else if (call != null
													&& !call.isCanceled()) {
												call.cancel();
											}
										}
									});

							Request request = new Request.Builder().url(url)
									.post(fileBody).build();

							// A new client is built for each file, with 20-second connect, read
							// and write timeouts.
							OkHttpClient.Builder builder = new OkHttpClient.Builder();
							builder.connectTimeout(20, TimeUnit.SECONDS);
							builder.readTimeout(20, TimeUnit.SECONDS);
							builder.writeTimeout(20, TimeUnit.SECONDS);

							// Type 5 items get 30 seconds to connect and read; the write timeout
							// stays at 20.
							if (message.getType2() == 5) {
								builder.connectTimeout(30, TimeUnit.SECONDS);
								builder.readTimeout(30, TimeUnit.SECONDS);
							}
							client = builder.build();

							call = client.newCall(request);

							Response resp = null;

							// At most three attempts, stopping at the first successful response.
							// An exception leaves resp null so the next attempt runs; for example,
							// failure, failure, success takes three attempts.
							for (int i = 0; i < 3
									&& (resp == null || !resp.isSuccessful()); i++) {
								try {
									// A call runs only once, so each retry uses a fresh copy.
									if (i > 0) {
										// The previous unsuccessful response is closed before the
										// retry so its connection is released.
										if (resp != null) {
											resp.close();
											resp = null;
										}
										call = call.clone();
									}

									resp = call.execute();
								} catch (Exception e) {
									e.getMessage();
								}
							}

							// Only the status code is read after this, and it stays available once
							// the response is closed.
							if (resp != null) {
								resp.close();
							}

							// A cancellation that arrives after a successful response still counts
							// as a failure.
							if (resp != null && resp.isSuccessful()
									&& !isCancelled()) {
								message.setVersion(2);
								response = "true";
							} else {
								// Sends control to the shared failure handling below.
								throw new Exception("");
							}
						} catch (Exception e) {
							// Hides the failed item's progress bar, clears the result and stops,
							// so later items are not uploaded.
							if (listener != null && currentItemId != 0) {
								listener.onItemVisibilityChanged(currentItemId,
										false);
							}
							response = "";

							break;
						}
					}

				}
			}

			return response;
		}

		/**
		 * Runs on the UI thread with the percent from publishProgress and forwards it for the
		 * current item.
		 */
		@Override
		public void onProgressUpdate(Integer... progress) {
			if (listener != null && currentItemId != 0) {
				listener.onItemProgress(currentItemId, progress[0]);
			}
		}

		public boolean isUploading() {
			return uploading;
		}

		public void setListener(UploadListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * The first parameter of onItemVisibilityChanged and onItemProgress carries the item key from
	 * attachedMedia.
	 */
	public static interface UploadListener {
		void onItemVisibilityChanged(int visibility, boolean isVisible);

		void onUploadFinished(boolean success);

		void onItemProgress(int itemTag, int progress);
	}

	private void startVideoCapture() {
		startVideoCapture(true);
	}

	/**
	 * Creates two type 16 output URIs, one with each flag value, and opens a chooser whose result
	 * returns under request 108. The permission paths call this with false when video access is
	 * available but the full set was not granted.
	 */
	private void startVideoCapture(boolean includeCamera) {
		try {
			Uri[] outUris = {
					AppUtils.createMediaUri(this, prefsEditor,
							16, true),
					AppUtils.createMediaUri(this, prefsEditor,
							16, false) };

			Intent chooser = IntentFactory.createVideoChooser(this, outUris,
					includeCamera);

			startActivityForResult(chooser, 108);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any throwable is caught and printed, including the NullPointerException raised before the
	 * first dialog is ever shown.
	 */
	private void dismissProgressDialog() {
		try {
			progressDialog22.dismiss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	public final void hideKeyboard() {
		AppUtils.hideSoftKeyboard(messageInput);
	}

	/**
	 * Inflates one attachment row, tags it with itemId so that findMediaView and removeMediaItem
	 * can find it, and appends it to mediaContainer. With removeSame true, an existing row of the
	 * same kind is removed first, so at most one row of each kind exists. Photo, video and
	 * location rows show the image view; contact and audio rows show the text description.
	 */
	public final View createMediaItemView(final int itemId, boolean removeSame) {
		if (removeSame) {
			removeMediaItem(itemId);
		}

		final View view = getLayoutInflater().inflate(
				R.layout.broadcast_media_layout_new, mediaContainer, false);

		view.setTag(itemId);

		final CirculImageView ivMediaImage = (CirculImageView) view
				.findViewById(R.id.ivMediaImage);
		final RobotoTextView tvMediaDesc = (RobotoTextView) view
				.findViewById(R.id.tvMediaDesc);
		final ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progress);
		final ImageButton ibRemove = (ImageButton) view
				.findViewById(R.id.ibRemove);
		final ImageView ivMediaLogo = (ImageView) view
				.findViewById(R.id.ivMediaLogo);

		switch (itemId) {
		case R.id.pictures_item:
		case R.id.videos_item:
		case R.id.location_item:
			ivMediaImage.setVisibility(View.VISIBLE);
			tvMediaDesc.setVisibility(View.GONE);
			break;
		case R.id.contact_item:
		case R.id.audio_item:
			ivMediaImage.setVisibility(View.GONE);
			tvMediaDesc.setVisibility(View.VISIBLE);
			break;
		}

		// Stays hidden until UploadTask shows it for this item.
		progress.setVisibility(View.GONE);

		// Removing drops both the pending message and the row, so the item is neither uploaded nor
		// sent.
		ibRemove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				attachedMedia.remove(itemId);

				mediaContainer.removeView(view);
			}
		});

		switch (itemId) {
		case R.id.pictures_item:
			ivMediaLogo.setImageResource(R.drawable.ic_photo_mini);
			break;
		case R.id.videos_item:
			ivMediaLogo.setImageResource(R.drawable.ic_video_mini);
			break;
		case R.id.location_item:
			ivMediaLogo.setImageResource(R.drawable.ic_location_mini);
			break;
		case R.id.audio_item:
			ivMediaLogo.setImageResource(R.drawable.ic_mic_mini);
			break;
		case R.id.contact_item:
			ivMediaLogo.setImageResource(R.drawable.ic_contact_mini);
			break;
		}

		mediaContainer.addView(view);

		return view;
	}

	/**
	 * Routes a chosen attachment kind to its permission check or picker; unknown ids do nothing.
	 */
	public final void handleContextItem(int itemId) {
		if (itemId == R.id.pictures_item) {
			attachImage();
		} else if (itemId == R.id.videos_item) {
			checkVideoPermissions();
		} else if (itemId == R.id.audio_item) {
			attachAudio();
		} else if (itemId == R.id.location_item) {
			attachLocation();
		} else if (itemId == R.id.contact_item) {
			attachContact();
		}
	}

	/**
	 * The result returns under request 113, where the chosen contact's vCard is read.
	 */
	public final void pickContact() {
		try {
			Intent contactPickerIntent = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(contactPickerIntent, 113);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The result returns under request 105 with lat and lon extras and an optional name extra.
	 */
	public final void pickLocation() {
		try {
			Intent locationPickerIntent = IntentFactory
					.createShareLocationIntent(context);

			startActivityForResult(locationPickerIntent, 105);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void startAudioCapture() {
		startAudioCapture(true);
	}

	/**
	 * Creates the type 46 output URI and opens a chooser. The result arrives under request 109,
	 * either as a data URI or as a path extra.
	 */
	public final void startAudioCapture(boolean includeMicrophone) {
		try {
			Uri outUri = AppUtils.createOutputUri(this, prefsEditor, 46);
			Intent chooser = IntentFactory.createAudioChooserIntent(this,
					outUri, includeMicrophone);

			startActivityForResult(chooser, 109);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void startImageCapture() {
		startImageCapture(true);
	}

	/**
	 * Uses request code 293 with the camera and 291 without it. The activity is the picker's
	 * listener, so results come back through onPicked and onError.
	 */
	public final void startImageCapture(boolean includeCamera) {
		int requestCode = includeCamera ? 293 : 291;

		try {
			String dir = VivaAppManager.getInstance(this).getPhotosPath();

			AppUtils.createOutputUri(this, prefsEditor, 5);
			mediaPicker = new MediaPicker(this, requestCode, dir, false);
			mediaPicker.setListener(this);
			mediaPicker.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A linear scan over the rows by their Integer tag; returns null when no row of that kind
	 * exists.
	 */
	public final View findMediaView(int itemId) {
		if (mediaContainer.getChildCount() == 0) {
			return null;
		}

		View itemView;

		for (int i = 0; i < mediaContainer.getChildCount(); i++) {
			itemView = mediaContainer.getChildAt(i);

			if ((Integer) itemView.getTag() == itemId) {
				return itemView;
			}
		}

		return null;
	}

	public final View findMediaChildView(int itemId, int childId) {
		View itemView = findMediaView(itemId);

		return itemView != null ? itemView.findViewById(childId) : null;
	}

	/**
	 * Removes only the first row tagged with itemId. The attachedMedia entry is left for the
	 * caller to replace.
	 */
	public final void removeMediaItem(int itemId) {
		if (mediaContainer.getChildCount() == 0) {
			return;
		}

		int itemPos = -1;
		View itemView;

		for (int i = 0; i < mediaContainer.getChildCount(); i++) {
			itemView = mediaContainer.getChildAt(i);

			if ((Integer) itemView.getTag() == itemId) {
				itemPos = i;

				break;
			}
		}

		if (itemPos > -1) {
			mediaContainer.removeViewAt(itemPos);
		}
	}

	/**
	 * Synchronized and guarded by the sending flag and uploadTask, so a second tap while an upload
	 * runs only shows a toast. With attachments, the typed text becomes an extra type 2 message
	 * placed before them, and sending waits for UploadTask. With no attachments, the text alone is
	 * sent at once; with neither, the input shows an error. The flag is cleared when this method
	 * returns, even while an upload is still running, so from then on the uploadTask check is what
	 * blocks a repeat.
	 */
	public synchronized void sendMessage() {
		if (sending || (uploadTask != null && uploadTask.isUploading())) {
			Toast.makeText(context,
					getString(R.string.msg_other_operation_in_progress),
					Toast.LENGTH_SHORT).show();

			return;
		}

		sending = true;

		// Reset errors.
		messageInput.setError(null);

		// Final so the upload listener can send this same list once the uploads finish.
		final ArrayList messages = new ArrayList();

		// Add the pending messages.
		if (attachedMedia.size() > 0) {
			if (!TextUtils.isEmpty(messageInput.getText().toString())) {
				Message2 msg = new Message2(userId, 0, 2,
						messageInput.getText().toString(), new Date(),
						0, 0L, null,
						0, 0L, "");

				// The id is the current time in milliseconds and later serves as the key for the
				// timestamp lookup after sending.
				msg.setMessageId(new Date().getTime());

				messages.add(msg);
			}

			// Added in the insertion order of attachedMedia.
			messages.addAll(attachedMedia.values());

			progressDialog22 = ProgressDialog.show(context, null,
					getString(R.string.processing), true);

			// Gets the live attachedMedia map, so versions set during the upload appear on the
			// same Message2 objects held in messages.
			uploadTask = new UploadTask(attachedMedia);

			uploadTask.setListener(new UploadListener() {
				// Caches the progress bar of the last item seen, so repeated calls for the same
				// key skip the view search.
				int position = 0;
				ProgressBar progress = null;

				// Called from the worker thread; the visibility change is posted to the UI thread.
				public void onItemVisibilityChanged(int position, boolean visible) {
					final ProgressBar bar;

					synchronized (this) {
						selectItem(position);
						bar = this.progress;
					}

					if (bar != null) {
						final int visibility = visible ? View.VISIBLE : View.GONE;

						runOnUiThread(new Runnable() {
							public void run() {
								bar.setVisibility(visibility);
							}
						});
					}
				}

				// Runs on the UI thread. On failure nothing is sent and the attachments stay in
				// place for another try; items already uploaded keep version 2 and are skipped
				// next time.
				public void onUploadFinished(boolean success) {
					dismissProgressDialog();

					if (!success) {
						Toast.makeText(context, getString(R.string.messenger_uploadfailed),
								Toast.LENGTH_SHORT).show();

						return;
					}

					// Skips sending if the activity is already finishing.
					if (!isFinishing()) {
						if (timedChat) {
							sendTimedMessages(messages);
						} else {
							sendBroadcastMessages(messages);
						}
					}
				}

				public void onItemProgress(int position, final int value) {
					final ProgressBar bar;

					synchronized (this) {
						selectItem(position);
						bar = this.progress;
					}

					if (bar != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								bar.setProgress(value);
							}
						});
					}
				}

				// Looks the progress bar up only when the key changes. The lookup gives null if
				// the row was removed, and updates for it are then dropped.
				private void selectItem(int position) {
					if (this.position != position) {
						this.position = position;
						this.progress = (ProgressBar) findMediaChildView(
								position, R.id.progress);
					}
				}
			});

			// Runs on the thread pool executor rather than the default serial one.
			uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (!TextUtils.isEmpty(messageInput.getText().toString())) {
			// Add the text content.
			Message2 msg = new Message2(userId, 0, 2,
					messageInput.getText().toString(), new Date(),
					0, 0L, null,
					0, 0L, "");

			msg.setMessageId(new Date().getTime());

			messages.add(msg);

			if (timedChat) {
				sendTimedMessages(messages);
			} else {
				sendBroadcastMessages(messages);
			}
		} else {
			messageInput.setError(getString(R.string.messenger_emptymessage));
		}

		sending = false;
	}

	/**
	 * Sends immediately: the bulk call runs on a new thread, then on the UI thread each message is
	 * stamped and inserted locally. Stamping sets conversation -1, state "1", the timestamp from
	 * recipientIds, version 2 for uploaded types and a subject that lists the recipients. Location
	 * messages also get their map image saved under the name left in sentState. On success the
	 * screen finishes with RESULT_OK; on failure it stays open and shows a toast.
	 */
	public final void sendBroadcastMessages(final ArrayList messages) {
		progressDialog22 = ProgressDialog.show(context, null, getString(R.string.processing), true);

		new Thread(new Runnable() {
			public void run() {
				if (sendToAll) {
					sendMode = 1;
				} else {
					sendMode = 0;
				}

				sendSuccess = VivaAppManager.getInstance(context)
						.sendBulkMessages(sendMode, selectedContacts, "", "", messages,
								recipientCache, payloadData);

				recipientIds = (HashMap) recipientCache.getValue();

				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog22.dismiss();

						// This flag is shared with the scheduled path and is reset here after the
						// toast.
						if (emptyData) {
							Toast.makeText(context, getString(R.string.messenger_emptydata),
									Toast.LENGTH_SHORT).show();
							emptyData = false;

							return;
						}

						if (sendSuccess) {
							long now = (new Date()).getTime();

							for (Iterator iter = messages.iterator(); iter.hasNext();) {
								Message2 message = (Message2) iter.next();

								message.setConversationId(-1L);
								message.setState("1");
								// The timestamp is looked up by message id in the map filled by
								// the send call.
								message.setTimestamp((Long) recipientIds.get(message.getMessageId()));
								message.setUpdatedAt(now);
								message.setCreatedAt(new Date());

								int messageType = message.getType2();

								// Uploaded file types are marked version 2 before they are stored.
								if (messageType == 5
										|| messageType == 16
										|| messageType == 46) {
									message.setVersion(2);
								}

								message.setDeliveryState(1);

								String mValue = "";

								// The subject is "-1" for all contacts; otherwise it is every
								// selected id followed by a comma, in HashMap order, for example
								// ids 12 and 40 give "12,40,".
								if (sendToAll) {
									mValue = "-1";
								} else {
									Iterator cIter = selectedContacts.keySet().iterator();

									while (cIter.hasNext()) {
										mValue += ((Long) cIter.next())
												.longValue() + ",";
									}
								}

								message.setSubject(mValue);

								VivaAppManager.getInstance(context)
										.insertMessage(message, sentState);
								// Uses the locationMap from the most recent location load.
								if (message.getType2() == 7) {
									saveLocationImage(locationMap,
											sentState.getValue().toString());
								}
							}

							Toast.makeText(context, getString(R.string.messenger_broadcastmessagesent),
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);

							finish();
						} else {
							Toast.makeText(context, getString(R.string.messenger_broadcastmessageerrorsend),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the row and pending message for one attachment type and stores the message in
	 * attachedMedia under that kind's menu id. Types 5 and 16 resolve the file through
	 * getPathForType and make a 200 dp square thumbnail. Type 46 takes its length and duration
	 * from the mediapath preference file rather than from mediaName. Type 20 shows a preview of
	 * the vCard text, and type 7 hands the work to LocationLoader. Each kind creates its row
	 * before checking mediaName, so an empty name leaves a row with no pending message.
	 */
	public void addMedia(String mediaName, final int mediaType) {
		// 200 dp in pixels, for example 400 px at a density of 2.0.
		final int dim = AppUtils.dpToPx(this, 200.0F);
		File mediaPathFile = new File(prefs.getString("mediapath", ""));

		switch (mediaType) {
			case 5:
				mediaItemView = createMediaItemView(R.id.pictures_item, true);
				mediaContentFrame = (FrameLayout) findMediaChildView(R.id.pictures_item, R.id.flMediaContent);
				progressBar = (ProgressBar) findMediaChildView(R.id.pictures_item, R.id.progress);
				mediaDescView = (RobotoTextView) findMediaChildView(R.id.pictures_item, R.id.tvMediaDesc);
				mediaImageView = (CirculImageView) findMediaChildView(R.id.pictures_item, R.id.ivMediaImage);

				mediaContentFrame.setOnClickListener(this);

				if (!TextUtils.isEmpty(mediaName)) {
					String photoName = mediaName;
					Bitmap bitmap;
					// Splits on a backslash; when one is present, only the part before it is used,
					// so "a.jpg\x" becomes "a.jpg".
					String[] photoFiles = photoName.split("[\\\\]");

					if (photoFiles.length > 1) {
						photoName = photoFiles[0];
					}

					String fileName;
					try {
						fileName = VivaAppManager.getInstance(this)
								.getPathForType(photoName, 5);
					} catch (IOException e) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 halves the memory per pixel compared with ARGB_8888.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;

					Bitmap srcPhoto = BitmapFactory.decodeFile(fileName, opts);

					// Centre-cropped to dim by dim; the result is null when the file could not be
					// decoded.
					bitmap = ThumbnailUtils.extractThumbnail(srcPhoto, dim, dim);

					if (bitmap != null) {
						// Just for the sake of saving the thumbnail for when
						// it's needed.
						try {
							AppUtils.saveJpeg(
									bitmap,
									VivaAppManager.getInstance(this)
											.getMediaThumbPath() + "/"
											+ photoName, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The message carries an empty byte array and the file length as its size;
					// UploadTask sends the file itself later.
					byte[] imageContent = new byte[0];
					File imageFile = new File(fileName);

					pendingMessage = new Message2(userId, 0,
							mediaType, mediaName, new Date(),
							0, 0L, imageContent,
							1, imageFile.length(), "");

					mediaImageView.setImageBitmap(bitmap);

					pendingMessage.setMessageId(new Date().getTime());
					mediaContentFrame.setTag(pendingMessage);
					// Replaces any earlier picture attachment.
					attachedMedia.put(R.id.pictures_item, pendingMessage);
				}

				break;
			case 16:
				mediaItemView = createMediaItemView(R.id.videos_item, true);
				mediaContentFrame = (FrameLayout) findMediaChildView(R.id.videos_item, R.id.flMediaContent);
				progressBar = (ProgressBar) findMediaChildView(R.id.videos_item, R.id.progress);
				mediaDescView = (RobotoTextView) findMediaChildView(R.id.videos_item, R.id.tvMediaDesc);
				mediaImageView = (CirculImageView) findMediaChildView(R.id.videos_item, R.id.ivMediaImage);

				mediaContentFrame.setOnClickListener(this);

				if (!TextUtils.isEmpty(mediaName)) {
					String videoName = mediaName;
					String[] videoFiles = videoName.split("[\\\\]");

					if (videoFiles.length > 1) {
						videoName = videoFiles[0];
					}

					// The thumbnail takes the video's name with a jpg extension.
					String thumbName = AppUtils.replaceFileExtension(videoName, "jpg");

					String fileName;
					try {
						fileName = VivaAppManager.getInstance(this)
								.getPathForType(videoName, 16);
					} catch (IOException e) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// When the platform cannot make a video thumbnail, a cropped bundled clip
					// image is used instead.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
							fileName, MediaStore.Images.Thumbnails.MINI_KIND);

					if (thumb == null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.RGB_565;

						Bitmap srcClip = BitmapFactory.decodeResource(
								getResources(), R.drawable.video_clip, opts);

						thumb = ThumbnailUtils.extractThumbnail(srcClip, dim,
								dim);
					}

					if (thumb != null) {
						// Just for the sake of saving the thumbnail for when
						// it's needed.
						try {
							AppUtils.saveJpeg(
									thumb,
									VivaAppManager.getInstance(this)
											.getMediaThumbPath()
											+ "/" + thumbName, false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					byte[] videoContent = new byte[0];
					File videoFile = new File(fileName);

					pendingMessage = new Message2(userId, 0,
							mediaType, mediaName, new Date(),
							0, 0L, videoContent,
							1, videoFile.length(), "");

					if (thumb != null) {
						// The scaled copy is shown, and the original is recycled only when scaling
						// produced a new bitmap.
						Bitmap scaledThumbnail = ImageUtils.scaleBitmap(thumb,
								dim, dim);
						mediaImageView.setImageBitmap(scaledThumbnail);

						AppUtils.recycleIfDifferent(thumb, scaledThumbnail);
					}

					pendingMessage.setMessageId(new Date().getTime());
					mediaContentFrame.setTag(pendingMessage);
					attachedMedia.put(R.id.videos_item, pendingMessage);
				}

				break;
			case 46:
				mediaItemView = createMediaItemView(R.id.audio_item, true);
				mediaContentFrame = (FrameLayout) findMediaChildView(R.id.audio_item, R.id.flMediaContent);
				progressBar = (ProgressBar) findMediaChildView(R.id.audio_item, R.id.progress);
				mediaDescView = (RobotoTextView) findMediaChildView(R.id.audio_item, R.id.tvMediaDesc);
				mediaImageView = (CirculImageView) findMediaChildView(R.id.audio_item, R.id.ivMediaImage);

				mediaContentFrame.setOnClickListener(this);

				if (!TextUtils.isEmpty(mediaName)) {
					// Audio messages carry a one-byte array rather than an empty one.
					byte[] audioContent = new byte[1];

					pendingMessage = new Message2(userId, 0,
							mediaType, mediaName, new Date(),
							0, 0L, audioContent,
							1, mediaPathFile.length(), "");

					pendingMessage.setMessageId(new Date().getTime());

					long duration = AppUtils.getMediaDuration(mediaPathFile.getPath());
					String fileDescription = AppUtils.formatDuration(duration);

					mediaDescView.setText(fileDescription);
					mediaContentFrame.setTag(pendingMessage);
					attachedMedia.put(R.id.audio_item, pendingMessage);
				}

				break;
			case 20:
				mediaItemView = createMediaItemView(
						R.id.contact_item, true);
				mediaContentFrame = (FrameLayout) findMediaChildView(
						R.id.contact_item, R.id.flMediaContent);
				progressBar = (ProgressBar) findMediaChildView(
						R.id.contact_item, R.id.progress);
				mediaDescView = (RobotoTextView) findMediaChildView(
						R.id.contact_item, R.id.tvMediaDesc);
				mediaImageView = (CirculImageView) findMediaChildView(
						R.id.contact_item, R.id.ivMediaImage);

				mediaContentFrame.setOnClickListener(this);

				if (!TextUtils.isEmpty(mediaName)) {

					pendingMessage = new Message2(userId, 0,
							mediaType, mediaName, new Date(),
							0, 0L, null,
							0, 0L, "");

					pendingMessage.setMessageId(new Date().getTime());

					mediaDescView.setText(AppUtils.extractMessagePreview(
							mediaName));
					mediaContentFrame.setTag(pendingMessage);
					attachedMedia.put(R.id.contact_item, pendingMessage);
				}

				break;
			case 7:
				mediaItemView = createMediaItemView(
						R.id.location_item, true);
				mediaContentFrame = (FrameLayout) findMediaChildView(
						R.id.location_item, R.id.flMediaContent);
				progressBar = (ProgressBar) findMediaChildView(
						R.id.location_item, R.id.progress);
				mediaDescView = (RobotoTextView) findMediaChildView(
						R.id.location_item, R.id.tvMediaDesc);
				mediaImageView = (CirculImageView) findMediaChildView(
						R.id.location_item, R.id.ivMediaImage);

				mediaContentFrame.setOnClickListener(this);

				// Only the latest request may fill in the location item.
				int requestNumber = ++locationRequestCount;

				// mediaName holds "lat,lon," plus an optional name, as built under request 105.
				// LocationUpdater fills the row later on the UI thread.
				new Thread(new LocationLoader(this, mediaName, requestNumber, mediaType)).start();

				break;
			default:
				// Any other type is ignored unless it equals android.R.id.home, which acts as
				// Back.
				if (mediaType == android.R.id.home) {
					onBackPressed();
				}
		}
	}

	/**
	 * Opens a dialog with no title. Set copies the picked time into chatTimeView and
	 * scheduledDate, Cancel leaves both unchanged, and Reset moves the picker to now.
	 */
	public final void showDateTimePicker() {
		final Dialog dialog = new Dialog(this);

		final View dateLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker picker = (DateTimePicker) dateLayout
				.findViewById(R.id.DateTimePicker);

		String _24HourSTR = Settings.System.getString(
				getContentResolver(),
				Settings.System.TIME_12_24);
		boolean _24HourModeBOO;

		// A missing system setting or "12" gives 12-hour mode; any other value gives 24-hour mode.
		if (_24HourSTR == null || _24HourSTR.equals("12")) {
			_24HourModeBOO = false;
		} else {
			_24HourModeBOO = true;
		}

		dateLayout.findViewById(R.id.SetDateTime).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Focus is cleared before reading, so a pending edit in a picker field is
						// committed.
						picker.clearFocus();
						picker.refreshPickers();

						chatTimeView.setText(dateFormat.format(picker.getDate()));

						scheduledDate = new Date(picker.getDateTimeMillis());

						dialog.dismiss();
					}
				});

		dateLayout.findViewById(R.id.CancelDialog).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		dateLayout.findViewById(R.id.ResetDateTime).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						picker.setToNow();
					}
				});

		picker.setIs24HourView(_24HourModeBOO);
		// Starts the hour field at the current hour of the day.
		picker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dateLayout);
		dialog.show();
	}

	/**
	 * Schedules only when scheduledDate lies after the current time; otherwise it sets emptyData,
	 * so the UI shows the empty-data toast and stores nothing. On success each message gets state
	 * "2", its timestamp from broadcastRecipients, its updated-at time from timedState, a
	 * created-at time taken from its id, and the scheduled date. It is then stored the same way as
	 * in the immediate path.
	 */
	public final void sendTimedMessages(final ArrayList messages) {
		progressDialog22 = ProgressDialog.show(context, null, getString(R.string.processing), true);

		new Thread(new Runnable() {
			public void run() {
				if (sendToAll) {
					sendMode = 1;
				} else {
					sendMode = 0;
				}

				// This won't attempt to send if the date is not valid.
				if (scheduledDate != null
						&& scheduledDate.getTime() > System.currentTimeMillis()) {
					sendSuccess = VivaAppManager.getInstance(context)
							.scheduleBulkMessages(scheduledDate, sendMode,
									selectedContacts, "", "", messages,
									timedState, broadcastRecipients, payloadData);
				} else {
					emptyData = true;
				}

				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();

						if (emptyData) {
							Toast.makeText(context,
									getString(R.string.messenger_emptydata),
									Toast.LENGTH_SHORT).show();
							emptyData = false;

							return;
						}

						if (sendSuccess) {
							// Shadows the recipientIds field.
							SimpleArrayMap recipientIds = (ArrayMap) broadcastRecipients.getValue();

							for (Iterator iter = messages.iterator(); iter
									.hasNext();) {
								Message2 message = (Message2) iter.next();

								message.setConversationId(-1L);
								message.setState("2");
								message.setTimestamp((Long) recipientIds.get(message
										.getMessageId()));
								message.setUpdatedAt(timedState.getNumber());
								// The message id was set from the clock when the message was
								// built, so this turns it back into that moment.
								message.setCreatedAt(new Date(message.getMessageId()));
								message.setScheduledDate(scheduledDate);

								int messageType = message.getType2();

								if (messageType == 5
										|| messageType == 16
										|| messageType == 46) {
									message.setVersion(2);
								}

								message.setDeliveryState(1);

								String subject = "";

								if (sendToAll) {
									subject = "-1";
								} else {
									Iterator cIter = selectedContacts.keySet()
											.iterator();

									while (cIter.hasNext()) {
										subject += ((Long) cIter.next())
												.longValue() + ",";
									}
								}

								message.setSubject(subject);

								VivaAppManager.getInstance(context)
										.insertMessage(message, sentState);

								if (message.getType2() == 7) {
									saveLocationImage(locationMap,
											sentState.getValue().toString());
								}

							}

							Toast.makeText(context, getString(R.string.messenger_timedmessagesent),
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(context, getString(R.string.messenger_timedmessageerrorsend),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Writes the bitmap as a full-quality JPEG named "LOC_" + imageName + ".JPEG" into the app's
	 * private directory named after the package. CompressFormat.toString gives the upper-case enum
	 * name, so imageName 57 becomes LOC_57.JPEG. Exceptions are printed or ignored, not rethrown.
	 */
	public void saveLocationImage(Bitmap finalBitmap, String imageName) {

		// getDir creates the directory if needed; concatenating with "" turns the File into its
		// path string.
		String file_path = getDir(getApplicationContext().getPackageName(), Context.MODE_PRIVATE) + "";

		Bitmap.CompressFormat dst = Bitmap.CompressFormat.JPEG;

		String fname = "LOC_" + imageName + "." + dst.toString();

		String filePath = file_path + "/" + fname;

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			finalBitmap.compress(dst, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts its work to the UI thread because it touches views. The picked file is reloaded,
	 * written at quality 100 to the path in the mediapath preference, added as a type 5 attachment
	 * by its file name, and then the source file is deleted. Any failure is printed and leaves the
	 * source file in place.
	 */
	@Override
	public void onPicked(final PickResult result) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();

				if (result != null) {
					String sourcePhotoPath = result.getFilePath();
					String destPhotoPath = prefs.getString("mediapath", "");
					File sourcePhotoFile = new File(sourcePhotoPath);

					try {
						SourcePhoto photo = new SourcePhoto();

						photo.setBitmap(ImageUtils.loadBitmap(sourcePhotoPath));
						photo.setPath(sourcePhotoPath);

						ImageUtils.saveSourcePhoto(photo, destPhotoPath,
								100, true);

						addMedia(new File(destPhotoPath).getName(), 5);

						sourcePhotoFile.delete();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Opens ShortenVideoActivity with a 38.1 MB size limit and both duration extras set to 0. The
	 * trimmed path returns under request 132; an empty path does nothing.
	 */
	public final void shortenVideo(String videoFilePath, boolean fromCamera) {

		if (!TextUtils.isEmpty(videoFilePath)) {

			Intent intent = new Intent(BroadcastActivity.this, ShortenVideoActivity.class);

			intent.putExtra("videoFilePath", videoFilePath);

			intent.putExtra("maxVideoSizeOnMB", 38.1f);

			intent.putExtra("maxVideoDurationOnSeconds", 0.0f);

			intent.putExtra("minVideoDurationOnSeconds", 0.0f);

			if (fromCamera) {

				// The fromCamera extra is added only when true.
				intent.putExtra("fromCamera", true);
			}

			startActivityForResult(intent, 132);

		}
	}

	/**
	 * Builds the contacts request with code 1014. When ensurePermissions returns false the picker
	 * opens directly; otherwise the 1014 result paths continue the flow.
	 */
	public final void attachContact() {
		permissionRequest = PermissionHelper.buildContactsRequest(
				this, R.string.permission_contacts_access_on_attaching_contact_request,
				1014);

		if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
			pickContact();
		}
	}

	/**
	 * Same scheme as attachContact, for location with code 1013.
	 */
	public final void attachLocation() {
		permissionRequest = PermissionHelper.buildLocationRequest(
				this, R.string.permission_location_access_on_attaching_location_request,
				1013);

		if (!PermissionsActivity.ensurePermissions(this, permissionRequest)) {
			pickLocation();
		}
	}

	/**
	 * On runtime-permission platforms, both the audio group and the microphone permissions are
	 * needed. When some are missing, the message names only the missing part: the microphone text
	 * when audio access is granted, the storage text when recording is, and the combined text
	 * otherwise. The request uses code 1012, and capture waits for its result.
	 */
	public final void attachAudio() {
		if (PermissionHelper.supportsRuntimePermissions()) {
			String[] permissions = AppUtils.concatArrays(new String[][] {
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.AUDIO),
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.MICROPHONE) });

			if (!PermissionHelper.isGrantedOrLegacy(this, permissions)) {
				String message = getString(R.string.permission_storage_mic_on_attaching_audio_request);

				if (PermissionHelper.canAccessAudio(this)) {
					message = getString(R.string.permission_mic_access_on_attaching_audio_request);
				} else if (PermissionHelper.canRecordAudio(this)) {
					message = getString(R.string.permission_storage_access_on_attaching_audio_request);
				}

				permissionRequest = new PermissionRequest(this);
				permissionRequest.setPermissions(permissions);
				permissionRequest.setMessage(message);
				permissionRequest.setRequestCode(1012);

				PermissionsActivity.ensurePermissions(this, permissionRequest);

				return;
			}
		}

		startAudioCapture();
	}

	/**
	 * Same scheme as attachAudio, using the image and camera permissions under code 1010.
	 */
	public final void attachImage() {
		if (PermissionHelper.supportsRuntimePermissions()) {
			String[] permissions = AppUtils.concatArrays(new String[][] {
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.IMAGES),
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.CAMERA) });

			if (!PermissionHelper.isGrantedOrLegacy(this, permissions)) {
				String message = getString(R.string.permission_storage_cam_on_attaching_photo_request);

				if (PermissionHelper.canAccessImages(this)) {
					message = getString(R.string.permission_cam_access_on_attaching_photo_request);
				} else if (PermissionHelper.canUseCamera(this)) {
					message = getString(R.string.permission_storage_access_on_attaching_photo_request);
				}

				permissionRequest = new PermissionRequest(this);
				permissionRequest.setPermissions(permissions);
				permissionRequest.setMessage(message);
				permissionRequest.setRequestCode(1010);

				PermissionsActivity.ensurePermissions(this, permissionRequest);

				return;
			}
		}

		startImageCapture();
	}

	/**
	 * Same scheme as attachAudio, using the video and camera permissions under code 1011.
	 */
	private void checkVideoPermissions() {
		if (PermissionHelper.supportsRuntimePermissions()) {
			String[] permissions = AppUtils.concatArrays(new String[][] {
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.VIDEO),
					PermissionHelper.getPermissionsFor(
							PermissionHelper.PermissionGroup.CAMERA) });

			if (!PermissionHelper.isGrantedOrLegacy(this, permissions)) {
				String message = getString(R.string.permission_storage_cam_on_attaching_video_request);

				if (PermissionHelper.canAccessVideo(this)) {
					message = getString(R.string.permission_cam_access_on_attaching_video_request);
				} else if (PermissionHelper.canUseCamera(this)) {
					message = getString(R.string.permission_storage_access_on_attaching_video_request);
				}

				permissionRequest = new PermissionRequest(this);
				permissionRequest.setPermissions(permissions);
				permissionRequest.setMessage(message);
				permissionRequest.setRequestCode(1011);

				PermissionsActivity.ensurePermissions(this, permissionRequest);

				return;
			}
		}

		startVideoCapture();
	}

	/**
	 * Dispatches results by request code. Media results are checked against the size limit and
	 * passed to addMedia, a contact pick goes on to VCardActivity, recorded or chosen videos go
	 * through shortenVideo, and the selection screen's result replaces the recipients. Codes 1010
	 * to 1014 return from the permissions screen. On any result other than RESULT_OK, image, video
	 * and audio capture can still start without camera or microphone when storage access alone is
	 * granted, and other codes dismiss the progress dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Even if the result code is RESULT_CANCELED, it's important to
		// verify the permission result.
		if (resultCode == RESULT_OK) {
			String mediaPathStr = prefs.getString("mediapath", "");

			switch (requestCode) {
				case 126: {
					File videoFile = new File(mediaPathStr);

					try {
						InputStream inStream = new BufferedInputStream(
								new FileInputStream(videoFile));

						// Rejects files over the configured maximum, using available() on a fresh
						// stream as the size. The toast divides by 1048576 to show whole
						// megabytes, so 20971520 bytes shows 20.
						if (inStream.available() > GiphyConfig.maxFileSize) {
							Toast.makeText(
									getApplicationContext(),
									getString(
											R.string.messenger_videolength,
											(int) (GiphyConfig.maxFileSize / 1048576L)),
									Toast.LENGTH_LONG).show();
						} else {
							addMedia(videoFile.getName(), 16);
						}

						try {
							inStream.close();
						} catch (IOException ex) {
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
				// Audio arrives either as a content URI or as a path extra. The URI's file is
				// copied into the mediapath file unless it already is that file, and the mediapath
				// file is added; a path extra is used in place.
				case 109:
					if (result != null && result.getData() != null) {
						Uri uri = result.getData();

						String path = ImageUtils.getDataColumnPath(this, uri)
								.getPath();

						if (!TextUtils.equals(mediaPathStr, path)) {
							FileChannel src;
							FileInputStream inStream = null;
							FileOutputStream outStream = null;

							try {
								inStream = new FileInputStream(
										path);

								src = inStream.getChannel();
								outStream = new FileOutputStream(
										mediaPathStr);
								FileChannel dst = outStream.getChannel();

								// Copies the whole source channel into the destination in one
								// transfer.
								src.transferTo(0, src.size(), dst);
								src.close();
								inStream.close();

								if (dst != null) {
									dst.close();
									outStream.flush();
									outStream.close();
								}

							} catch (IOException e) {
								AppUtils.closeQuietly(inStream);
								AppUtils.closeQuietly(outStream);
								Toast.makeText(this, getString(R.string.messenger_filecorrupted),
										Toast.LENGTH_SHORT).show();
								// On a copy failure both streams are closed, a toast is shown and
								// the audio is not added.
								break;
							}
						}

						File audioFile = new File(mediaPathStr);

						try {
							FileInputStream inStream = new FileInputStream(
									audioFile);
							InputStream bufInStream = new BufferedInputStream(
									inStream);

							if (bufInStream.available() > GiphyConfig.maxFileSize) {
								Toast.makeText(
										getApplicationContext(),
										getString(
												R.string.messenger_audiolength,
												(int) (GiphyConfig.maxFileSize / 1048576L)),
										Toast.LENGTH_LONG).show();
							} else {
								addMedia(audioFile.getName(), 46);
							}

							try {
								bufInStream.close();
								inStream.close();
							} catch (IOException ex) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (result != null && result.getStringExtra("path") != null) {
						String audioPath = result.getStringExtra("path");

						File audioFile = new File(audioPath);

						try {
							FileInputStream inStream = new FileInputStream(audioFile);
							InputStream bufInStream = new BufferedInputStream(inStream);

							if (bufInStream.available() > GiphyConfig.maxFileSize) {
								Toast.makeText(
										getApplicationContext(),
										getString(
												R.string.messenger_audiolength,
												(int) (GiphyConfig.maxFileSize / 1048576L)),
										Toast.LENGTH_LONG).show();
							} else {
								addMedia(audioFile.getName(), 46);
							}

							try {
								bufInStream.close();
								inStream.close();
							} catch (IOException ex) {
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;

				// Builds "lat,lon," followed by the name when one is given, for example
				// "40.4,-3.7,Plaza". Missing coordinates default to 0.0.
				case 105: {
					StringBuilder mediaName = new StringBuilder();

					mediaName.append(result.getDoubleExtra("lat", 0.0d))
							.append(",")
							.append(result.getDoubleExtra("lon", 0.0d))
							.append(",");

					if (!TextUtils.isEmpty(result.getStringExtra("name"))) {
						mediaName.append(result.getStringExtra("name"));
					}

					addMedia(mediaName.toString(), 7);

					break;
				}

				// Reads the contact id from the first row, builds its vCard and opens
				// VCardActivity in send mode; the vCard returns under request 114. An empty cursor
				// skips the vCard screen.
				case 113: {
					Uri uri = result.getData();

					Cursor cursor = getContentResolver().query(uri, null, null, null, null);

					if (cursor.moveToFirst()) {
						long contactId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
						String vCard = ContactSyncUtils.readVCard(this, contactId);
						Bundle b = new Bundle();

						b.putString("VCard", vCard);
						b.putString("type", "Send");

						final Intent vCardIntent = new Intent(this, VCardActivity.class);

						vCardIntent.putExtras(b);

						startActivityForResult(vCardIntent, 114);

					}

					cursor.close();

					break;
				}
				case 114:
					// The VCard extra becomes the body of a type 20 attachment.
					addMedia(result.getStringExtra("VCard"), 20);

					break;
				case 291:
				case 293:
					// Both picker codes go back to the MediaPicker created in startImageCapture.
					mediaPicker.handleResult(requestCode, result);
					break;

				case 132:
					// The trimmed video path from ShortenVideoActivity; only its file name is
					// passed on.
					if (result.hasExtra("videoFilePath")) {
						String videoFilePath = result.getStringExtra("videoFilePath");

						if (!TextUtils.isEmpty(videoFilePath))
						{
							File videoFile = new File(videoFilePath);

							addMedia(videoFile.getName(), 16);
						}

					}

					break;
				case 108:

					// A path extra means a camera recording; otherwise the data URI is resolved to
					// a file path. Either way the video goes through shortenVideo, with fromCamera
					// matching the branch taken.
					if (result != null && result.getStringExtra("path") != null) {

						try {

							String videoFilePath = result.getStringExtra("path");

							shortenVideo(videoFilePath, true);

						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					else if (result != null && ImageUtils.getFilePathFromUri(this, result.getData()) != null) {

						try {

							String videoFilePath = ImageUtils.getFilePathFromUri(this, result.getData()).getPath();

							shortenVideo(videoFilePath, false);

						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}

					break;

				case 106:
					// The assignment inside the condition sets sendToAll from the ToAll extra.
					// When it is true, recipients become an empty map, so loadContacts lists and
					// fills in every valid contact.
					if (sendToAll = result.getBooleanExtra("ToAll", false)) {
						selectedContacts = new HashMap();
					} else {
						selectedContacts = (HashMap) result.getSerializableExtra("map");
					}

					// A missing map extra counts as no selection, which also makes loadContacts
					// list every valid contact.
					if (selectedContacts == null) {
						selectedContacts = new HashMap();
					}

					loadContacts(selectedContacts);

					break;

				case 1010:
				case 1011:
				case 1012:
				case 1013:
				case 1014:
					// Back from the permissions screen, the last request built is made unless
					// that screen was in settings mode.
					if (!PermissionsActivity.isSettingsMode(result)) {
						PermissionHelper.requestPermissions(this, permissionRequest);
					}

					break;
			}

		} else { // RESULT_CANCELED or another code has been sent back.
			// A permission screen that returns without RESULT_OK still lets capture go ahead
			// without camera or microphone if storage access was granted.
			switch (requestCode) {
				case 1010:
					if (PermissionHelper.canAccessImages(this)) {
						startImageCapture(false);
					}

					break;

				case 1011:
					if (PermissionHelper.canAccessVideo(this)) {
						startVideoCapture(false);
					}

					break;
				case 1012:
					if (PermissionHelper.canAccessAudio(this)) {
						startAudioCapture(false);
					}

					break;
				default:
					dismissProgressDialog();

					break;
			}
		}
	}

	/**
	 * Handles taps on attachment rows, whose content frame carries the pending Message2 as its
	 * tag; an untagged frame, such as a row with an empty name, does nothing. Photo, video and
	 * audio paths are first scanned into the media store, so a content URI can be opened in a
	 * viewer. A location opens a map at the first two comma fields, and a contact reopens
	 * VCardActivity in view mode.
	 */
	@Override
	public void onClick(View view) {
		if (view.getTag() == null) {
			return;
		}

		Message2 message = (Message2) view.getTag();

		switch (message.getType2()) {
			case 5: {
				String path = message.getBody();

				// Bare file names are resolved to the local media folder.
				if (!path.contains("/mnt/") && !path.contains("/storage/")) {
					// If resolution fails, the bare name is kept.
					try {
						path = VivaAppManager.getInstance(context).getPathForType(path, 5);
					} catch (IOException e) {
					}
				}

				try {
					MediaScannerConnection.scanFile(context, new String[] { path }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String scannedPath, Uri uri) {
									startActivity(IntentFactory.createViewImageIntent(context, uri, ""));
								}
							});
				} catch (Exception e) {
					Toast.makeText(context, getString(R.string.messenger_filecorrupted),
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			case 7: {
				String[] coordinates = message.getBody().split(",");
				String label = getString(R.string.messenger_mylocation);

				// The body is "lat,lon,name", so the first two fields are the coordinates.
				startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(coordinates[0]),
						Double.parseDouble(coordinates[1]), label));

				break;
			}
			case 16: {
				String path = message.getBody();

				if (!path.contains("/mnt/") && !path.contains("/storage/")) {
					try {
						path = VivaAppManager.getInstance(context).getPathForType(path, 16);
					} catch (IOException e) {
					}
				}

				MediaScannerConnection.scanFile(context, new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String scannedPath, Uri uri) {
								startActivity(IntentFactory.createViewVideoIntent(context, uri, ""));
							}
						});

				break;
			}
			case 20: {
				Bundle b = new Bundle();

				b.putString("type", "View");
				b.putString("VCard", message.getBody());

				Intent vCardIntent = new Intent(context, VCardActivity.class);

				vCardIntent.putExtras(b);

				startActivity(vCardIntent);

				break;
			}
			case 46: {
				String path = message.getBody();

				if (!path.contains("/mnt/") && !path.contains("/storage/")) {
					try {
						path = VivaAppManager.getInstance(context).getPathForType(path, 46);
					} catch (IOException e) {
					}
				}

				MediaScannerConnection.scanFile(context, new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String scannedPath, Uri uri) {
								startActivity(IntentFactory.createViewAudioIntent(context, uri, ""));
							}
						});

				break;
			}
		}
	}

	/**
	 * Wraps the selected kind in a runnable. If that kind is already attached, a confirmation
	 * dialog runs it only on Continue; otherwise it runs at once. The item is always reported as
	 * handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		hideKeyboard();

		final int itemId = item.getItemId();
		final Runnable handler = new Runnable() {
			public void run() {
				handleContextItem(itemId);
			}
		};

		// Replacing an already attached item of the same kind needs confirmation.
		if (attachedMedia.containsKey(itemId)) {
			// Picks the kind's label for the dialog text, falling back to the generic file label
			// for unknown ids.
			String mediaName = itemId == R.id.pictures_item
					? getString(R.string.messenger_image)
					: itemId == R.id.videos_item
							? getString(R.string.messenger_video)
							: itemId == R.id.audio_item
									? getString(R.string.messenger_audio)
									: itemId == R.id.location_item
											? getString(R.string.messenger_location)
											: itemId == R.id.contact_item
													? getString(R.string.messenger_contact)
													: getString(R.string.messenger_file);

			mediaName = mediaName.toLowerCase();

			String title = getString(R.string.title_replace_x, mediaName);
			String msg = getString(R.string.msg_replace_x_file_in_broadcast,
					mediaName);
			String okStr = getString(R.string.menu_continue);
			String cancelStr = getString(R.string.cancel);

			AppUtils.showConfirmDialogWithLabels(context, title, msg, okStr, cancelStr,
					new ConfirmCallback() {
						public void onConfirm() {
							handler.run();
						}

						public void onCancel() {
						}
					});

			return true;
		}

		handler.run();

		return true;
	}

	/**
	 * Continues the attach flows after the system permission dialog. Contacts and location need
	 * only the first result granted; otherwise, when the rationale check passes, the permissions
	 * screen opens in settings mode. For image, video and audio, all granted starts capture. If
	 * getDeniedPermissions reports any, a new request for just those opens the settings screen; if
	 * it reports none but storage access exists, capture starts without camera or microphone.
	 * Other codes go to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String permissions[], int[] grantResults) {

		switch (requestCode) {
			case 1014:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pickContact();
				} else if (PermissionHelper.shouldShowRationale(this, permissions,
											permissionRequest)) {
					PermissionsActivity.startPermissionRequestWithSettings(this,
							permissionRequest, true);
				}

				break;
			case 1013:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pickLocation();
				} else if (PermissionHelper.shouldShowRationale(this, permissions,
											permissionRequest)) {
					PermissionsActivity.startPermissionRequestWithSettings(this,
							permissionRequest, true);
				}

				break;
			case 1010:
				if (PermissionHelper.allGranted(grantResults)) {
					startImageCapture();
				} else {
					// Verify if at least one of the not granted
					// permissions was manually denied.
					String[] deniedPermissions =
							PermissionHelper.getDeniedPermissions(this, permissions,
									grantResults, permissionRequest);

					if (deniedPermissions.length > 0) {
						String message = getString(
								R.string.permission_storage_cam_on_attaching_photo_request);

						// With a single denial, a match with permissions[0] picks the storage text
						// and anything else the camera text; two or more denials keep the combined
						// text.
						if (deniedPermissions.length == 1) {
							String mineType = deniedPermissions[0].equals(permissions[0])
									? getString(R.string.permission_storage_access_on_attaching_photo_request)
									: getString(R.string.permission_cam_access_on_attaching_photo_request);

							message = mineType;
						}

						PermissionRequest request = new PermissionRequest(this);
						request.setPermissions(deniedPermissions);
						request.setMessage(message);
						request.setRequestCode(1010);
						PermissionsActivity.startPermissionRequestWithSettings(this,
								request, true);
					} else if (PermissionHelper.canAccessImages(this)) {
						startImageCapture(false);
					}
				}

				break;

			case 1011:
				if (PermissionHelper.allGranted(grantResults)) {
					startVideoCapture();
				} else {
					// Verify if at least one of the not granted
					// permissions was manually denied.
					String[] deniedPermissions =
							PermissionHelper.getDeniedPermissions(this, permissions,
									grantResults, permissionRequest);

					if (deniedPermissions.length > 0) {
						String message = getString(
								R.string.permission_storage_cam_on_attaching_video_request);

						if (deniedPermissions.length == 1) {
							String mineType = deniedPermissions[0].equals(permissions[0])
									? getString(R.string.permission_storage_access_on_attaching_video_request)
									: getString(R.string.permission_cam_access_on_attaching_video_request);

							message = mineType;
						}

						PermissionRequest request = new PermissionRequest(this);
						request.setPermissions(deniedPermissions);
						request.setMessage(message);
						request.setRequestCode(1011);
						PermissionsActivity.startPermissionRequestWithSettings(this,
								request, true);
					} else if (PermissionHelper.canAccessVideo(this)) {
						startVideoCapture(false);
					}
				}

				break;

			case 1012:
				if (PermissionHelper.allGranted(grantResults)) {
					startAudioCapture();
				} else {
					// Verify if at least one of the not granted
					// permissions was manually denied.
					String[] deniedPermissions =
							PermissionHelper.getDeniedPermissions(this, permissions,
									grantResults, permissionRequest);

					if (deniedPermissions.length > 0) {
						String message = getString(
								R.string.permission_storage_mic_on_attaching_audio_request);

						if (deniedPermissions.length == 1) {
							String mineType = deniedPermissions[0].equals(permissions[0])
									? getString(R.string.permission_storage_access_on_attaching_audio_request)
									: getString(R.string.permission_mic_access_on_attaching_audio_request);

							message = mineType;
						}

						PermissionRequest request = new PermissionRequest(this);
						request.setPermissions(deniedPermissions);
						request.setMessage(message);
						request.setRequestCode(1012);
						PermissionsActivity.startPermissionRequestWithSettings(this,
								request, true);
					} else if (PermissionHelper.canAccessAudio(this)) {
						startAudioCapture(false);
					}
				}

				break;

			default:
				super.onRequestPermissionsResult(requestCode,
						permissions, grantResults);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Sets up the views, the adapter and the listeners. selectedContacts starts empty, and the
	 * ProgramedChat extra sets timedChat, shows the date row and picks the title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_view_new);

		// The US locale keeps month names and AM/PM markers in English.
		dateFormat = new SimpleDateFormat("dd MMM yyyy   hh:mm aa", Locale.US);

		context = this;
		userId = UserSession.getUserId(this);
		serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		addRecipientButton = (Button) findViewById(R.id.ibAddRecipient);
		recipientsList = (RecyclerView) findViewById(R.id.rvRecipients);
		toAllContactsView = (RobotoTextView) findViewById(R.id.tvToAllContacts);
		messageInput = (CustomEditText) findViewById(R.id.etBroadcastText);
		addMediaButton = (Button) findViewById(R.id.ibAddMedia);
		mediaContainer = (LinearLayout) findViewById(R.id.llMediaContainer);
		mediaDivider = findViewById(R.id.mediaDivider);
		chatTimeLayout = (LinearLayout) findViewById(R.id.llChatTime);
		setChatTimeButton = (Button) findViewById(R.id.ibSetChatTime);
		chatTimeView = (RobotoTextView) findViewById(R.id.tvChatTime);

		contactsAdapter = new ContactsAdapter(this);

		recipientsList.setAdapter(contactsAdapter);
		messageInput.setMovementMethod(new ScrollingMovementMethod());

		if (selectedContacts == null) {
			selectedContacts = new HashMap();
		}

		// The assignment inside the condition sets timedChat.
		if (timedChat = getIntent().getBooleanExtra("ProgramedChat", false)) {
			mediaDivider.setVisibility(View.VISIBLE);
			chatTimeLayout.setVisibility(View.VISIBLE);

			setChatTimeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDateTimePicker();
				}
			});

			getSupportActionBar().setTitle(R.string.menu_timedchat);
		} else {
			getSupportActionBar().setTitle(R.string.menu_broadcast);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		// The current adapter selection goes along as JSON under jsonMap, and the result returns
		// under request 106.
		addRecipientButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent chatsListIntent = new Intent(context,
					 BroadcastContactsSelectionActivity.class);

				if (timedChat) {
					chatsListIntent.putExtra("ProgramedChat", true);
				}

				chatsListIntent.putExtra("Broadcast", true);

				chatsListIntent.putExtra("jsonMap", AppUtils
										.toJson(getContactsSelection()));

				startActivityForResult(chatsListIntent, 106);
			}
		});

		// Tapping a recipient row removes it from both selectedContacts and the list.
		contactsAdapter.setItemListener(new RowClickListener() {
			public void onRowClick(View view, int position) {
				ContactInfo2 contact = contactsAdapter.getItem(position);

				selectedContacts.remove(contact.getId());

				contactsAdapter.removeItem(position);
			}
		});
		
		// The add-media button opens its context menu on an ordinary click, not only on a long
		// press.
		registerForContextMenu(addMediaButton);

		addMediaButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				openContextMenu(view);
			}
		});
	}

	/**
	 * These ids match the keys used in attachedMedia and the tags on the media rows.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);

		menu.add(0, R.id.pictures_item, 0, R.string.messenger_photo);

		menu.add(0, R.id.videos_item, 1, R.string.messenger_video);

		menu.add(0, R.id.audio_item, 2, R.string.messenger_audio);

		menu.add(0, R.id.location_item, 3, R.string.messenger_location);

		menu.add(0, R.id.contact_item, 4, R.string.messenger_contact);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem mItem;

		mItem = menu.add(0, R.id.send, 1, getString(R.string.send));
		MenuItemCompat.setShowAsAction(mItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Cancels a running upload; the task's progress callback then cancels the HTTP call at its
	 * next report.
	 */
	@Override
	public void onDestroy() {
		if (uploadTask != null && !uploadTask.isCancelled()) {
			uploadTask.cancel(true);
		}

		super.onDestroy();
	}

	/**
	 * A picker failure only closes any open progress dialog.
	 */
	@Override
	public void onError(String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		hideKeyboard();

		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();

				break;
			}
			case R.id.send:
				// Sending requires at least one entry in selectedContacts; the argument 1 is that
				// minimum, shown in the error text.
				if (selectedContacts.size() >= 1) {
					sendMessage();
				} else {
					String msg = getString(R.string.messenger_selectcontacterror, 1);

					Toast.makeText(QuadatroApplication.getInstance(), msg,
							Toast.LENGTH_LONG).show();
				}

				break;

		}

		return true;
	}

	/**
	 * Falls back to an empty map before the adapter exists.
	 */
	public LinkedHashMap getContactsSelection() {
		return contactsAdapter == null ? new LinkedHashMap() : contactsAdapter.getStatusMap();
	}
	
	/**
	 * Builds an OR selection of _id equalities, so keys 3 and 8 give "_id = 3 OR _id = 8"; an
	 * empty map uses the valid-contacts selection instead. Rows sorted by upper-cased display name
	 * become ContactInfo2 items for the adapter. When the map was empty it is filled in place with
	 * every loaded id mapped to "T" or "F", so the caller's map changes.
	 */
	public void loadContacts(HashMap contactsMap) {
		StringBuilder selection = new StringBuilder();

		Iterator iter = contactsMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			if (!selection.toString().equals("")) {
				selection.append(" OR ");
			}

			selection.append(BaseColumns._ID);
			selection.append(" = ");
			selection.append(entry.getKey());
		}

		// With no recipients chosen, all valid contacts are loaded.
		if (TextUtils.isEmpty(selection)) {
			selection.append(ContactSyncUtils.buildValidContactsSelection());
		}

		String strSelection = selection.toString();

		Cursor contactCursor = ChatRepository.queryAccounts(this, CONTACT_PROJECTION,
				strSelection, null, "UPPER(display_name) ASC");

		ContactInfo2 contact;
		ArrayList contacts = new ArrayList();

		while (contactCursor.moveToNext()) {
			contact = new ContactInfo2();

			contact.setNumber(contactCursor.getString(0));
			contact.setId(contactCursor.getLong(2));
			contact.setSortKey(contactCursor.getString(3));
			contact.setName(contactCursor.getString(1));
			contact.thumbKey = contactCursor.getString(6);
			// An isgroup value of "T" becomes the favorite flag.
			contact.setFavorite(TextUtils.equals(contactCursor.getString(7), "T") ? true : false);

			contacts.add(contact);
		}

		contactCursor.close();

		if (contactsMap.isEmpty() && !contacts.isEmpty()) {
			Iterator cIter = contacts.iterator();

			while (cIter.hasNext()) {
				contact = (ContactInfo2) cIter.next();

				contactsMap.put(contact.getId(), contact.isFavorite() ? "T" : "F");
			}
		}

		contactsAdapter.setItems(contacts);
	}

}
