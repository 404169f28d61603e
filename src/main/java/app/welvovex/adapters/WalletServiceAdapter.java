/*
 * Shows service entries (ServiceItem) as icon-and-title tiles, with GridSpacingDecoration
 * available to space them as a grid. Each bind sets the icon resource and title and attaches a
 * click handler. That handler reports the tile's position to ServiceClickListener, which must map
 * the position back to a service itself.
 */
package app.welvovex.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

import app.wallet.model.ServiceItem;

public class WalletServiceAdapter extends RecyclerView.Adapter {
    
    public final Activity     activity;
    public final List         services;
    public       ServiceClickListener listener;
    
    public WalletServiceAdapter(Activity activity, List services) {
        this.activity = activity;
        this.services = services;
    }
    
    @Override
    public int getItemCount() {
        return services.size();
    }
    
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View           view     = inflater.inflate(R.layout.live_account_wallet_service_item, parent, false);
        
        return new ServiceViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindService((ServiceViewHolder) holder, position);
    }
    
    /**
     * Entries must be ServiceItem. getIcon() is passed straight to setImageResource, so it must be
     * a drawable resource id.
     */
    public void bindService(ServiceViewHolder holder, int position) {
        ServiceItem item = (ServiceItem) services.get(position);
        holder.iconView.setImageResource(item.getIcon());
        holder.titleView.setText(item.getTitle());
        
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }
    
    /**
     * Reports the position at click time, not at bind time, so it stays right after items move. It
     * can be -1 (RecyclerView.NO_POSITION) while the holder is being removed. Without a listener
     * the tap is ignored.
     */
    public final void onItemClick(ServiceViewHolder holder, View view) {
        if (listener != null) {
            listener.onServiceClick(holder.getAdapterPosition());
        }
    }
    
    public void setOnServiceClickListener(ServiceClickListener listener) {
        this.listener = listener;
    }
    
    public interface ServiceClickListener {
        
        void onServiceClick(int position);
    }
    
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        
        public final int     spanCount;
        public final boolean includeEdge;
        public final int     spacing;
        
        public GridSpacingDecoration(int spanCount, int spacingDp, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = AppUtils.dpToPxDensity(spacingDp);
            this.includeEdge = includeEdge;
        }
        
        /**
         * Spreads the spacing so each column loses about the same width. With includeEdge,
         * spanCount 3 and spacing 10 px, columns get left/right 10/3, 7/6 and 4/10: 10 px at both
         * edges and 3+7 and 6+4 between columns, plus 10 above the first row and below every row.
         * Without includeEdge the same grid gets 0/7, 3/4 and 6/0: nothing at the outer edges, 10
         * between columns, and space above every row but the first.
         */
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            
            int position = parent.getChildAdapterPosition(view);
            // Assumes every item takes exactly one span, so the column is just the position modulo
            // spanCount.
            int column   = position % spanCount;
            
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
    
    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        
        public TextView    titleView;
        public ImageView   iconView;
        
        /**
         * The icon and title views are looked up once and reused for every bind.
         */
        public ServiceViewHolder(View view) {
            super(view);
            
            iconView = view.findViewById(R.id.shapeableImageView);
            titleView = view.findViewById(R.id.materialTextView2);
        }
    }
}
