/*
 * Passes proximity readings from a hub port to a single listener on two hub protocols.
 * startProximitySensor chooses by hub type. A GenericLegoPf2Hub gets a PF2 port-value listener and
 * a single-mode input format. A LegoWedo2SmartHub gets a WeDo 2.0 listener and a SetInputFormat
 * command. Both paths end in onProximityData, which decodes the raw bytes with Sensor.decodeLe.
 * stop undoes the setup for the same hub type, and hubs of any other type are ignored.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

public class LegoWedo2ProximitySensor implements ProximitySensor {
    private final LegoPf2Wedo2Hub hub;
    private final int portId;

    private ProximityListener proximityListener;

    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueCombined(int selectedMode, byte[] data) {
        }

        @Override
        public void onPortValueSingle(byte[] data) {
            onProximityData(data);
        }
    };

    /**
     * The 1 is the dataLength that LegoWedo2SmartHub uses to cut this port's bytes out of each
     * sensor notification.
     */
    private final Wedo2PortValueListener wedo2PortValueListener = new Wedo2PortValueListener(1) {
        @Override
        public void onPortValue(byte[] data) {
            onProximityData(data);
        }
    };

    private void onProximityData(byte[] data) {
        // Copied to a local so a concurrent setProximityListener(null) cannot take effect between
        // the check and the call.
        ProximityListener proximityListener = this.proximityListener;
        if (proximityListener == null) {
            return;
        }

        proximityListener.onProximity(Sensor.decodeLe(data));
    }

    public LegoWedo2ProximitySensor(LegoPf2Wedo2Hub hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setProximityListener(ProximityListener proximityListener) {
        this.proximityListener = proximityListener;
    }

    @Override
    public void startProximitySensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            GenericLegoPf2Hub instance = (GenericLegoPf2Hub) hub;
            instance.addPortValueListener(portId, pf2PortValueListener);
            // The listener is added before the format command, so a reading that arrives right
            // away is not dropped.
            instance.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MIN_VALUE, true));
        } else if (hub instanceof LegoWedo2SmartHub) {
            LegoWedo2SmartHub instance = (LegoWedo2SmartHub) hub;
            instance.setPortValueListener(portId, wedo2PortValueListener);
            instance.sendCommand(new SetInputFormat(portId, 0x23, 0, Float.MIN_VALUE, 0, true));
        }
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            GenericLegoPf2Hub instance = (GenericLegoPf2Hub) hub;
            instance.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
            // Removed only after the format reset has been sent, so readings that arrive in
            // between still reach the listener.
            instance.removePortValueListener(portId, pf2PortValueListener);
        } else if (hub instanceof LegoWedo2SmartHub) {
            LegoWedo2SmartHub instance = (LegoWedo2SmartHub) hub;
            instance.sendCommand(new SetInputFormat(portId, 0x23, 0, Float.MAX_VALUE, 0, false));
            // Passing null removes the map entry. The hub then has no slice length for this port
            // and stops parsing any sensor packet that names it.
            instance.setPortValueListener(portId, null);
        }
    }
}
