/*
 * Hub state that starts driving right after the base connect handling, can play tones, and writes
 * a new name to the hub as well as keeping it locally.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.LegoWedo2SmartHub;
import com.prinerex.libsbrick.TonePlayer;
import com.galnedex.prinerex.PrineRex;

public class LegoWeDo2State extends LegoState {

    public LegoWeDo2State(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void connected() {
        super.connected();
        driveStart();
    }

    @Override
    public void doPlayTone(final Integer freq, final Double duration) {
        log.verbose("");
        // Devices without a tone player are skipped silently; the duration is divided by 1000
        // before being passed on, so 500 becomes 0.5.
        if (device instanceof TonePlayer.HasOne) {
            log.verbose("");
            ((TonePlayer.HasOne)device).getTonePlayer().playTone(freq, duration / 1000);
        }
        log.verbose("");
    }

    @Override
    public void setName(String name) {
        this.name = name;
        log.debug("name=" + name);
        LegoWedo2SmartHub device = ((LegoWedo2SmartHub)this.device);
        device.setDeviceName(name);
        device.writeDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public String getDeviceType() {
        return "LEGO_WEDO_2_HUB";
    }
}
