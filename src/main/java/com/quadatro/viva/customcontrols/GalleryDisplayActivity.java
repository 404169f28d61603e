/*
 * Shows the photos chosen in the picker one per page in a ViewPager, with a strip of thumbnails
 * below and a caption field, and hands the selection back to the calling screen. onCreate reads
 * the PhotoItem list from the "SelectedPhoto" extra and builds the thumbnail strip and the pager
 * adapter over that same list object. It also wires page changes to highlightThumbnail and
 * showCaption. selectedPhotos, currentPosition and captions are shared: the caption watcher stores
 * the field's text under the path of the photo at currentPosition. Accept returns path and caption
 * pairs with RESULT_OK, while back and home return the current list with RESULT_CANCELED.
 */
package com.quadatro.viva.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.StringPair;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GalleryDisplayActivity extends AppCompatActivity
{
	/**
	 * GalleryActivity.PhotoItem objects shared by the strip, the pager adapter and the caption
	 * code; an index in this list is a page index and also a thumbnail's view id.
	 */
	public ArrayList selectedPhotos;
	public ArrayList pendingPhotos;
	public ViewPager pager;	
	/**
	 * Set from the display size in onCreate and used as the Picasso resize width for full pages.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * Caption text keyed by photo path; a key exists only while its caption field was non-empty.
	 */
	public HashMap captions;
	public EditText captionEdit;
	public GalleryPagerAdapter adapter;
	/**
	 * Holds 15 as a dp value until onCreate overwrites it with AppUtils.dpToPx of that value.
	 */
	public int thumbSize = 15;
	public HorizontalScrollView thumbnailScroll;
	public LinearLayout thumbnailContainer;
	public Context context;
	public ImageView singleImageView;
	/**
	 * Index of the photo whose caption the field is editing; only showCaption sets it.
	 */
	public int currentPosition = 0;
	public Toolbar toolbar;
	/**
	 * The scroll view's drawing rect is its visible window shifted by the scroll offset, compared
	 * against the child's x in the container; both tests are strict, so a thumbnail flush with
	 * either edge counts as not fully visible.
	 */
	private boolean isFullyVisible(View view) {
		Rect scrollBounds = new Rect();
		thumbnailScroll.getDrawingRect(scrollBounds);
		float left = view.getX();
		float right = left + view.getWidth();
		return scrollBounds.left < left && scrollBounds.right > right;
	}
	/**
	 * Removing the last photo ends the screen through onBackPressed, so the caller gets the
	 * emptied list back.
	 */
	public void removePhoto(int id,int state)
    {     	
    	// remove(int) removes by index, so every later photo shifts down one place.
    	selectedPhotos.remove(id);
    	if(selectedPhotos.size() == 0)
    	{
    		onBackPressed();
    	}
    	// The strip and adapter are rebuilt rather than patched because each thumbnail's listeners
    	// and view id hold its old index.
    	refreshThumbnails();
    	adapter=new GalleryPagerAdapter(this.context, selectedPhotos);
  		pager.setAdapter(adapter);    	
    	
    	updateTitle();
    	// Steps back to the previous photo, e.g. removing index 2 of 4 shows index 1; removing
    	// index 0 stays at 0, which now holds the former index 1.
    	if (id > 0) {id--;}
    	// showCaption would index into the list, so it is skipped once the list is empty.
    	if (selectedPhotos.size() > 0) {
    		showCaption(id);
    	}
    	pager.setCurrentItem(id);
    	highlightThumbnail(id);
    		
    }
    /**
     * Clears the strip and inflates one gallery_item_row per photo; the clear icon removes that
     * index and tapping the thumbnail pages the pager to the index kept as its view id.
     */
    public final void refreshThumbnails()
    {
    	thumbnailContainer.removeAllViews();
		
    	for(int i=0; i<selectedPhotos.size(); i++) 
    	{		
    		View view = getLayoutInflater().inflate(R.layout.gallery_item_row, null);
    		final SquareImageView thumbView = (SquareImageView) view.findViewById(R.id.img_row);
    		ImageView imgView =  (ImageView) view.findViewById(R.id.img_clear);
    		 // Copied into a final local so each listener keeps this iteration's index rather than
    		 // the loop variable.
    		 final int index = i;
	    	imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					removePhoto(index,((GalleryActivity.PhotoItem)selectedPhotos.get(index)).getState());
				}
			});
   		 
	    	Picasso.get().load(((GalleryActivity.PhotoItem)selectedPhotos.get(i)).uri)
	    	.fit()
	    	.centerCrop()
	    	.placeholder(R.drawable.ic_nomedia)
	    	.error(R.drawable.ic_nomedia)
	    	.into(thumbView, new Callback() {
				
				@Override
				public void onSuccess() {
					
				}
				
				// loading failed: fall back to the system thumbnail
				@Override
				public void onError(Exception e) 
				{				
					// Finds the thumbnail by view id, which is set to the same index just below.
					ImageView bm = (ImageView) findViewById(index); 
					bm.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ((GalleryActivity.PhotoItem)selectedPhotos.get(index)).mediaId, MediaStore.Images.Thumbnails.MINI_KIND,null));
				}
			});
	    	
			// The view id doubles as the page index that the click listener reads back with getId.
			thumbView.setId(i);
			thumbView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					pager.setCurrentItem(v.getId());					
				}
			});			
			thumbnailContainer.addView(view);
	    }
    }
    
    /**
     * Colors the img_selct view of the child at pos, clears it on all others, and scrolls the
     * strip to the chosen child's left edge when it is not fully in view; any exception ends the
     * method silently.
     */
    public void highlightThumbnail(int pos) {
        try {
           
            
            if (thumbnailContainer == null) return;
            for(int i=0; i<thumbnailContainer.getChildCount(); i++) 
    		{
    			View imageClear = thumbnailContainer.getChildAt(i).findViewById(R.id.img_selct);
    			final View child = thumbnailContainer.getChildAt(i);
    			if(pos == i) 
        		{
    				imageClear.setBackgroundResource(R.color.viva_color);
    				
    				if(!isFullyVisible(child)) {

    			        final int x = child.getLeft();
    			        final int y = child.getTop();    			        
    			        final int left = x;
    			        final int top = y;	

    					// Posted so the scroll runs after pending layout passes; the target offset
    					// is read from child.getLeft before posting.
    					thumbnailScroll.post(new Runnable()
    					{
    						public void run() {
    							thumbnailScroll.scrollTo(left, top);
    						}
    					});	
    				}    	
        		}
    			else imageClear.setBackgroundDrawable(null);
    		}
        } catch (Exception ex) {
           
        }
    }
    
    /**
     * Draws the photo-count text into an off-screen TextView and then into a bitmap of its
     * measured size, which becomes the action bar background; the real title is set empty so
     * nothing is drawn over it.
     */
    public void updateTitle()
    {
    	TextView title = new TextView(this);
		title.setText(getString(R.string.msg_photo_messages_x,""+selectedPhotos.size()));
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setTextSize(16);
		title.setPadding(5, 0, 5, 0);
		// measure(0,0) passes UNSPECIFIED specs, so the bitmap is exactly as large as the text
		// needs.
		title.measure(0,0);
		title.layout(0,0,title.getMeasuredWidth(), title.getMeasuredHeight());
		Bitmap bmp = Bitmap.createBitmap(title.getMeasuredWidth(), title.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(bmp);
        title.draw(canvas);        
        BitmapDrawable titleBackground = new BitmapDrawable(getResources(),bmp);
   		getSupportActionBar().setBackgroundDrawable(titleBackground);
		getSupportActionBar().setTitle("");		
    }
    
    
    
    
    
  
	/**
	 * super is not called; returnSelection sets the result and finishes instead.
	 */
	@Override
	public void onBackPressed() 
	{
		returnSelection();
	}

	/**
	 * Makes pos the current photo and shows its caption. currentPosition is updated before setText
	 * because setText fires the caption watcher, which writes to the photo at currentPosition.
	 */
	private void showCaption(int pos)
	{
		currentPosition = pos;
		String url = ((GalleryActivity.PhotoItem)selectedPhotos.get(currentPosition)).path;
		// A stored empty caption is handled the same as no entry and clears the field.
		if (captions.containsKey(url) && !TextUtils.isEmpty(((String)captions.get(url))))
		{
			captionEdit.setText((String) captions.get(url));
		}
		else
		{
			captionEdit.setText("");
		}
	}

	/**
	 * Back and home both end the screen this way, returning the current selection with
	 * RESULT_CANCELED.
	 */
	private void returnSelection()
	{
		Intent intent = new Intent();
		intent.putExtra("BackPresss", true);
		intent.putParcelableArrayListExtra("SelectedPhoto", selectedPhotos);
		GalleryDisplayActivity.this.setResult(Activity.RESULT_CANCELED, intent);
		GalleryDisplayActivity.this.finish();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_gallery);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		pendingPhotos = new ArrayList();
		
		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		singleImageView = (ImageView) findViewById(R.id.image_show);
	    singleImageView.setVisibility(View.GONE);
	    pager = (ViewPager)findViewById(R.id.pager_img);
	    captionEdit = (EditText) findViewById(R.id.etCaption);
		selectedPhotos = new ArrayList();	
		// The caller's PhotoItem list; the adapter and thumbnails below work on this same object,
		// so removals show in both.
		selectedPhotos = getIntent().getParcelableArrayListExtra("SelectedPhoto");		
		thumbnailScroll = (HorizontalScrollView) findViewById(R.id.horiz_view);
		thumbnailContainer = (LinearLayout) findViewById(R.id.img_view);
				
		updateTitle();
		Point size = new Point();
		WindowManager w = getWindowManager();		
		thumbSize = AppUtils.dpToPx(this, thumbSize);

		w.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight=size.y;

		if(selectedPhotos!=null && selectedPhotos.size() > 0)
		{
			refreshThumbnails();
		}		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// page selected: highlight its thumbnail and show its caption
			@Override
			public void onPageSelected(int pos) 
			{
				highlightThumbnail(pos);
				showCaption(pos);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				
			}
		});	
		adapter=new GalleryPagerAdapter(context, selectedPhotos);
  		pager.setAdapter(adapter);
  		// Keeps up to 3 pages alive on each side, e.g. 2 photos give a limit of 2 and 10 photos
  		// give 3.
  		int limit = (selectedPhotos.size() < 3) ? selectedPhotos.size():3;
  		pager.setOffscreenPageLimit(limit);
		highlightThumbnail(0);		
        captions = new HashMap();
		captionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Keyed by file path, the same key that showCaption reads and the accept action
                // looks up.
                String url = ((GalleryActivity.PhotoItem)selectedPhotos.get(currentPosition)).path;  
                // Text that is empty before trimming removes the entry, while whitespace-only text
                // is stored as an empty string after trim.
                if (!TextUtils.isEmpty(s.toString())) {
                    String caption = s.toString().trim();
                    captions.put(url, caption);
                } else {
                    captions.remove(url);
                }
            }
        });
		// Posted on the pager's queue with a 150 ms delay, so the keyboard is hidden after
		// creation finishes.
		pager.postDelayed(new Runnable() {
            public void run() {
                AppUtils.hideSoftKeyboard(pager);
            }
        }, 150);
	}
	
	/**
	 * Builds one page per photo over the list it was given; a GIF path is decoded into a
	 * GifDrawable from the file, and any other photo is loaded with Picasso at screen width.
	 */
	public class GalleryPagerAdapter extends PagerAdapter 
     
    { 
		public ArrayList photos;
        public Context context;        
        public int pageLimit;       

        public GalleryPagerAdapter(Context ctx,ArrayList photos)
        {
        	this.context = ctx;
        	this.photos=photos; 
            this.pageLimit = 15;
        }       
        
        @Override
        public int getCount() 
        {
        	return photos.size();  
        }
       
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {        	
        	   LayoutInflater inflater = getLayoutInflater();
               View itemView = inflater.inflate(R.layout.image_preview_layout, null);
               final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            
               // Compares the extension case-insensitively, so .GIF and .gif both take the
               // animated branch.
               boolean isGif = AppUtils.getFileExtension(((GalleryActivity.PhotoItem)photos.get(position)).path).equalsIgnoreCase("gif");
	               ImageView gifTxt = (ImageView)itemView.findViewById(R.id.ivGifIcon);
	               GifImageView gifImage = (GifImageView) itemView.findViewById(R.id.ivGif);
	               if (isGif)
	               {
	            	   gifTxt.setVisibility(View.VISIBLE);
	            	   imageView.setVisibility(View.GONE);
	            	   gifImage.setVisibility(View.VISIBLE);
	            	   
	            	   try {
				            		   final GifDrawable gifFromSDCard
				            		   		= new GifDrawable(((GalleryActivity.PhotoItem)photos.get(position)).path);
				
				            		   	   // The GIF plays at most three loops, and seekTo(0) puts
				            		   	   // the first frame on show before any tap.
				            		   	   gifFromSDCard.setLoopCount(3);
				            		   	   gifFromSDCard.seekTo(0);	
							           gifImage.setImageDrawable(gifFromSDCard);	
							           // tap toggles playback; stopping also rewinds
							           gifImage.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
											
											if(!gifFromSDCard.isRunning())
											{
												gifFromSDCard.start();
												
											}
											else
											{
											   gifFromSDCard.stop();											
											   gifFromSDCard.seekTo(0);
											}										
												
											}
										});
	            		   
	            	} catch (IOException e) 
	            	{
	            	   e.printStackTrace();
	            	}  
	               }
	               else
	               {
	            	   gifTxt.setVisibility(View.GONE);
	            	   imageView.setVisibility(View.VISIBLE);
	            	   gifImage.setVisibility(View.GONE);	            	   
	            	   Picasso.get().load(((GalleryActivity.PhotoItem)photos.get(position)).uri)
	            	   .resize(screenWidth, 0)
		           	   .placeholder(R.drawable.ic_nomedia)
		           	   .into(imageView, new Callback() {
		    				
		    				@Override
		    				public void onSuccess() {
		    									
		    				}
		    				
		    				@Override
		    				public void onError(Exception e) {
		    					
		    					// Reads selectedPhotos, the same list object the adapter was built
		    					// over in both places it is created.
		    					imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ((GalleryActivity.PhotoItem)selectedPhotos.get(position)).mediaId, MediaStore.Images.Thumbnails.MINI_KIND,null));

		    					
		    				}
		    			});
	               }         
	           
                ((ViewPager) container).addView(itemView, 0);
                // The inflated view itself is the page key, which isViewFromObject matches by
                // identity and destroyItem removes.
                return itemView;
        } 
               
         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
        	 
        	 // The cast assumes the root of image_preview_layout is a RelativeLayout.
        	 RelativeLayout item = (RelativeLayout)object;
        	 
        	 container.removeView(item);        	 
        	
         } 
        
        
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {  
        	return view == (object);  
        }            
    } 
	
	/**
	 * The accept item uses a custom action view whose clicks don't reach onOptionsItemSelected on
	 * their own, so the listener forwards them with performIdentifierAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.gallery_menu, menu);
		LinearLayout txt = (LinearLayout)menu.findItem(R.id.accept).getActionView();
		((TextView)txt.getChildAt(0)).setText(getString(R.string.menu_send));		
		MenuItem item = menu.findItem(R.id.accept);
		item.getActionView().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{	
				menu.performIdentifierAction(item.getItemId(), 0);
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();
	    switch (item.getItemId())
	    {
	        case android.R.id.home:
	        	returnSelection();
	            break;
	        case R.id.accept :
	        	AppUtils.hideSoftKeyboard(pager);
	        	// More than 20 photos shows an alert and keeps the screen open; exactly 20 is
	        	// still sent.
	        	if(selectedPhotos.size() > 20)
	        	{
	        		 String strMgs = getString(R.string.max_allowed_media_items_x_to_send, 20);
	        		 AppUtils.showAlertDialog(context, null, strMgs, null);
	        	}
	        	else
	        	{
	        		 intent.putExtra("hasPhoto", true);
		             // One StringPair per photo in list order: first is the path, and second stays
		             // unassigned when the photo has no caption entry.
		             ArrayList newPhotos = new ArrayList();
		             for (int i =0; i < selectedPhotos.size(); i++) {
		                 StringPair photo = new StringPair();
		                 photo.first =((GalleryActivity.PhotoItem)selectedPhotos.get(i)).path;
		                 if (captions.containsKey(photo.first)) {
		                     photo.second = (String) captions.get(photo.first);
		                 }
		                 newPhotos.add(photo);
		             }
		             intent.putParcelableArrayListExtra("ListPhoto", newPhotos);
		        	GalleryDisplayActivity.this.setResult(Activity.RESULT_OK, intent);		        	
		        	GalleryDisplayActivity.this.finish();			
	        	}       	
	            break;  
	       
	    
      }		
      // Returns true for every item, including ones this switch does not handle.
      return true;
	}
	
}
