/*
 * Shows a list of Coupon2 objects as cards in a RecyclerView. onCreateViewHolder inflates a
 * CouponItemBinding, onBindViewHolder casts the holder and passes the coupon at that position to
 * PaymentCardViewHolder.bind, and the card color comes from the static palette by position.
 * PaymentCardDecoration spaces the cards vertically. This class has no method that replaces the
 * list after construction.
 */
package app.welvovex.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.model.Coupon2;
import app.ui.binding.CouponItemBinding;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

public class PaymentCardAdapter extends RecyclerView.Adapter {
    /**
     * Because it is empty, colorFor returns white for every position.
     */
    public static final int colorPalette[] = {
    };
    /**
     * Every element must be a Coupon2, since bindItem casts without checking.
     */
    public List items;

    public static class PaymentCardDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public PaymentCardDecoration(int heightDp) {
            spacing = AppUtils.dpToPxDensity(heightDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            // Bottom spacing on every card plus top spacing on the first gives equal gaps and
            // padded list edges; with spacing 12, item 0 gets 12/12 and later items get 0/12.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    public static class PaymentCardViewHolder extends RecyclerView.ViewHolder {
        public final CouponItemBinding binding;

        public PaymentCardViewHolder(CouponItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Coupon2 item) {
            binding.typeText.setText(item.getType());
            // Both branches set visibility because holders are recycled; without the GONE branch,
            // a row with no name could show the name of the coupon previously bound there.
            if (item.getName() != null) {
                binding.nameText.setText(item.getName());
                binding.nameText.setVisibility(View.VISIBLE);
            } else {
                binding.nameText.setVisibility(View.GONE);
            }
            // Joins amount and currency with one space; an amount of 50 with currency "EUR" gives
            // "50 EUR".
            binding.amountText.setText(item.getAmount() + " " + item.getCurrency());

            int color = colorFor(getAdapterPosition());
            binding.getRoot().setCardBackgroundColor(color);
        }

        private int colorFor(int pos) {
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

    public PaymentCardAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PaymentCardViewHolder objects.
        bindItem((PaymentCardViewHolder) holder, position);
    }

    public void bindItem(PaymentCardViewHolder holder, int position) {
        holder.bind((Coupon2) items.get(position));
    }

    @Override
    public PaymentCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CouponItemBinding binding = CouponItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PaymentCardViewHolder(binding);
    }
}
