/*
 * Shows a two-page tabbed picker, each page a ContactSelectFragment: page 0 gets the "F"-flagged
 * entries and page 1 the "T"-flagged ones. The entries come in as a JSON map of Long ids to flag
 * strings. It is split by flag and handed to each fragment as JSON, together with the isGroup and
 * ProgramedChat extras. Text typed in the action-bar SearchView goes to the current page's
 * fragment through ActionCallback.onText. Switching pages clears the search text on both fragments
 * and the selection on the page being left.
 */
package com.quadatro.viva.activities.messenger;

import app.base.ActionCallback;
import app.base.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.fragments.messenger.ContactSelectFragment;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * wrapper activity for tab based fragments showing ContactSelectFragment fragment for contact and group
 * @see ContactSelectFragment
 *
 */

public class BroadcastContactsSelectionActivity extends BaseActivity implements SearchView.OnQueryTextListener
{
	public ViewPager viewPager;

	public TabLayout tabLayout;

	public Toolbar toolbar;

	public Context context;

	public FragmentTabsAdapter adapter;
	public SearchView searchView;

	/**
	 * Raw map of Long id to flag string, filled in onCreate before setupPager reads it;
	 * LinkedHashMap keeps the incoming order, which each tab inherits.
	 */
	public LinkedHashMap chatMap = new LinkedHashMap<>();

	public boolean programedChat;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		context = this;
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.menu_select);
		}
		programedChat = getIntent().getBooleanExtra("ProgramedChat",false);

		if (getIntent() .hasExtra("jsonMap")){
			String jsonMap = getIntent().getStringExtra("jsonMap");
			Map chatsMapNew = (Map) AppUtils.fromJsonGeneric(jsonMap, LinkedHashMap.class,Long.class, String.class);
			chatMap.putAll(chatsMapNew);
		}
		viewPager = findViewById(R.id.viewpager);
		// Must run after chatMap is filled and before setupWithViewPager, which builds the tabs
		// from this adapter's pages.
		setupPager();
		// With only two pages, a limit of 2 keeps both fragments alive, so the casts on
		// adapter.getItem in the page listener and search handlers reach live instances.
		viewPager.setOffscreenPageLimit(2);
		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// The adapter supplies empty page titles, so the tab texts are set here, after
		// setupWithViewPager has created the tabs.
		setTabTitles();
	}

	public void setTabTitles()
	{
		// getTabAt returns null for a missing index, hence the null checks below.
		TabLayout.Tab[] tabs = new TabLayout.Tab[]{tabLayout.getTabAt(0),tabLayout.getTabAt(1)};
		if (tabs[0] != null)
		{
			tabs[0].setText(R.string.favorites);
		}
		if (tabs[1] != null)
		{
			tabs[1].setText(R.string.menu_groupchats);
		}
	}

	public void setupPager()
	{
		adapter = new FragmentTabsAdapter(getSupportFragmentManager());

		Map nonGroupMap = filterChatsByFlag(false);
		Map groupMap = filterChatsByFlag(true);


		Bundle chatsBundle = new Bundle();
		chatsBundle.putBoolean("isGroup",false);
		chatsBundle.putBoolean("ProgramedChat",programedChat);
		chatsBundle.putString("jsonMap", AppUtils.toJson(nonGroupMap));

		Fragment chatContacts = Fragment.instantiate(context, ContactSelectFragment.class.getName(), chatsBundle);
		adapter.addFragment(chatContacts, "");

		Bundle groupBundle = new Bundle();
		groupBundle.putBoolean("isGroup",true);
		groupBundle.putBoolean("ProgramedChat",programedChat);
		groupBundle.putString("jsonMap",AppUtils.toJson(groupMap));

		Fragment groupsContacts = Fragment.instantiate(context, ContactSelectFragment.class.getName(), groupBundle);
		adapter.addFragment(groupsContacts,"");

		int initialPage;
		// Opens on the group page only when there are groups and nothing else; e.g. 0 non-group
		// and 2 group entries gives page 1, while any non-group entry gives page 0.
		if (!groupMap.isEmpty()){
			if (nonGroupMap.isEmpty()){
				initialPage = 1;
			} else {
				initialPage = 0;
			}
		} else {
			initialPage = 0;
		}

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(initialPage);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			// Clears both fragments' filters and clears the selection of the other page: position
			// 0 gives (0+1)%2 = 1, position 1 gives 0, so selections are kept on one page at a
			// time.
			@Override
			public void onPageSelected(int position)
			{
				AppUtils.hideSoftKeyboard(viewPager);
				((ActionCallback) (adapter.getItem(0))).onText("");
				((ActionCallback) (adapter.getItem(1))).onText("");
				((ContactSelectFragment) adapter.getItem((position+1)%2)).clearSelection();
			}
		});
	}

	/**
	 * Returns a new map holding entries whose value is "T" when isGroup is true, or "F" when
	 * false; null keys or values and any other value are dropped from both results, e.g. {1:"T",
	 * 2:"F", 3:"X"} gives {1:"T"} for groups and {2:"F"} otherwise.
	 */
	public final LinkedHashMap filterChatsByFlag(boolean isGroup) {

		// An empty source yields a fresh empty map, so the setupPager isEmpty checks and toJson
		// calls still get a map.
		if (AppUtils.isEmptyMap(chatMap)) return new LinkedHashMap();

		LinkedHashMap filteredMap = new LinkedHashMap();
		for (Object o : chatMap.entrySet()) {
			Map.Entry entry = (Map.Entry) o;

			if (entry.getKey() == null || entry.getValue() == null) continue;

			if ((isGroup && ((String) entry.getValue()).equals("T")) || (!isGroup && ((String) entry.getValue()).equals("F"))) {
				filteredMap.put((Long) entry.getKey(), (String) entry.getValue());
			}
		}
		return filteredMap;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The search item is built in code with a collapsible action view, shown always and
		// collapsing when closed.
		MenuItem searchMenuItem= menu.add(0, R.id.search_item, 0,R.string.menu_searsh)
				.setIcon(R.drawable.ic_action_search_dark);
		searchMenuItem.setActionView(R.layout.collapsible_search_view);
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id){
			case R.id.search_item:
				// The query listener is attached here, when the item is selected, not when the
				// menu is created.
				searchView=(SearchView) item.getActionView();
				searchView.setOnQueryTextListener(this);
				break;
			case android.R.id.home:
				AppUtils.hideSoftKeyboard(viewPager);
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Forwards the query to the fragment on the current page; an exception such as a failed
		// cast is printed and ignored.
		try {
			((ActionCallback) (adapter.getItem(viewPager.getCurrentItem()))).onText(newText);
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same forwarding as onQueryTextChange, for text typed into a widget this watcher is attached
	 * to.
	 */
	public TextWatcher searchWatcher= new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count)
		{
			try {
				((ActionCallback) (adapter.getItem(viewPager.getCurrentItem()))).onText(s);
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/**
	 * The fragments and titles lists run in parallel, with list index equal to page position.
	 */
	public static class FragmentTabsAdapter extends FragmentPagerAdapter
	{
		public final List fragments = new ArrayList<>();
		public final List titles = new ArrayList<>();

		public FragmentTabsAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return (CharSequence) titles.get(position);
		}

		@Override
		public Fragment getItem(int position)
		{
			return (Fragment) fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Stores the fragment the FragmentManager actually attached, which may be a restored
			// instance, so later getItem calls from the activity reach the fragment on screen.
			fragments.set(position, fragment);
			return fragment;
		}

		/**
		 * Pages must be added before the adapter is set on the ViewPager; both lists grow together
		 * so indices stay aligned.
		 */
		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}
	}
}
