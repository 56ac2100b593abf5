package com.prinerex.libsbrick.ota;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.ota.WriteOtaControl;
import com.prinerex.libsbrick.command.ota.WriteOtaData;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads firmware images to a connected brick over the OTA service, through the device's command
 * queue. Each image is one upload: BEGIN on the control point, the image in chunks on the data
 * characteristic, then END.
 */
public abstract class OtaUpdater {

    /** Chunk size: the payload of one write at the default ATT MTU of 23. */
    public static final int CHUNK_SIZE = 20;

    /** How long to wait for one command; longer than the executor's own timeout. */
    public static final long COMMAND_TIMEOUT_MS = 10000;

    private final PrinerexPlusLight device;

    private final OtaListener listener;

    protected OtaUpdater(PrinerexPlusLight device, OtaListener listener) {
        this.device = device;
        this.listener = listener;
    }

    /** The images to upload, in order. */
    protected abstract List<byte[]> getImages();

    /**
     * Blocks until every image is written. Returns only on success; throws when the device is not
     * connected, or a command fails or gets no answer in time.
     */
    public void performOta() throws IOException, InterruptedException {
        if (!device.getConnected()) throw new IOException("Device is not connected");
        int written = 0;
        for (byte[] image : getImages()) {
            send(new WriteOtaControl(WriteOtaControl.BEGIN));
            for (int offset = 0; offset < image.length; offset += CHUNK_SIZE) {
                int end = Math.min(offset + CHUNK_SIZE, image.length);
                send(new WriteOtaData(Arrays.copyOfRange(image, offset, end)));
                written += end - offset;
                listener.otaProgress(written);
            }
            send(new WriteOtaControl(WriteOtaControl.END));
        }
    }

    /** Queues the command on the device and waits until it completes; throws if it does not. */
    private void send(Command command) throws IOException, InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Consumer<Command> finished = new Consumer<Command>() {
            @Override
            public void accept(Command c) {
                done.countDown();
            }
        };
        command.on(Command.State.COMPLETED, finished).on(Command.State.FAILED, finished);
        device.sendCommand(command);
        if (!done.await(COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS))
            throw new IOException("OTA command timed out");
        if (command.getState() != Command.State.COMPLETED)
            throw new IOException("OTA command failed");
    }
}
