/*
 * Base state for the hub types: the address is taken straight from the device, and drive values
 * are recorded per port in toDriveValues. addDriveSequence and addDrive both record, but only
 * addDrive also sends the power to the device at once; clearDrives empties the record. Subclasses
 * override setName and getDeviceType for their hub.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.AbstractDevice;
import com.prinerex.libsbrick.DeviceInterface;
import com.prinerex.libsbrick.GenericLegoPf2Hub;
import com.prinerex.libsbrick.LegoColor;
import com.prinerex.libsbrick.RgbLed;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.PrineRex;
import com.galnedex.prinerex.prinerex.DeviceArguments;

public class LegoState extends AbstractDeviceState {

    public LegoState(PrineRex prinerex, DeviceInterface device) {
        super(prinerex, device);
    }

    @Override
    public void setAddress() {
        address = device.getAddress();
    }

    /**
     * Empty static method that only marks a section; it does nothing.
     */
    public static void ____CONNECT______________() {

    }

    @Override
    public void connected() {
        log.verbose("");
        super.connected();
    }

    public static void ____DRIVE______________() {

    }

    @Override
    public void addDriveSequence(int port, int power) {
        log.verbose("");
        // A later value for the same port replaces the earlier one.
        toDriveValues.put(port, power);
    }

    public void addDrive(int port, int power) {
        log.verbose("DRIVE " + power + " on port " + port);
        AbstractDevice dev = ((AbstractDevice)device);
        dev.drive(port, power);
        toDriveValues.put(port, power);
    }

    @Override
    public void clearDrives() {
        log.verbose("");
        toDriveValues.clear();
    }

    public static void ____OTHER______________() {

    }

    @Override
    public void setName(String name) {
        // Unlike the overrides in the hub subclasses, this version does not call writeDeviceName.
        this.name = name;
        log.debug("name=" + name);
        ((GenericLegoPf2Hub)device).setDeviceName(name);
        log.debug("name=" + name);
    }

    @Override
    public void rssiRead(int rssi) {
        args.put(DeviceArguments.KEYS.rssi, rssi);
    }

    @Override
    public void updateDeviceName(final String name) {
        log.verbose("name=" + name);
    }

    @Override
    public void notAnPrinerex() {
        log.debug("device=" + device);
        MainActivity.maininstance.getEvents().onPrineRexNotAnPrinerex(this);
    }

    /**
     * Each 0–255 component is divided by 255. in floating point, so 255 gives 1.0 and 128 about
     * 0.502; integer division would give 0 for everything below 255.
     */
    public void setLedRGB(int r, int g, int b) {
        log.debug("r=" + r + " g=" + g + " b=" + b);
        ((RgbLed.HasOne)device).getRgbLed().setColorByComponents(r / 255., g / 255., b / 255.);
    }

    /**
     * id indexes the LegoColor constants in declaration order; an id outside that range throws
     * ArrayIndexOutOfBoundsException, and a device that is not RgbLed.HasOne throws
     * ClassCastException.
     */
    public void setLedColorId(int id) {
        log.debug("id=" + id);
        ((RgbLed.HasOne)device).getRgbLed().setColorByIndex(LegoColor.values()[id]);
    }

    @Override
    public String getDeviceType() {
        return "LEGO";
    }
}
