package com.prinerex.libsbrick;

import com.galnedex.libad.AdCompleteLocalNameElement;
import com.galnedex.libad.AdShortenedLocalNameElement;
import com.galnedex.libad.ByteRecord;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCallbackInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattDescriptorInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.Command;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of every device: it is the GATT callback of its connection and hands the GATT events to
 * its command executor, which runs the commands one at a time. Subclasses queue their set-up in
 * onServicesDiscovered and call connected() once it is done.
 */
public abstract class AbstractDevice implements DeviceInterface, BleGattCallbackInterface {
    /** Connection states of onConnectionStateChange. */
    private static final int STATE_DISCONNECTED = 0;
    protected static final int STATE_CONNECTED = 2;

    /** One timer thread watches the connect timeouts of every device. */
    private static final Timer TIMER = new Timer("device-connect-timeout", true);

    protected final BleDeviceInterface bleDevice;
    protected final Executor executor = new Executor();
    protected volatile BleGattInterface gatt;
    protected volatile PrinerexStateCallback stateCallback;
    private volatile boolean connected = false;
    private volatile TimerTask connectTimeout;
    private volatile int rssi = 0;
    private volatile long lastSeenMillis = 0;
    private volatile String deviceName;

    public AbstractDevice(BleDeviceInterface bleDevice) {
        this.bleDevice = bleDevice;
    }

    @Override
    public void setStateCallback(PrinerexStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /**
     * Drops any earlier link, then opens a new one; the set-up continues in the GATT callbacks.
     * Returns false when the platform could not start the connection.
     */
    @Override
    public synchronized boolean connect(int timeoutMs) {
        cancelConnectTimeout();
        closeGatt();
        final BleGattInterface g = bleDevice.connectGatt(this);
        if (g == null) {
            return false;
        }
        // The platform may already have reported the connection through the callback.
        if (gatt == null) {
            gatt = g;
            executor.setGatt(g);
        }
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (AbstractDevice.this) {
                    if (connectTimeout != this || connected) {
                        return;
                    }
                    connectTimeout = null;
                    closeGatt();
                }
                fireConnectionFailed();
            }
        };
        connectTimeout = task;
        TIMER.schedule(task, timeoutMs);
        return true;
    }

    /**
     * Commands queued before this call still go out; then the link is closed. No disconnected()
     * follows, since the caller knows.
     */
    @Override
    public synchronized void disconnect() {
        cancelConnectTimeout();
        connected = false;
        final BleGattInterface g = gatt;
        gatt = null;
        if (g != null) {
            executor.add(new CloseGatt(g));
        }
    }

    public boolean getConnected() {
        return connected;
    }

    /**
     * Called by subclasses when the set-up after the service discovery is done.
     */
    protected void connected() {
        synchronized (this) {
            cancelConnectTimeout();
            connected = true;
        }
        final PrinerexStateCallback cb = stateCallback;
        if (cb != null) {
            cb.connected();
        }
    }

    /**
     * Gives up a connection that cannot be used (e.g. the device lacks the service its type needs).
     */
    protected void connectionFailed() {
        synchronized (this) {
            cancelConnectTimeout();
            connected = false;
            closeGatt();
        }
        fireConnectionFailed();
    }

    public void sendCommand(Command... commands) {
        executor.add(Arrays.asList(commands));
    }

    public void sendCommand(List<? extends Command> commands) {
        executor.add(commands);
    }

    /**
     * Old per-port drive entry; devices that drive through their outputs ignore it.
     */
    public void drive(int port, int value) {
    }

    /**
     * Old per-port brake entry; devices that drive through their outputs ignore it.
     */
    public void brake(int port, int time) {
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public void fetchRssi() {
        final BleGattInterface g = gatt;
        if (g != null) {
            g.readRemoteRssi();
        }
    }

    /**
     * The name set last, else the advertised name, else the platform's name of the device.
     */
    @Override
    public String getDeviceName() {
        final String name = deviceName;
        return name != null ? name : bleDevice.getName();
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getAddress() {
        return bleDevice.getAddress();
    }

    @Override
    public long getLastSeenMillis() {
        return lastSeenMillis;
    }

    /**
     * Called by DeviceManager for every advertisement of the device, with its parsed elements.
     * The first advertised local name becomes the device name when none is set.
     */
    protected void onAdvertisement(int rssi, List<ByteRecord> elements) {
        lastSeenMillis = System.currentTimeMillis();
        this.rssi = rssi;
        if (deviceName == null) {
            for (ByteRecord element : elements) {
                if (element instanceof AdCompleteLocalNameElement) {
                    deviceName = ((AdCompleteLocalNameElement) element).getLocalName();
                    break;
                }
                if (element instanceof AdShortenedLocalNameElement) {
                    deviceName = ((AdShortenedLocalNameElement) element).getLocalName();
                }
            }
        }
    }

    //  GATT callback

    @Override
    public void onConnectionStateChange(BleGattInterface gatt, int status, int newState) {
        if (newState == STATE_CONNECTED) {
            synchronized (this) {
                // A link replaced by a newer connect() is not taken up again.
                if (this.gatt != null && this.gatt != gatt) {
                    return;
                }
                this.gatt = gatt;
                executor.setGatt(gatt);
            }
            gatt.discoverServices();
        } else if (newState == STATE_DISCONNECTED) {
            final boolean wasConnected;
            final boolean wasConnecting;
            synchronized (this) {
                // A link replaced by a newer connect() or closed by disconnect() is not reported.
                if (this.gatt != gatt) {
                    return;
                }
                wasConnected = connected;
                wasConnecting = connectTimeout != null;
                cancelConnectTimeout();
                connected = false;
                closeGatt();
            }
            if (wasConnected) {
                final PrinerexStateCallback cb = stateCallback;
                if (cb != null) {
                    cb.disconnected();
                }
            } else if (wasConnecting) {
                fireConnectionFailed();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BleGattInterface gatt, int status) {
    }

    @Override
    public void onCharacteristicRead(BleGattInterface gatt, BleGattCharacteristicInterface characteristic, int status) {
        executor.onEvent(Executor.GattEvent.CHARACTERISTIC_READ, characteristic.getUuid(), status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BleGattInterface gatt, BleGattCharacteristicInterface characteristic, int status) {
        executor.onEvent(Executor.GattEvent.CHARACTERISTIC_WRITE, characteristic.getUuid(), status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic) {
        executor.onEvent(Executor.GattEvent.CHARACTERISTIC_CHANGED, characteristic.getUuid(), 0, characteristic.getValue());
    }

    @Override
    public void onDescriptorRead(BleGattInterface gatt, BleGattDescriptorInterface descriptor, int status) {
        executor.onEvent(Executor.GattEvent.DESCRIPTOR_READ, characteristicUuidOf(descriptor), status, descriptor.getValue());
    }

    @Override
    public void onDescriptorWrite(BleGattInterface gatt, BleGattDescriptorInterface descriptor, int status) {
        executor.onEvent(Executor.GattEvent.DESCRIPTOR_WRITE, characteristicUuidOf(descriptor), status, descriptor.getValue());
    }

    @Override
    public void onReadRemoteRssi(BleGattInterface gatt, int rssi, int status) {
        if (status != 0) {
            return;
        }
        this.rssi = rssi;
        final PrinerexStateCallback cb = stateCallback;
        if (cb != null) {
            cb.rssiRead(rssi);
        }
    }

    @Override
    public void onReliableWriteCompleted(BleGattInterface gatt, int status) {
    }

    //  helpers

    /** Null when the descriptor does not tell its characteristic; the executor then routes by order. */
    private static UUID characteristicUuidOf(BleGattDescriptorInterface descriptor) {
        final BleGattCharacteristicInterface c = descriptor.getCharacteristic();
        return c == null ? null : c.getUuid();
    }

    private void cancelConnectTimeout() {
        final TimerTask task = connectTimeout;
        connectTimeout = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Drops the queue and closes the current link at once. Without a current link the queue is
     * kept: it may still hold the CloseGatt of a link given up by disconnect().
     */
    private void closeGatt() {
        final BleGattInterface g = gatt;
        gatt = null;
        if (g != null) {
            executor.setGatt(null);
            g.disconnect();
            g.close();
        }
    }

    private void fireConnectionFailed() {
        final PrinerexStateCallback cb = stateCallback;
        if (cb != null) {
            cb.connectionFailed();
        }
    }

    /**
     * Closes one link once the commands queued before it have run; it closes the link even when
     * the executor fails it for want of a connection.
     */
    private class CloseGatt extends Command {
        private final BleGattInterface link;
        private final AtomicBoolean closed = new AtomicBoolean(false);

        CloseGatt(BleGattInterface link) {
            this.link = link;
        }

        @Override
        public UUID getCharacteristicUuid() {
            return null;
        }

        @Override
        public void execute(BleGattInterface gatt) {
            close();
            complete();
        }

        @Override
        public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        }

        @Override
        public void abort() {
            close();
            super.abort();
        }

        private void close() {
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            link.disconnect();
            link.close();
            synchronized (AbstractDevice.this) {
                // A newer connect() has its own link; the queue belongs to it then.
                if (gatt == null) {
                    executor.setGatt(null);
                }
            }
        }
    }
}
