/*
 * Shows invitations in two tabs, sent and received, each page an InvitationsFragment told which
 * one through a DIRECTION argument. onCreate makes a ViewPager the content view and wraps
 * TabPagerAdapter so each fragment it creates gets the bundle at the same index in tabArguments.
 * Bundles and tabs are then added in matching order, DIRECTION 0 first and 1 second.
 */
package com.quadatro.viva.activities.messenger;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.media.TabPagerAdapter;

import com.quadatro.viva.R;
import com.quadatro.viva.fragments.messenger.InvitationsFragment;

import java.util.ArrayList;

public class ContactInvitationActivity extends BaseActivity {
    private androidx.appcompat.app.ActionBar actionBar;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Bundle arguments;
    /** The DIRECTION bundle of each tab, in page order. */
    private final ArrayList<Bundle> tabArguments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_TABS);

        viewPager = findViewById(R.id.pager);
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.pager);
        // A limit of 2 covers both pages, so neither fragment is dropped when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        setContentView(viewPager);

        pagerAdapter = new TabPagerAdapter(this, viewPager, actionBar) {
            @Override
            public Fragment getItem(int i) {
                // Each page's fragment gets the DIRECTION bundle its tab was added with.
                Fragment fragment = super.getItem(i);
                // Index i matches the order of addTab calls, so the list entry for each tab must
                // be added together with that tab.
                fragment.setArguments(tabArguments.get(i));
                return fragment;
            }
        };

        arguments = new Bundle();
        arguments.putInt("DIRECTION", 0);
        // Added before its tab, so the bundle is already in the list whenever the adapter asks for
        // that page.
        tabArguments.add(arguments);
        pagerAdapter.addTab(actionBar.newTab().setText(R.string.sent),
                this, InvitationsFragment.class.getName());

        arguments = new Bundle();
        arguments.putInt("DIRECTION", 1);
        tabArguments.add(arguments);
        pagerAdapter.addTab(actionBar.newTab().setText(R.string.receive),
                this, InvitationsFragment.class.getName());
    }
}
