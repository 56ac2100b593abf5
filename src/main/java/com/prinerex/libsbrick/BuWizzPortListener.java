package com.prinerex.libsbrick;

/**
 * Receives the state of one BuWizz port: what is plugged in, motor velocity and positions.
 */
public interface BuWizzPortListener {
    void onPort(int plugged, int motorVelocity, int absolutePosition, int relativePosition);
}
