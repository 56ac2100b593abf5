/*
 * An immutable value carrying platform, product id, hardware and firmware version; Firmware builds
 * one from its own constructor arguments.
 */
package com.prinerex.libsbrick.version;

import com.prinerex.libsbrick.firmware.Firmware;

/**
 * Platform, product id, hardware version and firmware version of a brick or of a firmware image.
 */
public class PrinerexVersion {

    private final Firmware.Platform platform;
    private final int productId;
    private final int hwVersion;
    private final int fwVersion;

    public PrinerexVersion(Firmware.Platform platform, int productId, int hwVersion, int fwVersion) {
        this.platform = platform;
        this.productId = productId;
        this.hwVersion = hwVersion;
        this.fwVersion = fwVersion;
    }

    public Firmware.Platform getPlatform() {
        return platform;
    }

    /**
     * The int field is boxed on return, so these Integer getters never return null.
     */
    public Integer getProductId() {
        return productId;
    }

    public Integer getHwVersion() {
        return hwVersion;
    }

    public Integer getFwVersion() {
        return fwVersion;
    }

    @Override
    public String toString() {
        // For example BGM113, product 1, hw 1, fw 12 gives "BGM113 product 1 hw 1 fw 12".
        return platform + " product " + productId + " hw " + hwVersion + " fw " + fwVersion;
    }
}
