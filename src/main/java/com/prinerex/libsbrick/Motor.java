package com.prinerex.libsbrick;

/**
 * A motor driven with a signed speed.
 */
public interface Motor {
    /**
     * @param speed -1..1, the sign gives the direction
     */
    void drive(double speed);

    void brake();
}
