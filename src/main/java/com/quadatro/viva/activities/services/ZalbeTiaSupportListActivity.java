/*
 * Shows a searchable list of accounts read from AccountsContentProvider and opens ChatsActivity
 * for the one tapped. onCreate builds the list and starts loader 0. AccountLoader then queries the
 * provider off the main thread and turns each row into a ContactInfo2. onLoadFinished passes that
 * list to showResults, which fills AccountListAdapter. The adapter keeps the full loaded set in
 * allItems and the shown rows in items, and the search view's text runs the adapter's Filter to
 * rebuild items from allItems.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The raw LoaderCallbacks type means loader data arrives as Object and is cast in onLoadFinished.
 */
public class ZalbeTiaSupportListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

	public RecyclerView recyclerView;
	public AccountListAdapter adapter;
	public ProgressBar progressBar;
	/**
	 * Set to this in onCreate and read through getContextOf, so it is null until onCreate runs.
	 */
	public Context context;
	public TextView emptyText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recyclerview_layout);
		
		context = this;
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.zalbetia_support);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		emptyText = (TextView)findViewById(R.id.text_empty);
		emptyText.setVisibility(View.GONE);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		recyclerView.addItemDecoration(new SpacingItemDecoration2(context));
		
		adapter = new AccountListAdapter(new RowClickListener() {
			
			@Override
			public void onRowClick(View v, int position) {
				// getAdapterPosition gives NO_POSITION while a row is being removed or the data is
				// changing, and items.get would throw on it.
				if (position == RecyclerView.NO_POSITION)
					return;
				// The position indexes items, the filtered list, so the id belongs to the row as
				// it is displayed.
				long accountId = getAdapterOf(ZalbeTiaSupportListActivity.this).getItem(position).getId();
				Intent i = new Intent(getContextOf(ZalbeTiaSupportListActivity.this), ChatsActivity.class);
				i.putExtra("account_id", accountId);
				startActivity(i);
				// Finishing removes this list from the back stack, so leaving the chat does not
				// return here.
				finish();
			}
		});
		recyclerView.setAdapter(adapter);

		// The spinner stays up until showResults hides it.
		progressBar.setVisibility(View.VISIBLE);
		// initLoader reuses an existing loader with id 0, for example after rotation, and
		// redelivers its last result instead of querying again.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		AccountLoader loader =  new AccountLoader(this);
		// forceLoad starts the query at once, because onStartLoading reloads only when a content
		// change is pending.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// loadInBackground returns a non-null ArrayList on every path, possibly empty.
		ArrayList<ContactInfo2> result = (ArrayList<ContactInfo2>)data;
		showResults(loader, result);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void showResults(Loader loader, ArrayList<ContactInfo2> contacts) {
		progressBar.setVisibility(View.GONE);

		// On an empty result the adapter keeps its empty lists and emptyText stays hidden, so the
		// list is simply blank.
		if (contacts != null && contacts.size() > 0)
		{
			adapter.setItems(contacts);
		}
	}

	
	public class AccountListAdapter extends RecyclerView.Adapter implements Filterable {

		public long userId;
		public String primaryDomain;
		/**
		 * items is what the RecyclerView shows; allItems is the full loaded set that every filter
		 * pass starts from.
		 */
		public ArrayList<ContactInfo2> items = new ArrayList<ContactInfo2>();
		public ArrayList<ContactInfo2> allItems = new ArrayList<ContactInfo2>();
		
		public RowClickListener listener;
		public AccountListAdapter(RowClickListener listener) {
			this.listener = listener;
			// The constructor runs in onCreate after context is set; earlier, getContextOf would
			// return null.
			primaryDomain = ((QuadatroApplication)getContextOf(ZalbeTiaSupportListActivity.this).getApplicationContext()).getPrimaryDomain();
			userId = AppPreferences.getUserId(getContextOf(ZalbeTiaSupportListActivity.this));
		}
		
		private Filter filter;

		@Override
		public Filter getFilter() {
			// One Filter is created lazily and reused for every query.
			if (filter != null) return filter;
			return filter = new Filter() {

				@Override
				public FilterResults performFiltering(CharSequence constraint) {

					// Both sides are lowercased with Locale.US, so matching ignores case without
					// locale-specific rules.
					constraint = constraint.toString().toLowerCase(Locale.US);
					FilterResults result = new FilterResults();
					ArrayList<ContactInfo2> source = allItems;
					// Example: the query "AN" becomes "an" and keeps a contact named "Anna" or one
					// whose sort key contains "an".
					if(constraint.toString().length() > 0){
						ArrayList<ContactInfo2> filtered = new ArrayList<ContactInfo2>();
						int count = source.size();                
						for(int i=0; i < count; i++){
							ContactInfo2 m = source.get(i);
							if( m.getSortKey().toLowerCase(Locale.US).contains(constraint) || (m.getName().toLowerCase(Locale.US).contains(constraint))){                     
								filtered.add(m);
							}
						}
						result.count = filtered.size();
						result.values = filtered;
					}else{
						// An empty query returns the allItems list itself, so items and allItems
						// then refer to the same list.
						synchronized(this){
							result.values = source;
							result.count = source.size();
						}
					}
					return result;
				}
				@SuppressWarnings("unchecked")
				@Override
				public void publishResults(CharSequence constraint,
						FilterResults results) {
					// With zero matches, items becomes a fresh empty list.
					if (results.values != null && results.count > 0){
						items =  (ArrayList<ContactInfo2>) results.values;
					}else{
						items = new ArrayList<ContactInfo2>();
					}
					notifyDataSetChanged();

				}
			};
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public ContactInfo2 getItem(int position) {
			return items.get(position);
		}

		public void bindRow(AccountViewHolder holder, int position) {
			ContactInfo2 contact = items.get(position);
			holder.displayName.setText(contact.getName());
			// The alias, loaded from personal_message, is rendered through EmojiUtils.
			holder.status.setText(EmojiUtils.getSpannable(getContextOf(ZalbeTiaSupportListActivity.this), contact.getAlias()));
			// INVISIBLE hides the account text but keeps its space in the row layout.
			holder.account.setVisibility(View.INVISIBLE);
			// The thumbnail URL combines primaryDomain, the contact id, userId and thumbKey.
			// thumbKey holds the time_stamp column, so a changed timestamp gives a different URL.
			String url =  primaryDomain+ "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="+contact.getId()+"&CLIENT_ID="+userId+"&t="+contact.thumbKey;
			// The same contact drawable is shown while loading and if loading fails.
			ImageLoaderHolder.getInstance().load(url).
			placeholder(R.drawable.contact).error(R.drawable.contact).into(holder.image);
		}

		@Override
		public AccountViewHolder onCreateViewHolder(ViewGroup v, int i) {
			View itemRoot = View.inflate(v.getContext(), R.layout.contact_share_row, null);
			AccountViewHolder holder = new AccountViewHolder(itemRoot, listener);		
			return holder;
		}

		public void setItems(ArrayList<ContactInfo2> list) {
			// The list is copied twice, so later changes to the caller's list reach neither items
			// nor allItems.
			items = new ArrayList<ContactInfo2>(list);
			allItems = new ArrayList<ContactInfo2>(list);
			this.notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindRow((AccountViewHolder)viewHolder,position);
		}


		public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public TextView displayName, status, account;
			public ImageView image;
			public RowClickListener listener;

			public AccountViewHolder(View itemView, RowClickListener listener) {
				super(itemView);
				displayName = (TextView)itemView.findViewById(R.id.displayname);
				status = (TextView)itemView.findViewById(R.id.status);
				account= (TextView)itemView.findViewById(R.id.account);
				image = (ImageView)itemView.findViewById(R.id.image);
				
				itemView.setOnClickListener(this);
				this.listener = listener;
			}

			@Override
			public void onClick(View v) {
				// The current position may be NO_POSITION; onRowClick checks for it.
				listener.onRowClick(v, getAdapterPosition());
			}
		}
	}

	public static class AccountLoader extends AsyncTaskLoader {

		/**
		 * loadInBackground reads the columns by index 0 to 4, so reordering this array changes
		 * which values land in which fields.
		 */
		public String[] projection = {"_id", "display_name", "account_name", "personal_message", "time_stamp", "partner_id", "partner_name"};

		public AccountLoader(BaseActivity a) {
			super(a);
		}

		@Override
		public ArrayList<ContactInfo2> loadInBackground() {
			// The two values bind in order to the two placeholders in condition.
			String selectionArgs[]={String.valueOf(4), "3"};			
			String condition = "profile_type = ? AND partner_id =?";
			
			// The null sort order leaves rows in the provider's default order.
			Cursor c = getContext().getContentResolver().query(AccountsContentProvider.CONTENT_URI, projection, condition, selectionArgs, null);

			ArrayList<ContactInfo2> result = new ArrayList<ContactInfo2>();
			// A null cursor yields an empty list rather than an error.
			if (c == null)
				return result;
			if (c.getCount() == 0) {
				c.close();
				return result;
			}
			ContactInfo2 contact = null;
			// A fresh cursor starts before the first row, so moveToNext visits each row once.
			while (c.moveToNext()) {
				contact = new ContactInfo2();
				contact.setId(c.getLong(0));
				contact.setName(c.getString(1));
				contact.setSortKey(c.getString(2));
				contact.setAlias(c.getString(3));
				contact.thumbKey = c.getString(4);
				result.add(contact);
			}

			c.close();
			return result;
		}

		@Override
		public void onStartLoading() {
			if (takeContentChanged()) {
				// Reloads only if onContentChanged was called while the loader was stopped.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		public void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchmenu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();

		// Both callbacks filter the same way, so results follow every keystroke. Returning false
		// lets the SearchView keep its default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String query) {
				// The Filter runs performFiltering on a worker thread and publishResults on the
				// main thread.
				getAdapterOf(ZalbeTiaSupportListActivity.this).getFilter().filter(query);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
                getAdapterOf(ZalbeTiaSupportListActivity.this).getFilter().filter(query);
				return false;
			}
		});

		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result from super is ignored, and the method returns true for every item.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow behaves like the back button.
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * The anonymous listeners and the adapter use these static accessors to reach the activity's
	 * context and adapter.
	 */
	public static Context getContextOf(ZalbeTiaSupportListActivity activity) {
		return activity.context;
	}
	
	public static AccountListAdapter getAdapterOf(ZalbeTiaSupportListActivity activity) {
		return activity.adapter;
	}

}
