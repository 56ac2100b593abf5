/*
 * Entry point that ties a context, the system Bluetooth manager and an adapter together. The
 * constructor wraps the adapter once in a BleAdapter, and getAdapter always returns that same
 * object. Connected devices are queried on each call and wrapped fresh.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.prinerex.libsbrick.ble.BleAdapterInterface;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleManagerInterface;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class BleManager implements BleManagerInterface {
    private static final int REQUEST_ENABLE_BT = 0;

    public BleManager(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        btManager = bluetoothManager;
        bleAdapter = new BleAdapter(context, bluetoothAdapter);
    }

    protected final Context context;
    protected final BluetoothManager btManager;
    protected final BleAdapterInterface bleAdapter;

    @Override
    public BleAdapterInterface getAdapter() {
        return bleAdapter;
    }

    @Override
    public List<BleDeviceInterface> getConnectedDevices() {
        // Asks only for devices connected over the GATT profile.
        List<BluetoothDevice> connectedDevices = btManager.getConnectedDevices(BluetoothGatt.GATT);
        List<BleDeviceInterface> result = new LinkedList<BleDeviceInterface>();
        // Each call makes new BleDevice wrappers, so objects from two calls are not identical.
        for (BluetoothDevice device : connectedDevices)
            result.add(new BleDevice(context, device));
        return result;
    }

}
