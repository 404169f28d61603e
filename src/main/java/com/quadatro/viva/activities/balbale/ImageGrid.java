package com.quadatro.viva.activities.balbale;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.squareup.picasso.Target;

/**
 * Builds a one- to four-cell image grid. The views live in the static imageViews array, which
 * every call replaces; each GridImageTarget holds the view it was created for, so it writes into
 * its own grid.
 */
public abstract class ImageGrid{
	
	public static ImageView[] imageViews;
	/**
	 * There are only four ids, so the grid never creates more than four views and index t must
	 * stay below 4.
	 */
	public static final int[] imageIds = { R.id.multi_image_img1, R.id.multi_image_img2, R.id.multi_image_img3, R.id.multi_image_img4  };
	
	
	/**
	 * Builds a grid of up to four images.
	 * 
	 * @param context
	 * @param hasPeel Whether the thumbnails are loaded first and the taller grid is used
	 * @param widthReduction Pixels subtracted from the screen width
	 * @param imageUrls The urls of the images to display
	 * @param thumbUrls The thumbnail urls shown while the images load
	 * @return The layout container, or null if there are no images
	 */
	public static LinearLayout buildGrid (Context context, boolean hasPeel, int widthReduction, String[] imageUrls, String[] thumbUrls)
	{
		// A null or empty url array yields no layout, and callers get null.
		if (imageUrls == null || imageUrls.length == 0)
			return null;
	
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels; 
				
		// Extra urls are ignored beyond four. For example, six urls give four views.
		imageViews = new ImageView[imageUrls.length<4?imageUrls.length:4];
		for (int t = 0; t < imageViews.length; t++){
			imageViews[t] = new ImageView(context);
			imageViews[t].setId(imageIds[t]);
			imageViews[t].setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[t].setTag("img"+(t+1));

			// thumbUrls is indexed with t, so when it is non-empty it needs at least as many
			// entries as there are views.
			if (hasPeel && thumbUrls != null && thumbUrls.length > 0)
			{
				ImageLoaderHolder.getInstance().
									load(thumbUrls[t]).
									placeholder(R.drawable.image_overlay).
									error(R.drawable.image_overlay).
									fit().
									centerCrop().
									into(imageViews[t]);
				
				// The full image goes to a GridImageTarget rather than straight to the view, and
				// its onBitmapLoaded() sets the bitmap on view t, replacing the thumbnail.
				GridImageTarget fullTarget = new GridImageTarget(imageViews[t]);
				imageViews[t].setTag(imageIds[t], fullTarget);
				ImageLoaderHolder.getInstance().
									load(imageUrls[t]).
									into(fullTarget);
			}
			else
			{
				ImageLoaderHolder.getInstance().
									load(imageUrls[t]).
									placeholder(R.drawable.image_overlay).
									error(R.drawable.image_overlay).
									fit().
									centerCrop().
									into(imageViews[t]);
			}
		}
		
		// widthReduction is subtracted in pixels. For example, 1080 - 40 gives a width of 1040, and
		// each half-width cell is then 520.
		final int width = screenWidth - widthReduction;
		// The peel grid is 300dp tall and the plain one is 250dp. The three- and four-image
		// layouts split this into two rows of height/2.
		final int height = AppUtils.dpToPx(context, hasPeel?300.0F:250.0F);
		
		LinearLayout nestedParent = new LinearLayout(context);
		nestedParent.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		nestedParent.setOrientation(LinearLayout.VERTICAL);
			
		// Each cell is padded by this 1dp on the sides that face another cell, so the gap between
		// two cells is 2 strokes wide.
		final int strokeWidth = AppUtils.dpToPx(context, 1);
		
		switch (imageViews.length){
			// This is a 2x2 grid. Top cells have no top padding and bottom cells have no bottom
			// padding, so only inner edges get gaps.
			case 4: {
				
				LinearLayout nestedChildRow[] = new LinearLayout[4];
				
				LinearLayout nestedRow1 = new LinearLayout(context);
				nestedRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height/2));
				nestedRow1.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout nestedRow2 = new LinearLayout(context);
				nestedRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height/2));
				nestedRow1.setOrientation(LinearLayout.HORIZONTAL);
				
				for (int i = 0; i < 4; i++){
					nestedChildRow[i] = new LinearLayout(context);
					nestedChildRow[i].setLayoutParams(new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.MATCH_PARENT));
					if (i < 2)
						nestedChildRow[i].setPadding(strokeWidth, 0, strokeWidth, strokeWidth);
					else
						nestedChildRow[i].setPadding(strokeWidth, strokeWidth, strokeWidth, 0);
					
					nestedChildRow[i].addView(imageViews[i]);
					imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				
				nestedRow1.addView(nestedChildRow[0]);
				nestedRow1.addView(nestedChildRow[1]);
				nestedRow2.addView(nestedChildRow[2]);
				nestedRow2.addView(nestedChildRow[3]);
				
				nestedParent.addView(nestedRow1);
				nestedParent.addView(nestedRow2);
				
				break;
			}
			// Two half-width cells sit on the top row, and the third image spans the full width of
			// the bottom row.
			case 3: {
				LinearLayout nestedChildRow[] = new LinearLayout[3];
				
				LinearLayout nestedRow1 = new LinearLayout(context);
				nestedRow1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height/2));
				nestedRow1.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout nestedRow2 = new LinearLayout(context);
				nestedRow2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height/2));
				nestedRow2.setOrientation(LinearLayout.HORIZONTAL);
				
				for (int i = 0; i < 2; i++){
					nestedChildRow[i] = new LinearLayout(context);
					nestedChildRow[i].setLayoutParams(new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.MATCH_PARENT));
					nestedChildRow[i].setPadding(strokeWidth, 0, strokeWidth, strokeWidth);
	
					nestedChildRow[i].addView(imageViews[i]);
					imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				
				nestedRow1.addView(nestedChildRow[0]);
				nestedRow1.addView(nestedChildRow[1]);
				
				//-----------------------------------------------------------------------------------------------------
				
				nestedChildRow[2] = new LinearLayout(context);
				nestedChildRow[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				nestedChildRow[2].setPadding(strokeWidth, strokeWidth, strokeWidth, 0);
				nestedChildRow[2].addView(imageViews[2]);
				
				imageViews[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageViews[2].setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				nestedRow2.addView(nestedChildRow[2]);
				
				nestedParent.addView(nestedRow1);
				nestedParent.addView(nestedRow2);
				
				break;
			}
			// The parent turns horizontal, so two full-height cells sit side by side with padding
			// only on their left and right.
			case 2: {
				
				LinearLayout nestedChildRow[] = new LinearLayout[2];
				
				nestedParent.setOrientation(LinearLayout.HORIZONTAL);
				
				for (int i = 0; i < 2; i++){
					nestedChildRow[i] = new LinearLayout(context);
					nestedChildRow[i].setLayoutParams(new LinearLayout.LayoutParams(width/2, LinearLayout.LayoutParams.MATCH_PARENT));
					nestedChildRow[i].setPadding(strokeWidth, 0, strokeWidth, 0);
	
					nestedChildRow[i].addView(imageViews[i]);
					imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				
				nestedParent.addView(nestedChildRow[0]);
				nestedParent.addView(nestedChildRow[1]);
				
				break;
			}
			// A single image fills the whole parent without padding.
			case 1: {
				
				LinearLayout nestedChildRow[] = new LinearLayout[1];
				
				nestedChildRow[0] = new LinearLayout(context);
				nestedChildRow[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				nestedChildRow[0].addView(imageViews[0]);
				
				imageViews[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				imageViews[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				nestedParent.addView(nestedChildRow[0]);
			}
		}
		
		return nestedParent;
	}
	
	/**
	 * Receives the full-size image for one cell and sets it on that cell's view. Placeholder and
	 * failure callbacks do nothing, so on failure the thumbnail stays.
	 */
	public static final class GridImageTarget implements Target {
		private final ImageView view;
		
		public GridImageTarget (ImageView view){
			this.view = view;
		}
		
		@Override
		public void onPrepareLoad(Drawable placeholder){
			
		}
		
		@Override
		public void onBitmapLoaded(Bitmap fetchedImage, Picasso.LoadedFrom loadedFrom) {
			view.setImageBitmap(fetchedImage);
		}
		
		@Override
		public void onBitmapFailed(Exception paramException, Drawable paramDrawable){}
	}	
}
