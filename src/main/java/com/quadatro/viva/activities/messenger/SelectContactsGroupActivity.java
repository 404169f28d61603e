/*
 * Lets the user pick contacts from the local accounts store in one of three modes, then either
 * returns the choice to the caller or creates a conference group. onCreate reads the intent
 * extras, preselects any passed ids, builds the list with buildContactQuery, and wires up the
 * select-all row and the recipient strip. Row checkboxes in ContactsAdapter record picks in
 * selectedIds, or in the selectedContacts map in broadcast mode, and updateSelectedRecipients
 * mirrors that map into the strip. The Done item either returns the ids or, for group type 4, runs
 * createConferenceGroup on a worker thread and continues in onGroupCreated on the UI thread; the
 * Send item returns the broadcast selection.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ContentValues;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.android.widget.RowLayout;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.objects.ContactInfo2;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class SelectContactsGroupActivity extends BaseActivity {
	
	private Context context;
	private ListView list;
	private ProgressDialog progressDialog;

	/**
	 * The cursor reads in buildContactQuery use these positions, so reordering this array changes
	 * which column feeds each ContactInfo2 field.
	 */
	private static final String[] contactColumns = {
		"identifier",// 0
		"display_name",// 1
		"_id",// 2
		"account_name",// 3
		"personal_message",// 4
		"presence",// 5
		"time_stamp",// 6
		"isgroup", // 7
		"lookup_key"     // 8
	};
	
	/**
	 * Signed-in user's id from UserSession; every query built here excludes it, and it is stamped
	 * on the new group row and its messages.
	 */
	private long quadatroId;
	
	/**
	 * Broadcast-mode selection, mapping contact id to "T" when the row is a group and "F"
	 * otherwise; it is returned whole as the "map" extra on Send and is the only source of the
	 * recipient strip.
	 */
	private HashMap<Long, String> selectedContacts = new HashMap<Long, String>();
	/**
	 * Names used in the "has joined" messages, keyed by id; filled for the first preselected
	 * contact in onCreate and for every row bound while in group mode.
	 */
	private HashMap<Long, String> selectedNames = new HashMap<Long, String>();
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	
			// Filtering runs asynchronously; publishResults later swaps the adapter's visible
			// list.
			contactsAdapter.getFilter().filter(sequence);
	
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	private EditText searchEdit;
	private ContactsAdapter contactsAdapter;
	private RowLayout shareLayout;
	private RelativeLayout selectAllLayout;
	private CheckBox selectAllCheckBox;
	/**
	 * Selection for the non-broadcast modes, holding Long ids without duplicates; seeded from the
	 * intent's id0..idN extras.
	 */
	private ArrayList selectedIds;
	/**
	 * Lookup from id to loaded contact, rebuilt by buildContactQuery and used to turn selected ids
	 * back into ContactInfo2 items for the strip.
	 */
	private HashMap<Long,ContactInfo2> contactsById= new HashMap<Long,ContactInfo2>();
	private RecyclerView recipientsView;
	private com.quadatro.viva.activities.messenger.ContactsAdapter recipientsAdapter;
	
	/**
	 * When 1, the intent's ids are not preselected, although buildContactQuery still hides them
	 * from the list.
	 */
	private int profileInvite = 0;
	
	private int groupType = 0; 
	private long firstSelectedId;
	
	private boolean broadcast = false;
	private boolean programedChat = false;
	private boolean isGroupMode = false;

	/**
	 * Holders passed to createConferenceGroup and insertMessage; onGroupCreated reads the new
	 * group's id and name suffix from groupIdCounter after the worker thread has filled it.
	 */
	private NumericStringValue groupIdCounter = new NumericStringValue();
	private NumericStringValue chatSession = new NumericStringValue();
	
	/**
	 * Written by the worker thread before it posts onGroupCreated, which then reads it on the UI
	 * thread together with lastError.
	 */
	private boolean groupCreated; 
	private ParsedResult lastError = new ParsedResult();
	
	private SimpleDateFormat dateFormat;
	
	/**
	 * Finishes group creation on the UI thread. On success it stores the group as an account row
	 * with isgroup "T" and group_type 4, posts a creation message, links each selected id in the
	 * group-contacts provider with a join message, and opens GroupsActivity for the new id. On
	 * failure it shows lastError's detail in a dialog.
	 */
	private Runnable onGroupCreated = new Runnable() {
		
		@Override
		public void run() {
			
			// Dismissed first so the progress dialog closes in both outcomes.
			progressDialog.dismiss();
			
			if(groupCreated)
			{
				ContentValues values = new ContentValues();
				values.put("_id", groupIdCounter.getNumber());
				// The name is the conference label with groupIdCounter's string value appended;
				// the same text is reused in the creation message below.
				values.put("display_name",getString(R.string.messenger_conference)+groupIdCounter.getValue());
				values.put("isgroup", "T");
				values.put("synced","T");
				values.put("raw_contact_id", -1);
				values.put("group_type", 4);
				values.put("quadatro_id", quadatroId);
				ChatRepository.insertAccount(SelectContactsGroupActivity.this, values);
				
				String text = getString(R.string.messenger_createdat, getString(R.string.messenger_conference)+groupIdCounter.getValue(), dateFormat.format(new Date()));
				Message2 message = new Message2(groupIdCounter.getNumber(), 1, 27, text, new Date(), 5, 0, null, 0, 0, quadatroId, "");
				
				VivaAppManager.getInstance(SelectContactsGroupActivity.this).insertMessage(message, chatSession);
				
				// One membership row and one join message per selected id, the first preselected
				// contact included; names come from selectedNames.
				for (int i = 0; i < selectedIds.size(); i++) {
					ContentValues gc = new ContentValues();
					gc.put("_id", groupIdCounter.getNumber());
					gc.put("account_id", (Long)selectedIds.get(i));
					getContentResolver().insert(GroupContactsContentProvider.contentUri,gc);
					
					text = getString(R.string.hasjoined, selectedNames.get(selectedIds.get(i)));
					message = new Message2(groupIdCounter.getNumber(), 1, 100, text, new Date(), 4, 0, null, 0, 0, quadatroId, "");
					
					VivaAppManager.getInstance(SelectContactsGroupActivity.this).insertMessage(message, chatSession);
				}
				
				Intent intent = new Intent(SelectContactsGroupActivity.this, GroupsActivity.class);
				intent.putExtra("account_id", groupIdCounter.getNumber());
				startActivity(intent);
				// finish keeps back navigation from the group screen from returning to this
				// picker.
				finish();
			}
			else
			{
				String errorText = getString(R.string.error)+" !\n"+lastError.getDetail();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectContactsGroupActivity.this);
				builder.setTitle(R.string.error);
				builder.setMessage(errorText);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
			
		}
		
	};
	
	/**
	 * Rebuilds the strip from selectedContacts in the map's key order, resolving each id through
	 * contactsById. That map is filled only on broadcast paths, so in the other modes the strip
	 * receives an empty list.
	 */
	private void updateSelectedRecipients() {
		ArrayList<Long> keys = new ArrayList<>(selectedContacts.keySet());
		
		ArrayList<ContactInfo2> recipients = new ArrayList<>();
		
		for(Long key : keys)
		{
			ContactInfo2 contact = contactsById.get(key);
			recipients.add(contact);
		}
		
		recipientsAdapter.setItems(recipients);

	}

	/**
	 * Builds a SQL selection for the current mode, queries the accounts store with contactColumns,
	 * maps each row to a ContactInfo2, refills contactsById and returns the list sorted.
	 */
	private ArrayList buildContactQuery()
	{
		StringBuilder selector = new StringBuilder();
		int idCounter = getIntent().getIntExtra("IDCOUNT", 0);
		
		// When the caller passed ids, only non-group contacts outside those ids are shown.
		// Example: IDCOUNT 2 with id0 = 15 and id1 = 22 gives "_id NOT IN ( 0 , 4, 15 , 22 )",
		// because the separator is added only between ids.
		if(idCounter > 0)
		{
			selector.append("isgroup");
			selector.append(" != 'T' AND ");
			
			selector.append("_id");
			selector.append(" NOT IN ( 0 , 4, ");
			
			for (int i = 0; i < idCounter; i++) {
				selector.append(getIntent().getLongExtra("id"+i, 0));
				if(i+1 < idCounter)
				selector.append(" , ");
			}
			selector.append(" ) AND ");
			
			
			// raw_contact_id must be above 0 here, while the other two branches also accept 0
			// through "> -1".
			selector.append("raw_contact_id");
			selector.append(" > 0 AND ");
			selector.append("profile_type");
			selector.append(" = 1 AND ");
			selector.append("relation_status");
			selector.append(" = ");
			selector.append(0);
			selector.append(" AND ");
			
			selector.append("_id");
			selector.append(" != ");
			selector.append(quadatroId);
			
		}
		else 
			if(broadcast)
			{
				// SQL evaluates AND before OR, so this selection means all the contact conditions
				// OR isgroup = 'T'. Every group row is listed regardless of its ids, alongside the
				// matching contacts.
				selector.append("_id");
				selector.append(" >  0 AND ");
				
				selector.append("raw_contact_id");
				selector.append(" > -1 AND ");
				selector.append("profile_type");
				selector.append(" = 1 AND ");
				selector.append("relation_status");
				selector.append(" = ");
				selector.append(0);
				selector.append(" AND ");
				
				selector.append("_id");
				selector.append(" != ");
				selector.append(quadatroId);
				
				selector.append(" OR ");
				selector.append("isgroup");
				selector.append(" = 'T' ");
				
			}
			else {
				
				// Default mode uses the same contact conditions as broadcast but excludes group
				// rows.
				selector.append("_id");
				selector.append(" >  0  AND ");
				
				
				selector.append("raw_contact_id");
				selector.append(" > -1 AND ");
				selector.append("profile_type");
				selector.append(" = 1 AND ");
				selector.append("relation_status");
				selector.append(" = ");
				selector.append(0);
				selector.append(" AND ");
				
				selector.append("_id");
				selector.append(" != ");
				selector.append(quadatroId);
				selector.append(" AND ");
				selector.append("isgroup");
				selector.append(" != 'T' ");
				
			}

		Cursor contactsCursor = ChatRepository.queryAccounts(SelectContactsGroupActivity.this, contactColumns, selector.toString(), null, null);
		
		ArrayList contacts = new ArrayList();
		contactsById = new HashMap<Long, ContactInfo2>();
		// Reads use the fixed indices of contactColumns. setFavorite receives whether isgroup is
		// "T", so isFavorite marks group rows throughout this class, and thumbKey carries
		// time_stamp.
		while (contactsCursor.moveToNext()) {
			
			ContactInfo2 pc = new ContactInfo2();
			String key = contactsCursor.getString(8);
			pc.setSourceKey(key);
			String number = contactsCursor.getString(0);
			pc.setNumber(number);
			pc.setId(contactsCursor.getLong(2));
			pc.setSortKey(contactsCursor.getString(3));
			pc.setAlias(contactsCursor.getString(4));
			
			String name = contactsCursor.getString(1);
			// The stored display_name may be replaced by resolveDisplayName, based on the id,
			// lookup key and identifier.
			name = ContactSyncUtils.resolveDisplayName(this, pc.getId(),name, key, number);
			
			pc.setName(name);
			pc.setStatus(contactsCursor.getInt(5));
			pc.thumbKey = contactsCursor.getString(6);
			pc.setFavorite(TextUtils.equals(contactsCursor.getString(7), "T"));
			
			contacts.add(pc);
			
			contactsById.put(pc.getId(), pc);
		}
		
		contactsCursor.close();
		
		// ContactInfo2 itself serves as the comparator, and the section index in ContactsAdapter
		// depends on this order.
		Collections.sort(contacts, new ContactInfo2());
		
		return contacts;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regular_list);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_select);
		
		context = this;
		
		// Must be set before buildContactQuery runs below, since every selection excludes this id.
		quadatroId = UserSession.getQuadatroId(this);
		
		selectedIds = new ArrayList();
		broadcast = getIntent().getBooleanExtra("Broadcast", false);
		programedChat = getIntent().getBooleanExtra("ProgramedChat", false);
		profileInvite = getIntent().getIntExtra("ProfileInvite", 0);
		int idCount = getIntent().getIntExtra("IDCOUNT", 0);
		
		groupType = getIntent().getIntExtra("GROUPTYPE", 0);
		
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		
		this.recipientsView = findViewById(R.id.rvRecipients);
		this.recipientsAdapter = new com.quadatro.viva.activities.messenger.ContactsAdapter(this);
		this.recipientsView.setAdapter(recipientsAdapter);
		
		this.shareLayout = (RowLayout) findViewById(R.id.rwlContactsShareLayout);
		
		selectAllLayout = (RelativeLayout) findViewById(R.id.ly_selectAll);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select);
		
		// group type 4 is a conference
		if(groupType == 4){
			isGroupMode = true;
		}
		
		// Duplicate and 0 ids are skipped; Long boxing makes contains compare by value.
		if(idCount > 0 && profileInvite != 1){
			for (int i = 0; i < idCount; i++) {
				long id = getIntent().getLongExtra("id"+i, 0);
				if(!selectedIds.contains(id) && id != 0)
					selectedIds.add(id);
			}
		}
		
		// Requires at least one preselected id. The first one becomes the conference's fixed
		// initial member, and its row is disabled in getView.
		if(isGroupMode){
			firstSelectedId = (Long) selectedIds.get(0);
			ContactInfo2 c = ContactSyncUtils.loadContact(this, firstSelectedId);
			selectedNames.put(firstSelectedId,  c.getDisplayName(false));
		}
		
		// The select-all row and member header appear only in broadcast mode; as a GONE view, the
		// select-all row takes no clicks otherwise.
		if(broadcast) {
			selectAllLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ly_selectMembers).setVisibility(View.VISIBLE);
			} else {
			selectAllLayout.setVisibility(View.GONE);
			}
		// Toggles between an empty map and every contact of the full list, not only the filtered
		// rows, storing "T" or "F" from each group flag. It then refreshes the rows and the strip.
		selectAllLayout.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if(selectAllCheckBox.isChecked()) {
							selectedContacts = new HashMap<Long, String>();
							contactsAdapter.notifyDataSetChanged();
							selectAllCheckBox.setChecked(false);
						} else {
							selectedContacts = new HashMap<Long, String>();
							for (ContactInfo2 s : contactsAdapter.getAllContacts()) {
								selectedContacts.put(s.getId(), (s.isFavorite())?"T":"F");
							}
							
							contactsAdapter.notifyDataSetChanged();
							selectAllCheckBox.setChecked(true);
						}
						updateSelectedRecipients();
					}
				});
		
		list = (ListView) findViewById(R.id.list);
		
		// The adapter receives the sorted list, which its section index depends on.
		contactsAdapter = new ContactsAdapter(R.layout.select_contact_row, buildContactQuery());
		
		list.setAdapter(contactsAdapter);
		
		// Rows handle their own clicks in getView, so the list itself is kept from taking focus.
		list.setItemsCanFocus(false);
		list.setFocusable(false);
		list.setFocusableInTouchMode(false);

		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Tapping a recipient removes it from selectedContacts and the strip, redraws the list so
		// its checkbox clears, and unchecks select-all because not everything is selected any
		// more.
		recipientsAdapter.setItemListener(new RowClickListener() {
			
			@Override
			public void onRowClick(View v, int position) {
				
				ContactInfo2 contact = recipientsAdapter.getItem(position);
				
				selectedContacts.remove(contact.getId());
				contactsAdapter.notifyDataSetChanged();
				recipientsAdapter.removeItem(position);
				
				selectAllCheckBox.setChecked(false);
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 1, 2 and 3 are the cases handled in onOptionsItemSelected: search here, then
		// Done outside broadcast or Send in broadcast.
		MenuItem searchItem = menu.add(Menu.NONE, 1, 0, R.string.menu_searsh).setIcon(R.drawable.ic_action_search_dark);
		MenuItemCompat.setActionView(searchItem, R.layout.collapsible_edittext);
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);

		if(broadcast) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 3, 2, R.string.menu_send).setIcon(R.drawable.ic_navigation_accept_dark), MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, 1, R.string.menu_done).setIcon(R.drawable.ic_navigation_accept_dark), MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
					
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

		case 1:

			// The collapsible action view is the search EditText; its text drives searchWatcher
			// and so the adapter filter, and the keyboard is forced open for it.
			searchEdit = (EditText)MenuItemCompat.getActionView(item);

			searchEdit.addTextChangedListener(searchWatcher);
			searchEdit.requestFocus();
			((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			break;

		case 2:
			//Done menu item
			AppUtils.hideSoftKeyboard(list);
			
			// A conference needs at least two ids: the first preselected contact plus one more.
			// Creation runs off the UI thread behind a non-cancelable progress dialog, and
			// onGroupCreated continues on the UI thread.
			if(isGroupMode){
				if(selectedIds.size()<=1){
					Toast.makeText(SelectContactsGroupActivity.this, getString(R.string.messenger_selectcontacterror, 2), Toast.LENGTH_SHORT).show();
				}else{
					
					progressDialog = ProgressDialog.show(SelectContactsGroupActivity.this, null  , getString(R.string.processing), true, false);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							groupCreated = VivaAppManager.getInstance(SelectContactsGroupActivity.this).createConferenceGroup(0, selectedIds, groupIdCounter, lastError);
							
							runOnUiThread(onGroupCreated);
						}
					}).start();
				}
			}else{
				// Otherwise the result lists the ids in the same IDCOUNT/idN extra format this
				// activity reads; for example, two picks give IDCOUNT 2, id0 and id1.
				if(selectedIds.size() == 0)
					Toast.makeText(SelectContactsGroupActivity.this, getString(R.string.messenger_selectcontacterror, 1), Toast.LENGTH_SHORT).show();
				else
				{
					Intent intent = new Intent();
					intent.putExtra("IDCOUNT", selectedIds.size());
					for (int i = 0; i < selectedIds.size(); i++) {
						intent.putExtra("id"+i, (Serializable)(selectedIds.get(i)));
					}
					setResult(RESULT_OK, intent);
					
					finish();
					onBackPressed();
				}	
			}
			break;

		case 3:
			//Send menu item
			AppUtils.hideSoftKeyboard(list);

			// Scheduled chats need one recipient and other broadcasts need two. With select-all
			// checked, only the "ToAll" flag is returned instead of the map.
			if(programedChat && selectedContacts.size() == 0) {
				Toast.makeText(SelectContactsGroupActivity.this, getString(R.string.messenger_selectcontacterror, 1), Toast.LENGTH_SHORT).show();
				} else if(!programedChat && selectedContacts.size() <= 1) {
				Toast.makeText(SelectContactsGroupActivity.this, getString(R.string.messenger_selectcontacterror, 2), Toast.LENGTH_SHORT).show();
				} else {
				Intent intent = new Intent();
				
				if(selectAllCheckBox.isChecked()) 
					intent.putExtra("ToAll", true);
				else
					intent.putExtra("map", selectedContacts);
				setResult(RESULT_OK, intent);
				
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
	 * ArrayAdapter over the contact list whose rows carry selection checkboxes, with a name filter
	 * and a letter section index. visibleContacts is what the list shows, while allContacts stays
	 * the full list for filtering and select-all.
	 */
	public class ContactsAdapter extends ArrayAdapter<ContactInfo2> implements SectionIndexer
	{
		/**
		 * Sections and their positions are computed once in the constructor from the full list.
		 */
		private HashMap sectionPositions;
		private CharSequence alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private String[] sections = new String[0];
		private ArrayList allContacts;
		private ArrayList visibleContacts;
		private LayoutInflater inflater;
		private Filter filter;

		private long clientId;
		private String baseUrl;

		public ContactsAdapter(int resourceId, ArrayList objects) {
			super(SelectContactsGroupActivity.this, resourceId, objects);
			
			this.allContacts = objects;
			this.visibleContacts = allContacts;
			this.inflater = getLayoutInflater();
			
			this.sectionPositions = new HashMap();
			int i=0;
			// Walking from the end down makes the last put for each letter its lowest position, so
			// each section maps to its first row. Example: Anna, Ben, Bob gives A→0 and B→1; names
			// starting with a digit share "#".
			for(i=visibleContacts.size()-1;i>=0;i--)
			{
				ContactInfo2 row = (ContactInfo2) visibleContacts.get(i);
				String userName = row.getDisplayName(false).substring(0, 1).toUpperCase(Locale.US);
				char firstChar = userName.charAt(0);
				if(Character.isDigit(firstChar))
					userName = "#";
				
				sectionPositions.put(userName, i);
			}
			Iterator<String> iterator = sectionPositions.keySet().iterator();
			ArrayList<String> sortedSections = new ArrayList<String>();
			while(iterator.hasNext()){
				sortedSections.add(iterator.next());
			}
			// A plain string sort puts "#" before the letters.
			Collections.sort(sortedSections);
			sections = new String[sortedSections.size()];
			sortedSections.toArray(sections);
			
			// clientId and baseUrl feed the avatar URL built in getView.
			clientId = UserSession.getQuadatroId(SelectContactsGroupActivity.this);
			
			QuadatroApplication application = (QuadatroApplication) getApplicationContext();
			baseUrl = application.getPrimaryDomain();
		}
		
		@Override
		public ContactInfo2 getItem(int index) {
			return (ContactInfo2) visibleContacts.get(index);
		}

		@Override
		public int getCount() {
			return visibleContacts.size();
		}

		@Override
		public Filter getFilter() {

			if (filter == null) {
				filter = new ContactFilter();
			}

			return filter;
		}

		/**
		 * A section index past the end falls back to the first section's position.
		 */
		public int getPositionForSection(int section) {
			if(section < sections.length)
				return (Integer) this.sectionPositions.get(sections[section]);
			return (Integer) this.sectionPositions.get(sections[0]);
		}
		
		/**
		 * Returns the last section whose start is at or before position. Example: with A at 0 and
		 * B at 1, position 2 exceeds neither start, so the loop ends and returns 1.
		 */
		public int getSectionForPosition(int position) {
			int lastSection = 0;
			for(int i=0;i<sections.length;i++){
				if(getPositionForSection(i)>position && lastSection<=position)
					return lastSection;
				lastSection = i;
			}
			return lastSection;
		}
		public Object[] getSections() {
			return sections;
		}
		
		private class ContactFilter extends Filter
		{
			/**
			 * Runs on the Filter's worker thread. An empty constraint restores the full list;
			 * otherwise it keeps contacts whose display name contains the lowercased text, so "an"
			 * matches Anna and Joanne.
			 */
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String text = constraint.toString().toLowerCase();
				if (text == null || text.length() == 0) {
					synchronized (this) {
						results.values = getAllContacts();
						results.count = getAllContacts().size();
					}
				}
				else {
					ArrayList filteredItems = new ArrayList();
					ArrayList listToFilter = new ArrayList();
					synchronized (this) {
						listToFilter.addAll(getAllContacts());
					}

					int count = listToFilter.size();
					for (int i = 0; i < count; i++) {
						ContactInfo2 contact = (ContactInfo2) listToFilter.get(i);

						if (contact.getDisplayName(false).toLowerCase().contains(text)) {
							filteredItems.add(contact);
						}

					}

					results.values = filteredItems;
					results.count = filteredItems.size();
				}

				return results;
			}

			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Runs on the UI thread; replacing visibleContacts changes what getCount, getItem
				// and getView use.
				visibleContacts = (ArrayList) results.values;
				notifyDataSetChanged();
				
			}
		}
		

		ArrayList<ContactInfo2> getAllContacts()
		{
			return allContacts;
		}
		
		/**
		 * Binds a row, reusing its ContactViewHolder, and attaches fresh listeners on each bind so
		 * the row acts on the contact it now shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			final ContactInfo2 contact = (ContactInfo2) visibleContacts.get(position);
			final ContactViewHolder rowHolder;

			if (convertView == null) {
				rowHolder = new ContactViewHolder();
				convertView = inflater.inflate(R.layout.select_contact_row, null);
				rowHolder.nameView = (TextView) convertView.findViewById(R.id.displayname);
				rowHolder.numberView = (TextView) convertView.findViewById(R.id.mobile);
				rowHolder.avatarView = (CirculImageView) convertView.findViewById(R.id.image);
				rowHolder.selectBox = (CheckBox) convertView.findViewById(R.id.contact_select);
				rowHolder.selectBox.setVisibility(View.VISIBLE);
				convertView.setTag(rowHolder);
			} else {
				rowHolder = (ContactViewHolder) convertView.getTag();
			}
			
			convertView.setClickable(true);
			convertView.setFocusable(true);
			// Tapping anywhere on the row flips the checkbox, which drives the listener below.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rowHolder.selectBox.setChecked(!rowHolder.selectBox.isChecked());
				}
			});

			// Checking adds the contact to the mode's selection (the map with its group flag in
			// broadcast, selectedIds otherwise) and switches the drawable; unchecking removes it.
			// In broadcast, select-all follows whether the map's size equals the full list's size.
			rowHolder.selectBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					
					if(isChecked) {
						
						arg0.setButtonDrawable(getResources().getDrawable(R.drawable.rounded_primary));
						
						if(broadcast)
						{
							if(!selectedContacts.containsKey(contact.getId()))
							{
								if(contact.isFavorite())
								selectedContacts.put(contact.getId(), "T");
								else
								selectedContacts.put(contact.getId(), "F");
							}
						}
						else
						{
							if (!selectedIds.contains(contact.getId()))
								selectedIds.add(contact.getId());
						}
						
						if(broadcast)
						{
							if(selectedContacts.size() == getAllContacts().size()) {
								selectAllCheckBox.setChecked(true);
								}
						}
					} else {

						arg0.setButtonDrawable(getResources().getDrawable(R.drawable.round_white));
						
						if(broadcast)
						{
							if(selectedContacts.containsKey(contact.getId()))
								selectedContacts.remove(contact.getId());
						}else
						{
							if (selectedIds.contains(contact.getId()))
								selectedIds.remove(contact.getId());
						}
						
						
						if(broadcast)
						{
							if(selectedContacts.size() != getAllContacts().size()) {
							selectAllCheckBox.setChecked(false);
							}
						}
					}
					
					updateSelectedRecipients();
					
				}
			});
			
			rowHolder.nameView.setText(contact.getDisplayName(false));
			
			// identifier may hold comma-separated parts: with exactly two, the second is shown,
			// otherwise the first. A leading "00" becomes "+", so "x,0044123" shows "+44123".
			String number = contact.getNumber();
			if(!TextUtils.isEmpty(number)){
				String numbers[] = number.split(",");
				String mobile = "";
				
				if(numbers.length == 2){
					mobile = numbers[1];
					if(mobile.startsWith("00"))
						 mobile = mobile.replaceFirst("00", "+");
				}else{
					mobile = numbers[0];
					if(mobile.startsWith("00"))
						 mobile = mobile.replaceFirst("00", "+");
				}
				
				rowHolder.numberView.setText(mobile);
			}
			
			// In group mode the first preselected contact's row is disabled, and each bound row's
			// name is recorded for the join messages.
			if(isGroupMode){
				if(contact.getId() == firstSelectedId){
					convertView.setEnabled(false);
				}
				
				selectedNames.put(contact.getId(), contact.getDisplayName(false));
			}
			
			// The avatar URL carries the contact id and client id. Group rows add IS_GROUP=T and
			// use the group placeholder, and t carries thumbKey so the URL changes when it does.
			String url = baseUrl+"/?USERNAME=SERVICE_USER&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="+contact.getId()+"&CLIENT_ID="+clientId;
			
			if (contact.isFavorite()) {
				url+="&IS_GROUP=T"+"&t="+contact.thumbKey;
				ImageLoaderHolder.getInstance().load(url)
				.placeholder(R.drawable.avatar_group)
				.error(R.drawable.avatar_group)
				.into(rowHolder.avatarView);
			}
			else {
				url+="&t="+contact.thumbKey;
				ImageLoaderHolder.getInstance().load(url)
				.placeholder(R.drawable.contact)
				.error(R.drawable.contact)
				.into(rowHolder.avatarView);
			}
			
			// The listener was replaced above before these calls, so a change fired while binding
			// a reused row acts on this contact, whose selection already matches, rather than on
			// the contact the row showed before.
			if(broadcast)
			{
				if(selectedContacts.containsKey(contact.getId()))
					rowHolder.selectBox.setChecked(true);
					else
					rowHolder.selectBox.setChecked(false);
			}
			else
			{
				if (selectedIds.contains(contact.getId()))
					rowHolder.selectBox.setChecked(true);
					else 
					rowHolder.selectBox.setChecked(false);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Row view cache, stored as the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ContactViewHolder 
	{
		TextView nameView;
		TextView numberView;
		CirculImageView avatarView;
		CheckBox selectBox;
	}

}
