package com.quadatro.viva.fragments.messenger;

import android.content.Intent;
import android.database.Cursor;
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

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.vcall.CallTabsFragment;
import com.quadatro.viva.vcall.RecentCallsGrouping;

import java.util.HashSet;
import java.util.function.Consumer;

import app.base.ActionCallback;
import app.base.BaseFragment;
import app.base.BaseLazyFragment;

/**
 * The messenger home: chats, contacts, calls and updates in one tab strip. Text typed in the
 * search item goes to the page on screen; intents and reloads go to every page.
 */
public class MessengerTabsFragment extends BaseFragment implements ActionCallback, SearchView.OnQueryTextListener {

    public static final int TAB_CHATS = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_CALLS = 2;
    public static final int TAB_UPDATES = 3;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabsAdapter tabsAdapter;
    public MenuItem searchItem;
    /**
     * Set by the calls page, which binds the search item itself while it is on screen.
     */
    public Consumer<Object> searchListener;

    public class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_CONTACTS:
                    return getString(R.string.contacts);
                case TAB_CALLS:
                    return getString(R.string.tab_calls);
                case TAB_UPDATES:
                    return getString(R.string.tab_updates);
                default:
                    return getString(R.string.chats);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_CONTACTS:
                    return Fragment.instantiate(getActivity(), ContactsUris.class.getName());
                case TAB_CALLS:
                    return Fragment.instantiate(getActivity(), CallTabsFragment.class.getName());
                case TAB_UPDATES:
                    return Fragment.instantiate(getActivity(), UpdatesFragment.class.getName());
                default:
                    return Fragment.instantiate(getActivity(), MessengerConversationsFragment.class.getName());
            }
        }

        /**
         * The page on screen is marked visible, so a lazy page loads once its view is ready.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof BaseLazyFragment)
                ((BaseLazyFragment) object).markVisible();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messenger_tabs, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabsAdapter = createTabsAdapter();
        viewPager.setAdapter(tabsAdapter);
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindSearch();
            }
        });
        // "tabIndex" is the tab saved by MessengerMainActivity.addTabIndexToBundle.
        if (getArguments() != null) {
            viewPager.setCurrentItem(getArguments().getInt("tabIndex", TAB_CHATS));
        }
        return view;
    }

    public TabsAdapter createTabsAdapter() {
        return new TabsAdapter(getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshChatsBadge();
        refreshCallsBadge();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchItem = menu.add(0, R.id.action_search, 0, R.string.search);
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setActionView(new SearchView(getActivity()));
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        bindSearch();
    }

    /**
     * The calls page takes the search item through its listener; every other page is searched
     * through onText.
     */
    public final void bindSearch() {
        if (searchItem == null || viewPager == null)
            return;
        if (viewPager.getCurrentItem() == TAB_CALLS && searchListener != null) {
            searchListener.accept(searchItem);
        } else {
            ((SearchView) searchItem.getActionView()).setOnQueryTextListener(this);
        }
    }

    public void setSearchListener(Consumer<Object> listener) {
        searchListener = listener;
        bindSearch();
    }

    public int getStartTabIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : TAB_CHATS;
    }

    public void setCurrentTab(int index, Boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
    }

    /**
     * The chats badge counts the conversations holding unread incoming messages (status 4,
     * direction 1), as the launcher badge does.
     */
    public void refreshChatsBadge() {
        if (!isAdded() || tabLayout == null)
            return;
        HashSet<Long> accounts = new HashSet<>();
        Cursor cursor = getActivity().getContentResolver().query(ChatsContentProvider.CONTENT_URI,
                new String[]{"account_id"}, "message_status = ? AND direction = ?",
                new String[]{String.valueOf(4), String.valueOf(1)}, null);
        if (cursor != null) {
            while (cursor.moveToNext())
                accounts.add(cursor.getLong(0));
            cursor.close();
        }
        showBadge(TAB_CHATS, accounts.size());
    }

    /**
     * The calls badge counts the missed calls not yet acknowledged.
     */
    public void refreshCallsBadge() {
        if (!isAdded() || tabLayout == null)
            return;
        showBadge(TAB_CALLS, (int) RecentCallsGrouping.countUnackedCalls(getActivity()));
    }

    public final void showBadge(int position, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null)
            return;
        BadgeDrawable badge = tab.getOrCreateBadge();
        badge.setNumber(count);
        badge.setVisible(count > 0);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onText(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onText(CharSequence code) {
        Fragment page = findPage(viewPager.getCurrentItem());
        if (page instanceof ActionCallback)
            ((ActionCallback) page).onText(code);
    }

    @Override
    public void onIntent(Intent data) {
        for (int i = 0; i < tabsAdapter.getCount(); i++) {
            Fragment page = findPage(i);
            if (page instanceof ActionCallback)
                ((ActionCallback) page).onIntent(data);
        }
        refreshChatsBadge();
    }

    @Override
    public void onAction() {
        for (int i = 0; i < tabsAdapter.getCount(); i++) {
            Fragment page = findPage(i);
            if (page instanceof ActionCallback)
                ((ActionCallback) page).onAction();
        }
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
     */
    public final Fragment findPage(int position) {
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }
}
