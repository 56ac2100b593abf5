package com.prinerex.libsbrick;

/**
 * Receives what a DeviceManager scan finds.
 */
public interface DeviceScanCallbackInterface {
    /** A device seen for the first time since the manager's device list was last cleared. */
    void onFound(DeviceInterface device);

    /** The scan could not be started; errorCode comes from the platform. */
    void onFailed(int errorCode);
}
