/*
 * A rotation-speed sensor with a listener and a start call; HasOne exposes one.
 */
package com.prinerex.libsbrick;

public interface Gyroscope extends Sensor {

    void setRotationSpeedListener(RotationSpeedListener rotationSpeedListener);

    void startGyroscope();

    interface HasOne {

        Gyroscope getGyroscope();

    }
}
