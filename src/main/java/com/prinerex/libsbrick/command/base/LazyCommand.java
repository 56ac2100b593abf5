package com.prinerex.libsbrick.command.base;

import com.prinerex.libsbrick.Supplier;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;

import java.util.UUID;

/**
 * A command built by its supplier only when its turn comes, so it carries the latest values. It
 * runs the built command, hands it its events, and completes or fails when that one does.
 */
public class LazyCommand extends Command {
    private final Supplier<Command> supplier;
    private volatile Command command;

    public LazyCommand(Supplier<Command> supplier) {
        this.supplier = supplier;
    }

    /** The built command's characteristic; null before it is built. */
    @Override
    public UUID getCharacteristicUuid() {
        Command c = command;
        return c == null ? null : c.getCharacteristicUuid();
    }

    @Override
    public void start(Executor executor) {
        command = null;
        super.start(executor);
    }

    @Override
    public void execute(BleGattInterface gatt) {
        Command c = build();
        c.execute(gatt);
        follow(c);
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        Command c = command;
        if (c == null)
            return;
        c.processEvent(event, status, data);
        follow(c);
    }

    /**
     * The command is built even when it will not run (no connection, dropped queue): the supplier
     * resets its caller's "already queued" flag.
     */
    @Override
    public void abort() {
        Command c = command;
        if (c == null)
            c = build();
        c.abort();
        super.abort();
    }

    private Command build() {
        Command c = supplier.get();
        // Runs without an executor: only this command reports to the executor.
        c.start(null);
        command = c;
        return c;
    }

    private void follow(Command c) {
        Command.State s = c.getState();
        if (s == Command.State.COMPLETED)
            complete();
        else if (s == Command.State.FAILED)
            fail();
    }
}
