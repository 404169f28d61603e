/*
 * Shows who reacted to a post, with one InteractionListFragment page per reaction type in a
 * ViewPager that has tabs. The intent carries a JSON map from reaction type to count, plus post,
 * owner and object type ids. If the map is missing or empty, the activity shows a toast and
 * closes. With one type there is a single page. With several, an extra page is placed first, with
 * type -1 and the tab text "ALL <total>". setupFragments must run before setupWithViewPager, and
 * buildTabs after it, because buildTabs looks up tabs by index. updateTabCount lets pages raise a
 * tab's number later.
 */
package com.quadatro.viva.activities.balbale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.fragments.Balbale.InteractionListFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReactionDetailsActivity extends BaseActivity {

	public Toolbar toolbar;
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public InteractionPagerAdapter pagerAdapter;
	/**
	 * Insertion order follows the JSON key order. setupFragments and buildTabs both walk this same
	 * order, so the n-th entry's page and its tab line up.
	 */
	public LinkedHashMap interactions;
	public long postId, ownerId;
	public int objectType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		/* ------------------------- */
		/* Setup Toolbar */
		/* ------------------------- */

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.reactions);

		viewPager = (ViewPager)findViewById(R.id.viewpager);
		pagerAdapter = new InteractionPagerAdapter(getSupportFragmentManager());

		/* ------------------------- */
		/* Setup Interactions */
		/* ------------------------- */

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		postId = getIntent().getLongExtra("PostId", -1);
		ownerId = getIntent().getLongExtra("OwnerId", -1);
		// Missing ids default to -1, and a missing object type defaults to 3.
		objectType = getIntent().getIntExtra("ObjectType", 3);

		Gson gson = new Gson();
		String json = getIntent().getStringExtra("Interactions");
		Type type = new TypeToken<LinkedHashMap<Integer, Integer>>(){}.getType();
		// A missing extra gives null, which the empty check below catches.
		interactions = gson.fromJson(json, type);

		if (interactions == null || interactions.size() == 0) {
			Toast.makeText(ReactionDetailsActivity.this, R.string.msg_no_like, Toast.LENGTH_SHORT).show();
			ReactionDetailsActivity.this.finish();
			return;
		}

		// Keeps up to four pages on each side of the current one alive, so their lists are not
		// rebuilt on nearby swipes.
		viewPager.setOffscreenPageLimit(4);
		setupFragments();
		tabLayout.setupWithViewPager(viewPager);
		buildTabs();

		tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color_background));
		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.viva_light_color), ContextCompat.getColor(this, R.color.viva_default_color));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.viva_default_color));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupFragments() {

		// A single reaction type gets only its own page at position 0, with no ALL page.
		if (interactions.size() == 1) {

			Map.Entry<Integer,Integer> entry = (Map.Entry<Integer,Integer>) interactions.entrySet().iterator().next();

			Bundle bundle = new Bundle();
			bundle.putInt("InteractionType", entry.getKey());
			bundle.putInt("Position", 0);
			bundle.putInt("ObjectType", objectType);
			bundle.putLong("PostId", postId);
			bundle.putLong("OwnerId", ownerId);

			Fragment allInteractionFragment = Fragment.instantiate(ReactionDetailsActivity.this, InteractionListFragment.class.getName());
			allInteractionFragment.setArguments(bundle);

			pagerAdapter.addFragment(allInteractionFragment, "");
			viewPager.setAdapter(pagerAdapter);

		} else {

			// Type pages take positions 1..n, leaving 0 for the ALL page added first below. For
			// example, {1:5, 2:3} gives ALL at 0, type 1 at 1 and type 2 at 2.
			int i = 1;

			for (Map.Entry<Integer,Integer> entry : (Set<Map.Entry<Integer,Integer>>) interactions.entrySet()) {

				Bundle bundle = new Bundle();
				bundle.putInt("InteractionType", entry.getKey());
				bundle.putInt("Position", i++);
				bundle.putInt("ObjectType", objectType);
				bundle.putLong("PostId", postId);
				bundle.putLong("OwnerId", ownerId);

				Fragment allInteractionFragment = Fragment.instantiate(ReactionDetailsActivity.this, InteractionListFragment.class.getName());
				allInteractionFragment.setArguments(bundle);

				pagerAdapter.addFragment(allInteractionFragment, "");
			}

			Bundle bundle = new Bundle();
			bundle.putInt("InteractionType", -1);
			bundle.putInt("Position", 0);
			bundle.putInt("ObjectType", objectType);
			bundle.putLong("PostId", postId);
			bundle.putLong("OwnerId", ownerId);

			Fragment allInteractionFragment = Fragment.instantiate(ReactionDetailsActivity.this, InteractionListFragment.class.getName());
			allInteractionFragment.setArguments(bundle);

			// Inserting at index 0 moves every type page up one, so adapter indices match the
			// Position values.
			pagerAdapter.addFragmentFirst(allInteractionFragment, "");
			viewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Tab text comes from these custom views, which is why the adapter titles are empty strings.
	 * With the {1:5, 2:3} example the tabs read "ALL 8", "5" and "3".
	 */
	private void buildTabs() {

		int total = 0;

		if (interactions.size() == 1) {

			Map.Entry<Integer,Integer> entry = (Map.Entry<Integer,Integer>) interactions.entrySet().iterator().next();
			TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
			tabView.setText(String.valueOf(entry.getValue()));
			tabView.setCompoundDrawablesWithIntrinsicBounds(BalbaleHelper.getInlineReactionIcon(entry.getKey()), 0, 0, 0);

			tabLayout.getTabAt(0).setCustomView(tabView);

		} else {

			int i = 1;

			for (Map.Entry<Integer,Integer> entry : (Set<Map.Entry<Integer,Integer>>) interactions.entrySet()) {

				// The total is summed here and only written to tab 0 after the loop ends.
				total += entry.getValue();
				TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
				tabView.setText(String.valueOf(entry.getValue()));
				tabView.setCompoundDrawablesWithIntrinsicBounds(BalbaleHelper.getInlineReactionIcon(entry.getKey()), 0, 0, 0);

				tabLayout.getTabAt(i++).setCustomView(tabView);
			}

			TextView tabView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
			tabView.setText(String.valueOf("ALL " + total));
			tabLayout.getTabAt(0).setCustomView(tabView);
		}
	}

	/**
	 * Only ever raises a tab's number and never lowers it. All failures are swallowed by the outer
	 * catch.
	 */
	public void updateTabCount(int count, int position) {

		try {

			if (tabLayout != null && tabLayout.getTabAt(position) != null) {

				TextView target = (TextView)tabLayout.getTabAt(position).getCustomView();
				if (target == null) {
					return;
				}

				// The ALL tab's number is the second space-separated token. For example, "ALL 8"
				// with count 10 becomes "ALL 10", while count 6 leaves it as is.
				if (position == 0 && target.getText().toString().contains("ALL ")) {

					String[] parts = target.getText().toString().split("[ ]");

					if (parts.length > 1) {

						int oldCount = 0;

						try {
							// If parsing fails, oldCount stays 0, so any positive count replaces
							// the text.
							oldCount = Integer.parseInt(parts[1]);

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (count > oldCount) {
							target.setText(String.valueOf("ALL " + count));
						}

					} else {
						target.setText(String.valueOf("ALL " + count));
					}

				} else {

					int oldCount = 0;

					try {
						// Type tabs hold only the number, so the whole text is parsed.
						oldCount = Integer.parseInt(target.getText().toString());

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (count > oldCount) {
						target.setText(String.valueOf("" + count));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps fragments and titles as parallel lists. Both add methods change them together so
	 * indices stay paired.
	 */
	public static class InteractionPagerAdapter extends FragmentPagerAdapter {

		public final List<Fragment> fragments = new ArrayList<Fragment>();
		public final List<String> titles = new ArrayList<String>();

		public InteractionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		public void addFragmentFirst(Fragment fragment, String title) {
			fragments.add(0, fragment);
			titles.add(0, title);
		}
	}
}
