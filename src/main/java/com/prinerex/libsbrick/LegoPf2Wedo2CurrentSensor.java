/*
 * Reports current from a hub port and picks one of two protocols by the hub's runtime type. On a
 * GenericLegoPf2Hub it adds a PF2 port value listener and sends a PF2 input format setup. On a
 * LegoWedo2SmartHub it sets a WeDo 2.0 port listener and sends a SetInputFormat. For any other
 * hub, start and stop do nothing. Both listeners forward to the single current listener field,
 * which is read once per message so the null check and the call agree.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

public class LegoPf2Wedo2CurrentSensor implements CurrentSensor {
    private final LegoPf2Wedo2Hub hub;
    private final int portId;
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            // PF2 messages must be exactly two bytes long; all others are dropped.
            if (data.length != 2)
                return;
            final CurrentListener cl = currentListener;
            if (cl == null)
                return;
            // The full-scale factor depends on the hub: a raw 4095 gives 4.175 on a
            // LegoControlPlusHub and 2.444 otherwise, and a raw 2048 on the latter gives about
            // 1.222.
            if (hub instanceof LegoControlPlusHub)
                cl.onCurrent(4.175D * Sensor.decodeLe(data) / 4095D);
            else
                cl.onCurrent(2.444D * Sensor.decodeLe(data) / 4095D);
        }

        @Override
        public void onPortValueCombined(final int idx, final byte[] data) {
        }
    };
    private final Wedo2PortValueListener wedo2PortValueListener = new Wedo2PortValueListener(2) {
        @Override
        public void onPortValue(final byte[] message) {
            final CurrentListener cl = currentListener;
            if (cl == null)
                return;
            // The WeDo 2.0 value has no length check and is divided by 1000, so a raw 1500 becomes
            // 1.5.
            cl.onCurrent(Sensor.decodeLe(message) / 1000.);
        }
    };
    private CurrentListener currentListener;

    public LegoPf2Wedo2CurrentSensor(final LegoPf2Wedo2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setCurrentListener(final CurrentListener currentListener) {
        this.currentListener = currentListener;
    }

    @Override
    public void startCurrentSensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedo2SmartHub = (LegoWedo2SmartHub) hub;
            wedo2SmartHub.setPortValueListener(portId, wedo2PortValueListener);
            wedo2SmartHub.sendCommand(new SetInputFormat(portId, 21, 0, Float.MIN_VALUE, 0, true));
        }
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
            pf2Hub.removePortValueListener(portId, pf2PortValueListener);
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedo2SmartHub = (LegoWedo2SmartHub) hub;
            wedo2SmartHub.sendCommand(new SetInputFormat(portId, 21, 0, Float.MAX_VALUE, 0, false));
            // On the WeDo 2.0 hub, unregistering is done by setting the port's listener to null
            // rather than removing a specific instance.
            wedo2SmartHub.setPortValueListener(portId, null);
        }
    }
}
