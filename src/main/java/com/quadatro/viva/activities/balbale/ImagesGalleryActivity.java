/*
 * Shows a grid of device images headed by two button cells, one for a new camera photo and one for
 * the document picker, and returns the chosen images to the caller as a map of image id to file
 * path under the extra "mapUrls". onCreate builds the item list and restores any preselection, and
 * the click handler toggles selections up to maxSelection or launches the camera or picker.
 * onActivityResult turns each returned photo into a map entry and finishes. The camera path runs a
 * media-scan callback and a three-second timer, which share mediaPath and the awaitingCapture
 * flag, so that exactly one of them delivers the result.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImagesGalleryActivity extends BaseActivity {
    /**
     * Set true when the camera returns OK; whichever of the scan callback or the timer first wins
     * getAndSet(false) finishes the activity, and the other sees false and does nothing.
     */
    private final AtomicBoolean awaitingCapture = new AtomicBoolean(false);
    /**
     * Static, so a limit taken from SELECTED_COUNT stays in force for later instances of this
     * activity in the same process until another caller overrides it.
     */
    private static long maxSelection = 4L;
    private ProgressDialog progressDialog;
    private GridView gridView;
    private ArrayList items;
    /**
     * Keys are image ids as Long and values are file paths; the key -1L is used for a captured
     * photo whose media id could not be read.
     */
    private HashMap selectedUrls;
    /**
     * Target path for the camera output; it is saved and restored with the instance state so it
     * survives recreation while another app is in front.
     */
    private String mediaPath = "";
    private AppPermissions.PermissionRequest permissionRequest;

    /**
     * Called from both camera-result paths and from onDestroy, so the dialog may already be gone;
     * any exception from dismiss is ignored.
     */
    private void dismissProgressDialog() {
        try {
            boolean showing = progressDialog != null && progressDialog.isShowing();
            if (showing) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A fresh file name is made each time, so the click handler's earlier call is replaced here.
     * The ClipData plus the write-grant flag let the camera app write to the uri, and request code
     * 0 routes the result to case 0 of onActivityResult.
     */
    private void startCameraCapture() {
        if (prepareCaptureFile()) {
            Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri = AppUtils.getFileUriDefault(new File(mediaPath));
            takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.setClipData(
                    ClipData.newUri(getContentResolver(), "A photo", imageUri));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, 0);
        }
    }

    /**
     * Request code 10 links this request to both onRequestPermissionsResult and the settings
     * return in onActivityResult. When ensurePermissions returns false the capture starts at once;
     * otherwise it waits for the permission result.
     */
    private void requestCameraPermission() {
        permissionRequest = AppPermissions.buildCameraRequest(
                this,
                R.string.permission_cam_access_on_posting_photo_request,
                10);
        boolean startedRequest = PermissionsActivity.ensurePermissions(this, permissionRequest);
        if (!startedRequest) {
            startCameraCapture();
        }
    }

    /**
     * Fallback for the capture: a modal, non-cancelable dialog shows while a background thread
     * sleeps 3000 ms. Then, back on the UI thread, if the scan callback has not already finished,
     * it returns mediaPath under key -1L.
     */
    private void waitAndReturnResult() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.sleepQuietly(3000L);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // getAndSet makes this and the scan callback mutually exclusive, so the
                        // result is set and finish is called only once.
                        if (awaitingCapture.getAndSet(false)) {
                            selectedUrls.put(-1L, mediaPath);
                            Intent data = new Intent();
                            data.putExtra("mapUrls", selectedUrls);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Builds a path such as <photos dir>/IMG_<timestamp><suffix>.jpg without creating the file; on
     * any exception it returns false and leaves the previous mediaPath unchanged.
     */
    public boolean prepareCaptureFile() {
        try {
            // set the image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", java.util.Locale.US).format(new Date());
            timeStamp += AppUtils.randomSuffix();
            String imageFileName = "IMG_" + timeStamp;
            // Only the path is built here; the camera app writes the file.
            mediaPath = new File(VivaAppManager.getInstance(this).getPhotosPath() + "/" + imageFileName + ".jpg").getPath();
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request code are ignored, leaving the selection as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        // Set before the scan and the timer start so that both of them see the
                        // pending capture.
                        awaitingCapture.set(true);
                        // The scanner adds the new JPEG to the media store and reports its content
                        // uri, which is queried below for the media id.
                        MediaScannerConnection.scanFile(this, new String[]{mediaPath}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Cursor cursor = null;
                                try {
                                    dismissProgressDialog();

                                    // The timer has already returned the photo, so nothing more is
                                    // done.
                                    if (!awaitingCapture.getAndSet(false)) {
                                        return;
                                    }

                                    String[] projection = new String[]
                                            {
                                                    MediaStore.Images.ImageColumns._ID,
                                                    MediaStore.Images.ImageColumns.DATA,
                                            };
                                    // Any failure in this query or the reads below is caught at
                                    // the end and only shows a toast; the activity stays open.
                                    cursor = getContentResolver().query(uri, projection, null, null, null);

                                    // Without a cursor the scanned path is still returned, under
                                    // key -1L like the timer's result.
                                    if (null == cursor) {
                                        selectedUrls.put(-1L, path);
                                        Intent data = new Intent();
                                        data.putExtra("mapUrls", selectedUrls);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                        return;
                                    }
                                    try {
                                        cursor.moveToFirst();
                                        // An empty cursor is turned into an exception so it ends
                                        // in the toast instead of returning an empty entry.
                                        if (cursor.isAfterLast()) {
                                            throw new Exception(getString(R.string.msg_no_result));
                                        }
                                        // Column 0 is _ID and column 1 is DATA, matching the
                                        // projection order.
                                        selectedUrls.put(cursor.getLong(0), cursor.getString(1));
                                        Intent data = new Intent();
                                        data.putExtra("mapUrls", selectedUrls);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    } finally {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_image_not_taken), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        // Started after scanFile so the three-second timer runs while the scan is
                        // pending.
                        waitAndReturnResult();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_image_not_taken), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Request code 1 is the document picker started from the click handler.
                        Uri uri = data.getData();
                        if (uri == null) {
                            throw new Exception(getString(R.string.msg_no_result));
                        }
                        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};

                        Cursor cursor = null;
                        // A document id looks like "image:42"; split gives ["image", "42"] and the
                        // media row with _ID 42 is queried. An id without a colon makes split[1]
                        // throw, which ends in the toast.
                        if (DocumentsContract.isDocumentUri(this, uri)) {
                            // pick a new method to obtain the file path.
                            String docId = DocumentsContract.getDocumentId(uri);
                            String[] split = docId.split(":");
                            String whereString = MediaStore.Images.Media._ID + "=?";
                            String[] whereValue = new String[]
                                    {
                                            split[1]
                                    };
                            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereString, whereValue, null);
                        } else {
                            // Plain uris are matched on the DATA column case-insensitively; a path
                            // like /sdcard/DCIM/a.jpg is rewritten to
                            // /storage/emulated/0/DCIM/a.jpg first.
                            String filePath = uri.getPath();
                            if (!filePath.startsWith("/storage/emulated/0/")) {
                                // obsolete but query DATA
                                filePath = filePath.replaceFirst("/sdcard/", "/storage/emulated/0/");
                            }
                            // uri now refers to the images collection, so the retry below reads
                            // the collection uri's path.
                            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            String where = MediaStore.Images.ImageColumns.DATA + " = ? COLLATE NOCASE";
                            cursor = this.getContentResolver().query(
                                    uri,
                                    projection, where, new String[]{filePath}, null);
                        }
                        // Second attempt, matching DATA against the uri path when the first query
                        // gave no cursor.
                        if (null == cursor) {
                            // obsolete but query DATA
                            String filePath = uri.getPath();
                            String where = MediaStore.Images.ImageColumns.DATA + " = ? COLLATE NOCASE";
                            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{filePath}, null);
                        }
                        if (null == cursor) {
                            throw new Exception(getString(R.string.msg_no_result));
                        }
                        try {
                            cursor.moveToFirst();
                            if (cursor.isAfterLast()) {
                                throw new Exception(getString(R.string.msg_no_result));
                            }
                            // The picked image is added to any earlier selection, and the whole
                            // map is returned at once.
                            selectedUrls.put(cursor.getLong(0), cursor.getString(1));
                            Intent extras = new Intent();
                            extras.putExtra("mapUrls", selectedUrls);
                            setResult(Activity.RESULT_OK, extras);
                            finish();
                        } finally {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_image_not_taken), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
            }

            // Back from the permission screen for request 10: unless it came back in settings
            // mode, the system permission dialog is requested directly.
            if (requestCode == 10) {
                if (!PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_images_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.wink_icon);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        gridView = (GridView) findViewById(R.id.grd);
        // Both inserts go to index 0, so the camera button (-1) ends first and the picker button
        // (-2) second, ahead of all images.
        items = GalleryImageLoader.loadImages(this);
        items.add(0, new GalleryImageLoader.ImageItem(-2L));
        items.add(0, new GalleryImageLoader.ImageItem(-1L));

        GalleryAdapter gridAdapter = new GalleryAdapter(this, items);
        gridView.setAdapter(gridAdapter);

        // Only a value of zero or more replaces the limit; with 0 no image can be selected and
        // both buttons stop responding.
        int selectedCount = getIntent().getIntExtra("SELECTED_COUNT", -1);
        if (selectedCount > -1) {
            maxSelection = selectedCount;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.msg_x_of_y_selected, "0", String.valueOf(maxSelection)));
        }

        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("mapUrls")) {
                // A preselection passed in by the caller marks the matching items and updates the
                // subtitle; allSelected is set when the count reaches the limit.
                selectedUrls = (HashMap) getIntent().getSerializableExtra("mapUrls");
                if (selectedUrls != null && selectedUrls.size() > 0) {
                    ArrayList selectedIds = new ArrayList(selectedUrls.keySet());
                    GalleryImageLoader.markSelected(items, selectedIds);

                    long intSelected = GalleryImageLoader.countSelected(items, maxSelection);
                    if (intSelected > 0) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(getString(R.string.msg_x_of_y_selected, String.valueOf(intSelected), String.valueOf(maxSelection)));
                        }
                        ((GalleryAdapter) gridView.getAdapter()).allSelected = intSelected == maxSelection;
                        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        }
        // Guarantees a map for the puts in the click handler and the result paths.
        if (selectedUrls == null) {
            selectedUrls = new HashMap();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                GalleryImageLoader.ImageItem item = (GalleryImageLoader.ImageItem) parent.getItemAtPosition(position);
                boolean isRedraw = false;
                long newSelectedCount = 0;
                // Recounted from the items on every click, so the count is never cached.
                long currSelectedCount = GalleryImageLoader.countSelected(items, maxSelection);
                // Positive ids are images; -1 and -2 are the button cells.
                if (item.id > 0) {// is an image
                    if (item.selected) {
                        item.selected = false;
                        isRedraw = true;
                        selectedUrls.remove(item.id);
                        newSelectedCount = currSelectedCount - 1;
                    } else if (currSelectedCount < maxSelection) {
                        item.selected = true;
                        isRedraw = true;
                        selectedUrls.put(item.id, item.path);
                        newSelectedCount = currSelectedCount + 1;
                    }
                    if (isRedraw) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(getString(R.string.msg_x_of_y_selected, String.valueOf(newSelectedCount), String.valueOf(maxSelection)));
                        }
                        ((GalleryAdapter) gridView.getAdapter()).allSelected = newSelectedCount == maxSelection;
                        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    }
                } else if (currSelectedCount < maxSelection) // is a button
                {
                    if (item.id == -1) // capture new image
                    {
                        // If the file name cannot be built, neither the permission request nor the
                        // camera is started.
                        if (prepareCaptureFile()) {
                            requestCameraPermission();
                        }
                    } else if (item.id == -2) {
                        startActivityForResult(IntentFactory.createOpenImageDocumentIntent(), 1);
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_images_gallery, menu);
        MenuItem action = menu.findItem(R.id.action_accept_choices);

        Drawable drawable = action.getIcon();
        drawable = DrawableCompat.wrap(drawable);
        // Wrapping allows the tint to be applied to the icon drawable through DrawableCompat.
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.accent));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();

        super.onDestroy();
    }

    /**
     * Accept returns the map only when it is non-empty, otherwise the click is consumed and the
     * activity stays. Home acts as back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.action_accept_choices) {
                if (selectedUrls != null && selectedUrls.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra("mapUrls", selectedUrls);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                return true;
            }
        } else {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // A value of 0 is PackageManager.PERMISSION_GRANTED; a denial only leads to the
                // settings flow when AppPermissions reports it as permanent.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    startCameraCapture();
                } else {
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending capture path so a camera result after recreation still refers to
        // the right file.
        if (savedInstanceState.containsKey("MediaPath")) {
            mediaPath = savedInstanceState.getString("MediaPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaPath != null) {
            outState.putString("MediaPath", mediaPath);
        }
    }

    /**
     * Renders each item as either a loaded image with a selection overlay or a button drawable,
     * and reads the outer activity's allSelected flag through its own public field.
     */
    public class GalleryAdapter extends ArrayAdapter {
        private Context context;
        private LayoutInflater inflater = null;
        public boolean allSelected = false;
        private ArrayList items;
        private int columnWidth;

        public GalleryAdapter(Context context, ArrayList items) {
            super(context, 0, items);

            this.context = context;
            this.items = items;
            // One third of the content width, matching a three-column grid.
            this.columnWidth = getContentWidth() / 3;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;
            // Views are inflated once and then reused, with their two image views cached in a
            // ViewHolder tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.grid_item_images_gallery, null);
                holder = new ViewHolder();
                holder.imageView = ((ImageView) view.findViewById(R.id.imgPicture));
                holder.checkboxView = ((ImageView) view.findViewById(R.id.imgCheckbox));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (items.size() > 0) {
                GalleryImageLoader.ImageItem item = (GalleryImageLoader.ImageItem) items.get(position);
                if (item.id > 0) // is an image
                {
                    // Images load from their file path with an overlay placeholder used while
                    // loading and on error.
                    ImageLoaderHolder.getInstance().load("file://" + item.path)
                            .placeholder(R.drawable.image_overlay)
                            .error(R.drawable.image_overlay)
                            .fit()
                            .centerCrop()
                            .into(holder.imageView);
                    // Three overlay states: a check mark for selected images, a shaded blank for
                    // the others once the limit is reached, and hidden otherwise.
                    if (item.selected) {
                        holder.checkboxView.setImageResource(R.drawable.ic_compose_gallery_multiphoto_check_default);
                        holder.checkboxView.setBackgroundColor(getResources().getColor(R.color.image_selected));
                        holder.checkboxView.setVisibility(View.VISIBLE);
                    } else if (allSelected) {
                        holder.checkboxView.setImageResource(android.R.color.transparent);
                        holder.checkboxView.setBackgroundColor(getResources().getColor(R.color.image_disabled));
                        holder.checkboxView.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkboxView.setVisibility(View.GONE);
                    }
                } else {
                    if (item.id == -1 || item.id == -2) // is the button
                    {
                        ImageLoaderHolder.getInstance().load(item.id == -1 ? R.drawable.compose_photo_btn_new_flow : R.drawable.compose_album_btn_new_flow)
                                .placeholder(R.drawable.image_overlay)
                                .error(R.drawable.image_overlay)
                                .fit()
                                .centerCrop()
                                .into(holder.imageView);
                    }
                    // Hidden for button cells so a recycled view does not keep an image's overlay.
                    holder.checkboxView.setVisibility(View.GONE);
                }

            }
            return view;
        }

        public class ViewHolder {
            ImageView imageView;
            ImageView checkboxView;
        }
    }
}
