/*
 * Shows ManageCallService.AudioRouteOption entries as rows with a device-type icon, a label and a
 * check mark that appears only on the selected option. The base adapter holds the item list and
 * the row click listener. Each view holder copies that listener when it is created and reports row
 * taps with their adapter position.
 */
package com.quadatro.viva.vcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.RowClickListener;

import app.media.BaseListAdapter;

import java.util.List;

public class AudioOutputAdapter extends BaseListAdapter {

    /**
     * Caches the row's three child views so binding does no lookups, and handles clicks on the
     * whole row.
     */
    public static class AudioOutputViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final RowClickListener clickListener;
        public final ImageView deviceTypeIcon;
        public final TextView labelView;
        public final ImageView checkMark;

        public AudioOutputViewHolder(@NonNull View itemView, RowClickListener rowClickListener) {
            super(itemView);

            deviceTypeIcon = itemView.findViewById(R.id.imgAudioDeviceType);
            labelView = itemView.findViewById(R.id.tvLabel);
            checkMark = itemView.findViewById(R.id.imgCheckMark);

            itemView.setOnClickListener(this);
            clickListener = rowClickListener;
        }

        @Override
        public void onClick(View view) {
            // With no listener the tap is ignored; getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) for a row no longer bound, and that value is passed on
            // unchanged.
            if (clickListener != null) {
                clickListener.onRowClick(view, getAdapterPosition());
            }
        }
    }

    public AudioOutputAdapter(Context context, List<ManageCallService.AudioRouteOption> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public AudioOutputViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.call_audio_output_type_item, viewGroup,
                false);
        // The listener is read now, so a listener assigned to the adapter after this holder exists
        // never reaches it.
        AudioOutputViewHolder holder = new AudioOutputViewHolder(itemView, rowClickListener);
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioOutputViewHolder viewHolder = (AudioOutputViewHolder) holder;

        bindItem(viewHolder, position);
    }

    public void bindItem(AudioOutputViewHolder holder, int position) {
        // Every item must be an AudioRouteOption, or this cast throws ClassCastException.
        ManageCallService.AudioRouteOption routeOption = (ManageCallService.AudioRouteOption) items.get(position);
        holder.deviceTypeIcon.setImageResource(routeOption.getIconRes());
        holder.labelView.setText(routeOption.getLabelRes());
        // GONE rather than INVISIBLE frees the check mark's space on unselected rows.
        holder.checkMark.setVisibility(routeOption.isSelected() ? View.VISIBLE : View.GONE);
    }

}
