/*
 * Shows the details of one stored chat message. onCreate loads the message using the "_id" intent
 * extra and fills a header with its text or media according to its type. It then fetches delivery
 * and read receipts from the server on a background thread. The "DirectChat" extra picks the
 * server call: loadReadStatus yields one read and one received timestamp, while loadMessageStatus
 * yields per-member lists that buildMemberEntries builds and addMemberRows renders. Results are
 * posted back with runOnUiThread and ignored if the activity is finishing; bindHeader sizes the
 * header after layout, and onScrollChanged uses that height for parallax and toolbar fading.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.ApiClientFactory.MessageStatusApi;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.MentionHelper;
import com.quadatro.viva.model.MessageStatus;
import com.quadatro.viva.model.MessageStatus.MemberInfo;
import com.quadatro.viva.model.MessageStatus.MessageStatusDirect;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.squareup.picasso.Callback;

import androidx.core.content.ContextCompat;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MessageDetailsActivity extends BaseActivity implements ObservableScrollViewCallbacks {
	
	/**
	 * Header height in pixels. It starts as a dimension resource and is replaced by bindHeader
	 * once the message frame is measured. onScrollChanged divides by it, so it must be set above
	 * zero before any scroll event.
	 */
	public int headerHeight;
	/**
	 * Action bar height, used both inside the header height formula and as the lower bound of the
	 * header's parallax offset.
	 */
	public int parallaxHeight;
	public Context context;
	public View messageFrame;
	public View imageContainer;
	public ObservableScrollView scrollView;
	public Drawable toolbarBackground;
	public Toolbar toolbar;
	public ProgressBar progressBar;
	public ChatMessage message;
	public TextView messageText;
	public ImageView mediaView;
	public TextView timeText;
	/**
	 * Kept in a field so the image loader's error callback can put this bitmap back into
	 * mediaView.
	 */
	public Bitmap thumbnail;
	public ViewTreeObserver treeObserver;
	public long messageId;
	/**
	 * Parses server timestamps that carry no zone suffix. Its zone is forced to UTC before
	 * parsing, while the three display formats below keep the default zone, so parsed instants
	 * print in device local time.
	 */
	public SimpleDateFormat utcParser;
	public SimpleDateFormat timeFormat;
	public SimpleDateFormat weekdayFormat;
	public SimpleDateFormat dateFormat;
	public String baseUrl;
	public boolean directChat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.messagedetails_layout);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.quick_contact_profile_photo_size);
		// A missing extra gives id 0.
		messageId =getIntent().getLongExtra("_id",0);
		baseUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();
		directChat = getIntent().getBooleanExtra("DirectChat",false);
		messageText = (TextView)findViewById(R.id.tv_text);
		timeText =(TextView)findViewById(R.id.tv_time);
		mediaView =(ImageView)findViewById(R.id.img_media);
		
		// The progress bar sits at the top right of the toolbar, stays hidden until a load starts,
		// and is tinted with the primary color.
		progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
		Toolbar.LayoutParams pgrParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
		        Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		progressBar.setLayoutParams(pgrParam);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primaryColor),PorterDuff.Mode.SRC_IN);
		context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        toolbarBackground = toolbar.getBackground();
        // Starting at alpha 60 matches the floor that onScrollChanged clamps to, so the toolbar
        // does not jump on the first scroll event.
        toolbarBackground.setAlpha(60);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parallaxHeight = getActionBarHeight();
        messageFrame = findViewById(R.id.message_frame);
        imageContainer = findViewById(R.id.view_img);
        scrollView = (ObservableScrollView)findViewById(R.id.scroll);
        
        // The message must be loaded before the switch below, because every branch and every later
        // method reads it.
        message = ChatRepository.getInstance(this).getMessageById(messageId);
        setTitle(getString(R.string.msg_message_info));
        
		scrollView.setScrollViewCallbacks(this);
		// Target size for thumbnails and the loader's resize. On a successful load, one third of
		// it is added to the header as extra height.
		int newSize = AppUtils.dpToPx(this,220);
		utcParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
		weekdayFormat = new SimpleDateFormat("EEE',' hh:mm a", Locale.US);
		dateFormat = new SimpleDateFormat("dd MMM',' hh:mm a", Locale.US);
		// Each listed type fills the header differently. A type not listed here leaves the text
		// and media views as the layout defines them.
		switch (message.getType2()) {
		case 5:
			mediaView.setVisibility(View.VISIBLE);
			thumbnail = AppUtils.loadThumbnail(this, message, newSize, newSize);
			if (thumbnail == null) thumbnail = BitmapFactory.decodeResource(getResources(),R.drawable.holder_thumb);
			mediaView.setImageBitmap(thumbnail);
			
			headerHeight = getResources().getDimensionPixelSize(R.dimen.quick_contact_profile_photo_size);
	        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	        String rawPath = message.getBody();
	        // A body that does not already contain the external storage root is resolved through
	        // VivaAppManager. On IOException the raw body is used unchanged.
	        if (!rawPath.contains(filePath)) {
	            try {
	                VivaAppManager manager = VivaAppManager.getInstance(this);
	                rawPath = manager.getPathForType(rawPath, 5);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	        }
	        String[] paths = rawPath.split("[\\\\]");
	        ImageLoaderHolder.getInstance().load("file://" + paths[0]).resize(newSize,newSize).into(mediaView, new Callback() {
				@Override
				public void onSuccess() {
					// The loaded image can be taller than the placeholder, so the header is
					// re-measured with extra height. For example, 220dp at density 2 is 440px,
					// which gives 146px extra.
					bindHeader(newSize/3);
				}
				@Override
				public void onError(Exception excptn) {
					mediaView.setImageBitmap(thumbnail);
				}
			});
		break;
		case 2:
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(EmojiUtils.getSpannable(context,message.getBody()));
			headerHeight = getResources().getDimensionPixelSize(R.dimen.quick_contact_profile_photo_size);
		break;
		case 16:
			mediaView.setVisibility(View.VISIBLE);
			Bitmap videoThumb = AppUtils.loadThumbnail(this, message, newSize, newSize);
			if (videoThumb == null) videoThumb = BitmapFactory.decodeResource(getResources(),R.drawable.holder_thumb);
			Bitmap playButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.rvideo_icon);
	        // The icon is composited onto the thumbnail. Each source bitmap is recycled only if it
	        // is not the returned bitmap, so the one handed to mediaView stays usable.
	        thumbnail = ImageUtils.overlayBitmap(videoThumb,playButton);
	        AppUtils.recycleIfDifferent(videoThumb,thumbnail);
	        AppUtils.recycleIfDifferent(playButton,thumbnail);
			mediaView.setImageBitmap(thumbnail);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.quick_contact_profile_photo_size);
		break;
		case 6:
			mediaView.setVisibility(View.VISIBLE);
			mediaView.setImageResource(R.drawable.audio_icon);
		break;
		case 46:
			mediaView.setVisibility(View.VISIBLE);
			mediaView.setImageResource(R.drawable.audio_thumb);
		break;
		case 7:
			mediaView.setVisibility(View.VISIBLE);
			ImageLoaderHolder.getInstance().load(message.getThumbnailFile(context)).placeholder(R.drawable.location_thumb).into(mediaView);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.quick_contact_profile_photo_size);
		}
		
		// Runs for every type. For the branch whose image load succeeds, a second bindHeader call
		// follows later with extra height.
		bindHeader(0);
		// Direct chats relabel the two section titles and use the single-recipient status call.
		// Every other chat loads per-member lists.
		if (directChat) {
			TextView tv = (TextView)findViewById(R.id.title_read);
			tv.setText(R.string.msg_read_at);
			tv = (TextView)findViewById(R.id.title_delivered);
			tv.setText(R.string.msg_delivered_at);
			loadReadStatus();
		}
		else loadMessageStatus();
	}
	
	public final void bindHeader(final int extraHeight) {
		// The time gets a trailing icon: states 3, 2 and 1 each set their own drawable, and any
		// other state adds none.
		timeText.setText(AppUtils.formatTime(context,message.getCreatedAt()) + " ");
		switch (message.getDeliveryState()) {
		case 3:
			timeText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.message_read_new,0);
		break;
		case 2:
			timeText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.message_delivered_new,0);
		break;
		case 1:
			timeText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.message_sent_new,0);
		}
		// Each call registers a fresh listener. The listener removes itself on the first layout
		// pass, so its heights are applied once per call.
		treeObserver = messageFrame.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messageFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Size the header once the message frame has been measured
                headerHeight = messageFrame.getMeasuredHeight() + (int) (parallaxHeight * 1.5) + extraHeight;

                // Example: a 300px frame, a 112px action bar and extra 0 give 300 + 168 = 468px.
                // Both the frame and the image container receive this value so they stay the same
                // height.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageFrame.getLayoutParams();
                lp.height = headerHeight;
                messageFrame.setLayoutParams(lp);

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                lp2.height = headerHeight;
                imageContainer.setLayoutParams(lp2);

            }
        });

    }
	
	public void loadMessageStatus() {
		progressBar.setVisibility(View.VISIBLE);
		// Retrofit's execute() blocks, so the request runs on a new thread, and only the
		// runOnUiThread blocks touch views.
		Thread thread =  new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The message's timestamp, sent as a string, identifies the message to the
					// server.
					Call<MessageStatus> apiCall =ApiClientFactory.createAppRetrofit(context).create(MessageStatusApi.class).getMessageStatus("YOUR_API_USER", "YOUR_API_PASSWORD", "messageTracking", String.valueOf(message.getTimestamp()),"1");
					MessageStatus status = new MessageStatus();
					Response<MessageStatus> apiResponse = apiCall.execute();
					// An unsuccessful response keeps the freshly constructed MessageStatus. Its
					// receivedBy and readBy are then whatever a new instance holds.
					if (apiResponse.isSuccessful()) status = apiResponse.body();
					final ArrayList<MemberEntry> receivedMembers = buildMemberEntries(status.receivedBy);
					final ArrayList<MemberEntry> readMembers = buildMemberEntries(status.readBy);
					// The conversation's contact is loaded before the member count is taken. The
					// return value is not used.
					ContactSyncUtils.loadContact(context,message.getConversationId());
					final int totalMembers = MentionHelper.getMemberCount(message.getConversationId(),true);
					// Total entries across both lists. The received section subtracts this
					// combined figure, while the read section subtracts only its own size.
					final int count = receivedMembers.size() + readMembers.size();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity may have closed while the request ran, so no views are
							// changed after that.
							if (isFinishing()) return;
							progressBar.setVisibility(View.INVISIBLE);
							addMemberRows(receivedMembers,totalMembers,count,false);
							addMemberRows(readMembers,totalMembers,count,true);
						}
					});
				} catch (Exception e) {
					String msg = e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) return;
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(context,getString(R.string.msg_try_again_later),Toast.LENGTH_LONG).show();
							onBackPressed();
						}
					});
				}
				
			}
		});
		thread.start();
	}
	
	public void loadReadStatus() {
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Call<ArrayList<MessageStatusDirect>> apiCall =ApiClientFactory.createAppRetrofit(context).create(MessageStatusApi.class).getDirectMessageStatus("YOUR_API_USER", "YOUR_API_PASSWORD", "messageTracking", String.valueOf(message.getTimestamp()),"true","1");
					final Response<ArrayList<MessageStatusDirect>> apiResponse = apiCall.execute();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The response body is read inside the UI runnable. A failed response
							// leaves values null, and the method then returns quietly after hiding
							// the progress bar.
							ArrayList<MessageStatusDirect> values = null;
							if (apiResponse.isSuccessful()) values = apiResponse.body();
							if (isFinishing()) return;
							progressBar.setVisibility(View.INVISIBLE);
							if (values == null || values.size() <= 0) return;
							// Only the first status in the returned list is shown.
							MessageStatusDirect readStatus = values.get(0);
							addReadReceiptRows(readStatus);
						}
					});
				} catch (Exception e) {
					final String msg = e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) return;
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(context,getString(R.string.msg_try_again_later),Toast.LENGTH_LONG).show();
							onBackPressed();
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Inflates the shared contact row twice and hides its status and image, so only a grey text
	 * line remains. That line holds the read time in ly_Read and then the received time in
	 * ly_received.
	 */
	public void addReadReceiptRows(MessageStatusDirect readStatus) {
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.ly_Read);
		View view = getLayoutInflater().inflate(R.layout.contact_share_row, null);
		TextView status = (TextView)view.findViewById(R.id.status);
		status.setVisibility(View.GONE);
		TextView tv = (TextView)view.findViewById(R.id.displayname);
		tv.setVisibility(View.VISIBLE);
		tv.setTypeface(Typeface.DEFAULT);
		tv.setTextColor(Color.parseColor("#ff999999"));
		ImageView imageView = (ImageView)view.findViewById(R.id.image);
		imageView.setVisibility(View.GONE);
		setTimestampText(tv,readStatus.readAt);
		parentLayout.addView(view);
		
		parentLayout = (LinearLayout)findViewById(R.id.ly_received);
		view = getLayoutInflater().inflate(R.layout.contact_share_row, null);
		status = (TextView)view.findViewById(R.id.status);
		status.setVisibility(View.GONE);
		tv = (TextView)view.findViewById(R.id.displayname);
		tv.setVisibility(View.VISIBLE);
		tv.setTypeface(Typeface.DEFAULT);
		tv.setTextColor(Color.parseColor("#ff999999"));
		imageView = (ImageView)view.findViewById(R.id.image);
		imageView.setVisibility(View.GONE);
		setTimestampText(tv,readStatus.receivedAt);
		parentLayout.addView(view);
	}
	
	/**
	 * Turns server member records into display entries. It resolves each member to a local contact
	 * and formats its time relative to today.
	 */
	public ArrayList<MemberEntry> buildMemberEntries(ArrayList<MemberInfo> memberInfo) {
		ArrayList<MemberEntry> conList = new ArrayList<MemberEntry>();
		// The own member id is used only in the avatar URL.
		long myId = UserSession.getMemberId(this);
		utcParser.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (MemberInfo info : memberInfo) {
			// Returns null if the activity finishes mid-loop. addMemberRows treats null as nothing
			// to show.
			if (isFinishing()) return null;
			// Skip the current user
			if (info.memberID == UserSession.getMemberId(context)) continue;
			ContactInfo2 contact =  ContactSyncUtils.loadContact(this,info.memberID);
			// Members without a local contact are left out of the list. addMemberRows therefore
			// counts them in its remaining figure.
			if (contact == null) continue;
			MemberEntry entry = new MemberEntry();
			entry.name = contact.getDisplayName(false);
			Date date = null;
			try {
				date = utcParser.parse(info.at);
			}
			catch (Exception e) { date = new Date(); }
			// Categories 1 and 2 wrap the hour in the today or yesterday string, 3 shows the
			// weekday, and anything else shows day and month. For example, yesterday at 21:05
			// formats "09:05 PM" into the yesterday string.
			int categotry = getDateCategory(date);
			String dayString = null;
			switch (categotry) {
			case 1:
				dayString = timeFormat.format(date);
				dayString = getString(R.string.msg_today_comma_x,dayString);
			break;
			case 2:
				dayString = timeFormat.format(date);
				dayString = getString(R.string.msg_yesterday_comma_x,dayString);
			break;
			case 3:
				dayString = weekdayFormat.format(date);
			break;
			default:
				dayString = dateFormat.format(date);
			}
			entry.timeText = dayString;
			entry.memberId =contact.getId();
			entry.avatarKey = contact.thumbKey;
            // The thumbKey is appended as "t", so a contact with a new thumbKey gets a different
            // URL from the image loader.
            entry.imageUrl = baseUrl + "/?USERNAME=YOUR_API_USER&PASSWORD=YOUR_API_PASSWORD&COMMAND_ID=CP&REQUESTED=" + contact.getId()
                    + "&CLIENT_ID=" + myId + "&t=" + contact.thumbKey;
			conList.add(entry);
		}
		return conList;
	}
	
	/**
	 * Adds one row per entry to the read or received section. It then adds a "remaining" line for
	 * members not accounted for.
	 */
	public void addMemberRows(ArrayList<MemberEntry> records,int totalMember,int count,boolean read) {
		if (records == null) return;
		LinearLayout parentLayout = (LinearLayout)findViewById(read ? R.id.ly_Read : R.id.ly_received);
		for (MemberEntry record : records) {
			View view = getLayoutInflater().inflate(R.layout.contact_share_row, null);
			View divider = view.findViewById(R.id.divider);
			divider.setVisibility(View.GONE);
			// Each row gets 6.5dp of top and bottom padding, and its divider is hidden.
			int paddingPx = AppUtils.dpToPxDensity(6.5f);
			view.setPadding(view.getPaddingLeft(),paddingPx,view.getPaddingRight(),paddingPx);
			TextView tv = (TextView)view.findViewById(R.id.displayname);
			TextView status = (TextView)view.findViewById(R.id.status);
			ImageView imageView = (ImageView)view.findViewById(R.id.image);
			tv.setText(record.name);
			status.setText(record.timeText);
			ImageLoaderHolder.getInstance().load(record.imageUrl)
	        .placeholder(R.drawable.contact)
	        .error(R.drawable.contact)
	        .into(imageView);
			parentLayout.addView(view);
		}
		// Members not listed yet, excluding the sender and, for incoming messages, the current user
		int remaining = totalMember - (message.getDirection() == 0 ? 1 : 2) - (read ? records.size() : count); 
		// Example: totalMember 10, getDirection() 0, 3 received and 2 read entries, so count is 5.
		// The received section shows 10 - 1 - 5 = 4 remaining, and the read section shows 10 - 1 -
		// 2 = 7. A result of zero or below adds nothing.
		if (remaining > 0) {
			TextView state = new TextView(context);
			state.setTextSize(15);
			state.setTextColor(ContextCompat.getColor(context, R.color.default_text_color_2));
			
			state.setText(getString(R.string.msg_x_remaining,String.valueOf(remaining)));
			float density = getResources().getDisplayMetrics().density;
			// Padding is 16dp on both sides, 4dp on top and 2dp at the bottom.
			int paddingLeft = (int)(density * 16);
			int paddingTop = (int)(density * 4);
			state.setPadding(paddingLeft,paddingTop,paddingLeft,paddingTop/2);
			parentLayout.addView(state);
		}
	}
	
	/**
	 * Returns 1 for today, 2 for yesterday, 3 for another day in the current week of the year, and
	 * 4 otherwise. All comparisons use the default calendar and zone.
	 */
	public int getDateCategory(Date updatedAt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(updatedAt);
		Calendar now = Calendar.getInstance();
		boolean isToDay = cal.get(Calendar.ERA) == now.get(Calendar.ERA) && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		if (isToDay) return 1;
		// Calendar.add carries across the year boundary, so on 1 January "yesterday" matches 31
		// December of the previous year.
		now.add(Calendar.DAY_OF_YEAR,-1);
		boolean isYesterDay = cal.get(Calendar.ERA) == now.get(Calendar.ERA) && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		if (isYesterDay) return 2;
		
		// A fresh calendar is needed because the previous one was shifted back a day.
		now = Calendar.getInstance();	
		if (cal.get(Calendar.ERA) == now.get(Calendar.ERA) && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) return 3;
		
		return 4;
	}
	
    /**
     * Display data for one member row, filled by buildMemberEntries.
     */
    public static class MemberEntry {
    	public long memberId;
    	public String avatarKey;
		public String name;
		public String timeText;
		public String imageUrl;
	}
    
    /**
     * Shows "...." for a null or empty timestamp. Otherwise it formats the time with the same day
     * categories as buildMemberEntries, falling back to the current moment if parsing fails.
     */
    public void setTimestampText(TextView tv,String timestamp) {
    	if (TextUtils.isEmpty(timestamp)) {
    		tv.setText("....");
    		return;
    	}
    	Date date;
		try {
			// The zone is set on every call before parsing, so the result does not depend on
			// whether buildMemberEntries ran first.
			utcParser.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = utcParser.parse(timestamp);
		} catch (Exception e) {
			date = new Date();
		}
		int categotry = getDateCategory(date);
		String dayString = null;
		switch (categotry) {
		case 1:
			dayString = timeFormat.format(date);
			dayString = getString(R.string.msg_today_comma_x,dayString);
		break;
		case 2:
			dayString = timeFormat.format(date);
			dayString = getString(R.string.msg_yesterday_comma_x,dayString);
		break;
		case 3:
			dayString = weekdayFormat.format(date);
		break;
		default:
			dayString = dateFormat.format(date);
		}
		tv.setText(dayString);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass is notified first. Home navigates back, and every item is reported as
		// handled by returning true.
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			onBackPressed();
		break;
		}
		return true;
	}

	/**
	 * The header moves at half the scroll speed. ScrollUtils.getFloat keeps the offset between
	 * parallaxHeight minus the frame height and 0, so a scroll of 200 moves it up 100px unless it
	 * is already at that bound.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Parallax the message header
        messageFrame.setTranslationY(ScrollUtils.getFloat(
                -scrollY / 2, parallaxHeight - messageFrame.getHeight(), 0));

        // Fade in the toolbar background as the content scrolls
        int StartColor = 60, EndColor = 255;
        // Example: headerHeight 600 and scrollY 299 give 300 * 255 / 600 = 127. At scrollY 0 the
        // result is 0, which the clamp raises to 60; at or past the header height it reaches 255.
        int alpha = ((scrollY+1) > headerHeight ? headerHeight : (scrollY+1)) * EndColor / headerHeight;
        alpha = Math.min(EndColor, Math.max(StartColor, alpha));
        toolbar.getBackground().setAlpha(alpha);
		
	}

	/**
	 * Touch events are not used. This method and the next are present only because the scroll
	 * callbacks interface requires them.
	 */
	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		
	}
	
}
