/*
 * The address is built from the brick's string id when setAddress runs, and getAddress falls back
 * to the brick's own address until then or when no id exists. On connect the name is fetched and
 * driving is started, except for a connection flagged by otaConnect, which is then cleared. OTA
 * progress is reported only after setOTASize gives a positive size, and getDetails combines stored
 * battery arguments with version data read from the brick.
 */
package com.galnedex.prinerex.prinerex.devices;

import com.engine.core.log.log;
import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.version.PrinerexVersion;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.PrineRex;
import com.galnedex.prinerex.prinerex.DeviceArguments;

import org.json.JSONObject;

/**
 * State for an Prinerex: derives its address from the string id, tracks OTA progress and reports
 * hardware details.
 */
public class PrineRexState extends AbstractDeviceState {

    /**
     * The constructor's device argument, kept with its concrete type so brick-specific calls need
     * no cast.
     */
    public final Prinerex brick;

    public int otaSize;
    /**
     * Last reported whole percent; otaProgress sends an event only when the new percent differs
     * from it.
     */
    public int writtenOTAPercents = 0;
    public volatile boolean activeSensors = false;

    public PrineRexState(PrineRex prinerex, Prinerex device) {
        super(prinerex, device);
        log.debug("PrineRexState brick=" + device);
        brick = device;
    }

    @Override
    public void setAddress() {
        final String stringId = brick.getStringId();
        if (stringId == null) {
            log.warning("stringId=null");
            address = brick.getAddress();
            return;
        }
        // Reverse the id and group it in colon-separated pairs
        StringBuilder sb = new StringBuilder(stringId.length() * 2);
        // Groups follow the even indices of the original id: abcdef becomes FE:DC:BA, while an
        // odd-length abcde gives E:DC:BA with a single leading character.
        for (int i = stringId.length() - 1; i >= 0; i--) {
            sb.append(stringId.charAt(i));
            if (i % 2 == 0 && i > 0) {
                sb.append(":");
            }
        }
        address = sb.toString().toUpperCase();
    }

    @Override
    public String getAddress() {
        return address == null ? brick.getAddress() : address;
    }

    public static void ____CONNECT______________() {

    }

    /**
     * Empty override: nothing is prepared before commands are sent to this brick.
     */
    @Override
    public void beforeSendCommands() {

    }

    @Override
    public void connected() {
        log.debug("this=" + this);
        super.connected();
        // otaConnect is reset after every connect, so the skip covers only the one connect that
        // follows setting it.
        if (otaConnect == false) {
            log.debug("brick.fetchDeviceName");
            brick.fetchDeviceName();
            brick.startDrive();
        }
        otaConnect = false;
    }

    public static void ____DRIVE______________() {

    }

    public static void ____OTA______________() {

    }

    @Override
    public void otaProgress(final int written) {
        // Without a positive size no percent can be computed, so progress is dropped; for example,
        // otaSize 2000 and written 500 give 25, and later calls that still round down to 25 send
        // nothing.
        if (otaSize <= 0) return;
        int perc = written * 100 / otaSize;
        if (writtenOTAPercents == perc) {
            return;
        }
        writtenOTAPercents = perc;
        log.debug("OTA_PROGRESS: brick=" + brick + ", written=" + written + ", percent=" + perc);
        MainActivity.maininstance.getEvents().onPrineRexOTAProgress(device, written, perc);
    }

    public static void ____OTHER______________() {

    }

    @Override
    public JSONObject getDetails() {
        JSONObject object = super.getDetails();
        try {
            // voltage appears only if a battery value has been stored in args.
            if (args != null && args.values.containsKey(DeviceArguments.KEYS.battery.name())) {
                object.put("voltage", args.values.get(DeviceArguments.KEYS.battery.name()));
            }
            object.put("temperature", brick.getTemperature());
            PrinerexVersion prinerexVersion = brick.getVersion();
            if (prinerexVersion != null) {
                Integer hw = prinerexVersion.getHwVersion();
                // A missing, null or zero hardware version is reported as 4.
                object.put("hardware", hw == null || hw == 0 ? 4 : hw);
                object.put("firmware", prinerexVersion.getFwVersion());
            } else {
                object.put("hardware", 4);
                object.put("firmware", 0);
            }
        } catch (Exception e) {
            log.error(e);
        }
        return object;
    }

    /**
     * Must be called before the transfer reports progress; until then otaProgress ignores every
     * call.
     */
    public void setOTASize(final int otaSize) {
        this.otaSize = otaSize;
    }

    @Override
    public void rssiRead(final int rssi) {
        args.put(DeviceArguments.KEYS.rssi, rssi);
    }

    @Override
    public void updateDeviceName(final String newname) {
        log.debug("SETNAME prevname=" + name + ", newname=" + newname);
        // Only the local name changes; nothing is written to the brick.
        name = newname;
    }

    @Override
    public void notAnPrinerex() {
        log.debug("brick=" + brick);
        MainActivity.maininstance.getEvents().onPrineRexNotAnPrinerex(this);
    }

    @Override
    public String getDeviceType() {
        return "PRINEREX";
    }

    @Override
    public String sensorType(int ch) {
        // Channels 1 to 3 each map to a one-letter code; any other channel gives null.
        switch(ch) {
            case 1: return "D";
            case 2: return "T";
            case 3: return "M";
        }
        return null;
    }
}
