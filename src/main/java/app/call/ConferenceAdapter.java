/*
 * Renders a ParticipantList's entries as a list with three row kinds: section headers, member rows
 * and blank spacers. The adapter and the participant list share one ArrayList, so any regrouping
 * ParticipantList does shows up here on the next redraw. Each row kind has its own view type, so a
 * recycled view always matches its kind and its holder can be read back from the view tag. Member
 * rows carry an invite button whose clicks go, with the row position, to the RowClickListener set
 * through setListener.
 */
package app.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.call.ListItem.DetailItem;
import app.call.ListItem.HeaderItem;
import app.call.ListItem.ItemType;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.vcall.ManageCallService;

import java.util.ArrayList;

public class ConferenceAdapter extends ArrayAdapter {

	public Context context;
	public LayoutInflater inflater;
	public ArrayList rows;
	public ParticipantList participants;
	/**
	 * A view type number from getItemViewType is an ordinal, so it indexes straight back into this
	 * cached array of enum values.
	 */
	public static final ItemType[] itemTypes = ItemType.values();
	public RowClickListener listener;

	public ConferenceAdapter(Context context, ParticipantList participants) {
		// The same list object goes to ArrayAdapter and into rows, so getItem and rows.get always
		// see the same entries.
		super(context, 0, participants.getEntries());
		this.context = context;
		this.participants = participants;
		this.rows = participants.getEntries();
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListener(RowClickListener l) {
		this.listener = l;
	}

	/**
	 * Rows themselves are never clickable; the only way to interact is the invite button inside
	 * member rows.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Returns the item's ItemType ordinal, for example 1 for a DETAIL row, or -1 when the entry is
	 * null.
	 */
	@Override
	public int getItemViewType(int position) {
		ListItem rowData = (ListItem) this.getItem(position);
		int index = rowData != null ? rowData.getType().ordinal() : -1;
		return index;
	}

	/**
	 * Must equal the number of ItemType constants so every ordinal returned above is a valid view
	 * type.
	 */
	@Override
	public int getViewTypeCount() {
		return ListItem.ItemType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ListItem rowData = (ListItem) rows.get(position);
		// A null entry or a negative type skips the custom layouts and leaves rendering to
		// ArrayAdapter.
		if (viewType < 0 || rowData == null) {
			return super.getView(position, convertView, parent);
		}
		View rowView = convertView;
		switch (itemTypes[viewType]) {

		case BLANK:
			// Blank spacer rows have no holder, so a recycled view of this type is reused as it
			// is.
			if (rowView == null) {
				rowView = inflater.inflate(
						R.layout.row_conf_availability_status_list_blank, 
						parent,
						false);
			}
			break;
			
		case HEADER:
			final HeaderItem headerItem = (HeaderItem) rowData;
			HeaderHolder headerHolder;
			if (rowView == null) {
				rowView = inflater.inflate(
						R.layout.row_conf_availability_status_list_header, 
						parent, 
						false);
				headerHolder = new HeaderHolder(rowView);
				rowView.setTag(headerHolder);
			} else {
				headerHolder = (HeaderHolder) rowView.getTag();
			}
			headerHolder.headerText.setText(headerItem.getTitle().trim());
			// Headers with onCall set get the green divider; all others get the gray one.
			if (headerItem.isOnCall()) {
				headerHolder.headerLine.setBackgroundResource(R.color.confGreen);
			}else{
				headerHolder.headerLine.setBackgroundResource(R.color.confGray);
			}
			break;
			
		case DETAIL:
			final DetailItem detailItem = (DetailItem) rowData;
			DetailHolder detailHolder;
			if (rowView == null) {
				rowView = inflater.inflate(
						R.layout.row_conf_availability_status_list_detail, 
						parent, 
						false);
				detailHolder = new DetailHolder(rowView);
				rowView.setTag(detailHolder);
			} else {
				detailHolder = (DetailHolder) rowView.getTag();
			}
			detailHolder.descriptionText.setText(detailItem.getText().trim());
			// The row position travels on the button tag so the click handler can report which row
			// was pressed.
			detailHolder.inviteButton.setTag(position);
			// The member's own row, titled Me in any letter case, never offers an invite.
			if (detailItem.getText().trim().equalsIgnoreCase("Me")) {
					detailHolder.inviteButton.setVisibility(View.GONE);
				}else{
					// For other rows, the button shows only for an offline member while there is a
					// current call whose id equals the id of the GroupsActivity's contact. The
					// context must be a GroupsActivity for this cast to succeed.
					if(ManageCallService.currentCall != null && 
							ManageCallService.currentCall.getId() == ((GroupsActivity)context).contact.getId()){
					if (detailItem.isOnline()) {
						detailHolder.inviteButton.setVisibility(View.GONE);
					}else{
						detailHolder.inviteButton.setVisibility(View.VISIBLE);
					}
				}else{
					detailHolder.inviteButton.setVisibility(View.GONE);
				}
			}
			
			
			
			// Online members get the online icon and white text; offline members get the offline
			// icon and gray text.
			if (detailItem.isOnline()) {
				detailHolder.statusImage
						.setImageResource(R.drawable.conf_availability_status_online);
				detailHolder.descriptionText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
			} else {
				detailHolder.statusImage
						.setImageResource(R.drawable.conf_availability_status_offline);

				detailHolder.descriptionText.setTextColor(ContextCompat.getColor(context, R.color.confGray));
			}
			break;
		}
		return rowView;
	}

	
	public static RowClickListener getListener(ConferenceAdapter conferenceAdapter) {
		return conferenceAdapter.listener;
	}

	public static class HeaderHolder  {
		public TextView headerText;
		public View headerLine;

		public HeaderHolder(View v) {
			this.headerText = (TextView) v.findViewById(R.id.txtHeader);
			this.headerLine = v.findViewById(R.id.lineHeader);
		}
	}

	/**
	 * Declared inner rather than static so its click handler can reach the adapter's current
	 * listener through ConferenceAdapter.this.
	 */
	public class DetailHolder implements View.OnClickListener {
		public TextView descriptionText;
		public TextView inviteButton;
		public ImageView statusImage;

		public DetailHolder(View v) {
			this.descriptionText = (TextView) v.findViewById(R.id.txtDescription);
			this.inviteButton = (TextView) v.findViewById(R.id.tvInvite);
			this.statusImage = (ImageView) v.findViewById(R.id.imgAvailabilityStatus);
			this.inviteButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View iv) {
			// Clicks are dropped while no listener is set.
			if (getListener(ConferenceAdapter.this) != null) {
				getListener(ConferenceAdapter.this).onRowClick(iv, (Integer) iv.getTag());
			}
		}
	}
}
