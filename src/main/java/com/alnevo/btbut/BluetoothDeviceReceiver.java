/*
 * Tracks which Bluetooth device is linked right now, saving its address through GlobalState as the
 * current device.
 */
package com.alnevo.btbut;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Records the address of the connected Bluetooth device, for per-device remapping.
public class BluetoothDeviceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalState appState = ((GlobalState) context.getApplicationContext());
		if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			appState.setCurrentDevice(device.getAddress());
		}
		else {
			// Any other action, such as a disconnect, clears the current device to the empty
			// string, which GlobalState reads as none chosen.
			appState.setCurrentDevice("");
		}
	}
}
