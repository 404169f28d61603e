/*
 * Outer adapter of the profile media list, with one row per month holding a date header and its
 * own inner list. bindSection builds the inner adapter for a row's month according to the
 * category: a 3-column grid of MediaAdapter for media, and a vertical LinksAdapter or DocsAdapter
 * otherwise. It tracks each inner adapter it attaches in attachedAdapters, so the one being
 * replaced on a rebind can be found and dropped. Inner adapters call back into it for the contact,
 * the host activity and the go-to-message menu. That menu's click returns the chosen message id to
 * the calling activity and finishes it.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileMediaSectionAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final ProfileMediaFragment.ProfileMediaType mediaType;
    public final ContactInfo2 account;
    public final List<String> dates;
    public final Map<String, List<MediaItem>> sections; // dataset

    // adapters currently attached to the section lists
    public final List<RecyclerView.Adapter<?>> attachedAdapters;

    /**
     * dates copies the map keys in iteration order, so section index i shows the month
     * dates.get(i) and its items from sections; with the map from groupByMonth, the newest month
     * comes first.
     */
    public ProfileMediaSectionAdapter(Activity activity, ProfileMediaFragment.ProfileMediaType mediaType,
                                      Map<String, List<MediaItem>> sections, ContactInfo2 account) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.sections = sections;
        this.dates= new ArrayList<>(sections.keySet());
        this.account = account;
        attachedAdapters = new ArrayList<>();

        if (mediaType == ProfileMediaFragment.ProfileMediaType.LINKS) {
            LinkPreview.clearLinkCacheOptions(true, true);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;
        public TextView dateTextView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            // The inner list is registered for context menus only once per holder, here, because
            // holders are reused across sections.
            activity.registerForContextMenu(recyclerView);
        }
    }

    public void bindSection(@NonNull SectionViewHolder holder, int section) {
        holder.dateTextView.setText(dates.get(section));

        // recycle
        RecyclerView.Adapter<?> oldAdapter = holder.recyclerView.getAdapter();
        RecyclerView.Adapter<?> toRecycle = null;
        if (oldAdapter != null) {
            for (RecyclerView.Adapter<?> adapter : attachedAdapters) {
                if (adapter.equals(holder.recyclerView.getAdapter())) {
                    toRecycle = adapter;
                    break;
                }
            }
        }

        RecyclerView.Adapter<?> newAdapter = null;
        RecyclerView.LayoutManager newLM = null;
        switch(mediaType) {
            case MEDIA:
                // Three columns, with a 2dp gap between cells and no gap on the outer edges.
                newLM = new GridLayoutManager(activity, 3);
                newAdapter = new MediaAdapter(this, sections.get(dates.get(section)));
                // a recycled holder already carries the spacing decoration
                if (holder.recyclerView.getItemDecorationCount() == 0) {
                    holder.recyclerView.addItemDecoration(
                            new GridSpacingItemDecoration(activity, 3, 2, false)
                    );
                }
                break;
            case LINKS:
                // mediaType never changes for this adapter, so in LINKS mode every tracked adapter
                // is a LinksAdapter and the cast holds. Its thumbnails are released before the
                // holder gets a new adapter.
                if(toRecycle != null) {
                    ((LinksAdapter)toRecycle).releaseThumbnails();
                }
                newLM = new LinearLayoutManager(activity);
                newAdapter = new LinksAdapter(this, sections.get(dates.get(section)));
                break;
            case DOCUMENTS:
                newLM = new LinearLayoutManager(activity);
                newAdapter = new DocsAdapter(this, sections.get(dates.get(section)));
                break;
        }
        // After this step attachedAdapters holds exactly one adapter for each holder that has been
        // bound.
        if(toRecycle != null) attachedAdapters.remove(toRecycle); // release adapter
        // A new layout manager is set on every bind, replacing the one used for the previous
        // section.
        if(newLM != null) holder.recyclerView.setLayoutManager(newLM);
        if(newAdapter != null) {
            holder.recyclerView.setAdapter(newAdapter);
            attachedAdapters.add(newAdapter);
        }
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_media_item_parent, parent, false);
        return new SectionViewHolder(view);
    }

    /**
     * Each call builds a new listener bound to this list and position, and it replaces any
     * listener already on the menu item.
     */
    public void bindGoToMessageMenu(MenuItem goToItem, List<MediaItem> items, int position) {
        new GoToMessageListener(items, position).attach(goToItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int section) {
        bindSection((SectionViewHolder) holder, section);
    }

    /**
     * Splits a fixed gap among the cells of each grid row so every cell gets the same total
     * horizontal offset.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final int spanCount;
        public final boolean includeEdge;

        public GridSpacingItemDecoration(Context context, int spanCount, int spacingDp, boolean includeEdge) {
            this.spanCount = spanCount;
            // The gap is converted once, at construction. For example, 2dp at density 3.0 gives
            // 6px, and at 2.625 gives round(5.25) = 5px.
            this.spacing = dpToPx(context, spacingDp);
            this.includeEdge = includeEdge;
        }

        public final int dpToPx(Context context, int dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return Math.round(dp * density);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column is derived from the adapter position, which assumes every item spans
            // exactly one column.
            int column = position % spanCount;

            // With edges, a 6px gap and 3 columns give left/right offsets of 6/2, 4/4 and 2/6 for
            // columns 0 to 2. The first row gets a top gap, and every row gets a bottom gap.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same values give 0/4, 2/2 and 4/0, so the outer sides sit
                // flush and each inner gap adds up to 6px. Every row after the first gets a top
                // gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Keeps the list and the position captured when the menu was built; the click acts on whatever
     * item is at that index when it fires.
     */
    private class GoToMessageListener {

        List<MediaItem> items;
        int position;
        final MenuItem.OnMenuItemClickListener listener;

        GoToMessageListener(List<MediaItem> items, int position) {
            listener = this::onGoToMessageClick;
            this.items = items;
            this.position = position;
        }

        /**
         * Returns true in every case, consuming the click. Only the go_to_msg entry with a valid
         * position sends the message id back under "msgId" with RESULT_OK and closes the activity.
         */
        private boolean onGoToMessageClick(MenuItem item) {
            if (item.getItemId() != R.id.go_to_msg || position == RecyclerView.NO_POSITION)
                return true;

            Intent data = new Intent();
            data.putExtra("msgId", items.get(position).messageId);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return true;
        }

        void attach(MenuItem menuItem) {
            menuItem.setOnMenuItemClickListener(listener);
        }

    }
}
