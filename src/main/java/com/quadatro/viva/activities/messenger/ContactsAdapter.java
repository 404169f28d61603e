/*
 * Shows a list of contacts in a RecyclerView, with one row per contact holding the display name,
 * an avatar loaded from a server URL and a remove button. setItems replaces the contents of the
 * list and removeItem shortens it, and each is followed by a full notifyDataSetChanged. Taps on
 * the remove button go to the RowClickListener given to setItemListener. Each holder captures that
 * listener when it is created, so it must be set before rows are built. getStatusMap turns the
 * current list into an id-to-favorite-flag map.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    public Context context;
    /**
     * Read once in the constructor and put into every avatar URL; a later change in preferences is
     * not picked up by this adapter.
     */
    public long clientId;
    public LayoutInflater inflater;
    /**
     * Raw list; getItem and bindItem cast each element to ContactInfo2, so any other element type
     * throws ClassCastException when its row is bound.
     */
    public List items = new ArrayList();
    public RowClickListener itemListener;

    public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageButton removeButton;
        public ImageView avatarView;
        public final RowClickListener listener;

        public ContactViewHolder(View itemView, RowClickListener listener) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvContactName);
            removeButton = (ImageButton) itemView.findViewById(R.id.ibRemove);
            avatarView = (ImageView) itemView.findViewById(R.id.ivContact);
            this.listener = listener;
            // Only the remove button is wired to the listener; taps elsewhere on the row do not
            // reach it.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.setSelected(true);
            if (listener != null) {
                // The listener receives getAdapterPosition as it is, which may be
                // RecyclerView.NO_POSITION (-1) while the row is being removed or a layout is
                // pending.
                listener.onRowClick(v, getAdapterPosition());
            }
        }
    }

    public ContactsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clientId = AppPreferences.getClientId(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ContactInfo2 getItem(int position) {
        return (ContactInfo2) items.get(position);
    }

    /**
     * Maps each non-null contact's id to "T" when it is a favorite and to "F" otherwise, in list
     * order. Example: contact 7 (favorite) and contact 9 give {7="T", 9="F"}. A repeated id keeps
     * its first position but takes the last value.
     */
    public LinkedHashMap getStatusMap() {
        if (!hasItems()) {
            return new LinkedHashMap();
        }
        LinkedHashMap result = new LinkedHashMap();
        for (ContactInfo2 item : (List<ContactInfo2>) items) {
            if (item != null) {
                result.put(item.getId(), item.isFavorite() ? "T" : "F");
            }
        }
        return result;
    }

    public boolean hasItems() {
        return !AppUtils.isEmptyList(items);
    }

    public void bindItem(ContactViewHolder holder, int position) {
        ContactInfo2 contactInfo = (ContactInfo2) items.get(position);
        var nameView = holder.nameView;
        nameView.setText(contactInfo.getDisplayName(false));
        // thumbKey goes into the t parameter, so a contact whose key changes gets a different URL.
        var url = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain()
                + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + contactInfo.getId() + "&CLIENT_ID=" + clientId + "&t=" + contactInfo.thumbKey;
        var imageLoader = ImageLoaderHolder.getInstance();
        var request = imageLoader.load(url);
        // The contact drawable is shown while the image loads and again if loading fails; fit and
        // centerCrop size the image to the view.
        var loadRequest = request.placeholder(R.drawable.contact).error(R.drawable.contact).fit().centerCrop();
        var avatarView = holder.avatarView;
        loadRequest.into(avatarView);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var view = inflater.inflate(R.layout.head_contact_layout, parent, false);
        // The current itemListener is captured here, so a later setItemListener call affects only
        // holders created after it.
        return new ContactViewHolder(view, itemListener);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setItems(List catalog) {
        // The list is cleared first and then filled with the catalog's elements, so later changes
        // to the catalog list itself do not show in the adapter.
        items.clear();
        items.addAll(catalog);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setItemListener(RowClickListener listener) {
        itemListener = listener;
    }
}
