/*
 * Hub for the Duplo train that keeps all generic PF2 hub behaviour and only replaces the status
 * text, which shows --- when the RSSI is 0.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;

/**
 * Lego Duplo train.
 */
public class LegoDuploTrain extends GenericLegoPf2Hub {
    public LegoDuploTrain(final BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        return "LEGO Duplo Train " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }
}
