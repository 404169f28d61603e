/*
 * Reads the device's image library through MediaStore into ImageItem records, newest first, and
 * tracks which of them are selected. loadImages builds the list, markSelected then sets each
 * item's flag from a list of chosen ids, and countSelected counts the flagged items up to an
 * optional cap. The flag lives in each ImageItem, so both helpers work on the same list the caller
 * keeps.
 */
package com.quadatro.viva.activities.balbale;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GalleryImageLoader {

    /**
     * One gallery image: its MediaStore row id, the file path from the DATA column, and a
     * selection flag that starts false.
     */
    public static class ImageItem {
        public long id = 0;
        public String path = "";
        public boolean selected = false;

        public ImageItem() {
        }

        public ImageItem(long id) {
            this.id = id;
        }
    }

    /**
     * Returns null when the provider gives no cursor and an empty list when there are no images.
     * Columns are read by position, 0 for the id and 1 for the path, matching the projection
     * order. The cursor is closed even if reading fails.
     */
    public static ArrayList<ImageItem> loadImages(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        ArrayList<ImageItem> arrayList = null;
        Cursor imagecursor = context.getContentResolver().query(uri, projection, null, null, orderBy);
        if (imagecursor != null) {
            try {
                imagecursor.moveToFirst();
                arrayList = new ArrayList<>();
                while (!imagecursor.isAfterLast()) {
                    ImageItem img = new ImageItem();
                    img.id = imagecursor.getLong(0);
                    img.path = imagecursor.getString(1);
                    img.selected = false;
                    arrayList.add(img);
                    imagecursor.moveToNext();
                }
            } finally {
                imagecursor.close();
            }
        }
        return arrayList;
    }

    /**
     * A limit of 0 or below counts every selected item; a positive limit stops once reached, so
     * five selected items with limit 3 give 3. A null or empty list gives 0.
     */
    public static long countSelected(ArrayList<ImageItem> gImages, long limit) {
        long count = 0;
        if (gImages != null && gImages.size() > 0) {
            Iterator<ImageItem> it = gImages.iterator();
            while (it.hasNext()) {
                ImageItem gImage = it.next();
                if (gImage.selected) {
                    count++;
                    if (limit > 0 && count == limit) {
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Works on a copy of selectedIds, so the caller's list is untouched. Each id is dropped once
     * matched, so it selects at most one image, and images with no matching id are cleared. If
     * either list is null or empty nothing changes, and earlier flags stay in place.
     */
    public static void markSelected(ArrayList<ImageItem> gImages, ArrayList<Long> selectedIds) {
        if (gImages != null && gImages.size() != 0 && selectedIds != null && selectedIds.size() != 0) {
            ArrayList<Long> tempIds = new ArrayList<>(selectedIds);
            Iterator<ImageItem> it = gImages.iterator();
            while (it.hasNext()) {
                ImageItem gImage = it.next();
                if (tempIds.size() > 0) {
                    boolean isFound = false;
                    Iterator<Long> ig = tempIds.iterator();
                    while (true) {
                        if (ig.hasNext()) {
                            if (gImage.id == ig.next().longValue()) {
                                gImage.selected = true;
                                ig.remove();
                                isFound = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!isFound) {
                        gImage.selected = false;
                    }
                } else {
                    gImage.selected = false;
                }
            }
        }
    }
}
