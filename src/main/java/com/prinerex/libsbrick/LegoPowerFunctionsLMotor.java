/*
 * Adds no behaviour of its own; all driving comes from LegoPf1Motor.
 */
package com.prinerex.libsbrick;

public class LegoPowerFunctionsLMotor extends LegoPf1Motor {
    public LegoPowerFunctionsLMotor(BasicPf1Hub hub, int port) {
        super(hub, port);
    }
}
