package com.prinerex.libsbrick.firmware;

import java.io.InputStream;

/**
 * A BGM113 firmware: an application image and, optionally, an apploader image. The streams are
 * read and closed by the constructor.
 */
public class BGM113Firmware extends Firmware {

    private final byte[] application;

    private final byte[] apploader;

    /** apploader may be null when the firmware has none. */
    public BGM113Firmware(int productId, int hwVersion, int fwVersion, InputStream application, InputStream apploader) {
        super(Platform.BGM113, productId, hwVersion, fwVersion);
        this.application = readFully(application);
        this.apploader = apploader == null ? null : readFully(apploader);
    }

    public byte[] getApplication() {
        return application;
    }

    /** The apploader image, or null. */
    public byte[] getApploader() {
        return apploader;
    }

    /** Application plus apploader bytes. */
    @Override
    public int getSize() {
        return application.length + (apploader == null ? 0 : apploader.length);
    }
}
