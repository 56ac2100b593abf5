package com.prinerex.libsbrick.command.base;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.ble.BleGattServiceInterface;
import com.prinerex.libsbrick.command.Executor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

/**
 * One GATT operation run by an Executor. The executor starts it with execute(gatt), hands it the
 * GATT events of its characteristic through processEvent, and starts the next command once this
 * one is COMPLETED or FAILED. A command can be sent again after it finished.
 */
public abstract class Command {
    public enum State { IDLE, RUNNING, COMPLETED, FAILED }

    private final EnumMap<State, List<Consumer<Command>>> listeners = new EnumMap<>(State.class);
    private volatile State state = State.IDLE;
    private volatile Executor executor;

    public Command on(State state, Consumer<Command> listener) {
        synchronized (listeners) {
            List<Consumer<Command>> list = listeners.get(state);
            if (list == null) listeners.put(state, list = new ArrayList<>());
            list.add(listener);
        }
        return this;
    }

    public State getState() {
        return state;
    }

    /** The characteristic whose events belong to this command while it runs. */
    public abstract UUID getCharacteristicUuid();

    public abstract void execute(BleGattInterface gatt);

    public abstract void processEvent(Executor.GattEvent event, int status, byte[] data);

    /** Called by the executor just before execute. */
    public void start(Executor executor) {
        this.executor = executor;
        setState(State.RUNNING);
    }

    /** Fails the command if it is still running (no connection, or no answer in time). */
    public void abort() {
        fail();
    }

    protected void complete() {
        finish(State.COMPLETED);
    }

    protected void fail() {
        finish(State.FAILED);
    }

    /** The characteristic of the given service, or null when the device lacks either. */
    protected static BleGattCharacteristicInterface findCharacteristic(BleGattInterface gatt, UUID service, UUID characteristic) {
        BleGattServiceInterface s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void finish(State end) {
        if (state != State.RUNNING) return;
        setState(end);
        Executor e = executor;
        executor = null;
        if (e != null) e.finished(this);
    }

    private void setState(State newState) {
        state = newState;
        List<Consumer<Command>> list;
        synchronized (listeners) {
            List<Consumer<Command>> l = listeners.get(newState);
            list = l == null ? null : new ArrayList<>(l);
        }
        if (list != null)
            for (Consumer<Command> listener : list) listener.accept(this);
    }
}
