package com.prinerex.libsbrick;

/**
 * Receives acceleration on three axes.
 */
public interface AccelerationListener {
    void onAcceleration(double x, double y, double z);
}
