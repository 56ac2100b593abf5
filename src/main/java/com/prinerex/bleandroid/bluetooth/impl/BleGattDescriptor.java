/*
 * Thin wrapper that exposes a platform GATT descriptor through the library interface and forwards
 * each call to it.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothGattDescriptor;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattDescriptorInterface;

import java.util.UUID;

public class BleGattDescriptor implements BleGattDescriptorInterface {
    final BluetoothGattDescriptor descriptor;

    public BleGattDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        descriptor = bluetoothGattDescriptor;
    }

    @Override
    public BleGattCharacteristicInterface getCharacteristic() {
        // Wraps the owning characteristic anew on each call, so its descriptor cache and clone are
        // separate from any other wrapper of the same characteristic.
        return new BleGattCharacteristic(descriptor.getCharacteristic());
    }

    @Override
    public int getPermissions() {
        return descriptor.getPermissions();
    }

    @Override
    public UUID getUuid() {
        return descriptor.getUuid();
    }

    @Override
    public byte[] getValue() {
        return descriptor.getValue();
    }


    @Override
    public boolean setValue(byte[] bytes) {
        // Returns the platform's boolean result unchanged.
        return descriptor.setValue(bytes);
    }
}
