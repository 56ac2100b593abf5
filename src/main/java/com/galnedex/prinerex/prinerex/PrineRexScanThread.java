/*
 * Polls the shared device-state map about every 500 ms and updates each state's visibility from
 * connection status and last-seen timestamps. It fires onPrineRexAvailable and
 * onPrineRexNotAvailable when visibility flips, and refreshes battery values while scanning.
 * Setting running to false stops it within about a millisecond. If it stops during the wait, it
 * returns before logging that it has stopped.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.log.log;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.prinerex.devices.AbstractDeviceState;
import com.galnedex.prinerex.utils.sConfig;

public class PrineRexScanThread extends Thread {

	public volatile boolean running = true;

	@Override
	public void run() {
		log.verbose("{ ===========================");
		log.verbose("PrineRexScanThread has been started");

		int counter = 0;
		while (running) {

			// The wait is split into 500 sleeps of 1 ms so the running flag is checked often.
			// Interrupts are swallowed.
			for (int i = 0; i < 500; i++) {
				if (!running) {
					return;
				}
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
			}

			// One timestamp serves every device in this pass, so the ages compared below are
			// consistent within the pass.
			long current = System.currentTimeMillis();
			try {
				for (AbstractDeviceState s : MainActivity.maininstance.prinerex.devices.values()) {

					// Copies the device's own last-seen time into the state on every pass. For
					// connected devices it is overwritten just below.
					s.setLastSeenMillis(s.getDevice().getLastSeenMillis());

					if (s.connected) {
						if (counter % 10 == 0) {
							log.verbose("CONNECTED counter=" + counter + ", s.address=" + s.getAddress() + ", current-seen=" + (current - s.getLastSeenMillis()));
						}
						// A connected device counts as just seen and is always visible, so it can
						// never time out while connected.
						s.setLastSeenMillis(current);
						s.setVisible(true);
					} else if (s.visible
							&& !s.connecting
							&& current - s.getLastSeenMillis() > sConfig.PRINEREX_LAST_SEEN_INTERVAL
							&& current - s.getLastDisconnectedMillis() > sConfig.PRINEREX_LAST_SEEN_INTERVAL) {

						// Reached only for a visible, non-connecting device that has been both
						// unseen and disconnected for longer than PRINEREX_LAST_SEEN_INTERVAL.
						// This line only limits logging: the first five passes, or any pass while
						// not playing.
						if (counter < 5 || !com.engine.core.utils.sConfig.isPlaying) {
							log.verbose("NOTAVAILABLE counter=" + counter
											+ ", visible=" + s.visible
											+ ", s.address=" + s.getAddress()
											+ ", current-seen=" + (current - s.getLastSeenMillis()) +
											", current-lastdisconnected=" +
											((s.getLastDisconnectedMillis() > 0) ? (current - s.getLastDisconnectedMillis()) : "-1")
							);
						}

						log.debug("brick=" + s.getAddress() + ", " + s.logStatus((s.connected || s.disconnecting)));
						// The state is hidden before the event fires, so the next pass does not
						// report it again.
						s.setVisible(false);

						MainActivity.maininstance.getEvents().onPrineRexNotAvailable(s);
					} else if (!s.visible
							&& current - s.getLastSeenMillis() < sConfig.PRINEREX_LAST_SEEN_INTERVAL
							&& MainActivity.maininstance.prinerex.isScanning) {

						if (!com.engine.core.utils.sConfig.isPlaying) {
							log.verbose("AVAILABLE counter=" + counter
											+ ", s.address=" + s.getAddress()
											+ ", current-seen=" + (current - s.getLastSeenMillis())
							);
						}

						log.debug("brick=" + s.getAddress() + ", " + s.logStatus((s.connecting || s.connected || s.disconnecting)));
						// Reached when a hidden device was seen within the interval while scanning
						// is on. It is shown and its battery refreshed, and then the event fires.
						s.setVisible(true);
						s.refreshBatteryValue();

						MainActivity.maininstance.getEvents().onPrineRexAvailable(s);
					} else if (MainActivity.maininstance.prinerex.isScanning && !com.engine.core.utils.sConfig.isPlaying) {
						// Otherwise the battery is refreshed on every pass while scanning and not
						// playing.
						s.refreshBatteryValue();

						if (counter < 5 || counter % 10 == 0) {
							log.verbose("ELSE counter=" + counter
											+ ", s.address=" + s.getAddress()
											+ ", visible=" + s.visible
											+ ", connected=" + s.connected
											+ ", connecting=" + s.connecting
											+ ", current-seen=" + (current - s.getLastSeenMillis())
											+ ", current-lastdisconnected=" + (current - s.getLastDisconnectedMillis())
							);
						}
					}
				}
			} catch (Exception e) {
				// An exception abandons only the rest of this pass. The counter still advances and
				// polling continues.
				log.error(e);
			}

			counter++;
		}

		log.verbose("PrineRexScanThread has been stopped");
		log.verbose("} ===========================");
	}
}
