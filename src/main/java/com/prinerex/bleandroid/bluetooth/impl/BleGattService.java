/*
 * Wraps a platform GATT service for the library interface. Single characteristic lookups go
 * through a per-UUID cache, so repeated calls give the same wrapper. getCharacteristics instead
 * wraps every characteristic anew, and those objects are separate from the cached ones.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattServiceInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BleGattService implements BleGattServiceInterface {
    protected final BluetoothGattService bluetoothGattService;
    protected final HashMap<UUID, BleGattCharacteristic> characteristics = new HashMap<UUID, BleGattCharacteristic>();

    BleGattService(BluetoothGattService bluetoothGattService) {
        this.bluetoothGattService = bluetoothGattService;
    }

    /**
     * A UUID the service lacks returns null and is not cached, so a later call asks the platform
     * again.
     */
    protected synchronized BleGattCharacteristic findCharacteristic(UUID uuid) {
        BleGattCharacteristic result = characteristics.get(uuid);

        if (result == null) {
            BluetoothGattCharacteristic tmp = bluetoothGattService.getCharacteristic(uuid);
            if (tmp == null)
                return null;
            result = new BleGattCharacteristic(tmp);
            characteristics.put(uuid, result);
        }
        return result;
    }

    @Override
    public BleGattCharacteristicInterface getCharacteristic(UUID uuid) {
        return findCharacteristic(uuid);
    }

    @Override
    public List<BleGattCharacteristicInterface> getCharacteristics() {
        LinkedList<BleGattCharacteristicInterface> result = new LinkedList<BleGattCharacteristicInterface>();

        // Keeps the platform's order; none of these wrappers go into the characteristics cache.
        for (BluetoothGattCharacteristic characteristic : bluetoothGattService.getCharacteristics()) {
            result.addLast(new BleGattCharacteristic(characteristic));
        }

        return result;
    }

    @Override
    public UUID getUuid() {
        return bluetoothGattService.getUuid();
    }
}
