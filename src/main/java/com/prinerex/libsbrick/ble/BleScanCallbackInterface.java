/*
 * Gets each scan result with its RSSI and raw advertisement bytes, or a failure code.
 */
package com.prinerex.libsbrick.ble;

public interface BleScanCallbackInterface {
    void onScan(BleDeviceInterface device, int rssi, byte[] scanRecord);

    void onScanFailed(int errorCode);
}
