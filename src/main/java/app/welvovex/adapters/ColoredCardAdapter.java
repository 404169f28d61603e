/*
 * Shows a list of CardItem entries as cards, each titled from its item and tinted from a fixed
 * palette by its adapter position. The adapter fetches the item for a position and hands it, with
 * the current listener, to ColoredCardViewHolder.bind, which sets the text, colour and click
 * handling. A tap reaches ItemSelectListener.onItemSelected with the tapped CardItem.
 * EdgeSpacingDecoration is a companion decoration that spaces the cards vertically.
 */
package app.welvovex.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.globaltools.AppUtils;

import app.ui.binding.WelvoVexAddWalletEnvironmentItemBinding;

import java.util.ArrayList;
import java.util.List;

import app.wallet.model.CardItem;

public class ColoredCardAdapter extends RecyclerView.Adapter {
    
    /**
     * Palette indexed by adapter position: position 0 takes the first entry and position 17 the
     * last of the 18 entries. Positions from 18 on get no palette colour (see backgroundColor).
     */
    public static final int[]      cardColors = new int[]{ //
            Color.parseColor("#778899"), //
            Color.parseColor("#9370DB"), //
            Color.parseColor("#BC8F8F"), //
            Color.parseColor("#D8BFD8"), //
            Color.parseColor("#AFEEEE"), //
            Color.parseColor("#87CEEB"), //
            Color.parseColor("#A9A9A9"), //
            Color.parseColor("#F0E68C"), //
            Color.parseColor("#FFB6C1"), //
            Color.parseColor("#FFD700"), //
            Color.parseColor("#FFB6C1"), //
            Color.parseColor("#FFD700"), //
            Color.parseColor("#BC8F8F"), //
            Color.parseColor("#9370DB"), //
            Color.parseColor("#778899"), //
            Color.parseColor("#87CEEB"), //
            Color.parseColor("#AFEEEE"), //
            Color.parseColor("#D8BFD8")
    };
    
    public                      List items;
    public                      ItemSelectListener listener;
    
    /**
     * A null list is replaced with an empty one so getItemCount can call size() without a check.
     */
    public ColoredCardAdapter(List items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        
        this.items = items;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public ColoredCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater                      inflater = LayoutInflater.from(parent.getContext());
        WelvoVexAddWalletEnvironmentItemBinding binding  = WelvoVexAddWalletEnvironmentItemBinding.inflate(inflater, parent, false);
        return new ColoredCardViewHolder(binding);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        
        bindItem((ColoredCardViewHolder) holder, position);
    }
    
    /**
     * Entries must be CardItem instances or the cast fails. The listener is captured at bind time,
     * so setOnItemClickListener only affects rows bound after the call.
     */
    public void bindItem(ColoredCardViewHolder viewHolder, int position) {
        CardItem item = (CardItem) items.get(position);
        
        viewHolder.bind(item, listener);
    }
    
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    
    public void setOnItemClickListener(ItemSelectListener listener) {
        this.listener = listener;
    }
    
    public interface ItemSelectListener {
        
        void onItemSelected(CardItem item);
    }
    
    public static int[] getCardColors() {
        return cardColors;
    }
    
    public static class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
        
        public final int spacing;
        
        
        public EdgeSpacingDecoration(int spacing) {
            this.spacing = AppUtils.dpToPxDensity(spacing);
        }
        
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
    }
    
    public static class ColoredCardViewHolder extends RecyclerView.ViewHolder {
        
        public final WelvoVexAddWalletEnvironmentItemBinding binding;
        
        public ColoredCardViewHolder(WelvoVexAddWalletEnvironmentItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
        
        /**
         * Runs on every bind, so the click listener is replaced each time and refers to the item
         * now shown.
         */
        public void bind(CardItem item, ItemSelectListener listener) {
            binding.txtType.setText(item.title);
            
            int color = backgroundColor();
            binding.getRoot().setCardBackgroundColor(color);
            
            itemView.setOnClickListener(v -> dispatchClick(listener, item, v));
        }
        
        public static void dispatchClick(ItemSelectListener listener, CardItem item, View v) {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
        
        
        /**
         * Uses the holder's current adapter position, so the colour follows where the card sits,
         * not the item. Past the palette it returns -1, which as an ARGB int is opaque white; for
         * example, position 20 gives white.
         */
        private int backgroundColor() {
            int index = getAdapterPosition();
            if (index < getCardColors().length) {
                return getCardColors()[index];
            } else {
                return -1;
            }
        }
    }
}
