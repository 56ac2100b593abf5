package com.prinerex.libsbrick.command;

import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the commands of one device one at a time, first in first out, on its own thread. GATT
 * events of the running command's characteristic are routed to it; when it completes or fails
 * the next one starts. A command with no answer within the timeout fails.
 */
public class Executor {
    public enum GattEvent { CHARACTERISTIC_READ, CHARACTERISTIC_WRITE, CHARACTERISTIC_CHANGED, DESCRIPTOR_READ, DESCRIPTOR_WRITE }

    public static final long TIMEOUT_MS = 3000;

    private final LinkedBlockingQueue<Command> queue = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    private volatile BleGattInterface gatt;
    private volatile Command running;
    private Thread thread;

    public void setGatt(BleGattInterface gatt) {
        this.gatt = gatt;
        if (gatt == null) clear();
    }

    public void add(Command command) {
        queue.add(command);
        startThread();
    }

    public void add(Collection<? extends Command> commands) {
        queue.addAll(commands);
        startThread();
    }

    /**
     * Drops the queued commands, aborting each: a LazyCommand then still runs its supplier, which
     * resets its caller's "already queued" flag.
     */
    public void clear() {
        Command c;
        while ((c = queue.poll()) != null)
            c.abort();
    }

    /** Hands a GATT event to the running command when it concerns that command's characteristic. */
    public void onEvent(GattEvent event, UUID characteristic, int status, byte[] data) {
        Command c = running;
        if (c != null && (characteristic == null || characteristic.equals(c.getCharacteristicUuid())))
            c.processEvent(event, status, data);
    }

    /** Called by a command when it completed or failed. */
    public void finished(Command command) {
        synchronized (lock) {
            if (running == command) {
                running = null;
                lock.notifyAll();
            }
        }
    }

    private synchronized void startThread() {
        if (thread != null) return;
        thread = new Thread(this::loop, "ble-executor");
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        while (true) {
            Command c;
            try {
                c = queue.poll(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (c == null) {
                synchronized (this) {
                    if (queue.isEmpty()) { thread = null; return; }
                }
                continue;
            }
            run(c);
        }
    }

    private void run(Command c) {
        BleGattInterface g = gatt;
        synchronized (lock) { running = c; }
        c.start(this);
        if (g == null) {
            c.abort();
        } else {
            try {
                c.execute(g);
            } catch (RuntimeException e) {
                c.abort();
            }
        }
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (lock) {
            while (running == c) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                try { lock.wait(left); } catch (InterruptedException e) { return; }
            }
            if (running == c) running = null;
        }
        c.abort();
    }
}
