/*
 * Reads a hub port that delivers gyroscope data and turns each six-byte value message into three
 * rotation values for one listener. startGyroscope adds the port value listener to the hub and
 * then sends a mode 0 input format setup. stop sends a setup with the last argument false and then
 * removes the listener. Each message goes to whichever rotation listener was set most recently.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LegoPf2InternalGyroscope implements Gyroscope {
    private final GenericLegoPf2Hub hub;
    private final int portId;
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            // Messages whose length is not exactly six bytes are dropped.
            if (data.length != 6)
                return;
            final ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // Each axis is a signed 16-bit little-endian value scaled by 7/400, so a raw 400 gives
            // 7.0 and a raw -800 gives -14.0.
            final double x = b.getShort(0) * 7.0 / 400.0;
            final double y = b.getShort(2) * 7.0 / 400.0;
            final double z = b.getShort(4) * 7.0 / 400.0;
            // The field is read once, so the null check and the call use the same listener even if
            // it is replaced in between.
            final RotationSpeedListener l = rotationSpeedListener;
            if (l != null)
                l.onRotationSpeed(x, y, z);
        }

        @Override
        public void onPortValueCombined(final int idx, final byte[] data) {
        }
    };
    private RotationSpeedListener rotationSpeedListener;

    public LegoPf2InternalGyroscope(final GenericLegoPf2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setRotationSpeedListener(final RotationSpeedListener rotationSpeedListener) {
        this.rotationSpeedListener = rotationSpeedListener;
    }

    @Override
    public void startGyroscope() {
        // The listener is added before the setup command, so values that arrive right after the
        // command already find it.
        hub.addPortValueListener(portId, pf2PortValueListener);
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
    }

    @Override
    public void stop() {
        hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false));
        hub.removePortValueListener(portId, pf2PortValueListener);
    }
}
