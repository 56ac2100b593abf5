package com.prinerex.libsbrick;

/**
 * A single-color light.
 */
public interface MonochromeLed {
    void blink(boolean on);

    /**
     * @param brightness 0..1
     */
    void light(double brightness);
}
