package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView that sizes itself to a video's aspect ratio and can mirror the video horizontally.
 */
public class VideoTextureView extends TextureView {
    public boolean flipped;
    public boolean zoomToFill;
    public int videoWidth;
    public int videoHeight;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public final void resetState() {
        flipped = false;
        zoomToFill = false;
    }

    /**
     * A width or height of 0 or less turns aspect fitting off, and onMeasure then uses the full
     * spec size.
     */
    public void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        requestLayout();
    }

    public void setFlip(boolean flipped) {
        if (this.flipped == flipped) {
            return;
        }

        toggleFlip();
    }

    /**
     * Zoom video to fill the surface, letting one dimension of the video
     * exceed the surface.
     *
     * @param fill true to fill the surface
     */
    public void setZoomVideoToFillSurface(boolean fill) {
        // Takes effect only at the next measure pass; no layout is requested here.
        zoomToFill = fill;
    }

    /**
     * Scaling x by -1 and then shifting right by the view width brings the mirrored image back
     * into bounds. The width is read now, so a later resize needs the flip applied again. A null
     * matrix restores the unflipped image.
     */
    public void toggleFlip() {
        Matrix flipMatrix = null;

        if (flipped = !flipped) {
            flipMatrix = new Matrix();
            flipMatrix.setScale(-1, 1);
            flipMatrix.postTranslate(getWidth(), 0);
        }

        setTransform(flipMatrix);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 1920x1080 video (ratio 1.78) in a 1080x1920 spec (ratio 0.56) measures
        // 1080x607 when fitted and 3413x1920 when filling.
        if (videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            float screenRatio = (float) width / height;

            if (videoRatio > screenRatio) {
                if (zoomToFill) {
                    // We zoom the video out so it is as small as possible
                    // except that its smallest dimension is equal to that
                    // of the screen. Using height * videoRatio as the
                    // measured width is necessary because it exceeds the
                    // screen width.
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
            } else // videoRatio <= screenRatio
            {
                if (!zoomToFill) {
                    width = (int) (height * videoRatio);
                } else {
                    // We zoom the video out so it is as small as possible
                    // except that its smallest dimension is equal to that
                    // of the screen. Using width / videoRatio as the
                    // measured height is necessary because it exceeds the
                    // screen height.
                    height = (int) (width / videoRatio);
                }
            }
        }

        setMeasuredDimension(width, height);
    }
}
