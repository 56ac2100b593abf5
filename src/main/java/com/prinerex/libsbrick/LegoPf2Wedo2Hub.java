/*
 * Abstract base for PF2 and WeDo 2.0 hubs that stores the listeners for button status, hardware,
 * firmware and software versions, and port events. Each setter only replaces its field with no
 * null check, so passing null clears that listener. The fields are protected so subclasses can
 * read them. The sensors and outputs in this package tell the two protocols apart by checking a
 * hub of this type against GenericLegoPf2Hub or LegoWedo2SmartHub.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;

/**
 * PF2 hub.
 */
public abstract class LegoPf2Wedo2Hub extends AbstractDevice implements ButtonStatusAvailable, Renamable {
    protected Pf2Wedo2PortEventListener pf2Wedo2PortEventListener;
    protected Pf2Wedo2VersionListener pf2Wedo2HardwareVersionListener;
    protected Pf2Wedo2VersionListener pf2Wedo2FirmwareVersionListener;
    protected Pf2Wedo2VersionListener pf2Wedo2SoftwareVersionListener;
    protected ButtonStatusListener buttonStatusListener;

    public LegoPf2Wedo2Hub(final BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public void setButtonStatusListener(final ButtonStatusListener buttonStatusListener) {
        this.buttonStatusListener = buttonStatusListener;
    }

    public void setPf2Wedo2HardwareVersionListener(final Pf2Wedo2VersionListener pf2Wedo2HardwareVersionListener) {
        this.pf2Wedo2HardwareVersionListener = pf2Wedo2HardwareVersionListener;
    }

    public void setPf2Wedo2FirmwareVersionListener(final Pf2Wedo2VersionListener pf2Wedo2FirmwareVersionListener) {
        this.pf2Wedo2FirmwareVersionListener = pf2Wedo2FirmwareVersionListener;
    }

    public void setPf2Wedo2SoftwareVersionListener(final Pf2Wedo2VersionListener pf2Wedo2SoftwareVersionListener) {
        this.pf2Wedo2SoftwareVersionListener = pf2Wedo2SoftwareVersionListener;
    }

    public void setPf2Wedo2PortEventListener(final Pf2Wedo2PortEventListener pf2Wedo2PortEventListener) {
        this.pf2Wedo2PortEventListener = pf2Wedo2PortEventListener;
    }
}
