/*
 * Shows a list of NamedOption items passed in the launching Intent and returns the user's choice
 * as an activity result under "selection_data". The "selection_mode" extra picks the mode. In view
 * mode a row tap returns that item at once. In single and multi modes the rows are checkable,
 * their state is kept in the adapter's selectedMap keyed by item id, and the toolbar done action
 * turns the checked ids into the result. Earlier choices are read in onCreate before the adapter
 * is built, because the adapter's constructor seeds selectedMap from selectedIds. The toolbar
 * search text drives the adapter's filter, which narrows the visible rows without touching
 * selectedMap.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.NamedOption;
import com.quadatro.viva.objects.SelectionType;

import java.util.ArrayList;
import java.util.Locale;

import collection.CallListModel;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

public class SelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Values of the "selection_mode" extra. Any other value matches none of the three checks
	 * below, so its rows get no click handling at all.
	 */
	private static final int SELECTION_MODE_VIEW = 0;
	private static final int SELECTION_MODE_SINGLE = 1;
	private static final int SELECTION_MODE_MULTI = 2;

	public SelectionType selectionType;
	public int mode;
	/**
	 * The list from the "selection_list" extra. The adapter stores this same list and keeps a
	 * shallow clone of it as its full list.
	 */
	public ArrayList items;
	/**
	 * Ids to pre-check. Set only in single or multi mode when the matching extra is present,
	 * otherwise null.
	 */
	public long[] selectedIds;
	public ListView listView;
	public SelectionAdapter adapter;
	public SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selection);
		listView = (ListView) findViewById(R.id.list);

		// get the passed data arguments
		selectionType = SelectionType.fromCode(getIntent().getIntExtra("selection_type", 0));

		items = getIntent().getParcelableArrayListExtra("selection_list");
		// Defaults to 0, view mode, when the caller passes no mode.
		mode = getIntent().getIntExtra("selection_mode", 0);

		// ids chosen earlier, if the caller passed any
		if (isSingleMode() && getIntent().hasExtra("selection_id")) {
			// The single-mode extra is one long. It is wrapped in a one-element array so both
			// modes feed applyInitialSelection the same way.
			selectedIds = new long[] { getIntent().getLongExtra("selection_id", -1) };
		} else if (isMultiMode() && getIntent().hasExtra("selection_ids")) {
			selectedIds = getIntent().getLongArrayExtra("selection_ids");
		}

		/* Setting up action bar components */
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			int titleRes;
			// Selection types without a case here get the generic list title.
			switch (selectionType) {
			case CURRENCY:
				titleRes = R.string.currencies;
				break;
			case COUNTRY:
				titleRes = R.string.countries;
				break;
			case BANK:
				titleRes = R.string.banks;
				break;
			case SENDING_CURRENCY:
				titleRes = R.string.sending_currency;
				break;
			default:
				titleRes = R.string.selection_list;
				break;

			}
			actionBar.setTitle(titleRes);
		}

		// A missing or empty list shows a dialog whose button ends the activity. The early return
		// means no adapter is created.
		if (AppUtils.isEmptyList(items)) {
			AppUtils.showAlertDialog(hostContext, null, getString(R.string.no_data_found), new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return;
		}

		// setup the adapter
		adapter = new SelectionAdapter(hostContext, selectionType, items);
		listView.setAdapter(adapter);

		// Only view mode uses the list's item clicks. Checkable modes handle taps on each row's
		// CheckedTextView inside the adapter.
		if (isViewMode()) {
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.selection_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);

		if (searchItem != null) {
			searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			// search_src_text is the SearchView's inner edit field. It is restyled to white text
			// and its query is emptied.
			EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);

			if (editText != null) {
				editText.setTextColor(Color.WHITE);
				editText.setHint(R.string.search);
				editText.setText("");
			}

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Both a submit and each text change re-run the filter. Returning false leaves
					// the SearchView's default handling in place.
					adapter.getFilter().filter(query);
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					adapter.getFilter().filter(newText);
					return false;
				}
			});
		}

		if (isViewMode()) {
			// in view mode no done action bar item, .. only search
			MenuItem doneItem = menu.findItem(R.id.action_done);
			doneItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_done:
			// Every mode other than single returns through the list path.
			if (isSingleMode()) {
				returnSingleSelection();
			} else {
				returnMultiSelection();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * @return view mode selection
	 */
	public final boolean isViewMode() {

		return mode == SELECTION_MODE_VIEW;
	}

	/**
	 * @return single mode selection
	 */
	public final boolean isSingleMode() {

		return mode == SELECTION_MODE_SINGLE;
	}

	/**
	 * @return multi-mode selection
	 */
	public final boolean isMultiMode() {

		return mode == SELECTION_MODE_MULTI;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the adapter's getItem, which reads the filtered
		// visibleItems, so the position maps to the row as shown after a search.
		NamedOption item = (NamedOption) parent.getItemAtPosition(position);

		if (item == null) {
			return;
		}

		// hide the input here
		AppUtils.hideSoftKeyboard(listView);

		final Intent intent = new Intent();
		intent.putExtra("selection_data", item);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the first checked item to the caller, or null if none is checked.
	 */
	public void returnSingleSelection() {
		NamedOption selectedItem = null;
		// Walks selectedMap in key order and stops at the first id marked true that is also found
		// in allItems. Searching allItems rather than the visible rows means a checked item hidden
		// by the current filter is still returned. Example: with map {7: true} and allItems
		// holding ids 3 and 7, the option with id 7 is sent back. With an empty map the extra is
		// null.
		CallListModel selectedMap = adapter.getSelectedMap();

		if (selectedMap != null && selectedMap.size() > 0) {
			for (int i = 0; i < selectedMap.size(); i++) {
				long id = selectedMap.keyAt(i);
				Boolean checked = (Boolean) selectedMap.get(id);
				// A null value counts as unchecked.
				if (checked != null ? checked : false) {
					for (NamedOption option : (ArrayList<NamedOption>) adapter.allItems) {
						if (option.getId() == id) {
							selectedItem = option;
							break;
						}
					}

					// Leaves the outer loop once a match is found. An id that is checked but
					// absent from allItems is passed over and the search goes on.
					if (selectedItem != null) {
						break;
					}
				}
			}
		}

		final Intent intent = new Intent();
		intent.putExtra("selection_data", selectedItem);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns all checked items to the caller, or null when the selection map is empty.
	 */
	public void returnMultiSelection() {
		// Stays null when the map is empty, so the caller gets a null extra, not an empty list. It
		// ends up as an empty list only when the map has entries but none resolves to a checked
		// item in allItems.
		ArrayList<NamedOption> selectedItems = null;
		CallListModel selectedMap = adapter.getSelectedMap();

		if (selectedMap != null && selectedMap.size() > 0) {
			selectedItems = new ArrayList<NamedOption>();
			for (int i = 0; i < selectedMap.size(); i++) {
				long id = selectedMap.keyAt(i);
				Boolean checked = (Boolean) selectedMap.get(id);
				if (checked != null ? checked : false) {
					// The result follows selectedMap's key order, not the order of the list.
					for (NamedOption option : (ArrayList<NamedOption>) adapter.allItems) {
						if (option.getId() == id) {
							selectedItems.add(option);
							break;
						}
					}
				}
			}
		}

		final Intent intent = new Intent();
		intent.putExtra("selection_data", selectedItems);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Keeps two lists. allItems is the unfiltered snapshot used for searching and for resolving
	 * ids. visibleItems holds the rows currently shown.
	 */
	public class SelectionAdapter extends ArrayAdapter<NamedOption> {
		public LayoutInflater inflater;
		public SelectionType selectionType;
		public ArrayList allItems;
		public ArrayList visibleItems;
		public Filter filter;
		public CallListModel selectedMap;

		public SelectionAdapter(Context context, SelectionType category, ArrayList listItems) {
			super(context, 0, listItems);

			// At first visibleItems is the very list the ArrayAdapter stores. allItems is a
			// separate shallow copy, so every filter pass starts from the full set.
			this.visibleItems = listItems; // current visible list in the ListView
			this.allItems = (ArrayList) listItems.clone();
			this.filter = new SelectionFilter();
			this.selectionType = category;
			this.inflater = getLayoutInflater();

			// initialize the selectedMap View Mode (single or multi)
			selectedMap = new CallListModel();

			// Needs selectedMap to exist first, and relies on the activity having read selectedIds
			// in onCreate before building the adapter.
			applyInitialSelection();
		}

		public class ItemViewHolder {
			public TextView label;
		}

		@Override
		public NamedOption getItem(int position) {

			// An out-of-range position gives null instead of throwing, and getItemId then reports
			// -1.
			return position < visibleItems.size() ? (NamedOption) visibleItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			NamedOption item = getItem(position);

			// access the item id
			return item != null ? item.getId() : -1;
		}

		@Override
		public boolean hasStableIds() {

			// Ids come from NamedOption.getId, so each id follows its item across filtering.
			return true;
		}

		public CallListModel getSelectedMap() {

			return selectedMap;
		}

		public void applyInitialSelection() {
			if (isViewMode()) {
				return;
			}

			// Each passed id is marked checked whether or not it exists in the list. An id with no
			// matching item is passed over later, when ids are resolved against allItems.
			if (selectedIds != null && selectedIds.length != 0) {
				for (long id : selectedIds) {
					selectedMap.put(id, true);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			int layout = android.R.layout.simple_list_item_1;

			// The layout is chosen only when a view is inflated. A recycled view keeps the layout
			// it was made with, which holds because no shown code changes the mode after onCreate.
			if (convertView == null) {
				if (isViewMode()) {
					layout = android.R.layout.simple_list_item_1;
				} else {
					if (isSingleMode()) {
						layout = android.R.layout.simple_list_item_checked;
					}
					layout = android.R.layout.simple_list_item_checked;
				}
				convertView = inflater.inflate(layout, null);
				viewHolder = new ItemViewHolder();
				// text1 is the text view in both platform layouts. In the checked layout it is a
				// CheckedTextView, which the cast further down relies on.
				viewHolder.label = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			final NamedOption namedOption = getItem(position);
			String displayed = "";

			if (namedOption != null) {
				// Country and currency rows show the name with the subtitle in parentheses: name
				// "Euro" with subtitle "EUR" gives "Euro (EUR)". Bank and sending-currency rows
				// show the name only.
				switch (selectionType) {
				case COUNTRY:
				case CURRENCY:
					if (!TextUtils.isEmpty(namedOption.getName())) {
						displayed += namedOption.getName();
					}
					if (!TextUtils.isEmpty(namedOption.getSubtitle())) {
						displayed += " (" + namedOption.getSubtitle() + ")";
					}
					viewHolder.label.setText(displayed);
					break;
				case BANK:
				case SENDING_CURRENCY:
					if (!TextUtils.isEmpty(namedOption.getName())) {
						displayed += namedOption.getName();
					}
					viewHolder.label.setText(displayed);
					break;
				default:
					// no other cases here
					break;
				}

				if (isSingleMode() || isMultiMode()) {
					final long id = namedOption.getId();
					final CheckedTextView checkedTextView = (CheckedTextView) viewHolder.label;
					// The check mark is redrawn from selectedMap on every bind, because a recycled
					// row would otherwise keep another item's mark.
					checkedTextView.setChecked((Boolean) selectedMap.getOrDefault(id, false));
					// A new listener is set on each bind so that it captures this row's id.
					checkedTextView.setOnClickListener(isSingleMode() ? new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean checked = (Boolean) selectedMap.getOrDefault(id, false);

							// Single mode clears every entry first. A tap on an unchecked row
							// leaves exactly that id checked, and a tap on the checked row leaves
							// nothing checked.
							selectedMap.clear();

							if (!checked) {
								selectedMap.put(id, true);
							}

							// Rebinding the visible rows also refreshes the check marks on the
							// other rows.
							SelectionAdapter.this.notifyDataSetChanged();
						}

					} : new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Multi mode toggles only this id. Unchecking removes the key rather
							// than storing false.
							Boolean checked = (Boolean) selectedMap.getOrDefault(id, false);
							if (!checked) {
								selectedMap.put(id, true);
							} else {
								// remove it from the list of selected
								selectedMap.remove(id);
							}

							SelectionAdapter.this.notifyDataSetChanged();

						}
					});
				}
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// The constructor already builds the filter. This recreates it only if the field has
			// been cleared.
			if (filter == null) {
				filter = new SelectionFilter();
			}
			return filter;
		}

		public class SelectionFilter extends Filter {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				// Matching is a case-insensitive substring test on the name or the subtitle, using
				// the US locale. For example, query "us" matches subtitle "USD", which lowercases
				// to "usd".
				String query = constraint.toString().toLowerCase(Locale.US);
				FilterResults result = new FilterResults();

				if (query.toString().length() > 0) {
					ArrayList<NamedOption> foundItems = new ArrayList<NamedOption>();
					ArrayList<NamedOption> sourceItems;

					synchronized (this) {
						// Copies allItems before scanning, so the loop works on its own list.
						sourceItems = new ArrayList<NamedOption>(allItems);
					}

					int count = sourceItems.size();
					for (int i = 0; i < count; i++) {
						NamedOption item = sourceItems.get(i);
						String name = item.getName();
						String subtitle = item.getSubtitle();

						if (name.toLowerCase(Locale.US).contains(query) || subtitle.toLowerCase(Locale.US).contains(query)) {
							foundItems.add(item);
						}
					}

					result.values = foundItems;
					result.count = foundItems.size();
				} else {
					synchronized (this) {
						// An empty query restores allItems itself, not a copy.
						result.values = allItems;
						result.count = allItems.size();
					}
				}

				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {

				// Zero matches give an empty visible list.
				if (results.count != 0) {
					visibleItems = (ArrayList<NamedOption>) results.values;
					notifyDataSetChanged();
				} else {
					visibleItems = new ArrayList<NamedOption>();
				}

				// The adapter's stored list is rebuilt from visibleItems because ArrayAdapter's
				// getCount reads that stored list while getItem here reads visibleItems. Both
				// lists must hold the same rows.
				clear();
				int count = visibleItems.size();
				for (int i = 0; i < count; i++) {
					add((NamedOption) visibleItems.get(i));
				}

				notifyDataSetInvalidated();
			}
		}
	}

}
