package com.bradevel.multiplayer;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. A tap on one keeps it in btDevice (ClientService connects to
 * it) and returns its address in EXTRA_DEVICE_ADDRESS with RESULT_OK. Leaving without a tap
 * returns RESULT_CANCELED and no data.
 */
@SuppressWarnings("deprecation")
public class BluetoothListDevicesActivity extends ListActivity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/** The device picked last; ClientService reads it when it starts. */
	public static BluetoothDevice btDevice;

	private static final String TAG = "BluetoothListDevices";

	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		ArrayList<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Log.w(TAG, "no Bluetooth adapter");
		} else {
			try {
				Set<BluetoothDevice> bonded = adapter.getBondedDevices();
				// null while Bluetooth is off
				for (BluetoothDevice device : bonded != null ? bonded : new HashSet<BluetoothDevice>()) {
					devices.add(device);
					String name = device.getName();
					names.add((name != null ? name : "") + "\n" + device.getAddress());
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission to read the paired devices", e);
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		btDevice = devices.get(position);
		Intent data = new Intent();
		data.putExtra(EXTRA_DEVICE_ADDRESS, btDevice.getAddress());
		setResult(RESULT_OK, data);
		finish();
	}
}
