/*
 * Hub state that starts driving as part of connecting, and renames by setting the name on the hub
 * object and writing it to the device.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.galnedex.prinerex.PrineRex;

public class LegoPoweredUpHubState extends LegoState {

    public LegoPoweredUpHubState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void connected() {
        super.connected();
        // driveStart runs only after the base connect steps have completed.
        super.driveStart();
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        GenericLegoPf2Hub device = ((GenericLegoPf2Hub)this.device);
        device.setDeviceName(name);
        device.writeDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public String getDeviceType() {
        return "LEGO_POWERED_UP_HUB";
    }
}
