package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a TemperatureListener once started.
 */
public interface TemperatureSensor extends Sensor {

    void setTemperatureListener(TemperatureListener temperatureListener);

    void startTemperatureSensor();

    interface HasOne {

        TemperatureSensor getTemperatureSensor();

    }
}
