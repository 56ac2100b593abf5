package com.prinerex.libsbrick;

/**
 * Receives a motor's speed as a fraction of full speed, -1..1.
 */
public interface MotorSpeedListener {
    void onMotorSpeed(double speed);
}
