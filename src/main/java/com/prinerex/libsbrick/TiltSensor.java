package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a TiltListener as directions once started.
 */
public interface TiltSensor extends Sensor {

    void setTiltListener(TiltListener tiltListener);

    void startTiltSensor();

    /**
     * Angles within the dead zone on both axes give NEUTRAL. Otherwise the axis tilted further
     * decides: aroundX (the forward-backward tilt) gives FORWARD when positive and BACKWARD when
     * negative, aroundY (the side tilt) RIGHT or LEFT. Example: deadZone 10, aroundY -20, aroundX 5
     * gives LEFT.
     */
    static TiltListener.Direction directionFromAngle(int deadZone, double aroundY, double aroundX) {
        if (Math.abs(aroundY) <= deadZone && Math.abs(aroundX) <= deadZone) {
            return TiltListener.Direction.NEUTRAL;
        }
        if (Math.abs(aroundX) >= Math.abs(aroundY)) {
            return aroundX > 0 ? TiltListener.Direction.FORWARD : TiltListener.Direction.BACKWARD;
        }
        return aroundY > 0 ? TiltListener.Direction.RIGHT : TiltListener.Direction.LEFT;
    }

    interface HasOne {

        TiltSensor getTiltSensor();

    }
}
