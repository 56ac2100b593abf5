/*
 * A Powered Up hub built on the generic PF2 hub. It exposes a built-in RGB LED on port 50, a
 * battery voltage sensor on port 60 and a current sensor on port 59, each created once with the
 * hub.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;

public class LegoPoweredUpHub extends GenericLegoPf2Hub implements RgbLed.HasOne, CurrentSensor.HasOne, BatteryVoltageSensor.HasOne {
    private final RgbLed rgbLed = new LegoPf2Wedo2RgbLed(this, 50);
    private final LegoPf2Wedo2BatteryVoltageSensor batteryVoltageSensor = new LegoPf2Wedo2BatteryVoltageSensor(this, 60);
    private final LegoPf2Wedo2CurrentSensor currentSensor = new LegoPf2Wedo2CurrentSensor(this, 59);

    public LegoPoweredUpHub(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        // An RSSI of exactly 0 is shown as ---; otherwise a reading of -60 gives "LEGO Powered Up
        // Hub -60dB".
        return "LEGO Powered Up Hub " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    @Override
    public RgbLed getRgbLed() {
        return rgbLed;
    }

    @Override
    public BatteryVoltageSensor getBatteryVoltageSensor() {
        return batteryVoltageSensor;
    }

    @Override
    public CurrentSensor getCurrentSensor() {
        return currentSensor;
    }
}
