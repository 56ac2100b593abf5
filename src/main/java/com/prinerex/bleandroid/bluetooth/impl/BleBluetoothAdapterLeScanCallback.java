package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.prinerex.libsbrick.ble.BleScanCallbackInterface;

import java.util.HashMap;

/**
 * Legacy LE scan callback (BluetoothAdapter.startLeScan) that forwards scan results to the library
 * callback, like BleScanCallback does for the LE scanner API.
 */
public class BleBluetoothAdapterLeScanCallback implements BluetoothAdapter.LeScanCallback {
    protected BleScanCallbackInterface callback;
    /**
     * One BleDevice per scanned device, so repeated advertisements reach the library as the same
     * object.
     */
    protected HashMap<BluetoothDevice, BleDevice> deviceMap;
    protected final Context context;

    BleBluetoothAdapterLeScanCallback(Context context, BleScanCallbackInterface cb) {
        callback = cb;
        this.context = context;
        deviceMap = new HashMap<BluetoothDevice, BleDevice>();
    }

    protected synchronized BleDevice lookupDeviceMap(BluetoothDevice device) {
        BleDevice result = deviceMap.get(device);
        if (result == null) {
            result = new BleDevice(context, device);
            deviceMap.put(device, result);
        }
        return result;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        callback.onScan(lookupDeviceMap(device), rssi, scanRecord);
    }
}
