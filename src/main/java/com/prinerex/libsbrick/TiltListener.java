package com.prinerex.libsbrick;

/**
 * Receives the direction a sensor is tilted to.
 */
public interface TiltListener {
    /**
     * NEUTRAL comes first and is the default.
     */
    enum Direction { NEUTRAL, FORWARD, BACKWARD, LEFT, RIGHT }

    void onTilt(Direction direction);
}
