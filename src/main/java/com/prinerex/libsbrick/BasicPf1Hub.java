package com.prinerex.libsbrick;

/**
 * A hub with plain power outputs that drive PF motors and lights.
 */
public interface BasicPf1Hub {
    /**
     * @param value -1..1, the sign gives the direction; 0 lets the output coast
     */
    void drive(int port, double value);

    void brake(int port);

    /**
     * Lets drive values reach the outputs; called once connected.
     */
    void startDrive();
}
