/*
 * Models a hub whose built-in devices sit at fixed port ids: LED at 0x32, battery at 0x3c, tilt at
 * 0x3a and current at 0x3b. Its two tacho motors are created only when an attach of type 39
 * arrives. One tilt-sensor object answers the accelerometer, tilt-angle and tilt getters. The LED
 * is reset whenever the connection reaches STATE_CONNECTED.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;

public class LegoBoostMoveHub extends GenericLegoPf2Hub implements RgbLed.HasOne, SmartMotor.HasSome, TiltSensor.HasOne, TiltAngleSensor.HasOne, Accelerometer.HasOne, CurrentSensor.HasOne, BatteryVoltageSensor.HasOne {

    public LegoBoostMoveHub(BleDeviceInterface device) {
        super(device);
    }

    @Override
    public String getStatusString() {
        // An RSSI of 0 shows as "---"; -60 gives "LEGO Boost Move Hub -60dB".
        return "LEGO Boost Move Hub " + ((getRssi() == 0) ? "---" : getRssi()) + "dB";
    }

    @Override
    public void onConnectionStateChange(BleGattInterface gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        if (newState == STATE_CONNECTED) {
            rgbLed.reset();
        }
    }

    /**
     * Both entries stay null until a type-39 attach arrives.
     */
    private final LegoInternalMotorWithTacho[] legoInternalMotorWithTachos = new LegoInternalMotorWithTacho[2];
    private final LegoPf2Wedo2RgbLed rgbLed = new LegoPf2Wedo2RgbLed(this, 0x32);
    private final BatteryVoltageSensor batteryVoltageSensor = new LegoPf2Wedo2BatteryVoltageSensor(this, 0x3c);
    private final LegoPf2InternalTiltSensor internalTiltSensor = new LegoPf2InternalTiltSensor(this, 0x3a);
    private final LegoPf2Wedo2CurrentSensor currentSensor = new LegoPf2Wedo2CurrentSensor(this, 0x3b);

    @Override
    protected void hubAttachedIOReceived(int portId, int type, int hwRev, int swRev) {
        // The super call notifies the plug listener before the motors below exist.
        super.hubAttachedIOReceived(portId, type, hwRev, swRev);
        switch (type) {
            // Type 39 on port 0 creates motors on ports 0 and 1, and on port 0x37 it creates them
            // on 0x37 and 0x38. Each such attach replaces both objects, and other ports or types
            // change nothing.
            case 39: {
                switch (portId) {
                    case 0: {
                        legoInternalMotorWithTachos[0] = new LegoInternalMotorWithTacho(this, 0x00);
                        legoInternalMotorWithTachos[1] = new LegoInternalMotorWithTacho(this, 0x01);
                        break;
                    }
                    case 0x37: {
                        legoInternalMotorWithTachos[0] = new LegoInternalMotorWithTacho(this, 0x37);
                        legoInternalMotorWithTachos[1] = new LegoInternalMotorWithTacho(this, 0x38);
                        // Note: two internal motors
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public SmartMotor[] getSmartMotors() {
        // Returns the live array, so callers can see null entries and later replacements.
        return legoInternalMotorWithTachos;
    }

    @Override
    public RgbLed getRgbLed() {
        return rgbLed;
    }

    @Override
    public Accelerometer getAccelerometer() {
        return internalTiltSensor;
    }

    @Override
    public LegoPf2Wedo2CurrentSensor getCurrentSensor() {
        return currentSensor;
    }

    @Override
    public TiltAngleSensor getTiltAngleSensor() {
        return internalTiltSensor;
    }

    @Override
    public TiltSensor getTiltSensor() {
        return internalTiltSensor;
    }

    @Override
    public BatteryVoltageSensor getBatteryVoltageSensor() {
        return batteryVoltageSensor;
    }

}
