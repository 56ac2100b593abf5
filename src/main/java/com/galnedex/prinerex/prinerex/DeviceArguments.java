/*
 * Holds the current readings of one device. Device-wide values live in a map keyed by `KEYS`
 * names, and per-port values live in a JSON object for ports 0 to 3. The constructor fills
 * defaults. `toJSONObject()` merges the values, the device type and address, the live firmware,
 * hardware and temperature for a `PrineRexState`, and the ports.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.TiltListener;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;
import com.galnedex.prinerex.prinerex.devices.PrineRexState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceArguments {

    /**
     * Each constant's name is used verbatim as the JSON key, both in `values` and in the port
     * objects.
     */
    public enum KEYS {
        firmware,
        hardware,
        software,
        lwp,
        battery,
        voltage,
        temperature,
        btn_pressed,
        distance,
        color,
        motor_position,
        motor_speed,
        current_sensor,
        tilt_x,
        tilt_y,
        tilt_z,
        tilt_direction,
        leftcontrol,
        rightcontrol,
        rssi,
        cpuTemp,
        cpuTemp2,
        accel_x,
        accel_y,
        accel_z,
        gyro_x,
        gyro_y,
        gyro_z,
        gesture,
        bwMode,
        plugged
    }

    /**
     * Keys are `KEYS` names; a later `put` with the same key overwrites the earlier value.
     */
    public Map<String,Object> values = new HashMap<>();
    public AbstractDeviceState device;
    /**
     * Keyed by the port number as a string, each entry holding that port's key/value pairs.
     */
    public final JSONObject ports = new JSONObject();

    public DeviceArguments(AbstractDeviceState device ){
        this.device = device;

        // Defaults: text keys empty, numbers 0, tilt direction NEUTRAL, `bwMode` 2.
        // `motor_position` and `motor_speed` are not seeded, so they are absent until first set.
        put(KEYS.firmware, "" );
        put(KEYS.hardware, "" );
        put(KEYS.software, "" );
        put(KEYS.lwp, "" );

        put(KEYS.temperature , 0 );
        put(KEYS.btn_pressed, 0 );
        put(KEYS.distance, 0 );
        put(KEYS.color, "" );
        put(KEYS.current_sensor, 0 );
        put(KEYS.voltage, 0 );
        put(KEYS.battery, 0 );
        put(KEYS.tilt_x, 0 );
        put(KEYS.tilt_y, 0 );
        put(KEYS.tilt_z, 0 );
        put(KEYS.tilt_direction, TiltListener.Direction.NEUTRAL );
        put(KEYS.leftcontrol, 0 );
        put(KEYS.rightcontrol, 0 );

        put(KEYS.rssi, 0 );
        put(KEYS.cpuTemp, 0 );
        put(KEYS.cpuTemp2, 0 );

        put(KEYS.accel_x, 0 );
        put(KEYS.accel_y, 0 );
        put(KEYS.accel_z, 0 );
        put(KEYS.gyro_x, 0 );
        put(KEYS.gyro_y, 0 );
        put(KEYS.gyro_z, 0 );
        put(KEYS.gesture, 0 );
        put(KEYS.btn_pressed, 0 );
        put(KEYS.bwMode, 2 );

        // Creates an entry for each of ports 0 to 3 with `plugged` set to 0, so the serialized
        // `ports` always lists four ports.
        for ( int portID = 0; portID < 4; portID++ ) {
            put( portID, KEYS.plugged, 0);
        }

    }

    public void put( DeviceArguments.KEYS name , Object value ){
        values.put( name.name() , value );
    }

    public void put( int port , DeviceArguments.KEYS name , Object value ){
        // Only ports up to 3 are stored; higher numbers return silently.
        if ( port > 3 )return;
        try {
            JSONObject portValues;

            // For example, port 2 uses key "2": the first write creates its object, and later
            // writes add to it or overwrite it.
            String key = Integer.toString( port );
            if (ports.has(key)) {
                portValues = ports.getJSONObject( key );
            } else {
                portValues = new JSONObject();
                ports.put(key , portValues );
            }
            portValues.put(name.toString(), value );

        } catch (Exception e) {
            log.error(e);
        }
    }

    public JSONObject toJSONObject(){
        // KEYS values come first. Device type, address and, for an PrineRex, version and temperature
        // are then added or overwrite them.
        JSONObject json = new JSONObject();

        try {
            // put() keeps a value of any type, such as the tilt direction; new JSONObject(values) would make it null
            for (Map.Entry<String, Object> entry : values.entrySet()) json.put(entry.getKey(), entry.getValue());
            json.put("device_type", device.getDeviceType() );
            json.put("address", device.getAddress() );
            if ( device instanceof PrineRexState ) {
                // The cast relies on a `PrineRexState` wrapping a `Prinerex` device.
                Prinerex sb = (Prinerex) device.getDevice();
                json.put( DeviceArguments.KEYS.firmware.toString() , sb.getVersion().getFwVersion() );
                json.put( DeviceArguments.KEYS.hardware.toString() , sb.getVersion().getHwVersion() );
                // Rounded with `sUtil.getRound2` only when the device reports a temperature;
                // otherwise the stored value stays.
                if ( sb.getTemperature() != null )json.put( DeviceArguments.KEYS.temperature.toString() , sUtil.getRound2( sb.getTemperature().doubleValue() ) );
            }
            json.put("ports", ports );
        } catch (Exception e) { log.error(e); }
        return json;
    }

}
