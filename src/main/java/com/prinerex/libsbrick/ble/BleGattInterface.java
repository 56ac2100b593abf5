/*
 * One open GATT connection: service lookup, reads and writes, switching notifications, RSSI reads,
 * and disconnect then close.
 */
package com.prinerex.libsbrick.ble;

import java.util.UUID;

public interface BleGattInterface {
    /** Null when the device offers no such service. */
    BleGattServiceInterface getService(UUID uuid);

    /**
     * The outcome arrives later through the callback's onServicesDiscovered, where devices check
     * getService.
     */
    boolean discoverServices();

    boolean readCharacteristic(BleGattCharacteristicInterface characteristic);

    boolean writeCharacteristic(BleGattCharacteristicInterface characteristic);

    boolean setCharacteristicNotification(BleGattCharacteristicInterface characteristic, boolean enable);

    boolean writeDescriptor(BleGattDescriptorInterface descriptor);

    boolean readRemoteRssi();

    void disconnect();

    void close();
}
