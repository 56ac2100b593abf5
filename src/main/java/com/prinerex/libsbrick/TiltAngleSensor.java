package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a TiltAngleListener as angles once started.
 */
public interface TiltAngleSensor extends Sensor {

    void setTiltAngleListener(TiltAngleListener tiltAngleListener);

    void startTiltAngleSensor();

    interface HasOne {

        TiltAngleSensor getTiltAngleSensor();

    }
}
