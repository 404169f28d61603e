/*
 * Runs a social-feed search screen that finds either posts or users, depending on the mode passed
 * in the launching intent. A search input starts one of two background tasks; their results
 * replace the list adapter, and each adapter binds its rows and wires per-row actions such as
 * reactions, reposts, follows and chat. Post actions update counts and icons on screen straight
 * away, send the change to the server, and then rerun the post search while keeping the scroll
 * position, so the list is rebuilt from server data. The shared busy flag stops a second like or
 * reaction from starting until that refresh finishes. A reaction popup is attached to the root
 * layout while it is open, and the list, back key and pause handlers dismiss it or send touches to
 * it.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;

/**
 * Holds the views, adapters and shared flags that the inner tasks, adapters and callbacks read and
 * write; everything here runs on the main thread except the background methods of the tasks.
 */
public class BalbaleSearchActivity extends BaseActivity {
   
	public RelativeLayout rootLayout;
	public EditText searchInput;
	public ImageView searchIcon;
	public ListView listView;
	/**
	 * Chosen once in onCreate from the "SearchType" extra; it picks the input hint, which task
	 * searchText starts and how list taps are handled.
	 */
	public int searchType = 0;  // 0 : Post, 1 : User
	
	public PostAdapter postAdapter;
	public UserAdapter userAdapter;
	
	public ProgressDialog progressDialog;
	/**
	 * The activity itself, set in onCreate; inner classes use it as their Context for dialogs, API
	 * clients and intents.
	 */
	public Activity currentActivity;	
	
	public Toolbar toolBar;
	
	public String serverUrl;
	/**
	 * The signed-in user's id, used as CLIENT_ID in avatar URLs and to spot the user's own row in
	 * user results.
	 */
	public long myUserId;
	
	public SimpleDateFormat serverDateFormat;
	public SimpleDateFormat shortDateFormat;
	
	public final int retryLimit = 3;
	public ErrorHolder errorHolder = new ErrorHolder();
	
	public ReactionPopup reactionPopup;
	/**
	 * True from a long press that opens the reaction popup until the popup reports a selection or
	 * dismissal; while true, touches on the list and like button go to the popup.
	 */
	public boolean reactionOpen;
	
	/**
	 * Set from the "isHashTag" extra; when true, onCreate searches for hashTagText at once and
	 * post searches split the text into tags.
	 */
	public boolean isHashTag =false;
	public String hashTagText;
	/**
	 * Set when a like tap or reaction pick starts and cleared only in
	 * SearchPostsTask.onPostExecute, which runs after the refresh each reaction request triggers.
	 */
	public boolean busy = false; 

	/**
	 * Posted with a delay by PostAdapter.notifyDataSetChanged to switch link previews out of
	 * synchronous mode once the rebind has settled.
	 */
	public Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			  LinkPreview.enableSynchronousMode(false);
		}
	}; 

	/**
	 * Loads posts matching the search text; keepScroll false is a new search that clears the list
	 * and shows a progress dialog, and keepScroll true is a silent refresh that keeps the current
	 * rows and scroll position.
	 */
	public class SearchPostsTask extends AsyncTask<String, Void, Boolean>{
		public ArrayList<BalbaleItem.Post> results;
		public boolean keepScroll;
		
		public SearchPostsTask(boolean keepScroll){
			super();
			this.keepScroll = keepScroll;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Boolean doInBackground(String... params) {
		  try {
			  // Split on single spaces, so "#a  #b" with two spaces gives three entries, the
			  // middle one empty.
			  String searchText = params[0];
			  String [] tagList ;
		
			  // hashtag searches send each space-separated word as its own tag
			  if(isHashTag ==true) {
				  tagList =searchText.split("[ ]");
			  }else {
				  tagList =new String[] {searchText};
			  }
			  Retrofit client =ApiClient.createSessionRetrofit(currentActivity);
			  String authKey =UserSession.get(currentActivity).getAuthKey();
			  ApiClient.PostSearchApi postSearchApi =client.create(ApiClient.PostSearchApi.class);
			  // The request always sends id "0" and count "-1" with the tag list.
			  String id ="0";
			  String count ="-1";
			  // A non-success response leaves results null but still returns true, so
			  // onPostExecute treats it as an empty result; only an IOException returns false,
			  // which skips both the list update and the no-result dialog.
			  Response apiResponse =postSearchApi.searchPosts(authKey, tagList , id , count).execute();
			   if(apiResponse.isSuccessful()){
	             results =(ArrayList<BalbaleItem.Post>) apiResponse.body();
			   }
			return true;
		} catch (IOException e) {
			e.getMessage();
			return false;
		}
  }
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog exists only when onPreExecute ran with keepScroll false; for refreshes
			// this check is a no-op.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(result){
				if(results != null && results.size() > 0){
					int scrollPosition = -1;		
					int scrollOffset = -1;
					// Scroll state is captured before the adapter is replaced, because setAdapter
					// resets the list to the top. For example, first visible row 12 with its top
					// at -30 and padding 0 gives position 12 and offset -30, restored below.
					if(keepScroll && postAdapter != null){
						scrollPosition = listView.getFirstVisiblePosition();
			    		View v = listView.getChildAt(0);
		    			scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
					}
				 
					 
					postAdapter = new PostAdapter(currentActivity, results);
					listView.setAdapter(postAdapter);
				
					if(scrollPosition > -1){
			    		listView.setSelectionFromTop(scrollPosition, scrollOffset);
			    	}
					
					// The preview images cleared here are those in the list's img_content views.
					LinkPreview.clearListImage(listView, R.id.img_content);		
				}
				else{
					// A refresh that returns nothing leaves the previous rows visible without a
					// dialog; the message appears only when the list is already empty.
					if(postAdapter == null || postAdapter.getCount() == 0){
						AlertDialog.Builder builder=new AlertDialog.Builder(currentActivity);
			   	    	builder.setMessage(getString(R.string.msg_no_result_found));
			   	    	builder.setPositiveButton(getString(R.string.ok), null);
			   	    	builder.show();
					}						
				}			
			}	
			
			// Releases the guard taken by a like tap or reaction pick, whose server callback ends
			// in runSearch and so reaches this point.
			busy = false;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			
			// Only a new search resets the list; a refresh keeps the old rows on screen until the
			// new results arrive.
			if(!keepScroll){
				progressDialog = ProgressDialog.show(currentActivity, null, getString(R.string.processing), true, false);
				postAdapter = new PostAdapter(currentActivity, new ArrayList<BalbaleItem.Post>());
				listView.setAdapter(postAdapter);
				LinkPreview.clearListImage(listView, R.id.img_content);
			}
		}		
	}
	
	/**
	 * Loads users matching the search text into a UserAdapter; it does not touch the busy flag.
	 */
	public class SearchUsersTask extends AsyncTask<String, Void, Boolean>{
		public ArrayList<BalbaleItem.SocialUser> results;
		
		@SuppressWarnings("unchecked")
		@Override
		public Boolean doInBackground(String... params) {
			try {
			String searchText = params[0];			
			 Retrofit client =ApiClient.createSessionRetrofit(currentActivity);
			  String authKey =UserSession.get(currentActivity).getAuthKey();
			  ApiClient.UserSearchApi userSearchApi =client.create(ApiClient.UserSearchApi.class);
			  Response apiResponse =userSearchApi.searchUsers(authKey, searchText).execute();
			   // As in the post task, an unsuccessful response leaves results null and returns
			   // true, so the empty-result path handles it.
			   if(apiResponse.isSuccessful()){
	             results =(ArrayList<BalbaleItem.SocialUser>) apiResponse.body();
			   }
			return true;
		} catch (IOException e) {
			e.getMessage();
			return false;
		}		
		}		
		
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(result){
				if(results != null && results.size() > 0){	
			   	  	 userAdapter =new UserAdapter(currentActivity, results);
			   	  	 listView.setAdapter(userAdapter);
				}
				else{
					// With no results, the dialog shows only if the current user list is empty,
					// which is always so after onPreExecute installs an empty adapter.
					if(userAdapter == null || userAdapter.getCount() == 0){
						AlertDialog.Builder builder=new AlertDialog.Builder(currentActivity);
			   	    	builder.setMessage(getString(R.string.msg_no_result_found));
			   	    	builder.setPositiveButton(getString(R.string.ok), null);
			   	    	builder.show();
					}						
				}
			}						
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();			
			// Each user search shows a progress dialog and empties the list first, unlike the post
			// refresh path.
			progressDialog = ProgressDialog.show(currentActivity, null, getString(R.string.processing), true, false);
			userAdapter = new UserAdapter(currentActivity, new ArrayList<BalbaleItem.SocialUser>());
			listView.setAdapter(userAdapter);
		}
	}
	
	/**
	 * Binds post rows; entries whose Id is -2 are suggestion rows holding a horizontal strip of
	 * users, and all others are normal posts with reaction, repost, reply, profile and chat
	 * actions.
	 */
	public class PostAdapter extends ArrayAdapter<BalbaleItem.Post>{
		public ArrayList<BalbaleItem.Post> posts;
		public long myUserId;
		/**
		 * Holds 10 until the constructor converts it from dp to pixels; it becomes the right
		 * margin between suggested-user cards.
		 */
		public int margin = 10;
		
		public Activity activity;
		
		public PostAdapter(Activity activity, ArrayList<BalbaleItem.Post> posts) {
			super(activity, R.layout.balbale_row, R.id.username, posts);
			this.posts = posts;
			this.myUserId = UserSession.getUserId(activity); 
			this.margin = AppUtils.dpToPx(activity,margin);
			this.activity = activity;
			LinkPreview.setChatMode(false);
		}
		
		public class PostViewHolder{
			public ImageView userImage;
			public ImageView contentImage;	
			public ImageView chatIcon;
			public TextView usernameText;	
			public TextView nameText;
			public TextView timeText;
			public TextView postText;
			public CheckedTextView replyButton;
			public CheckedTextView repostButton ;
			public CheckedTextView likeButton;
			public CheckedTextView dislikeButton;
			public CheckedTextView interestButton;
			public CheckedTextView chatButton;
			public TextView repostedByText;
			public RelativeLayout pillLayout;
			public BalbaleItem.Post post;
			public LinearLayout containerLayout;
			public ImageView playIcon;
			public TextView commentCountText;
			public TextView repostCountText;
			public TextView likeCountText;
			public RelativeLayout interactionBar;
			public View divider;
			public ReactionPopup reactionPopup;
		}
		
		/**
		 * Each call cancels any pending hideRunnable, turns synchronous link previews on for the
		 * rebind and schedules the switch-off 400 ms later, so calls closer together than that
		 * keep synchronous mode on until 400 ms after the last one.
		 */
		@Override
		public void notifyDataSetChanged() {
			previewHandler.removeCallbacks(hideRunnable);
			LinkPreview.enableSynchronousMode(true);
			super.notifyDataSetChanged();
			int delay = 400;
			previewHandler.postDelayed(hideRunnable, delay);
		}
		
		/**
		 * Two row types let the list recycle suggestion rows only into suggestion rows and post
		 * rows only into post rows, so a reused holder always matches its layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return posts.get(position).Id == -2 ? 1 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This holder is replaced below either by a new one for an inflated row or by the one
			// stored in the recycled row's tag.
			PostViewHolder holder = new PostViewHolder();
			
			// The base ArrayAdapter view is built but its result is discarded; the row used is the
			// one handled below.
			super.getView(position, convertView, parent);
			View row = convertView;
			if(convertView == null){
				if(posts.get(position).Id == -2) {
					 row = LayoutInflater.from(activity).inflate(R.layout.suggestion_container_layout, parent,false);
				}else {
					row = LayoutInflater.from(activity).inflate(R.layout.balbale_row_new, parent,false); 
				}
								
				// All views are looked up by id whatever layout was inflated; suggestion rows use
				// only containerLayout from the holder.
				if(row != null){
					holder = new PostViewHolder();
					holder.userImage = (ImageView) row.findViewById(R.id.user_image);
					holder.playIcon = (ImageView) row.findViewById(R.id.img_play);
					holder.contentImage = (ImageView) row.findViewById(R.id.img_content);
					holder.usernameText = (TextView) row.findViewById(R.id.username);
					holder.nameText = (TextView) row.findViewById(R.id.name);
					holder.timeText = (TextView) row.findViewById(R.id.time);
					holder.postText = (TextView) row.findViewById(R.id.text_item);
					holder.replyButton = (CheckedTextView) row.findViewById(R.id.tv_reply);
					holder.repostButton = (CheckedTextView) row.findViewById(R.id.tv_retweet);
					holder.likeButton = (CheckedTextView) row.findViewById(R.id.tv_like);
					holder.dislikeButton = (CheckedTextView) row.findViewById(R.id.tv_dislike);
					holder.interestButton = (CheckedTextView) row.findViewById(R.id.tv_interest);
					holder.chatButton = (CheckedTextView) row.findViewById(R.id.tv_chat);
					holder.chatIcon = (ImageView) row.findViewById(R.id.iv_chat); 
					holder.repostedByText = (TextView) row.findViewById(R.id.retweeter_item);
					holder.pillLayout = (RelativeLayout) row.findViewById(R.id.pill);
					holder.containerLayout = (LinearLayout) row.findViewById(R.id.layout_container);
					holder.commentCountText =(TextView) row.findViewById(R.id.tv_commentcount);
					holder.repostCountText =(TextView) row.findViewById(R.id.tv_retweetcount);
					holder.likeCountText =(TextView) row.findViewById(R.id.tv_likecount);
					holder.interactionBar =(RelativeLayout) row.findViewById(R.id.ly_interaction);
					holder.divider = row.findViewById(R.id.divider);
					
					row.setTag(holder);
				}
			}
			else{
				holder = (PostViewHolder) row.getTag();
			}
			
			BalbaleItem.Post post = posts.get(position);
			
			if(post.Id == -2) {
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = margin;
				
				// Suggestion cards from the row's previous binding are removed so a recycled row
				// does not keep adding cards.
				holder.containerLayout.removeAllViews();

				for(BalbaleItem.SocialUser u : post.Suggestions) {
					View userRow = LayoutInflater.from(activity).inflate(R.layout.suggestions_user_row_layout, null);
					
					ImageView userImage = userRow.findViewById(R.id.user_image);
					View colorLayout = userRow.findViewById(R.id.ly_color);
					TextView name, screenName;
					name = userRow.findViewById(R.id.name_item);
					screenName = userRow.findViewById(R.id.screenname_item); 
					
					String cn = new String();
					// The t value comes from BalbaleMainActivity.avatarVersion, so a new version
					// gives a different image URL for the same user.
					cn =serverUrl+"/?USERNAME=demo_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + u.Id + "&CLIENT_ID=" + myUserId + "&t=" + BalbaleMainActivity.avatarVersion;
					ImageLoaderHolder.getInstance().load(cn).
					tag(BalbaleMainActivity.imageTag).
					placeholder( R.drawable.avatar_contact).
					error( R.drawable.avatar_contact).
					into(userImage);
								
					name.setText(u.getDisplayName());
					screenName.setText(getString(R.string.msg_at_x, u.getAccountName()));
					// The local position is raised after each card, so the cards take consecutive
					// entries of the color array: a suggestion row at position 3 with three users
					// uses indices 3, 4 and 5, and position 6 with three users uses 6, 7 and 0.
					colorLayout.setBackgroundColor(Color.parseColor(getResources().getStringArray(R.array.color)[position%8]));
					holder.containerLayout.addView(userRow, lp);
					
					position++;
				}
				
			}else {
				// Recycled post rows carry the previous post's state, so visibility, count labels,
				// button text and checked states are reset before anything is bound.
				holder.repostedByText.setVisibility(View.GONE);
				holder.postText.setVisibility(View.GONE);
				
				
				holder.likeCountText.setText(R.string.reactions);
				holder.repostCountText.setText(R.string.balbale_repost);
				holder.commentCountText.setText(R.string.msg_comments);

				holder.likeButton.setText("  ");
				holder.likeButton.setChecked(false);
				holder.replyButton.setText("");
				holder.replyButton.setChecked(false);
				holder.repostButton.setText("");
				holder.repostButton.setChecked(false);
					
				// For a repost the row shows the original post, while the "reposted by" line names
				// the author of the list entry itself; holder.post then points at the original, so
				// every action on the row targets it.
				if(post.OriginalPost != null){
					post = post.OriginalPost;
					holder.repostedByText.setVisibility(View.VISIBLE);
					holder.repostedByText.setText(getString(R.string.msg_reposted_at_x, posts.get(position).By.getAccountName()));
				}
				
				holder.post = post;
				
				String cn = new String();
				// Post avatars use the author's ProfilePicLastModified as the t value and are
				// drawn through a rounded transform sized 10 dp and 1 dp.
				cn = serverUrl + "/?USERNAME=demo_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + post.By.Id + "&CLIENT_ID=" + myUserId + "&t=" + post.By.ProfilePicLastModified;
				
				ImageLoaderHolder.getInstance().load(cn).
					tag( BalbaleMainActivity.imageTag).
					transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 1))).
					fit().
					placeholder( R.drawable.avatar_contact).
					error( R.drawable.avatar_contact).
					into(holder.userImage);
			
				holder.contentImage.setVisibility(View.GONE);			
				holder.playIcon.setVisibility(View.GONE);
				
				holder.contentImage.setImageDrawable(null);
	
				// The pill layout's own children come first, so an image grid added by an earlier
				// bind sits at index 2 and is removed before this bind decides whether to add a
				// new one.
				if(holder.pillLayout.getChildCount() > 2){
					holder.pillLayout.removeViewAt(2);
				}
				
				if(post.Attachments != null && post.Attachments.size() > 0){	
					
					
					if(post.Attachments.size() == 1){
						// An attachment with TypeId 16 shows its preview image with the play icon
						// on top.
						if(post.Attachments.get(0).TypeId == 16){
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.playIcon.bringToFront();
							holder.contentImage.setVisibility(View.VISIBLE);
							
							ImageLoaderHolder.getInstance().load(post.Attachments.get(0).PreviewUrl).
							tag( BalbaleMainActivity.imageTag).
							placeholder( R.drawable.image_overlay).
							error( R.drawable.image_overlay).
							into(holder.contentImage);
						}
						else{
							
							// Without a preview URL the thumbnail is requested from the primary
							// server by the attachment's Content, prefixed "thumb-", with the
							// author as SENDER_ID; posts with ObjectTypeId 1 that have a preview
							// URL get the author's picture timestamp appended.
							if(TextUtils.isEmpty(post.Attachments.get(0).PreviewUrl)){
								cn = new String();
								cn =serverUrl + "/?USERNAME=demo_user&PASSWORD=YOUR_PASSWORD" +
										"&COMMAND_ID=M&" +
										"TERMINAL_SERIAL=" + UserSession.getTerminalSerial(activity) +
										"&REQUESTED=thumb-" + post.Attachments.get(0).Content +
										"&SENDER_ID=" + post.By.Id +
										"&CLIENT_ID=" + myUserId + 
										"&t=";					
							}
							else{
								cn = post.Attachments.get(0).PreviewUrl;
								if(post.ObjectTypeId == 1){
									cn = cn + "&t=" +post.By.ProfilePicLastModified;	
								}
							}
								
							holder.contentImage.setVisibility(View.VISIBLE);
							holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							
							ImageLoaderHolder.getInstance().load(cn).
								tag( BalbaleMainActivity.imageTag).
								placeholder( R.drawable.image_overlay).
								error( R.drawable.image_overlay).
								into(holder.contentImage);
						}
					}
					else{
						// Two or more attachments are shown as a grid built from each attachment's
						// PreviewUrl and appended to the pill layout.
						String[] images = new String[post.Attachments.size()];
						for(int i = 0; i < post.Attachments.size(); i++){
							images[i] = post.Attachments.get(i).PreviewUrl;
						}
						
						LinearLayout imageGrid = ImageGrid.buildGrid(activity, false, AppUtils.dpToPx(activity, 32), images, null);					
						holder.pillLayout.addView(imageGrid);		
					}
				}
				else{
					// A recycled row may still have an image request pending for contentImage;
					// cancelling it stops an older post's image from landing on this row.
					ImageLoaderHolder.getInstance().cancelRequest(holder.contentImage);
					String url = LinkPreview.extractUrl(post.Content);
					// The first URL found in the text drives a preview into contentImage, and
					// tapping the text opens the post details, since the text is no longer a plain
					// label.
					if(!url.isEmpty()){
						holder.postText.setTag(holder);
						holder.postText.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								PostViewHolder holder = (PostViewHolder) v.getTag();
								Intent i = new Intent(activity, BalbalePostDetailsActivity.class);
								i.putExtra("POST", holder.post);
								startActivity(i);			
							}
						});
						
						LinkPreview.create(activity).setPreview(position, url, holder.contentImage);	
					}
				}
				
				// The static map is shown only for posts with blank text, no attachments and a
				// location.
				if(post.Content == null ||
				   TextUtils.isEmpty(post.Content.trim())){
					if(post.Attachments == null || post.Attachments.size() == 0){					
						if(post.Location != null){			
							try {
								cn = new String();
								// The Static Maps center and markers take "latitude,longitude", so
								// Coordinates[1] is read as latitude and Coordinates[0] as
								// longitude; any failure while building the URL leaves the map
								// out.
								cn= "https://maps.googleapis.com/maps/api/staticmap?center=" + 
									String.valueOf(post.Location.Coordinates[1]) + "," +
									String.valueOf(post.Location.Coordinates[0]);
								cn+="&zoom=" + String.valueOf(15);
								// The map size is 200 dp on each side, converted to pixels.
								cn+="&size=" + String.valueOf(AppUtils.dpToPx(activity, 200)) + "x" + String.valueOf(AppUtils.dpToPx(activity, 200));
								cn+="&markers=" + String.valueOf(post.Location.Coordinates[1]) + "," + String.valueOf(post.Location.Coordinates[0]);
								cn+="&sensor=true";
								cn+="&key=" + AppUtils.getSimpleApiKey(activity);
								
								holder.contentImage.setVisibility(View.VISIBLE);
								
								ImageLoaderHolder.getInstance().load(cn).
									tag(BalbaleMainActivity.imageTag).
									placeholder(R.drawable.image_overlay).
									error(R.drawable.image_overlay).
									into(holder.contentImage);						
							} catch (Exception e) {}
						}
					}
				}
			
				holder.usernameText.setText(getString(R.string.msg_at_x, post.By.getAccountName()));
				// The display name falls back to the account name when it is empty.
				if(TextUtils.isEmpty(post.By.getDisplayName())){
					holder.nameText.setText(post.By.getAccountName());	
				}
				else{
					holder.nameText.setText(post.By.getDisplayName());					
				}		
			
				// Only posts that list hashtags get clickable tag spans; the others take the
				// URL-shortening or plain-text path below.
				if(post.Hashtags !=null && post.Hashtags.size() > 0) {
					Spannable postText =EmojiUtils.getSpannable(activity, post.Content);
				
				SpannableString ss =new SpannableString(postText);
				for( final BalbaleItem.Hashtag hashtag: post.Hashtags) {
					// Tags with fewer than two indices, or indices past the end of the rendered
					// text, are skipped so setSpan is not called outside the string.
					if ( hashtag.Indices.length >= 2 &&  hashtag.Indices[0]<= ss.length() && hashtag.Indices[1]<= ss.length()) {
				     final ForegroundColorSpan fcs =new ForegroundColorSpan(Color.BLUE);
				     ss.setSpan(fcs, hashtag.Indices[0], hashtag.Indices[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 final ClickableSpan hashSpan =new ClickableSpan() {
						 
						@Override
						public void onClick(View we) {
							
							String ha =hashtag.Text;
							// Tapping the tag that this screen is already searching does nothing;
							// the match ignores case, so with hashTagText "#Food" a tag whose Text
							// is "food" opens no new screen.
							if(!("#"+ha).equalsIgnoreCase(hashTagText)) {
								Intent i =new Intent(activity, BalbaleSearchActivity.class);
								i.putExtra("isHashTag", true);
								i.putExtra("SearchType", 0);
								i.putExtra("HashTagText", "#"+hashtag.Text);
								startActivity(i);
							}
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setUnderlineText(false);
						}
					};
					 ss.setSpan(hashSpan, hashtag.Indices[0], hashtag.Indices[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				holder.postText.setVisibility(View.VISIBLE);
				holder.postText.setText(ss, TextView.BufferType.SPANNABLE);
				// LinkMovementMethod is needed for ClickableSpan taps to reach the span; the
				// transparent highlight hides the tap flash.
				holder.postText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.postText.setHighlightColor(Color.TRANSPARENT);
				holder.postText.setClickable(true);
					
								
			}else {
				String url = LinkPreview.extractUrl(post.Content);
				// URLs longer than 40 characters are cut to their first 38 plus "...", so a
				// 60-character link shows as 41 characters, and that text is colored blue where it
				// first appears.
				if(!url.isEmpty() && url.length() > 40){
					String shortUrl = url.substring(0, 38) + "..." ;
					String  newContent = post.Content.replace(url, shortUrl);
					Spannable postStr = new SpannableString(newContent);

					// The shortened URL is quoted because characters such as '.', '?' and '+'
					// would otherwise act as regex operators.
					Pattern pattern = Pattern.compile(Pattern.quote(shortUrl));
					Matcher matcher = pattern.matcher(newContent);				
					if(matcher.find()){	
						postStr.setSpan(
							new ForegroundColorSpan(Color.BLUE), 
							matcher.start(), 
							matcher.end(), 
							 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}	
					
					holder.postText.setText(postStr);
					holder.postText.setVisibility(View.VISIBLE);
				}
				else{					
					if(post.Content != null && !post.Content.trim().isEmpty()){
						holder.postText.setVisibility(View.VISIBLE);
						holder.postText.setText(EmojiUtils.getSpannable(activity, post.Content));
					}					
				}
			}
				holder.timeText.setText(formatPostTime(post.PostedAt));				
				// The like button starts with the neutral icon and is switched to the user's own
				// reaction icon below only when the reaction count is positive.
				setReactionIcon(holder.likeButton, R.drawable.ic_inline_like_normal);
				
					
				// TypeId -1 holds reactions, 5 comments and 8 reposts; a zero count leaves the
				// default labels set earlier in this method.
				for(BalbaleItem.Interaction i: post.Interactions){
					switch(i.TypeId){
						case -1:
							if(i.Count > 0){
								holder.likeCountText.setText(i.Count+"");
								if(post.MyReaction > 0){
									int balbaleType = post.MyReaction;
									int icon = BalbaleHelper.getInlineReactionIcon(balbaleType);
									setReactionIcon(holder.likeButton, icon);
									holder.likeButton.setChecked(true);
								}
							}
							break;
						case 5:
							 if(i.Count > 0){
								 holder.commentCountText.setText(getString(R.string.msg_x_comments, String.valueOf(i.Count)));
								 holder.replyButton.setChecked(i.HasInteraction);                        
                            }
							break;
						case 8:
							 if(i.Count > 0){
								 holder.repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(i.Count)));
								 holder.repostButton.setChecked(i.HasInteraction);
                            }
							break;
					}				
				}

					
				// The reaction summary bitmap is drawn to the left of the count text;
				// setReactionDrawable also frees the bitmap it replaces.
				if(post.Reactions == null || post.Reactions.size() <= 0) {
					holder.likeCountText.setText(R.string.reactions);
					setReactionDrawable(holder.likeCountText, null);
					
				}else {
					Bitmap bitmap = BalbaleHelper.createReactionsBitmap(post.Reactions);
					if(bitmap != null){
					  Drawable d = new BitmapDrawable(getResources(), bitmap);
                      d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                      
                      setReactionDrawable(holder.likeCountText, d);
                      holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(activity, 6));
					}else {
					  setReactionDrawable(holder.likeCountText, null);
					}
				}
				
				holder.likeButton.setTag(holder);
				holder.likeButton.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						// A tap is ignored while an earlier reaction change is still waiting for
						// its refresh; busy is cleared when SearchPostsTask finishes.
						if(busy)
							return;
						busy = true;
						
						PostViewHolder holder = (PostViewHolder) v.getTag();
						// Status 2 removes the current reaction and 1 adds a like; the button is
						// flipped before the request, so the screen updates before the server
						// answers.
						int balbaleStatus = holder.likeButton.isChecked() ? 2 : 1;
						
					     holder.likeButton.setChecked(!holder.likeButton.isChecked());
						 
						if(balbaleStatus == 2){		
							setReactionIcon(holder.likeButton, R.drawable.ic_inline_like_normal);
							int likeCount = 0;
							try {
								// When the label reads the "reactions" text the parse fails and
								// the count is 0, so after the decrement the label stays the text;
								// from "3" it shows "2".
								likeCount = Integer.parseInt(holder.likeCountText.getText().toString());
							} catch (Exception e) {}
							
							 likeCount--;
				        	 
				        	 if(likeCount>0){
				        		 holder.likeCountText.setText(String.valueOf(likeCount));
				        	 }else {
				        		 holder.likeCountText.setText(R.string.reactions);
				        	 }
				        	 
				        	 sendReaction(balbaleStatus, holder, holder.post);
						}
						else{
							int likeCount = 0;
							try {
								likeCount = Integer.parseInt(holder.likeCountText.getText().toString().trim());
							} catch (Exception e) {}
							
						   // The label text parses to 0, so a first like shows "1".
						   holder.likeCountText.setText(String.valueOf(likeCount+1));
				       	   setReactionIcon(holder.likeButton, R.drawable.ic_inline_action_like);
				       	   
				       	   boolean found = false;
				           // The local reaction list gets one more like, or a new list holding a
				           // single like entry (TypeId 1, count 1) when it had none.
				           if(holder.post.Reactions != null && holder.post.Reactions.size() != 0){
				            	for(BalbaleItem.Reaction reaction : holder.post.Reactions){
				            		if(reaction.TypeId == 1){
				            			reaction.Count++;
				            			found = true;
				        				break;
				            		}
				           }
				            		
			            }
			            else{
			            	holder.post.Reactions = new ArrayList<BalbaleItem.Reaction>();
			             	holder.post.Reactions.add(new BalbaleItem.Reaction(1, 1));
				        }
				           
				           // an existing like reaction only gets its count raised; the bitmap stays as is
				           if(!found){
			        	   Bitmap bitmap = BalbaleHelper.createReactionsBitmap(holder.post.Reactions);
                           
                           if(bitmap != null){
                              Drawable d = new BitmapDrawable(getResources(), bitmap);
                              d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                              
                              setReactionDrawable(holder.likeCountText, d);
                              holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(PostAdapter.this.activity, 6));
                        	}else {
								 setReactionDrawable(holder.likeCountText, null);
							}
				           }
			        	   
			        	   sendReaction(balbaleStatus, holder, holder.post);
						}	
					}
				});
				
				
				// Returning false lets the button still see the touch as a click or long click
				// while the popup also receives it.
				holder.likeButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						PostViewHolder holder = (PostViewHolder) view.getTag();
						if(reactionOpen && reactionPopup != null){
							holder.reactionPopup.onTouchEvent(event);
						}
					
						return false;
					}
				});
				
				holder.likeButton.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// No second popup opens while one is attached to the root or while busy is
						// set; returning false then lets the press act as a normal touch.
						if(reactionPopup != null && rootLayout.findViewById(R.id.reaction) != null || busy){
							return false;
						}
						final PostViewHolder holder = (PostViewHolder) view.getTag();
						
						int [] viewPos = new int [2];
						int [] rootPos = new int [2];
						
						// The button's and the root's screen positions let the popup place itself
						// over the button relative to the root layout.
						view.getLocationOnScreen(viewPos);
						rootLayout.getLocationOnScreen(rootPos);
						
						int offsetY = viewPos[1];
						int itemHeight = view.getHeight();
						int rootOffsetY = rootPos[1];
											
						reactionPopup = new ReactionPopup(activity, offsetY, itemHeight, rootOffsetY);
						holder.reactionPopup = reactionPopup;
						// The fixed id lets the check above find an attached popup with
						// findViewById.
						reactionPopup.setId(R.id.reaction);
						
						reactionPopup.setListener(new ReactionPopupListener() {				
							@Override
							public void onSelected(PopupError error) {
								// Picking a reaction takes the busy guard just like a tap does,
								// and applyReaction's server callback releases it through
								// runSearch.
								busy = true;
								reactionOpen = false;
								rootLayout.removeView(holder.reactionPopup);
															
								applyReaction(error.reactionType, holder);
							}
							
							@Override
							public void onDismissed() {
								reactionOpen = false;
								rootLayout.removeView(holder.reactionPopup);									
							}
						});
												
						reactionOpen = true;
						rootLayout.addView(reactionPopup);
						reactionPopup.bringToFront();
						// Consuming the long press stops the click listener from also toggling the
						// like.
						return true;
					}
				});
			
				holder.likeCountText.setTag(holder);
				holder.likeCountText.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						
						PostViewHolder h = (PostViewHolder) v.getTag();
						
						// A post with no reactions opens nothing; otherwise the details screen
						// gets the owner, post, object type and a JSON map of counts built from
						// the reactions.
						if(h.post.Reactions ==null || h.post.Reactions.size() <=0) {
							return;
						}else {
							Gson gson = new Gson();
							Intent i =new Intent(activity, ReactionDetailsActivity.class);
							i.putExtra("OwnerId", h.post.By.Id);
	                     	i.putExtra("PostId", h.post.Id);
		                    i.putExtra("ObjectType", h.post.ObjectTypeId);
							i.putExtra("Interactions", gson.toJson(BalbaleHelper.buildReactionCountMap(h.post.Reactions)));

							startActivity(i);
						}
						
					}
				});
				
				holder.repostButton.setTag(holder);
				holder.repostButton.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						final PostViewHolder holder = (PostViewHolder) v.getTag();
						// A checked button means the user has already reposted, so the tap undoes
						// the repost; the other branch reposts. Both change the count on screen
						// first and reverse it if the server call fails.
						if(holder.repostButton.isChecked()){
							
							holder.repostButton.setChecked(!(holder.repostButton.isChecked()));
							int reposts = 0;
							try {
								
								// The count text reads like "4 reposts", so its first word is
								// parsed: "4 reposts" gives 4, shown after the decrement as 3
								// reposts; the plain repost label fails to parse, so the value
								// goes to -1 and the label stays.
								reposts = Integer.parseInt(holder.repostCountText.getText().toString().trim().split("[ ]")[0]);					
							} catch (Exception e) {
								e.printStackTrace();
							}
			
							reposts--; 
							if(reposts > 0){
								holder.repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(reposts)));
							}else {
								holder.repostCountText.setText(R.string.balbale_repost);
							}
							
							// The undo request is built with the value 13 and the post id.
							BalbaleItem.UndoRepost u =new BalbaleItem.UndoRepost(13, holder.post.Id);
							BalbaleHelper.undoRepostAsync(activity, u, new BalbaleHelper.BooleanCallback() {						
								@Override
								public void onResult(boolean success) {
									if(success){
										try {
											// On success the model's repost interaction (TypeId 8)
											// is updated to match, the rows rebind and the list is
											// refreshed from the server.
											for(BalbaleItem.Interaction i : holder.post.Interactions){
												if(i.TypeId == 8){
													i.Count--;
													i.HasInteraction = false;
													break;
												}
											}
											PostAdapter.this.notifyDataSetChanged();
										} catch (Exception e) {}
										runSearch();
									}
									else{
										try {
											// On failure the checked state is flipped back and the
											// count restored by one.
											holder.repostButton.setChecked(!(holder.repostButton.isChecked()));
											int reposts = 0;
											try {
												reposts = Integer.parseInt(holder.repostCountText.getText().toString().trim().split("[ ]")[0]);
											} catch (Exception e) {}
											
											reposts++; 
											holder.repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(reposts)));
										} catch (Exception e) {}
									}
								}
							});	
							
						}
						else{
						    holder.repostButton.setChecked(!(holder.repostButton.isChecked()));	
							int reposts = 0;
							try {
								reposts = Integer.parseInt(holder.repostCountText.getText().toString().trim().split("[ ]")[0]);
							} catch (Exception e) {}
							
							reposts++;			
							holder.repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(reposts)));
							
							BalbaleHelper.repostAsync(activity, holder.post.Id, new BalbaleHelper.BooleanCallback() {							
								@Override
								public void onResult(boolean success) {
									if(success){
										try {
										 BalbaleItem.Interaction repostInt =null;
										 for(BalbaleItem.Interaction i : holder.post.Interactions){
												if(i.TypeId == 8){
													i.Count++;
													i.HasInteraction = true;
													repostInt =i;
													break;
												}
										   }
										 // A post without a repost interaction gets a new one with
										 // count 1 so later binds show the repost.
										 if(repostInt ==null) {
											 repostInt =new BalbaleItem.Interaction(); 
											 repostInt.TypeId =8;
											 repostInt.Count =1;
											 repostInt.HasInteraction =true;
											 holder.post.Interactions.add(repostInt);
										 }
										PostAdapter.this.notifyDataSetChanged();
										} catch (Exception e) { }
										runSearch();
									}
									else{
										try {
											holder.repostButton.setChecked(!(holder.repostButton.isChecked()));
											int reposts = 0;
										try {
												reposts = Integer.parseInt(holder.repostCountText.getText().toString().trim().split("[ ]")[0]);
											} catch (Exception e) {}
											
										// On failure the optimistic increment is reversed, falling
										// back to the plain label at zero.
										reposts--;	
										if(reposts > 0){
											holder.repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(reposts)));
									     }else {
										   holder.repostCountText.setText(R.string.balbale_repost);
									    }		
										
										} catch (Exception e) {}
									}
								}
							});
						}
					}
				});
			
				holder.replyButton.setTag(holder);
				holder.replyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PostViewHolder holder = (PostViewHolder) v.getTag();
						Intent i = new Intent(activity, BalbalehWritePostActivity.class);
						i.putExtra("CommentPost", true);
						i.putExtra("POST", holder.post);
						// Request code 3; onActivityResult passes any result back to this screen's
						// caller and then goes back.
						startActivityForResult(i, 3);
					}
				});
				
				holder.userImage.setTag(holder);
				holder.userImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PostViewHolder holder = (PostViewHolder) v.getTag();
						Intent i = new Intent(activity, BalbaleUserActivity.class);
						i.putExtra("mUserId", holder.post.By.Id);
						i.putExtra("SocialUser", holder.post.By);
						startActivity(i);
					}
				});
				
			
				// The chat shortcut appears only on posts by friends other than the user
				// themselves.
				if(post.By.Id == UserSession.getUserId(activity)) {
					holder.chatIcon.setVisibility(View.INVISIBLE);
				}else if(post.By.Friend) {
					holder.chatIcon.setVisibility(View.VISIBLE);
				}else {
					holder.chatIcon.setVisibility(View.INVISIBLE);
				}
			
				holder.chatIcon.setTag(holder);
				holder.chatIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						
						
						PostViewHolder mp =(PostViewHolder) view.getTag();
							
								Intent i =new Intent(activity, ChatsActivity.class);
								i.putExtra("account_id", mp.post.By.Id);
								i.putExtra("InDirect", true);
								startActivity(i);
							
						}											
				});	
			}
			
			return row;
		}
	}
	
	/**
	 * Binds user results with follow, unblock and invite actions; getItem reads the same list that
	 * replaceUser edits, so a refreshed user shows up at its old position.
	 */
	public class UserAdapter extends ArrayAdapter<BalbaleItem.SocialUser>{
		public List<BalbaleItem.SocialUser> users;
		
		public UserAdapter(Context context, List<BalbaleItem.SocialUser> items) {
			super(context, R.layout.follow_user_row, R.id.name, items);
			this.users = items;		
		}
		
		public class UserViewHolder{
			public ImageView userImage;
			public TextView usernameText;
			public TextView nameText;
			public CheckedTextView followButton;
			public CheckedTextView inviteButton;
			public BalbaleItem.SocialUser user;
		}
		
		@Override
		public BalbaleItem.SocialUser getItem(int position) {
			return users.get(position);
		}
		
		/**
		 * Replaces one user in place and rebinds, used when UserLookupTask brings back a user's
		 * updated data.
		 */
		public void replaceUser(int location, BalbaleItem.SocialUser user) {
			users.set(location, user);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserViewHolder holder;
			
			super.getView(position, convertView, parent);
			View row = convertView;
			if(convertView == null){				
      			row = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_row, parent, false);		
				holder = new UserViewHolder();

				holder.userImage = (ImageView) row.findViewById(R.id.user_image);
				holder.usernameText = (TextView) row.findViewById(R.id.username);
				holder.nameText = (TextView) row.findViewById(R.id.name);				
				holder.followButton = (CheckedTextView) row.findViewById(R.id.follow);
				holder.inviteButton = (CheckedTextView) row.findViewById(R.id.invite);
			
				row.setTag(holder);
			}
			else{
				holder = (UserViewHolder) row.getTag();
			}	
			
			final BalbaleItem.SocialUser user = users.get(position);

			String cn = new String();
			cn =serverUrl
				+ "/?USERNAME=demo_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + user.Id + "&CLIENT_ID=" + myUserId + "&t=" + BalbaleMainActivity.avatarVersion;
			
			ImageLoaderHolder.getInstance().load(cn).
			tag(BalbaleMainActivity.imageTag).
			placeholder(R.drawable.avatar_contact).
			error(R.drawable.avatar_contact).
			into(holder.userImage);
		
			holder.nameText.setText(user.getDisplayName());
			holder.usernameText.setText(getString(R.string.msg_at_x, user.getAccountName()));
						
			// The user's own row shows neither follow nor invite.
			if(user.Id == myUserId){
				holder.followButton.setVisibility(View.GONE);
				holder.inviteButton.setVisibility(View.GONE);
			}
			else{
				holder.followButton.setVisibility(View.VISIBLE);
				// For a user that isOtherBlocked, the follow button shows an unlock icon and its
				// tap leads to the unblock confirmation instead of following.
				if(!user.isOtherBlocked()){					
					holder.inviteButton.setVisibility(View.VISIBLE);
			      	holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_follow_action, 0, 0, 0);	
			      	holder.followButton.setCompoundDrawablePadding(AppUtils.dpToPxDensity(0));
				}
				else{                                                                                  
					holder.inviteButton.setVisibility(View.GONE);
			      	holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_unlock, 0, 0, 0);	
			      	holder.followButton.setCompoundDrawablePadding(AppUtils.dpToPxDensity(3));
				}
			}
			
			BalbaleHelper.showFollow(holder.followButton, user.Following);
			holder.user = user;
			holder.inviteButton.setChecked(user.Friend);
			
			holder.inviteButton.setTag(holder);
			holder.inviteButton.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					UserViewHolder holder = (UserViewHolder) v.getTag();
					final BalbaleItem.SocialUser user = holder.user;
					
					// Invitations are offered only to users who are not already friends, using
					// their VIVAPin.
					if(!user.Friend){
						BalbaleHelper.showInvitationDialog(currentActivity, user.VIVAPin);				
					}						
				}
			});
			
			holder.followButton.setTag(holder);
			holder.followButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// This check reads the user captured when the row was bound, while the follow
					// branches read the holder's current user.
					if(user.isOtherBlocked()){
						confirmDelete(position);
					}
					else{
						final UserViewHolder holder = (UserViewHolder) v.getTag();	
						// Unfollowing asks for confirmation first, while following happens at
						// once; in both cases the button shows the new state before the request,
						// and the value sent is read from the button right after showFollow
						// updates it.
						if(holder.followButton.isChecked()){
							AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
					   	    builder.setTitle(getString(R.string.msg_unfollow));
					   	    builder.setMessage(getString(R.string.msg_stop_following_x_confirmation, holder.user.getDisplayName()));
					   	    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BalbaleHelper.showFollow(holder.followButton, false);
									BalbaleHelper.setFollowStatusAsync(currentActivity, holder.followButton.isChecked(), holder.user.Id, new BalbaleHelper.BooleanCallback() {								
										@Override
										public void onResult(boolean success) {
											if(success){
												holder.user.Following = false;
												BalbaleHelper.showFollow(holder.followButton, false);
											}
											else{
												// A failed unfollow puts the button back into the
												// following state.
												BalbaleHelper.showFollow(holder.followButton, true);
											}
										}
									});				
								}
							});
					   	 
					   	    builder.setNegativeButton(R.string.no, null);
					   	    builder.show();
						}
						else{
							BalbaleHelper.showFollow(holder.followButton, true);
							BalbaleHelper.setFollowStatusAsync(currentActivity, holder.followButton.isChecked(), holder.user.Id, new BalbaleHelper.BooleanCallback() {							
								@Override
								public void onResult(boolean success) {
									if(success){
										holder.user.Following = true;
										BalbaleHelper.showFollow(holder.followButton, true);
									}
									else{
										BalbaleHelper.showFollow(holder.followButton, false);
									}
								}
							});			
						}	
					}						
				}
			});					
							
			return row;
		}
}
	
	/**
	 * Refreshes post results for the current input while keeping the scroll position; it always
	 * runs a post search, whatever searchType is.
	 */
	private void runSearch(){
		final String terms =searchInput.getText().toString().trim();
		new SearchPostsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, terms);
		
	}
	
	/**
	 * Shows the unblock confirmation for the user at this position; confirming continues in
	 * showReactionPicker and cancelling does nothing.
	 */
	private void confirmDelete( int position) {
		BalbaleHelper.showUnblockConfirmation( currentActivity, userAdapter.getItem(position).getDisplayName(), new AppUtils.ConfirmCallback() {
		    @Override	
			public void onConfirm() {
				showReactionPicker(position);			
			}
			
			@Override
			public void onCancel() {
				
			}
		});	
	}
	
	/**
	 * Fetches fresh data for the user at one list position on its own single-thread executor and
	 * delivers it on the main thread to replace that row.
	 */
	public class UserLookupTask implements Runnable{
		public final ExecutorService executor = Executors.newSingleThreadExecutor();
		public final int position;
		/**
		 * Starts true and is cleared by the first retry, so a second empty result ends the
		 * attempt.
		 */
		public boolean retrying = true;
		public BalbaleItem.SocialUser user;
		
		public UserLookupTask(int position) {
			this.position = position;
		}
		/**
		 * Each call queues another run on the same executor, which is how the retry in
		 * deliverResult repeats the lookup.
		 */
		public void start() {
			executor.execute(this);
		}
		public final void deliverResult() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					
					// a missing result is retried once
					if(user == null) {
						if(retrying) {
							retrying = false;
							start();
						} else {
							// When the retry also brings no user, the progress dialog is closed
							// and the row keeps its old data.
							AppUtils.dismissSafely(progressDialog);
						}
						return;
					}

					userAdapter.replaceUser(position, user);
					AppUtils.dismissSafely(progressDialog);
					}
			});
		}
	

		@Override
		public void run() {
			try {
				// The user id is read from the adapter at run time, so the position must still
				// point at the same user.
				final long id = userAdapter.getItem(position).Id;
				Retrofit c = ApiClient.createSessionRetrofit(currentActivity);
						String key = UserSession.get(currentActivity).getAuthKey();
						ApiClient.UserApi userApi = c.create(ApiClient.UserApi.class);
						
						Response apiResponse = userApi.getUser(key, String.valueOf(id)).execute();
						if (apiResponse.isSuccessful()) {
						user = (BalbaleItem.SocialUser) apiResponse.body();
						}
						deliverResult();
			}catch (Exception e){
				e.printStackTrace();
				// An exception also delivers a result; since user is then unchanged, a first
				// failure triggers the retry.
				deliverResult();
			}
			
		}
	}
	
	/**
	 * Sends a like (status 1) or removal (status 2) and, on success, updates the post's reaction
	 * interaction and MyReaction in the model; both outcomes end in runSearch, whose completion
	 * clears busy.
	 */
	public final void sendReaction(int balbaleStatus, final PostAdapter.PostViewHolder holder, final BalbaleItem.Post post){
		// An ObjectTypeId of 0 is sent as object type 3.
		int objectTypeId = post.ObjectTypeId != 0 ? post.ObjectTypeId : 3;
		
		BalbaleHelper.postReaction(currentActivity, objectTypeId,
				balbaleStatus, post.By.Id, post.Id,
				new BalbaleHelper.BooleanCallback() {
					@Override
					public void onResult(boolean success) {
						if(success){
							try {
								BalbaleItem.Interaction reactionInt = null;
								for(BalbaleItem.Interaction i : post.Interactions){
									if(i.TypeId == -1){
										if(balbaleStatus == 2){
											i.Count--;
											i.HasInteraction = false;
										}else {
											i.Count++;
											i.HasInteraction = true;
										}
										reactionInt = i;
										break;
									}
								}
								
								// A removal sets MyReaction to 0, and any other status becomes the
								// user's reaction type.
								if(balbaleStatus != 2){
									post.MyReaction = balbaleStatus;
								}else {
									post.MyReaction = 0;
								}
								
								// A post with no reaction interaction gets a new one with count 1,
								// whatever the status.
								if(reactionInt == null){
									reactionInt = new BalbaleItem.Interaction();
									reactionInt.TypeId = -1;
									reactionInt.Count = 1;
									reactionInt.HasInteraction = true;
									post.Interactions.add(reactionInt);
								}
							} catch (Exception e) { e.getMessage(); }
							runSearch();
						}
						else{
							try {
								// On failure only the checked state is flipped back and the rows
								// rebind; the refresh that follows brings the counts back from the
								// server.
								holder.likeButton.setChecked(!holder.likeButton.isChecked());
								if(postAdapter != null){
									postAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) { e.getMessage(); }
							runSearch();
						}
					}
				});
	}
	
	/**
	 * Applies a reaction picked from the popup: updates the count label, icon and local reaction
	 * list at once, draws the summary bitmap, then sends the reaction. A checked button means the
	 * user is switching from MyReaction to another type, so the total count stays the same.
	 */
	public final void applyReaction(int balbaleType, final PostAdapter.PostViewHolder holder){
		int reactionIcon;
		
		// Only a first reaction raises the shown total; a label that does not parse counts as 0
		// and shows "1".
		if(!holder.likeButton.isChecked()){
				int likeCount = 0;
		 
				try {
					likeCount = Integer.parseInt(holder.likeCountText.getText().toString().trim());
				} catch (Exception e) {}
					  
				holder.likeCountText.setText(String.valueOf(likeCount+1));		      
		  }
	          
        reactionIcon = BalbaleHelper.getInlineReactionIcon(balbaleType);
        setReactionIcon(holder.likeButton, reactionIcon);
				
        boolean found = false;
		// Example of a switch: MyReaction 1 with list {1:2, 3:1} and type 3 picked gives {1:1,
		// 3:2}; picking the type already held sets found and changes nothing.
		if(holder.post.Reactions != null && holder.post.Reactions.size() != 0){
            Iterator<BalbaleItem.Reaction> iterator = holder.post.Reactions.iterator();
            while(iterator.hasNext()){
            	BalbaleItem.Reaction reaction = iterator.next();
          	   if(holder.likeButton.isChecked()){
							
					// the previous reaction loses one count and is dropped at zero
					if(reaction.TypeId == balbaleType && balbaleType == holder.post.MyReaction){
						found = true;
					}else if(reaction.TypeId ==  holder.post.MyReaction ){
						if(--reaction.Count == 0){
				             iterator.remove();
				         }
				       }else if(reaction.TypeId == balbaleType){
				       	 reaction.Count++;
				            found = true;
					   }							
				   }else{
					
							// Without a previous reaction, the matching type gains one and the
							// scan stops.
							if(reaction.TypeId == balbaleType){
						        reaction.Count++;
				                found = true;
				                break;
							  }
				          }
				
          }
            
            // A type not yet in the list is inserted at the front with count 1.
            if(!found){
            	holder.post.Reactions.add(0, new BalbaleItem.Reaction(balbaleType, 1));
        	}
            
        }
        else{
        	holder.post.Reactions = new ArrayList<BalbaleItem.Reaction>();
         	holder.post.Reactions.add(new BalbaleItem.Reaction(balbaleType, 1));
        }
			
		Bitmap bitmap = BalbaleHelper.createReactionsBitmap(holder.post.Reactions);
        if(bitmap != null){
    	  Drawable d = new BitmapDrawable(getResources(), bitmap);
          d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
          
          setReactionDrawable(holder.likeCountText, d);                         
          holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(currentActivity, 6));
        }
        else{
      	  setReactionDrawable(holder.likeCountText, null);                  
        }
	              
		int objectTypeId = holder.post.ObjectTypeId != 0 ? holder.post.ObjectTypeId : 3;
         
        BalbaleHelper.postReaction(currentActivity, objectTypeId, 
        	                   balbaleType, holder.post.By.Id, holder.post.Id, 
        	                   new BalbaleHelper.BooleanCallback() {			                    	
			                    @Override
			    	                public void onResult(boolean success) {
			                          if(success){      				
       			
				                        // Success only triggers the refresh; the new MyReaction
				                        // comes from the reloaded server data rather than from
				                        // this method.
				                        runSearch();
			                          }
			                            else{
			                           try {
				                      // On failure a post that already had a reaction gets its old
				                      // icon back; otherwise the button is unchecked, the icon
				                      // reset and the count lowered, falling back to the label at
				                      // zero.
				                      if(holder.post.MyReaction > 0){
			     	   	                 int reactionIcon = BalbaleHelper.getInlineReactionIcon(holder.post.MyReaction);
				                       setReactionIcon(holder.likeButton, reactionIcon);
				                      }
				                      else {
				                            
				                    	  holder.likeButton.setChecked(false);
				                    	  setReactionIcon(holder.likeButton, R.drawable.ic_inline_like_normal);
				                    	  
				                    	  int  likeCount= 0;
				                    	  try {
											  likeCount =Integer.parseInt(holder.likeCountText.getText().toString().trim());
									      } catch (Exception e) {}
				                    	  
				                    	  if(--likeCount>0) {
				                    		   holder.likeCountText.setText(String.valueOf(likeCount));
							                      
				                    	  }else {
				                    		  
				                    		  holder.likeCountText.setText(R.string.reactions);
				                    	  }
				                      } 
			                      } catch (Exception e) { e.getMessage();}	
			    	    
		                    runSearch();
	                       }
                         }
                   });
	}
		
	/**
	 * Starts a new search of the chosen kind on the shared thread pool, so a running search does
	 * not block it.
	 */
	public final void searchText(String text){		
		if(searchType == 0){
			new SearchPostsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);			
		}
		else{
			new SearchUsersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);			
		}
	}	

	/**
	 * Created in an instance initializer during construction, so it uses the looper of the thread
	 * building the activity.
	 */
	public Handler previewHandler;
	{
		previewHandler = new Handler();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pausing closes an open reaction popup so it is not left attached to the root layout.
		if(reactionOpen && reactionPopup != null){
			reactionPopup.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open reaction popup and only leaves the screen when none is open.
		if(reactionOpen && reactionPopup != null){
			reactionPopup.dismiss();
			return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result from a screen started here is passed to this screen's caller, and the screen
		// then goes back with it.
		setResult(resultCode, data);
		onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		// Pending link previews are cancelled before the activity is torn down. onStart sets the feed mode again.
		LinkPreview.cancelPendingTasks();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LinkPreview.setChatMode(false);
	}
	
	/**
	 * Turns a UTC server timestamp into a short label: today's posts show their age in the largest
	 * non-zero unit, older ones show day and month. Posted 2 h 5 min ago gives "2" plus the hours
	 * abbreviation, 45 s gives "45" plus the seconds one, 3 s gives the "now" text; a null or
	 * unparsable value gives "".
	 */
	public String formatPostTime(String string){
		try {
			Date postedAt = serverDateFormat.parse(string);
			// DateUtils.isToday judges the day in the device time zone.
			if(DateUtils.isToday(postedAt.getTime())){
				Date now = new Date();
                long diffInMs = now.getTime() - postedAt.getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                
                int sec = (int) (seconds % 60);
                long minutes = seconds / 60;
                int mins = (int) (minutes % 60);
                int hours = (int) ((minutes / 60) % 24);
 
                if(hours > 0){
                	return hours + " " + getString(R.string.hours_abbrev);
                }
                else if(mins > 0){
                	return mins + " " + getString(R.string.minutes_abbrev);
                }
                else if(sec < 5){
                	return getString(R.string.now);
                }
                else{
                	return sec + " " + getString(R.string.seconds_abbrev);
                }
			}
			
			// The short format has no time zone set, so it uses the device default; for example
			// "07 Mar".
			return shortDateFormat.format(postedAt);
		} catch (Exception e) { e.getMessage(); }
		
        return "";
	}
	
	/**
	 * On failure the progress dialog is closed and a toast shown; on success the feed is flagged
	 * to refresh on resume, and UserLookupTask reloads that row and closes the dialog.
	 */
	private void onReactionSaved(int position, boolean success) {
		if (!success) {
			AppUtils.dismissSafely(progressDialog);
			Toast.makeText(currentActivity, getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
		} else {
			BalbaleFeedFragment.refreshOnResume = true;
			new UserLookupTask(position).start();
		}
	}
	
	/**
	 * Shows a progress dialog and starts loadSuggestionAsync with the id of the user at this
	 * position; the callback's result goes to onReactionSaved.
	 */
	private synchronized void showReactionPicker( int position) {
	        progressDialog = ProgressDialogs.showProgress(currentActivity, null, getString(R.string.msg_progressing), false);
	        BalbaleHelper.loadSuggestionAsync(currentActivity,  false, userAdapter.getItem(position).Id, suggestion -> onReactionSaved(position, suggestion));
   }

	/**
	 * Reaction icons go on the right side of the button, replacing all of its other compound
	 * drawables.
	 */
	private void setReactionIcon(CheckedTextView button, int icon){
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	}
	/**
	 * Swaps the left drawable and only then recycles the old bitmap, so the view never draws a
	 * recycled one; any left drawable here must be a BitmapDrawable, as the callers set.
	 */
	private void setReactionDrawable(TextView textView,  Drawable d){
		Bitmap bitmap = null;
		if(textView.getCompoundDrawables()[0] != null){
			BitmapDrawable bd = (BitmapDrawable) textView.getCompoundDrawables()[0];
			bitmap = bd.getBitmap();
		}
		
		textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		
		AppUtils.recycleBitmap(bitmap);
	}
	
	public final void hideKeyboard() {
		InputMethodManager inputMethodManager =(InputMethodManager) 
				  getSystemService(Activity.INPUT_METHOD_SERVICE);    
			 inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns through onBackPressed, so an open reaction popup closes first; every item
		// is reported as handled.
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;				
		}
		
		return true;
	}

		@Override
		public void onCreate(Bundle b) {
			super.onCreate(b);
			// serverUrl, myUserId and currentActivity must be set before any adapter or task runs,
			// since they read them.
			setContentView(R.layout.balbale_search_layout);
			
			rootLayout = (RelativeLayout) findViewById(R.id.root);
			
			serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
			myUserId = UserSession.getUserId(this);
			
			currentActivity=this;		
			
			toolBar = (Toolbar) findViewById(R.id.tool_bar);
			toolBar.setTitle("");	
		
			setSupportActionBar(toolBar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			Intent intent = getIntent();
			searchType = intent.getIntExtra("SearchType", 0);
			isHashTag =getIntent().getBooleanExtra("isHashTag", false);
			hashTagText =getIntent().getStringExtra("HashTagText");
			
			// Server times carry milliseconds and are parsed as UTC.
			serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
			shortDateFormat = new SimpleDateFormat("dd MMM", Locale.US);
			serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			listView = (ListView) findViewById(R.id.list);
			searchIcon = (ImageView) findViewById(R.id.iv_search);
			searchInput = (EditText) findViewById(R.id.et_search);		
			searchIcon.setClickable(true);
				
			if(searchType == 0){
				searchInput.setHint(getString(R.string.msg_search_posts));
				listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_gray)));
				listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.padding_default));
			}
			else{
				searchInput.setHint(getString(R.string.msg_find_people));
				// In user mode the list starts with the stored suggestion users, if any, before
				// the first search.
				BalbaleItem.Post post =BalbaleHelper.loadSuggestPost(this);
				
				if(post != null) {
					if( post.Suggestions !=null && post.Suggestions.size()>0) {
		            userAdapter = new UserAdapter(currentActivity, post.Suggestions);
					listView.setAdapter(userAdapter);
					
					}
				}
			}
			
			searchIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Blank input is ignored; the trimmed text is searched and the keyboard
					// hidden.
					if(!TextUtils.isEmpty(searchInput.getText().toString().trim())){
						searchText(searchInput.getText().toString().trim());	
						hideKeyboard();
					}					
				}
			});
			
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action starts a search; returning false for other
					// actions leaves them to the system.
					if(actionId == EditorInfo.IME_ACTION_SEARCH
							&& !TextUtils.isEmpty(searchInput.getText().toString().trim())){
						searchText(searchInput.getText().toString().trim());	
						hideKeyboard();
						return true;
					}
					return false;
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opening details or a profile uses request code 0, whose result
					// onActivityResult also passes back.
					if(searchType == 0){
						BalbaleItem.Post post = postAdapter.getItem(position);
						Intent i = new Intent(currentActivity, BalbalePostDetailsActivity.class);
						i.putExtra("POST", post);
						startActivityForResult(i, 0);		
					}
					else{
						BalbaleItem.SocialUser user = userAdapter.getItem(position);
						Intent i = new Intent(currentActivity, BalbaleUserActivity.class);
						i.putExtra("mUserId", user.Id);
						i.putExtra("SocialUser", user);
						startActivityForResult(i, 0);		
					}
				}
			});
			
			// A hashtag launch fills the input and starts the search straight away, with the full
			// text split into tags by the post task.
			if(isHashTag ==true) {
				searchInput.setText(hashTagText);
				new SearchPostsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hashTagText);
				hideKeyboard();
			}
			reactionOpen = false;
			
			listView.setOnTouchListener(new OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While the reaction popup is open, list touches go to it and are consumed,
					// which stops the list from scrolling under it.
					if(reactionOpen){
						if(reactionPopup != null){
							reactionPopup.onTouchEvent(event);
						}					
						return true;
					}
					
					return false;
				}
			});	
}
}
