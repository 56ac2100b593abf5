/*
 * Hub state that adds a log line before the base connect steps and reports its own device type.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.galnedex.prinerex.PrineRex;

public class LegoBoostMoveHubState extends LegoState {

    public LegoBoostMoveHubState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void connected() {
        log.verbose("");
        super.connected();
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        // The cast is to the shared GenericLegoPf2Hub type; renaming both sets the name on the
        // object and writes it to the device.
        GenericLegoPf2Hub device = ((GenericLegoPf2Hub)this.device);
        device.setDeviceName(name);
        device.writeDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public String getDeviceType() {
        return "LEGO_BOOST_MOVE_HUB";
    }
}
