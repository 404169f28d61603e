/*
 * Lets code change alpha, pivot, rotation, scale and translation of a view by keeping those values
 * in an Animation attached to the view. The animation has zero duration and fills after, so on
 * every draw applyTransformation copies the stored alpha and builds a matrix from the stored
 * values. obtainFor keeps one instance per view in a weak map and replaces it when the view no
 * longer carries it. Each geometry setter saves the old bounds before changing its field and then
 * invalidates the parent over the old and new areas together, so nothing drawn at the old spot is
 * left behind.
 */
package ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that applies alpha, pivot, rotation, scale and translation values to a view
 * through its transformation. One instance is kept per view.
 */
public final class ViewTransformAnimation extends Animation {
    /** Are we running on devices older than Honeycomb? */
    public static final boolean isPreHoneycomb
            = Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB;

    /**
     * Keep a cache of animators on past views to make sure only one instance
     * exists per view.
     */
    public static final WeakHashMap<View, ViewTransformAnimation> animatorCache = new WeakHashMap<View, ViewTransformAnimation>();

    /**
     * Weak so that the view can still be collected: the cache's values are held strongly, and a
     * strong reference back to the key would keep its entry in the weak map alive.
     */
    public final WeakReference<View> viewRef;
    /**
     * Reused by every computeMatrix call; save and restore around its use stop rotations from
     * piling up between calls.
     */
    public final Camera camera = new Camera();

    /**
     * 1 is the identity for alpha and the scales, just as 0 is for rotations and translations, so
     * a fresh instance draws the view unchanged.
     */
    public float alpha = 1;
    public float pivotX, pivotY;
    public float rotationX, rotationY, rotationZ;
    public float scaleX = 1, scaleY = 1;
    public float translationX, translationY;
    /**
     * Until a pivot setter runs, computeMatrix uses the view's centre. After that both pivot
     * fields are used, so setting only pivotX on a 100x50 view gives pivot (x, 0), not (x, 25).
     */
    public boolean pivotSet;

    /**
     * Bounds of the view before and after a property change.
     * @see #invalidateBounds()
     * @see #saveBounds()
     */
    public final RectF previousBounds = new RectF(), currentBounds = new RectF();
    /**
     * Scratch matrix for computeBounds, reset before each use so earlier results do not compound.
     */
    public final Matrix matrix = new Matrix();

    /**
     * See {@link #obtainFor(android.view.View)}
     *
     * @param view View to access
     */
    public ViewTransformAnimation(View view) {
        // Zero duration with fill after keeps the final transformation in effect, so the stored
        // values apply on each redraw rather than once.
        setDuration(0);
        setFillAfter(true);
        // obtainFor relies on this: the view's current animation being this instance is how a
        // cached entry is recognised as still valid.
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Get the animation for a view. A new one is created when none is cached
     * or the view no longer carries the cached one.
     *
     * @param view View to get
     */
    public static ViewTransformAnimation obtainFor(View view) {
        ViewTransformAnimation animator = animatorCache.get(view);
        // A new instance starts from identity values and replaces the cache entry, so values on an
        // animation that was replaced on the view are not carried over.
        if (animator == null || animator != view.getAnimation()) {
            animator = new ViewTransformAnimation(view);
            animatorCache.put(view, animator);
        }
        return animator;
    }

    public void setTranslationY(float value) {
        // Unchanged values are ignored. saveBounds must run before the field changes so
        // previousBounds still holds the old area for invalidateBounds to repaint.
        if (this.translationY != value) {
            saveBounds();
            this.translationY = value;
            invalidateBounds();
        }
    }

    /**
     * Turns an absolute left into a translation from the laid-out position: with view left 40 and
     * value 100, translationX becomes 60. Nothing happens once the view is collected.
     */
    public void setLeft(float value) {
        final View view = viewRef.get();
        if (view != null) {
            this.setTranslationX(value - view.getLeft());;
        }
    }

    /**
     * Same as setLeft for the vertical axis, relative to the view's laid-out top.
     */
    public void setTop(float value) {
        final View view = viewRef.get();
        if (view != null) {
            this.setTranslationY(value - view.getTop());;
        }
    }

    /**
     * Set new value on matrix based on current properties.
     */
    public final void computeMatrix(Matrix matrix, View view) {
        // Width and height as floats keep the default centre pivot and the scale offset below in
        // float arithmetic.
        final float w = view.getWidth(), h = view.getHeight();
        final float pivotX = pivotSet ? this.pivotX : w / 2.0f;
        final float pivotY = pivotSet ? this.pivotY : h / 2.0f;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            final Camera camera = this.camera;
            // Camera rotations build a 3D rotation about the origin; save and restore leave the
            // shared camera unrotated afterwards.
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            // getMatrix overwrites the target, so with any rotation earlier contents are replaced;
            // without rotation the later post steps compound onto whatever matrix was passed in.
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the pivot to the origin before the rotation and back after it makes the view
            // rotate around the pivot rather than its top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // postScale scales about the origin; this shift keeps the pivot fixed. With w 100,
            // pivotX 50 and scaleX 2 the shift is -(0.5 x 100) = -50, so x 50 maps to 100 and back
            // to 50.
            matrix.postTranslate(-(pivotX / w) * (scaleX * w - w), -(pivotY / h) * (scaleY * h - h));
        }
        // Applied last, so translation is in parent pixels and is not itself scaled or rotated.
        matrix.postTranslate(this.translationX, this.translationY);
    }

    /**
     * Get current view bounds.
     * @see #currentBounds
     */
    public final void computeBounds(RectF bounds, View view) {
        // Starts from the view's own rectangle, maps it through the current transform and shifts
        // it by the layout position, giving bounds in parent coordinates.
        final float w = view.getWidth(), h = view.getHeight();
        bounds.set(0, 0, w, h);
        Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Keep left <= right and top <= bottom after the transformation
        if (bounds.right < bounds.left) {
            final float f = bounds.left;
            bounds.left = bounds.right;
            bounds.right = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Called by the framework while drawing; if the view is gone the transformation is left
        // untouched.
        final View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            computeMatrix(t.getMatrix(), view);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Reads scroll straight from the view, returning 0 once the view has been collected.
     */
    public int getScrollX() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    /**
     * Inverse of setLeft: laid-out left plus translationX, or 0 once the view is collected.
     */
    public float getLeft() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public float getTop() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * Invalidates the parent over the union of the previous and the current bounds.
     */
    public final void invalidateBounds() {
        // Needs a parent because the area is invalidated in the parent's coordinates. The union
        // with previousBounds repaints both where the view was and where it is now.
        final View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            final RectF bounds = this.currentBounds;
            computeBounds(bounds, view);
            bounds.union(previousBounds);
            ((View) view.getParent()).invalidate(
                    (int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    /**
     * Must be called before a property changes; otherwise previousBounds would hold the new area
     * and the old spot would not be repainted.
     */
    public final void saveBounds() {
        final View view = viewRef.get();
        if (view != null) computeBounds(previousBounds, view);
    }

    public void setAlpha(float value) {
        // Alpha does not move the view, so only the view itself is invalidated and no bounds are
        // saved.
        if (alpha != value) {
            this.alpha = value;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setPivotX(float value) {
        // The !pivotSet check makes the first call take effect even when the value equals the
        // field's default 0, because until then the effective pivot was the view's centre.
        if (!pivotSet || pivotX != value) {
            saveBounds();
            pivotSet = true;
            pivotX = value;
            invalidateBounds();
        }
    }

    public void setPivotY(float value) {
        if (!pivotSet || pivotY != value) {
            saveBounds();
            pivotSet = true;
            pivotY = value;
            invalidateBounds();
        }
    }

    public void setRotationZ(float value) {
        if (rotationZ != value) {
            saveBounds();
            rotationZ = value;
            invalidateBounds();
        }
    }

    public void setRotationX(float value) {
        if (rotationX != value) {
            saveBounds();
            rotationX = value;
            invalidateBounds();
        }
    }

    public void setRotationY(float value) {
        if (rotationY != value) {
            saveBounds();
            rotationY = value;
            invalidateBounds();
        }
    }

    public void setScaleX(float value) {
        if (scaleX != value) {
            saveBounds();
            scaleX = value;
            invalidateBounds();
        }
    }

    public void setScaleY(float value) {
        if (scaleY != value) {
            saveBounds();
            scaleY = value;
            invalidateBounds();
        }
    }

    public void setTranslationX(float value) {
        // Also reached through setLeft, which passes an absolute left turned into an offset.
        if (translationX != value) {
            saveBounds();
            translationX = value;
            invalidateBounds();
        }
    }
}
