/*
 * Remote control state whose connect handling is exactly the base one, with no drive start, and
 * whose renaming sets and writes the name through GenericLegoPf2Hub.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.galnedex.prinerex.PrineRex;

public class LegoPoweredUpRemoteControlState extends LegoState {

    public LegoPoweredUpRemoteControlState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void connected() {
        super.connected();
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        // Throws ClassCastException if the device is not a GenericLegoPf2Hub.
        GenericLegoPf2Hub device = ((GenericLegoPf2Hub)this.device);
        device.setDeviceName(name);
        device.writeDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public String getDeviceType() {
        return "LEGO_POWERED_UP_REMOTE_CONTROL_HUB";
    }
}
