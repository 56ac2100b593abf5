/*
 * Adds no behaviour of its own; all driving comes from LegoPf1Motor.
 */
package com.prinerex.libsbrick;

public class LegoPowerFunctionsXlMotor extends LegoPf1Motor {
    public LegoPowerFunctionsXlMotor(BasicPf1Hub hub, int port) {
        super(hub, port);
    }
}
