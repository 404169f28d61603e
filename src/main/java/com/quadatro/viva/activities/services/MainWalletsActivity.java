/*
 * Wallets hub: three buttons open the add-by-scan, wallet list and partner list screens. The
 * toolbar has a search box and an always-visible item that leads to wallet favorites. A submitted
 * search opens the partner list with ViewType 3 and the typed text as Criteria, then clears and
 * collapses the box. searchView exists only after onCreateOptionsMenu has run, which is why
 * onBackPressed checks it for null.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;

import app.base.BaseActivity;

import com.quadatro.viva.R;

public class MainWalletsActivity extends BaseActivity implements View.OnClickListener {
	public Context context;
	public AppCompatButton addWalletsButton;
	public AppCompatButton myWalletsButton;
	public AppCompatButton payPartnersButton;
	public SearchView searchView;

	/**
	 * Back first collapses an open search box and rebuilds the menu. Only a second back, with the
	 * box closed, leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (searchView != null && !searchView.isIconified()) {
			searchView.setIconified(true);
			supportInvalidateOptionsMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * One listener serves all three buttons and dispatches by view id; clicks from any other view
	 * do nothing.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnAddWallets) {
			startActivity(new Intent(context, AddWalletsByScanActivity.class));
		} else if (id == R.id.btnMyWallets) {
			startActivity(new Intent(context, DisplayWalletsActivity.class));
		} else if (id == R.id.btnPayPartners) {
				startActivity(new Intent(this, VivaPayListActivty.class));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_wallets);
		context = this;
		addWalletsButton = (AppCompatButton) findViewById(R.id.btnAddWallets);
		myWalletsButton = (AppCompatButton) findViewById(R.id.btnMyWallets);
		payPartnersButton = (AppCompatButton) findViewById(R.id.btnPayPartners);
		addWalletsButton.setOnClickListener(this);
		myWalletsButton.setOnClickListener(this);
		payPartnersButton.setOnClickListener(this);

		if (getSupportActionBar() != null) {
			androidx.appcompat.app.ActionBar actionBarAction = getSupportActionBar();
			actionBarAction.setTitle(R.string.wallets);
			actionBarAction.setHomeButtonEnabled(true);
			actionBarAction.setDisplayHomeAsUpEnabled(true);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.searchmenu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(queryListener);

		// Added in code with the id R.id.side_vivapay_partners, which onOptionsItemSelected routes
		// to WalletFavoritesActivity. Order 1 and SHOW_AS_ACTION_ALWAYS keep it in the toolbar.
		MenuItem sideMenuItem = menu.add(0,
				R.id.side_vivapay_partners, 1, R.string.menu_settings);
		sideMenuItem.setIcon(R.drawable.side_vivapay_new_white);
		sideMenuItem.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
	/**
	 * Only submission acts; onQueryTextChange returns false, so typing alone does nothing here.
	 */
	public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		public boolean onQueryTextSubmit(String query) {
			Bundle bundle = new Bundle();
			bundle.putInt("ViewType", 3);
			bundle.putString("Criteria", query);
			Intent startNewActivityOpen = new Intent(context, VivaPayListActivty.class);
			startNewActivityOpen.putExtras(bundle);
			startActivity(startNewActivityOpen);
			// Resetting the query and iconifying the box means this screen shows an empty,
			// collapsed search when the user comes back to it.
			searchView.setQuery("", false);
			searchView.setIconified(true);
			return false;
		}

		public boolean onQueryTextChange(String arg0) {
			return false;
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.side_vivapay_partners) {
			startActivity(new Intent(context, WalletFavoritesActivity.class));
			return true;
		} else if (itemId == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
}
