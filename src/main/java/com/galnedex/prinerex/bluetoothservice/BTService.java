/*
 * Wraps the device's default Bluetooth adapter for one activity. It can report whether Bluetooth
 * is on, ask the user to turn it on through the system request screen, or switch it off directly.
 * A toast is shown after each of these actions. The context supplies string resources and toasts,
 * and the activity launches the enable request.
 */
package com.galnedex.prinerex.bluetoothservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.utils.ToastUtils;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Set;

public class BTService {
	private Context mContext;
	private Activity mAc;
	private BluetoothAdapter BA;
    private Set<BluetoothDevice> pairedDevices;

	@SuppressLint("MissingPermission")
	public BTService(Context context, Activity ac) {
		this.mContext = context;
		this.mAc = ac;
		this.BA = BluetoothAdapter.getDefaultAdapter();
	}

	@SuppressLint("MissingPermission")
	public boolean getBluetoothState() {
		return BA.isEnabled();
	}

	@SuppressLint("MissingPermission")
	public void bluetoothOn() {
		if (!BA.isEnabled()) {
			Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The request code 0 comes back to the activity's onActivityResult together with the
			// user's answer.
			mAc.startActivityForResult(turnOn, 0);
			// This toast is shown as soon as the request screen is launched, without waiting for
			// the user's answer.
			ToastUtils.showLongToastMessage(mContext, mContext.getResources().getString(R.string.bt_activated));
		} else {
			ToastUtils.showLongToastMessage(mContext, mContext.getResources().getString(R.string.bt_already_activated));
		}
	}

	@SuppressLint("MissingPermission")
	public void bluetoothOff() {
		// Turns the adapter off straight away, with no confirmation step for the user.
		BA.disable();
		ToastUtils.showLongToastMessage(mContext, mContext.getResources().getString(R.string.bt_inactivated));
	}

	public List<Array> getBTDevices() { return null; }

	public void connectToBrick(BluetoothDevice bt) {

	}

	public void disconnectFromBrick(BluetoothDevice bt) {

	}


}
