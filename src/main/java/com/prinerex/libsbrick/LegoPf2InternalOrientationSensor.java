/*
 * Passes each 6-byte mode-0 message from one hub port to the orientation listener as three angles.
 * Start adds the port value listener and then sends the mode-0 setup; stop sends the disabling
 * setup and then removes the listener.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A hub's internal orientation sensor (mode 0: three signed little-endian 16-bit angles in
 * degrees).
 */
public class LegoPf2InternalOrientationSensor implements OrientationSensor {
    private final GenericLegoPf2Hub hub;
    private final int portId;
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            // A message of any other length is dropped without notice.
            if (data.length != 6)
                return;
            final ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            final OrientationListener l = orientationListener;
            // getShort keeps the sign: bytes A6 FF give -90 and 5A 00 give 90.
            if (l != null)
                l.onOrientation(b.getShort(0), b.getShort(2), b.getShort(4));
        }

        @Override
        public void onPortValueCombined(final int idx, final byte[] data) {
        }
    };
    private OrientationListener orientationListener;

    public LegoPf2InternalOrientationSensor(final GenericLegoPf2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setOrientationListener(final OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public void startOrientationSensor() {
        hub.addPortValueListener(portId, pf2PortValueListener);
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
    }

    @Override
    public void stop() {
        // The setup goes out first, so values already on the way still reach the listener until it
        // is removed.
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false));
        hub.removePortValueListener(portId, pf2PortValueListener);
    }
}
