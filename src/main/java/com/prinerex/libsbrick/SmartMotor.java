package com.prinerex.libsbrick;

/**
 * A motor with a rotation sensor: it reports speed and position once started and can run to a
 * position.
 */
public interface SmartMotor extends Sensor {

    /**
     * @param position target in degrees
     * @param speed 0..1
     * @param maxPower 0..1
     */
    void gotoPosition(int position, double speed, double maxPower);

    void gotoPosition(int position);

    /**
     * @param speed -1..1
     * @param maxPower 0..1
     */
    void setSpeed(double speed, double maxPower);

    /**
     * Makes the current position read as the given one, without moving.
     */
    void presetEncoder(int position);

    void setMotorPositionListener(MotorPositionListener motorPositionListener);

    void setMotorSpeedListener(MotorSpeedListener motorSpeedListener);

    void startSmartMotor();

    interface HasSome {

        SmartMotor[] getSmartMotors();

    }
}
