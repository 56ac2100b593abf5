/*
 * Hub state that inherits all behaviour from LegoState and only changes the reported device type
 * string.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.prinerex.libsbrick.DeviceInterface;
import com.galnedex.prinerex.PrineRex;

public class BuWizzState extends LegoState {

    public BuWizzState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public String getDeviceType() {
        return "BUWIZZ_HUB";
    }
}
