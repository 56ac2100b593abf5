package com.prinerex.libsbrick;

import com.galnedex.libad.galnedex.CommandResponse;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.prinerex.BrakeCommand;
import com.prinerex.libsbrick.command.prinerex.DriveCommand;
import com.prinerex.libsbrick.command.prinerex.IdentifyCommand;
import com.prinerex.libsbrick.command.prinerex.QueryConnectionParametersCommand;

/**
 * The four-channel brick. Drive values are kept per channel and go out once startDrive() was
 * called; calls that come while a drive command waits in the queue only update the values, so
 * the queued command carries the latest ones.
 */
public class Prinerex extends PrinerexPlusLight implements BasicPf1Hub {
    public static final int CHANNELS = 4;

    /** -255..255 per channel; changed marks the ones the next drive command carries. */
    private final int[] powers = new int[CHANNELS];
    private final boolean[] changed = new boolean[CHANNELS];
    private volatile boolean driving = false;
    private volatile boolean driveSent = false;

    /** From the last connection parameter answer; -1 before one came. */
    private volatile int connectionInterval = -1;
    private volatile int connectionLatency = -1;
    private volatile int supervisionTimeout = -1;

    public Prinerex(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        return "Prinerex " + statusDetails();
    }

    /**
     * RSSI ("---" for none), then the connection parameters once known. Example:
     * "-60dB 30.0ms/0/4000ms".
     */
    protected String statusDetails() {
        final String rssi = (getRssi() == 0 ? "---" : getRssi()) + "dB";
        if (connectionInterval < 0) {
            return rssi;
        }
        return rssi + " " + (connectionInterval * 1.25) + "ms/" + connectionLatency + "/" + (supervisionTimeout * 10) + "ms";
    }

    /**
     * @param value -1..1, scaled to -255..255; 0 lets the channel coast
     */
    @Override
    public void drive(int port, double value) {
        if (port < 0 || port >= CHANNELS) {
            return;
        }
        synchronized (powers) {
            powers[port] = (int) Math.round(255 * Math.max(-1, Math.min(1, value)));
            changed[port] = true;
        }
        ensureDriveSent();
    }

    @Override
    public void brake(int port) {
        if (port < 0 || port >= CHANNELS) {
            return;
        }
        synchronized (powers) {
            powers[port] = 0;
            changed[port] = false;
        }
        if (driving) {
            sendCommand(new BrakeCommand(port));
        }
    }

    /**
     * Sends every channel's value once and lets later drive calls through. A second call while
     * driving sends nothing new.
     */
    @Override
    public void startDrive() {
        synchronized (powers) {
            for (int i = 0; i < CHANNELS; i++) {
                changed[i] = true;
            }
        }
        driving = true;
        ensureDriveSent();
    }

    /**
     * Holds back drive values and forgets them; nothing is sent.
     */
    @Override
    public void stopDrive() {
        driving = false;
        synchronized (powers) {
            for (int i = 0; i < CHANNELS; i++) {
                powers[i] = 0;
                changed[i] = false;
            }
        }
    }

    private void ensureDriveSent() {
        if (!driving || driveSent) {
            return;
        }
        driveSent = true;
        sendCommand(new LazyCommand(() -> {
            driveSent = false;
            final int[] channels;
            final int[] values;
            synchronized (powers) {
                int n = 0;
                for (int i = 0; i < CHANNELS; i++) {
                    if (changed[i]) {
                        n++;
                    }
                }
                channels = new int[n];
                values = new int[n];
                n = 0;
                for (int i = 0; i < CHANNELS; i++) {
                    if (changed[i]) {
                        changed[i] = false;
                        channels[n] = i;
                        values[n++] = powers[i];
                    }
                }
            }
            return new DriveCommand(channels, values);
        }));
    }

    public void setIdentify(boolean on) {
        sendCommand(new IdentifyCommand(on));
    }

    /**
     * Asks for the connection parameters; the answer shows in the status string.
     */
    public void fetchConnectionParameters() {
        sendCommand(new QueryConnectionParametersCommand());
    }

    /**
     * Return code 0 with at least six value bytes: interval, latency and timeout, u16 LE each.
     */
    @Override
    protected void commandResponseReceived(CommandResponse response) {
        if (response.getReturnCode() != 0 || response.getReturnValue().length() < 6) {
            return;
        }
        connectionInterval = response.getReturnValue().getDataUInt16Le(0);
        connectionLatency = response.getReturnValue().getDataUInt16Le(2);
        supervisionTimeout = response.getReturnValue().getDataUInt16Le(4);
    }
}
