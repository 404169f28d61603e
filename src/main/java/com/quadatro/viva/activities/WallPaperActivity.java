/*
 * Shows the app's 13 bundled wallpaper drawables as a two-column grid of square tiles, each half
 * the screen width wide, and returns the tapped one to the caller. Tapping a tile sets RESULT_OK
 * with the drawable resource id under the WallPaper extra and finishes the activity. The toolbar's
 * home button simply goes back.
 */
package com.quadatro.viva.activities;

import com.squareup.picasso.Picasso;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

public class WallPaperActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public GridView gallery;
    /**
     * Array order is the grid order; the id at a tapped position is what the caller receives.
     */
    public int[] wallpapers = {R.drawable.background_01, R.drawable.background_02, R.drawable.background_03, R.drawable.background_04, R.drawable.background_05, R.drawable.background_06, R.drawable.background_07, R.drawable.background_08, R.drawable.background_09, R.drawable.background_10, R.drawable.background_11, R.drawable.background_12, R.drawable.viva_background};
    public int imageSize;
    public int padding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_view);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        gallery = (GridView) findViewById(R.id.gridGallery);
        gallery.setNumColumns(2);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_wallpaper_word);

        imageSize = AppUtils.dpToPx(this, 95.0F);
        padding = AppUtils.dpToPx(this, 3.0F);

        // Screen width is read once here; getView divides it by 2 for each tile's width and
        // height, matching the two columns.
        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        WallPaperAdapter galleryAdapter = new WallPaperAdapter(wallpapers);
        gallery.setAdapter(galleryAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Returns true for every item; only home triggers an action, behaving like the back
        // button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public class WallPaperAdapter extends BaseAdapter {
        public int[] wallpaperIds;

        public WallPaperAdapter(int[] pic) {
            wallpaperIds = pic;
        }

        @Override
        public int getCount() {
            return wallpaperIds.length;
        }

        @Override
        public Integer getItem(int position) {
            return wallpaperIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views already carry scale type, size and padding, so those are set only on
            // newly created views.
            ImageView imageView = convertView == null ? new ImageView(WallPaperActivity.this) : (ImageView) convertView;
            new ImageView(WallPaperActivity.this);

            if (convertView == null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth / 2, screenWidth / 2);
                imageView.setLayoutParams(params);
                imageView.setPadding(padding, padding, padding, padding);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 5;
            options.inPurgeable = true;
            // Picasso loads the drawable asynchronously, and fit scales it to the view's measured
            // size.
            Picasso.get().load(wallpaperIds[position]).fit().into(imageView);

            // The listener is replaced on each bind, so a recycled view reports the position it
            // currently shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent output = new Intent();
                    // The caller reads the drawable resource id from the WallPaper extra.
                    output.putExtra("WallPaper", wallpaperIds[position]);
                    setResult(RESULT_OK, output);
                    finish();
                }
            });
            return imageView;
        }
    }
}
