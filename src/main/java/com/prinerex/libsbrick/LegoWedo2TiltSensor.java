/*
 * Routes mode-0 tilt readings from either hub family into one handler. The handler checks for two
 * bytes, then gives the tilt angle listener both angles and gives the tilt listener a direction
 * derived with a dead zone of 10. Start picks the hub's family by type: a PF2 hub gets a port
 * value listener and a port setup command, a WeDo 2.0 smart hub gets a port listener and
 * SetInputFormat with type 34, and a hub of neither type gets nothing. Stop sends the disabling
 * command before unregistering.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

/**
 * WeDo 2.0 tilt sensor on either hub family, in its angle mode (mode 0): two signed bytes, the
 * side and the forward-backward tilt in degrees. The one stream feeds both the tilt angle and the
 * tilt direction listeners, and both start methods start it.
 */
public class LegoWedo2TiltSensor implements TiltAngleSensor, TiltSensor {
    /** Device type of the tilt sensor on the WeDo 2.0 hub. */
    private static final int WEDO2_TYPE = 34;

    private final LegoPf2Wedo2Hub hub;
    private final int portId;
    /**
     * Handed to TiltSensor.directionFromAngle with every reading, in the same units as the angles.
     */
    private final int deadZone = 10;

    private TiltAngleListener tiltAngleListener;
    private TiltListener tiltListener;

    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(byte[] data) {
            onAngleData(data);
        }

        @Override
        public void onPortValueCombined(int selectedMode, byte[] data) {
        }
    };

    private final Wedo2PortValueListener wedo2PortValueListener = new Wedo2PortValueListener(2) {
        @Override
        public void onPortValue(byte[] data) {
            onAngleData(data);
        }
    };

    public LegoWedo2TiltSensor(LegoPf2Wedo2Hub hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    /**
     * Both streams call this, so the two families feed the listeners the same way; a payload of
     * any length but 2 is dropped.
     */
    private void onAngleData(byte[] data) {
        if (data.length != 2) {
            return;
        }
        // The bytes are signed: 0xF6 gives -10 degrees and 0x14 gives 20.
        final double x = data[0];
        final double y = data[1];
        // Each listener field is read once per reading, so its null check and its call use one
        // reference.
        final TiltAngleListener tl = tiltAngleListener;
        if (tl != null) {
            tl.onTiltAngle(x, y);
        }
        final TiltListener l = tiltListener;
        if (l != null) {
            l.onTilt(TiltSensor.directionFromAngle(deadZone, x, y));
        }
    }

    @Override
    public void setTiltAngleListener(TiltAngleListener tiltAngleListener) {
        this.tiltAngleListener = tiltAngleListener;
    }

    @Override
    public void setTiltListener(TiltListener tiltListener) {
        this.tiltListener = tiltListener;
    }

    @Override
    public void startTiltAngleSensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MIN_VALUE, true));
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedoHub = (LegoWedo2SmartHub) hub;
            wedoHub.setPortValueListener(portId, wedo2PortValueListener);
            wedoHub.sendCommand(new SetInputFormat(portId, WEDO2_TYPE, 0, Float.MIN_VALUE, 0, true));
        }
    }

    @Override
    public void startTiltSensor() {
        // Both start methods run the same setup, so whichever one is called, both listeners get
        // readings.
        startTiltAngleSensor();
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
            pf2Hub.removePortValueListener(portId, pf2PortValueListener);
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedoHub = (LegoWedo2SmartHub) hub;
            wedoHub.sendCommand(new SetInputFormat(portId, WEDO2_TYPE, 0, Float.MAX_VALUE, 0, false));
            // A null listener clears the port's registration on the WeDo 2.0 hub.
            wedoHub.setPortValueListener(portId, null);
        }
    }
}
