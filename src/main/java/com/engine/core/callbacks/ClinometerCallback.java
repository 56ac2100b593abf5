package com.engine.core.callbacks;

/**
 * Receives the phone's tilt from the Clinometer, in whole degrees.
 */
public interface ClinometerCallback {

    /** x is the pitch, y the yaw (heading), z the roll. */
    void onSensorChanged(int x, int y, int z);
}
