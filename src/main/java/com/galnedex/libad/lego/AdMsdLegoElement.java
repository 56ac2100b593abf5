/*
 * Recognises manufacturer-specific advertising elements carrying company identifier 919 and reads
 * their fields from fixed data offsets. The Parser accepts only elements of exactly length 9 and
 * wraps them. The getters then read data byte 3 for the button, byte 4 for system and device, byte
 * 5 for capability bits, byte 6 for the last network, byte 7 for status bits, and byte 8 as a raw
 * value. The constants are values to compare against the results of getLegoSystemType and
 * getLegoDevice.
 */
package com.galnedex.libad.lego;

import com.galnedex.libad.AbstractAdElementParser;
import com.galnedex.libad.AdMsdElement;

public class AdMsdLegoElement extends AdMsdElement {

    public static final int LEGO_SYSTEM_DUPLO               = 0x20;
    public static final int LEGO_SYSTEM_WEDO2               = 0x00;
    public static final int LEGO_SYSTEM_1                   = 0x40;
    public static final int LEGO_SYSTEM_2                   = 0x60;
    /**
     * Shares 0x60 with LEGO_SYSTEM_2, so a system type of 0x60 matches both constants.
     */
    public static final int LEGO_SYSTEM_CONTROL_PLUS        = 0x60;

    public static final int LEGO_DEVICE_DUPLO_TRAIN         = 0x20;
    public static final int LEGO_DEVICE_BOOST_MOVE_HUB      = 0x40;
    public static final int LEGO_DEVICE_CONTROL_PLUS_HUB    = 0x80;
    public static final int LEGO_DEVICE_POWERED_UP_HUB      = 0x41;
    public static final int LEGO_DEVICE_POWERED_UP_REMOTE_CONTROL   = 0x42;
    public static final int LEGO_DEVICE_WEDO_HUB                    = 0x00;


    public static class Parser extends AbstractAdElementParser<AdMsdElement> {

        @Override public void parse(AdMsdElement element) {
            // 919 is the Bluetooth company identifier used by Lego
            if(element.getCompanyId() == 919) {
                // A wrong length gives the same error message as a wrong company, so a caller
                // cannot tell the two cases apart.
                if (element.length() == 9) {
                    success = true;
                    result = new AdMsdLegoElement(element);
                } else {
                    setError("not a Lego MSD element");
                }
            } else {
                setError("not a Lego MSD element");
            }
        }
    }

    public AdMsdLegoElement(AdMsdElement le) {
        super(le);
    }


    public boolean getButtonPressed() {
        return getDataUInt8(3) != 0;
    }

    public int getLegoSystemType() {
        // Keeps only the top three bits. For example, byte 0x41 gives 0x40 (LEGO_SYSTEM_1), while
        // getLegoDevice returns 0x41 (LEGO_DEVICE_POWERED_UP_HUB).
        return getDataUInt8(4) & 0xE0;
    }
    public int getLegoDevice() {
        return getDataUInt8(4);
    }

    /**
     * Capabilities are bits 0 to 3 of data byte 5, each tested on its own.
     */
    public boolean hasCapCentral() { return (getDataUInt8(5) & 1) != 0; }
    public boolean hasCapPeripheral() { return (getDataUInt8(5) & 2) != 0; }
    public boolean hasCapLPF2() { return (getDataUInt8(5) & 4) != 0; }
    public boolean hasCapRemoteController() { return (getDataUInt8(5) & 8) != 0; }

    public int getLastNetwork() {
        return getDataUInt8(6);
    }

    /**
     * Status flags are bits 0, 1, 5 and 6 of data byte 7, and the other bits are ignored.
     */
    public boolean hasStatusPeripheral() { return (getDataUInt8(7) & 1) != 0; }
    public boolean hasStatusCentral() { return (getDataUInt8(7) & 2) != 0; }
    public boolean hasStatusRequestWindow() { return (getDataUInt8(7) & 0x20) != 0; }
    public boolean hasStatusRequestConnect() { return (getDataUInt8(7) & 0x40) != 0; }

    public int getReservedByte() {
        return getDataUInt8(8);
    }
}
