package com.prinerex.libsbrick;

/**
 * Driving a BuWizz 3 hub: four motor ports and two PF ports, with per-port functions.
 */
public interface BuWizz3 {
    /**
     * @param port 0..5
     * @param value signed raw value, sent as its magnitude and a direction bit
     */
    void driveBuWizz3(int port, int value);

    /**
     * @param port 0..3
     * @param portType 2 servo motor, 4 smart motor, anything else a plain output
     */
    void setPortsType(int port, int portType);
}
