/*
 * Lists the contacts matched by relation_status 1, with an alphabetic section index, and unblocks
 * one from a context menu. ContactsLoader queries the accounts store in the background, and
 * populateList loads the result into ContactsAdapter. A successful unblock restarts loader 0, so
 * the list is queried again. The adapter keeps allContacts for the filter and visibleContacts for
 * display; both point to the same list until a filter result replaces visibleContacts.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import androidx.loader.app.LoaderManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.base.ListBaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BlockedContactsListActivity extends ListBaseActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * Row position from the last item click; onContextItemSelected uses it when the menu item
	 * carries no menu info. It is -1 until a row is clicked.
	 */
	public int selectedPosition = -1;
	public TextView summaryText;
	public ContactsAdapter adapter;
	
	/**
	 * loadInBackground reads these columns by index, so reordering them changes which value each
	 * ContactInfo2 field gets. For example, index 6 (time_stamp) becomes thumbKey and index 8
	 * (lookup_key) becomes the source key.
	 */
	public static final String[] columns = { 
		"identifier",
		"display_name",
		"_id",
		"account_name",
		"personal_message",
		"presence",
		"time_stamp",
		"raw_contact_id",
		"lookup_key",
		"relation_status"
	};
	
	public static String[] getColumns(){
		return columns;
	}
	
	/**
	 * clear and addAll act on the list given to the ArrayAdapter constructor, which is
	 * allContacts. buildSections must run afterwards because it reads visibleContacts.
	 */
	public void populateList(Loader loader, ArrayList data) {
		
		adapter.clear();
		adapter.addAll(data);
		adapter.buildSections();
		summaryText.setText(getString(R.string.messenger_displayingcontacts, data.size()));
	}
	
	@Override 
	public void onCreate (Bundle savedInstanceState){

		super.onCreate(savedInstanceState);	
		setContentView(R.layout.regular_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Starts with an empty list, so the list shows no rows until the loader delivers.
		adapter = new ContactsAdapter(R.layout.contact_share_row, new ArrayList<ContactInfo2>());
		
		//init summary view
		LinearLayout footerLayout = new LinearLayout(this);
		summaryText = new TextView(this);
		summaryText.setTextSize(14);
		summaryText.setTypeface(null, Typeface.BOLD);
		summaryText.setGravity(Gravity.CENTER);
		// The adapter is still empty here, so the footer first reports 0 contacts.
		summaryText.setText(String.format(getString(R.string.messenger_displayingcontacts), adapter.getCount()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
	    params.setMargins(5, 5, 5, 5);
		footerLayout.addView(summaryText, params);
		footerLayout.setGravity(Gravity.CENTER);
		// The footer is passed as not selectable and is added before setAdapter, which older
		// Android versions require for footers.
		getListView().addFooterView(footerLayout, null, false);
		//-----------------------------------------------------------------
		
		registerForContextMenu(getListView());
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		getListView().setAdapter(adapter);
		// A plain click opens the same unblock menu as a long press and records the row in
		// selectedPosition.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, 
									int position, long id) {
				
				AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(view, position, id);
				openContextMenu(view);
				
				selectedPosition = position;
			}
		});	
		
		// Uses loader id 0; the unblock callback restarts this same id.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void onDestroy() {
		unregisterForContextMenu(getListView());
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		// Only menus built for the list view get the unblock item; its id 3 is the case handled in
		// onContextItemSelected.
		if (v.equals(getListView())){
			menu.add(0, 3, 3, getString(R.string.menu_unblockcontact));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		
		switch (item.getItemId()) {
		
		case 3: {
		
				//unblock the contact
				int position = 0;
				
				// A long press supplies AdapterContextMenuInfo with the row position; otherwise
				// the position recorded by the click listener is used.
				if (item.getMenuInfo() != null)
					position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
				else
					position = selectedPosition;
				
				ContactInfo2 contact = adapter.getItem(position);
				ErrorHolder errObj = new ErrorHolder();
				
				// The outcome is reported only through onDialogDismissed; the other three
				// callbacks do nothing.
				ContactSyncUtils.requestBlockChange(BlockedContactsListActivity.this, contact, ContactSyncUtils.BlockAction.UNBLOCK, errObj, new ContactSyncUtils.BlockCallback(){

					@Override
					public void onDialogDismissed(boolean result) {
						if (result){
							// Requerying drops the unblocked contact from the list; the toast
							// shows success or failure either way.
							LoaderManager.getInstance(BlockedContactsListActivity.this).restartLoader(0, null, BlockedContactsListActivity.this);
						}
						
						Toast.makeText(BlockedContactsListActivity.this, getString((result? R.string.operationsucceded : R.string.operationfailed)),
								Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancel(){}
					
					@Override
					public void onRequestDone(boolean success){}
					
					@Override
					public void onDismiss(){}
				});
				
				return true;
		}
		}
		
		return super.onContextItemSelected(item);
	}
	
	 @Override
	 public Loader onCreateLoader(int loaderId, Bundle params) {
		  
		 // ContactsLoader does not override onStartLoading, so this forceLoad call is what starts
		 // loadInBackground.
		 Loader loader = new ContactsLoader(this, params);
		 loader.forceLoad();
		 return loader;
	 }

	 @Override
	 public void onLoadFinished(Loader loader, Object data) {
		 // data is the ArrayList returned by loadInBackground.
		 populateList(loader, (ArrayList) data);
	 }

	 @Override
	 public void onLoaderReset(Loader loader) {
		 adapter.clear();
	 }
	  
	  /**
	   * Caches a row's subviews; getView stores it as the row's tag so recycled rows skip
	   * findViewById.
	   */
	  public static class ContactViewHolder {
			public TextView nameView, statusView, accountView;
			public ImageView avatarView;
	  }
	  
	  /**
	   * The params bundle is accepted but not used; the query is fixed.
	   */
	  public static class ContactsLoader extends AsyncTaskLoader {

		  public ContactsLoader (Context context, Bundle params){
			  super(context);
		  }

		  @Override 
		  public ArrayList<ContactInfo2> loadInBackground() {

			  // The four placeholders are bound in order: isgroup to "F", the two excluded _id
			  // values to 0 and 4, and relation_status to 1.
			  String strSelection = "_id> 0 AND isgroup=? AND _id NOT IN (?, ?) AND relation_status=?";
					  
			  String[] selectionArgs = new String[] {"F", String.valueOf(0), String.valueOf(4), String.valueOf(1)};
					  				
			  Cursor cursor = ChatRepository.queryAccounts(getContext(), columns, strSelection, selectionArgs, null);	
			  ArrayList<ContactInfo2> contacts = new ArrayList<ContactInfo2>();
			  
			  // Each row is read inside its own try, so a row that throws is skipped and the rest
			  // are still loaded.
			  while(cursor.moveToNext()){
				  
				  try {
					  
					  String sourceKey = cursor.getString(8);
					  
					  // contact details and contact population 
					  ContactInfo2 mContact = new ContactInfo2();
					  String account = cursor.getString(0);
					  mContact.setNumber(account);
					  mContact.setId(cursor.getLong(2));
					  // The sort key comes from account_name (index 3); the adapter later shows it
					  // as the status line.
					  mContact.setSortKey(cursor.getString(3));
					  mContact.setAlias(cursor.getString(4));
					  mContact.setDateAdded(cursor.getLong(7));
					  mContact.setSourceKey(sourceKey);

					  String name = cursor.getString(1);
					  // The stored display name is passed to resolveDisplayName together with the
					  // id, source key and account, and its result becomes the contact's name.
					  name = ContactSyncUtils.resolveDisplayName(getContext(), mContact.getId(), name, sourceKey, account);
					  
					  mContact.setName(name);					  
					  mContact.setViewVisibility(1);
					  
					  String thumbKey = cursor.getString(6);
					  mContact.thumbKey = thumbKey;
					  
					  //add the contact
					  contacts.add(mContact);
							
				  } catch (Throwable e){}
			  }
			  
			  //close cursor
			  cursor.close();
			  
			  //sort contacts
			  Collections.sort(contacts, new ContactInfo2());
			  return contacts;
		  }
	  }
	  
	  
	  /**
	   * Array adapter with a SectionIndexer. The index maps each first letter of a display name to
	   * the first row that starts with it.
	   */
	  public class ContactsAdapter extends ArrayAdapter<ContactInfo2> implements SectionIndexer {
 		  
		  /**
		   * getCount, getItem and getView read visibleContacts; the filter starts from
		   * allContacts.
		   */
		  public ArrayList<ContactInfo2> allContacts, visibleContacts;
		  /**
		   * Maps each uppercase first letter to the lowest index in visibleContacts whose name
		   * starts with it.
		   */
		  public HashMap<String, Integer> sectionPositions;
		  public LayoutInflater inflater;
		  public Filter filter;
		  
		  /**
		   * Empty until buildSections runs, so getPositionForSection returns -1 before the first
		   * build.
		   */
		  public String[] sectionTitles = new String[0];
		  public long userId;
		  public String serverUrl;
		  
		  /**
		   * userId and serverUrl are read once here and used for every thumbnail URL.
		   */
		  public ContactsAdapter(int resource, ArrayList<ContactInfo2> contacts) {
			  
			  super(BlockedContactsListActivity.this, resource, contacts);
			  allContacts = contacts;
			  visibleContacts = contacts;
			  inflater = getLayoutInflater();
			  buildSections();
			  userId = UserSession.getUserId(BlockedContactsListActivity.this);
			  serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
			  
		  }
			  
		  @Override 
		  public int getCount(){
			  return visibleContacts.size();
		  }
			  
		  @Override
		  public ContactInfo2 getItem(int position){
			  return visibleContacts.get(position);
		  }
		  
		  /**
		   * Walks backwards so that each put for a letter overwrites the previous one and leaves
		   * the lowest index. For example, Anna(0), Alex(1), Bob(2) gives A→0 and B→2, and
		   * sectionTitles becomes [A, B]. Every display name must be non-empty, or substring(0, 1)
		   * throws.
		   */
		  public void buildSections (){
			  
			  sectionPositions = new HashMap<String, Integer>();
			  
			  // go through the contacts backwards so each first letter maps to its first position
			  for (int i = visibleContacts.size() - 1; i >= 0 ; i--) {
			  
				  ContactInfo2 city = visibleContacts.get(i);
				  String section = city.getDisplayName(false).substring(0, 1).toUpperCase(Locale.US);
				  sectionPositions.put(section, i);
			  }
			  
			  // we convert the hash keys
			  // (all distinct first letters of the contact names) into array, that we sort
			   
			  Iterator<String> iterator = sectionPositions.keySet().iterator();
			  ArrayList<String> sections = new ArrayList<String>();
			  
			  while(iterator.hasNext()) {
				  sections.add(iterator.next());
			  }
			   
			  Collections.sort(sections);
			  // Assigns a new sectionTitles array and fills it with the sorted letters;
			  // getSections returns this array.
			  sections.toArray(sectionTitles = new String[sections.size()]);
		  }
			   
		  //Using the already acquired position it allow to jump directly to that position 
		  @Override
		  public int getPositionForSection(int section) {
			  
			  // An empty index or a section past the end returns -1.
			  if (sectionTitles.length == 0 || section >= sectionTitles.length){
				  return -1;
			  } else {
				  String letter = sectionTitles[section];
				  return sectionPositions.get(letter);
			  }
			   
		  }
			  
		  //iterate through the section
		  @Override
		  public int getSectionForPosition(int position) {
			  
			  // Returns the last section that starts at or before position. With A→0 and B→2,
			  // position 1 returns 0 at i=1, because 2 > 1; position 3 never matches, so the loop
			  // ends and returns 1.
			  int prev_section = 0;
		 
			  for (int i = 0; i < sectionTitles.length; i++) {
				  
				  if (getPositionForSection(i) > position && prev_section <= position) {
					  return prev_section;
				  }
				  
				   prev_section = i;
			  }
		 
			  return prev_section;
		  }
			 
		  @Override
		  public Object[] getSections() {
			  return sectionTitles;
		  }
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {

			  ContactInfo2 contact = visibleContacts.get(position);
			  
			  View v = convertView;
			  ContactViewHolder holder = null;
			 
			  if (v == null) {
			    	
				  holder = new ContactViewHolder();
				  
				  //inflate the view
				  v = inflater.inflate(R.layout.contact_share_row, null);
			        
				  //bind the components
				  holder.nameView = (TextView) v.findViewById(R.id.displayname);
				  holder.statusView = (TextView) v.findViewById(R.id.status);
				  holder.accountView = (TextView) v.findViewById(R.id.account);
				  // The account line is hidden on every row.
				  holder.accountView.setVisibility(View.GONE);
			      holder.avatarView = (ImageView) v.findViewById(R.id.image);
			      
			      v.setTag(holder);
			   } else {
				  holder = (ContactViewHolder) v.getTag();
			   }
			
		       String name = contact.getDisplayName(false);
				  holder.nameView.setText(name);
				  
				  // The status line shows the sort key, which the loader filled from account_name.
				  holder.statusView.setText(contact.getSortKey());
				  
				  // The URL combines the contact id, the current user id and thumbKey (the
				  // time_stamp column) as t, so a changed time stamp gives a different URL.
				  String thumbUrl = serverUrl + 
						  "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="+
						  				contact.getId() +"&CLIENT_ID="+ userId+
						  				"&t="+ contact.thumbKey;
				  
				  ImageLoaderHolder.getInstance().
				  							load(thumbUrl).
				  							placeholder(R.drawable.contact).
				  							error(R.drawable.contact).
				  							into(holder.avatarView);
			
			  return v;
		  }
		  
		  @Override
		  public Filter getFilter(){
	        // Created once on first request and reused afterwards.
	        if(filter == null){
	            filter = new ContactsFilter();
	        }
	        return filter;
		  }
		  
		  /**
		   * Keeps contacts whose lowercased display name starts with the lowercased constraint; an
		   * empty constraint restores allContacts.
		   */
		  public class ContactsFilter extends Filter {
		 
		        @Override
		        public FilterResults performFiltering(CharSequence constraint) {
		            
		        	constraint = constraint.toString().toLowerCase();
		            FilterResults result = new FilterResults();
		            
		            if(constraint == null || constraint.length() == 0) {
		            	
		            	synchronized (this){
		            		result.values = allContacts;
		            		result.count = allContacts.size();
		            	}
		            	
		            } else {
		 
		            	ArrayList<ContactInfo2> filt = new ArrayList<ContactInfo2>();
		            	ArrayList<ContactInfo2> filtObjects =  new ArrayList<ContactInfo2>();
		            	
		            	synchronized (this){
		            		// Filtering runs over a copy of allContacts taken under the lock, not
		            		// over the live list.
		            		filtObjects.addAll(allContacts);
		            	}
		            	
		                int count = filtObjects.size();
		                for (int i = 0; i < count; i++) {
		                	ContactInfo2 contact = filtObjects.get(i);
		                    if(contact.getDisplayName(false).toLowerCase().startsWith(constraint.toString())) {
		                        filt.add(contact);
		                    }
		                }
		                
		                result.values = filt;
		                result.count = filt.size();
		            }
		            return result;
		        }
		  
		        @Override
		        public void publishResults(CharSequence constraint, FilterResults results) {
		            
		        	try {
		            
		        		// Replaces visibleContacts while allContacts keeps the full list. Sections
		        		// stay as buildSections last built them, because this method does not call
		        		// it.
		        		visibleContacts = (ArrayList<ContactInfo2>) results.values;
			            notifyDataSetChanged();
		            
		        	} catch (Throwable ex){
		            	
		            }
		        }
		    }
	  }
}
