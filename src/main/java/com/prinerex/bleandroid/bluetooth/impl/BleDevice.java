package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCallbackInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;

/**
 * Wraps a platform BluetoothDevice; keeps the Context the platform connectGatt needs.
 */
public class BleDevice implements BleDeviceInterface {
    protected final Context context;
    protected final BluetoothDevice device;

    BleDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    /**
     * Returns the same BleGatt wrapper that the callback hands to every event of this connection.
     */
    @Override
    public BleGattInterface connectGatt(BleGattCallbackInterface callback) {
        BleGattCallback gattCallback = new BleGattCallback(callback);
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null)
            return null;
        return gattCallback.lookupGattMap(gatt);
    }
}
