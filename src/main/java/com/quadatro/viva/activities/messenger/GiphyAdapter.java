/*
 * Shows GIF results as a RecyclerView list whose entries are Note objects, where each note's title
 * holds the GIF URI that Glide loads, and reports a tapped note to the OnGifClickListener. Paging
 * is done with a trailing placeholder. showLoading appends an empty Note and sets loadingMore.
 * While the flag is set, getItemViewType turns the last position into a progress row, addItems
 * inserts new results in front of it, and hideLoading removes it again. setItems replaces the
 * whole list and drops the loading state, so it is the call to use for a fresh search.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.Note;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class GiphyAdapter extends RecyclerView.Adapter {
    public interface OnGifClickListener {
        void onGifClick(Note gif);
    }

    public Context context;
    public ArrayList items;
    public OnGifClickListener listener;
    /**
     * True only while the last element of items is the placeholder added by showLoading;
     * getItemViewType, addItems and hideLoading all rely on this.
     */
    public boolean loadingMore = false;
    /**
     * Read once in the constructor; it only chooses the Glide placeholder drawable in
     * onBindViewHolder.
     */
    public boolean darkTheme;

    /** The view holder for a giphy gif*/
    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public ImageView gifImage;
        public GifViewHolder(View itemView) {
            super(itemView);
            this.gifImage = itemView.findViewById(R.id.gifIv);
            this.gifImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the holder is being removed or waiting for layout,
            // and those clicks are dropped. Placeholder rows use ProgressViewHolder, which has no
            // click handler.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onGifClick((Note) items.get(position));
            }
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout progressLayout;
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressLayout = v.findViewById(R.id.pgLayout);
            progressBar = v.findViewById(R.id.loadmore_progress);
            // Sizes are converted from dp, giving a transparent progress row 24dp tall with 2dp
            // margins around the bar. The cast below requires the bar's parent in item_progress to
            // be a FrameLayout.
            int padding = AppUtils.dpToPx(context, 2);
            ViewGroup.MarginLayoutParams mParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            progressLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            progressLayout.getLayoutParams().height = AppUtils.dpToPx(context, 24);
            mParams.setMargins(padding, padding, padding, padding);
        }
    }

    public GiphyAdapter(Context context, OnGifClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        darkTheme = AppUtils.isDarkMode(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 6 items and loadingMore set, position 5 is type 1 (progress) and positions
        // 0 to 4 are type 0 (GIF). Without the flag, every position is type 0.
        return (position == items.size() - 1 && loadingMore) ? 1 : 0;
    }

    public final void addItem(Note item) {
        if(item != null) {
            items.add(item);
            // Appends after everything, including any placeholder, unlike addItems; showLoading
            // relies on this to put the placeholder last. A null item is ignored without
            // notifying.
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addItems(ArrayList items) {
        if(!AppUtils.isEmptyList(items)) {
            // Items are inserted before the placeholder while loading, otherwise after the current
            // end, and start is the first inserted index.
            // With 10 existing and 5 new items and no placeholder, this notifies range (10, 5).
            int start = loadingMore ? this.items.size() - 1 : this.items.size();
            this.items.addAll(start, items);
            notifyItemRangeInserted(start, items.size());;
        }
    }

    public void showLoading() {
        if (!loadingMore) {
            // The flag is set before the insert so that the new last position is already reported
            // as type 1 when RecyclerView lays it out.
            loadingMore = true;
            addItem(new Note());
        }
    }

    public void hideLoading() {
        if (loadingMore) {
            // Assumes the placeholder is still last. It is removed only when that item's title is
            // empty, so a real GIF appended with addItem is kept, and the flag is cleared either
            // way.
            int lastItemPos = items.size() - 1;
            Note lastItem = (Note) items.get(lastItemPos);
            if (lastItem != null && TextUtils.isEmpty(lastItem.getTitle())) {
                items.remove(lastItemPos);
                notifyItemRemoved(lastItemPos);
            }
            loadingMore = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows are not bound because they carry no data.
        if(getItemViewType(position) == 0) {
            GifViewHolder gifViewHolder = (GifViewHolder) holder;
            Note item = (Note) items.get(position);
            // Loads the note's title as an animated GIF, keeps the fetched source data in the disk
            // cache and center-crops it, showing a theme-dependent placeholder meanwhile. Both
            // listener callbacks return false, so Glide still sets the result or error on the
            // ImageView itself.
            Glide.with(context)
                    .asGif()
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop())
                    .apply(new RequestOptions()
                            .placeholder(!darkTheme ? R.drawable.image_overlay_light : R.color.light_gray))
                    .load(Uri.parse(item.getTitle()))
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(gifViewHolder.gifImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Type 1 inflates the progress row; any other value falls back to the GIF layout.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_giphy_gif, parent, false);
                RecyclerView.ViewHolder holder = new GifViewHolder(view);
                return holder;
            }

            case 1: {
                View v = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
                return new ProgressViewHolder(v);
            }
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_giphy_gif, parent, false);
                RecyclerView.ViewHolder holder = new GifViewHolder(view);
                return holder;
            }
        }
    }

    public void setItems(ArrayList items) {
        // Cleared because the emptied list no longer holds a placeholder. notifyDataSetChanged
        // then rebinds every row.
        loadingMore = false;
        this.items.clear();
        if(!AppUtils.isEmptyList(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
