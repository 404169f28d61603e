package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device photos for GalleryActivity: square thumbnails, the selected ones dimmed, a
 * tap reported to the listener.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PhotoViewHolder> {

  public final Context context;
  public final ArrayList<GalleryActivity.PhotoItem> items = new ArrayList<>();
  public final ArrayList<GalleryActivity.PhotoItem> selectedItems = new ArrayList<>();
  public final GalleryActivity.OnItemClickListener listener;

  public static class PhotoViewHolder extends RecyclerView.ViewHolder {
    public final SquareImageView imageView;

    public PhotoViewHolder(SquareImageView imageView) {
      super(imageView);
      this.imageView = imageView;
    }
  }

  public GalleryAdapter(Context context, ArrayList<GalleryActivity.PhotoItem> photos, GalleryActivity.OnItemClickListener listener) {
    this.context = context;
    this.listener = listener;
    if (photos != null) {
      items.addAll(photos);
    }
  }

  public GalleryActivity.PhotoItem getItem(int position) {
    return items.get(position);
  }

  public void addItems(List<GalleryActivity.PhotoItem> photos) {
    items.addAll(photos);
    notifyDataSetChanged();
  }

  public List<GalleryActivity.PhotoItem> getSelectedItems() {
    return selectedItems;
  }

  public void addSelectedItem(GalleryActivity.PhotoItem item) {
    selectedItems.add(item);
    item.selected = true;
    notifyDataSetChanged();
  }

  /**
   * Drops the selection at selectedIndex and redraws the tapped cell.
   */
  public void removeSelectedItem(int selectedIndex, int position) {
    GalleryActivity.PhotoItem removed = selectedItems.remove(selectedIndex);
    removed.selected = false;
    if (position >= 0 && position < items.size()) {
      items.get(position).selected = false;
    }
    notifyDataSetChanged();
  }

  public void clearSelection() {
    for (GalleryActivity.PhotoItem item : selectedItems) {
      item.selected = false;
    }
    selectedItems.clear();
  }

  @Override
  public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    SquareImageView imageView = new SquareImageView(context);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new PhotoViewHolder(imageView);
  }

  @Override
  public void onBindViewHolder(final PhotoViewHolder holder, int position) {
    GalleryActivity.PhotoItem item = items.get(position);
    Picasso.get().load(item.uri).fit().centerCrop().into(holder.imageView);
    holder.imageView.setAlpha(isSelected(item) ? 0.5f : 1f);
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(v, holder.getAdapterPosition());
        }
      }
    });
  }

  /**
   * Selection is matched by path, as GalleryActivity does.
   */
  public boolean isSelected(GalleryActivity.PhotoItem item) {
    for (GalleryActivity.PhotoItem selected : selectedItems) {
      if (selected.path != null && selected.path.equals(item.path)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
