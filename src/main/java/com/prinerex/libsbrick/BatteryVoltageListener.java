package com.prinerex.libsbrick;

/**
 * Receives the battery voltage in volts.
 */
public interface BatteryVoltageListener {
    void onBatteryVoltage(double voltage);
}
