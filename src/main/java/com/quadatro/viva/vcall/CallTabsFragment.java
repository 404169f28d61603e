/*
 * Runs the calls screen: a view pager whose adapter holds a single RecentCallsFragment tab created
 * with CallType 0, plus a background read of account rows into a name-sorted list of call records
 * that getMap exposes. onCreateView wires the pager and the hidden tab strip. It then either hands
 * a search-binding listener to a parent MessengerTabsFragment or marks itself visible. load later
 * posts refreshContacts, which builds the tabs on the main thread and fills contacts on a new
 * worker thread. Between onStart and onStop a local broadcast receiver forwards intents that carry
 * extras to the tabs and asks the parent to refresh its calls badge. Search text goes to the tab
 * on screen, and activity and permission results for codes 2050 and 2051 go to the first tab.
 */
package com.quadatro.viva.vcall;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.globaltools.AppUtils;
import app.base.ActionCallback;
import app.base.BaseLazyFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.LongSparseArray;
import app.data.ChatRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class CallTabsFragment extends BaseLazyFragment implements SearchView.OnQueryTextListener, MapProvider, ActionCallback {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Context context;
    public CallTabsAdapter tabsAdapter;
    public SearchView searchView;
    /**
     * Replaced as a whole by loadContacts on a worker thread and read by getMap on the caller's
     * thread; volatile so a reader sees the finished, sorted list rather than a stale reference.
     */
    public volatile ArrayList<CallRecords.CallRecord> contacts;
    public NotificationManager notificationManager;
    /**
     * Cleared when loadContacts starts and set only after contacts is assigned, so getMap returns
     * an empty map while a load is running.
     */
    public boolean contactsLoaded = false;

    public LongSparseArray firstTabCache;
    public LongSparseArray secondTabCache;
    public LongSparseArray thirdTabCache;

    /**
     * Keeps fragments and titles in two parallel lists that addTab appends to together, so index i
     * in one always matches index i in the other.
     */
    public static class CallTabsAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CallTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        /**
         * The pager can return a fragment that the FragmentManager restored instead of the one
         * getItem gave. Storing it back at that position keeps fragments pointing at the live
         * instance, which the receiver, search and result forwarding all reach through this list.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    }

    // Refresh the call list when the broadcast action is received
    public final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras are dropped. The loop is bounded by the tab strip's count but
            // indexes the adapter's list, so both must stay the same length. Each tab must
            // implement ActionCallback or the cast throws.
            if (tabsAdapter != null) {
                if ((intent != null) && (intent.getExtras() != null)) {
                    for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                        if (tabsAdapter.fragments.get(i) != null)
                            ((ActionCallback) tabsAdapter.fragments.get(i)).onIntent(intent);
                    }

                    if (getParentFragment() instanceof MessengerTabsFragment) {
                        ((MessengerTabsFragment) getParentFragment()).refreshCallsBadge();
                    }
                }
            }
        }
    };

    /**
     * Prefers the display name. Otherwise it takes the identifier's text before its first comma,
     * so "a,b" gives "a". When both are empty it returns "", so the name is never null for the
     * case-insensitive sort.
     */
    private String pickDisplayName(String displayName, String identifier) {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return !TextUtils.isEmpty(identifier) ? identifier.split(",")[0] : "";
        }
    }

    /**
     * Runs on the worker thread started by refreshContacts. Rows go into a local list that is
     * sorted before it is published to the field, so readers never see a half-built list. Column
     * indexes follow the projection order.
     */
    private void loadContacts() {
        contactsLoaded = false;
        ArrayList<CallRecords.CallRecord> contacts = new ArrayList<>();

        String[] projection = new String[]{
                "_id",
                "display_name",
                "identifier",
                "vivapin",
                "time_stamp",
                "isgroup"
        };

        // Keeps rows whose profile_type is not 4, whose raw_contact_id is above 0 and whose
        // isgroup is "F"; the three values bind in that order.
        String where = "profile_type != ? AND raw_contact_id > ? AND isgroup = ?";
        String[] whereArgs = new String[]{"4", "0", "F"};
        String sortOrder = "display_name ASC";

        Cursor c = ChatRepository.queryAccounts(context, projection, where, whereArgs, sortOrder);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String username = c.getString(1);
                    String identifier = c.getString(2);

                    CallRecords.CallRecord record = new CallRecords.CallRecord();
                    record.setId(c.getLong(0));
                    record.setName(pickDisplayName(username, identifier));
                    record.setVivaPin(c.getString(3));
                    record.setTimestamp(c.getString(4));
                    record.setGroup(TextUtils.equals(c.getString(5), "T"));
                    record.setStatus(-1);

                    contacts.add(record);
                }
            } finally {
                // Closed in finally so the cursor is released even when a column read throws.
                c.close();
            }
        }

        sortContacts(contacts);
        this.contacts = contacts;
        contactsLoaded = true;
    }

    /**
     * Sorts in place by name, ignoring case, so "bob" comes before "Carl". A null or empty list is
     * left untouched, and a null record compares equal to anything.
     */
    private void sortContacts(ArrayList<CallRecords.CallRecord> contacts) {
        if (contacts != null && contacts.size() != 0) {
            Collections.sort(contacts, new Comparator() {
                public int compareRecords(CallRecords.CallRecord record, CallRecords.CallRecord record1) {
                    if (record != null && record1 != null) {
                        String name1 = record.getName();
                        String name2 = record1.getName();
                        return name1.compareToIgnoreCase(name2);
                    }
                    return 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareRecords((CallRecords.CallRecord) o1, (CallRecords.CallRecord) o2);
                }
            });
        }
    }

    @Override
    public LinkedHashMap getMap() {
        LinkedHashMap map = new LinkedHashMap();
        // LinkedHashMap keeps insertion order, so keys follow the sorted contacts. The local items
        // reference below makes the loop walk one list even if a reload swaps the field meanwhile.
        if (contactsLoaded &&!AppUtils.isEmptyList(contacts) ) {
            ArrayList<CallRecords.CallRecord> items = contacts;
            for (CallRecords.CallRecord c : items) {
                map.put(c.getId(), c);
            }
        }
        return map;
    }

    /**
     * refreshContacts is posted 100 ms later on the main looper because setupTabs touches the
     * pager, which has to happen on the main thread.
     */
    @Override
    public void load() {
        super.load();
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(()-> CallTabsFragment.this.refreshContacts(), 100);
    }

    /**
     * Marks the stored missed calls as acknowledged, removes notification 10202 and refreshes the
     * parent's calls badge.
     */
    @Override
    public void onAction(){

        RecentCallsGrouping.acknowledgeMcCalls(getActivity());
        cancelNotification();
        if(getParentFragment() instanceof MessengerTabsFragment)
            ((MessengerTabsFragment) getParentFragment()).refreshCallsBadge();
    }

    /**
     * Fetches the NotificationManager on first use through getActivity, so the fragment must be
     * attached when this runs.
     */
    public final void cancelNotification() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(10202);
    }

    /**
     * Must run on the main thread. setupTabs runs inline while the contact load goes to a new
     * thread, so getMap stays empty until that thread finishes.
     */
    public final void refreshContacts() {
        setupTabs();
        new Thread(()-> CallTabsFragment.this.loadContacts()).start();
    }

    /**
     * Binds only the item with id action_search that has an action view; after that, query text
     * reaches onQueryTextChange.
     */
    public final void bindSearchView(MenuItem sourceMenu) {
        if (sourceMenu.getItemId() == R.id.action_search) {
            if (sourceMenu.getActionView() != null) {
                searchView = (SearchView) sourceMenu.getActionView();
                searchView.setOnQueryTextListener(this);
            }
        }
    }

    /**
     * The first call creates the adapter with its one tab, which has an empty title and the
     * CallType 0 argument. Later calls only attach the existing adapter again, so the pager
     * rebuilds from the same fragment list.
     */
    public void setupTabs() {
        if (tabsAdapter != null) {
            viewPager.setAdapter(tabsAdapter);
        } else {
            tabsAdapter = new CallTabsAdapter(getChildFragmentManager());

            Bundle recentCalls = new Bundle();
            recentCalls.putInt("CallType", 0);
            // Instantiated through the child fragment factory so that the same manager can
            // recreate it later.
            Fragment first = getChildFragmentManager().getFragmentFactory().instantiate(getClass().getClassLoader(), RecentCallsFragment.class.getName());
            first.setArguments(recentCalls);
            tabsAdapter.addTab(first, "");
            viewPager.setAdapter(tabsAdapter);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded())
            return;

        // Only request codes 2050 and 2051 are passed on, and only to the first tab. tabsAdapter
        // must already exist by this point.
        if (requestCode == 2050 || requestCode == 2051) {
            if (tabsAdapter.getCount() > 0)
                tabsAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tabs, container, false);

        View toolBar = root.findViewById(R.id.toolbar);
        toolBar.setVisibility(View.GONE);
        context = requireContext();
        setHasOptionsMenu(true);

        firstTabCache = new LongSparseArray();
        secondTabCache = new LongSparseArray();
        thirdTabCache = new LongSparseArray();

        viewPager = root.findViewById(R.id.viewpager);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);

        // Inside MessengerTabsFragment the parent owns the menu, so the search view is cleared
        // here and bound later, when the parent calls the listener with its menu item.
        if (getParentFragment() instanceof MessengerTabsFragment) {
            MessengerTabsFragment parentFragment = (MessengerTabsFragment) getParentFragment();
            searchView = null;
            parentFragment.setSearchListener((m) -> {
                bindSearchView((MenuItem) m);
            });
        } else {
            // Opened on its own (the side menu), the list is on screen at once.
            markVisible();
        }

        // Called only after viewPager and tabLayout are assigned, because load and setupTabs read
        // them.
        markViewReady();

        return root;
    }

    @Override
    public void onDestroy() {

        // Unregisters again in case onStop did not. requireContext throws once the fragment is
        // detached, and the catch lets destroy finish either way.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(callReceiver);
        } catch (Exception ignored) { }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The home button pops the activity's fragment back stack.
        if (item.getItemId() == android.R.id.home) {
            requireActivity().getSupportFragmentManager().popBackStack();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Sends the text to the tab on screen. The catch covers a missing adapter or a tab that is
        // not an ActionCallback. Returning false leaves the search view's default handling in
        // place.
        try {
            ActionCallback f = ((ActionCallback) tabsAdapter.getItem(viewPager.getCurrentItem()));
            f.onText(text);

        } catch (Exception e) {
            // Ignored
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses the same routing as onActivityResult: codes 2050 and 2051 go to the first tab, and
        // every other code goes to the base class.
        if (requestCode == 2050 || requestCode == 2051) {
            if (tabsAdapter.getCount() > 0) {
                tabsAdapter.getItem(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The fragment ignores its own text and intent callbacks; its tabs handle these instead.
     */
    @Override
    public void onText(CharSequence c) {
    }

    @Override
    public void onIntent(Intent intent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on each resume so the count matches calls acknowledged elsewhere.
        if (getParentFragment() instanceof MessengerTabsFragment) {
            ((MessengerTabsFragment) getParentFragment()).refreshCallsBadge();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens only for the action named by R.string.broadcast_action, and is
        // registered here and removed in onStop.
        IntentFilter callIntentFilter = new IntentFilter(getString(R.string.broadcast_action));
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(callReceiver, callIntentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(callReceiver);
        super.onStop();
    }
}
