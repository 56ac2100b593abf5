package com.prinerex.libsbrick.firmware;

import com.prinerex.libsbrick.version.PrinerexVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A firmware image for one platform, product and hardware version, held in memory.
 */
public abstract class Firmware {

    public enum Platform { BLE113, BGM113 }

    private final PrinerexVersion version;

    protected Firmware(Platform platform, int productId, int hwVersion, int fwVersion) {
        this.version = new PrinerexVersion(platform, productId, hwVersion, fwVersion);
    }

    public PrinerexVersion getVersion() {
        return version;
    }

    /** Number of bytes an updater writes to the device for this firmware. */
    public abstract int getSize();

    /**
     * Reads the stream to its end and closes it; an IOException becomes an IllegalStateException
     * (UncheckedIOException needs API 24, above the app's minimum).
     */
    protected static byte[] readFully(InputStream in) {
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read firmware image", e);
        }
    }
}
