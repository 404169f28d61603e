// Stand-in for WaveformSeekBar (com.frolo:waveformseekbar), not served here: a small seek bar
// that draws the bars of a waveform, fills the played part and seeks on touch.
package com.frolo.waveformseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {

    /** The bar heights: getSize() bars, each from 0 to getMaxAmplitude(). */
    public interface Waveform {
        int getAmplitudeAt(int index);

        int getSize();

        int getMaxAmplitude();
    }

    public interface Callback {
        void onStopTrackingTouch(WaveformSeekBar seekBar);

        void onStartTrackingTouch(WaveformSeekBar seekBar);

        void onProgressInPercentageChanged(WaveformSeekBar seekBar, float percent, boolean fromUser);
    }

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Waveform waveform;
    private Callback callback;
    private float progressPercent;
    private boolean tracking;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playedPaint.setColor(Color.DKGRAY);
        restPaint.setColor(Color.LTGRAY);
    }

    public void setWaveform(Waveform waveform, boolean animate) {
        this.waveform = waveform;
        invalidate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public void setProgressInPercentage(float percent) {
        setProgress(percent, false);
    }

    private void setProgress(float percent, boolean fromUser) {
        percent = Math.max(0f, Math.min(1f, percent));
        if (percent == progressPercent) return;
        progressPercent = percent;
        invalidate();
        if (callback != null) callback.onProgressInPercentageChanged(this, percent, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || waveform.getSize() <= 0) return;
        int count = waveform.getSize();
        int max = Math.max(1, waveform.getMaxAmplitude());
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = width / count;
        float barWidth = slot * 0.6f;
        float centerY = getPaddingTop() + height / 2f;
        float playedX = left + width * progressPercent;
        for (int i = 0; i < count; i++) {
            float amplitude = Math.min(max, Math.max(0, waveform.getAmplitudeAt(i)));
            float barHeight = Math.max(1f, height * amplitude / max);
            float x = left + i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(x, centerY - barHeight / 2f, x + barWidth, centerY + barHeight / 2f,
                    x + barWidth / 2f <= playedX ? playedPaint : restPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float percent = width > 0 ? (event.getX() - getPaddingLeft()) / width : 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (callback != null) callback.onStartTrackingTouch(this);
                setProgress(percent, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) setProgress(percent, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    setProgress(percent, true);
                    tracking = false;
                    if (callback != null) callback.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
