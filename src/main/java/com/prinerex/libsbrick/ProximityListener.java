package com.prinerex.libsbrick;

/**
 * Receives proximity readings in the sensor's own units.
 */
public interface ProximityListener {
    void onProximity(int distance);
}
