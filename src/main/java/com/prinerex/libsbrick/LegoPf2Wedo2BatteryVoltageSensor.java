/*
 * Reports battery voltage in volts from one port of either hub family, each family with its own
 * listener. PF2 messages scale a raw reading against 3893 counts, and WeDo 2.0 messages divide
 * millivolts by 1000. Start registers the family's listener before enabling the sensor, and stop
 * disables the sensor before unregistering. The WeDo 2.0 branch unregisters by setting the port's
 * listener to null.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

/**
 * Works with both hub families like LegoPf2Wedo2CurrentSensor: PF2 hubs use port value setup,
 * WeDo 2.0 smart hubs use SetInputFormat (voltage sensor type 20). Any other hub makes start and
 * stop do nothing.
 */
public class LegoPf2Wedo2BatteryVoltageSensor implements BatteryVoltageSensor {
    private final LegoPf2Wedo2Hub hub;
    private final int portId;
    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(final byte[] data) {
            // PF2 payloads must be exactly 2 bytes.
            if (data.length != 2)
                return;
            // The field is copied once, so the null check and the call use one reference; a raw
            // reading of 2000 gives 9.615 × 2000 / 3893, about 4.94 V.
            final BatteryVoltageListener l = batteryVoltageListener;
            if (l == null)
                return;
            // Raw 3893 is 9.615 V.
            l.onBatteryVoltage(9.615D * Sensor.decodeLe(data) / 3893D);
        }

        @Override
        public void onPortValueCombined(final int idx, final byte[] data) {
        }
    };
    private final Wedo2PortValueListener wedo2PortValueListener = new Wedo2PortValueListener(2) {
        @Override
        public void onPortValue(final byte[] message) {
            // A reading of 4500 gives 4.5 V; with no listener set, the reading is dropped.
            final BatteryVoltageListener l = batteryVoltageListener;
            if (l == null)
                return;
            // WeDo 2.0 values are millivolts, like its current values are milliamperes.
            l.onBatteryVoltage(Sensor.decodeLe(message) / 1000.);
        }
    };
    private BatteryVoltageListener batteryVoltageListener;

    public LegoPf2Wedo2BatteryVoltageSensor(final LegoPf2Wedo2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setBatteryVoltageListener(final BatteryVoltageListener batteryVoltageListener) {
        this.batteryVoltageListener = batteryVoltageListener;
    }

    @Override
    public void startBatteryVoltageSensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedo2SmartHub = (LegoWedo2SmartHub) hub;
            wedo2SmartHub.setPortValueListener(portId, wedo2PortValueListener);
            // SetInputFormat gets type 20, mode 0 and Float.MIN_VALUE here; stop sends the same
            // type and mode with Float.MAX_VALUE and false.
            wedo2SmartHub.sendCommand(new SetInputFormat(portId, 20, 0, Float.MIN_VALUE, 0, true));
        }
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub) hub;
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
            pf2Hub.removePortValueListener(portId, pf2PortValueListener);
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedo2SmartHub = (LegoWedo2SmartHub) hub;
            wedo2SmartHub.sendCommand(new SetInputFormat(portId, 20, 0, Float.MAX_VALUE, 0, false));
            // Clearing the port's listener stops WeDo 2.0 readings from reaching this object.
            wedo2SmartHub.setPortValueListener(portId, null);
        }
    }
}
