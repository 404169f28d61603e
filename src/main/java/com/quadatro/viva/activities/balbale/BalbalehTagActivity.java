/*
 * Shows the user's contacts as a checkable list and returns the chosen ones to the caller.
 * onCreate loads the contacts once through loadContacts into a ContactAdapter, which also builds
 * an alphabetical section index and filters rows by name from the search field. Row checkboxes,
 * the select-all row and the select-all menu case all edit the shared selectedIds list and
 * selectedNames map, and each row's listener keeps the select-all checkbox in step with the
 * selection count. The done item packs the selection into a result Intent and closes the screen.
 */
package com.quadatro.viva.activities.balbale;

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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class BalbalehTagActivity extends BaseActivity {

	public Context context;
	/**
	 * Contact ids currently ticked, kept in the same order as they were added; reassigned to a
	 * fresh list whenever a select-all action runs.
	 */
	public ArrayList selectedIds;
	/**
	 * Maps each ticked contact id to its sort key (the account_name column), so the "Names" extra
	 * lines up with selectedIds by id rather than by order.
	 */
	public HashMap selectedNames;
	public long accountId;
	public RelativeLayout selectAllLayout;
	public CheckBox selectAllCheckBox;
	public boolean allSelected = false;
	public boolean selectionChanged = false;
	/**
	 * While true, reaching a full selection does not tick the select-all checkbox; the shown code
	 * only reads it.
	 */
	public boolean updatingSelectAll = false;
	public ContactAdapter contactAdapter;

	/**
	 * Order matters: loadContacts reads these columns by index (0 identifier through 8
	 * lookup_key), so inserting or reordering names here shifts every getString/getInt call.
	 */
	public static final String[] CONTACT_COLUMNS = new String[] { 
		"identifier", 
		"display_name",
		"_id", 
		"account_name", 
		"personal_message",
		"presence", 
		"time_stamp",
		"isgroup", 
		"lookup_key" };

	public TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			// Filtering runs asynchronously through the adapter's Filter, so the list updates
			// after each keystroke once publishResults runs.
			contactAdapter.getFilter().filter(s);
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regular_list);
		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_select);
		// Read before loadContacts so the query can leave out the user's own account row.
		accountId = AppPreferences.getAccountId(this);
		selectedIds = new ArrayList();
		selectedNames = new HashMap();

		final ListView selectmemberList = (ListView) findViewById(R.id.list);
		selectAllLayout = (RelativeLayout) findViewById(R.id.ly_selectAll);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select);
		selectAllLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.ly_selectMembers).setVisibility(View.VISIBLE);

		selectAllLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first means a click while the box is already ticked ends with nothing
				// selected; the redrawn rows then report unchecked through their listeners, which
				// untick the select-all box when the counts differ.
				selectedIds = new ArrayList();
				selectedNames = new HashMap();
				if (!getSelectAllBox(BalbalehTagActivity.this).isChecked()) {
					// Iterates the adapter's displayed items, so with a search active only the
					// filtered contacts get selected.
					for (int i = 0; i < getContactAdapter(
							BalbalehTagActivity.this).getCount(); i++) {

						ContactInfo2 item = getContactAdapter(
								BalbalehTagActivity.this).getItem(i);
						selectedIds.add(item.getId());
						selectedNames.put(item.getId(), item.getSortKey());
					}
					getSelectAllBox(BalbalehTagActivity.this).setChecked(true);
				}

				getContactAdapter(BalbalehTagActivity.this)
						.notifyDataSetChanged();
			}
		});

		ArrayList items = loadContacts();
		contactAdapter = new ContactAdapter(items);
		selectmemberList.setAdapter(contactAdapter);

		selectmemberList.setItemsCanFocus(false);
		selectmemberList.setFocusable(false);
		selectmemberList.setFocusableInTouchMode(false);
		// CHOICE_MODE_MULTIPLE; the actual selection is tracked in selectedIds, not in the list's
		// checked-item state.
		selectmemberList.setChoiceMode(2);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_searsh).setIcon(R.drawable.ic_action_search_dark);
		MenuItemCompat.setActionView(searchItem, R.layout.collapsible_edittext);		
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem item2 = menu.add(Menu.NONE, 3, 1, R.string.menu_done).setIcon(R.drawable.ic_navigation_accept_dark);
		MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		// Hooks the collapsible search field to the adapter filter and forces the soft keyboard
		// open so typing can start at once.
		case 1:
			EditText searchViewEditText =(EditText) MenuItemCompat.getActionView(item);
			searchViewEditText.addTextChangedListener(searchWatcher);
			searchViewEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);                                    
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;

		// Toggles between selecting every displayed contact and clearing the selection;
		// allSelected records which way the next call goes.
		case 2:
			selectedIds = new ArrayList();
			selectedNames = new HashMap();
			if (!allSelected) {
				for (int i = 0; i < contactAdapter.getCount(); i++) {
					ContactInfo2 item2 = contactAdapter.getItem(i);
					selectedIds.add(item2.getId());
					selectedNames.put(item2.getId(), item2.getSortKey());
				}
				allSelected = true;

			} else {
				allSelected = false;
			}
			contactAdapter.notifyDataSetChanged();
			break;
		case 3:
			
			if (selectedIds.size() > 0){
				Intent result = new Intent();
				// "TagToAll" is added only when the selection count equals the unfiltered contact
				// count, e.g. 12 of 12 contacts.
				if(selectedIds.size() == contactAdapter.allItems.size()){
					result.putExtra("TagToAll", true);
				}			
				result.putExtra("Accounts", selectedIds);
				result.putStringArrayListExtra("Names", new ArrayList(selectedNames.values()));
				setResult(RESULT_OK, result);
				finish();
				onBackPressed();

			}
			
				
			else if(selectedIds.size() == 0 ){
				
				// Passed as the format argument of the error string shown when nothing is
				// selected.
				int lengthInt = 1;
				Toast.makeText(context,
						getString(R.string.messenger_selectcontacterror, lengthInt), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Queries the accounts table for single contacts, leaving out groups, ids 0 and 4, rows
	 * without a positive raw_contact_id, rows with a non-zero relation_status and the user's own
	 * account, then returns them sorted with ContactInfo2 as the comparator.
	 */
	public final ArrayList loadContacts() {
		final String selection = "isgroup != 'T'"
				+ " AND " + "_id NOT IN ( 0 , 4 )"
				+ " AND " + "raw_contact_id > 0"
				+ " AND " + "relation_status = 0"
				+ " AND _id != "+ accountId;

		Cursor personCursor = ChatRepository.queryAccounts(context, CONTACT_COLUMNS, selection, null, null);
		ArrayList items = new ArrayList();

		while (personCursor.moveToNext()) {
			ContactInfo2 contact = new ContactInfo2();
			String lookupKeyString = personCursor.getString(8);
			String number = personCursor.getString(0);
			contact.setNumber(number);
			contact.setId(personCursor.getLong(2));
			contact.setSortKey(personCursor.getString(3));
			contact.setAlias(personCursor.getString(4));
			contact.setSourceKey(lookupKeyString);
			String name = personCursor.getString(1);
			// The stored display name is passed through ContactSyncUtils together with the id,
			// lookup key and number, and its result replaces the name.
			name = ContactSyncUtils.resolveDisplayName(this, contact.getId(), name, lookupKeyString, number);
			contact.setName(name);
			contact.setStatus(personCursor.getInt(5));
			// The time_stamp column becomes thumbKey, which getView appends to the avatar URL as
			// "t".
			contact.thumbKey = personCursor.getString(6);
			// The isgroup column sets the favorite flag, which getView uses to choose the group
			// avatar and the IS_GROUP parameter.
			contact.setFavorite(TextUtils.equals(personCursor.getString(7), "T"));
			items.add(contact);
		}
		personCursor.close();
		Collections.sort(items, new ContactInfo2());
		return items;
	}

	public static Context getAppContext(BalbalehTagActivity activity) {
		return activity.context;
	}

	public static BalbalehTagActivity.ContactAdapter getContactAdapter(
			BalbalehTagActivity activity) {
		return activity.contactAdapter;
	}

	public static CheckBox getSelectAllBox(BalbalehTagActivity balbalehtagactivity) {
			return balbalehtagactivity.selectAllCheckBox;
	}

	/**
	 * Holds the full contact list in allItems and the currently shown list in displayedItems;
	 * getItem and getCount read only displayedItems, so every position handed out refers to the
	 * filtered view.
	 */
	public class ContactAdapter extends ArrayAdapter implements SectionIndexer {
		
		public ArrayList allItems;
		public ArrayList displayedItems;
		public LayoutInflater inflater;

		public CharSequence sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		public Filter filter;
		public HashMap sectionPositions;
		public String sections[] = new String[0];
		public String avatarBaseUrl;

		public ContactAdapter(ArrayList items) {
			super(getAppContext(BalbalehTagActivity.this),
					R.layout.select_contact_row, items);
			this.allItems = items;
			this.displayedItems = this.allItems;
			this.inflater = BalbalehTagActivity.this.getLayoutInflater();
			this.sectionPositions = new HashMap();

			// walk backwards so each section keeps the position of its first item
			int i = displayedItems.size() - 1;
			while (i >= 0) {
				ContactInfo2 data = (ContactInfo2) displayedItems.get(i);
				String name = data.getDisplayName(false);
				String section = name.substring(0, 1).toUpperCase(
						Locale.US);
				// Names starting with a digit share the "#" section, which sorts ahead of the
				// letters.
				if (Character.isDigit(section.charAt(0))) {
					section = "#";
				}
				this.sectionPositions.put(section, i);
				i--;
			}

			Iterator iterator = this.sectionPositions.keySet().iterator();
			ArrayList sectionList = new ArrayList();

			while (iterator.hasNext()) {
				sectionList.add((String) iterator.next());
			}

			// Sorted section keys define the section index order used by getPositionForSection.
			Collections.sort(sectionList);
			this.sections = new String[sectionList.size()];
			sectionList.toArray(this.sections);

			QuadatroApplication myApp = (QuadatroApplication) getAppContext(BalbalehTagActivity.this)
					.getApplicationContext();
			this.avatarBaseUrl = myApp.getPrimaryDomain();
		}

		public ContactInfo2 getItem(int i) {
			return (ContactInfo2) this.displayedItems.get(i);
		}

		public int getCount() {
			return displayedItems.size();
		}

		public Filter getFilter() {
			if (filter == null) {
				filter = new ContactFilter();
			}						
			return this.filter;
		}

		public class ContactFilter extends Filter {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// Matching is a lowercase substring test on the display name, e.g. "ann" matches
				// "Joanne"; an empty query restores allItems itself rather than a copy.
				String query = constraint.toString().toLowerCase();
				if (query != null && query.length() != 0) {
					ArrayList filteredList = new ArrayList();
					ArrayList listCopy = null;
					synchronized (this) {
						// Works on a snapshot because performFiltering runs on a worker thread
						// while the UI thread may read allItems.
						listCopy = new ArrayList(
								ContactAdapter.this.allItems);
					}
					int i = 0;
					int count = listCopy.size();
					while (i < count) {
						ContactInfo2 contact = (ContactInfo2) listCopy
								.get(i);
						String name = contact.getDisplayName(false).toLowerCase();
						if (name.contains(query)) {
							filteredList.add(contact);
						}
						i++;
					}
					result.values = filteredList;
					result.count = filteredList.size();
				} else {
					synchronized (this) {
						result.values = ContactAdapter.this.allItems;
						result.count = ContactAdapter.this.allItems.size();
					}
				}
				return result;
			}

			@Override
			public void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the UI thread; swapping displayedItems here is what changes getCount and
				// getItem.
				ContactAdapter.this.displayedItems = (ArrayList) results.values;
				ContactAdapter.this
						.notifyDataSetChanged();
			}
		}

		@Override
		public int getPositionForSection(int i) {
			if (i < this.sections.length) {
				return (Integer) this.sectionPositions
						.get(this.sections[i]);
			}

			// Indexes past the end fall back to the first section's position.
			return (Integer) this.sectionPositions.get(this.sections[0]);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the last section whose start is at or before the position; with A→0 and B→2,
			// position 1 gives 0 and position 2 gives 1.
			int section = 0;
			int lastSection = 0;

			for (int i = 0; i < this.sections.length; i++) {
				int sectionPosition = getPositionForSection(i);
				if (sectionPosition > position) {
					return lastSection;
				}

				lastSection = i;
			}

			section = lastSection;
			return section;
		}

		@Override
		public Object[] getSections() {
			return this.sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactInfo2 contact = this.getItem(position);
			View view;
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(
						R.layout.select_contact_row, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.displayname);
				holder.phoneView = (TextView) view
						.findViewById(R.id.mobile);			
			    holder.avatarView = (CirculImageView) view.findViewById(R.id.image);
				holder.checkBox = (CheckBox) view
						.findViewById(R.id.contact_select);
				holder.checkBox.setVisibility(View.VISIBLE);
				view.setTag(holder);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// The checkbox is made non-clickable so every tap reaches the row, whose listener
			// flips the box and triggers the checked-change listener below.
			view.setClickable(true);
			view.setFocusable(true);
			final ViewHolder holderRef = holder;
			holder.checkBox.setClickable(false);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holderRef.checkBox.setChecked(!holderRef.checkBox
							.isChecked());

				}
			});
			// A new listener is bound on every call, before setChecked at the end of this method,
			// so a recycled box reports for the current contact; the contains checks make that
			// report a no-op when the state already matches selectedIds.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton btn, boolean checked) {
							if (checked) {
								if (!selectedIds.contains(contact.getId())) {
									selectedIds.add(contact
											.getId());
									selectedNames.put(
											contact.getId(), contact.getSortKey());
								}
							} else {
								if (selectedIds.contains(contact.getId())) {
									selectedIds.remove(contact
											.getId());
									selectedNames.remove(contact.getId());
								}

							}
						// Compares against allItems, so ticking every filtered row ticks the
						// select-all box only if the filter shows the whole list.
						if(selectedIds.size() != allItems.size()){
							if (getSelectAllBox(BalbalehTagActivity.this).isChecked()) {
								selectionChanged = true;
								
								getSelectAllBox(BalbalehTagActivity.this).setChecked(false);
								
						   }
						}else if (selectedIds.size() == allItems.size()){
								if(updatingSelectAll == false){
									getSelectAllBox(BalbalehTagActivity.this).setChecked(true);
									selectionChanged = true;	
							}
							
						}

						}
					});

			holder.nameView.setText(contact.getDisplayName(false));

			if (!TextUtils.isEmpty(contact.getNumber())) {
				// For a comma-separated value, exactly two parts shows the second part and any
				// other count shows the first; a leading "00" becomes "+", e.g. "a,0049123"
				// displays "+49123".
				String numbers[] = contact.getNumber().split(",");
				String number = "";
				if (numbers.length == 2) {
					if (numbers[1].startsWith("00")) {
						numbers[1] = numbers[1].replaceFirst("00", "+");
					}
					number = numbers[1];
				} else {
					if (numbers[0].startsWith("00")) {
						numbers[0] = numbers[0].replaceFirst("00", "+");
					}
					number = numbers[0];
				}
				
				holder.phoneView.setText(number);
			}				

			
			// Avatar URL is built from the application's primary domain, with the contact's id as
			// REQUESTED and the user's account id as CLIENT_ID; the thumbKey appended as "t"
			// changes the URL whenever that value changes.
			String avatarUrl = this.avatarBaseUrl
					+ "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="
					+ contact.getId() + "&CLIENT_ID=" + accountId;
			if(contact.isFavorite()){
				avatarUrl = avatarUrl+"&IS_GROUP=T"+"&t="+contact.thumbKey;
				ImageLoaderHolder.getInstance().load(avatarUrl).transform(BalbaleMainActivity.avatarTransformation).placeholder(R.drawable.avatar_group).error(R.drawable.avatar_group).into(holder.avatarView);
			}else{
				avatarUrl = avatarUrl+"&t="+contact.thumbKey;
				ImageLoaderHolder.getInstance().load(avatarUrl).transform(BalbaleMainActivity.avatarTransformation).placeholder(R.drawable.contact).error(R.drawable.contact).into(holder.avatarView);
			}
			
			// Restores the tick from selectedIds, because recycled rows carry the previous
			// contact's checkbox state.
			holder.checkBox.setChecked(selectedIds
					.contains(contact.getId()));
					return view;
		}
	}

	/**
	 * Caches a row's child views in the view's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public CheckBox checkBox;
		public TextView phoneView;
		public CirculImageView avatarView;
		public TextView nameView;
	}
	}
