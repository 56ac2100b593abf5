/*
 * Wraps a platform GATT characteristic for the library interface, passing write type, value and
 * UUID straight through. Descriptors can be fetched through a per-instance cache (findDescriptor)
 * or as new wrappers on each call (getDescriptor, getDescriptors). getClone builds a separate
 * platform characteristic with the same identity through a non-public constructor and keeps that
 * copy for later calls.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattDescriptorInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BleGattCharacteristic implements BleGattCharacteristicInterface {
    protected final BluetoothGattCharacteristic bluetoothGattCharacteristic;
    /**
     * Filled only by findDescriptor, keyed by descriptor UUID.
     */
    protected final HashMap<UUID, BleGattDescriptor> descriptors = new HashMap<UUID, BleGattDescriptor>();
    /**
     * Stays null until getClone succeeds; a failed attempt leaves it null.
     */
    protected BleGattCharacteristic clone = null;

    BleGattCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }

    @Override
    public void setWriteType(int writeType) {
        bluetoothGattCharacteristic.setWriteType(writeType);
    }

    @Override
    public int getWriteType() {
        return bluetoothGattCharacteristic.getWriteType();
    }

    @Override
    public void setValue(byte[] bytes) {
        bluetoothGattCharacteristic.setValue(bytes);
    }

    @Override
    public byte[] getValue() {
        return bluetoothGattCharacteristic.getValue();
    }

    @Override
    public UUID getUuid() {
        return bluetoothGattCharacteristic.getUuid();
    }



    /**
     * Looks in the cache first, then asks the platform. An unknown UUID returns null and is not
     * cached, so a later lookup asks the platform again.
     */
    protected synchronized BleGattDescriptor findDescriptor(UUID descriptorUUID) {
        BleGattDescriptor result = descriptors.get(descriptorUUID);

        if (result == null) {
            BluetoothGattDescriptor tmp = bluetoothGattCharacteristic.getDescriptor(descriptorUUID);
            if (tmp == null)
                return null;
            result = new BleGattDescriptor(tmp);
            descriptors.put(descriptorUUID, result);
        }
        return result;
    }

    @Override
    public BleGattDescriptorInterface getDescriptor(UUID descriptorUUID) {
        // Does not use the cache, so two calls with the same UUID return different wrapper
        // objects.
        BluetoothGattDescriptor tmp = bluetoothGattCharacteristic.getDescriptor(descriptorUUID);
        if (tmp == null)
            return null;
        return new BleGattDescriptor(tmp);
    }

    @Override
    public List<BleGattDescriptorInterface> getDescriptors() {
        List<BleGattDescriptorInterface> result = new ArrayList<BleGattDescriptorInterface>();
        // Result order follows the platform's descriptor list.
        List<BluetoothGattDescriptor> list = bluetoothGattCharacteristic.getDescriptors();

        for (BluetoothGattDescriptor descriptor : list)
            result.add(new BleGattDescriptor(descriptor));

        return result;
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return bluetoothGattCharacteristic;
    }

    @Override
    public BleGattCharacteristic getClone() {
        if (clone == null) {
            try {
                // The constructor taking service, UUID, instance id, properties and permissions is
                // not public, so it is found by reflection and made accessible.
                Constructor<BluetoothGattCharacteristic> constructor = BluetoothGattCharacteristic.class.getDeclaredConstructor(BluetoothGattService.class, UUID.class, int.class, int.class, int.class);
                constructor.setAccessible(true);
                // The current value and write type are not among the arguments, so the copy does
                // not take them from the original here.
                BluetoothGattCharacteristic copy = constructor.newInstance(bluetoothGattCharacteristic.getService(), bluetoothGattCharacteristic.getUuid(), bluetoothGattCharacteristic.getInstanceId(), bluetoothGattCharacteristic.getProperties(), bluetoothGattCharacteristic.getPermissions());
                // Descriptors are re-added from the original characteristic rather than newly
                // created here.
                for (BluetoothGattDescriptor descriptor : bluetoothGattCharacteristic.getDescriptors())
                    copy.addDescriptor(descriptor);
                clone = new BleGattCharacteristic(copy);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            }
        }
        // Returns null if the reflective construction failed; the next call tries again.
        return clone;
    }
}
