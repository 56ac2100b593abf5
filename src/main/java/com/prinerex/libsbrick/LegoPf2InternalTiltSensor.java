/*
 * Interprets three-axis acceleration values from a hub port and feeds up to three listeners: raw
 * acceleration, tilt angles and a tilt direction. All three start methods do the same thing and
 * subscribe to mode 4, so starting one starts them all, and stop ends them all. Each message is
 * scaled and passed to the acceleration listener first. Only while z is positive and both angles
 * stay within 45 degrees is it then converted to angles and a direction.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

public class LegoPf2InternalTiltSensor implements Accelerometer, TiltAngleSensor, TiltSensor {
    private final GenericLegoPf2Hub hub;
    private final int portId;
    /**
     * Dead zone handed to TiltSensor.directionFromAngle together with the angles, which are in
     * degrees.
     */
    private final int deadZone = 10;
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            if (data.length != 3)
                return;
            // The bytes are signed, so each axis ranges from -128/6.4 = -20.0 to 127/6.4 ≈ 19.84.
            final double x = data[0] / 6.4;
            final double y = data[1] / 6.4;
            final double z = data[2] / 6.4;
            final AccelerationListener l = accelerationListener;
            if (l != null)
                l.onAcceleration(x, y, z);
            if (z <= 0)
                return; // no tilt angles when the hub faces down
            // Each angle is the atan of a horizontal axis over z; for example, x raw 32 (5.0) and
            // z raw 64 (10.0) give atan(0.5) ≈ 26.6 degrees around Y.
            final double aroundY = Math.toDegrees(Math.atan(x / z));
            final double aroundX = Math.toDegrees(Math.atan(y / z));
            // A reading beyond 45 degrees on either axis is dropped for both the angle and the
            // direction listeners, but the acceleration listener has already been called by this
            // point.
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

    public LegoPf2InternalTiltSensor(final GenericLegoPf2Hub hub, final int portId) {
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
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 4, +Float.MIN_VALUE, true));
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
        // stop sends mode 0, not the mode 4 used at start, with the last argument false, and only
        // then removes the listener.
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false));
        hub.removePortValueListener(portId, pf2PortValueListener);
    }
}
