/*
 * Hosts two InvitationsFragment2 pages in a ViewPager with sliding tabs. Page 0, titled received,
 * gets DIRECTION 1, and page 1, titled sent, gets DIRECTION 0. Each time the screen resumes,
 * notification 15 is cancelled.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.SlidingTabLayout;

public class InvitationsTabsFragment extends BaseFragment{


	public ViewPager pager;
	public SlidingTabLayout slidingTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_tabs, container, false);

        // The child fragment manager ties the two pages to this fragment rather than to the
        // activity.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        
        pager.setAdapter(adapter);
        
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
       
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        
        // Customize tab indicator color
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabs.setDistributeEvenly(true);

        slidingTabs.setViewPager(pager);
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
        	@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
		});
        
        
        return rootView;
    }
    
    @Override
	public void onDetach() {
		super.onDetach();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager)
				getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		// Runs on every resume, so the notification is cleared whenever this screen comes back
		// into view.
		notificationManager.cancel(15);
	}
  	  

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Fixed at two pages; getPageTitle and getItem treat every position other than 0 as the
        // sent page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position==0)
        return getString(R.string.received);
       else
        	return getString(R.string.sent);
    }
    
    @Override
    public Fragment getItem(int position) {
    	
    	Bundle args = new Bundle();
    	if(position==0)
    		args.putInt("DIRECTION", 1);
    	else
    		args.putInt("DIRECTION", 0);
    	// The args reach InvitationsFragment2.onCreateView, which reads DIRECTION to choose which
    	// invitations its loader and reloadList query.
    	return Fragment.instantiate(getActivity(), InvitationsFragment2.class.getName(),args);
    }
}
}
