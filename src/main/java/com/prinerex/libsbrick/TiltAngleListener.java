package com.prinerex.libsbrick;

/**
 * Receives tilt angles in degrees: x is the side-to-side tilt, y the forward-backward tilt.
 */
public interface TiltAngleListener {
    void onTiltAngle(double x, double y);
}
