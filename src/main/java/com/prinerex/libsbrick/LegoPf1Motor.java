/*
 * Motor that forwards brake and drive straight to its hub along with its fixed port number, and
 * keeps no state of its own.
 */
package com.prinerex.libsbrick;

/**
 * LEGO PF motor.
 */
public class LegoPf1Motor implements Motor {
	protected final BasicPf1Hub hub;
	protected final int portId;
	
	public LegoPf1Motor(final BasicPf1Hub hub, final int portId) {
		this.hub = hub;
		this.portId = portId;
	}

	@Override
	public void brake() {
		hub.brake(portId);
	}

	@Override
	public void drive(double speed) {
		hub.drive(portId, speed);
	}
}
