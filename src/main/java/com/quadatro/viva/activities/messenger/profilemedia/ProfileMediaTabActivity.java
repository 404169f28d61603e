/*
 * Hosts a toolbar and a three-tab ViewPager showing a contact's media, documents and links, each
 * tab a ProfileMediaFragment built for the contact whose id arrives in the "accountID" extra.
 * onCreate must load that contact into the static account field before setupViewPager reads its
 * id. The adapters in these tabs call requestPermission for storage access, and onDestroy clears
 * LinkPreview's stored view URLs.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.activities.messenger.MediaPagerAdapter;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

public class ProfileMediaTabActivity extends AppCompatActivity {

    public AppPermissions.PermissionRequest permissionRequest;
    /**
     * Maps the type to a rationale message: 0 is general access, 1 is download and 2 is upload,
     * and any other value uses -1. It builds a storage request with code 1009, keeps it in
     * permissionRequest and returns the result of ensurePermissions. DocsAdapter stops opening a
     * file when the result is true.
     */
    public boolean requestPermission(int type) {
        int errorMessage;
        switch (type) {
            case 1:
                errorMessage = R.string.permission_storage_need_access_on_msg_download_request;
                break;
            case 2:
                errorMessage = R.string.permission_storage_need_access_on_msg_upload_request;
                break;
            case 0:
                errorMessage = R.string.permission_storage_need_access;
                break;
            default:
                errorMessage = -1;
        }

        permissionRequest = AppPermissions.buildStorageRequest(this, errorMessage, 1009);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    /**
     * Static, so it is shared by every instance and replaced on each onCreate.
     */
    public static ContactInfo2 account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_media_tab_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing extra gives id 0, which is passed on to loadContact as is.
        account = ContactSyncUtils.loadContact(this, this.getIntent().getLongExtra("accountID",0));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The limit of 3 is at least the number of tabs, so all three fragments stay created while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        LinkPreview.clearViewUrls();
        super.onDestroy();
    }

    public final void setupViewPager(ViewPager viewPager) {
        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ProfileMediaFragment.newInstance(ProfileMediaFragment.ProfileMediaType.MEDIA, ProfileMediaTabActivity.account.getId()), "MEDIA");
        adapter.addFragment(ProfileMediaFragment.newInstance(ProfileMediaFragment.ProfileMediaType.DOCUMENTS, ProfileMediaTabActivity.account.getId()), "DOCS");
        adapter.addFragment(ProfileMediaFragment.newInstance(ProfileMediaFragment.ProfileMediaType.LINKS, ProfileMediaTabActivity.account.getId()), "LINKS");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the toolbar's home button acts, and it behaves like
        // Back.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
