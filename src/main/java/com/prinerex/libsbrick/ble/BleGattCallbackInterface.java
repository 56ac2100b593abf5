/*
 * Receives every event of one GATT connection opened by BleDeviceInterface.connectGatt: results of
 * reads, writes, RSSI reads and service discovery, each with a status, plus connection state
 * changes and notified values.
 */
package com.prinerex.libsbrick.ble;

public interface BleGattCallbackInterface {
    void onCharacteristicRead(BleGattInterface gatt, BleGattCharacteristicInterface characteristic, int status);

    void onCharacteristicWrite(BleGattInterface gatt, BleGattCharacteristicInterface characteristic, int status);

    void onDescriptorRead(BleGattInterface gatt, BleGattDescriptorInterface descriptor, int status);

    void onDescriptorWrite(BleGattInterface gatt, BleGattDescriptorInterface descriptor, int status);

    void onConnectionStateChange(BleGattInterface gatt, int status, int newState);

    void onReadRemoteRssi(BleGattInterface gatt, int rssi, int status);

    /**
     * Devices look up their service here, as PrinerexPlusLight does before it sends its set-up
     * commands.
     */
    void onServicesDiscovered(BleGattInterface gatt, int status);

    void onReliableWriteCompleted(BleGattInterface gatt, int status);

    /**
     * Has no status; the notified bytes are read through the characteristic's getValue().
     */
    void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic);
}
