/*
 * Forwards platform GATT events to one library callback, turning each platform object into its
 * wrapper first. Wrappers for the connection come from lookupGattMap, which keeps one BleGatt per
 * BluetoothGatt, so the listener sees the same wrapper object in every event for a given
 * connection. Characteristic and descriptor wrappers are made new for each event.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.prinerex.libsbrick.ble.BleGattCallbackInterface;

import java.util.HashMap;

public class BleGattCallback extends BluetoothGattCallback {
    final protected BleGattCallbackInterface callback;
    /**
     * Nothing in this class removes entries, so a BleGatt lives as long as this callback.
     */
    final protected HashMap<BluetoothGatt, BleGatt> gattMap = new HashMap<BluetoothGatt, BleGatt>();
    BleGattCallback(BleGattCallbackInterface callback) {
        this.callback = callback;
    }

    /**
     * Synchronized so that two events arriving together for a new connection still create only one
     * wrapper; the first lookup stores it and every later lookup returns the stored one.
     */
    protected synchronized BleGatt lookupGattMap(BluetoothGatt gatt) {
        if (!gattMap.containsKey(gatt)) {
            BleGatt tmp = new BleGatt(gatt);
            gattMap.put(gatt, tmp);
            return tmp;
        }

        return gattMap.get(gatt);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A new BleGattCharacteristic per event means its descriptor cache and clone are not
        // carried over from earlier events.
        callback.onCharacteristicRead(lookupGattMap(gatt), new BleGattCharacteristic(characteristic), status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        callback.onCharacteristicWrite(lookupGattMap(gatt), new BleGattCharacteristic(characteristic), status);

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        callback.onDescriptorRead(lookupGattMap(gatt), new BleGattDescriptor(descriptor), status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        callback.onDescriptorWrite(lookupGattMap(gatt), new BleGattDescriptor(descriptor), status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Status and new state are passed on as the platform's raw integers, with no translation.
        callback.onConnectionStateChange(lookupGattMap(gatt), status, newState);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        callback.onReadRemoteRssi(lookupGattMap(gatt), rssi, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        callback.onServicesDiscovered(lookupGattMap(gatt), status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        callback.onReliableWriteCompleted(lookupGattMap(gatt), status);
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Carries no status argument, unlike the read and write events, so the listener only gets
        // the connection wrapper and the changed characteristic.
        callback.onCharacteristicChanged(lookupGattMap(gatt), new BleGattCharacteristic(characteristic));
    }
}
