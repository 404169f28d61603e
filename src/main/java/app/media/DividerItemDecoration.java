/*
 * Draws a drawable divider across a RecyclerView's padded width under its attached children, on
 * top of the item content.
 */
package app.media;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    // Draws the divider below every child except the last one
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Only attached views are visited, so the child left out is the last attached one, not
        // necessarily the adapter's last item.
        for (int i = 0; i <= childCount - 2; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // The divider's intrinsic height sets its thickness: a child bottom of 200, margin 8
            // and height 2 give a divider from 208 to 210.
            int bottom = this.divider.getIntrinsicHeight() + top;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
