/*
 * Shows one profile's picture full screen with pinch zoom, together with its like, dislike and
 * comment counts, and lets the viewer like or dislike that profile. onCreate reads the profile id
 * and an optional SocialUser from the intent, loads the synced contact, sets the title and screen
 * width, builds the local picture path and starts a background fetch of interaction summaries.
 * Those summaries are applied to the views on the UI thread. onResume loads the picture through
 * the shared image loader; after it is shown, a second load writes it to disk and to the account
 * thumbnail. Clicks either send a like or dislike toggle and then fetch the summaries again, or
 * open the likes, dislikes or comments lists.
 */
package com.quadatro.viva.activities.balbale;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.activities.CommentsDetailsActivity;
import com.quadatro.viva.activities.LikesDetailsActivity;
import com.quadatro.viva.android.widget.CheckableImageView;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.model.LikeInterAction;
import com.quadatro.viva.objects.ContactInfo2;
import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.squareup.picasso.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

public class BalbaleProfileDisplay extends BaseActivity implements View.OnClickListener{

	/**
	 * Taken from the "_id" extra, 0 when absent; compared with the signed-in user id to set
	 * isOwnProfile, and used as the contact key, the file name and the SENDER_ID of the picture
	 * URL.
	 */
	public long profileId;
	public PhotoView  imageView;
	public ProgressBar loadingBar;
	public Context context;
	/**
	 * Display width in pixels, set in onCreate before onResume loads the picture; both the square
	 * placeholder and the transformation scale to it.
	 */
	public int screenWidth;
	
	/**
	 * Optional extra; when present it takes precedence over the contact for the title and for the
	 * picture's cache-busting value.
	 */
	public BalbaleItem.SocialUser socialUser; 
	public ContactInfo2 contact;
	
	public TextView likesText;
	public TextView dislikesText;
	public TextView commentsText;
	public CheckableImageView likeIcon;
	public CheckableImageView dislikeIcon;
	/**
	 * The three summaries stay null until loadInteractions receives an entry of the matching type;
	 * onClick treats null as "not loaded yet" and fetches again instead of acting.
	 */
	public LikeInterAction likesSummary;
	public LikeInterAction dislikesSummary;
	public LikeInterAction commentsSummary;
	
	/**
	 * Filled by sendSocialInteraction when it fails; its detail becomes the failure toast.
	 */
	public ParsedResult  errorHolder = new ParsedResult();
	public ProgressDialog progressDialog = null;
	
	/**
	 * Static, so every instance shares it and the most recently created screen decides the path;
	 * if building the path throws, it keeps its previous value.
	 */
	public static String imageFilePath;
	
	/**
	 * True only when profileId equals the signed-in user id; it decides whether the like icon
	 * toggles or opens the list, and whether the dislike count is visible.
	 */
	public boolean isOwnProfile = false;
	/**
	 * Held in a field because Picasso keeps only a weak reference to a Target, which could
	 * otherwise be collected before the bitmap arrives.
	 */
	private PhotoSaveTarget photoSaveTarget;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_picutre_view);
		context = BalbaleProfileDisplay.this;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		
		imageView = (PhotoView) findViewById(R.id.iv_profile);
		
		loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
		

        likesText = (TextView) findViewById(R.id.tv_likes);
        dislikesText = (TextView) findViewById(R.id.tv_dislikes);
        commentsText = (TextView) findViewById(R.id.tv_comments);
        
        likeIcon = (CheckableImageView) findViewById(R.id.like_icon);
        dislikeIcon = (CheckableImageView) findViewById(R.id.dislike_icon);
        likeIcon.setOnClickListener(this);
        dislikeIcon.setOnClickListener(this);
        
        likesText.setOnClickListener(this);
        commentsText.setOnClickListener(this);
        dislikesText.setOnClickListener(this);

        findViewById(R.id.container).setBackgroundColor(Color.BLACK);

		// A missing extra gives 0, which then matches neither the user id nor a real contact
		// unless one has that id.
		profileId = getIntent().getLongExtra("_id", 0);
		contact = ContactSyncUtils.loadContact(this, profileId);		
		socialUser = (BalbaleItem.SocialUser) getIntent().getSerializableExtra("SocialUser");		

		loadingBar.setVisibility(View.VISIBLE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // Title order: the user's own profile gets an empty title, then the SocialUser name, then
        // the contact name; with none of these the title is left unchanged.
        if(profileId == AppPreferences.getUserId(BalbaleProfileDisplay.this)) {
        	getSupportActionBar().setTitle("");
        	isOwnProfile = true;
        } else if(socialUser != null) {
        	getSupportActionBar().setTitle(socialUser.getDisplayName());
        } else if(contact != null) {
        	getSupportActionBar().setTitle(contact.getDisplayName(false));
        }
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        try {
	      	// For example, profile 42 gives "<profile pictures dir>/42.jpg"; PhotoSaveTarget
	      	// writes to this path.
	      	imageFilePath = VivaAppManager.getInstance(this).getProfilePicturesPath() +"/"+ profileId +".jpg";
      	} catch (IOException e) {
			e.printStackTrace();
		}
        
        loadInteractions();
        
	}
	
	
	/**
	 * The picture is requested on every resume, so coming back from the likes or comments screens
	 * loads it again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			loadProfilePicture();
		} catch (Exception e) {
			e.printStackTrace();
			loadProfilePicture();
		}
	}


    /**
     * Runs the request on a new thread because execute() blocks, then moves the results to the UI
     * thread; each call starts its own thread, and any exception ends that thread without touching
     * the views.
     */
    public void loadInteractions(){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Response response = 	ApiClient.createAppRetrofit(BalbaleProfileDisplay.this)
                            .create(ApiClient.LikeInteractionApi.class)
                            .fetchInteractions("YOUR_USERNAME", "YOUR_PASSWORD", "socialInteraction",
                                    AppPreferences.getUserId(BalbaleProfileDisplay.this) + "", profileId+"",
                                    "1", "preview", "1")
                            .execute();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ArrayList<LikeInterAction> result = null;
                            // An unsuccessful response leaves result null, so no view or summary
                            // changes.
                            if(response.isSuccessful()) {
                                 result  = (ArrayList<LikeInterAction>) response.body();
                            }
                            // An empty list also changes nothing, so summaries from an earlier
                            // fetch stay in place.
                            if(result!=null && result.size() > 0) {
                                for (LikeInterAction likeInterAction : result) {
                                    // 1: likes, 3: dislikes, 5: comments
                                    final int interactionTypeID = likeInterAction.interactionTypeID;
                                    if(interactionTypeID == 1) {
                                        likesSummary = likeInterAction;
                                        if(likesSummary.count > 0 && (commentsSummary == null || commentsSummary.count == 0)) {
                                            // A nonzero like count sets the plain comments label
                                            // unless a nonzero comment count is already known.
                                            // A type 5 entry with a nonzero count overwrites it.
                                            commentsText.setText(getString(R.string.msg_comments));
                                        }
                                        // The like icon's checked state shows whether the current
                                        // user has liked this profile.
                                        likesText.setText(likesSummary.count + "");
                                        likeIcon.setChecked(likesSummary.userHasInteraction);
                                    }else if(interactionTypeID == 3) {
                                        dislikesSummary = likeInterAction;
                                        // Only the profile's owner sees the dislike count; for
                                        // example, another viewer of a profile with 3 dislikes
                                        // sees an empty label.
                                        if(dislikesSummary.count > 0 && isOwnProfile) {
                                            dislikesText.setText(dislikesSummary.count + "");
                                        } else {
                                            dislikesText.setText("");
                                        }
                                        dislikeIcon.setChecked(dislikesSummary.userHasInteraction);

                                    }else if(interactionTypeID == 5) {
                                        commentsSummary = likeInterAction;
                                        // A zero comment count leaves the label as it was, whether
                                        // that is the plain label set by the likes branch or the
                                        // layout's text.
                                        if(commentsSummary.count > 0) {
                                            commentsText.setText(getString(R.string.msg_x_comments, commentsSummary.count + ""));
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        thread.start();
    }

	/**
	 * Picks the placeholder: the default large contact drawable when there is no contact or no
	 * contact photo, otherwise the contact photo, both scaled to a screenWidth square; the same
	 * bitmap also serves as the error image.
	 */
	public final void loadProfilePicture(){
		Bitmap bitmap;
		if(contact == null || contact.getPhoto() == null) {
			bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_contact_picture_large)).getBitmap();
			bitmap = BitmapUtils.scaleBitmap(bitmap, screenWidth, screenWidth);
		} else{
			bitmap = BitmapUtils.scaleBitmap(contact.getPhoto(), screenWidth, screenWidth);
		}
		BitmapDrawable placeholderBitmap = new BitmapDrawable(getResources(), bitmap);

		// The value is sent as the "t" parameter, so a changed picture produces a new URL and a
		// new cache entry; it stays empty when neither a SocialUser nor a contact is available.
		String lastModified = "";
		if(socialUser != null) {
			lastModified = socialUser.ProfilePicLastModified;
		} else if(contact != null){
			lastModified = contact.thumbKey;
		}
		final String url = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain()+ "/?" +
				"USERNAME=YOUR_USERNAME" +
				"&PASSWORD=YOUR_PASSWORD" +
				"&COMMAND_ID=M" +
				"&SENDER_ID=" + profileId +
				"&REQUESTED=MY_PROFILE_PIC" +
				"&t=" +lastModified;

        // The shared tag lets BalbaleMainActivity pause, resume or cancel all of these requests
        // together.
        ImageLoaderHolder.getInstance()
                .load(url)
                .error(placeholderBitmap)
                .placeholder(placeholderBitmap)
                .transform(transformation)
				.tag(BalbaleMainActivity.imageRequestTag)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadingBar.setVisibility(View.GONE);

                        // once shown, load again to store the picture locally
                        photoSaveTarget = new PhotoSaveTarget();
                        // The same URL and transformation give the same cache key as the displayed
                        // request, so this load can be served from the memory cache.
                        ImageLoaderHolder.getInstance().load(url)
								.tag(BalbaleMainActivity.imageRequestTag)
                                .transform(transformation)
                                .into(photoSaveTarget);

                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the placeholder stays on screen, because the error image is
                        // the same bitmap.
                        loadingBar.setVisibility(View.GONE);

                    }
                });
	}

	/**
	 * Scales to screenWidth and keeps the aspect ratio, halving the width for sources narrower
	 * than a third of the screen. With screenWidth 1080, 300x400 gives 540x720 and 600x400 gives
	 * 1080x720. The key varies with screenWidth.
	 */
	public Transformation transformation = new Transformation() {
		@Override
		public String key() {
			return "transformation" + " desiredWidth" + screenWidth;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int targetWidth = screenWidth;
			// The threshold uses integer division: with a width of 1080 it is 360, so a 359-pixel
			// source targets 540 and a 360-pixel source targets 1080.
			if( source.getWidth()<targetWidth/3 ) targetWidth /= 2;
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			// Passing false turns off bilinear filtering during scaling.
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			// Picasso expects a transform to recycle its source when it returns a different
			// bitmap; createScaledBitmap can return the source itself when the size already
			// matches, in which case it must stay alive.
			AppUtils.recycleIfDifferent(source, result);
			return result;
		}
	};

    /**
     * Gets the transformed bitmap from the second load started after a successful display; it
     * stores the bitmap and ignores the prepare and failure callbacks.
     */
    public class PhotoSaveTarget implements Target {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            try {
                File file = new File(imageFilePath);
                // A file already at the path is kept as it is; only a missing file is written, as
                // JPEG at quality 100.
                if(!file.exists()) {
                    FileOutputStream fos = new FileOutputStream(imageFilePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                }
                // Hands the bitmap to the app manager under the contact's id every time the load
                // succeeds.
                VivaAppManager.getInstance(BalbaleProfileDisplay.this).saveProfileBitmap(BalbaleProfileDisplay.this.contact.getId(), bitmap);
                // Only when the contact has no photo: builds a 50dp square centre-cropped
                // thumbnail and stores it as photo_thumb on the account row whose _id is the
                // contact id.
                if(contact.getPhoto() == null) {
                    int photoSizeDimen = AppUtils.dpToPx(BalbaleProfileDisplay.this, 50);
                    byte[] thumbBytes = com.quadatro.viva.globaltools.BitmapUtils.compressToBytes(ThumbnailUtils.extractThumbnail(bitmap, photoSizeDimen, photoSizeDimen), Bitmap.CompressFormat.JPEG);
                    ContentValues values = new ContentValues();
                    values.put("photo_thumb", thumbBytes);
                    ChatRepository.updateAccount(BalbaleProfileDisplay.this, values, "_id=?", new String[]{contact.getId()+""}, -1);
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }
    };
	
	
    /**
     * Shows a progress dialog, then sends the toggle on a background thread and reports the
     * outcome on the UI thread; the matching summary must already be loaded to choose the flag.
     */
    public void toggleInteraction(final boolean isLike) {
    	progressDialog = ProgressDialog.show(context, null, getString(R.string.msg_progressing), false);
    	
    	Thread thread = new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					
					// 1/2: like/unlike, 3/4: dislike/undislike
					int interactionFlag;
					if(isLike) {
						// The flag undoes the user's current state, for example a liked profile
						// sends 2 (unlike) and a profile not yet disliked sends 3.
						interactionFlag = likesSummary.userHasInteraction ? 2 : 1;
					} else {
						interactionFlag = dislikesSummary.userHasInteraction ? 4 : 3;
					}
					
					// This call is synchronous and returns false on failure, after putting the
					// reason in errorHolder.
					final boolean result  =  VivaAppManager.getInstance(context).sendSocialInteraction(AppPreferences.getUserId(context),
																										profileId, 
																										1,
																										"",  
																										interactionFlag, 
																										"", 
																										errorHolder);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							// On success the counts and icons are refreshed from the server by
							// fetching again, not updated locally.
							if(result){
								loadInteractions();
							} else {
								Toast.makeText(context, errorHolder.getDetail(), Toast.LENGTH_LONG).show();
							}
						}
					});
					
				} catch (Exception e) {
					// Any exception still dismisses the dialog and shows a generic retry message.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							Toast.makeText(context, getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
    	
    	
    	thread.start();
	}


	/**
	 * Dispatches the five clickable views; for each one, a summary that has not loaded yet
	 * triggers another fetch instead of the normal action.
	 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.like_icon:
		{
			if(likesSummary != null) {
				// Other users' profiles toggle the like; on the user's own profile the icon opens
				// the likers list instead, or shows a toast when the count is 0.
				if(!isOwnProfile) {
					toggleInteraction(true);
				} else {
					if(likesSummary.count >0)
						startActivity(new Intent(BalbaleProfileDisplay.this,LikesDetailsActivity.class).putExtra("contactID",profileId)
								.putExtra("MeInclude", likesSummary.userHasInteraction));
					else
						Toast.makeText(context,getString(R.string.msg_no_like), Toast.LENGTH_LONG).show();
				}	
			} else {
				loadInteractions();
			}
		}
			break;
		case R.id.dislike_icon:
		{
			if(likesSummary != null) {
				if(!isOwnProfile) {
					toggleInteraction(false);
				} else {
					if(dislikesSummary != null && dislikesSummary.count >0)
						startActivity(new Intent(BalbaleProfileDisplay.this,LikesDetailsActivity.class).putExtra("contactID",AppPreferences.getUserId(context))
								.putExtra("InteractionID", 3));
					else
						Toast.makeText(context,getString(R.string.msg_no_dislike), Toast.LENGTH_LONG).show();
				}	
			} else {
				loadInteractions();
			}
		}
			break;
		case R.id.tv_likes:
		{
			if(likesSummary != null) {
				if(likesSummary.count >0)
					startActivity(new Intent(BalbaleProfileDisplay.this,LikesDetailsActivity.class).putExtra("contactID",profileId)
							.putExtra("MeInclude", likesSummary.userHasInteraction));
				else
					Toast.makeText(context,getString(R.string.msg_no_like), Toast.LENGTH_LONG).show();
			} else {
				loadInteractions();
			}
		}
			break;
		case R.id.tv_dislikes:
		{
			// Viewers other than the owner never open the dislikes list; their click triggers
			// another fetch.
			if(dislikesSummary != null && isOwnProfile) {
				if(dislikesSummary.count >0)
					startActivity(new Intent(BalbaleProfileDisplay.this,LikesDetailsActivity.class).putExtra("contactID",AppPreferences.getUserId(context))
							.putExtra("InteractionID", 3));
				else
					Toast.makeText(context,getString(R.string.msg_no_dislike), Toast.LENGTH_LONG).show();
			} else {
				loadInteractions();
			}
		}
			break;
		
		case R.id.tv_comments:
		{
			if(commentsSummary != null) {
				// Opens the comments screen whenever a summary exists, even when its count is 0.
				startActivity(new Intent(BalbaleProfileDisplay.this,CommentsDetailsActivity.class).putExtra("contactID",profileId));				
			} else {
				loadInteractions();
			}
		}
			break;
		}
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the shared static path, which may come from whichever screen instance set it last.
	 */
	public static String getImageFilePath() {
		return imageFilePath;
	}
	
	/**
	 * These static helpers read or write the given instance's fields; each setter returns the
	 * value it assigned.
	 */
	public static ContactInfo2 getContact(BalbaleProfileDisplay context) {
		return context.contact;
	}

	public static int getScreenWidth(BalbaleProfileDisplay context) {
		return context.screenWidth;
	}
	
	public static TextView getLikesText(BalbaleProfileDisplay context) {
		return context.likesText;
	}
	public static TextView getCommentsText(BalbaleProfileDisplay context) {
		return context.commentsText;
	}
	public static TextView getDislikesText(BalbaleProfileDisplay context) {
		return context.dislikesText;
	}
	
	public static CheckableImageView getLikeIcon(BalbaleProfileDisplay context) {
		return context.likeIcon;
	}
	public static CheckableImageView getDislikeIcon(BalbaleProfileDisplay context) {
		return context.dislikeIcon;
	}
	
	public static LikeInterAction getLikesSummary(BalbaleProfileDisplay context) {
		return context.likesSummary;
	}
	public static LikeInterAction setLikesSummary(BalbaleProfileDisplay context, LikeInterAction likesSummary) {
		context.likesSummary = likesSummary;
		return likesSummary;
	}
	public static LikeInterAction getCommentsSummary(BalbaleProfileDisplay context) {
		return context.commentsSummary;
	}
	public static LikeInterAction setCommentsSummary(BalbaleProfileDisplay context, LikeInterAction commentsSummary) {
		context.commentsSummary = commentsSummary;
		return commentsSummary;
	}
	public static LikeInterAction getDislikesSummary(BalbaleProfileDisplay context) {
		return context.dislikesSummary;
	}
	public static LikeInterAction setDislikesSummary(BalbaleProfileDisplay context, LikeInterAction dislikesSummary) {
		context.dislikesSummary = dislikesSummary;
		return dislikesSummary;
	}
	
	public static Context getActivityContext(BalbaleProfileDisplay context) {
		return context.context;
	}
	
	public static ParsedResult getErrorHolder(BalbaleProfileDisplay context) {
		return context.errorHolder;
	}
	
	public static ProgressDialog getProgressDialog(BalbaleProfileDisplay context) {
		return context.progressDialog;
	}
}
