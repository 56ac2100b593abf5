package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.base.SetNotification;
import com.prinerex.libsbrick.command.buwizz.ModeCommand;
import com.prinerex.libsbrick.command.buwizz.ReadFirmwareRevisionString;
import com.prinerex.libsbrick.command.buwizz.ReadHardwareRevisionString;
import com.prinerex.libsbrick.command.buwizz.SpeedCommand;
import com.prinerex.libsbrick.command.buwizz.UUIDs;

import java.nio.charset.Charset;

/**
 * BuWizz 2 hub: four outputs driven together by one speed command. Its status reports arrive as
 * notifications of the command characteristic, read here as
 * [0x00, flags, battery, temperature, accX, accY, accZ]: battery in 0.05 V steps, temperature in
 * degrees Celsius (signed), acceleration in 1/64 g (signed). Firmware and hardware strings are
 * read once connected.
 */
public class BuWizz extends AbstractDevice implements BuWizzNotifyAvailable {
    public static final int PORTS = 4;

    /** Magnitude 0..127 and direction (true = backward) per port. */
    private final byte[] speeds = new byte[PORTS];
    private final boolean[] directions = new boolean[PORTS];
    private volatile boolean speedSent = false;

    private volatile String firmware;
    private volatile String hardware;
    private volatile BuWizzNotifyListener buWizzNotifyListener;

    public BuWizz(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        return "BuWizz " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    @Override
    public void setBuWizzNotifyListener(BuWizzNotifyListener buWizzNotifyListener) {
        this.buWizzNotifyListener = buWizzNotifyListener;
    }

    /**
     * A device without the BuWizz service is given up (notAnPrinerex, then connectionFailed).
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
        if (!UUIDs.CHARACTERISTIC_UUID.equals(characteristic.getUuid()) || value.length < 7 || value[0] != 0x00) {
            return;
        }
        final BuWizzNotifyListener l = buWizzNotifyListener;
        if (l == null) {
            return;
        }
        l.onNotify(firmware, hardware, (value[2] & 0xff) * 0.05f, value[3], value[4] / 64f, value[5] / 64f, value[6] / 64f);
    }

    /**
     * @param power -1..1, scaled to 0..127 and a direction; ports outside 0..3 are ignored
     */
    public void drive(int port, double power) {
        if (port < 0 || port >= PORTS) {
            return;
        }
        synchronized (speeds) {
            speeds[port] = (byte) Math.round(127 * Math.min(1, Math.abs(power)));
            directions[port] = power < 0;
        }
        ensureSpeedSent();
    }

    /**
     * Sets the output power mode (e.g. 0x02, the app's default).
     */
    public void setOutputPower(int mode) {
        sendCommand(new ModeCommand(mode));
    }

    /**
     * One speed command stays queued at a time and carries the values current when it runs.
     */
    private void ensureSpeedSent() {
        if (!getConnected() || speedSent) {
            return;
        }
        speedSent = true;
        sendCommand(new LazyCommand(() -> {
            speedSent = false;
            synchronized (speeds) {
                return new SpeedCommand(speeds.clone(), directions.clone());
            }
        }));
    }
}
