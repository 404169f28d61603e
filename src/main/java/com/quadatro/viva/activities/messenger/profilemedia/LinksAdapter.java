/*
 * Lists a contact's shared links from a MediaItem list that is handed in by
 * ProfileMediaSectionAdapter and shared with it. Each LINK row shows the URL and a preview image
 * that LinkPreview fills into the row's thumbnail. Tapping a link opens it with an ACTION_VIEW
 * intent, and a long press adds the fragment-bound go-to-message entry. Every thumbnail view
 * created is kept in imageViews, so releaseThumbnails can later tell LinkPreview to forget all of
 * them.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.objects.ContactInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.LinkViewHolder> {

    public final List items;
    /**
     * Gets one entry per view holder created and is never cleared here; releaseThumbnails walks
     * it.
     */
    public final List imageViews;
    public final ContactInfo2 account;
    public final SimpleDateFormat dateFormat;
    public final ProfileMediaSectionAdapter fragment;
    public final ProfileMediaTabActivity activity;

    public LinksAdapter(ProfileMediaSectionAdapter fragment, List pItems) {
        this.fragment = fragment;
        this.items = pItems;
        this.account = fragment.account;
        this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        this.activity = (ProfileMediaTabActivity) fragment.activity;
        this.imageViews = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public View rootView;
        public ImageView thumbnail;
        public TextView linkText;

        public LinkViewHolder(View root) {
            super(root);
            rootView = root;
            thumbnail = root.findViewById(R.id.imageViewMedia);
            linkText = root.findViewById(R.id.textViewFileName);
            imageViews.add(thumbnail);
            root.setOnClickListener(this);
            root.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == rootView.getId()) {
                int position = getBindingAdapterPosition();
                // NO_POSITION means the row is being removed or rebound, and the click is ignored.
                if (position == RecyclerView.NO_POSITION) return;

                MediaItem item = (MediaItem) items.get(position);
                String url = item.path;
                MediaItem.MediaKind mediaKind = item.kind;
                System.out.println("Url: " + url);

                if (url != null && mediaKind == MediaItem.MediaKind.LINK) {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);

                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuItem gotoMsg = menu.add(0, R.id.go_to_msg, 1, R.string.menu_go_to_msg);
            fragment.bindGoToMessageMenu(gotoMsg, items, this.getBindingAdapterPosition());
        }
    }

    public void bindLink(LinkViewHolder holder, final int index) {

        MediaItem item = (MediaItem) items.get(index);
        String url = item.path;
        MediaItem.MediaKind mediaKind = item.kind;

        if (mediaKind == MediaItem.MediaKind.LINK) {
            // The default image is set first so that a recycled row does not keep the previous
            // link's preview while LinkPreview loads. The row index and the ImageView are both
            // handed to LinkPreview.
            holder.thumbnail.setImageResource(R.drawable.product_image_default);
            LinkPreview.create(activity).setPreviewWithOptions(index, url, holder.thumbnail, false, null);
            holder.linkText.setText(url);
            holder.linkText.setVisibility(View.VISIBLE);
        } else {
            // Non-link items show their stored bitmap and hide the text.
            Bitmap bmp = item.thumbnail;
            holder.thumbnail.setImageBitmap(bmp);
            holder.linkText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, int position) {
        bindLink(holder,position);
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_media_item_docs_links_child, parent, false);
        return new LinkViewHolder(view);
    }

    public void releaseThumbnails() {
        // Run for every thumbnail this adapter ever created, including views no longer on screen.
        Iterator it = imageViews.iterator();
        while(it.hasNext())
            LinkPreview.forgetView((ImageView)it.next());
    }
}
