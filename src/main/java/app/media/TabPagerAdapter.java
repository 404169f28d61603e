package app.media;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.v_2;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Keeps the tab host and the pager in step: selecting a tab moves the pager, and changing page
 * calls tabHost.I with the page index
 */
public class TabPagerAdapter extends v_2 implements f.a_2.c_2, ViewPager.OnPageChangeListener {
    public FragmentManager fragmentManager;
    public f.a_2 tabHost;
    /**
     * List order is the page order, so a tab's index here is its page index
     */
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

    public TabPagerAdapter(f.c_2 activity, ViewPager pager, f.a_2 tabHost) {
        super(activity.getSupportFragmentManager());
        this.fragmentManager = activity.getSupportFragmentManager();
        this.tabHost = tabHost;
        this.viewPager = pager;
        this.viewPager.setAdapter(this);
        // Replaces any page change listener already set on the pager
        this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(f.a_2.b_2 tab, Context context, String fragmentClassName) {
        TabInfo info = new TabInfo(context, fragmentClassName);
        // c matches tab.e() against these TabInfo instances by reference, not equals
        tab.i(info);
        tab.h(this);
        this.tabs.add(info);
        this.tabHost.g(tab);
        A();
    }

    @Override
    public void c(f.a_2.b_2 tab, FragmentTransaction ft) {
        Object tabTagObj = tab.e();
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i) == tabTagObj) {
                this.viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void a(f.a_2.b_2 tab, FragmentTransaction ft) {
    }

    @Override
    public void b(f.a_2.b_2 tab, FragmentTransaction ft) {
    }

    @Override
    public int g() {
        return this.tabs.size();
    }

    @Override
    public Fragment v(int i) {
        TabInfo info = (TabInfo) this.tabs.get(i);
        // Builds the fragment by class name, so it needs a public no-argument constructor
        return Fragment.instantiate(info.context, info.fragmentClassName);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.tabHost.I(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
