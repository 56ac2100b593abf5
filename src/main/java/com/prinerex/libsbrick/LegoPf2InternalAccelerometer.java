/*
 * Turns each 6-byte mode-0 message from one hub port into acceleration in hundreds of mg. While
 * the hub faces up and tilts at most 45 degrees around each axis, it also turns the message into
 * tilt angles and a tilt direction. Each start method adds the same port value listener to the hub
 * and sends a mode-0 setup, and stop undoes both. The three listener fields are read once per
 * message, so a listener set later takes effect with the next message.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A hub's internal accelerometer (mode 0: three signed little-endian 16-bit values in mg). Like
 * LegoPf2InternalTiltSensor, the one stream feeds the acceleration, tilt angle and tilt direction
 * listeners, and every start method starts it.
 */
public class LegoPf2InternalAccelerometer implements Accelerometer {
    private final GenericLegoPf2Hub hub;
    private final int portId;
    private final int deadZone = 10;
    /**
     * Combined-mode messages are ignored; values reach the listeners only through the single-mode
     * callback.
     */
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            if (data.length != 6)
                return;
            // Example: bytes F4 01 00 00 E8 03 give x 5.0, y 0.0 and z 10.0.
            final ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // mg divided by 100, the scale of LegoPf2InternalTiltSensor: 1 g gives 10.0.
            final double x = b.getShort(0) / 100.0;
            final double y = b.getShort(2) / 100.0;
            final double z = b.getShort(4) / 100.0;
            final AccelerationListener l = accelerationListener;
            if (l != null)
                l.onAcceleration(x, y, z);
            if (z <= 0)
                return; // no tilt angles when the hub faces down
            // z is positive here, so the divisions are defined; for x 5.0 and z 10.0, aroundY is
            // atan(0.5), about 26.6 degrees.
            final double aroundY = Math.toDegrees(Math.atan(x / z));
            final double aroundX = Math.toDegrees(Math.atan(y / z));
            // A sample past 45 degrees around either axis reaches only the acceleration listener.
            if (Math.abs(aroundX) > 45 || Math.abs(aroundY) > 45)
                return;
            final TiltAngleListener tl = tiltAngleListener;
            if (tl != null)
                tl.onTiltAngle(aroundY, aroundX);
            final TiltListener dl = tiltListener;
            if (dl != null)
                dl.onTilt(TiltSensor.directionFromAngle(deadZone, aroundY, aroundX));
        }

        @Override
        public void onPortValueCombined(final int idx, final byte[] data) {
        }
    };
    private AccelerationListener accelerationListener;
    private TiltAngleListener tiltAngleListener;
    private TiltListener tiltListener;

    public LegoPf2InternalAccelerometer(final GenericLegoPf2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setAccelerationListener(final AccelerationListener accelerationListener) {
        this.accelerationListener = accelerationListener;
    }

    @Override
    public void setTiltAngleListener(final TiltAngleListener tiltAngleListener) {
        this.tiltAngleListener = tiltAngleListener;
    }

    @Override
    public void setTiltListener(final TiltListener tiltListener) {
        this.tiltListener = tiltListener;
    }

    @Override
    public void startAccelerometer() {
        hub.addPortValueListener(portId, pf2PortValueListener);
        // The listener is added before the setup command, so values sent in answer find it
        // registered.
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
    }

    @Override
    public void startTiltAngleSensor() {
        startAccelerometer();
    }

    @Override
    public void startTiltSensor() {
        startAccelerometer();
    }

    @Override
    public void stop() {
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false));
        hub.removePortValueListener(portId, pf2PortValueListener);
    }
}
