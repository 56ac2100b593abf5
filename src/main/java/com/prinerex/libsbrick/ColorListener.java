package com.prinerex.libsbrick;

/**
 * Receives colors; null when the reading matches no known color.
 */
public interface ColorListener {
    void onColor(LegoColor color);
}
