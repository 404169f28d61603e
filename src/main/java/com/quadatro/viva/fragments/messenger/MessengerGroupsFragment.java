package com.quadatro.viva.fragments.messenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quadatro.viva.R;

/**
 * The group chats screen of the side menu: the chats page of MessengerTabsFragment limited to
 * group conversations (conversation_type 1), without the tab strip.
 */
public class MessengerGroupsFragment extends MessengerTabsFragment {

    public class GroupTabsAdapter extends TabsAdapter {

        public GroupTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.chats);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("conversation_type", 1);
            return Fragment.instantiate(getActivity(), MessengerConversationsFragment.class.getName(), args);
        }
    }

    @Override
    public TabsAdapter createTabsAdapter() {
        return new GroupTabsAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        tabLayout.setVisibility(View.GONE);
        return view;
    }
}
