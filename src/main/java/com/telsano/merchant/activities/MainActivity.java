/*
 * Shows the merchant's home menu as a grid of icon tiles and sends each tile to a service, scan,
 * transfer or report screen. The action bar holds profile, history, settings and logout. The tile
 * list is one ArrayList shared with MenuAdapter and refilled by reloadItems from
 * MenuItem2.buildMainMenu. When the session reports data not yet synced, the grid stays empty
 * until syncData succeeds. Otherwise the tiles are built at once while syncData runs with its flag
 * false, reporting only known error codes.
 */
package com.telsano.merchant.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.customcontrols.SquareImageView;

import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.AppUtils;
import com.quadatro.viva.globaltools.ErrorCodeException;
import app.merchant.MerchantService;
import app.transaction.filter.BaseActivity;
import app.transaction.filter2.ErrorCode;
import app.transaction.filter2.MenuItem2;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	/**
	 * Binds MenuItem2 entries to grid tiles. items is the same list object that the activity
	 * clears and refills, so notifyDataSetChanged is enough to redraw.
	 */
	public class MenuAdapter extends ArrayAdapter {

		public LayoutInflater inflater;
		public ArrayList items;

		public MenuAdapter(ArrayList objects) {
			super(context, 0, objects);

			items = objects;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public class ViewHolder {
			public SquareImageView icon;
			public TextView label;

			public ViewHolder(View view) {
				icon = (SquareImageView) view.findViewById(ResourceIds.imgAppMenuItem);
				label = (TextView) view.findViewById(ResourceIds.txtAppMenuItemName);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled tile reuses the ViewHolder cached in its tag; a new one is inflated and
			// tagged only when no view is given.
			if (view == null) {
				view = inflater.inflate(LayoutRes.grd_main, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}

			// A position past the end of items leaves the tile with whatever label and icon it
			// already had.
			if (items != null && items.size() > position) {
				MenuItem2 item = (MenuItem2) items.get(position);
				holder.label.setText(item.getLabel());
				holder.icon.setImageResource(item.getIcon());
			}

			return view;
		}
	}

	public ArrayList items;
	public MenuAdapter adapter;
	public GridView itemGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_main);

		Toolbar toolbar = findViewById(ResourceIds.toolbar);
		toolbar.bringToFront();
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		itemGrid = (GridView) findViewById(ResourceIds.grdViewM);
		items = new ArrayList();
		adapter = new MenuAdapter(items);
		itemGrid.setAdapter(adapter);
		itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
				// Ids 0, 1, 5, 6 and 10 all open ServicesActivity and differ only in the id passed
				// along. Ids 3 and 4 only show a no-data toast, and unknown ids do nothing.
				switch(item.getId()) {
					case 0:
					case 1:
					case 5:
					case 6:
					case 10:
						openServices(item.getId());
						break;
					case 2:
						openScan();
						break;
					case 3:
						AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_msg_no_data_available_now, Toast.LENGTH_SHORT);
						break;
					case 9:
						Intent intent = new Intent(context, MoneyTransferActivity.class);
						startActivity(intent);
						break;
					case 7:
						openQrScan();
						break;
					case 8:
						openReport("ALL");
						break;
					case 4:
						AppUtils.showToastResource(activity, MerchantStrings.tlpmerchant_msg_no_data_available_now, Toast.LENGTH_SHORT);
						break;
					default:
						break;
				}
			}
		});

		// With unsynced data, the tiles are built only after the sync succeeds, and any error is
		// shown.
		if (!sessionManager.isDataSynced()) {
			MerchantService.syncData(activity, true, new MerchantService.SyncListener() {
				@Override
				public void onSuccess() {
					reloadItems();
				}

				@Override
				public void onError(Exception e) {
					AppUtils.showErrorDialog(context, e);
				}

				@Override
				public void onComplete() {

				}
			});
		}
		else {
			MerchantService.syncData(activity, false, new MerchantService.SyncListener() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(Exception e) {
					// The menu is already usable here, so only an ErrorCodeException whose code
					// ErrorCode recognizes is shown; other failures pass silently.
					if(e instanceof ErrorCodeException && ErrorCode.isKnownCode(((ErrorCodeException) e).getCode())) {
						AppUtils.showErrorDialog(context, e);
					}
				}

				@Override
				public void onComplete() {

				}
			});

			// Builds the tiles immediately, without waiting for the sync started above.
			reloadItems();

		}
	}

	public final void reloadItems() {
		// Runs on the UI thread so it can be called from a sync callback, and skips the rebuild
		// once the activity is finishing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(!isFinishing()) {

					items.clear();
					items.addAll(MenuItem2.buildMainMenu(context));
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();

			return true;
		}
		else if(id == ResourceIds.action_profile) {
			startActivity(new Intent(context, ProfileActivity.class));
			return true;
		}
		else if(id == ResourceIds.action_history) {
			startActivity(new Intent(context, TransHistoryActivity.class));
			return true;
		}
		else if(id == ResourceIds.action_settings) {
			startActivity(new Intent(context, UserSettingsPreferenceActivity.class));
			return true;
		}
		else if(id == ResourceIds.action_logout) {
			confirmLogout();
			return true;
		}


		return super.onOptionsItemSelected(item);
	}


	/**
	 * Logout happens only after the user confirms; cancel does nothing.
	 */
	public final void confirmLogout() {
		AppUtils.showConfirmationDialog(context, getString(MerchantStrings.tlpmerchant_msg_sure_to_logout), new AppUtils.ConfirmListener() {
			@Override
			public void onConfirm() {
				AppUtils.logoutToLogin(activity);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * The status string goes to ReportPaymentActivity as extraSTATUS; the grid passes ALL.
	 */
	public final void openReport(final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, ReportPaymentActivity.class);
				intent.putExtra("extraSTATUS", status);
				startActivity(intent);
			}
		});
	}

	public final void openScan() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, ScanPaymentCodeActivity.class);
				startActivity(intent);
			}
		});
	}

	public final void openQrScan() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, ScanQRPaymentCodeActivity.class);
				startActivity(intent);
			}
		});
	}

	public final void openServices(final int mainItemId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike openScan and openQrScan, this skips the launch once the activity is
				// finishing.
				if(!isFinishing()) {
					Intent intent = new Intent(context, ServicesActivity.class);
					intent.putExtra("extraMainItemId", mainItemId);
					startActivity(intent);
				}
			}
		});
	}
}
