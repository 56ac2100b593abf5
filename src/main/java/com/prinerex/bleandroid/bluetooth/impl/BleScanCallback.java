/*
 * Turns results from the newer platform LE scanner into library onScan calls. lookupDeviceMap
 * keeps one BleDevice per platform device for the life of this callback, so repeated
 * advertisements from the same device reach the listener as the same wrapper.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.prinerex.libsbrick.ble.BleScanCallbackInterface;

import java.util.HashMap;

public class BleScanCallback extends ScanCallback {
    protected BleScanCallbackInterface callback;
    protected HashMap<BluetoothDevice, BleDevice> deviceMap;
    protected final Context context;

    BleScanCallback(Context context, BleScanCallbackInterface cb) {
        callback = cb;
        this.context = context;
        deviceMap = new HashMap<BluetoothDevice, BleDevice>();
    }

    /**
     * Synchronized so that two results arriving together for a new device still produce a single
     * wrapper.
     */
    protected synchronized BleDevice lookupDeviceMap(BluetoothDevice device) {
        if (!deviceMap.containsKey(device)) {
            BleDevice tmp = new BleDevice(context, device);
            deviceMap.put(device, tmp);
            return tmp;
        }

        return deviceMap.get(device);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Passes the raw advertisement bytes from the scan record along with the signal strength.
        callback.onScan(lookupDeviceMap(result.getDevice()), result.getRssi(), result.getScanRecord().getBytes());
    }

    @Override
    public void onScanFailed(int errorCode) {
        // The platform error code is passed on unchanged.
        callback.onScanFailed(errorCode);
    }
}
