package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.base.SetNotification;
import com.prinerex.libsbrick.command.buwizz3.MotorDataCommand;
import com.prinerex.libsbrick.command.buwizz3.PortFunctionCommand;
import com.prinerex.libsbrick.command.buwizz3.ReadFirmwareRevisionString;
import com.prinerex.libsbrick.command.buwizz3.ReadHardwareRevisionString;
import com.prinerex.libsbrick.command.buwizz3.SetLedCommand;
import com.prinerex.libsbrick.command.buwizz3.UUIDs;
import com.prinerex.libsbrick.command.buwizz3.WriteDeviceName;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * BuWizz 3 hub: four motor ports and two PF ports, driven together by one motor data command, and
 * one RGB LED per motor port. Its status reports arrive as notifications of the command
 * characteristic, read here as [0x01, flags, battery, temperature, accX, accY, accZ] (units as in
 * BuWizz) followed by 8 bytes for each motor port: plugged (type, 0 for none), velocity (signed),
 * absolute position (i16 LE), relative position (i32 LE).
 */
public class BuWizz3Hub extends AbstractDevice implements BuWizz3, BuWizzNotifyAvailable, BuWizzPortAvailable {
    public static final int MOTOR_PORTS = 6;
    public static final int FUNCTION_PORTS = 4;
    public static final int LEDS = 4;
    private static final int STATUS_LENGTH = 7;
    private static final int PORT_STATUS_LENGTH = 8;

    /** Magnitude and direction (true = backward) per port. */
    private final int[] speeds = new int[MOTOR_PORTS];
    private final boolean[] directions = new boolean[MOTOR_PORTS];
    private volatile boolean motorDataSent = false;
    private final int[] portTypes = new int[FUNCTION_PORTS];
    /** Red, green, blue per LED. */
    private final byte[] leds = new byte[LEDS * 3];

    private volatile String firmware;
    private volatile String hardware;
    private volatile BuWizzNotifyListener buWizzNotifyListener;
    private final AtomicReferenceArray<BuWizzPortListener> portListeners = new AtomicReferenceArray<>(FUNCTION_PORTS);

    public BuWizz3Hub(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        return "BuWizz 3 " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    @Override
    public void setBuWizzNotifyListener(BuWizzNotifyListener buWizzNotifyListener) {
        this.buWizzNotifyListener = buWizzNotifyListener;
    }

    /**
     * Ports outside 0..3 are ignored.
     */
    @Override
    public void setBuWizzPortListener(int portId, BuWizzPortListener buWizzPortListener) {
        if (portId < 0 || portId >= FUNCTION_PORTS) {
            return;
        }
        portListeners.set(portId, buWizzPortListener);
    }

    /**
     * A device without the BuWizz 3 service is given up (notAnPrinerex, then connectionFailed).
     */
    @Override
    public void onServicesDiscovered(BleGattInterface gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (gatt.getService(UUIDs.SERVICE_UUID) == null) {
            final PrinerexStateCallback cb = stateCallback;
            if (cb != null) {
                cb.notAnPrinerex();
            }
            connectionFailed();
            return;
        }
        sendCommand(new SetNotification(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, true)
                .on(Command.State.COMPLETED, command -> connected()));
        sendCommand(new ReadFirmwareRevisionString(bytes -> firmware = new String(bytes, Charset.forName("UTF-8"))));
        sendCommand(new ReadHardwareRevisionString(bytes -> hardware = new String(bytes, Charset.forName("UTF-8"))));
    }

    @Override
    public void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        final byte[] value = characteristic.getValue();
        if (!UUIDs.CHARACTERISTIC_UUID.equals(characteristic.getUuid()) || value.length < STATUS_LENGTH || value[0] != 0x01) {
            return;
        }
        final BuWizzNotifyListener l = buWizzNotifyListener;
        if (l != null) {
            l.onNotify(firmware, hardware, (value[2] & 0xff) * 0.05f, value[3], value[4] / 64f, value[5] / 64f, value[6] / 64f);
        }
        for (int port = 0; port < FUNCTION_PORTS; port++) {
            final int p = STATUS_LENGTH + port * PORT_STATUS_LENGTH;
            if (p + PORT_STATUS_LENGTH > value.length) {
                break;
            }
            final BuWizzPortListener pl = portListeners.get(port);
            if (pl != null) {
                pl.onPort(value[p] & 0xff, value[p + 1],
                        (short) ((value[p + 2] & 0xff) | (value[p + 3] & 0xff) << 8),
                        (value[p + 4] & 0xff) | (value[p + 5] & 0xff) << 8 | (value[p + 6] & 0xff) << 16 | (value[p + 7] & 0xff) << 24);
            }
        }
    }

    /**
     * Ports outside 0..5 are ignored.
     */
    @Override
    public void driveBuWizz3(int port, int value) {
        if (port < 0 || port >= MOTOR_PORTS) {
            return;
        }
        synchronized (speeds) {
            speeds[port] = Math.abs(value);
            directions[port] = value < 0;
        }
        ensureMotorDataSent();
    }

    /**
     * Sends the functions of all four motor ports; ports outside 0..3 are ignored.
     */
    @Override
    public void setPortsType(int port, int portType) {
        if (port < 0 || port >= FUNCTION_PORTS) {
            return;
        }
        final int[] types;
        synchronized (portTypes) {
            portTypes[port] = portType;
            types = portTypes.clone();
        }
        sendCommand(new PortFunctionCommand(types));
    }

    /**
     * Sets one LED (0..3) and sends all of them; components are 0..255.
     */
    public void setRgbLed(int port, int r, int g, int b) {
        if (port < 0 || port >= LEDS) {
            return;
        }
        final byte[] data;
        synchronized (leds) {
            leds[port * 3] = (byte) r;
            leds[port * 3 + 1] = (byte) g;
            leds[port * 3 + 2] = (byte) b;
            data = leds.clone();
        }
        sendCommand(new SetLedCommand(data));
    }

    /** Writes the hub's advertised name. */
    public void writeDeviceName(String deviceName) {
        sendCommand(new WriteDeviceName(deviceName));
    }

    /**
     * One motor data command stays queued at a time and carries the values current when it runs.
     */
    private void ensureMotorDataSent() {
        if (!getConnected() || motorDataSent) {
            return;
        }
        motorDataSent = true;
        sendCommand(new LazyCommand(() -> {
            motorDataSent = false;
            synchronized (speeds) {
                return new MotorDataCommand(speeds.clone(), directions.clone());
            }
        }));
    }
}
