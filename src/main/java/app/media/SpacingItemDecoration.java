/*
 * Spaces list items evenly: each gets the spacing on its left, right and bottom, and only the item
 * at adapter position 0 also gets it on top, so gaps between rows equal the spacing rather than
 * doubling it.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = this.spacing;
        outRect.right = this.spacing;
        outRect.bottom = this.spacing;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = this.spacing;
        }
    }
}
