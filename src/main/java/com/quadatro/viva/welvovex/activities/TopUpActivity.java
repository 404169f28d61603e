/*
 * Hosts three top-up methods as swipeable tabs for the wallet passed in the starting intent,
 * showing the wallet name and balance above them. onCreate registers one fragment and title per
 * tab with TopUpPagerAdapter and sets the adapter on the ViewPager2. It then attaches a
 * TabLayoutMediator that labels the tabs from the same titles. The adapter keeps the registered
 * fragments only as templates and creates a fresh instance whenever the pager asks for a page.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import app.base.BaseActivity;
import app.wallet.model.TopUpState;
import app.ui.binding.WelvoVexTopUpBinding;

import java.util.ArrayList;
import java.util.List;

public class TopUpActivity extends BaseActivity {

    public WelvoVexTopUpBinding binding;
    public String walletBalance;
    /**
     * Static, so every instance shares the last wallet read in onCreate.
     */
    public static TopUpState wallet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WelvoVexTopUpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.bringToFront();
        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        walletBalance = intent.getStringExtra("walletBalance");
        wallet = intent.getParcelableExtra("wallet");

        // wallet.name is read straight away, so the starting intent has to carry a "wallet"
        // parcelable.
        if (!TextUtils.isEmpty(wallet.name))
            binding.nameText.setText(wallet.name);
        if (!TextUtils.isEmpty(walletBalance))
            binding.balanceText.setText(walletBalance);

        TopUpPagerAdapter pagerAdapter = new TopUpPagerAdapter(getSupportFragmentManager(), getLifecycle());

        // Add your fragments

        pagerAdapter.addFragment(new PosTopUpFragment(), "POS");
        pagerAdapter.addFragment(new CreditCardTopUpFragment(), "Credit Card");
        pagerAdapter.addFragment(new VoucherTopUpFragment(), "Voucher");

        // The adapter is set before the mediator is attached, since attach() throws if the
        // ViewPager2 has no adapter yet.
        binding.viewPager.setAdapter(pagerAdapter);

        // Use TabLayoutMediator
        new TabLayoutMediator(
                binding.tabLayout,
                binding.viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getTabTitle(position))
        ).attach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Main pager adapter — manages all tabs inside the TopUp screen
     */
    public static class TopUpPagerAdapter extends FragmentStateAdapter {

        /**
         * addFragment fills fragments and titles together, so the same index gives a tab's
         * template and its title.
         */
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TopUpPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public CharSequence getTabTitle(int position) {
            // Positions run from 0 to getItemCount() minus one, as the mediator supplies them.
            return titles.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns a new instance of the class passed to addFragment at that position.
            Fragment template = fragments.get(position);
            // FragmentFactory builds the fragment by class name through its no-argument
            // constructor, so each tab fragment class needs one; the template instance itself is
            // not returned to the pager.
            Fragment fragment = new FragmentFactory().instantiate(
                    template.getClass().getClassLoader(), template.getClass().getName());
            // Arguments are copied into a new Bundle so the created fragment does not share the
            // template's Bundle.
            if (template.getArguments() != null)
                fragment.setArguments(new Bundle(template.getArguments()));
            return fragment;
        }
    }
}
