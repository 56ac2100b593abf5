/*
 * Adapts a platform BluetoothGatt to the library's GATT interface by forwarding each call to it.
 * The boolean results come from the platform and tell only whether an operation was started; the
 * outcome arrives later through the connection's callback. Only this package can build one, since
 * the constructor is package-private.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattDescriptorInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.ble.BleGattServiceInterface;

import java.util.UUID;

/**
 * Adapts a platform BluetoothGatt to BleGattInterface. Characteristics and descriptors must be the
 * wrappers of this package; they are unwrapped before the platform call.
 */
public class BleGatt implements BleGattInterface {
    protected final BluetoothGatt gatt;

    BleGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public BleGattServiceInterface getService(UUID uuid) {
        // A new wrapper on every call: the platform services change after a new discovery.
        BluetoothGattService service = gatt.getService(uuid);
        if (service == null)
            return null;
        return new BleGattService(service);
    }

    @Override
    public boolean discoverServices() {
        // Only starts the discovery. The services can be looked up after onServicesDiscovered
        // reports it done.
        return gatt.discoverServices();
    }

    @Override
    public boolean readCharacteristic(BleGattCharacteristicInterface characteristic) {
        // A characteristic from another implementation fails the cast with ClassCastException
        // before the platform is reached.
        return gatt.readCharacteristic(((BleGattCharacteristic) characteristic).getBluetoothGattCharacteristic());
    }

    @Override
    public boolean writeCharacteristic(BleGattCharacteristicInterface characteristic) {
        return gatt.writeCharacteristic(((BleGattCharacteristic) characteristic).getBluetoothGattCharacteristic());
    }

    @Override
    public boolean setCharacteristicNotification(BleGattCharacteristicInterface characteristic, boolean enable) {
        return gatt.setCharacteristicNotification(((BleGattCharacteristic) characteristic).getBluetoothGattCharacteristic(), enable);
    }

    @Override
    public boolean writeDescriptor(BleGattDescriptorInterface descriptor) {
        // The wrapper's descriptor field is read directly, and the same cast rule as for
        // characteristics holds.
        return gatt.writeDescriptor(((BleGattDescriptor) descriptor).descriptor);
    }

    @Override
    public boolean readRemoteRssi() {
        return gatt.readRemoteRssi();
    }

    @Override
    public void disconnect() {
        gatt.disconnect();
    }

    @Override
    public void close() {
        // On every link it gives up, AbstractDevice calls disconnect and then close.
        gatt.close();
    }
}
