package com.prinerex.libsbrick.ble;

public interface BleDeviceInterface {
    String getAddress();

    String getName();

    /**
     * Opens a GATT connection; every event of it reaches the callback. Returns null when the
     * connection could not be started.
     */
    BleGattInterface connectGatt(BleGattCallbackInterface callback);
}
