/*
 * Gives the local adapter and the devices connected now.
 */
package com.prinerex.libsbrick.ble;

import java.util.List;

public interface BleManagerInterface {
    BleAdapterInterface getAdapter();

    List<BleDeviceInterface> getConnectedDevices();
}
