/*
 * Measures a chat bubble whose child 0 is a text view and child 1 a time view. The time either
 * sits beside the text, which widens the bubble, or drops below the last line, which adds its
 * height. onMeasure needs both children present and reads the text layout only after the
 * superclass has measured them.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChatTextFrameLayout extends FrameLayout {
    public int screenWidth = 0;

    public ChatTextFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScreenWidth();
    }

    public void updateScreenWidth() {
        // Takes the width of the whole display from the system resources, not the space given to
        // this view.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextView textViewChild = (TextView) getChildAt(0);
        View timeViewChild = getChildAt(1);

        // Runs first so the children's measured sizes and the text layout read below are up to
        // date.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        Layout layout = textViewChild.getLayout();
        int lastLineStart = layout.getLineStart(layout.getLineCount() - 1);
        int lastLineEnd = layout.getLineEnd(layout.getLineCount() - 1);
        int lastLineWidth = (int) Layout.getDesiredWidth(textViewChild.getText().subSequence(lastLineStart, lastLineEnd), textViewChild.getPaint());
        int textViewChildWidth = textViewChild.getMeasuredWidth();
        // The whole text plus the time fit inside the padded width, so the bubble becomes exactly
        // that wide.
        if (width - this.getPaddingLeft() - this.getPaddingRight() >= (timeViewChild.getMeasuredWidth() + textViewChildWidth)) {
            this.setMeasuredDimension(textViewChildWidth + timeViewChild.getMeasuredWidth() + this.getPaddingLeft() + this.getPaddingRight(), this.getMeasuredHeight());
        } else if (width - textViewChild.getPaddingLeft() - textViewChild.getPaddingRight() < (lastLineWidth + timeViewChild.getMeasuredWidth())) {
            // Reached when the last line plus the time exceed the width less the text view's
            // padding. For example, 300 px with 20 px padding, a 200 px last line and a 90 px time
            // gives 280 < 290, so the time gets its own row.
            this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight() + timeViewChild.getMeasuredHeight());
        } else if (width - this.getPaddingLeft() - this.getPaddingRight() >= (textViewChild.getMeasuredWidth() + timeViewChild.getMeasuredWidth())) {
            int combinedWidth = textViewChild.getMeasuredWidth() + timeViewChild.getMeasuredWidth() + this.getPaddingLeft() + this.getPaddingRight();
            if(combinedWidth > this.getMeasuredWidth()) {
                this.setMeasuredDimension(combinedWidth, this.getMeasuredHeight());
            }
        } else {
            this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }
}
