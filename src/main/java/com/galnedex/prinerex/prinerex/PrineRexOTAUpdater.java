/*
 * Runs an over-the-air update on its own thread. It resolves the bundled firmware for the device,
 * picks the BLE113 or BGM113 updater from the firmware's platform, and blocks in performOta.
 * Progress callbacks are re-posted to the UI thread as bytes written plus a percentage. Success
 * goes to the prinerex controller's onOTAComplete; a non-matching device or any exception goes to
 * the events object's onPrineRexOTAFailed.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.Control;
import com.engine.core.log.log;
import com.prinerex.libsbrick.Prinerex;
import com.prinerex.libsbrick.PrinerexPlusLight;
import com.prinerex.libsbrick.firmware.BGM113Firmware;
import com.prinerex.libsbrick.firmware.BLE113Firmware;
import com.prinerex.libsbrick.ota.BGM113OtaUpdater;
import com.prinerex.libsbrick.ota.BLE113OtaUpdater;
import com.prinerex.libsbrick.ota.OtaListener;
import com.prinerex.libsbrick.ota.OtaUpdater;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;

/**
 * Runs one OTA update on a PrinerexPlusLight; any other device type is reported as failed straight
 * away.
 */
public class PrineRexOTAUpdater extends Thread {

    /**
     * The static flag is shared by all updaters. isOtaizing is cleared in finally, even on failure.
     */
    public static volatile boolean isOtaizing;

    public final AbstractDeviceState state;

    private OtaListener otaListener = null;

    public PrineRexOTAUpdater(AbstractDeviceState prinerex) {
        this.state = prinerex;
    }

    @Override
    public void run() {
        try {
            if (state.getDevice() instanceof PrinerexPlusLight) {
                final PrinerexPlusLight device = (PrinerexPlusLight) state.getDevice();

                final PrineRexOTAUpdateDetails details = new PrineRexOTAUpdateDetails(device);

                // The flag is set only after the firmware lookup. A failure during the lookup
                // still reaches the finally block, which clears the flag.
                isOtaizing = true;

                log.debug("otaThread.run {");

                // Captured once so the listener can compute a percentage: 512 of 2048 bytes gives
                // 512 * 100 / 2048 = 25. Integer division truncates the result.
                final int fullSize = details.firmware.getSize();

                log.debug("otaThread.run fullSize=" + fullSize);

                otaListener = new OtaListener() {
                    @Override
                    public void otaProgress(final int dataWritten) {
                        // The updater calls otaProgress on its own thread, so the event is
                        // re-posted to the UI thread.
                        Control.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.maininstance.getEvents().onPrineRexOTAProgress(device, dataWritten, dataWritten * 100 / fullSize);
                            }
                        });
                    }
                };

                final OtaUpdater updater;
                // The updater is chosen from the firmware image's platform, which getFirmware
                // already matched to the device's platform.
                switch (details.firmware.getVersion().getPlatform()) {
                    case BLE113:
                        updater = new BLE113OtaUpdater((Prinerex) device, (BLE113Firmware) details.firmware, otaListener);
                        break;
                    case BGM113:
                        updater = new BGM113OtaUpdater(device, (BGM113Firmware) details.firmware, otaListener);
                        break;
                    default:
                        updater = null;
                        break;
                }

                log.debug("otaThread.run connected=" + device.getConnected());

                // Blocks this thread until the transfer finishes or throws.
                updater.performOta();

                // Completion is sent to the prinerex controller, while failures go to the events
                // object.
                MainActivity.maininstance.prinerex.onOTAComplete(state);

                log.debug("otaThread.run done }");
            } else {
                MainActivity.maininstance.getEvents().onPrineRexOTAFailed(state);
            }

        } catch (Exception e) {
            log.error(e);
            // Covers every step from the firmware lookup through performOta.
            MainActivity.maininstance.getEvents().onPrineRexOTAFailed(state);
        } finally {
            isOtaizing = false;
        }
    }
}
