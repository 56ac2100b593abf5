/*
 * Hub state that renames by setting the name on the hub object and writing it to the device, and
 * adds a log line before the base connect steps.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.prinerex.libsbrick.LegoControlPlusHub;
import com.galnedex.prinerex.PrineRex;

public class LegoControlPlusHubState extends LegoState {

    public LegoControlPlusHubState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void connected() {
        log.verbose("");
        super.connected();
        LegoControlPlusHub device = ((LegoControlPlusHub)this.device);
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        // The cast is to the shared GenericLegoPf2Hub type, so it throws ClassCastException if the
        // device is not one.
        GenericLegoPf2Hub device = ((GenericLegoPf2Hub)this.device);
        device.setDeviceName(name);
        device.writeDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public String getDeviceType() {
        return "LEGO_CONTROL_PLUS_HUB";
    }
}
