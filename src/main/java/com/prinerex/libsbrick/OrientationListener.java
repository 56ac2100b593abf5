package com.prinerex.libsbrick;

/**
 * Receives the orientation around three axes, in degrees.
 */
public interface OrientationListener {
    void onOrientation(double x, double y, double z);
}
