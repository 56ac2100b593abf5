package com.prinerex.libsbrick;

/**
 * Receives the value of one gamepad axis.
 */
public interface GamepadAxisListener {
    void onAxisValue(int value);
}
