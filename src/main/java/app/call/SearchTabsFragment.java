/*
 * Shows two pages of recent-call fragments in a ViewPager with sliding tabs, and sends the text
 * typed in a search action to both pages. onCreate turns on the options menu, which lets
 * onCreateOptionsMenu add the search view and register this fragment as its query listener.
 * onCreateView builds the adapter on the child fragment manager and attaches it to the pager and
 * the tabs. On each text change, onQueryTextChange finds both pages by fragment tag and passes the
 * text to them as ActionCallback.
 */
package app.call;

import app.base.ActionCallback;
import app.base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.SlidingTabLayout;
import com.quadatro.viva.vcall.RecentCallsFragment;

public class SearchTabsFragment extends BaseFragment
        implements SearchView.OnQueryTextListener {

    public ViewPager viewPager;
    public SlidingTabLayout slidingTabs;
    public TabsAdapter tabsAdapter;
    public SearchView searchView;

    public SearchTabsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called, so the search view and its
        // listener would not be set up.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.searchmenu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();

        // From here on, every edit in the search box reaches onQueryTextChange.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_tabs, container, false);
        // With this behaviour only the page being shown reaches the resumed state; the other page
        // goes no further than started.
        tabsAdapter = new SearchTabsFragment.TabsAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(tabsAdapter);
        // A limit of 3 is larger than the page count of 2, so once both pages are created the
        // pager keeps them.
        viewPager.setOffscreenPageLimit(3);

        slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }


    @Override
    public boolean onQueryTextChange(String newText) {

        // A page that has not been created yet comes back null and causes an exception, and so
        // does a page that is not an ActionCallback; the empty catch ignores both, so that text
        // reaches neither page.
        try {
            ((ActionCallback) tabsAdapter.findFragment(0)).onText(newText);
            ((ActionCallback) tabsAdapter.findFragment(1)).onText(newText);


        } catch (Exception e) {
        }
        // Returning false lets the SearchView go on with its default handling, such as showing
        // suggestions.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is not handled here, so the SearchView runs its default submit action.
        return false;
    }

    public class TabsAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;

        public TabsAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.fragmentManager = fm;
        }

        // Builds the fragment tag of the page at the given position
        private String tabTag(int viewId, int position) {
            // This follows FragmentPagerAdapter's own tag format, with the item id equal to the
            // position; for example, pager id 42 at position 1 gives "android:switcher:42:1".
            return "android:switcher:" + viewId + ":" + position;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "Incoming";
            else
                return "Outgoing";
        }

        @Override
        public Fragment getItem(int position) {
            // Runs each time the adapter creates a page, so the activity's menu is rebuilt after
            // every new page.
            getActivity().invalidateOptionsMenu();

            if (position == 0) {
                Bundle args = new Bundle();
                // Position 0 ("Incoming") gets CallType 2 and every other position ("Outgoing")
                // gets CallType 3; both pages are the same fragment class and differ only in this
                // argument.
                args.putInt("CallType", 2);
                return Fragment.instantiate(getActivity(), RecentCallsFragment.class.getName(), args);

            } else {
                Bundle args = new Bundle();
                args.putInt("CallType", 3);
                return Fragment.instantiate(getActivity(), RecentCallsFragment.class.getName(), args);
            }
        }

        public Fragment findFragment(int position) {
            String tag = tabTag(viewPager.getId(), position);
            // Looks in the child fragment manager, the same one handed to the adapter, and returns
            // null for a page the pager has not created yet.
            return getChildFragmentManager().findFragmentByTag(tag);
        }
    }


}
