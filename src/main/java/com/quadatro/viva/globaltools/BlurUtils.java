package com.quadatro.viva.globaltools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

/**
 * Blur helpers for view groups.
 */
public abstract class BlurUtils {

    /**
     * Marks the overlay view that holds the blurred bitmap below API 31.
     */
    public static final String blurTag = "e";

    public static String getBlurTag() {
        return blurTag;
    }

    /**
     * Releases a blurred or background drawable to free its resources.
     * @param drawable Drawable to release.
     */
    public static void releaseDrawable(Drawable drawable) {
        BlurUtils.recycleBitmap(drawable);
    }

    /**
     * Clears the blur effect and hides the blur view.
     * @param view View group to reset.
     */
    public static void clearBlur(ViewGroup view) {
        // From API 31 the RenderEffect is simply removed. Below that, the overlay's bitmap is
        // recycled and the overlay hidden but kept as a child for reuse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.setRenderEffect(null);
        }
        else {
            View blurView = view.findViewWithTag(blurTag);
            if (blurView != null) {
                BlurUtils.recycleBitmap(blurView.getBackground());
                blurView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recycles a bitmap-backed drawable to release memory.
     * @param drawable Drawable to recycle.
     */
    public static void recycleBitmap(Drawable drawable) {
        // Drawables that are not bitmaps are left alone. A recycled bitmap must not be drawn
        // again.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Factory for creating a fluent blur builder.
     * @param context Context used for rendering and drawables.
     * @param shouldBlur Whether the bitmap blur is used below API 31.
     */
    public static BlurBuilder createBlurBuilder(Context context, boolean shouldBlur) {
        return new BlurBuilder(context, shouldBlur);
    }

    /**
     * Holds blur configuration values.
     */
    public static class BlurSettings {
        /**
         * 25 is the largest radius ScriptIntrinsicBlur accepts.
         */
        public int radius = 25;

        public int getRadius() {
            // Negative values become 0. Below API 31 the radius is also capped at 25, so 40
            // becomes 25 there but stays 40 on API 31 and up.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? Math.max(0, radius)
                    : Math.max(0, Math.min(radius, 25));
        }
    }

    /**
     * Fluent builder for applying blur effects across Android versions.
     */
    public static class BlurBuilder {
        public final Context context;
        public final boolean enabled;
        public final BlurSettings settings;

        /**
         * Creates a builder with a blur target.
         * @param context Context used for rendering and drawables.
         * @param enabled Whether the bitmap blur is used below API 31.
         */
        public BlurBuilder(Context context, boolean enabled) {
            this.context = context;
            this.settings = new BlurSettings();
            this.enabled = enabled;
        }

        /**
         * Sets the blur radius.
         * @param value Blur radius in pixels.
         */
        public BlurBuilder setRadius(int value) {
            settings.radius = value;
            return this;
        }

        /**
         * Applies a blur based on the current SDK level.
         * @param view View group target to blur.
         */
        public void applyBlur(ViewGroup view) {
            if (view == null) {
                return;
            }

            int radius = settings.getRadius();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Blurs the view together with all its children; CLAMP extends edge pixels past
                // the bounds.
                RenderEffect blurEffect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP);
                view.setRenderEffect(blurEffect);
            }
            else if (enabled) {
                // Capture, blur the capture in place, then show it as an overlay above the other
                // children.
                applyBackground(view, new BitmapDrawable(context.getResources(), blurBitmap(captureView(view))));
            }
        }

        /**
         * Captures a view into a bitmap for blur processing.
         * @param view View group to capture.
         */
        public final Bitmap captureView(ViewGroup view) {
            // The drawing cache has to be on while it is read. A visible overlay from an earlier
            // blur is part of the capture.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            return bitmap;
        }

        /**
         * Blurs a bitmap in place using RenderScript.
         * @param bitmap Bitmap to blur.
         */
        public final Bitmap blurBitmap(Bitmap bitmap) {
            if (settings.getRadius() == 0) {
                return bitmap;
            }
            // A RenderScript context is created and destroyed on every call. The blurred pixels
            // are written back into the input bitmap.
            RenderScript rs = RenderScript.create(context);
            Allocation allocation = Allocation.createFromBitmap(rs, bitmap);
            Allocation target = Allocation.createTyped(rs, allocation.getType());

            // U8_4 expects four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(settings.getRadius());
            blur.setInput(allocation);
            blur.forEach(target);
            target.copyTo(bitmap);

            // Released only after copyTo, since the output allocation is read into the bitmap.
            allocation.destroy();
            target.destroy();
            blur.destroy();
            rs.destroy();

            return bitmap;
        }

        /**
         * Adds or updates the blurred background layer.
         * @param view View group to update.
         * @param drawable Blurred drawable layer.
         */
        public final void applyBackground(ViewGroup view, Drawable drawable) {
            View blurView = view.findViewWithTag(BlurUtils.getBlurTag());
            if (blurView != null) {
                // The old bitmap is recycled before the new drawable replaces it, so repeated
                // blurs do not pile up bitmaps.
                BlurUtils.releaseDrawable(blurView.getBackground());
                blurView.setVisibility(View.VISIBLE);
                blurView.setBackground(drawable);
                return;
            }

            blurView = new View(context);
            blurView.setTag(BlurUtils.getBlurTag());
            // -1 is MATCH_PARENT in both directions, so the overlay covers the whole group.
            blurView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            blurView.setBackground(drawable);
            // Added last, so it draws above the existing children.
            view.addView(blurView);
        }
    }
}
