/*
 * Shows a list of Bill objects as cards in a RecyclerView. onCreateViewHolder inflates a
 * BillItemBinding for each row, onBindViewHolder hands the Bill at that position to
 * AutoPaymentViewHolder.bind, and the card color is looked up in the shared static palette by
 * adapter position. AutoPaymentDecoration is attached to the RecyclerView separately to space the
 * cards, and setItems swaps the backing list and redraws every row.
 */
package app.welvovex.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.model.Bill;
import app.ui.binding.BillItemBinding;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

public class AutoPaymentAdapter extends RecyclerView.Adapter {
    /**
     * colorFor indexes this by adapter position; because it is empty, every position falls through
     * to white.
     */
    public static final int colorPalette[] = {
    };
    /**
     * Raw list whose elements must all be Bill objects, because bindItem casts each one without
     * checking.
     */
    public List items;

    public static class AutoPaymentDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public AutoPaymentDecoration(int heightDp) {
            spacing = AppUtils.dpToPxDensity(heightDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            // Only the first item gets top spacing, while every item gets bottom spacing. With
            // spacing 16, item 0 has 16 above and 16 below and item 1 has 0 above and 16 below, so
            // the cards are 16 px apart and both list edges are padded.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    public AutoPaymentAdapter(List items) {
        this.items = items;
    }

    public static class AutoPaymentViewHolder extends RecyclerView.ViewHolder {
        public final BillItemBinding binding;

        public AutoPaymentViewHolder(BillItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Bill item) {
            binding.typeText.setText(item.getType());
            binding.referenceText.setText(item.getReference());
            binding.paymentText.setText(item.isAutoPayment() ? "Auto Payment" : "Manual Payment");

            // The color follows the holder's current position, not the Bill, so an item that moves
            // takes the color of its new slot.
            int color = colorFor(getAdapterPosition());
            binding.getRoot().setCardBackgroundColor(color);
        }

        public final int colorFor(int pos) {
            if (pos < getPalette().length) {
                return getPalette()[pos];
            } else {
                return Color.WHITE;
            }
        }
    }

    public static int[] getPalette() {
        return colorPalette;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(AutoPaymentViewHolder holder, int position) {
        holder.bind((Bill) items.get(position));
    }

    @Override
    public AutoPaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BillItemBinding binding = BillItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AutoPaymentViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AutoPaymentViewHolder) holder, position);
    }

    public void setItems(List items) {
        this.items = items;
        // Every visible row is rebound; the list is kept by reference, not copied.
        notifyDataSetChanged();
    }
}
