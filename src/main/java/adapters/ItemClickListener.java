package adapters;

import android.view.View;

/**
 * Click on a row of a report list, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
