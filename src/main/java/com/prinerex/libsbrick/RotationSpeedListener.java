package com.prinerex.libsbrick;

/**
 * Receives rotation speed around three axes.
 */
public interface RotationSpeedListener {
    void onRotationSpeed(double x, double y, double z);
}
