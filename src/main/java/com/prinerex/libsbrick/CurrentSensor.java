package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a CurrentListener once started.
 */
public interface CurrentSensor extends Sensor {

    void setCurrentListener(CurrentListener currentListener);

    void startCurrentSensor();

    interface HasOne {

        CurrentSensor getCurrentSensor();

    }
}
