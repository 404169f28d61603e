/*
 * Tracks whether a wired headset or Bluetooth audio device is attached and reports changes to a
 * RouteListener. The starting state comes from isRouteAvailable, which queries the default
 * Bluetooth adapter. registerReceivers then subscribes one receiver to headset-plug and ACL
 * connect and disconnect broadcasts; these update the flags and call the listener with route 1, 2
 * or 3. setListener must be called before any broadcast arrives, because the receiver calls the
 * listener without a null check.
 */
package com.quadatro.viva.vcall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;

public class AudioRouteMonitor
{

	private static AudioRouteMonitor instance = null;
	private Context context;
	private IntentFilter headsetFilter = new IntentFilter(
			Intent.ACTION_HEADSET_PLUG);
	private IntentFilter bluetoothConnectedFilter = new IntentFilter(
			BluetoothDevice.ACTION_ACL_CONNECTED);
	private IntentFilter bluetoothDisconnectedFilter = new IntentFilter(
			BluetoothDevice.ACTION_ACL_DISCONNECTED);
	private boolean headsetConnected = false;
	private boolean bluetoothConnected = false;
	private RouteListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AudioRouteMonitor(Context context)
	{
		this.context = context;

		headsetConnected = bluetoothConnected = isRouteAvailable();
	}

	/**
	 * Creates the shared instance on first use; the Context from that first call is the one kept,
	 * and later contexts are ignored.
	 */
	public static AudioRouteMonitor getInstance(Context context)
	{
		if (instance == null)
			instance = new AudioRouteMonitor(context);
		return instance;
	}

	/**
	 * Returns false without touching the adapter unless both permission checks pass. Otherwise it
	 * is true only when an adapter exists, is enabled, and profile 1 or profile 2 reports
	 * connection state 2.
	 */
	public boolean isRouteAvailable()
	{
		if (!AppPermissions.canConnectBluetooth(context)
				|| !AppPermissions.canUseNearbyWifi(context))
			return false;

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null
				&& adapter.isEnabled()
				&& (adapter.getProfileConnectionState(1) == 2 || adapter
						.getProfileConnectionState(2) == 2);
	}

	/**
	 * All three filters share one receiver object, so onReceive tells them apart by the intent's
	 * action.
	 */
	public void registerReceivers()
	{
		AppUtils.registerReceiverCompat(context, routeReceiver, headsetFilter, true);
		AppUtils.registerReceiverCompat(context, routeReceiver,
				bluetoothConnectedFilter, true);
		AppUtils.registerReceiverCompat(context, routeReceiver,
				bluetoothDisconnectedFilter, true);
	}

	public void setListener(RouteListener listener)
	{
		this.listener = listener;
	}

	public void unregisterReceivers()
	{
		try
		{
			// A single unregisterReceiver call removes all three registrations, and a route 2
			// notification still pending is dropped. Unregistering a receiver that is not
			// registered throws, and that is caught here.
			handler.removeCallbacksAndMessages(null);
			context.unregisterReceiver(routeReceiver);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private final BroadcastReceiver routeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG))
			{
				// Only a state extra of 1 is acted on; any other value, including the default 3
				// used when the extra is absent, changes nothing and notifies no one.
				int state = intent.getIntExtra("state", 3);
				if (state == 1)
				{
					headsetConnected = true;
					listener.onRouteChanged(1);
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
				bluetoothConnected = true;
				// The route 2 notification is posted two seconds later, leaving the main thread
				// that delivers the broadcast free meanwhile.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onRouteChanged(2);
					}
				}, 2000);
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
				// A disconnect is reported at once as route 3, while a connect notification may
				// still be waiting in the handler queue, so a listener can get 3 before a delayed
				// 2.
				bluetoothConnected = false;
				listener.onRouteChanged(3);
			}

		}
	};

	public interface RouteListener
	{
		public void onRouteChanged(int route);

	}
}
