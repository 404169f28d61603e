/*
 * Supplies ViewPager pages from two parallel lists filled only through addFragment, so index i in
 * fragments and titles belongs to the same tab. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
 * the visible page reach the resumed state.
 */
package com.quadatro.viva.activities.messenger;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    public final List fragments = new ArrayList<>();
    public final List titles = new ArrayList<>();

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }
}
