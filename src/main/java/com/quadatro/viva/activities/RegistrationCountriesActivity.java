/*
 * Shows the loaded country list as a searchable list and returns the tapped entry to the caller as
 * an activity result. onCreate builds a CountryAdapter over the list, the menu's SearchView sends
 * every query to the adapter's filter, and a row tap packs the entry into the result intent, saves
 * its id and finishes. The adapter searches a full copy of the list and shows a current list that
 * each published filter result replaces.
 */
package com.quadatro.viva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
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
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.Currency2;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class RegistrationCountriesActivity extends ListBaseActivity implements AdapterView.OnItemClickListener {

	public CountryAdapter	adapter;
	public SearchView		searchView;
	public MenuItem			searchMenuItem;

	public RegistrationCountriesActivity() {

	}

	/**
	 * Lets the anonymous search listener reach this activity's adapter; it returns null until
	 * onCreate has set it.
	 */
	public static CountryAdapter getAdapter(RegistrationCountriesActivity activity) {
		return activity.adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regular_list);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The Catalog extra only changes the title; the list and the returned result are the same
		// either way.
		if (getIntent().getBooleanExtra("Catalog", false)) {
			getSupportActionBar().setTitle(R.string.msg_shipping_address);
		}
		ArrayList<Currency2> listCurrencies = AppUtils.loadCountries(this);
		adapter = new CountryAdapter(this, android.R.layout.simple_list_item_1, listCurrencies);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.searchmenu, menu);
		this.searchMenuItem = menu.findItem(R.id.action_search);
		this.searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		// Returning false from both callbacks leaves the SearchView's own handling of the query in
		// place.
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				RegistrationCountriesActivity.getAdapter (RegistrationCountriesActivity.this).getFilter().filter(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				RegistrationCountriesActivity.getAdapter (RegistrationCountriesActivity.this).getFilter().filter(newText);
				return false;
			}
		});

		return true;
	}

	@Override
	public void onItemClick(AdapterView listView, View v, int pos, long id) {
		Intent resultIntent = new Intent();

		Currency2 selecteditem = (Currency2) listView.getItemAtPosition(pos);

		resultIntent.putExtra("country_code", selecteditem.code);
		resultIntent.putExtra("country_name", selecteditem.name);
		// Cast so the extra is stored as a long and can be read with getLongExtra.
		resultIntent.putExtra("_id", (long) selecteditem.currencyId);
		resultIntent.putExtra("COUNTRY_ISO", selecteditem.symbol);
		// The id is also saved under error_country_code; apply writes asynchronously, so finish
		// does not wait for it.
		SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
		sp.putInt("error_country_code", selecteditem.currencyId);
		sp.apply();

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * getItem reads items, filtering always searches allItems, and the constructor's list also
	 * serves as the ArrayAdapter's own storage, which publishResults refills.
	 */
	public static class CountryAdapter extends ArrayAdapter<Currency2> {

		public ArrayList<Currency2>	items;
		public ArrayList<Currency2>	allItems;
		public Filter				filter;

		public CountryAdapter(Context context, int textViewResourceId, ArrayList<Currency2> countries) {
			super(context, textViewResourceId, countries);
			this.items = countries;
			// A shallow copy, so clear() on the shared storage list cannot empty the list that
			// filtering searches.
			this.allItems = (ArrayList<Currency2>) countries.clone();
			filter = new CountryFilter();
		}

		@Override
		public Currency2 getItem(int position) {
			// Positions past the current list give null, which getItemId turns into -1.
			if (position < items.size())
				return items.get(position);
			return null;
		}

		public Filter getFilter() {
			if (filter == null)
				filter = new CountryFilter();
			return filter;
		}

		public long getItemId(int position) {
			if (getItem(position) != null)
				return getItem(position).currencyId;
			return -1;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A row is inflated and its TextView cached in a ViewHolder tag only when there is no
			// recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) v.findViewById(android.R.id.text1);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			Currency2 dd = getItem(position);
			if (dd != null) {

				holder.nameText.setText(dd.name);

			}
			return v;
		}

		public static class ViewHolder {
			public TextView nameText;
		}

		public class CountryFilter extends Filter {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {

				// Names and symbols are lowercased the same way, so matching ignores case: query
				// "fr" matches any name containing "fr" or a symbol equal to "FR".
				constraint = constraint.toString().toLowerCase(Locale.US);

				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					Currency2 filterableString;

					ArrayList<Currency2> filteredItems = new ArrayList<Currency2>();
					ArrayList<Currency2> filterList = new ArrayList<Currency2>();
					// Copies allItems under a lock so the loop works on a snapshot.
					synchronized (this) {
						filterList.addAll(allItems);
					}
					for (int i = 0, l = filterList.size(); i < l; i++) {
						filterableString = filterList.get(i);
						// Names match on any substring, symbols only when equal to the whole
						// query.
						if (filterableString.name.toLowerCase(Locale.US).contains(constraint) || filterableString.symbol.toLowerCase(Locale.US).equals(constraint.toString()))
							filteredItems.add(filterableString);
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				} else {
					// An empty query publishes allItems itself, not a copy.
					synchronized (this) {
						result.values = allItems;
						result.count = allItems.size();
					}
				}
				return result;
			}

			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Zero matches publish an empty list, so no rows are shown.
				if (results.count != 0) {
					items = (ArrayList<Currency2>) results.values;
					notifyDataSetChanged();
				} else {
					items = new ArrayList<Currency2>();
				}
				// items is reassigned before clear(), so clearing the storage never empties the
				// list just published; the loop then refills the storage that getCount reads.
				clear();
				for (int i = 0, l = items.size(); i < l; i++)
					add(items.get(i));
				notifyDataSetInvalidated();
			}

		}
	}
}
