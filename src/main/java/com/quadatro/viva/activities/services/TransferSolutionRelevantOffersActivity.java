package com.quadatro.viva.activities.services;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import app.catalog.RelevantOffersFragment;

/**
 * The public submissions of other users, in two tabs: offers from Lebanon and offers to it. Each
 * tab is a RelevantOffersFragment in mode 2, whose rows ask for an activated account. No filter
 * is set, so the fragment fetches every offer of its direction.
 */
public class TransferSolutionRelevantOffersActivity extends FilterActivity {
    public TabLayout tabLayout;
    public RelevantOffersFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_relevant_offers);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.toolbar_title_public_submissions);
        }

        tabLayout = findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showOffers(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        showOffers(true);
    }

    /**
     * Tab 0 lists the offers from Lebanon, tab 1 the others.
     */
    public final void showOffers(boolean fromLebanon) {
        listFragment = RelevantOffersFragment.newInstance(fromLebanon, 2);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_parent, listFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
