package com.prinerex.libsbrick;

/**
 * Receives the current drawn, in amperes.
 */
public interface CurrentListener {
    void onCurrent(double current);
}
