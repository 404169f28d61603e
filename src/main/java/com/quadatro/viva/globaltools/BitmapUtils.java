package com.quadatro.viva.globaltools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Bitmap helpers: decoding with the EXIF rotation applied, scaling, circles and overlays,
 * compression, copying picked images to files and choosing camera sizes.
 */
public abstract class BitmapUtils {

    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the file (sampled down to about 1024 px when sampled is true) and turns it upright.
     */
    public static Bitmap decodeFileWithRotation(File file, boolean sampled) {
        try {
            Bitmap bitmap = sampled ? decodeSampledFile(file) : BitmapFactory.decodeFile(file.getAbsolutePath());
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return rotate(bitmap, exifToDegrees(orientation));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * As decodeFileWithRotation; the orientation is read from the file when it has one, else from
     * the file at the uri's path when there is one there.
     */
    public static Bitmap decodeFileWithExif(File file, Uri uri, boolean sampled) {
        try {
            Bitmap bitmap = sampled ? decodeSampledFile(file) : BitmapFactory.decodeFile(file.getAbsolutePath());
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED && uri != null && uri.getPath() != null
                    && new File(uri.getPath()).isFile()) {
                orientation = new ExifInterface(uri.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            return rotate(bitmap, exifToDegrees(orientation));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The bitmap cut to a circle, or the bitmap itself when that fails (or null for null).
     */
    public static Bitmap toCircleBitmapSafe(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return toCircleBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * A launcher shortcut icon: the bitmap scaled to the launcher icon size.
     */
    public static Bitmap toShortcutIcon(Bitmap bitmap) {
        int size = (int) Resources.getSystem().getDimension(android.R.dimen.app_icon_size);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Draws overlay centred on base, on a copy of base.
     */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig() != null ? base.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, new Matrix(), null);
        canvas.drawBitmap(overlay, (base.getWidth() - overlay.getWidth()) / 2f, (base.getHeight() - overlay.getHeight()) / 2f, null);
        return result;
    }

    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, getJpegQuality(bitmap), stream);
        return stream.toByteArray();
    }

    /**
     * Large pictures are compressed harder.
     */
    public static int getJpegQuality(Bitmap bitmap) {
        return bitmap.getWidth() * bitmap.getHeight() > 2000000 ? 80 : 90;
    }

    public static int getThumbnailSize(Context context) {
        // 96 dp, in pixels
        return (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    public static BitmapDrawable createScaledDrawable(Context context, Bitmap bitmap, int size) {
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
    }

    /**
     * Copies what the uri points at into a file of the cache directory; the name is the given one,
     * or a new one when empty.
     */
    public static File copyUriToFile(Context context, Uri uri, String name) {
        try {
            if (name == null || name.length() == 0) {
                String last = uri.getLastPathSegment();
                name = System.currentTimeMillis() + "_" + (last == null ? "file" : new File(last).getName());
            }
            File file = new File(context.getCacheDir(), name);
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the picked image into a temporary JPEG of the cache directory.
     */
    public static File copyUriToTempJpg(Context context, Uri uri, int index) {
        return copyUriToFile(context, uri, "temp_" + index + ".jpg");
    }

    public static Camera.Size getOptimalSize(int width, int height, Camera.Parameters parameters, boolean forVideo) {
        List<Camera.Size> sizes = forVideo && parameters.getSupportedVideoSizes() != null
                ? parameters.getSupportedVideoSizes() : parameters.getSupportedPreviewSizes();
        return closestSize(sizes, width, height);
    }

    public static Camera.Size getOptimalSizeFromPictures(int width, int height, Camera.Parameters parameters) {
        return closestSize(parameters.getSupportedPictureSizes(), width, height);
    }

    public static Camera.Size getOptimalPictureSize(int width, int height, Camera.Parameters parameters) {
        return closestSize(parameters.getSupportedPictureSizes(), width, height);
    }

    public static Camera.Size getOptimalPreviewSize(int width, int height, Camera.Parameters parameters) {
        return closestSize(parameters.getSupportedPreviewSizes(), width, height);
    }

    /**
     * The size with the aspect ratio nearest to width:height, and then the height nearest.
     */
    static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double target = (double) width / height;
        Camera.Size best = null;
        double bestRatio = Double.MAX_VALUE;
        int bestHeight = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - target);
            int heightDiff = Math.abs(size.height - height);
            if (ratioDiff < bestRatio - 0.05 || (Math.abs(ratioDiff - bestRatio) <= 0.05 && heightDiff < bestHeight)) {
                best = size;
                bestRatio = ratioDiff;
                bestHeight = heightDiff;
            }
        }
        return best;
    }
}
