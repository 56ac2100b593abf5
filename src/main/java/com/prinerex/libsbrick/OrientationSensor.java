package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to an OrientationListener once started.
 */
public interface OrientationSensor extends Sensor {

    void setOrientationListener(OrientationListener orientationListener);

    void startOrientationSensor();

    interface HasOne {

        OrientationSensor getOrientationSensor();

    }
}
