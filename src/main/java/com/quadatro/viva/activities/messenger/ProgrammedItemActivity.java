/*
 * Shows one scheduled ("programmed") or broadcast chat item, picked by a schedule id passed in the
 * intent. onCreate queries every chat row with that schedule id. The first row fills the shared
 * header: date, delivery status and recipients, which are either "all" or a contact list. Each row
 * then adds either the text or one media tile to a horizontal strip. The status row and every tile
 * carry a ChatMessage tag that onClick reads, either to open message details or to resolve the
 * media file, run a media scan and launch a viewer. The recipient list is backed by the inner
 * ContactsAdapter, whose cursor onDestroy releases.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.cursoradapter.widget.CursorAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Viewer for a programmed or broadcast chat item of a single schedule ID.
 */
public class ProgrammedItemActivity extends BaseActivity implements View.OnClickListener{
	
	public ListView broadcastList;
    public TextView statusView,broadcastToAllView,timeView,timeAtLabel,dateView,textView;
    public LinearLayout  mediaContainer;
    public HorizontalScrollView mediaScroll;
    public FrameLayout mediaFrame;
    /**
     * scheduleId comes from the "scheduleID" extra and is 0 when that extra is absent. clientId is
     * the session client id, which goes into the contact photo URLs.
     */
    public long scheduleId, clientId;
    public boolean isProgrammed;
    public View mediaView;
    public CirculImageView mediaImage;
    public RobotoTextView mediaDescription;
    public Context context;
    /**
     * The pattern gives a day, an abbreviated month, a two-digit year, three spaces, then a
     * 12-hour time with an AM/PM marker. Locale.US keeps the month names and the marker in English
     * on every device.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy   hh:mm a", Locale.US);
    public ContactsAdapter contactsAdapter;
    public VivaAppManager quadatroManager;

	/**
	 * Static accessor used by ContactsAdapter.bindView when it builds photo URLs.
	 */
	public static long getClientId(ProgrammedItemActivity activity) {
		return activity.clientId;
	}

	/**
	 * Static accessor used by the media-scan callbacks, where a bare `this` would refer to the
	 * anonymous listener.
	 */
	public static Context getContext(ProgrammedItemActivity activity) {
		return activity.context;
	}
	
	/**
	 * The activity is populated in a single pass: all of the query work and view building happens
	 * here, and nothing is reloaded later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programmed_item_view);
		context = this;
		quadatroManager = VivaAppManager.getInstance(this);
		 // Without the extra, the screen runs in broadcast mode. This flag picks the title, the
		 // "at" label and which timestamp column is shown.
		 isProgrammed = getIntent().getBooleanExtra("isProgramedChat", false);
	 	 if (getSupportActionBar()!=null) {
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		    if (isProgrammed) {
		    	 getSupportActionBar().setTitle(R.string.menu_timedchat);
		     } else {
		    	 getSupportActionBar().setTitle(R.string.menu_broadcast);
		     }
		 }
		clientId = UserSession.getClientId(this);
		dateView = (TextView) findViewById(R.id.tv_date);
		textView = (TextView) findViewById(R.id.tv_text);
		broadcastToAllView = (TextView) findViewById(R.id.broadcast_toall);
		mediaScroll = (HorizontalScrollView) findViewById(R.id.hsvMediaContainer);
		mediaContainer = (LinearLayout) findViewById(R.id.llMediaContainer);
		timeAtLabel = (TextView) findViewById(R.id.tv_timeat);
		timeView = (TextView) findViewById(R.id.tv_time);
		statusView = (TextView) findViewById(R.id.tv_status);
		broadcastList = (ListView) findViewById(R.id.broadcast_list);
		RelativeLayout lyStatus = (RelativeLayout) findViewById(R.id.ly_status);
		lyStatus.setOnClickListener(this);
		scheduleId = getIntent().getLongExtra("scheduleID", 0);
		
		
		if (isProgrammed) {
			timeAtLabel.setText(R.string.programmed_at);
		} else {
			timeAtLabel.setText(R.string.broadcast_at);
		}
		
		// The selection is built by string concatenation with no selection arguments. Because
		// scheduleId is a long, the clause is always `schedule_id = <number>`.
		String chatSelection = "schedule_id = "
				+ scheduleId; 
		Cursor cursor = getContentResolver().query(
				ChatsContentProvider.CONTENT_URI, null,
				chatSelection, null, null);
		
		// A null cursor skips every row. The strip then has no children and is hidden at the end
		// of this method.
		if (cursor != null) {
			// An empty value marks the first row. Once the id list is stored here, the header
			// block no longer runs for later rows.
			String userNameIds = "";
			while (cursor.moveToNext()) {
				// the shared header is filled from the first row only
				if (TextUtils.isEmpty(userNameIds)) {
					// The column named broadcast_ids holds the recipient ids, even though the
					// local variable is named sentAt.
					String sentAt = cursor.getString(cursor.getColumnIndex("broadcast_ids"));
					String chatTime = "";
					long time;
					if(isProgrammed) {
						 time = cursor.getLong(cursor.getColumnIndex("schedule_date"));
					} else {
						 time = cursor.getLong(cursor.getColumnIndex("device_time_stamp"));
					}
					chatTime = dateFormat.format(new Date(time));
					dateView.setText(chatTime);
					timeView.setText(chatTime);
					
					String ids;
					// A null or empty id list becomes the sentinel "-1", which is tested below to
					// show "broadcast to all" instead of a list.
					if (sentAt==null ||TextUtils.isEmpty(sentAt)) {
						ids = "-1";
					} else {
						ids = sentAt;
					}
					// Example: "12;34;" becomes "12,34,", then the trailing comma is cut, leaving
					// "12,34". That yields the selection `_id  IN (12,34)`. Only one trailing
					// comma is removed.
					if (ids.contains(";")) {
						ids = ids.replaceAll(";", ",");
					}
					String lastChar = ids.substring(ids.length() - 1);
					if (lastChar.equals(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
					userNameIds = ids;
				//get broadcast to list
					if (ids.equals("-1")) {
						
						broadcastToAllView.setVisibility(View.VISIBLE);
				
					} else {
						final String selectIds = "_id  IN (" + ids + ")";
						// The cursor goes to the adapter and is closed through changeCursor(null)
						// in onDestroy. Flag value 2 is
						// CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
						final Cursor mCursor = ChatRepository.queryAccounts(this, ContactSyncUtils.contactColumns, selectIds, null, null);
						contactsAdapter = new ContactsAdapter(mCursor, 2);
						broadcastList.setAdapter(contactsAdapter);
					}
					
					// The header status maps 1 to sent, 2 to delivered and 3 to read. Any other
					// code is also shown as sent.
					int status = cursor.getInt(cursor.getColumnIndex("message_status"));
					
					switch(status){
					case 1:
						statusView.setText(R.string.sent);
						break;
					case 2:
						statusView.setText(R.string.status_delivered);
						break;
					case 3:
						statusView.setText(R.string.status_read);
						break;
					default:
						statusView.setText(R.string.sent);
						break;
										
					}
					
				
				}
				
				// The per-row part runs for every row, including the first one.
				int type = cursor.getInt(cursor
						.getColumnIndex("message_type"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				
				long row = cursor.getLong(cursor
						.getColumnIndex("_id"));
				
				int status = cursor.getInt(cursor
						.getColumnIndex("message_status"));
				ChatMessage cm = new ChatMessage();
				cm.setId(row);
				cm.setMessage(message);
				cm.setType(type);
				cm.setStatus(status);
				// The tag is overwritten on each row, so tapping the status row opens details for
				// the last row read.
				lyStatus.setTag(cm);
					
				// The cache file path is computed for every type, but it is only used for pictures
				// and videos.
				File imgCachePath = AppUtils.getImageFileForCache(this, message, type);
				int thumbSize = BitmapUtils.getThumbnailSize(this);
				Bitmap realImage, img;
				// Reset on each row so that a text row or an unknown type does not reuse the
				// previous row's tile. Such rows skip the second switch through the continue
				// below.
				mediaView = null;
				// Each media type gets its own tile. A text row only fills the shared textView, so
				// with several text rows the last one is the one shown.
				switch (type) {

				case 5: // picture
					mediaView = addMediaView(R.id.pictures_item);
					break;
				case 6: // audio
					mediaView = addMediaView(R.id.audio_item);
					break;
				case 46: // recorded audio
					mediaView = addMediaView(R.id.audio_item);
					break;
				case 16: // video
					mediaView = addMediaView(R.id.videos_item);
					break;
				case 20: // contact card
					mediaView = addMediaView(R.id.contact_item);
					break;
				case 2: // text
					textView.setVisibility(View.VISIBLE);
					textView.setText(message);
					break;
				case 7: // location
					mediaView = addMediaView(R.id.location_item);
					break;
					
				
					
				}	
				
				if (mediaView==null) {
					continue;
				}
				
				// These lookups target the tile just appended, and the fields are overwritten on
				// every media row.
				mediaFrame = (FrameLayout) mediaView.findViewById(R.id.flMediaContent);
				mediaImage = (CirculImageView) mediaView.findViewById(R.id.ivMediaImage);
				mediaDescription = (RobotoTextView) mediaView.findViewById(R.id.tvMediaDesc);
				switch (type) {

				
				case 6:
					mediaDescription.setText(AppUtils.formatDuration(AppUtils
							.getMediaDuration(message)));
					mediaFrame.setTag(cm);
					mediaFrame.setOnClickListener(this);
					break;
				case 46:
					mediaDescription.setText(AppUtils.formatDuration(AppUtils
							.getMediaDuration(message)));
					mediaFrame.setTag(cm);
					mediaFrame.setOnClickListener(this);
					break;
				case 5:
				case 16:
					// Thumbnail fallback: first the cached file, then the holder_thumb drawable.
					// Only if both decodes return null is the app icon used unscaled. A decoded
					// image is scaled to a thumbSize × thumbSize square.
					realImage = BitmapUtils.decodeSampledFile(imgCachePath);
					if ( realImage == null) {
						realImage = BitmapFactory.decodeResource(getResources(), R.drawable.holder_thumb);
						}
					if ( realImage != null) {
						img = BitmapUtils.scaleBitmap(realImage, thumbSize, thumbSize);
						AppUtils.recycleIfDifferent(realImage, img);
					} else {
						img = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					}
					if (img != null)
						mediaImage.setImageBitmap(img);
					mediaFrame.setTag(cm);
					mediaFrame.setOnClickListener(this);
					break;
				case 20:
					
					mediaImage.setVisibility(View.GONE);
					mediaDescription.setVisibility(View.VISIBLE);
					mediaDescription.setText(AppUtils.extractMessagePreview(message));
					mediaFrame.setTag(cm);
					mediaFrame.setOnClickListener(this);
					break;		
				case 7:
					// The location thumbnail is read from the app's private directory named after
					// the package. For row 42 the file is `.../LOC_42.JPEG`, because the enum's
					// toString gives "JPEG".
					String rootDir = getApplicationContext().getPackageName();
					String storageDir = getDir(rootDir, MODE_PRIVATE) + "";
					String fileLoc = storageDir + "/" + "LOC_" + row + "."
							+ Bitmap.CompressFormat.JPEG.toString();
					ImageLoaderHolder.getInstance().load(new File(fileLoc)).placeholder(R.drawable.location_thumb).into(mediaImage);
					mediaFrame.setTag(cm);
					mediaFrame.setOnClickListener(this);
					break;
				
				
				}
				
			
			}

			
			cursor.close();
		}
		
		
		// The strip is hidden when no row produced a media tile.
		if (mediaContainer.getChildCount()==0) {
			mediaScroll.setVisibility(View.GONE);
		}	
		
	}
	
	/**
	 * The argument is a tile-kind view id, not a message type, and it is also stored as the tile's
	 * tag. The first switch shows either the image or the description; the second picks the small
	 * kind icon. Because the tile is inflated with attachToRoot false, it gets the container's
	 * layout params; it is then appended, so tiles appear in cursor order.
	 */
	public final View addMediaView(int type) {
		View child = getLayoutInflater().inflate(R.layout.programmed_media_item_layout, mediaContainer, false);
		child.setTag(type);
		CirculImageView img = (CirculImageView) child.findViewById(R.id.ivMediaImage);
		RobotoTextView txt = (RobotoTextView) child.findViewById(R.id.tvMediaDesc);
		ImageView logo = (ImageView) child.findViewById(R.id.ivMediaLogo);
		
		switch (type) {

		case R.id.pictures_item:
		case R.id.videos_item:
		case R.id.location_item:
			img.setVisibility(View.VISIBLE);
			txt.setVisibility(View.GONE);
			break;
			
		case R.id.audio_item:
		case R.id.contact_item:
			img.setVisibility(View.GONE);
			txt.setVisibility(View.VISIBLE);
			break;			
		
		}
		
		switch (type) {

		case R.id.pictures_item:
			logo.setImageResource(R.drawable.ic_photo_mini);
			break;
		case R.id.videos_item:
			logo.setImageResource(R.drawable.ic_video_mini);
			break;
		case R.id.audio_item:
			logo.setImageResource(R.drawable.ic_mic_mini);
			break;
		case R.id.contact_item:
			logo.setImageResource(R.drawable.ic_contact_mini);
			break;
		case R.id.location_item:
			logo.setImageResource(R.drawable.ic_location_mini);
			break;
		
		}
		mediaContainer.addView(child);
		return child;
		
	}
	
	/**
	 * There are two click sources. The status row opens MessageDetailsActivity with the tagged row
	 * id. Media frames resolve the file path and open a viewer that matches the tagged message
	 * type.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId()==R.id.ly_status) {
			ChatMessage cm = (ChatMessage) v.getTag();
			// The tag stays null when the query returned no rows, so a tap then does nothing.
			if (cm == null) {
				return;
			}
			intent = new Intent(this,
					MessageDetailsActivity.class);
			intent.putExtra("_id",
					cm.getId());
			this.startActivity(intent);
		
		} else {
			ChatMessage cm = (ChatMessage) v.getTag();
			
			String resultMessage = cm.getMessage();
			
			// A message that does not contain the external storage root is treated as a stored
			// name and resolved with getPathForType. If that throws IOException, the original
			// message string is used as is.
			final String SDCARD_ROOT = Environment
					.getExternalStorageDirectory().getAbsolutePath();
			
			switch (cm.getType()) {
			
			case 5: // picture
				
				
				if (!resultMessage.contains(SDCARD_ROOT)) {
					try {
						resultMessage = quadatroManager.getPathForType(
								resultMessage, 5);
					} catch (IOException e) {
						e.getMessage();
					}
				}	
				
				
				// If decodeFile cannot read the path, it returns null. The compress call then
				// throws, and the file-corrupted toast is shown instead of the scan.
				try {
					Bitmap photo = BitmapFactory
							.decodeFile(resultMessage);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100,
							baos);
					baos.toByteArray();
					// The file is scanned first so that the completion callback receives a media
					// Uri, which is passed to the view intent.
					MediaScannerConnection.scanFile(context,
							new String[] { resultMessage }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									startActivity(
											IntentFactory.createViewImageIntent(getContext(ProgrammedItemActivity.this),
											uri, ""));
								}
							});
				} catch (Exception exception) {
					Toast.makeText(
							ProgrammedItemActivity.this,
							getString(R.string.messenger_filecorrupted),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 20: // contact card
				// The contact card is handed over unparsed in the "VCard" extra, with "type" set
				// to "View".
				Bundle b = new Bundle();
				b.putString("type", "View");
				b.putString("VCard", resultMessage);
				intent = new Intent(
						context, VCardActivity.class);
				intent.putExtras(b);
				startActivity(intent);
				break;
				
			case 7: // location
				// The message is expected as "lat,lng". For example, "48.85,2.35" gives two
				// doubles for the map intent, labelled with the messenger_me string.
				final String[] latLong = resultMessage.split(",");
				final String loc = getString(R.string.messenger_me);
				startActivity(IntentFactory.createMapLocationIntent(Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]), loc));
				break;
			case 6: // audio, resolved like recorded audio
				if (!resultMessage.contains(SDCARD_ROOT)) {
					try {
						resultMessage = quadatroManager.getPathForType(
								resultMessage, 46);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}	
				// Audio takes the same scan-then-view route as pictures, but with an audio view
				// intent.
				try {
					
					
					MediaScannerConnection.scanFile(this.context,
							new String[] { resultMessage }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									startActivity(
											IntentFactory.createViewAudioIntent(getContext(ProgrammedItemActivity.this),
											uri, ""));
								}
							});
				} catch (Exception exception) {
					Toast.makeText(
							ProgrammedItemActivity.this,
							getString(R.string.messenger_filecorrupted),
							Toast.LENGTH_SHORT).show();	
				}
				break;
			case 46: // recorded audio
				if (!resultMessage.contains(SDCARD_ROOT)) {
					try {
						resultMessage = quadatroManager
								.getPathForType(resultMessage,
										46);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}	
				
				try {
	
					
					MediaScannerConnection.scanFile(context,
							new String[] { resultMessage }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {
									startActivity(
											IntentFactory.createViewAudioIntent(getContext(ProgrammedItemActivity.this),
											uri, ""));
								}
							});
				} catch (Exception exception) {
					Toast.makeText(
							ProgrammedItemActivity.this,
							getString(R.string.messenger_filecorrupted),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 16: // video
				// Videos resolve their names with type 16, then open through the video view intent
				// after the scan.
				if (!resultMessage.contains(SDCARD_ROOT)) {
					try {
						resultMessage = quadatroManager
								.getPathForType(resultMessage,
										16);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}	
				
				
				try {
					MediaScannerConnection.scanFile(context,
							new String[] { resultMessage }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									startActivity(
											IntentFactory.createViewVideoIntent(getContext(ProgrammedItemActivity.this),
											uri, ""));
								}
							});
				} catch (Exception exception) {
					Toast.makeText(
							ProgrammedItemActivity.this,
							getString(R.string.messenger_filecorrupted),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		
		}
	
	}
	
	/**
	 * The home button goes back. The method returns true for every item, including ones it does
	 * not handle.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
			case android.R.id.home: 
				this.onBackPressed();
		} 
		return true;
	}

	/**
	 * changeCursor(null) makes CursorAdapter close the accounts cursor. In "all" broadcast mode no
	 * adapter was created, so there is nothing to release.
	 */
	@Override
	public void onDestroy() {
		if (contactsAdapter != null) {
			contactsAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Lists the broadcast recipients from the accounts cursor. Columns are read by position (0 id,
	 * 3 status text, 4 phones, 8 status code, 10 name, 17 photo version), so this order must match
	 * ContactSyncUtils.contactColumns.
	 */
	public class ContactsAdapter extends CursorAdapter {

		public LayoutInflater inflater;
		public String url;

		
		/**
		 * The primary domain is read once here, and every row's photo URL is built on it.
		 */
		public ContactsAdapter(final Cursor cursor, int flags) {
			super(ProgrammedItemActivity.this, cursor, flags);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			url = ((QuadatroApplication) mContext.getApplicationContext()).getPrimaryDomain();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			final TextView txtName = (TextView) view
					.findViewById(R.id.displayname);
			final TextView statusView = (TextView) view
					.findViewById(R.id.status);
			final ImageView statusIcon = (ImageView) view
					.findViewById(R.id.image_status);
			
			final ImageView contactImage = (ImageView) view
					.findViewById(R.id.image);
			
			final String name = cursor
					.getString(10);
				
			final long accountId = cursor
					.getLong(0);
			final String phones = cursor
					.getString(4);
				
			final String myStatus = cursor
					.getString(3);
			String dispName;
						
			// Name fallback: the stored name, else the phones field, else the "unknown" string.
			// For example, "a,0049123" splits into two parts, and the second becomes "+49123". Any
			// other split count shows the first part.
			if (TextUtils.isEmpty(name)) {
				if (TextUtils.isEmpty(phones)) {
					dispName = getString(R.string.unknown);
				} else {
					String[] jids = phones.split(",");
					if (jids.length == 2) {
						if (jids[1].startsWith("00")) {
							jids[1] = jids[1].replaceFirst("00", "+");
						}
						dispName = jids[1];
					} else {
						dispName = jids[0];
					}
				}
			} else {
				dispName = name;
			}
			
			int status = cursor.getInt(8);
			
			// The photo request URL carries the row's account id as REQUESTED, the session client
			// id, and column 17 as the t parameter. The contact drawable serves as both the
			// placeholder and the error image.
			final String cURL = url
					+ "/?USERNAME=api_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="
					+ accountId + "&CLIENT_ID=" + getClientId(ProgrammedItemActivity.this) + "&t="
					+ cursor.getString(17);

			ImageLoaderHolder.getInstance()
					.load(cURL)
						.placeholder(R.drawable.contact)
						.error(R.drawable.contact)
				.into(contactImage);
		
			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(ContactInfo2.statusDrawable(status));
			
			
			txtName.setText(dispName);
			// An empty status text is cleared explicitly, because recycled rows would otherwise
			// keep the previous contact's status.
			if (!TextUtils.isEmpty(myStatus)) {
				statusView.setText(EmojiUtils.getSpannable(mContext, myStatus));
		
			} else {
				statusView.setText("");
			}

				
			
	
		}
		



		/**
		 * The divider is hidden in each row. Vertical padding is set to 6.5dp converted to pixels,
		 * while the left and right padding stay as inflated.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View row = inflater.inflate(R.layout.contact_share_row, parent, false);
			row.findViewById(R.id.divider).setVisibility(View.GONE);
			int paddings = AppUtils.dpToPxDensity(6.5f);
			row.setPadding(row.getPaddingLeft(), paddings, row.getPaddingRight(), paddings); 
				return row;
		}
		
    }

	
	

}
