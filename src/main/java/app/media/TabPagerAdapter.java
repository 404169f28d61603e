/*
 * Serves a ViewPager one fragment per tab, created by class name from the list that addTab fills.
 * The constructor installs itself as the pager's adapter and page listener, and tabs must be added
 * through addTab so that the list index, the action bar's tab position and the page number stay
 * equal.
 */
package app.media;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Keeps the tab host and the pager in step: selecting a tab moves the pager, and changing page
 * selects the tab host's item at the page index
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    public FragmentManager fragmentManager;
    public ActionBar tabHost;
    public final ArrayList<TabInfo> tabs = new ArrayList();
    public final ViewPager viewPager;

    public static class TabInfo {
        public Context context;
        public final String fragmentClassName;

        public TabInfo(Context context, String fragmentClassName) {
            this.context = context;
            this.fragmentClassName = fragmentClassName;
        }
    }

    public TabPagerAdapter(AppCompatActivity activity, ViewPager pager, ActionBar tabHost) {
        super(activity.getSupportFragmentManager());
        this.fragmentManager = activity.getSupportFragmentManager();
        this.tabHost = tabHost;
        this.viewPager = pager;
        this.viewPager.setAdapter(this);
        // This setter holds a single listener, so it replaces any page listener set the same way
        // before.
        this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(ActionBar.Tab tab, Context context, String fragmentClassName) {
        TabInfo info = new TabInfo(context, fragmentClassName);
        // onTabSelected matches tab.getTag() against these TabInfo instances by reference, not equals
        tab.setTag(info);
        tab.setTabListener(this);
        this.tabs.add(info);
        this.tabHost.addTab(tab);
        // The pager reads getCount again only after this notification, which makes the new page
        // reachable.
        notifyDataSetChanged();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Object tabTagObj = tab.getTag();
        for (int i = 0; i < this.tabs.size(); i++) {
            // A tag not found in the list leaves the pager where it is.
            if (this.tabs.get(i) == tabTagObj) {
                this.viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public Fragment getItem(int i) {
        TabInfo info = this.tabs.get(i);
        // FragmentPagerAdapter calls getItem only for a page whose fragment the manager does not
        // already hold; Fragment.instantiate builds the class by reflection, which needs a public
        // no-argument constructor.
        return Fragment.instantiate(info.context, info.fragmentClassName);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The onTabSelected this triggers asks the pager for the page it already shows.
        this.tabHost.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
