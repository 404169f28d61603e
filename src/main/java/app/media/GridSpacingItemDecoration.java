/*
 * Gives grid items equal gaps, with or without outer edges, by splitting the spacing between
 * neighboring columns according to each item's column, taken as its adapter position modulo the
 * span count.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public boolean includeEdge;
    public int spacing;
    public int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % this.spanCount;
        if (this.includeEdge) {
            // With 3 spans and spacing 12, the columns get left/right offsets of 12/4, 8/8 and
            // 4/12, so every inner gap and both outer edges are 12.
            outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
            outRect.right = ((column + 1) * this.spacing) / this.spanCount;
            if (parent.getChildAdapterPosition(view) < this.spanCount) {
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing;
            return;
        }
        outRect.left = (this.spacing * column) / this.spanCount;
        // The same grid gets 0/8, 4/4 and 8/0 here: inner gaps of 12 and no outer edge.
        outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
        if (parent.getChildAdapterPosition(view) >= this.spanCount) {
            outRect.top = this.spacing;
        }
    }
}
