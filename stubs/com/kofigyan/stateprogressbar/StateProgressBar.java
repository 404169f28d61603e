// Stand-in for StateProgressBar (com.kofigyan:stateprogressbar, not served by the registry):
// a row of numbered state circles joined by a line, the states up to the current one filled,
// with a description under each state. Only the members that the app calls are here.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String[] descriptions = new String[0];
    private int maxStateNumber = StateNumber.FOUR.getValue();
    private int currentStateNumber = StateNumber.ONE.getValue();
    private boolean checkStateCompleted;
    private boolean justifyMultilineDescription;
    private float descriptionLinesSpacing;
    private float descriptionSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        descriptionSize = sp(12);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions != null ? descriptions : new String[0];
        invalidate();
    }

    public void setMaxStateNumber(StateNumber number) {
        maxStateNumber = number.getValue();
        if (currentStateNumber > maxStateNumber) currentStateNumber = maxStateNumber;
        invalidate();
    }

    /** A null state leaves no state current. */
    public void setCurrentStateNumber(StateNumber number) {
        currentStateNumber = number != null ? Math.min(number.getValue(), maxStateNumber) : 0;
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentStateNumber;
    }

    /** States before the current one are drawn as completed. */
    public void checkStateCompleted(boolean checkStateCompleted) {
        this.checkStateCompleted = checkStateCompleted;
        invalidate();
    }

    public void setJustifyMultilineDescription(boolean justify) {
        justifyMultilineDescription = justify;
        invalidate();
    }

    public void setDescriptionLinesSpacing(float spacing) {
        descriptionLinesSpacing = spacing;
        invalidate();
    }

    public void setStateDescriptionSize(float size) {
        descriptionSize = sp(size);
        invalidate();
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int lines = 1;
        for (String d : descriptions) if (d != null) lines = Math.max(lines, d.split("\n").length);
        int height = (int) (sp(28) + lines * (descriptionSize + descriptionLinesSpacing) + sp(8));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maxStateNumber <= 0) return;
        float cell = getWidth() / (float) maxStateNumber;
        float radius = Math.min(cell / 4f, sp(12));
        float cy = radius + sp(2);
        paint.setStrokeWidth(sp(2));
        for (int i = 1; i < maxStateNumber; i++) {
            paint.setColor(i < currentStateNumber ? Color.BLUE : Color.LTGRAY);
            canvas.drawLine(cell * (i - 0.5f), cy, cell * (i + 0.5f), cy, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i <= maxStateNumber; i++) {
            float cx = cell * (i - 0.5f);
            boolean reached = i <= currentStateNumber;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(reached ? Color.BLUE : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            String label = checkStateCompleted && i < currentStateNumber ? "\u2713" : String.valueOf(i);
            canvas.drawText(label, cx, cy + radius / 3f, paint);
            if (i - 1 < descriptions.length && descriptions[i - 1] != null) {
                paint.setColor(i == currentStateNumber ? Color.BLUE : Color.DKGRAY);
                paint.setTextSize(descriptionSize);
                paint.setTextAlign(justifyMultilineDescription ? Paint.Align.CENTER : Paint.Align.LEFT);
                float x = justifyMultilineDescription ? cx : cell * (i - 1);
                float y = cy + radius + descriptionSize + sp(4);
                for (String line : descriptions[i - 1].split("\n")) {
                    canvas.drawText(line, x, y, paint);
                    y += descriptionSize + descriptionLinesSpacing;
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }
}
