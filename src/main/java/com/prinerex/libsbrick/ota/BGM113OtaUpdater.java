package com.prinerex.libsbrick.ota;

import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.firmware.BGM113Firmware;

import java.util.ArrayList;
import java.util.List;

/** Updates a BGM113 brick: the apploader first, when the firmware has one, then the application. */
public class BGM113OtaUpdater extends OtaUpdater {

    private final BGM113Firmware firmware;

    public BGM113OtaUpdater(PrinerexPlusLight device, BGM113Firmware firmware, OtaListener listener) {
        super(device, listener);
        this.firmware = firmware;
    }

    @Override
    protected List<byte[]> getImages() {
        List<byte[]> images = new ArrayList<>();
        if (firmware.getApploader() != null) images.add(firmware.getApploader());
        images.add(firmware.getApplication());
        return images;
    }
}
