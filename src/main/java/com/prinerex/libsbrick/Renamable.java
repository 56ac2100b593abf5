package com.prinerex.libsbrick;

/**
 * A device whose advertised name can be written.
 */
public interface Renamable {
    void writeDeviceName(String deviceName);
}
