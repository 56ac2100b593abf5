package com.prinerex.libsbrick;

/**
 * What a device tells its owner. Every hook does nothing here; the owner overrides what it needs.
 */
public abstract class PrinerexStateCallback {

    /** The device is connected and set up. */
    public void connected() {
    }

    /** No connection came within the connect timeout, or the link dropped while connecting. */
    public void connectionFailed() {
    }

    /** An established connection ended without disconnect() being called. */
    public void disconnected() {
    }

    /** Answer to fetchRssi(). */
    public void rssiRead(int rssi) {
    }

    /** Bytes written so far by a firmware update. */
    public void otaProgress(int written) {
    }

    /** The device lacks the service its type needs; the connection is given up. */
    public void notAnPrinerex() {
    }

    /** The device is about to get its set-up commands, after the services were discovered. */
    public void beforeSendCommands() {
    }

    /** The device advertises another version than before (e.g. after a firmware update). */
    public void versionUpdated() {
    }

    /** Answer to fetchDeviceName(). */
    public void updateDeviceName(String name) {
    }

    /** A brick reported its battery voltage (volts) and temperature (degrees Celsius). */
    public void onTelemetryReceived(double voltage, double temperature) {
    }

    /** A brick reported readings of its port channels. */
    public void channelDataArrived() {
    }
}
