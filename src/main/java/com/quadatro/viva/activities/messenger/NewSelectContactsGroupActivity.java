/*
 * Lets the user pick several contacts from the local accounts store and returns their ids to the
 * caller. queryContacts builds a selection from the "IDs" extra and the current user, reads the
 * cursor into sorted ContactInfo2 objects and fills contactsById. SelectContactAdapter shows those
 * contacts with checkboxes, an A–Z section index and a name filter fed by the search box. Every
 * checkbox change updates the shared selectedIds list, and pushSelectedContacts then rebuilds the
 * recipients strip from it through contactsById. The done action sends selectedIds back as the
 * result.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;
import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.core.view.MenuItemCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class NewSelectContactsGroupActivity extends BaseActivity
{
	/**
	 * queryContacts reads cursor columns by index, so reordering this array changes which value
	 * lands in each ContactInfo2 field.
	 */
	public static final String[] PROJECTION = { "identifier", "display_name", "_id", "account_name", "personal_message",
			"presence", "time_stamp", "isgroup", "lookup_key" };
	public SelectContactAdapter contactAdapter;
	public ListView listView;
	public Context context;
	/**
	 * Maps a contact id to its ContactInfo2; replaced on each query and used to turn selected ids
	 * back into contacts.
	 */
	public HashMap contactsById;
	/**
	 * Holds the chosen contact ids as Long values; its order is the order the recipients strip
	 * shows.
	 */
	public ArrayList selectedIds;
	public long currentUserId;
	public SimpleDateFormat dateFormat;
	public RecyclerView recipientsView;
	public ContactsAdapter recipientsAdapter;

	/**
	 * Each keystroke in the search box reruns the adapter's filter with the full current text.
	 */
	public TextWatcher searchWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			contactAdapter.getFilter().filter(s);
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
	};
	public NewSelectContactsGroupActivity()
	{
		contactsById = new HashMap();
	}

	/**
	 * Returns every contact row that matches the selection, sorted with ContactInfo2 as the
	 * comparator. When the caller passes ids, ids 0 and 4 and the passed ids are left out as well.
	 */
	private ArrayList queryContacts(){
		StringBuilder selection = new StringBuilder();
		// search only for new contacts
		ArrayList ids = (ArrayList) getIntent().getSerializableExtra("IDs");
		if (ids == null) {
			ids = new ArrayList();
		}
		final int count = ids.size();
		if (count > 0) {
			// Builds the list as "0 , 4, 12 , 15" for passed ids [12, 15], so no trailing
			// separator follows the last id.
			selection.append("isgroup").append(" != 'T'").append(" AND ").append("_id").append(" NOT IN ( 0 , 4, ");
			int i = 0;
			while (i < ids.size()) {
				selection.append((long) ids.get(i));
				if (++i < count) {
					selection.append(" , ");
				}
			}
			selection.append(" ) AND ")
					.append("raw_contact_id").append(" > 0 AND ")
					.append("profile_type").append(" = 1 AND ")
					.append("relation_status").append(" = ").append(0)
					.append(" AND ")
					.append("_id").append(" != ").append(currentUserId);

		} else {
			selection.append("_id").append(" >  0 ")
					.append(" AND ")
					.append("raw_contact_id").append(" > 0 AND ")
					.append("profile_type").append(" = 1 AND ")
					.append("relation_status").append(" = ").append(0)
					.append(" AND ")
					.append("_id").append(" != ").append(currentUserId).append(" AND ")
					.append("isgroup").append(" != 'T' ");
		}

		Cursor managedQuery = ChatRepository.queryAccounts(context, PROJECTION, selection.toString(), null, null);
		ArrayList localContacts = new ArrayList();
		// Replaced here so only contacts from this query can be looked up by id.
		contactsById = new HashMap();
		while (managedQuery.moveToNext()) {
			ContactInfo2 localContactInfo = new ContactInfo2();
			// Indexes follow PROJECTION: 8 is lookup_key, 0 identifier, 2 _id, 3 account_name, 4
			// personal_message, 5 presence, 6 time_stamp, 7 isgroup.
			String key = managedQuery.getString(8);
			String number = managedQuery.getString(0);
			localContactInfo.setNumber(number);
			localContactInfo.setId(managedQuery.getLong(2));
			localContactInfo.setSortKey(managedQuery.getString(3));
			localContactInfo.setAlias(managedQuery.getString(4));
			localContactInfo.setSourceKey(key);
			String fullname = managedQuery.getString(1);
			fullname = ContactSyncUtils.resolveDisplayName(this,localContactInfo.getId(),fullname,key,number);
			localContactInfo.setName(fullname);
			localContactInfo.setStatus(managedQuery.getInt(5));
			localContactInfo.thumbKey = managedQuery.getString(6);
			localContactInfo.setFavorite(TextUtils.equals(managedQuery.getString(7), "T"));
			localContacts.add(localContactInfo);
			contactsById.put(localContactInfo.getId(), localContactInfo);

		}
		managedQuery.close();
		Collections.sort(localContacts, new ContactInfo2());
		return localContacts;
	}

	/**
	 * getItem, getCount and getView read visibleContacts rather than the list held by
	 * ArrayAdapter, so the filter result is what the list shows.
	 */
	public class SelectContactAdapter extends ArrayAdapter implements SectionIndexer
	{
		public CharSequence sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		public ArrayList visibleContacts;
		public ArrayList allContacts;
		public Filter contactFilter;
		public HashMap sectionPositions;
		public String[] sectionTitles;
		public LayoutInflater inflater;
		public long clientId;
		public String serverUrl;

		/**
		 * Both lists start as the same query result. The section index is built once here from
		 * that full list.
		 */
		public SelectContactAdapter(int itemLayoutID, ArrayList contacts)
		{
			super(context, itemLayoutID, contacts);
			allContacts=contacts;
			visibleContacts=contacts;
			inflater = getLayoutInflater();
			sectionPositions = new HashMap();
			// Walks from the end so each initial keeps its smallest position: for "Ann" at 0 and
			// "Amy" at 1, "A" ends up mapped to 0. Names starting with a digit share the "#"
			// section.
			for (int i = visibleContacts.size() - 1; i >= 0; i--) {
				String initial = ((ContactInfo2) visibleContacts.get(i)).getDisplayName(false).substring(0, 1).toUpperCase(Locale.US);
				if (Character.isDigit(initial.charAt(0)))
					initial = "#";
				sectionPositions.put(initial, Integer.valueOf(i));
			}
			Iterator keyIterator = sectionPositions.keySet().iterator();
			ArrayList titles = new ArrayList();
			while (keyIterator.hasNext()) {
				titles.add((String) keyIterator.next());
			}
			// Natural String order puts "#" before the letters, giving titles like ["#", "A",
			// "B"].
			Collections.sort(titles);
			sectionTitles = new String[titles.size()];
			titles.toArray(sectionTitles);
			clientId = UserSession.getUserId(context);
			serverUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();
		}


		@Override
		public ContactInfo2 getItem(int position) {
			return (ContactInfo2) visibleContacts.get(position);
		}

		@Override
		public int getCount() {
			return visibleContacts.size();
		}

		@Override
		public Filter getFilter() {
			if (contactFilter == null) {
				contactFilter = new ContactFilter();
			}
			return contactFilter;
		}

		@Override
		public int getPositionForSection(int section)
		{
			// A section index past the end falls back to the first section's position.
			if (section < sectionTitles.length)
				return ((Integer) sectionPositions.get(sectionTitles[section])).intValue();
			return ((Integer) sectionPositions.get(sectionTitles[0])).intValue();
		}

		/**
		 * Returns the last section whose start is at or before the position: with starts A=0, B=3,
		 * C=7, position 4 gives section 1 and position 8 gives section 2.
		 */
		@Override
		public int getSectionForPosition(int position)
		{
			int section = 0;
			for (int i = 0; i < sectionTitles.length; i++) {
				if ((getPositionForSection(i) > position) && (section <= position)) {
					return section;
				}
				section = i;
			}
			return section;
		}

		@Override
		public Object[] getSections()
		{
			return sectionTitles;
		}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
			ContactInfo2 contact = (ContactInfo2) visibleContacts.get(position);

			final ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in the tag instead of looking up their
			// views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_contact_row, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.displayname);
				holder.phoneView = (TextView) convertView.findViewById(R.id.mobile);
				holder.avatarView = (CirculImageView) convertView.findViewById(R.id.image);
				holder.selectBox = (CheckBox) convertView.findViewById(R.id.contact_select);
				holder.selectBox.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setFocusable(true);
			// A tap anywhere on the row flips the checkbox, which in turn runs the checked-change
			// listener below.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.selectBox.setChecked(!holder.selectBox.isChecked());
				}
			});


			// The listener is set again on every bind, before setChecked at the end, so a recycled
			// checkbox reports changes for this row's contact and not the one it showed before.
			holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.rounded_primary));
						// The contains check keeps an id from being added twice when a rebind sets
						// an already-selected row to checked.
						if (!selectedIds.contains(contact.getId())) {
							selectedIds.add(contact.getId());
						}
					} else {
						buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.round_white));
						selectedIds.remove(contact.getId());
					}
					refreshSelection(NewSelectContactsGroupActivity.this);
				}
			});
			holder.nameView.setText(contact.getDisplayName(false));

			if (!TextUtils.isEmpty(contact.getNumber())){
				String mysipUri = contact.getNumber();
				String num =  "";
				// With two comma-separated parts the second is shown, otherwise the first; a
				// leading "00" becomes "+", so "x,0012" displays as "+12".
				String[] splitmy = mysipUri.split(",");
				if (splitmy.length == 2) {
					num = splitmy[1];
					if (splitmy[1].startsWith("00"))
						num = num.replaceFirst("00", "+");

				} else {
					num = splitmy[0];
					if (splitmy[0].startsWith("00"))
						num = num.replaceFirst("00", "+");
				}
				holder.phoneView.setText(num);
			}

			// avatar request for the contact on the server
			String url = serverUrl+"/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED="  + contact.getId() +
					"&CLIENT_ID="+clientId;
			// The avatar URL carries the contact id, this client's id and the contact's thumbKey;
			// rows flagged as favorite also add IS_GROUP and use the group placeholder.
			if (contact.isFavorite()) {
				url = url + "&IS_GROUP=T";
				url = url + "&t=" + contact.thumbKey;
				ImageLoaderHolder
						.getInstance()
						.load(url)
						.placeholder(R.drawable.avatar_group)
						.error(R.drawable.avatar_group)
						.into(holder.avatarView);
			} else {
				String url2 = url + "&t=" + contact.thumbKey;
				ImageLoaderHolder
						.getInstance()
						.load(url2)
						.placeholder(R.drawable.contact)
						.error(R.drawable.contact)
						.into(holder.avatarView);

			}

			// Sets the checkbox from selectedIds on every bind. The listener fires only when this
			// changes the state.
			if(selectedIds.contains(contact.getId())) holder.selectBox.setChecked(true);
			else holder.selectBox.setChecked(false);

			return convertView;
		}

		public class ContactFilter extends Filter
		{
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String query = constraint.toString().toLowerCase();
				if (query.length() == 0) {
					synchronized (this) {
						results.values = allContacts;
						results.count = allContacts.size();
					}
				} else {
					ArrayList matches = new ArrayList();
					ArrayList<ContactInfo2> snapshot;

					synchronized (this) {
						// Filters a copy of the list, because performFiltering runs off the UI
						// thread.
						snapshot = new ArrayList(allContacts);
					}

					int n = snapshot.size();
					for (int i = 0; i < n; i++) {
						ContactInfo2 contactInfo= snapshot.get(i);
						if (contactInfo.getDisplayName(false).toLowerCase().contains(query))
							matches.add(contactInfo);
					}
					results.values = matches;
					results.count = matches.size();
				}
				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread and swaps the visible list; allContacts stays as it was
				// for later queries.
				visibleContacts = ((ArrayList) results.values);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.regular_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_select);

		// The context, the user id and selectedIds must be set before the adapter is built: the
		// query uses the user id, the adapter constructor uses the context and getView reads
		// selectedIds.
		this.context = this;
		currentUserId = UserSession.getUserId(this);
		selectedIds = new ArrayList();
		dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
		findViewById(R.id.ly_selectMembers).setVisibility(View.VISIBLE);
		recipientsView = (RecyclerView) findViewById(R.id.rvRecipients);
		recipientsAdapter = new ContactsAdapter(this);
		recipientsView.setAdapter(recipientsAdapter);

		listView = (ListView) this.findViewById(R.id.list);

			contactAdapter = new SelectContactAdapter(R.layout.select_contact_row, queryContacts());
			listView.setAdapter(contactAdapter);
			listView.setItemsCanFocus(false);
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		recipientsAdapter.setItemListener(new RowClickListener()
		{
			@Override
			public void onRowClick(View view, int position)
			{
				ContactInfo2 contactInfo = recipientsAdapter.getItem(position);
				// The Long cast selects remove(Object), so the id value is removed and not the
				// entry at that index.
				selectedIds.remove((Long) contactInfo.getId());
				// Redrawing the list unchecks that contact's row before the chip is taken out of
				// the strip.
				contactAdapter.notifyDataSetChanged();
				recipientsAdapter.removeItem(position);
			}
		});


	}
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Item id 1 is the search field and id 2 is done; onOptionsItemSelected switches on these
		// ids.
		MenuItem item = menu.add(0, 1, 0, R.string.menu_searsh)
				.setIcon(R.drawable.ic_action_search_dark);
		MenuItemCompat.setActionView(item, R.layout.collapsible_edittext);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setShowAsAction(menu.add(0, 2, 1, R.string.menu_done)
				.setIcon(R.drawable.ic_navigation_accept_dark),MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	/**
	 * Static entry point used from the checkbox listener to rebuild the recipients strip.
	 */
	public static void refreshSelection(NewSelectContactsGroupActivity activity){
		activity.pushSelectedContacts();
	}
	public final void pushSelectedContacts(){

		// Copies selectedIds so the loop reads a fixed list. Each id is then looked up in
		// contactsById, keeping the selection order.
		ArrayList selectedIdsInst = new ArrayList(selectedIds);
		ArrayList list = new ArrayList();
		for (Long s:(ArrayList<Long>) selectedIdsInst){
			ContactInfo2 contactInfo = (ContactInfo2) contactsById.get(s);
			list.add(contactInfo);
		}
		recipientsAdapter.setItems(list);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				// Each time this item is selected the watcher is attached to the expanded field,
				// then the field takes focus and the keyboard is forced open.
				EditText searchView = ((EditText) MenuItemCompat.getActionView(item));
				searchView.addTextChangedListener(searchWatcher);
				searchView.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case 2:
				AppUtils.hideSoftKeyboard(listView);
				// With nothing selected, a toast is shown and the screen stays open.
				if (selectedIds.size()==0)
					Toast.makeText(context,getString(R.string.messenger_selectcontacterror,1),Toast.LENGTH_SHORT).show();
				else
				{
					Intent data=new Intent();
					data.putExtra("IDCOUNT",selectedIds.size());
					data.putExtra("IDs",selectedIds);
					// The chosen ids go back under the same "IDs" key
					// this screen reads as its exclusion list.
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
	
	

	/**
	 * Holds one row's views in the row's tag so getView can reuse them when the row is recycled.
	 */
	public static class ViewHolder
	{
		public TextView nameView;
		public TextView phoneView;
		public CirculImageView avatarView;
		public CheckBox selectBox;
	}

}
