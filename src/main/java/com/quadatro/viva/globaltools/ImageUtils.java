package com.quadatro.viva.globaltools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picked-media helpers on top of BitmapUtils: copying content uris to files, resolving their
 * paths, sampled decoding and JPEG compression of photos.
 */
public abstract class ImageUtils extends BitmapUtils {

    /**
     * A photo to compress: its path, the decoding options and, when already decoded, the bitmap.
     */
    public static class SourcePhoto {
        public String path;
        public BitmapFactory.Options options;
        public Bitmap bitmap;

        public void setPath(String path) {
            this.path = path;
        }

        public void setOptions(BitmapFactory.Options options) {
            this.options = options;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap decode() {
            if (bitmap != null) {
                return bitmap;
            }
            return BitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * Options that sample the image down until its decoded size is at most maxBytes.
     */
    public static BitmapFactory.Options getSampleOptions(String path, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes && sample < 64) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return options;
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void compressToFile(SourcePhoto photo, String destination, int quality, boolean recycle) {
        saveJpeg(photo.decode(), destination, quality, recycle);
    }

    public static void saveSourcePhoto(SourcePhoto photo, String destination, int quality, boolean recycle) {
        compressToFile(photo, destination, quality, recycle);
    }

    /**
     * Writes the bitmap as JPEG; recycles it afterwards when recycle is true.
     */
    public static void saveJpeg(Bitmap bitmap, String destination, int quality, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(destination);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    public static BitmapDrawable createCircleDrawable(Context context, Bitmap bitmap, int size) {
        return new BitmapDrawable(context.getResources(), toCircleBitmapSafe(Bitmap.createScaledBitmap(bitmap, size, size, true)));
    }

    /**
     * The display name of the content, or null.
     */
    static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static File copyGif(Context context, Uri uri, int index) {
        return copyUriToFile(context, uri, System.currentTimeMillis() + "_" + index + ".gif");
    }

    public static File copyImage(Context context, Uri uri, int index) {
        return copyUriToFile(context, uri, System.currentTimeMillis() + "_" + index + ".jpg");
    }

    public static File saveImageFromUri(Context context, Uri uri, int index) {
        return copyImage(context, uri, index);
    }

    public static File copyAudio(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        return copyUriToFile(context, uri, name != null ? name : System.currentTimeMillis() + ".mp3");
    }

    public static File copyVideo(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        return copyUriToFile(context, uri, name != null ? name : System.currentTimeMillis() + ".mp4");
    }

    public static File copyFile(Context context, Uri uri, String extension, String name) {
        if (name == null || name.length() == 0) {
            name = System.currentTimeMillis() + "." + extension;
        }
        return copyUriToFile(context, uri, name);
    }

    /**
     * The file of a media-store uri (its DATA column), or of a file uri; null when there is none.
     */
    public static File getDataColumnPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static File getFilePathFromUri(Context context, Uri uri) {
        return getDataColumnPath(context, uri);
    }

    /**
     * The file behind the uri, or a copy of its content when it has no file of its own.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        File file = getDataColumnPath(context, uri);
        if (file != null && file.exists()) {
            return file;
        }
        String name = getDisplayName(context, uri);
        return copyUriToFile(context, uri, name != null ? name : "");
    }
}
