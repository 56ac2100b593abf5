package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to an AccelerationListener once started. An accelerometer also gives
 * tilt angles and tilt directions.
 */
public interface Accelerometer extends TiltSensor, TiltAngleSensor {

    void setAccelerationListener(AccelerationListener accelerationListener);

    void startAccelerometer();

    interface HasOne {

        Accelerometer getAccelerometer();

    }
}
