package com.prinerex.libsbrick;

public class LegoPowerFunctionsServoMotor implements Servo {
    private final BasicPf1Hub hub;
    private final int portId;
    
    public LegoPowerFunctionsServoMotor(BasicPf1Hub hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }
    
    /**
     * Degrees are clamped to -90..90 and scaled to drive. For example, 45 gives 0.5, or 0.35 on an
     * Prinerex.
     */
    private double positionToDrive(int position) {
        position = Math.min(90, Math.max(-90, position));

        double drive = position / 90.0;

        if (hub instanceof Prinerex) {
            drive *= 0.7;
        }
        
        return drive;
    }
    
    @Override
    public void gotoPosition(int position) {
        hub.drive(portId, positionToDrive(position));
    }
}
