/*
 * Hub state that reports its own device type; renaming keeps the name locally, sets it on the hub
 * object and writes it to the device.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.BuWizz3Hub;
import com.prinerex.libsbrick.DeviceInterface;
import com.galnedex.prinerex.PrineRex;

public class BuWizz3State extends LegoState {

    public BuWizz3State(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        // Throws ClassCastException if the device is not a BuWizz3Hub.
        BuWizz3Hub device = (BuWizz3Hub) this.device;
        device.setDeviceName(name);
        device.writeDeviceName(name);
    }

    @Override
    public String getDeviceType() {
        return "BUWIZZ3_HUB";
    }
}
