/*
 * Shows a searchable list of named entities passed in the intent and returns the one the user
 * taps. onCreate reads the list and installs IdNameAdapter. The options-menu search view sends
 * each query change to the adapter's filter, which matches names against a copy of the original
 * list and replaces the adapter's visible items. A tap collapses the search and finishes with
 * RESULT_OK and the chosen item; a missing list finishes at once with RESULT_CANCELED.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.base.ListBaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.NamedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class SelectIdName extends ListBaseActivity {
	public Context context;
	public ArrayList idNames;
	public SearchView searchView;
	public MenuItem searchMenuItem;
	public IdNameAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regular_list);

		this.context = this;

		if (getSupportActionBar() != null) {
			String title = getIntent().getStringExtra("Title");
			// An absent or empty Title extra falls back to the default selection-list title.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.title_selection_list);
			}
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		idNames = getIntent().getParcelableArrayListExtra("IdNames");
		// Without the IdNames extra there is nothing to pick, so the caller gets RESULT_CANCELED
		// with no data and no adapter is set.
		if (idNames == null) {
			this.setResult(RESULT_CANCELED);
			this.finish();
			return;
		}

		adapter = new IdNameAdapter(context, android.R.layout.simple_list_item_1, idNames);
		setListAdapter(adapter);

		initItemClickListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.searchmenu, menu);

		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke refilters the list; returning false leaves the SearchView's
				// default handling in place.
				adapter.getFilter().filter(newText);
				return false;
			}

		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			SelectIdName.this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initItemClickListener() {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Collapses and clears the search before finishing; this needs searchView and
				// searchMenuItem, which only onCreateOptionsMenu assigns.
				searchView.setIconified(true);
				searchView.clearFocus();
				searchMenuItem.collapseActionView();
				searchView.onActionViewCollapsed();
				Intent i = new Intent();
				// The item comes through the adapter's getItem, so it is taken from the current,
				// possibly filtered, items and matches the row the user saw.
				i.putExtra("SelectedItem", (NamedEntity) parent.getItemAtPosition(position));

				SelectIdName.this.setResult(RESULT_OK, i);
				
				SelectIdName.this.finish();
			}
		});
	}

	public class IdNameAdapter extends ArrayAdapter {
		public ArrayList items;
		public ArrayList originalItems;
		public Filter filter;

		public IdNameAdapter(Context context, int textViewResourceId, ArrayList items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// The shallow copy is the source for every filter pass, so narrowing items never loses
			// entries, and an empty query restores the full list.
			this.originalItems = (ArrayList) items.clone();
			this.filter = new IdNameFilter();
		}

		@Override
		public NamedEntity getItem(int position) {
			// Returns null past the end of items instead of throwing; getItemId and getView both
			// check for that null.
			if (position < items.size())
				return (NamedEntity) items.get(position);
			else
				return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new IdNameFilter();
			return filter;
		}

		@Override
		public long getItemId(int position) {
			NamedEntity item = getItem(position);
			if (item != null) {
				// Ids come from the entity rather than the position, so they stay tied to the same
				// item across filtering; -1 marks a position with no item.
				return item.getId();
			} else
				return -1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			IdNameViewHolder holder;

			// Rows are inflated once and then reused; the holder caches the text view, so
			// findViewById runs only for new rows.
			if (v == null) {
				v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);

				holder = new IdNameViewHolder();
				holder.label = v.findViewById(android.R.id.text1);

				v.setTag(holder);
			} else {
				holder = (IdNameViewHolder) v.getTag();
			}

			NamedEntity item = this.getItem(position);
			if (item != null) {
				holder.label.setText(item.getName());
			}

			return v;
		}

		public class IdNameFilter extends Filter {
			/**
			 * Runs on the Filter's worker thread, and publishResults then applies the result on
			 * the UI thread.
			 */
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				// Both the query and each name are lowercased with Locale.US, so matching is a
				// case-insensitive substring test; for example, the query "Ab" matches "Cabin".
				String filterString = constraint.toString().toLowerCase(Locale.US);

				FilterResults results = new FilterResults();
				if (filterString.toString().length() > 0) {
					List<NamedEntity> filterList = new ArrayList();
					List<NamedEntity> originalList;

					synchronized (this) {
						// Scans a snapshot of originalItems instead of the live list.
						originalList = new ArrayList<NamedEntity>(originalItems);
					}

					for (int i = 0, l = originalList.size(); i < l; i++) {
						NamedEntity nc = originalList.get(i);
						if (nc.getName().toLowerCase(Locale.US).contains(filterString)) {
							filterList.add(nc);
						}
					}
					results.count = filterList.size();
					results.values = filterList;
				} else {
					synchronized (this) {
						// An empty query returns originalItems itself, so the adapter shows the
						// full list again.
						results.values = originalItems;
						results.count = originalItems.size();
					}
				}
				return results;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// A count of zero, from no matches or an empty source, becomes an empty list.
				// Replacing items is enough because getCount and getItem read items rather than
				// the ArrayAdapter's own list.
				if (results.count != 0) {
					items = (ArrayList) results.values;
				} else {
					items = new ArrayList();
				}
				notifyDataSetChanged();
			}

		}

		public class IdNameViewHolder {
			public TextView label;
		}

	}
}
