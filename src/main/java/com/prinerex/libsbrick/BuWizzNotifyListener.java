package com.prinerex.libsbrick;

/**
 * Receives the status reports of a BuWizz hub: firmware and hardware strings (null until read),
 * battery voltage in volts, temperature in degrees Celsius and acceleration in g.
 */
public interface BuWizzNotifyListener {
    void onNotify(String fw, String hw, float battVolt, int temp, float accX, float accY, float accZ);
}
