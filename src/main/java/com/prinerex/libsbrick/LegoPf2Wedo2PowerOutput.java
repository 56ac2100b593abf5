/*
 * Holds the latest power for one port and sends it with at most one pending command at a time.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.lego.pf2.StartPower;

/**
 * LEGO PF2 / WeDo 2.0 power output.
 */
public class LegoPf2Wedo2PowerOutput {
	protected final LegoPf2Wedo2Hub hub;
	protected final int portId;
	protected volatile byte power = 0;
	protected volatile boolean driveSent = false;

	public LegoPf2Wedo2PowerOutput(final LegoPf2Wedo2Hub hub, final int portId) {
		this.hub = hub;
		this.portId = portId;
	}

	/**
	 * While a command is pending, later calls only change power. The supplier clears the flag and
	 * reads power when it runs, not when it is queued, so the newest value is the one that gets
	 * sent.
	 */
	protected void ensureDriveSent() {
		if (driveSent)
			return;
		driveSent = true;
		if (hub instanceof GenericLegoPf2Hub) {
			hub.sendCommand(new LazyCommand(() -> {
				driveSent = false;
				return new StartPower(portId, power);
			}));
		} else if (hub instanceof LegoWedo2SmartHub) {
			hub.sendCommand(new LazyCommand(() -> {
				driveSent = false;
				return new com.prinerex.libsbrick.command.lego.wedo2.StartPower(portId, power);
			}));
		}
	}
}
