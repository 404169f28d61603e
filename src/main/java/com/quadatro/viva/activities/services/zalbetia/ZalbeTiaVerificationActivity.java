/*
 * Shows two verification pages, a text entry page and an items page, as swipeable tabs. onCreate
 * fills a pager adapter with both fragments, attaches it to the ViewPager, links the TabLayout to
 * the pager, and only then sets the tab labels and colours, because the tabs exist only after that
 * link is made.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;

import androidx.core.content.ContextCompat;

import zalbetia.VerificationItemsFragment;
import zalbetia.VerificationTextFragment;

import java.util.ArrayList;
import java.util.List;

public class ZalbeTiaVerificationActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter adapter;

    /**
     * Holds the pages in two parallel lists where index i of fragmentList belongs to index i of
     * titleList; addFragment appends to both together, keeping their sizes equal.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragmentList = new ArrayList<>();
        public final List<CharSequence> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int i) {
            // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
            return fragmentList.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.zalbetia_verify_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewpager);
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tabs);
        // The adapter must be set before setupWithViewPager, which builds one tab per adapter
        // page; with no adapter there would be no tabs for configureTabTitles to label.
        setupTabs();
        tabLayout.setupWithViewPager(viewPager);
        configureTabTitles();
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The first colour is for unselected tab text, the second for the selected tab.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_light), ContextCompat.getColor(this, R.color.primaryColor));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primaryColor));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureTabTitles() {
        // The adapter titles are empty strings, so the tabs start without text; indices 0 and 1
        // rely on the two pages added in setupTabs, and getTabAt returns null for a missing tab.
        tabLayout.getTabAt(0).setText(R.string.zalbetia_text_entry);
        tabLayout.getTabAt(1).setText(R.string.zalbetia_enter_items);
    }

    private void setupTabs() {
        adapter.addFragment(new VerificationTextFragment(), "");
        adapter.addFragment(new VerificationItemsFragment(), "");
        viewPager.setAdapter(adapter);
    }
}
