package com.quadatro.viva.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A bar with two thumbs that select a range [min, max] inside the absolute range set with
 * setRangeValues. While a thumb is dragged the listener hears each value (onRangeSeekBarValueChanging);
 * when it is let go, the new range (onRangeSeekBarValuesChanged). With setSeekBarForTime the
 * values are seconds and the labels show them as m:ss.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValueChanging(Number rawValue, Thumb thumb);

        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue, Thumb thumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final float textSize;

    private float absoluteMinValue = 0f;
    private float absoluteMaxValue = 100f;
    private float selectedMinValue = 0f;
    private float selectedMaxValue = 100f;
    private boolean seekBarForTime;
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
        textSize = 12 * density;
        setFocusable(true);
    }

    public void setRangeValues(float min, float max) {
        absoluteMinValue = min;
        absoluteMaxValue = max;
        selectedMinValue = min;
        selectedMaxValue = max;
        invalidate();
    }

    public void setSeekBarForTime(boolean seekBarForTime) {
        this.seekBarForTime = seekBarForTime;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public Float getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public Float getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public Float getSelectedMinValue() {
        return selectedMinValue;
    }

    public Float getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * Kept inside the absolute range and not above the selected maximum.
     */
    public void setSelectedMinValue(float value) {
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
        invalidate();
    }

    /**
     * Kept inside the absolute range and not below the selected minimum.
     */
    public void setSelectedMaxValue(float value) {
        selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        float span = absoluteMaxValue - absoluteMinValue;
        float fraction = span == 0 ? 0 : (value - absoluteMinValue) / span;
        return left() + fraction * (right() - left());
    }

    private float xToValue(float x) {
        float width = right() - left();
        float fraction = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - left()) / width));
        return absoluteMinValue + fraction * (absoluteMaxValue - absoluteMinValue);
    }

    private String label(float value) {
        if (seekBarForTime) {
            int seconds = (int) value;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%.0f", value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius + textSize * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(left(), centerY - lineHeight / 2, right(), centerY + lineHeight / 2, paint);
        paint.setColor(isEnabled() ? 0xFF33B5E5 : Color.LTGRAY);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = centerY - thumbRadius - textSize / 2;
        canvas.drawText(label(selectedMinValue), minX, textY, paint);
        canvas.drawText(label(selectedMaxValue), maxX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                setPressed(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) trackTouch(event);
                setPressed(false);
                if (pressedThumb != null && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, pressedThumb);
                }
                pressedThumb = null;
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                pressedThumb = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Thumb nearestThumb(float x) {
        float toMin = Math.abs(x - valueToX(selectedMinValue));
        float toMax = Math.abs(x - valueToX(selectedMaxValue));
        if (toMin == toMax) {
            // Both thumbs at one spot: the one that can still move that way is taken.
            return x < valueToX(selectedMinValue) ? Thumb.MIN : Thumb.MAX;
        }
        return toMin < toMax ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouch(MotionEvent event) {
        float value = xToValue(event.getX());
        if (pressedThumb == Thumb.MIN) {
            setSelectedMinValue(value);
            value = selectedMinValue;
        } else {
            setSelectedMaxValue(value);
            value = selectedMaxValue;
        }
        if (listener != null) {
            listener.onRangeSeekBarValueChanging(value, pressedThumb);
        }
    }
}
