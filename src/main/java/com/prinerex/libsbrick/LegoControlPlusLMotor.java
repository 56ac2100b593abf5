/*
 * Adds nothing to LegoPf2Wedo2SmartMotor; the constructor just forwards hub and port.
 */
package com.prinerex.libsbrick;

public class LegoControlPlusLMotor extends LegoPf2Wedo2SmartMotor {

    public LegoControlPlusLMotor(LegoPf2Wedo2Hub hub, int port) {
        super(hub, port);
    }

}
