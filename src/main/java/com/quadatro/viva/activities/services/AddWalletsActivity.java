/*
 * Presents a wallet-adding menu on a reused partners layout, with entries for listing partners,
 * finding nearby ones and searching. Each tap starts PaymentSearchActivity with an int extra
 * "Viva_Pay" that picks the mode: 1 lists, 2 is nearby, 3 searches. The nearby entry first needs
 * location permission. If it is missing, onClick stops, and onRequestPermissionsResult later
 * starts mode 2 once the permission is granted. Request code 10 links requestLocationPermission to
 * that callback, and the stored locationPermissionRequest is reused there to detect a permanent
 * denial.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppPermissions;

public class AddWalletsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built by requestLocationPermission and read again in onRequestPermissionsResult for the
	 * permanent-denial check and the settings dialog.
	 */
	public AppPermissions.PermissionRequest locationPermissionRequest;
	public Context context;

	// Returns true while the location permission still has to be granted
	public final boolean requestLocationPermission() {
		// The code 10 passed here must match the check in onRequestPermissionsResult, or a grant
		// would be routed to the base class instead.
		locationPermissionRequest = AppPermissions.buildLocationRequest(this, R.string.permission_location_access_on_finding_nearby_viva_pay_partners_request, 10);
		return AppPermissions.requestWithRationale(this, locationPermissionRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partners_view);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.add_wallet);
		}

		context = this;

		View payLayout = findViewById(R.id.ly_pay);
		payLayout.setBackgroundResource(R.drawable.vivapay_background);

		TextView partnrsButton = (TextView) findViewById(R.id.tv_partner);
		TextView nearbyButton = (TextView) findViewById(R.id.tv_nearby);

		TextView searchButton = (TextView) findViewById(R.id.tv_search);

		TextView favsButton = (TextView) findViewById(R.id.tv_favorites);
		TextView walletsButton = (TextView) findViewById(R.id.tv_wallet);

		partnrsButton.setText(R.string.view_vivapay);
		nearbyButton.setText(R.string.menu_nearby);
		searchButton.setText(R.string.search_vivapay);

		partnrsButton.setOnClickListener(this);
		nearbyButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		favsButton.setOnClickListener(this);

		// Favorites and wallet still get listeners but are hidden, as is the "last" view, so of
		// these entries only partners, nearby and search can be tapped.
		favsButton.setVisibility(View.GONE);

		walletsButton.setOnClickListener(this);
		walletsButton.setVisibility(View.GONE);

		findViewById(R.id.last).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// The chosen mode goes into this bundle, and every case that breaks out of the switch
		// shares the launch below; for example, search puts 3 and opens PaymentSearchActivity in
		// search mode.
		Bundle b = new Bundle();

		switch (v.getId()) {
		case R.id.tv_partner:
			b.putInt("Viva_Pay", 1);
			break;

		case R.id.tv_nearby:
			// True means the permission is still missing, so nothing starts here; the launch
			// happens in onRequestPermissionsResult after a grant.
			if (requestLocationPermission()) {
				return;
			}

			b.putInt("Viva_Pay", 2);
			break;

		case R.id.tv_search:
			b.putInt("Viva_Pay", 3);
			break;

		case R.id.tv_wallet:
			// Reloads wallets in place of opening a screen, so it returns before the shared
			// launch.
			VivaAppManager.getInstance(context).reloadWallets(true, true);
			return;
		}

		Intent i = new Intent(context, PaymentSearchActivity.class);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int i = item.getItemId();
		if (i == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, including ones that are not home.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 10) {
			// An empty grantResults, as when the request is cancelled, counts as not granted; a
			// plain denial that is not permanent does nothing.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Intent i = new Intent(context, PaymentSearchActivity.class);
				i.putExtra("Viva_Pay", 2);
				startActivity(i);
			} else if (AppPermissions.isPermanentlyDenied(this, permissions, locationPermissionRequest)) {
				AppPermissions.openSettingsDialog(this, locationPermissionRequest);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
