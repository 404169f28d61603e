/*
 * Shows recent calls as four pages of RecentCallsFragment, each given a CallType from 0 to 3. The
 * tabs are labelled with text for the first page and with missed, incoming and outgoing icons for
 * the others. The activity forwards search text, activity results and permission results to the
 * page on screen, and local broadcasts to every page, casting pages to ActionCallback where
 * needed. Meanwhile loadCalls runs on a background thread and reads account rows whose isgroup
 * column is "F" from ChatRepository into callEntries, sorted by name, with loaded marking when
 * that list is complete.
 */
package com.quadatro.viva.vcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.ActionCallback;
import app.base.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.ChatRepository;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.vcall.CallRecords.CallRecord;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentCallsActivity extends BaseActivity implements SearchView.OnQueryTextListener  {

    public SearchView searchView;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public CallPagerAdapter pagerAdapter;
    public LongSparseArray allCalls, missedCalls, incomingCalls;
    public Context context;
    public ArrayList callEntries;
    /**
     * False while loadCalls is filling callEntries, and true once the sorted list is in place.
     */
    public boolean loaded = false;

    /**
     * Falls back to the first comma-separated part of uri when the display name is null or empty,
     * and to an empty string when both are; uri "a,b" gives "a". It never returns null.
     */
    public final String pickDisplayName(String display_name, String uri) {
        if (!TextUtils.isEmpty(display_name)) {
            return display_name;
        } else if (!TextUtils.isEmpty(uri)) {
            String[] parts = uri.split(",");
            return parts[0];
        }

        return "";
    }

    /**
     * Columns are read by their index in PROJECTION, so reordering it means changing every index
     * passed to getString and getLong below.
     */
    public final void loadCalls() {
        loaded = false;
        callEntries = new ArrayList<>();
        String[] PROJECTION = new String[]{
                "_id",//0
                "display_name",//1
                "identifier",//2
                "vivapin",//3
                "time_stamp",//4
                "isgroup"//5
        };

        // Placeholders bind in order from whereArgs: profile_type must differ from "4",
        // raw_contact_id must exceed "0", and isgroup must equal "F".
        String WHERE = "profile_type != ? AND raw_contact_id > ? AND isgroup = ?";

        String[] whereArgs = {"4", "0", "F"};
        String sortBy = "display_name ASC";

        Cursor cursor = ChatRepository.queryAccounts(context, PROJECTION, WHERE, whereArgs, sortBy);
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    String uri = cursor.getString(2);
                    CallRecord record = new CallRecord();
                    record.setId(cursor.getLong(0));
                    record.setName(pickDisplayName(name, uri));
                    record.setVivaPin(cursor.getString(3));
                    record.setTimestamp(cursor.getString(4));
                    // The group flag is true only for the exact string "T"; every record built
                    // here gets callType -1.
                    record.setGroup(TextUtils.equals(cursor.getString(5), "T"));
                    record.setCallType(-1);

                    callEntries.add(record);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        sortByName(callEntries);
        loaded = true;
    }

    /**
     * Sorts the list in place by name, ignoring case; a pair involving a null record counts as
     * equal. Names set in loadCalls come from pickDisplayName, which never yields null.
     */
    public final void sortByName(ArrayList sessions) {
        if (null != sessions) {
            if (sessions.size() == 0) {
                return;
            }

            Collections.sort(sessions, new Comparator<CallRecord>() {
                @Override
                public int compare( CallRecord call1,  CallRecord call2) {

                    if (null != call1 && null != call2) {
                        final String name1 = call1.getName();
                        final String name2 = call2.getName();
                        return name1.compareToIgnoreCase(name2);
                    }

                    return 0;
                }
            });
        }
    }


    /**
     * Expects four tabs already built by setupWithViewPager from the adapter; the adapter's titles
     * are empty, so the labels and icons come from here.
     */
    public void setupTabTitles() {
        tabLayout.getTabAt(0).setText(R.string.all);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_miscalled);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_incoming_call);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_outgoing_call);
    }

    /**
     * Each page gets a fresh Bundle because the fragment keeps its arguments object; CallType 0 to
     * 3 follows the page and tab order.
     */
    public void setupPager() {
        pagerAdapter = new CallPagerAdapter(getSupportFragmentManager());
        Bundle args = new Bundle();
        args.putInt("CallType", 0);
        Fragment allCallsFragment = Fragment.instantiate(context, RecentCallsFragment.class.getName(), args);
        pagerAdapter.addFragment(allCallsFragment, "");

        args = new Bundle();
        args.putInt("CallType", 1);
        Fragment missCallsFragment = Fragment.instantiate(context, RecentCallsFragment.class.getName(), args);
        pagerAdapter.addFragment(missCallsFragment, "");

        args = new Bundle();
        args.putInt("CallType", 2);
        Fragment inCallsFragment = Fragment.instantiate(context, RecentCallsFragment.class.getName(), args);
        pagerAdapter.addFragment(inCallsFragment, "");

        args = new Bundle();
        args.putInt("CallType", 3);
        Fragment outCallsFragment = Fragment.instantiate(context, RecentCallsFragment.class.getName(), args);
        pagerAdapter.addFragment(outCallsFragment, "");

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Passes the result on to the page being shown; any failure is only printed.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            pagerAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        allCalls = new LongSparseArray();
        missedCalls = new LongSparseArray();
        incomingCalls = new LongSparseArray();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager();
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must follow setupPager so the tabs are built from the adapter, and precede
        // setupTabTitles, which indexes those tabs.
        tabLayout.setupWithViewPager(viewPager);
        setupTabTitles();
        IntentFilter filter = new IntentFilter(getString(R.string.broadcast_action));
        // The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter);

        // loadCalls runs off the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadCalls();
            }
        });
        t.start();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return false;
    }

    /**
     * Sends each change of search text to the current page; a page that is not an ActionCallback,
     * or any other error, is ignored. Returning false leaves the SearchView's default handling in
     * place.
     */
    @Override
    public boolean onQueryTextChange(String text) {
        try {
            ActionCallback callback = (ActionCallback) pagerAdapter.getItem(viewPager.getCurrentItem());
            callback.onText(text);
        } catch (Exception er) {
        }
        return false;
    }

    /**
     * For intents carrying extras, passes the intent to every page by index, up to the tab count,
     * which matches the four pages added in setupPager.
     */
    public BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        if (pagerAdapter.fragments.get(i) != null) {
                            ActionCallback callback = (ActionCallback) pagerAdapter.fragments.get(i);
                            callback.onIntent(intent);
                        }
                }
            }
        }
    };

    /**
     * Forwarded the same way as onActivityResult, to the page being shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            pagerAdapter.getItem(viewPager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * fragments and titles are parallel lists that addFragment appends to together, so one
     * position indexes the same page in both. getItem returns the instances created in setupPager,
     * or those the fragment manager restored once they are shown.
     */
    public static class CallPagerAdapter extends FragmentPagerAdapter {
        public final List fragments = new ArrayList<>();
        public final List titles = new ArrayList<>();

        public CallPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment( Fragment fragment,  String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Storing the instance the FragmentManager returns lets getItem, and so the activity's
            // forwarding, reach the fragment that is actually attached.
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
