package app.welvovex.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.model.PendingItem;
import app.ui.binding.DonationItemBinding;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

public class PendingItemAdapter extends RecyclerView.Adapter {
    public static final int[] colorPalette = {
            Color.parseColor("#FFDAB9"),        // Peach Puff
            Color.parseColor("#E6E6FA"),        // Lavender
            Color.parseColor("#98FB98"),        // Pale Green
            Color.parseColor("#B0E0E6"),        // Powder Blue
            Color.parseColor("#FFFACD"),        // Lemon Chiffon
            Color.parseColor("#FFEFD5"),        // Papaya Whip (Light Peach)
            Color.parseColor("#D8BFD8"),        // Thistle
            Color.parseColor("#FFB6C1"),        // Light Pink
            Color.parseColor("#AFEEEE"),        // Pale Turquoise
            Color.parseColor("#F5DEB3")        // Wheat
    };
    public List items; // List to hold the data

    public PendingItemAdapter(List items) {
        this.items = items;
    }

    /**
     * ViewHolder for pending items, encapsulating views and binding logic.
     */
    public static class PendingItemViewHolder extends RecyclerView.ViewHolder {
        public final DonationItemBinding binding;

        public PendingItemViewHolder(DonationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(PendingItem item) {
            TextView typeText = binding.typeText;
            // No item data is bound here; this always throws.
            throw null;
        }


    }

    /**
     * Item decoration to handle spacing between items.
     */
    public static class PendingItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public PendingItemDecoration(int heightDp) {
            this.spacing = AppUtils.dpToPxDensity(heightDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks the item at the specified position and binds the holder.
     *
     * @param holder   The ViewHolder to bind data to.
     * @param position The position of the item in the list.
     */
    public void bindItem(PendingItemViewHolder holder, int position) {
        holder.bind((PendingItem) items.get(position));
    }

    @Override
    public PendingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        DonationItemBinding binding = DonationItemBinding.inflate(inflater, parent, false);
        return new PendingItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PendingItemViewHolder) holder, position);
    }
}
