package com.galnedex.prinerex.prinerex.devices;

import com.prinerex.libsbrick.DeviceInterface;
import com.galnedex.prinerex.PrineRex;

/**
 * Lego-protocol state that reports the BUWIZZ3_HUB type.
 */
public class BuWizz3State extends LegoState {

    public BuWizz3State(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public String getDeviceType() {
        return "BUWIZZ3_HUB";
    }
}
