/*
 * Shows one month's photo, video and audio items as thumbnail cells inside a section of the
 * profile media list, and turns taps and long presses into actions. A parent
 * ProfileMediaSectionAdapter creates it with that month's item list and supplies the contact and
 * the host activity. Each view holder reads the shared item list by its current binding position.
 * A tap opens the photo viewer or the media player for the item's path. A long press adds a
 * go-to-message entry whose click is handled by the parent adapter.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.customcontrols.QuadatroVideoPlayerActvity;
import com.quadatro.viva.objects.ContactInfo2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MediaAdapter extends RecyclerView.Adapter {

    public final List<MediaItem> items;
    public final ContactInfo2 account;
    public final SimpleDateFormat dateFormat;
    public final ProfileMediaSectionAdapter parentAdapter;
    public final ProfileMediaTabActivity activity;

    /**
     * The item list is kept by reference, not copied. The parent's activity must be a
     * ProfileMediaTabActivity, because the cast below throws otherwise.
     */
    public MediaAdapter(ProfileMediaSectionAdapter parentAdapter, List<MediaItem> items) {
        this.parentAdapter = parentAdapter;
        this.items = items;
        account = parentAdapter.account;
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
        activity = (ProfileMediaTabActivity) parentAdapter.activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the thumbnail the fragment prepared; a null thumbnail, left when decoding failed,
     * clears the image view.
     */
    public void bindMediaItem(@NonNull MediaViewHolder holder, int item) {
        Bitmap thumbnail = items.get(item).thumbnail;
        holder.imageView.setImageBitmap(thumbnail);
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_media_item_media_child, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int item) {
        bindMediaItem((MediaViewHolder) holder, item);
    }

    /**
     * Registering itself as both click and context-menu listener on the whole cell lets one holder
     * serve both a tap and a long press.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        public View itemView;
        public ImageView imageView;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.imageView = itemView.findViewById(R.id.imageViewMedia);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == itemView.getId()) {
                // The position is read at click time rather than stored at bind time, so it
                // follows items that have moved. NO_POSITION means the holder is no longer bound,
                // for example during a layout change, and then the tap is dropped.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                MediaItem item = items.get(position);
                String path = item.path;
                MediaItem.MediaKind kind = item.kind;
                System.out.println("pathImageView path " + path);
                if (path != null) {
                    // Photos open in the gallery mode of the photo viewer, which gets the path and
                    // the contact's id; no existence check is done for photos.
                    if (kind == MediaItem.MediaKind.PHOTO) { // photo
                        Intent intent = new Intent(v.getContext(), PhotoDisplayActivity.class);
                        intent.putExtra("isGalleryDisplay", true);
                        intent.putExtra("CurrentImage", path);
                        intent.putExtra("_id", account.getId());
                        v.getContext().startActivity(intent);
                    }
                    else if (kind == MediaItem.MediaKind.VIDEO) { // video
                        File videoFile = new File(path);
                        if (videoFile.exists()) {
                            Intent intent = new Intent(v.getContext(), QuadatroVideoPlayerActvity.class);
                            intent.putExtra("videoUrl", path);
                            intent.putExtra("endplayer", true);
                            v.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (kind == MediaItem.MediaKind.AUDIO) { // audio
                        File audioFile = new File(path);
                        if (audioFile.exists()) {
                            Intent intent = new Intent(v.getContext(), QuadatroVideoPlayerActvity.class);
                            intent.putExtra("videoUrl", path);
                            intent.putExtra("endplayer", true);
                            v.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // A null path only shows a toast and opens nothing.
                    Toast.makeText(v.getContext(), "Invalid path!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The entry uses the go_to_msg id, which the parent's listener checks before acting.
            // The position is captured now, when the menu is built, and the parent does nothing if
            // it is NO_POSITION.
            MenuItem goToItem = menu.add(Menu.NONE, R.id.go_to_msg, 1, R.string.menu_go_to_msg);
            parentAdapter.bindGoToMessageMenu(goToItem, items, getBindingAdapterPosition());
        }
    }
}
