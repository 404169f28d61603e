package com.quadatro.viva.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks a picture from the gallery (request 200) and crops it to an aspect ratio (request 203),
 * in the way of an image-cropper library: the crop is done by CropActivity, which writes the
 * cropped picture to the output Uri and returns RESULT_OK.
 */
public class CropHelper {

    public static final int PICK_IMAGE_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_REQUEST_CODE = 203;

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST_CODE);
    }

    public static void startPickImageActivity(Activity activity) {
        pickImage(activity);
    }

    /** The picture chosen in the picker, from its result. */
    public static Uri getOutput(Context context, Intent data) {
        return data == null ? null : data.getData();
    }

    public static Uri getResultUri(Context context, Intent data) {
        return getOutput(context, data);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        return getOutput(context, data);
    }

    public static Builder of(Uri source) {
        return new Builder(source);
    }

    public static Builder activity(Uri source) {
        return new Builder(source);
    }

    /** A crop of source: its aspect ratio and where the result goes. */
    public static class Builder {
        private final Uri source;
        private Uri output;
        private int aspectX;
        private int aspectY;

        public Builder(Uri source) {
            this.source = source;
        }

        public Builder withAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        public Builder aspectRatio(int x, int y) {
            return withAspectRatio(x, y);
        }

        public Builder setAspectRatio(int x, int y) {
            return withAspectRatio(x, y);
        }

        public Builder withOutput(Uri output) {
            this.output = output;
            return this;
        }

        public Builder setOutputUri(Uri output) {
            return withOutput(output);
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.setData(source);
            intent.putExtra(CropActivity.EXTRA_OUTPUT, output);
            intent.putExtra(CropActivity.EXTRA_ASPECT_X, aspectX);
            intent.putExtra(CropActivity.EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
        }
    }
}
