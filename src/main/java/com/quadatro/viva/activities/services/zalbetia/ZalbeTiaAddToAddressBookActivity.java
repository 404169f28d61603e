/*
 * Shows a two-tab pager under a toolbar that is set as the action bar, with a local-address
 * fragment on the first tab and an international-address fragment on the second. Pages are added
 * to the adapter with empty titles, and setupWithViewPager builds one tab per page. setTabTitles
 * then sets the visible texts by position from string resources. TabPagerAdapter keeps fragments
 * and titles in two parallel lists that are filled only through addPage.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import zalbetia.InternationalAddressFragment;
import zalbetia.LocalAddressFragment;

public class ZalbeTiaAddToAddressBookActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_address_book);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Pages must be in the adapter, and the adapter set on the pager, before
        // setupWithViewPager creates the tabs from them.
        setupPages();
        
        tabLayout.setupWithViewPager(viewPager);
        
        // Must run after setupWithViewPager: the tabs exist only from that call on, and they start
        // with the empty adapter titles.
        setTabTitles();
        
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_light), ContextCompat.getColor(this, R.color.primaryColor));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primaryColor));
    }
    
    private void setupPages() {
        pagerAdapter.addPage(new LocalAddressFragment(), "");
        pagerAdapter.addPage(new InternationalAddressFragment(), "");

        viewPager.setAdapter(pagerAdapter);
    }
    
    /**
     * Tab positions follow the page order in setupPages: position 0 is local and position 1 is
     * international. Any other position would keep its empty title.
     */
    private void setTabTitles() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                switch (i) {
                    case 0:
                        tab.setText(R.string.zalbetia_local_address);
                        break;
                    case 1:
                        tab.setText(R.string.zalbetia_international_address);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }

        // Returns whatever the superclass reports, unlike the other screens, which always return
        // true.
        return super.onOptionsItemSelected(item);
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Raw lists, so getItem and getPageTitle must cast; index i in both lists belongs to the
         * same page.
         */
        public final List fragments = new ArrayList<>();
        public final List titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        /**
         * Adds to both lists together so they keep equal length; getPageTitle relies on this for
         * every position below getCount.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
