package com.prinerex.libsbrick;

/**
 * What every brick of the app's own family does.
 */
public interface PrinerexInterface {
    /**
     * Stops sending output values and forgets them; called when the connection ends.
     */
    void stopDrive();
}
