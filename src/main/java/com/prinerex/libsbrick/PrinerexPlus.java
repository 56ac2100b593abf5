package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.command.prinerex.SetReportingCommand;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The brick whose ports also read sensors: a started port's input is measured, and each reading
 * (0..4095) goes to the port's listener.
 */
public class PrinerexPlus extends Prinerex {

    private final AtomicReferenceArray<Consumer<Integer>> sensorListeners = new AtomicReferenceArray<>(CHANNELS);

    public PrinerexPlus(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        return "Prinerex Plus " + statusDetails();
    }

    /**
     * Adds the port to the reported channels; a later start replaces the listener. Ports outside
     * 0..3 are ignored.
     */
    public void startSensor(int port, Consumer<Integer> listener) {
        if (port < 0 || port >= CHANNELS) {
            return;
        }
        sensorListeners.set(port, listener);
        sendCommand(new SetReportingCommand(getReportingMask()));
    }

    public void stopSensor(int port) {
        if (port < 0 || port >= CHANNELS) {
            return;
        }
        sensorListeners.set(port, null);
        sendCommand(new SetReportingCommand(getReportingMask()));
    }

    @Override
    protected int getReportingMask() {
        int mask = super.getReportingMask();
        for (int i = 0; i < CHANNELS; i++) {
            if (sensorListeners.get(i) != null) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    @Override
    protected void portMeasured(int channel, int value) {
        final Consumer<Integer> listener = sensorListeners.get(channel);
        if (listener != null) {
            listener.accept(value);
        }
    }
}
