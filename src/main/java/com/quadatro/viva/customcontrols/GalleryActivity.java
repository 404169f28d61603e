/*
 * Loads the images of one media-store bucket, or of all images when the bucket id is "-1", on a
 * background thread and shows them in a three-column grid whose selection, capped at 20, is held
 * by GalleryAdapter. onCreate sets up the views, adapter and layout manager, then posts
 * loadImages, which queries the media store newest first and hands the PhotoItem list to the
 * adapter on the UI thread. Taps go through itemClickListener to toggleSelection, which matches
 * items by path and refreshes the "n/20" title. The accept action sends the selection to
 * GalleryDisplayActivity. Its result either replaces the selection or is passed on to this
 * activity's caller, and Up returns the selection with RESULT_CANCELED.
 */
package com.quadatro.viva.customcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.GridSpacingItemDecoration;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of one media bucket in a grid and lets the user select up to 20 of them
 */
public class GalleryActivity extends BaseActivity {
  /**
   * Item click listener interface
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }

  /**
   * Parcelable image record. The Parcel constructor must read fields in exactly the order
   * writeToParcel writes them: id, path, state, uri text, display name, then the selected byte.
   */
  public static class PhotoItem implements Parcelable {

    public long mediaId;
    public String path;
    public String displayName;
    public Uri uri;
    public boolean selected;
    public int state;

    public String getPath() {
      return path;
    }

    public PhotoItem(Parcel in) {
      mediaId=in.readLong();
      path=in.readString();
      state=in.readInt();
      // The uri is written as "" + uri, so a null uri travels as the text "null" and is parsed
      // back into a Uri of that text rather than null.
      uri = Uri.parse(in.readString());
      displayName=in.readString();
      selected=in.readByte()!=0;
    }

    /**
     * state is not assigned here, so it stays 0 unless set later.
     */
    public PhotoItem(long _id, String _displayName, String _data, Uri _uri, boolean _selected) {
      this.path = _data;
      this.mediaId = _id;
      this.uri = _uri;
      this.selected = _selected;
      this.displayName = _displayName;
    }

    public int getState() {
      return state;
    }

    @Override
    public String toString() {
      return path;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(mediaId);
      dest.writeString(path);
      dest.writeInt(state);
      dest.writeString("" + uri);
      dest.writeString(displayName);
      // selected travels as one byte, 1 or 0, and any non-zero byte reads back as true.
      dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
      @Override
      public PhotoItem createFromParcel(Parcel source) {
        return new PhotoItem(source);
      }

      @Override
      public PhotoItem[] newArray(int size) {
        return new PhotoItem[size];
      }
    };
  }

  public TextView emptyView;
  public ProgressBar progressBar;
  public RecyclerView recyclerView;
  public GridSpacingItemDecoration spacingDecoration;
  public GalleryAdapter adapter;
  public GridLayoutManager gridLayoutManager;

  public Toolbar toolbar;

  /**
   * Set in onCreate from 95dp and 3dp via AppUtils.dpToPx.
   */
  public int itemSize; // in px
  public int itemPadding; // in px

  /**
   * Read from the "BUCKET_ID" extra; the value "-1" makes loadImages query every image with no
   * bucket filter.
   */
  public String bucketId = null;
  public String bucketName = "";
  public ArrayList initialPhotos = null;
  public int screenWidth10 = 0, screenHeight9 = 0;
  public ArrayList selectedPhotos;
  public ArrayList previousPhotos, allImages;
  public boolean backPressed = false;
  public int totalImageCount;
  public int initialCount = 0;

  public static String[] getProjection(GalleryActivity mContext) {
    return mContext.projection;
  }

  /**
   * Column order matters: loadImages reads index 0 as the id, 1 as the display name and 2 as the
   * file path.
   */
  public final String[] projection = {MediaStore.Images.Media._ID,
          MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
          MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

  /**
   * Passed to the adapter in onCreate; each tap is routed through onItemClicked to
   * toggleSelection.
   */
  public OnItemClickListener itemClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(View view, int position) {
      onItemClicked(GalleryActivity.this, position);
    }
  };

  public static void onItemClicked(GalleryActivity mContext, int position) {
    mContext.toggleSelection(position);
  }

  /**
   * ClipData, from a multi-pick, takes precedence over getData. Each uri is queried through the
   * application context for id, name and path. A uri whose query returns null or no rows is
   * skipped, so the list can be shorter than the input. Items keep the incoming uri and start
   * unselected.
   */
  public static ArrayList getSelectedPhotosFromIntent(Intent data) {
    ArrayList<Uri> uris = new ArrayList<>();
    ArrayList<PhotoItem> photos = new ArrayList<>();
    Context mContext = QuadatroApplication.getInstance();
    String[] proj = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA};
    if (data.getClipData() != null) {
      for (int i = 0; i < data.getClipData().getItemCount(); i++) {
        uris.add(data.getClipData().getItemAt(i).getUri());

      }
    } else if (data.getData() != null) {
      uris.add(data.getData());
    }
    for (int i = 0; i < uris.size(); i++) {
      Uri uri = uris.get(i);
      Cursor cursor = mContext.getContentResolver().query(uri, proj,
              null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          String path = cursor.getString(2);
          String displayName = cursor.getString(1);
          long id = cursor.getLong(0);
          photos.add(new PhotoItem(id, displayName, path, uri, false));
        }
        cursor.close();
      }
    }
    return photos;
  }

  /**
   * Returns without starting anything when the list is empty; otherwise opens the display screen
   * with the same extras the accept action uses.
   */
  public static void startDisplayActivity(Activity activityContext, int displayRequest, ArrayList photos) {
    if (AppUtils.isEmptyList(photos)) {
      return;
    }
    Intent intent = new Intent(activityContext, GalleryDisplayActivity.class);
    intent.putExtra("hasPhoto", true);
    intent.putParcelableArrayListExtra("SelectedPhoto", photos);
    activityContext.startActivityForResult(intent, displayRequest);
  }

  /**
   * The old spacing decoration is removed first because each decoration added to a RecyclerView
   * contributes its own offsets, so adding without removing would stack the spacing.
   */
  private void updateColumnCount(int columns) {
    gridLayoutManager.setSpanCount(columns);

    if (spacingDecoration != null) {
      recyclerView.removeItemDecoration(spacingDecoration);
    }
    spacingDecoration = new GridSpacingItemDecoration(columns, this.getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);


    recyclerView.addItemDecoration(spacingDecoration);
  }

  /**
   * Selection identity is the file path, not the grid position. With 20 items already selected,
   * tapping an unselected image leaves the selection unchanged, while tapping a selected one still
   * removes it. The title is refreshed in both cases.
   */
  public final void toggleSelection(int position) {
    PhotoItem image = adapter.getItem(position);
    int selectedItemIndex = indexOfPhoto(image);

    /* limit selection only up to 20 files */
    if (selectedItemIndex == -1) {
      if (adapter.getSelectedItems().size() < 20) {
        adapter.addSelectedItem(image);
      }
    } else {
      adapter.removeSelectedItem(selectedItemIndex, position);
    }

    updateTitle();
  }

  public void loadImages() {

    // The media-store query runs on a worker thread; the adapter and views are only touched inside
    // runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {

        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor;
        String where;

        // Binding the bucket id as a selection argument keeps it out of the SQL text; "-1" leaves
        // both selection and arguments null.
        if (!bucketId.equalsIgnoreCase("-1")) {
          where = MediaStore.Images.Media.BUCKET_ID + " = ?";
          selection = where;
          selectionArgs = new String[]{bucketId};
        } else {
          selection = null;
        }

        cursor = GalleryActivity.this.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                getProjection(GalleryActivity.this), selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        allImages = new ArrayList();
        while (cursor.moveToNext()) {
          String path = cursor.getString(2);
          String displayName = cursor.getString(1);
          long id = cursor.getLong(0);

          // Items from this query carry a content uri built from the row id, for example id 42
          // becomes EXTERNAL_CONTENT_URI with "/42" appended.
          Uri contentUri = Uri.withAppendedPath(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  Long.toString(id));
          PhotoItem image = new PhotoItem(id, displayName, path, contentUri, false);

          allImages.add(image);
        }

        cursor.close();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Set only once the full list has been loaded.
            totalImageCount = allImages.size();
            adapter.addItems(allImages);
            getProgressBar(GalleryActivity.this).setVisibility(View.GONE);
            getRecyclerView(GalleryActivity.this).setVisibility(View.VISIBLE);
          }
        });
      }
    }).start();
  }

  public static ProgressBar getProgressBar(GalleryActivity mContext) {
    return mContext.progressBar;
  }

  public static RecyclerView getRecyclerView(GalleryActivity mContext) {
    return mContext.recyclerView;
  }

  /**
   * Linear scan of the adapter's selected list comparing paths with equals; returns the index in
   * that list, or -1 when the path is absent.
   */
  public final int indexOfPhoto(PhotoItem item) {
    List<PhotoItem> photos = adapter.getSelectedItems();
    for (int i=0, l=photos.size(); i<l; i++) {
      PhotoItem photo = photos.get(i);
      if (photo.getPath().equals(item.getPath()))
        return i;
    }
    return -1;
  }

  /**
   * Invalidating the options menu makes the framework call onCreateOptionsMenu again. The title
   * shows the bucket name with nothing selected, and otherwise the count, such as "3/20" for three
   * items.
   */
  public final void updateTitle() {
    supportInvalidateOptionsMenu();
    String currentTitle="";
    if(adapter.getSelectedItems().isEmpty()) {
      currentTitle = bucketName;
    } else{
      int selectedItemSize=adapter.getSelectedItems().size();
      currentTitle = selectedItemSize+"/20";
    }
    getSupportActionBar().setTitle(currentTitle);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // RESULT_CANCELED with the flag set means the display screen came back to this grid, so its list
    // replaces the current selection. Any other result is passed on to this activity's caller.
    if (resultCode==Activity.RESULT_CANCELED && data != null && data.getBooleanExtra("BackPresss",
            false)) {
      List<PhotoItem> selectedPhotos = data.getParcelableArrayListExtra("SelectedPhoto");
      adapter.clearSelection();
      // The selection is rebuilt from the list the display screen returned. The refresh is posted
      // so the grid redraws after the current layout pass.
      for (Object selectedPhoto : selectedPhotos) {
        adapter.addSelectedItem((PhotoItem)selectedPhoto);
      }
      updateTitle();
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    } else {
      setResult(resultCode,data);
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // When set, the caller gets RESULT_CANCELED with the BackPress flag instead of the default back
    // handling.
    if(backPressed) {
      Intent intent = new Intent();
      intent.putExtra("BackPress", true);
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.image_picker);
    toolbar = findViewById(R.id.tool_bar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Asks the media scanner to scan the external storage root before the query runs.
    sendBroadcast(new Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                    .getPath()))));

    itemSize = AppUtils.dpToPx(this, 95.0F);
    itemPadding = AppUtils.dpToPx(this, 3.0F);



    // Full display size in pixels, stored in screenWidth10 and screenHeight9.
    Point mPoint = new Point();
    getWindowManager().getDefaultDisplay().getSize(mPoint);
    screenWidth10 = mPoint.x;
    screenHeight9 = mPoint.y;

    emptyView = findViewById(R.id.tv_empty_images);
    recyclerView = findViewById(R.id.recyclerView);
    progressBar = findViewById(R.id.progress);
    selectedPhotos = new ArrayList();
    previousPhotos = new ArrayList();

    bucketId = getIntent().getStringExtra("BUCKET_ID");
    bucketName = getIntent().getStringExtra("BUCKET_NAME");
    // A missing "Photos" extra becomes an empty list, so the adapter never receives null.
    initialPhotos = getIntent().getParcelableArrayListExtra("Photos");
    if (initialPhotos == null)
      initialPhotos = new ArrayList();

    // The progress bar shows until loadImages' UI-thread callback swaps it for the grid.
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);

    // Posting defers loadImages until onCreate has returned. By then the adapter created below
    // exists, and the worker's UI callback depends on it.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        loadImages();
      }
    });

    getSupportActionBar().setTitle("");

    adapter = new GalleryAdapter(this, initialPhotos, itemClickListener);
    gridLayoutManager = new GridLayoutManager(this, 3);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setHasFixedSize(true);
    // Uses the same three columns as the layout manager above so that span count and spacing
    // agree.
    updateColumnCount(3);
    recyclerView.setAdapter(adapter);
    updateTitle();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.gallery_menu, menu);

    // The accept item uses a custom action view whose first child is a TextView. Clicks on an
    // action view do not reach onOptionsItemSelected by themselves, so the listener re-dispatches
    // them through performIdentifierAction.
    LinearLayout menuLayout = (LinearLayout) menu.findItem(R.id.accept).getActionView();
    TextView tv = (TextView) menuLayout.getChildAt(0);
    tv.setText(R.string.menu_done);

    final MenuItem acceptMenuItem = menu.findItem(R.id.accept);
    acceptMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menu.performIdentifierAction(acceptMenuItem.getItemId(), 0);
      }
    });

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    Intent mIntent = new Intent();
    ArrayList captureSelectedPhotos = null;

    // The selection is gathered once for both branches; a null adapter or a null selected list
    // yields an empty list.
    if(this.adapter == null || this.adapter.getSelectedItems() == null) {
      captureSelectedPhotos = new ArrayList();
    } else {
      captureSelectedPhotos = (ArrayList)adapter.getSelectedItems();
    }
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // Up returns the current selection to the caller with RESULT_CANCELED.
      backPressed = true;
      mIntent.putExtra("BackPress", true);
      mIntent.putParcelableArrayListExtra("Photos",captureSelectedPhotos);
      setResult(Activity.RESULT_CANCELED, mIntent);
      finish();
    } else if (itemId == R.id.accept) {
      // An empty selection shows a toast instead of opening the display screen; the screen is
      // otherwise started with request code 1.
      if(captureSelectedPhotos.size()>0) {

        Intent intent = new Intent(this, GalleryDisplayActivity.class);
        intent.putExtra("hasPhoto", true);
        intent.putParcelableArrayListExtra("SelectedPhoto", captureSelectedPhotos);
        startActivityForResult(intent, 1);

      } else {
        Toast.makeText(this, getString(R.string.msg_no_photo_selected), Toast.LENGTH_SHORT).show();
      }
    }

    // Returns true for every item, including ids this method does not handle.
    return true;

  }

}
