/*
 * Shows a list of PreviewPartner rows in a RecyclerView, with an optional loading row at the end.
 * showProgress appends an empty placeholder partner and sets a flag. While the flag is set,
 * getItemViewType gives the last position type 1, which gets the progress layout and is not bound.
 * hideProgress removes the last item if its Id is 0. addPartners appends pages to both the shown
 * list and originalPartners, and setPartners replaces both. Binding fills name, price, categories,
 * rating and a logo whose URL changes with the logo's last-modified hour.
 */
package ui.list;

import app.image.ImageLoaderHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.model.PreviewPartner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PartnerAdapter extends RecyclerView.Adapter {
    public Context context;
    public RowClickListener clickListener;
    public SimpleDateFormat dateFormat;
    /**
     * Per-bind scratch values kept in fields and overwritten on each bind.
     */
    public String imageUrl;
    public LayoutInflater inflater;
    public String logoTimestamp;
    public Date lastModified;
    public List<PreviewPartner> partners = new ArrayList();
    /**
     * Follows partners through addPartners and setPartners but not through addPartner, so the
     * progress placeholder never enters it.
     */
    public List<PreviewPartner> originalPartners = new ArrayList();
    public boolean showingProgress = false;
    public Random random;

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    public static class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView categoryView;
        public final RowClickListener listener;
        public TextView nameView;
        public TextView priceView;
        public AppCompatRatingBar ratingBar;
        public ImageView imageView;
        public ImageView favoriteView;

        public PartnerViewHolder(View itemView, RowClickListener clickListener) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_partnerName);
            this.categoryView = (TextView) itemView.findViewById(R.id.tv_partnerCategory);
            this.priceView = (TextView) itemView.findViewById(R.id.tv_partnerAvergaePrice);
            this.ratingBar = (AppCompatRatingBar) itemView.findViewById(R.id.rb_partnerRating);
            // The rating drawable must be a LayerDrawable with at least three layers; the progress
            // layers get the tint, the background keeps its colour for empty stars.
            LayerDrawable stars = (LayerDrawable) this.ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).clearColorFilter();
            this.imageView = (ImageView) itemView.findViewById(R.id.img_partner);
            this.favoriteView = (ImageView) itemView.findViewById(R.id.img_favorites);
            this.listener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            v.setSelected(true);
            // The position can be -1 if the row was removed before the click was handled; it is
            // passed on unchanged.
            this.listener.onRowClick(v, getAdapterPosition());
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.partners.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Example: with 10 items and progress showing, position 9 is type 1 and all others are
        // type 0.
        return (position != this.partners.size() + (-1) || !this.showingProgress) ? 0 : 1;
    }

    public void addPartner(PreviewPartner partner) {
        this.partners.add(partner);
        notifyItemInserted(this.partners.size() - 1);
    }

    public void addPartners(List<PreviewPartner> retrievedDeals) {
        int lastSize = this.partners.size();
        // Inserting at the current size appends. Both lists use partners' size as the index, so
        // originalPartners must hold at least that many items or addAll throws. The progress row
        // should be hidden first, since new items would otherwise land after the placeholder.
        this.partners.addAll(lastSize, retrievedDeals);
        this.originalPartners.addAll(lastSize, retrievedDeals);
        notifyItemRangeInserted(lastSize, retrievedDeals.size());
    }

    public void showProgress() {
        this.showingProgress = true;
        addPartner(new PreviewPartner());
    }

    public PreviewPartner getPartner(int position) {
        return this.partners.get(position);
    }

    public void hideProgress() {
        this.showingProgress = false;
        // The list must not be empty, or getPartner throws for index -1.
        int lastPos = this.partners.size() - 1;
        PreviewPartner event = getPartner(lastPos);
        // A partner with Id 0 is taken to be the placeholder; any other last item stays.
        if (event != null && event.Id == 0) {
            this.partners.remove(lastPos);
            notifyItemRemoved(lastPos);
        }
    }

    public void setPartners(List<PreviewPartner> source) {
        this.partners.clear();
        this.partners.addAll(source);
        this.originalPartners.clear();
        this.originalPartners.addAll(source);
        notifyDataSetChanged();
    }

    public PartnerAdapter (Context context, RowClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
        random = new Random();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind.
        if (getItemViewType(position) != 0) {
            return;
        }
        PreviewPartner partner = this.partners.get(position);
        PartnerViewHolder partnerHolder = (PartnerViewHolder) holder;

        try {
            logoTimestamp = partner.LogoLastModified;

            // Keeps the first 13 characters, the date and hour of a yyyy-MM-ddTHH:mm:ss.SSS value,
            // so the logo URL changes at most once an hour. A null timestamp throws here, leaving
            // logoTimestamp null.
            if (logoTimestamp.length() > 13) {
                logoTimestamp = partner.LogoLastModified.substring(0, 13);
            }

            lastModified = dateFormat.parse(partner.LogoLastModified);
        } catch (Exception ex) {
            lastModified = new Date();
        }

        partnerHolder.nameView.setText(partner.Name);

        if (!TextUtils.isEmpty(partner.AverageCost)) {
            partnerHolder.priceView.setText(partner.AverageCost);
            partnerHolder.priceView.setVisibility(View.VISIBLE);
        } else {
            partnerHolder.priceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(partner.Categories)) {
            partnerHolder.categoryView.setText(partner.Categories);
            partnerHolder.categoryView.setVisibility(View.VISIBLE);
        } else {
            partnerHolder.categoryView.setVisibility(View.GONE);
        }

        // Truncates to one decimal; for example, 3.47 becomes 3.4.
        partnerHolder.ratingBar.setRating((float) (Math.floor(partner.RatingOnFive * 10) / 10));

        try {
            lastModified = dateFormat.parse(partner.LogoLastModified);
        } catch (Exception ex) {
            lastModified = new Date();
        }

        if (!TextUtils.isEmpty(partner.Url)) {
            // The timestamp query makes the image loader treat a newer logo as a new URL.
            imageUrl = partner.Url + "?t=" + logoTimestamp;

            ImageLoaderHolder.getInstance()
                    .load(imageUrl)
                    .placeholder(R.drawable.product_image_default)
                    .error(R.drawable.product_image_default)
                    .into(partnerHolder.imageView);
        } else {
            partnerHolder.imageView.setImageResource(R.drawable.product_image_default);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types match getItemViewType; any other value yields null.
        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.partner_preview_row, parent, false);
                return new PartnerViewHolder(v1, clickListener);

            case 1:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                return new ProgressViewHolder(v2);
        }

        return null;
    }
}
