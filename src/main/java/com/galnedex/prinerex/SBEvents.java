/*
 * Turns device, firmware update, sequence, clinometer and port callbacks into JSON events, each
 * carrying a "name", and passes them to Main.instance.frames.callEvent. Availability and
 * connection callbacks share onPrineRexChanges, which wraps the device details with a change_type.
 * A tick is sent only when its content differs from the last tick sent, compared by MD5. The class
 * also handles the activity results for the location and Bluetooth requests.
 */
package com.galnedex.prinerex;

import android.app.Activity;
import android.content.Intent;

import com.engine.core.Events;
import com.engine.core.Main;
import com.engine.core.log.log;
import com.engine.core.utils.sConfig;
import com.engine.core.utils.sUtil;
import com.prinerex.libsbrick.DeviceInterface;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBEvents extends Events {
    /**
     * Request codes matched in onActivityResult; MainActivity uses REQUEST_BLE when asking to
     * enable Bluetooth.
     */
    static final int REQUEST_LOCATION = 1965;
    static final int REQUEST_BLE = 1966;

    /**
     * Counts forwarded ticks only, and is used to log every tenth.
     */
    public int tickCounter =0;
    /**
     * Hash of the last tick sent to the frames.
     */
    public String lastTickHash = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The location answer is only logged.
        if(requestCode == REQUEST_LOCATION) {
            boolean isLocationManagerEnabled = (resultCode == Activity.RESULT_OK);
            log.verbose("locationManagerEnabled:" + isLocationManagerEnabled);
        } else if(requestCode == REQUEST_BLE) {
            boolean isDenied = (resultCode != Activity.RESULT_OK);
            if(isDenied){
                log.verbose("REQUEST_BLE DENIED");
                // Refusing Bluetooth closes the activity.
                MainActivity.instance.finish();
            } else {
                log.verbose("REQUEST_BLE ALLOWED");
            }
        } else {
            // Any other request code goes to the base handler.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////// ON_PRINEREX
////////////////////////////////////////////////////////////////////////////////////////////////
    public static void ____ON_PRINEREX__________(){}
////////////////////////////////////////////////////////////////////////////////////////////////
    public void onPrineRexFound(AbstractDeviceState prinerex) {
        // A found device is reported the same way as one that became available.
        onPrineRexChanges(prinerex, "AVAILABLE");
    }

    public void onPrineRexNotFound(JSONObject json) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_NOT_FOUND");
            // The address defaults to an empty string when the request had none.
            data.put("address", json.has("address") ? json.getString("address") : "");
        } catch (Exception e){
            log.error(e);
        }
        // The event is sent even if filling data failed, with whatever keys were set before the
        // error.
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexConnected(AbstractDeviceState prinerex) {
        onPrineRexChanges(prinerex, "CONNECTED");
    }

    public void onPrineRexDisconnected(AbstractDeviceState prinerex) {
        onPrineRexChanges(prinerex, "DISCONNECTED");
    }

    /**
     * A failed connection reaches frames as "DISCONNECTED", the same as an ordinary disconnect.
     */
    public void onPrineRexConnectionFailed(AbstractDeviceState prinerex) {
        onPrineRexChanges(prinerex, "DISCONNECTED");
    }

    /**
     * Progress takes a DeviceInterface rather than an AbstractDeviceState; both counts are passed
     * through unchanged.
     */
    public void onPrineRexOTAProgress(DeviceInterface prinerex, int writtenBytes, int writtenPercents) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_OTA_PROGRESS");
            data.put("address", prinerex.getAddress());
            data.put("written_bytes", writtenBytes);
            data.put("written_percents", writtenPercents);
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexOTAComplete(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_OTA_COMPLETE");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexOTAFailed(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_OTA_FAILED");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexOTANotCompatible(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_OTA_NOT_COMPATIBLE");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexVersionUpgraded(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_VERSION_UPGRADED");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexNotAnPrinerex(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_NOT_AN_PRINEREX");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexRSSIRead(AbstractDeviceState prinerex, int rssi) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_RSSI_READ");
            data.put("address", prinerex.getAddress());
            data.put("rssi", rssi);
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexAlreadyConnected(AbstractDeviceState prinerex) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_ALREADY_CONNECTED");
            data.put("address", prinerex.getAddress());
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }
    /**
     * Identifies a finished sequence by its sid only, with no device address.
     */
    public void onPrineRexSequenceFinished(String sid) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_SEQUENCE_FINISHED");
            data.put("sid", sid);
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexClinometerFinished() {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "PRINEREX_CLINOMETER_FINISHED");
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexAvailable(AbstractDeviceState prinerex) {
        onPrineRexChanges(prinerex, "AVAILABLE");
    }

    public void onPrineRexNotAvailable(AbstractDeviceState prinerex) {
        onPrineRexChanges(prinerex, "NOTAVAILABLE");
    }

    /**
     * Shared by the availability and connection callbacks; frames tell them apart by change_type.
     * If getDetails throws, the event still goes out with name and change_type but no "data".
     */
    public void onPrineRexChanges(AbstractDeviceState prinerex, String changeType) {
        JSONObject data = null;
        try {

            data = new JSONObject();
            data.put("name", "PRINEREX_CHANGES");
            data.put("change_type", changeType);
            data.put("data", prinerex.getDetails());
        } catch (Exception e) {
            log.error(e);
        }
        log.debug(data);
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexTick(JSONObject channels, JSONObject clinoTicks, JSONArray ports, JSONObject gamepad, JSONObject devices){
        JSONObject data = new JSONObject();
        try {
            // Clinometer ticks are sent for every app id; apps other than "prinerex" leave out
            // channels and ports.
            data.put("clinometer", clinoTicks);
            if(sConfig.APP_ID.equals("prinerex")) {
                data.put("name", "PRINEREX_TICK");
                data.put("channels", channels);
                data.put("ports", ports);
                data.put("gamepad", gamepad);
                data.put("devices", devices);
            } else {
                data.put("name", "PRINEREX_TICK");
                data.put("gamepad", gamepad);
                data.put("devices", devices);
            }
        } catch (Exception e) {
            log.error(e);
        }

        // only forward ticks whose content changed since the last one
        String dataHash = sUtil.getMD5(data.toString());

        if(!dataHash.equals(lastTickHash)) {
            // tickCounter rises only for sent ticks, so sent ticks number 0, 10, 20 and so on are
            // logged.
            if (tickCounter % 10 == 0) {
                log.debug(data);
            }
            tickCounter++;
            Main.instance.frames.callEvent(data);
            // The hash is stored after sending, so the next tick is compared with this one.
            lastTickHash = dataHash;
        }
    }
////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////// PRINEREX
////////////////////////////////////////////////////////////////////////////////////////////////

    public void onPrineRexSetPortsDone(String address) {
        JSONObject data = new JSONObject();
        try {
            // Always reports "success"; this method sends no failure variant.
            data.put("name", "END_PORT_TYPE_SET");
            data.put("address", address);
            data.put("status", "success");
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }

    public void onPrineRexMotorCalibration(String address, Integer port, boolean success, int range) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", "MOTOR_CALIBRATION");
            data.put("address", address);
            // Under org.json, putting a null value removes the key, so a null port yields an event
            // without "port".
            data.put("port", port);
            data.put("success", success);
            data.put("range", range);
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(data);
    }
}
