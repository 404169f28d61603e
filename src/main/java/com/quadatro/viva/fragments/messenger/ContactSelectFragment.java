/*
 * Lets the user pick contacts, or in group mode a single group chat, from the accounts content
 * provider and returns the choice to the hosting activity. onViewCreated reads the arguments,
 * wires the list, the recipients strip and the select-all row, then starts a loader; bindContacts
 * turns the loader's cursor into sorted ContactInfo2 objects handed to ContactAdapter. The
 * selection lives in selectedContacts and is shared by the row checkbox listeners, the select-all
 * handler, the strip's row listener and the send menu item, while buildRecipients mirrors it into
 * the strip. Typed text arrives through onText and narrows the list via the adapter's filter.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.ActionCallback;
import app.base.BaseFragment;
import app.image.ImageLoaderHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.ContactsAdapter;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import androidx.loader.app.LoaderManager;

/**
 * Raw LoaderCallbacks, so onLoadFinished receives the data as Object and casts it to Cursor
 * itself.
 */
public class ContactSelectFragment extends BaseFragment implements ActionCallback, LoaderManager.LoaderCallbacks
{		
	public ListView listView;		
	public ContactAdapter adapter;
	/**
	 * Column order is fixed because bindContacts reads by index: 0 number, 1 name, 2 id, 3 thumb
	 * key, 4 group flag.
	 */
	public static final String[] PROJECTION = {"identifier",
		"display_name",
		"_id",
		"time_stamp",
		"isgroup"};
	
	/**
	 * Maps a contact id to "T" for a group or "F" otherwise; insertion order is pick order, which
	 * the strip shows and the send extra carries.
	 */
	public LinkedHashMap<Long,String> selectedContacts = new LinkedHashMap<>();
	public RecyclerView recipientsView;
	public ContactsAdapter recipientsAdapter;
	/**
	 * Filled by bindContacts so buildRecipients can turn selected ids back into contacts.
	 */
	public HashMap<Long, ContactInfo2> contactsById = new HashMap<Long, ContactInfo2>();
	public Context context;
	public ArrayList<ContactInfo2> contacts;
	public ArrayList contactList;
	public long userId;
	public boolean isProgramedChat = false;
	public boolean isGroup = false;
	public RelativeLayout selectAllLayout;
	/**
	 * Its checked state decides whether sending returns the "ToAll" flag instead of the id map.
	 */
	public CheckBox selectAllCheckBox;
	
	/**
	 * Rebuilds the recipients strip from the selection in pick order. A selected id with no loaded
	 * contact is skipped.
	 */
	private void buildRecipients()
	{
		ArrayList<Long> idList = new ArrayList<>(selectedContacts.keySet());
		ContactInfo2 contact = null;
		ArrayList<ContactInfo2> recipientsList = new ArrayList<ContactInfo2>();
		
		// For example, picking id 7 and then id 3 gives a strip showing contact 7 first, then
		// contact 3.
		for (long id : idList)
		{
			contact = contactsById.get(id);
			if (contact != null)
				recipientsList.add(contact);
		}
		recipientsAdapter.setItems(recipientsList);
	}
	
	/**
	 * Runs when the loader delivers a cursor and closes it on both paths. Once both lists hold
	 * data, later deliveries are ignored, so the first non-empty load is kept for the fragment's
	 * life.
	 */
	public void bindContacts(Loader loader, Cursor cursor)
	{
		//if the contacts are already loaded, close the cursor and return
		if (contacts != null && contacts.size() > 0 && contactsById != null && contactsById.size() > 0)	
		{
			// Clean up the cursor.
			cursor.close();
			return;
		}
		contactsById = new HashMap<Long, ContactInfo2>();
		contacts = new ArrayList<ContactInfo2>();
	    
		while(cursor.moveToNext()) 
		{
			// The identifier column becomes the number, display_name the name, _id the id and
			// time_stamp the thumbnail key used in image URLs.
			ContactInfo2 contact = new ContactInfo2();
			contact.setNumber(cursor.getString(0));
			contact.setId(cursor.getLong(2));
			contact.setName(cursor.getString(1));
			contact.thumbKey = cursor.getString(3);
			
			String isGroup = cursor.getString(4);
			// The group flag is stored as the contact's favorite flag; isFavorite is read
			// throughout as "this row is a group".
			contact.setFavorite(TextUtils.equals(isGroup, "T"));
			
			contacts.add(contact);
			contactsById.put(contact.getId(), contact);
		}
		
		// Clean up the cursor.
		cursor.close();
		
		// Now sort!
	  	Collections.sort(contacts, new ContactInfo2());
		// The sort above uses a ContactInfo2 instance as its comparator. updateContacts ignores an
		// empty list, so a query with no rows leaves the adapter empty.
		adapter.updateContacts(contacts);
	}
	
	public void clearSelection()
	{
		selectedContacts.clear();
		// Rows rebind and uncheck; the recipients strip is not rebuilt here.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 1 is the value onOptionsItemSelected switches on; order 2 places it in the
		// action bar, always shown.
		MenuItem sendMenu = menu.add(Menu.NONE, 1, 2, R.string.menu_send);
		sendMenu.setIcon(R.drawable.ic_navigation_accept_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 1:
				AppUtils.hideSoftKeyboard(listView);
				// At least one selection is required; otherwise a toast is built from a format
				// string with the argument 1.
				if (selectedContacts.size() >= 1)
				{
					Intent intent = new Intent();
					
					// With select-all checked only the flag is returned; otherwise the
					// LinkedHashMap goes out as a Serializable extra keyed "map".
					if(selectAllCheckBox.isChecked())
						intent.putExtra("ToAll", true);
					else
						intent.putExtra("map", selectedContacts);
					
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				else
				{
					String s = getString(R.string.messenger_selectcontacterror, 1);
					Toast.makeText(QuadatroApplication.getInstance(), s, Toast.LENGTH_SHORT).show();								
				}
				break;
		}
		
		// Reports every item as handled, including ids the switch does not match.
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Needed so onCreateOptionsMenu is called and the send item appears.
		setHasOptionsMenu(true);	
		View view = inflater.inflate(R.layout.regular_list, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		context = getActivity();
		userId = UserSession.getUserId(context);		
		
		contactList = new ArrayList();
		Bundle args = getArguments();
		// The fragment must be created with an arguments bundle, since args is dereferenced
		// without a null check.
		isProgramedChat = args.getBoolean("ProgramedChat", false);
		isGroup = args.getBoolean("isGroup", false);
		
		if(args.containsKey("jsonMap"))
		{
			String jsonMap = args.getString("jsonMap");
			// A "jsonMap" argument preselects ids; rows for those ids are then drawn checked once
			// the list binds.
			Map<Long, String> serverMap = (Map) AppUtils.fromJsonGeneric(jsonMap, LinkedHashMap.class, Long.class, String.class);
			selectedContacts.putAll(serverMap);
		}
		
		recipientsView = (RecyclerView) view.findViewById(R.id.rvRecipients);
		recipientsAdapter = new ContactsAdapter(context);
		recipientsView.setAdapter(recipientsAdapter);
		
		selectAllLayout = (RelativeLayout) view.findViewById(R.id.ly_selectAll);
		selectAllCheckBox = (CheckBox) view.findViewById(R.id.select);
		selectAllLayout.setVisibility(View.VISIBLE);
		
		if(!isGroup)
		{
			View selectMembers = view.findViewById(R.id.ly_selectMembers);
			selectMembers.setVisibility(View.VISIBLE);
			// Select-all is only wired outside group mode, where several contacts may be picked.
			selectAllLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(selectAllCheckBox.isChecked())
					{
						// Unchecking replaces the map with an empty one rather than clearing the
						// old instance.
						selectedContacts = new LinkedHashMap<>();
						adapter.notifyDataSetChanged();
						selectAllCheckBox.setChecked(false);
					}
					else
					{
						selectedContacts = new LinkedHashMap<>();
						// Iterates allContacts, not the filtered view, so with a filter showing 2
						// of 10 rows all 10 are selected.
						for(ContactInfo2 contact : adapter.allContacts)
						{
							selectedContacts.put(contact.getId(), contact.isFavorite() ? "T" : "F");
						}
						adapter.notifyDataSetChanged();
						selectAllCheckBox.setChecked(true);
					}
					buildRecipients();
				}
			});
		}
		else
		{
			// In group mode the checkbox is hidden and the text says only one group can be chosen.
			TextView title = (TextView) view.findViewById(R.id.tv_name);
			title.setText(R.string.menu_groupchats);
			TextView selectAllText = (TextView) view.findViewById(R.id.tv_selectall);
			selectAllText.setText(R.string.unable_to_select_multiple_group);
			selectAllText.setTextColor(getResources().getColor(R.color.profile_btn_red_text_color));
			selectAllCheckBox.setVisibility(View.GONE);
		}
		
		listView = (ListView) view.findViewById(R.id.list);		
		adapter = new ContactAdapter(R.layout.contact_share_row);		
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		
		
		// Tapping a strip entry deselects it: the list rebinds unchecked, the entry leaves the
		// strip and select-all is cleared.
		recipientsAdapter.setItemListener(new RowClickListener()
		{

			@Override
			public void onRowClick(View view, int position)
			{
				ContactInfo2 contact = recipientsAdapter.getItem(position);
				selectedContacts.remove(contact.getId());
				adapter.notifyDataSetChanged();
				recipientsAdapter.removeItem(position);
				selectAllCheckBox.setChecked(false);
			}

		});

		// Started last because bindContacts calls adapter.updateContacts, which needs the adapter
		// created above.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onText(CharSequence filterString)
	{		
		// Text from the ActionCallback host is passed to the adapter's filter, which replaces the
		// visible rows.
		adapter.getFilter().filter(filterString);
	}	
	
	@Override
	public void onIntent(Intent intent) {}
	
	@Override
	public void onAction() {}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		StringBuilder selection = new StringBuilder();
		if(isGroup)
		{
			// Group mode loads only rows flagged 'T' with a positive _id; otherwise
			// ContactSyncUtils supplies the contact selection.
			selection.append("isgroup" + " = 'T' AND " + "_id" + " > 0");
		}
		else
		{
			selection.append(ContactSyncUtils.buildValidContactsSelection());
		}
		Loader loader = new CursorLoader(getActivity(), AccountsContentProvider.CONTENT_URI, PROJECTION, selection.toString(), null, null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		bindContacts(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {}
	
	/**
	 * The ArrayAdapter's own list stays empty; getItem, getCount and getView read visibleContacts,
	 * which is allContacts or a filtered copy of it.
	 */
	public class ContactAdapter extends ArrayAdapter<ContactInfo2>
	{		
		public Filter filter;
		public ArrayList<ContactInfo2> allContacts = new ArrayList<>();
		public ArrayList<ContactInfo2> visibleContacts = new ArrayList<>();
		public LayoutInflater inflater;
		public long clientId;
		public String serverUrl;
		
		public ContactAdapter(int resourceId)
		{
			super(context, resourceId, new ArrayList<ContactInfo2>());
			inflater = getLayoutInflater();
			
			clientId = UserSession.getUserId(context);
			QuadatroApplication app = (QuadatroApplication) context.getApplicationContext();
			serverUrl = app.getPrimaryDomain();
		}	

		@Override
		public ContactInfo2 getItem(int position)
		{
			return visibleContacts.get(position);
		}
		
		/**
		 * Both fields point at the same list after this call; null or empty input keeps the
		 * previous contents.
		 */
		public void updateContacts(ArrayList list)
		{
			if(list != null && list.size() > 0)
			{
				allContacts = list;
				visibleContacts = list;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount()
		{
			return visibleContacts.size();
		}

		@Override
		public Filter getFilter()
		{
			// Created lazily once and reused for every filter request.
			if (filter == null)
				filter = new ContactFilter();
			
			return filter;
		}
		
		public class ContactFilter extends Filter
		{
			@Override
			public FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				String filterString = constraint.toString().toLowerCase();
				
				if (filterString != null && filterString.length() != 0)
				{
					final ArrayList<ContactInfo2> filterList = new ArrayList<ContactInfo2>();				
					final ArrayList<ContactInfo2> items = new ArrayList<ContactInfo2>();
					
					// Copies a snapshot of allContacts so the loop does not iterate the live list;
					// the lock is on this filter object.
					synchronized (this)
					{
						items.addAll(allContacts);
					}

					String filterValue = null;
					int count = items.size();

					for (int i = 0; i < count; i++)
					{
						ContactInfo2 contact = items.get(i);
						
						filterValue = contact.getDisplayName(false).toLowerCase();
						if (filterValue.startsWith(filterString))
							filterList.add(contact);
					}

					results.values = filterList;
					results.count = filterList.size();
				}
				else
				{
					synchronized (this)
					{
						// An empty constraint restores the full list itself, not a copy.
						results.values = allContacts;
						results.count = allContacts.size();
					}
				}
				
				return results;
			}

			@Override
			public void publishResults(CharSequence filterString, FilterResults results)
			{
				visibleContacts = (ArrayList) results.values;
				notifyDataSetChanged();
			}
		}		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ContactInfo2 contact = visibleContacts.get(position);			
			
			ContactViewHolder holder;
			View row;
			// A new row gets a holder stored in its tag; a recycled row reuses the holder's views.
			if(convertView == null)
			{
				holder = new ContactViewHolder();
				row = inflater.inflate(R.layout.select_contact_row, null);
				holder.displayNameView = (TextView) row.findViewById(R.id.displayname);
				holder.mobileView = (TextView) row.findViewById(R.id.mobile);		
				holder.imageView = (CirculImageView) row.findViewById(R.id.image);
				holder.selectCheckBox = (CheckBox) row.findViewById(R.id.contact_select);
				holder.selectCheckBox.setVisibility(View.VISIBLE);
				row.setTag(holder);
			}
			else
			{
				row = convertView;
				holder = (ContactViewHolder) row.getTag();
			}			
			row.setClickable(true);
			row.setFocusable(true);
			
			final ContactViewHolder finalHolder = holder;
			row.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View view)
				{
					// Group mode clears every selection before toggling, keeping at most one;
					// tapping the already-selected group leaves nothing selected.
					if(isGroup)
						selectedContacts.clear();
					
					CheckBox cb = finalHolder.selectCheckBox;
					// Toggling the checkbox fires the listener below, which updates the selection;
					// the checkbox itself is made unclickable so all taps come through the row.
					cb.setChecked(!cb.isChecked());					
				}
			});
			// Built on each bind so it captures this position's contact.
			CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() 
			{
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		        {
		          if(isChecked) 
		          {
		        	  buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.rounded_primary));
		        	  if(!isGroup)
		        	  {
			        	  if (!selectedContacts.containsKey(contact.getId()))
			        	  {
							if(contact.isFavorite())
								selectedContacts.put(contact.getId(), "T");
							else
								selectedContacts.put(contact.getId(), "F");
						  }	 
			        	  // Checks select-all once every loaded contact is picked, e.g. the third
			        	  // of three contacts brings the map size to 3.
			        	  if(selectedContacts.size() == allContacts.size())
				        	  selectAllCheckBox.setChecked(true);
			        	  buildRecipients();
		        	  }
		        	  else
		        	  {
		        		  if (contact.isFavorite())
		        			  selectedContacts.put(contact.getId(), "T");
		        		  else
		        			  selectedContacts.put(contact.getId(), "F");
		        		  // Refreshing the list makes every other group row rebind unchecked,
		        		  // since the map now holds only this group.
		        		  notifyDataSetChanged();
		        	  }
		          }
		          else 
		          {
		        	  buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.round_white));

		        	  if(!isGroup) 
		        	  {
			        	  if (selectedContacts.containsKey(contact.getId()))
			        	  {
							selectedContacts.remove(contact.getId());
						  }							  
						  // Any deselection clears select-all because the sizes no longer match.
						  if(selectedContacts.size() != allContacts.size())
				        	  selectAllCheckBox.setChecked(false);
						  buildRecipients();
		        	  }
		        	  else
		        		  notifyDataSetChanged();
		          }
		        }
		      };		     
			holder.selectCheckBox.setClickable(false);
		    holder.selectCheckBox.setOnCheckedChangeListener(checkedChangeListener);
			holder.displayNameView.setText(contact.getDisplayName(false));

			if(!TextUtils.isEmpty(contact.getNumber()))
			{
				// show the second stored number if there are two, with a leading "00" shown as "+"
				String[] numbers = contact.getNumber().split(",");
				String customNumber;
				// For example "0012,0034" shows "+34", and a single "0056" shows "+56".
				if(numbers.length == 2)
				{
					customNumber = numbers[1].startsWith("00") ? numbers[1].replaceFirst("00", "+") : numbers[1];
				}
				else
				{
					customNumber = numbers[0].startsWith("00") ? numbers[0].replaceFirst("00", "+") : numbers[0];
				}
				holder.mobileView.setText(customNumber);
			}

			// The image URL identifies the requested contact id and the signed-in client id.
			String thumbUrl = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + contact.getId()
					+ "&CLIENT_ID=" + clientId;

			if(contact.isFavorite())
			{
				// Groups add IS_GROUP=T and fall back to the group avatar; both branches append
				// the thumbnail key from the time_stamp column.
				thumbUrl += "&IS_GROUP=T&t=" + contact.thumbKey;
				ImageLoaderHolder.getInstance()
						.load(thumbUrl)
						.placeholder(R.drawable.avatar_group)
						.error(R.drawable.avatar_group)
						.into(holder.imageView);
			}
			else
			{
				thumbUrl += "&t=" + contact.thumbKey;
				ImageLoaderHolder.getInstance()
						.load(thumbUrl)
						.placeholder(R.drawable.contact)
						.error(R.drawable.contact)
						.into(holder.imageView);
			}

			// Runs after the listener is attached, so when a recycled checkbox flips state the
			// listener fires for this contact; because the state matches selectedContacts, the map
			// is unchanged but the strip is rebuilt or the list refreshed.
			if(selectedContacts.containsKey(contact.getId()))
			{
				holder.selectCheckBox.setChecked(true);
			}
			else
			{
				holder.selectCheckBox.setChecked(false);
			}
	        return row;
		}		
	}
	
	
	/**
	 * Caches a row's child views in its tag so getView skips repeated findViewById calls.
	 */
	public static class ContactViewHolder
	{
		public TextView displayNameView;
		public TextView mobileView;
		public CheckBox selectCheckBox;
		public CirculImageView imageView;
	}

}
