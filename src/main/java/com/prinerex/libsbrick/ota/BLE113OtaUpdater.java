/*
 * Gives OtaUpdater a one-element list holding the whole BLE113 image, so performOta runs a single
 * BEGIN, chunked data, END upload for this brick.
 */
package com.prinerex.libsbrick.ota;

import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.firmware.BLE113Firmware;

import java.util.Collections;
import java.util.List;

/** Updates a BLE113 brick: one upload of the full image. */
public class BLE113OtaUpdater extends OtaUpdater {

    private final BLE113Firmware firmware;

    public BLE113OtaUpdater(Prinerex device, BLE113Firmware firmware, OtaListener listener) {
        super(device, listener);
        this.firmware = firmware;
    }

    @Override
    protected List<byte[]> getImages() {
        // The list is fixed-size; the base class only iterates it, and the progress it reports
        // adds up to the image length.
        return Collections.singletonList(firmware.getImage());
    }
}
