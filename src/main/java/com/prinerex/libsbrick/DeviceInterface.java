package com.prinerex.libsbrick;

/**
 * A device found by a scan, as DeviceManager hands it out.
 */
public interface DeviceInterface {

    void setStateCallback(PrinerexStateCallback stateCallback);

    /**
     * Starts connecting and returns at once: true when the attempt started. The state callback
     * then gets connected(), or connectionFailed() when no connection came within timeoutMs.
     */
    boolean connect(int timeoutMs);

    void disconnect();

    /** Last known signal strength in dBm; 0 when there is none. */
    int getRssi();

    /** Reads the signal strength of the connection; the answer goes to the state callback's rssiRead. */
    void fetchRssi();

    String getDeviceName();

    /** Sets the name kept here; writing it to the device is Renamable's part. */
    void setDeviceName(String deviceName);

    String getAddress();

    String getStatusString();

    /** When the device last advertised, in System.currentTimeMillis() time. */
    long getLastSeenMillis();
}
