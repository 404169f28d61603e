package com.telsano.merchant.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.cache.ResourceIds;
import com.quadatro.viva.TestSetup;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

/** The paired Bluetooth printers' list, on a phone with Bluetooth and on one without. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    private View onlyRow(DeviceListActivity screen) {
        ListView list = screen.findViewById(ResourceIds.paired_devices);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    @Test
    public void onAPhoneWithoutBluetoothTheListShowsNoPairedDevices() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(app.cache.MerchantStrings.tlpmerchant_none_paired), ((TextView) onlyRow(screen)).getText().toString());
    }

    @Test
    public void tappingTheNoPairedDevicesRowChoosesNoDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TestSetup.tapInSight(onlyRow(screen));
        assertFalse("the list stays open", screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void tappingAPairedPrinterChoosesItsAddress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Receipt printer\n00:11:22:33:44:55", ((TextView) onlyRow(screen)).getText().toString());
        TestSetup.tapInSight(onlyRow(screen));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(screen).getResultIntent().getStringExtra("DeviceAddress"));
    }
}
