/*
 * The local Bluetooth adapter: its own address, scanning that reports through a callback, and
 * devices looked up by address.
 */
package com.prinerex.libsbrick.ble;

public interface BleAdapterInterface {
    String getAddress();

    boolean startScan(BleScanCallbackInterface callback);

    void stopScan(BleScanCallbackInterface callback);

    BleDeviceInterface getRemoteDevice(String address);
}
