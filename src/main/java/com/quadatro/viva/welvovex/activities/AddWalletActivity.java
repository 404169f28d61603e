/*
 * Hosts a three-tab pager for adding a wallet. The toolbar shows an up arrow. A ViewPager2 adapter
 * is filled with one fragment template and one title per page, and a TabLayoutMediator then labels
 * each tab with that page's title. Fragments and titles sit in two parallel lists, so every
 * addFragment call must come before the adapter is handed to the pager. Pressing the up arrow
 * finishes the activity.
 */
package com.quadatro.viva.welvovex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import app.base.BaseActivity;
import app.ui.binding.WelvoVexAddWalletActivityBinding;

import java.util.ArrayList;
import java.util.List;

public class AddWalletActivity extends BaseActivity {


    /**
     * Pages are counted and titled by list position, so entry i of fragments always pairs with
     * entry i of titles.
     */
    public static class TabPagerAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();
        /**
         * Holds only the page the pager asked for last, which is not necessarily the one on
         * screen.
         */
        public Fragment currentFragment;
        public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
        /**
         * This is not a FragmentStateAdapter override; the tab mediator in onCreate calls it, and
         * a position past the end of titles throws.
         */
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Builds a new instance of the fragment class added for this position, carrying over
            // its arguments, so the pager never re-adds an instance it already used.
            Fragment template = fragments.get(position);
            // FragmentFactory builds the fragment through its class's no-argument constructor, so
            // every fragment added here needs one or this call throws.
            currentFragment = new FragmentFactory().instantiate(
                    template.getClass().getClassLoader(), template.getClass().getName());
            if (template.getArguments() != null) {
                // The arguments are copied into a new Bundle so the new page and the template do
                // not share one Bundle object.
                currentFragment.setArguments(new Bundle(template.getArguments()));
            }
            return currentFragment;
        }
    }

    public WelvoVexAddWalletActivityBinding binding;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WelvoVexAddWalletActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Keeps the toolbar drawn above its sibling views in the layout.
        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);
        // with back arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());

        // The order of these calls sets the tab order: position 0 is "VIVA Card", 1 is "VIVA
        // Wallet" and 2 is "Credit Card".
        adapter.addFragment(new AddWalletFragment(),"VIVA Card");
        adapter.addFragment(new CreateWalletFragment(),"VIVA Wallet");
        adapter.addFragment(new WalletAutoCompleteFragment(),"Credit Card");

        // The adapter must be set before attach() below, because TabLayoutMediator throws if the
        // ViewPager2 has no adapter when it attaches.
        binding.viewPager.setAdapter(adapter);

        // Connect the TabLayout with the ViewPager2
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                (tab, position) -> {
                    // Each tab shows its page title
                    tab.setText(adapter.getPageTitle(position));
                }
        ).attach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; it closes the screen with finish()
        // directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
