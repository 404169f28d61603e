/*
 * Hosts two tabs: one shows the user's own QR code from the "content" extra, and one scans codes.
 * Moving to the scan tab starts a camera permission flow, with request code 250 and a request kept
 * in permissionRequest. That flow either shows the explanation dialog or asks the system directly.
 * The outcome returns through onActivityResult for the dialog or onRequestPermissionsResult for
 * the system prompt. Both reuse the stored request.
 */
package com.quadatro.viva.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.MediaPagerAdapter;
import com.quadatro.viva.globaltools.AppPermissions;

import app.base.BaseActivity;
import app.catalog.QrCodeFragment;
import app.catalog.QrScanFragment;

/**
 * qr code activity which handles the view for qr code.
 */

public class QRCodeActivity extends BaseActivity {

    public String content;
    /**
     * Set by requestScanPermission. The result callbacks rely on it, so they only work after a
     * scan request has started.
     */
    public AppPermissions.PermissionRequest permissionRequest;


    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_layout);

        content = getIntent().getStringExtra("content");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.qr_code);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);



        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected( int position) {
                // Index 1 is the scan tab, because of the order in setupViewPager. The pager opens
                // on index 0, so the camera is only requested when the user moves to the scan tab.
                // It is asked again every time that tab is selected.
                if(position == 1)
                    requestScanPermission();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void setupViewPager( ViewPager viewPager ) {

        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager());

        // Tab order matters: onPageSelected treats position 1 as the scanner.
        adapter.addFragment(new QrCodeFragment(content), "MY CODE");
        adapter.addFragment(new QrScanFragment(), "SCAN CODE");

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // OK from the dialog means "go ahead", so the system prompt follows. In settings mode the
        // user was sent to app settings, so no prompt is shown.
        if ((resultCode == RESULT_OK) && (requestCode == 250) && (data != null) && !PermissionsActivity.isSettingsMode(data)) {

            AppPermissions.requestPermissionsDirectly(this, permissionRequest);

        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {

        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        else {

            menuItem.getItemId();
        }

        // Returns false without calling super for every item, including Home after onBackPressed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty grant array, as when the request is interrupted, is ignored.
        if (grantResults.length == 0) return;

        switch (requestCode) {
            case 250: {
                // Only the first permission's result is checked, which matches the single camera
                // request built in requestScanPermission.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (AppPermissions.shouldRequestPermission(this,permissions[0],permissionRequest)) {

                        AppPermissions.openSettingsDialog(this,permissionRequest);
                    }
                }

            } break;

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final boolean requestScanPermission() {

        // 250 must match the codes checked in onActivityResult and onRequestPermissionsResult. The
        // request is stored so both callbacks can reuse it.
        permissionRequest = AppPermissions.buildCameraRequest(this, R.string.permission_scan_qr_code_access_request, 250);

        return PermissionsActivity.ensurePermissions(activity, permissionRequest);
    }
}
