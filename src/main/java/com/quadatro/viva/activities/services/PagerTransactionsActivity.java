/*
 * Shows the user's transactions on two swipeable tabs. The first page is a
 * TransactionHistoryFragment titled "Local", the second a WebOrdersFragment titled "Online". The
 * toolbar is made the support action bar before the title and up arrow are set. TabsPagerAdapter
 * creates the fragments. The ViewPager then uses it, and SlidingTabLayout is attached to that
 * ViewPager.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.catalog.TransactionHistoryFragment;
import app.catalog.WebOrdersFragment;
import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.SlidingTabLayout;

public class PagerTransactionsActivity extends BaseActivity {
    public Context context;
    public ViewPager viewPager;
    public TabsPagerAdapter adapter;
    public SlidingTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        // Must run before getSupportActionBar, which otherwise has no bar to return.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.transactions);
        }

        adapter = new TabsPagerAdapter(getSupportFragmentManager());

        adapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // A limit of 3 with only two pages keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; this method returns true for every item, handled or not.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
		}
        return true;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
     * page is created once and then reused by its FragmentManager.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getPageTitle and getItem: 0 is the local list,
            // and any other position is the online list.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position==0)
                return "Local";
            return "Online";
        }

        @Override
        public Fragment getItem(int position) {
            // Rebuilds the options menu each time a page fragment is created, so menus that
            // fragments contribute are refreshed.
            invalidateOptionsMenu();
            if(position==0)
                return Fragment.instantiate(context, TransactionHistoryFragment.class.getName(),null);
            return Fragment.instantiate(context, WebOrdersFragment.class.getName(), null);
        }
    }
}
