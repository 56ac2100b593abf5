/*
 * Motor type that adds nothing to its parent and only narrows the constructor to a
 * LegoBoostMoveHub.
 */
package com.prinerex.libsbrick;

public class LegoInternalMotorWithTacho extends LegoPf2Wedo2SmartMotor {
    public LegoInternalMotorWithTacho(final LegoBoostMoveHub hub, final int portId) {
        super(hub, portId);
    }
}
