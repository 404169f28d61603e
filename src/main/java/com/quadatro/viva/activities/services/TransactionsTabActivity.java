/*
 * Shows three transaction pages in swipeable tabs and keeps one date filter in the static
 * selectedDateFilter, which starts at THIS_YEAR. The filter dialog writes that field and then asks
 * the pager adapter to refresh. TabPagerAdapter reports every page as changed, so that refresh
 * applies to all pages. onCreate registers the pages through setupPages before the TabLayout is
 * linked to the pager.
 */
package com.quadatro.viva.activities.services;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.Transaction2;

import app.catalog.TransactionsFragment;
import app.catalog.TransferListFragment;

import java.util.ArrayList;
import java.util.List;

public class TransactionsTabActivity extends BaseActivity {
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public Toolbar toolbar;
	public TabPagerAdapter pagerAdapter;
	public ArrayList dateOptions;
	public AlertDialog filterDialog;

	public static final int defaultDateFilter = Transaction2.DateFilter.THIS_YEAR.getCode();
	/**
	 * Static, so the chosen filter is shared by every instance of this activity and outlives any
	 * one of them while the process runs.
	 */
	public static int selectedDateFilter = defaultDateFilter;

	/**
	 * Unlike the list screen there is no "All" entry here, so some date filter is always selected.
	 */
	private void loadDateOptions() {
		if (dateOptions == null) {
			dateOptions = new ArrayList();
			for (Transaction2.DateFilter filter : Transaction2.DateFilter.values()) {
				dateOptions.add(new NamedItem((long) filter.getCode(), filter.getLabel(hostContext)));
			}
		}
	}

	private synchronized void showFilterDialog() {
		// Stops a second tap on the filter action from stacking a second dialog.
		if (filterDialog != null && filterDialog.isShowing())
			return;

		loadDateOptions();

		View layout = getLayoutInflater().inflate(R.layout.view_trans_filter, null);
		ArrayAdapter<NamedItem> dateAdapter = new ArrayAdapter<NamedItem>(hostContext, android.R.layout.simple_spinner_item, dateOptions);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Only the type section is hidden; the other sections stay as the layout defines them.
		layout.findViewById(R.id.layoutType).setVisibility(View.GONE);

		final Spinner dateSpinner = layout.findViewById(R.id.spnTransDate);
		dateSpinner.setAdapter(dateAdapter);

		selectDateOption(dateSpinner);

		AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK only the static filter changes; nothing is fetched here.
				int newFilterType = (int) ((NamedItem) dateSpinner.getSelectedItem()).getItemId();
				selectedDateFilter = newFilterType;
				// refresh the pages so they pick up the new filter
				pagerAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setCancelable(false);
		filterDialog = builder.create();
		filterDialog.setCancelable(false);
		filterDialog.show();
	}

	/**
	 * Picks the first option whose id equals selectedDateFilter; if none matches, the spinner
	 * keeps its first item.
	 */
	private void selectDateOption(Spinner spinner) {
		ArrayAdapter<NamedItem> adapter = (ArrayAdapter<NamedItem>) spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			NamedItem option = adapter.getItem(i);
			if ((int) option.getItemId() == selectedDateFilter) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	private void initExtras() {
	}

	/**
	 * The order of addFragment calls sets the tab order and titles. The two TransactionsFragment
	 * pages get a "TransactionsType" argument of 2 for Digital and 3 for Pending, and the Transfer
	 * page gets no arguments.
	 */
	private void setupPages(ViewPager pager) {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		Bundle b = new Bundle();
		b.putInt("TransactionsType", 2);
		Fragment trFragment = new TransactionsFragment();
		trFragment.setArguments(b);
		pagerAdapter.addFragment(trFragment, "Digital");

		trFragment = new TransferListFragment();
		pagerAdapter.addFragment(trFragment, "Transfer");

		b = new Bundle();
		b.putInt("TransactionsType", 3);
		trFragment = new TransactionsFragment();
		trFragment.setArguments(b);
		pagerAdapter.addFragment(trFragment, "Pending");

		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.transactions);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		viewPager = findViewById(R.id.viewpager);
		// A limit of 2 with three pages keeps every page alive whichever tab is shown.
		viewPager.setOffscreenPageLimit(2);
		setupPages(viewPager);

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		initExtras();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.search_item, 0, "Filter").setIcon(R.drawable.ic_filter_list).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			case R.id.search_item:
				showFilterDialog();
				return true;
		}
		return true;
	}


	/**
	 * fragments and titles are parallel lists filled together by addFragment, so index i in one
	 * always matches index i in the other.
	 */
	public static class TabPagerAdapter extends FragmentPagerAdapter {
		public final List<Fragment> fragments = new ArrayList<>();
		public final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public int getCount() {
			return fragments.size();
		}

		// -2 marks every page as changed so all pages are rebuilt on refresh
		@Override public int getItemPosition(Object object) {
			return -2;
		}

		@Override public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * Nothing here notifies the pager, so pages must be added before the adapter is set on it.
		 */
		public void addFragment(Fragment trFragment, String type) {
			fragments.add(trFragment);
			titles.add(type);
		}
	}
}
