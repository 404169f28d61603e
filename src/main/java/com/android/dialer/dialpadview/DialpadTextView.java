/*
 * Text view that sizes itself to the tight pixel bounds of its text and draws the text shifted so
 * those bounds start at its top-left, leaving out the font's ascent and descent padding.
 */
package com.android.dialer.dialpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView, but with its baseline ignoring space reserved for ascender/descender padding.
 */
public class DialpadTextView extends AppCompatTextView {

  public Rect textBounds = new Rect();

  public String measuredText;

  public DialpadTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void draw(Canvas canvas) {
    Paint paint = getPaint();
    paint.setColor(getCurrentTextColor());
    // If the glyph box is left 2, top -30 from the baseline origin, the text is drawn at (-2, 30),
    // which puts its top-left at (0, 0).
    canvas.drawText(measuredText, -textBounds.left, -textBounds.top, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // draw uses measuredText set here, so a measure pass must come before drawing.
    measuredText = getText().toString();
    getPaint().getTextBounds(measuredText, 0, measuredText.length(), textBounds);
    setMeasuredDimension(
        resolveSize(textBounds.width(), widthMeasureSpec),
        resolveSize(textBounds.height(), heightMeasureSpec));
  }
}
