package com.prinerex.libsbrick.firmware;

import java.io.InputStream;

/**
 * A BLE113 firmware: one full image. The stream is read and closed by the constructor.
 */
public class BLE113Firmware extends Firmware {

    private final byte[] image;

    public BLE113Firmware(int productId, int hwVersion, int fwVersion, InputStream image) {
        super(Platform.BLE113, productId, hwVersion, fwVersion);
        this.image = readFully(image);
    }

    public byte[] getImage() {
        return image;
    }

    @Override
    public int getSize() {
        return image.length;
    }
}
