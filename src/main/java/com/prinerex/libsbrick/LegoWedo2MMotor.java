/*
 * Adds no behaviour of its own; all driving comes from LegoPf2Wedo2Motor.
 */
package com.prinerex.libsbrick;

public class LegoWedo2MMotor extends LegoPf2Wedo2Motor {
    public LegoWedo2MMotor(LegoPf2Wedo2Hub hub, int port) {
        super(hub, port);
    }
}
