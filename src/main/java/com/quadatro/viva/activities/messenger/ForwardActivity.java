/*
 * Shows a two-tab pager, contacts and conversations, for picking where to forward messages or
 * shared content, and sends each search change to both tabs through their TextCallback. When the
 * SHARE extra is true, onCreate first checks whether it is a fresh start with the messenger
 * service not running; if so, it hands over to the login screen and stops. After building the
 * tabs, it asks for storage access only when isShareable finds media that would otherwise go out
 * without that access. Request code 10 links the request, onActivityResult and
 * onRequestPermissionsResult. On Android Q and later, onDestroy deletes an "application" file
 * named by the PATH extra unless keepFile is set or the screen is only being rebuilt for a
 * configuration change.
 */
package com.quadatro.viva.activities.messenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.fragments.messenger.ContactShareFragment;
import com.quadatro.viva.fragments.messenger.ConversationShareFragment;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.services.BackgroundMessengerService;

import app.base.BaseActivity;
import app.base.TextCallback;
import app.data.ChatRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.core.view.MenuItemCompat;

public class ForwardActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	public Toolbar toolbar;
	public ViewPager viewPager;
	public ForwardPagerAdapter adapter;
	public TabLayout tabLayout;
	public SearchView searchView;
	public MenuItem searchMenuItem;
	/**
	 * Built by requestStoragePermission and reused by both permission callbacks, so it stays null
	 * until a request has been made.
	 */
	public AppPermissions.PermissionRequest storagePermissionRequest;
	public boolean pendingCheck = false;
	/**
	 * When true, onDestroy leaves the file named by PATH in place.
	 */
	public boolean keepFile = false;
	
	/**
	 * Passes each text change to both tab fragments in pager order; both must implement
	 * TextCallback, or the cast fails.
	 */
	public TextWatcher searchWatcher =  new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			((TextCallback)adapter.getItem(0)).onText(s);
			((TextCallback)adapter.getItem(1)).onText(s);			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {}
	
		public void afterTextChanged(android.text.Editable s) {}
	};

	/**
	 * Fragments and titles are parallel lists filled together by addFragment, so a position means
	 * the same page in both; getCount follows the fragment list.
	 */
	public static class ForwardPagerAdapter extends FragmentPagerAdapter {
		public final List<Fragment> fragments	= new ArrayList<Fragment>();
		public final List<String> titles	= new ArrayList<String>();
		
		public ForwardPagerAdapter(FragmentManager fm) {
			super(fm);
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
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, the fragment manager may hand back a fragment it already held
			// rather than the one added in setupViewPager. Storing it keeps getItem returning the
			// fragment actually shown, which the search callbacks rely on.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}
		
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}        
	}


	
	private void setTabIcons() {
		// Tab indices follow the order in setupViewPager, 0 for contacts and 1 for conversations,
		// and the tabs exist only after setupWithViewPager has run.
		tabLayout.getTabAt(0).setIcon(R.drawable.people);
		tabLayout.getTabAt(1).setIcon(R.drawable.groups);
	}
	
	private void setupViewPager(ViewPager viewPager) {
		adapter = new ForwardPagerAdapter(getSupportFragmentManager());
		// Empty titles leave the tabs showing only the icons from setTabIcons.
		adapter.addFragment(new ContactShareFragment(), "");
		adapter.addFragment(new ConversationShareFragment(), "");
		viewPager.setAdapter(adapter);
	}

	
    //--------
	//prueft, ob Media Daten ohne Speicherzugriff weitergeleitet werden
	//--------
    public final boolean isShareable() {
		// Returns true only when storage cannot be accessed and the content includes media. For a
		// share, TYPE must be image, video or audio; otherwise, any positive id in _id whose
		// stored message has a media type counts. Example: TYPE "Video" lowercases to "video" and
		// gives true.
		if (!AppPermissions.canAccessStorage(this)) {
			if (getIntent().getBooleanExtra("SHARE", false)) {
				// TYPE must be present whenever SHARE is true.
				String type = getIntent().getStringExtra("TYPE").toLowerCase();
				switch(type) {
					case "image":
					case "video":
					case "audio":
						return true;
					default:
						break;						
				}
			} else {
				// The _id array must be present here; ids of zero or below are skipped without a
				// lookup.
				long[] _ids = getIntent().getLongArrayExtra("_id");
				for (long _id : _ids) {
					if (_id > 0) {
						ChatMessage message = ChatRepository.getInstance(this).getMessageById(_id);
						if (message != null && AppUtils.isMediaType(message.getType2()))
							return true;
					}
				}
			}
		}
		return false;
    }


	
  	/*
  	 * Wird in onCreate aufgerufen
  	 */
	public final boolean requestStoragePermission() {
		// Request code 10 is the one both permission callbacks check for.
		storagePermissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access_on_sharing_request, 10);
		return PermissionsActivity.ensurePermissions(this, storagePermissionRequest);
	}
	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
        	if (resultCode == Activity.RESULT_OK) {
        		// An OK result asks the system for the permission directly, unless
        		// PermissionsActivity reports that the result came in settings mode.
        		if (!PermissionsActivity.isSettingsMode(data))
            		AppPermissions.requestPermissionsDirectly(this, storagePermissionRequest);
        	}
        }
    }


	
	@Override
	public void onBackPressed() {
		// An open search box is closed and the menu rebuilt first, so back leaves search before
		// leaving the screen.
		if (searchView != null && !searchView.isIconified()) {
			searchView.setIconified(true);
			supportInvalidateOptionsMenu();
			return;
		}
		super.onBackPressed();
	}

    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null && getIntent().getExtras() != null
			    && getIntent().hasExtra("SHARE")
			    && getIntent().getBooleanExtra("SHARE", false)) {
			
			// A screen made again with its saved state (after a rotation) goes on with its share.
			if (savedInstanceState == null && !BackgroundMessengerService.running) {
				// The login screen is started as a main launch, and this screen finishes before
				// any layout is built.
				Intent i = new Intent(ForwardActivity.this, LoginActivity.class);
				i.setAction(Intent.ACTION_MAIN);
				startActivity(i);
				finish();
				return;
			} else // the flag set for this hand-off goes back to whether the service runs
				BackgroundMessengerService.running = BackgroundMessengerService.instance != null;
		}
		
    	setContentView(R.layout.tabs);

		// ===========Toolbar as ActionBar=========
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// setupWithViewPager creates one tab per adapter page, which setTabIcons needs.
		tabLayout.setupWithViewPager(viewPager);
		setTabIcons();
		
		//Falls ich Media Daten weiterleite, muss ich Zusaetzlich den Speicherzugriff pruefen.
		if (isShareable()) {
			getIntent().putExtra("CheckStoragePermission", true);
			requestStoragePermission();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.searchmenu, menu);
		this.searchMenuItem = menu.findItem(R.id.action_search);
		// onBackPressed reads the searchView field set here, so back handling of search only
		// applies after the menu exists.
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The copied file stays for the screen that a rotation makes again.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !keepFile && !isChangingConfigurations() ) {
			String fileType = null;
			try {
				if ( getIntent().hasExtra("TYPE") )
					fileType = getIntent().getStringExtra("TYPE");
				// Only TYPE "application", compared ignoring case, leads to deletion. Any failure,
				// such as a missing PATH, is caught and printed.
				if ( fileType != null && fileType.equalsIgnoreCase("application") ) {
					File file = new File( getIntent().getStringExtra("PATH") );
					file.delete();
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		super.onDestroy();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled; home behaves like back, closing search first.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	
	@Override
	public boolean onQueryTextChange(String newText) {
		((TextCallback)adapter.getItem(0)).onText(newText);
		((TextCallback)adapter.getItem(1)).onText(newText);
		// Returning false lets the SearchView keep its default handling.
		return false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if (requestCode == 10) {
    		// Only a first result of denied is acted on; when the permission counts as permanently
    		// denied, PermissionsActivity is started through its settings route.
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
    			if (AppPermissions.isPermanentlyDenied(this, permissions, storagePermissionRequest)) {
    				PermissionsActivity.startPermissionRequestWithSettings(this, storagePermissionRequest, true);
    			}
    		}
    	} else
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting does nothing more, since filtering already happens on each change.
		return true;
	}

}
