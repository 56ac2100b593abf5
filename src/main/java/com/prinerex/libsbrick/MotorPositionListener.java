package com.prinerex.libsbrick;

/**
 * Receives a motor's position in degrees.
 */
public interface MotorPositionListener {
    void onMotorPosition(int position);
}
