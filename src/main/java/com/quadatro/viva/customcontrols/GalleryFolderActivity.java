/*
 * Lists the device's image folders in a two-column grid, each with a cover thumbnail and photo
 * count, and opens GalleryActivity for the folder tapped. onCreate draws the title bitmap and
 * calls loadFolders, which queries MediaStore on a background thread and builds FolderInfo
 * entries, one per bucket id, with an all-photos entry in front. It then installs FolderAdapter on
 * the UI thread and starts loadThumbnails, which fetches cover bitmaps on another thread and posts
 * each into thumbnailCache. selectedPhotos is handed to GalleryActivity and replaced from a
 * back-press result; any other result is passed up and this screen finishes.
 */
package com.quadatro.viva.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryFolderActivity extends AppCompatActivity
{
	public ProgressBar progressBar;
	public TextView emptyText;
	public GridView albumGrid;
	/**
	 * FolderInfo entries, replaced wholesale by the loader thread and read by the adapter, the
	 * click listener and loadThumbnails.
	 */
	public ArrayList folders;
	/**
	 * Cover bitmaps keyed by the boxed Long coverId; written only from runnables run on the UI
	 * thread.
	 */
	public HashMap thumbnailCache;
	public FolderAdapter adapter;
	/**
	 * Size the adapter reports, set from folders.size() on the UI thread after the list is
	 * finished.
	 */
	public int folderCount = 0;
	/**
	 * Photos chosen so far, carried across visits to GalleryActivity; null until the first folder
	 * is opened.
	 */
	public ArrayList selectedPhotos = null;
	public String[] projection = new String[] {
			MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.BUCKET_ID
    };
       
	/**
	 * Keeps a grid cell's views in its tag, so recycled cells skip the findViewById lookups.
	 */
	public static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView count;
    }
	
	public void loadFolders() {
		   new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	String selectionTemp = "";
	                // Up to Android P the selection text closes the provider's WHERE parenthesis
	                // and appends a GROUP BY on bucket id, giving one row per folder; later
	                // versions run without grouping, and duplicates are dropped by the contains
	                // check below.
	                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
	               
	                    selectionTemp += MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " IS NOT NULL "
	                            + " ) GROUP BY (  " + MediaStore.Images.ImageColumns.BUCKET_ID;
	                } else {
	                	selectionTemp += MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " IS NOT NULL ";
	                }
	                // Newest-modified first, so the first row seen for each bucket supplies its
	                // cover id and path.
	                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionTemp, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
	                folders = new ArrayList();
	                if (cursor != null) {
	   
	                    while (cursor.moveToNext()) {
	                        FolderInfo folder = new FolderInfo();
	                        String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
	                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
	                        long coverId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	                        String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
	                        folder.coverId = coverId;
	                        folder.bucketId=bucketId;
	                        // contains goes through FolderInfo.equals, which compares bucketId
	                        // only, so later rows of a known bucket are skipped before the count
	                        // query.
	                        if(folders.contains(folder))continue;
	                        // A second query per folder, used only for its row count.
	                        Cursor cr = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
	                        		MediaStore.Images.ImageColumns.BUCKET_ID+" =? ", new String[]{bucketId}, null);
	                        int count = cr.getCount();
	                        folder.count = count;
	                        folder.path = filePath;
	                        folder.name = folderName;
	                        folders.add(folder);
	                        cr.close();
	                    }
	                    // The all-photos entry is added only when at least one folder was found.
	                    if (folders.size() > 0) {
	                    	Cursor allPhotosCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
	                        if (allPhotosCursor != null && allPhotosCursor.getCount() > 0) {
	                       	 
	                            // The cover of the all-photos entry is the last row of a query
	                            // with no sort order, so it depends on the provider's default
	                            // order.
	                            allPhotosCursor.moveToLast();
	                            long id = allPhotosCursor.getLong(allPhotosCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
	                            String url = allPhotosCursor.getString(allPhotosCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
	                            FolderInfo folder = new FolderInfo();
	                            folder.count = allPhotosCursor.getCount();
	                            folder.path = url;
	                            folder.coverId = id;
	                            folder.name = getString(R.string.title_all_photos);
	                            // This entry's bucket id is passed on to GalleryActivity like any
	                            // other, and insertion at index 0 puts it first in the grid.
	                            folder.bucketId="-1";
	                            folders.add(0, folder);
	                            allPhotosCursor.close();
	                        }
	                    }
	                    cursor.close();   
	                }
	                // The progress bar, grid, adapter and empty text are touched only in this
	                // UI-thread runnable.
	                runOnUiThread(new Runnable() {
	                        public void run() {
	                            getProgressBar(GalleryFolderActivity.this).setVisibility(View.GONE);
	                            folderCount = folders.size();
	                            adapter = new FolderAdapter();
	                            albumGrid.setAdapter(adapter);
	                            if (adapter.getCount() > 0) {
	                                albumGrid.setVisibility(View.VISIBLE);
	                                loadThumbnails();
	                            } else {
	                                emptyText.setVisibility(View.VISIBLE);
	                            }
	                            albumGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
	                                @Override
	                                public void onItemClick(AdapterView parent, View view, int position, long id) {
	                                    FolderInfo folder = (FolderInfo) folders.get(position);
	                            		Intent intent = new Intent(GalleryFolderActivity.this, GalleryActivity.class);
	                            	    intent.putExtra("BUCKET_ID", folder.bucketId);
	                            	    intent.putExtra("BUCKET_NAME", folder.name);
	                            	    // Created on first use so the extra passed on is never
	                            	    // null.
	                            	    if(selectedPhotos == null) 
	                            	    {
	                            	    	selectedPhotos = new ArrayList();	                            	    	
	                            	   	}
	                            	    intent.putParcelableArrayListExtra("Photos", selectedPhotos);
	                            		// Request code 2; onActivityResult does not check it.
	                            		GalleryFolderActivity.this.startActivityForResult(intent, 2);
	                            	    
	                                }
	                            });

	                        }
	                    });
	            	
	            }
	        }).start();		   
	}
	
	/**
	 * For each folder, tries a MINI_KIND thumbnail of the cover image and falls back to
	 * FULL_SCREEN_KIND; if both fail, the folder keeps an empty image.
	 */
	public void loadThumbnails() {
        new Thread(new Runnable() {
           
            @Override
            public void run() {
                // Runs off the UI thread over the list loadFolders finished, since this method is
                // only started from that method's posted runnable.
                for (final FolderInfo folder : (ArrayList<FolderInfo>) folders) 
                {
                    Bitmap thumb = null;
                    try {
                        thumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), folder.coverId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } catch (final Exception error) {
                       
                    }
                    if (thumb == null) {
                        try {
                            thumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), folder.coverId, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, null);
                        } catch (final Exception error) {
                           
                        }
                    }
                    if (thumb != null) {
                        // Put in the cache on the UI thread, keyed by the boxed coverId, the same
                        // key getView looks up.
                        final Bitmap cover = thumb;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thumbnailCache.put(folder.coverId, cover);
                                adapter.notifyDataSetChanged();                               
                            }
                        });
                    }
                }
            }
        }).start();
    }
  
   
	public static ProgressBar getProgressBar(GalleryFolderActivity activity) {
        return activity.progressBar;
    }
    
    /**
     * A canceled result flagged with "BackPress" keeps this screen open and takes the returned
     * "Photos" list. Anything else, including RESULT_OK, becomes this activity's result and the
     * screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_CANCELED && data != null 
		 && data.getBooleanExtra("BackPress", false))
		{
			selectedPhotos = data.getParcelableArrayListExtra("Photos");	
		}
		else
		{
			setResult(resultCode, data);
			GalleryFolderActivity.this.finish();
		}
	}
	
	public Toolbar toolbar;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
    	setSupportActionBar(toolbar);
    
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created before loadFolders starts, since loadThumbnails writes into it.
        thumbnailCache = new HashMap();
        TextView title = new TextView(this);
		title.setText(getString(R.string.menu_gallery));
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setTextSize(20);
		title.setPadding(5, 0, 5, 0);
		// measure(0,0) passes UNSPECIFIED specs, so the title bitmap is exactly the text's natural
		// size.
		title.measure(0,0);
		title.layout(0,0,title.getMeasuredWidth(), title.getMeasuredHeight());
		
		Bitmap bmp = Bitmap.createBitmap(title.getMeasuredWidth(), title.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas(bmp);
		title.draw(canvas);
		
		BitmapDrawable titleBackground = new BitmapDrawable(getResources(),bmp);
   		getSupportActionBar().setBackgroundDrawable(titleBackground);
		getSupportActionBar().setTitle("");
        albumGrid = (GridView) findViewById(R.id.grid_albums);
        emptyText = (TextView) findViewById(R.id.emptyView);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        albumGrid.setNumColumns(2);
        folders = new ArrayList();        
        progressBar.setVisibility(View.VISIBLE);
        albumGrid.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // Called last because the loader's UI runnable uses the grid, empty text and progress bar
        // fields assigned above.
        loadFolders();
    }

    /**
     * Sizes itself from folderCount and fills each cell from folders and thumbnailCache.
     */
    public class FolderAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return folderCount;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the FolderInfo; the click listener reads
            // folders directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public boolean loaded;

        public FolderAdapter() {
            this.loaded = true;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;


            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.gallery_picker_item, null);
                holder.image = (ImageView) view.findViewById(R.id.photo_thumb);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.count = (TextView) view.findViewById(R.id.count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            FolderInfo folder = (FolderInfo) folders.get(position);
            // A folder whose cover isn't cached yet gets a null bitmap, which clears any image
            // left in a recycled cell.
            if (thumbnailCache.containsKey(folder.coverId)) 
            {
                holder.image.setImageBitmap((Bitmap) thumbnailCache.get(folder.coverId));
            } 
            else 
            {
                holder.image.setImageBitmap(null);
            }
            holder.title.setText(folder.name);
            holder.count.setText("" + folder.count);
            holder.count.setTextSize(14);
            return view;
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
	    switch (item.getItemId())
	    {
	        // Home goes through onBackPressed, so it behaves like the back key.
	        case android.R.id.home:	
	        	onBackPressed();
	            break;
	      
	    }
		
        return true;
	}
    
    /**
     * One grid entry: cover image id, path of the first file seen, display name, image count and
     * bucket id.
     */
    public static class FolderInfo {
        public String path;
        public String name;
        public int count;
        public long coverId;	 
        
        public String bucketId;

        /**
         * Equality is by bucketId alone, which the duplicate check in loadFolders relies on; the
         * compared object's bucketId must not be null or this throws.
         */
        @Override
        public boolean equals(Object o) 
        { 
              if (o == null) return false;
              // If the object is compared with itself then return true  
              if (o == this) {  
                   return true;  
               } 

               // Check if o is an instance of FolderInfo or not  
               if (!(o instanceof FolderInfo)) {  
                   return false;  
               }  

               // typecast o to FolderInfo so that we can compare data members  
               FolderInfo c = (FolderInfo) o;       
     	   return c.bucketId.equals(this.bucketId);
        }
        @Override
        public int hashCode() 
        {
     	   return super.hashCode();
        }   
    }
}
