package com.prinerex.libsbrick;

/**
 * An output that turns to a position in degrees.
 */
public interface Servo {
    void gotoPosition(int position);
}
