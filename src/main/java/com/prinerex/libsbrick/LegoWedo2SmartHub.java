/*
 * A WeDo 2.0 Smart Hub over BLE that owns a built-in current sensor, battery voltage sensor, tone
 * player and RGB LED on fixed ports 3 to 6. Once services are discovered, it enables sensor,
 * button and port-type notifications and reads the firmware and software revision strings into
 * version listeners. onCharacteristicChanged dispatches on the characteristic UUID. Sensor packets
 * are cut into per-port slices for listeners set through setPortValueListener, button bytes become
 * pressed or released events, and port-type packets become plug or unplug events. The older drive,
 * brake and identify calls throw.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.ble.ReadFirmwareRevisionString;
import com.prinerex.libsbrick.command.ble.ReadSoftwareRevisionString;
import com.prinerex.libsbrick.command.lego.wedo2.SetButtonNotification;
import com.prinerex.libsbrick.command.lego.wedo2.SetPortTypeNotification;
import com.prinerex.libsbrick.command.lego.wedo2.SetSensorNotification;
import com.prinerex.libsbrick.command.lego.wedo2.UUIDs;
import com.prinerex.libsbrick.command.lego.wedo2.WriteDeviceName;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LegoWedo2SmartHub extends LegoPf2Wedo2Hub implements RgbLed.HasOne, BatteryVoltageSensor.HasOne, CurrentSensor.HasOne, TonePlayer.HasOne {
    private final LegoPf2Wedo2CurrentSensor currentSensor = new LegoPf2Wedo2CurrentSensor(this, 3);
    private final LegoPf2Wedo2BatteryVoltageSensor batteryVoltageSensor = new LegoPf2Wedo2BatteryVoltageSensor(this, 4);
    private final TonePlayer tonePlayer = new LegoWedo2TonePlayer(this, 5);

    private final LegoPf2Wedo2RgbLed rgbLed = new LegoPf2Wedo2RgbLed(this, 6);

    /**
     * Keyed by port id. A concurrent map lets setPortValueListener and notification parsing use it
     * from different threads.
     */
    protected final Map<Integer, Wedo2PortValueListener> wedo2PortValueListenerMap = new ConcurrentHashMap<>();

    public LegoWedo2SmartHub(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    public void setPortValueListener(int portId, Wedo2PortValueListener wedo2PortValueListener) {
        // A null listener means removal. ConcurrentHashMap rejects null values, so putting null
        // would throw.
        if (wedo2PortValueListener == null) wedo2PortValueListenerMap.remove(portId);
        else wedo2PortValueListenerMap.put(portId, wedo2PortValueListener);
    }

    @Override
    public void onConnectionStateChange(BleGattInterface gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // The LED state is reset on every transition to connected.
        if (newState == STATE_CONNECTED) {
            rgbLed.reset();
        }
    }

    @Override
    public void onServicesDiscovered(BleGattInterface gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        sendCommand(new SetSensorNotification(true));
        sendCommand(new SetButtonNotification(true));
        // connected() runs only when this port-type notification command reaches COMPLETED.
        sendCommand(new SetPortTypeNotification(true)
                .on(Command.State.COMPLETED, command -> connected()));

        sendCommand(new ReadFirmwareRevisionString(bytes -> {
            // Copied to a local so a concurrent change to the listener field cannot null it
            // between the check and the call.
            Pf2Wedo2VersionListener pf2Wedo2FirmwareVersionListener = this.pf2Wedo2FirmwareVersionListener;
            if (pf2Wedo2FirmwareVersionListener == null) {
                return;
            }

            callPf2VersionListenerWithStringBytes(pf2Wedo2FirmwareVersionListener, bytes);
        }));

        sendCommand(new ReadSoftwareRevisionString(bytes -> {
            Pf2Wedo2VersionListener pf2Wedo2SoftwareVersionListener = this.pf2Wedo2SoftwareVersionListener;
            if (pf2Wedo2SoftwareVersionListener == null) {
                return;
            }

            callPf2VersionListenerWithStringBytes(pf2Wedo2SoftwareVersionListener, bytes);
        }));
    }

    private void callPf2VersionListenerWithStringBytes(Pf2Wedo2VersionListener listener, byte[] bytes) {
        String[] strings;
        try {
            strings = (new String(bytes, "UTF-8")).split("\\.");
        } catch (UnsupportedEncodingException ignored) {
            return;
        }
        // Any string that does not split into exactly four dot-separated parts is dropped without
        // a callback.
        if (strings.length != 4) {
            return;
        }
        try {
            // A part that is not a number, such as the "x" in "1.2.x.4", throws
            // NumberFormatException, which is swallowed, so no callback fires.
            listener.onVersion(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]), Integer.parseInt(strings[3]));
        } catch (NullPointerException | NumberFormatException ignored) {
        }
    }

    @Override
    public void onCharacteristicRead(BleGattInterface gatt, BleGattCharacteristicInterface characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        byte[] value = characteristic.getValue();
        UUID uuid = characteristic.getUuid();

        if (uuid.equals(UUIDs.WEDO2_SENSOR_CHR_UUID)) {
            // The packet needs at least three bytes: the leading byte, which is skipped, then a
            // port id followed by at least one data byte.
            if (value.length <= 2) {
                return;
            }

            Map<Integer, Wedo2PortValueListener> wedo2PortValueListenerMap = this.wedo2PortValueListenerMap;
            if (wedo2PortValueListenerMap == null) {
                return;
            }

            // Each step reads a port id at value[i] and takes that listener's dataLength bytes
            // after it. For example, a packet [a, 1, d] with a port-1 listener of length 1 gives
            // dataEnd 3, delivers [d] and ends the loop. If dataEnd runs past the array,
            // Arrays.copyOfRange pads the slice with zero bytes.
            for (int i = 1; i < value.length - 1; i++) {
                Wedo2PortValueListener listener = wedo2PortValueListenerMap.get((int) value[i]);
                // An unregistered port id ends parsing of the whole packet, because the length of
                // its data cannot be known.
                if (listener == null) {
                    return;
                }

                int dataEnd = i + 1 + listener.dataLength;

                // Stops on a dataLength of zero or less, which would otherwise give an empty slice
                // and leave the loop without forward progress.
                if (dataEnd <= (i + 1)) {
                    return;
                }

                listener.onPortValue(Arrays.copyOfRange(value, i + 1, dataEnd));
                // Set one short of dataEnd because the loop's i++ then lands on the next port id
                // byte.
                i = dataEnd - 1;
            }
        } else if (uuid.equals(UUIDs.BUTTON_STATUS_CHR_UUID)) {
            // Only one-byte payloads are used; values other than 0 and 1 fall through the switch
            // and are ignored.
            if (value.length != 1) {
                return;
            }

            ButtonStatusListener buttonStatusListener = this.buttonStatusListener;
            if (buttonStatusListener == null) {
                return;
            }

            switch (value[0]) {
                case 0: {
                    buttonStatusListener.onButtonStatus(ButtonStatusListener.ButtonStatus.RELEASED);
                    break;
                }
                case 1: {
                    buttonStatusListener.onButtonStatus(ButtonStatusListener.ButtonStatus.PRESSED);
                    break;
                }
            }
        } else if (uuid.equals(UUIDs.WEDO2_PORT_TYPE_CHR_UUID)) {
            Pf2Wedo2PortEventListener pf2Wedo2PortEventListener = this.pf2Wedo2PortEventListener;
            if (pf2Wedo2PortEventListener == null) {
                return;
            }

            // A two-byte [port, 0] payload means unplug. A twelve-byte payload with 1 in byte 1
            // means plug, and byte 3 is passed on as the device type. Any other shape is ignored.
            if (value.length == 2 && value[1] == 0) {
                pf2Wedo2PortEventListener.onUnplug(value[0]);
            } else if (value.length == 12 && value[1] == 1) {
                pf2Wedo2PortEventListener.onPlug(value[0], value[3]);
            }
        }
    }

    @Override
    public String getStatusString() {
        // An RSSI of exactly 0 is shown as ---; otherwise a reading of -60 gives "LEGO WeDo 2.0
        // Smart Hub -60dB".
        return "LEGO WeDo 2.0 Smart Hub " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    @Override
    public void drive(int port, int value) {
        // This hub does not support the older port-drive calls; drive, brake and identify all
        // throw.
        throw new UnsupportedOperationException("OLD API, do not use.");
    }

    @Override
    public void brake(int port, int time) {
        throw new UnsupportedOperationException("OLD API, do not use.");
    }

    public void identify(boolean enable) {
        throw new UnsupportedOperationException("OLD API, do not use.");
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public RgbLed getRgbLed() {
        return rgbLed;
    }

    @Override
    public BatteryVoltageSensor getBatteryVoltageSensor() {
        return batteryVoltageSensor;
    }

    @Override
    public CurrentSensor getCurrentSensor() {
        return currentSensor;
    }

    @Override
    public TonePlayer getTonePlayer() {
        return tonePlayer;
    }

    @Override
    public void writeDeviceName(String deviceName) {
        try {
            // Java guarantees UTF-8 support, so the catch below is only there to satisfy the
            // checked exception.
            sendCommand(new WriteDeviceName(deviceName.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException ignored) {
        }
    }
}
