package com.galnedex.prinerex.prinerex.devices;

import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.PrinerexLight;
import com.galnedex.prinerex.PrineRex;

/**
 * State for an PrinerexLight device; renaming writes the name to the light.
 */
public class PrineRexLightState extends AbstractDeviceState {

    public final PrinerexLight brick;

    public PrineRexLightState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
        // Throws ClassCastException if the device is not an PrinerexLight.
        brick = (PrinerexLight) device;
    }

    @Override
    public void connected() {
        super.connected();
    }

    @Override
    public String getAddress() {
        // Falls back to the device's own address until an address has been set.
        return address == null ? brick.getAddress() : address;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
        brick.setDeviceName(name);
        brick.writeDeviceName(name);
    }

    @Override
    public String getDeviceType() {
        return "PRINEREX_LIGHT";
    }

}
