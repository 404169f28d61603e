/*
 * Shows the media messages of one chat account as swipeable pages, one MediaViewerFragment each,
 * opened at the file whose stored path contains the MediaUrl extra. onCreate reads the intent
 * extras and calls loadMedia, which queries ChatsContentProvider, resolves each row to a local
 * path, drops rows whose file is missing and fills items and the pager adapter in step, so a page
 * index is also an index into items. Page changes pause the old page's playback, resume the new
 * one and refresh the toolbar title and time. The menu forwards or shares the file of the visible
 * page.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentResolver;
import androidx.core.view.MenuItemCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.media.MediaViewerFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.customcontrols.FixedViewPager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;


import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class GalleryActivity extends BaseActivity {

	public FixedViewPager viewPager;
	public FrameLayout progressView;
	public MediaPagerAdapter pagerAdapter;
	public Context appContext;
	public ArrayList<MediaItem> items;
	/**
	 * Index of the shown page in both items and the adapter; -1 while no loaded path contains
	 * MediaUrl, and set to 0 after loading in that case.
	 */
	public int currentPosition = -1;
	public Toolbar toolbar;
	public int defaultPage = 1;
	public String displayName;
	public boolean isGroup;
	public int statusBarHeight;
	public int navBarHeight;
	
	/**
	 * Data for one page, put into its fragment's arguments under "media", which is why it is
	 * Serializable; any text after a backslash in path is not part of the file path.
	 */
	public static class MediaItem implements Serializable {
		public String path;
		public long id;
		public int type;
		public int direction;
		public long timestamp;
		public long sourceId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		appContext = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.bringToFront();
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		viewPager = (FixedViewPager) findViewById(R.id.viewpager);
		progressView = (FrameLayout) findViewById(R.id.progress);
		pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
		String mediaUrl = getIntent().getExtras().getString("MediaUrl");

		long _id = getIntent().getLongExtra("_id", 0);
		displayName = getIntent().getStringExtra("display_name");

        if (TextUtils.isEmpty(displayName)) {
            displayName = "";
        }
		isGroup = getIntent().getBooleanExtra("isgroup", false);

		// Runs before the thread below starts, since that thread walks items; when nothing was
		// loaded the list is empty and the thread does nothing.
		loadMedia(_id, mediaUrl);
		statusBarHeight = getStatusBarHeight();
		navBarHeight = getNavigationBarHeight();
		setupStatusBar();
        // Registers each loaded file with AppUtils.insertMediaStoreEntry off the main thread, one
        // call per item with its path and message type.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!AppUtils.isEmptyList(items)){
                    for (MediaItem item : items){
                        AppUtils.insertMediaStoreEntry(appContext, item.path, item.type);
                    }
                }
            }
        }).start();

	}

	/**
	 * Builds items and pagerAdapter together from rows matching the account id, message type 16 or
	 * 5 and media_status 2, then attaches the adapter, wires page changes and picks the start
	 * page. Both lists grow only here, so their positions stay aligned.
	 */
	private void loadMedia(long id, String path) {
		String[] selectionArgs = new String[] {
				String.valueOf(id),
				String.valueOf(16),
				String.valueOf(5),
				String.valueOf(2)};

		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "_id", "message",
				"message_type", "direction", "device_time_stamp", "source_id" };
		String selection = "account_id=? AND message_type IN(?,?) AND media_status=?";
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		Cursor cur = cr.query(ChatsContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
		items = new ArrayList<MediaItem>();

		int i = 0;
		while (cur != null && cur.moveToNext()) {
            MediaItem item = new MediaItem();
            item.id = cur.getLong(0);
            item.type=cur.getInt(2);
            item.direction=cur.getInt(3);
            item.timestamp =cur.getLong(4);
            item.sourceId =cur.getLong(5);
            String mtid = cur.getString(1);
            // A stored value not already under the external storage root is resolved through
            // getPathForType, with 16 passed for type 16 and 5 for every other type; on
            // IOException the stored value is kept.
            if(!mtid.contains(sdcardPath)){
                try {
                    if(item.type==16){
                        mtid = VivaAppManager.getInstance(GalleryActivity.this).getPathForType(mtid, 16);
                    }else {
                        mtid = VivaAppManager.getInstance(this).getPathForType(mtid, 5);
                    }
                } catch (IOException e){

                }
            }
            // the file path is the part before the first backslash
            File file = new File(mtid.split("[\\\\]")[0]);
            // A missing file adds no item, no fragment and no step of i, so i always equals the
            // number of pages added so far.
            if(!file.exists()){
                continue;
            }
            // Each match overwrites currentPosition, so if pages 1 and 3 both contain MediaUrl,
            // page 3 is shown.
            if (mtid.contains(path)) {
                currentPosition = i;
            }
            item.path = mtid;
			Bundle bundle = new Bundle();
			bundle.putString("videoUrl", mtid);
            bundle.putSerializable("media", item);

			Fragment newFrag = Fragment.instantiate(this, MediaViewerFragment.class.getName(), bundle);
			pagerAdapter.addFragment(newFrag);
			i++;
            items.add(item);
        }

		if (cur != null) {
			cur.close();
		}
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // With no file at all, the user is told and the activity closes before the listener and
        // header are set up, since the header needs at least one item.
        if(currentPosition==-1 && items.size()==0){
            Toast.makeText(this, getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
                // Reselecting the current page only refreshes the header; otherwise playback moves
                // from the old fragment to the new one before currentPosition changes.
                if(position!=currentPosition) {
                    if (pagerAdapter.getItem(currentPosition) != null) {
                        ((MediaViewerFragment) pagerAdapter.getItem(currentPosition)).pausePlayback();
                    }
                    if (pagerAdapter.getItem(position) != null) {
                        ((MediaViewerFragment) pagerAdapter.getItem(position)).resumePlayback();
                    }
                    currentPosition = position;
                }
                refreshHeader(items.get(currentPosition));
                getSupportActionBar().show();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The progress overlay is hidden half a second after the pager gets its adapter.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressView.setVisibility(View.GONE);
				
			}
		}, 500);

		// One second after setup, playback starts on the fragment at currentPosition, looked up
		// through the adapter's list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(currentPosition==-1){
					return;
				}
				if (pagerAdapter.getItem(currentPosition) != null) {
					((MediaViewerFragment) pagerAdapter.getItem(currentPosition)).resumePlayback();
				}

			}
		}, 1000);
        // Files exist but none matched MediaUrl: show the not-found toast and stay on page 0, the
        // pager's default, so setCurrentItem is skipped.
        if(currentPosition==-1){
            Toast.makeText(this, getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
            currentPosition=0;
        }else {
            viewPager.setCurrentItem(currentPosition);
        }
        refreshHeader(items.get(currentPosition));

    }

	/**
	 * Picks a format by age: today and yesterday give the localized word plus 12-hour time, e.g.
	 * 14:05 today gives the today string then ", 02:05 PM"; the current week gives day
	 * abbreviation and time; anything older gives month name, day and year with no time.
	 */
	public final String formatMessageTime(Date devicetime) {
		String result = "";
		if (AppUtils.isToday(devicetime)) {
			SimpleDateFormat formater = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			result = getString(R.string.msg_chat_datetime_today) + ", " + formater.format(devicetime);
		} else if (AppUtils.isYesterday(devicetime)) {
			SimpleDateFormat formater = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			result = getString(R.string.msg_chat_datetime_yesterday) + ", " + formater.format(devicetime);
		} else if (AppUtils.isInCurrentWeek(devicetime)) {
			SimpleDateFormat formater = new SimpleDateFormat("EEE ', ' hh:mm a", Locale.getDefault());
			result = formater.format(devicetime);
		} else {
			SimpleDateFormat formater = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
			result = formater.format(devicetime);
		}

		return result;
	}
	public int getStatusBarHeight() {
		return getSystemDimension("status_bar_height");
	}

	/**
	 * Pixel height of the navigation bar, or 0 when the platform dimen is not found.
	 */
	public int getNavigationBarHeight() {
		return getSystemDimension("navigation_bar_height");
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and then 0 is returned instead of a pixel size.
	 */
	public int getSystemDimension(String name) {
		int resourceId = getResources().getIdentifier(name, "dimen", "android");
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	    /**
	     * Clears the translucent flag and sets the system-bar background flag, which
	     * setStatusBarColor needs to take effect, then paints the bar black.
	     */
	    public void setupStatusBar() {
	        	Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
	    }
	 /**
	  * Direction 0 shows the "you" string, any other direction the chat's display name (empty when
	  * none came in); the subtitle is the timestamp through formatMessageTime.
	  */
	 public final void refreshHeader(MediaItem item) {
	          if (item.direction == 0) {
	        	  getSupportActionBar().setTitle(R.string.messenger_you);
	          }
	          else {
	            getSupportActionBar().setTitle(displayName);
	          }

	            getSupportActionBar().setSubtitle(formatMessageTime(new Date(item.timestamp)));
	          
	        }
	 @Override
		public void finish() {
		    super.finish();
		    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
		}
	 @Override
		public void onBackPressed() {
		 finish();
		}
	/**
	 * Fragments are kept in page order; instantiateItem replaces each entry with the instance the
	 * base class attaches, so pause and resume calls reach the live fragment.
	 */
	public class MediaPagerAdapter extends FragmentStatePagerAdapter {
		public final List<Fragment> fragments = new ArrayList<Fragment>();

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when the data set is reported
			// changed.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return GalleryActivity.this.getString(R.string.favorites);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Stores whatever super.instantiateItem returns, so getItem(position) afterwards gives that instance
			// rather than the one built in loadMedia.
			fragments.set(position, fragment);
			return fragment;
		}

		public void addFragment(Fragment f) {
			fragments.add(f);
		}
	}

	/**
	 * Setting the same adapter again rebuilds the pages, then the remembered page is restored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);

	}

	 @Override
	 public void onDestroy() {
	        super.onDestroy();

	    }
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    super.onCreateOptionsMenu(menu);
		    // Ids 1 (forward) and 2 (share) are the ones matched in onOptionsItemSelected.
		    MenuItemCompat.setShowAsAction((menu.add(0, 1, 1, getString(R.string.menu_forward)).setIcon(R.drawable.ic_social_forward_dark)), MenuItem.SHOW_AS_ACTION_ALWAYS);
		    MenuItemCompat.setShowAsAction((menu.add(0, 2, 2, getString(R.string.menu_share)).setIcon(R.drawable.ic_social_share_dark)), MenuItem.SHOW_AS_ACTION_ALWAYS);
		    return (true);
		}
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    super.onOptionsItemSelected(item);
		    int id = item.getItemId();

		    switch (id) {
		    case android.R.id.home:
		        onBackPressed();
		        break;
		    case 1:
		    	// getCurrentItem indexes items directly since pages and items were added in the
		    	// same order; the path is cut at the first backslash as in loadMedia, and nothing
		    	// happens if the file is gone. Forward receives a one-element id array under
		    	// "_id".
		    	String[] projection = items.get(viewPager.getCurrentItem()).path.split("[\\\\]");
				File file = new File(projection[0]);
				if (file.exists()) {
		    		 long _id = items.get(viewPager.getCurrentItem()).id;
		             Intent i = new Intent(this, ForwardActivity.class);
		             long[] ids = new long[]{_id};
		             i.putExtra("_id", ids);
		             startActivity(i);
	            }
		        break;
		    case 2:
			    String[] projectionFile = (items.get(viewPager.getCurrentItem()).path).split("[\\\\]");
				File fileShare = new File(projectionFile[0]);
				if (fileShare.exists()) {
					 Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					 // The file goes out as a content link of the app's FileProvider that the
					 // receiving app may read.
					 shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    // Type 16 goes as video/mp4 with the video chooser title, any other type as
				    // image/jpg; the file is wrapped by AppUtils.getFileUri in both cases.
				    if (items.get(viewPager.getCurrentItem()).type == 16) {
				      shareIntent.setType("video/mp4");
				      shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, AppUtils.getFileUri(this, fileShare));
				      startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_video)));
				      break;
				    }
				    else {
				      shareIntent.setType("image/jpg");
				      shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, AppUtils.getFileUri(this, fileShare));
				      startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_image)));
				    }
			    }
		    }
		    return (true);
		}
}
