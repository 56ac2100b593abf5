package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a BatteryVoltageListener once started.
 */
public interface BatteryVoltageSensor extends Sensor {

    void setBatteryVoltageListener(BatteryVoltageListener batteryVoltageListener);

    void startBatteryVoltageSensor();

    interface HasOne {

        BatteryVoltageSensor getBatteryVoltageSensor();

    }
}
