package com.telsano.merchant.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;

import java.util.Collections;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. When a device is chosen by the user, the MAC address of the device is sent
 * back to the parent Activity in the result Intent.
 */
public class DeviceListActivity extends BaseActivity{

	/**
	 * Null when the device has no Bluetooth hardware, which is why loadPairedDevices and onDestroy
	 * check it.
	 */
	public BluetoothAdapter bluetoothAdapter;

	/**
	 * Paired devices shown in the list
	 */
	public ArrayAdapter deviceAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(LayoutRes.device_list);

		getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_bluetooth_printers);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Initialize the array adapter for the paired devices
		deviceAdapter = new ArrayAdapter(
                this, LayoutRes.device_name);

		// Find and set up the ListView for the paired devices
		ListView deviceListView = (ListView) findViewById(ResourceIds.paired_devices);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(itemClickListener);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		loadPairedDevices();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

	}

	/**
	 * Rebuilds the list from the current bonded set. Clearing first stops a reload (after
	 * returning from Bluetooth settings) from duplicating rows. With nothing paired, one
	 * placeholder row is shown instead.
	 */
	public final void loadPairedDevices() {
		// Get a set of currently paired devices; a phone without Bluetooth has none
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter != null
				? bluetoothAdapter.getBondedDevices() : Collections.<BluetoothDevice>emptySet();
		// If there are paired devices, add each one to the ArrayAdapter
		deviceAdapter.clear();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Each row is the name, a newline, then the MAC address. The click handler relies
				// on the address being the last 17 characters, e.g. "00:11:22:33:44:55".
				deviceAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			String noDevices = getString(MerchantStrings.tlpmerchant_none_paired);
			deviceAdapter.add(noDevices);
		}
	}

	/**
	 * The on-click listener for all devices in the ListView
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView av, View v, int position, long id) {
			try {
                    bluetoothAdapter.cancelDiscovery();

                    // Get the device MAC address, which is the last 17 chars in
                    // the View
                    String info = ((TextView) v).getText().toString();
                    // Takes the trailing 17 characters written by loadPairedDevices. A shorter row
                    // makes substring throw, and a row not ending in an address (the placeholder)
                    // returns; either way the result stays CANCELED.
                    String address = info.substring(info.length() - 17);
                    if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                        return;
                    }

                    String logMessage = "Device_Address " + address;
                    // Create the result Intent and include the MAC address
                    Bundle extras = new Bundle();
                    // Key under which the chosen address is returned to the caller.
                    extras.putString("DeviceAddress", address);

                    Intent intent = new Intent();
                    intent.putExtras(extras);

                    // Set result and finish this Activity
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
			catch(Exception e) {
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code, so returning from the Bluetooth settings screen shows devices
		// paired there.
		loadPairedDevices();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, Menu.FIRST, 1, MerchantStrings.tlpmerchant_add_device)
				.setIcon(DrawableRes.ic_add_white)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case Menu.FIRST:
				// The result code from settings is not checked; onActivityResult reloads
				// regardless.
				startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 1);
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
