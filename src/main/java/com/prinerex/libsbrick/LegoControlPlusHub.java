/*
 * Models a hub whose built-in devices sit at fixed port ids: LED 0x32, current 0x3b, battery 0x3c,
 * temperature 0x3d, accelerometer 0x61, gyroscope 0x62 and orientation 0x63. Each getter returns
 * the single instance built with the hub. The tilt and tilt-angle getters return the accelerometer
 * object.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;

public class LegoControlPlusHub extends GenericLegoPf2Hub implements RgbLed.HasOne, CurrentSensor.HasOne, BatteryVoltageSensor.HasOne, TemperatureSensor.HasOne, Accelerometer.HasOne, TiltAngleSensor.HasOne, TiltSensor.HasOne, Gyroscope.HasOne, OrientationSensor.HasOne {
    public LegoControlPlusHub(BleDeviceInterface device) {
        super(device);
    }

    @Override
    public String getStatusString() {
        // An RSSI of 0 shows as "---"; otherwise the value is printed before "dB".
        return "LEGO Control Plus Hub " + ((getRssi() == 0) ? "---" : getRssi()) + "dB";
    }

    /**
     * Field initializers run only after super(device) returns, so these fields are still null
     * during the superclass constructor.
     */
    private final RgbLed rgbLed = new LegoPf2Wedo2RgbLed(this, 0x32);
    private final LegoPf2Wedo2BatteryVoltageSensor batteryVoltageSensor = new LegoPf2Wedo2BatteryVoltageSensor(this, 0x3c);
    private final LegoPf2Wedo2CurrentSensor currentSensor = new LegoPf2Wedo2CurrentSensor(this, 0x3b);
    private final LegoPf2TemperatureSensor temperatureSensor = new LegoPf2TemperatureSensor(this, 0x3d);
    private final LegoPf2InternalAccelerometer accelerometer = new LegoPf2InternalAccelerometer(this, 0x61);
    private final LegoPf2InternalGyroscope gyroscope = new LegoPf2InternalGyroscope(this, 0x62);
    private final LegoPf2InternalOrientationSensor orientationSensor = new LegoPf2InternalOrientationSensor(this, 0x63);

    @Override
    public RgbLed getRgbLed() {
        return rgbLed;
    }

    @Override
    public Accelerometer getAccelerometer() {
        return accelerometer;
    }

    @Override
    public BatteryVoltageSensor getBatteryVoltageSensor() {
        return batteryVoltageSensor;
    }

    @Override
    public CurrentSensor getCurrentSensor() {
        return currentSensor;
    }

    @Override
    public Gyroscope getGyroscope() {
        return gyroscope;
    }

    @Override
    public OrientationSensor getOrientationSensor() {
        return orientationSensor;
    }

    @Override
    public TemperatureSensor getTemperatureSensor() {
        return temperatureSensor;
    }

    @Override
    public TiltAngleSensor getTiltAngleSensor() {
        // This is the same object that getAccelerometer and getTiltSensor return.
        return accelerometer;
    }

    @Override
    public TiltSensor getTiltSensor() {
        return accelerometer;
    }

}
