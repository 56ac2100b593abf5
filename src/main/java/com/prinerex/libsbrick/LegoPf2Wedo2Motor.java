/*
 * Motor for PF2 and WeDo 2.0 hubs that stores a power value and lets its parent queue it.
 */
package com.prinerex.libsbrick;

/**
 * LEGO PF2 / WeDo 2.0 motor.
 */
public class LegoPf2Wedo2Motor extends LegoPf2Wedo2PowerOutput implements Motor {
	public LegoPf2Wedo2Motor(final LegoPf2Wedo2Hub hub, final int portId) {
		super(hub,portId);
	}

	@Override
	public void brake() {
		// 127 lies outside the -100..100 range that drive produces and is used as the brake value.
		power = 127;
		ensureDriveSent();
	}

	@Override
	public void drive(final double speed) {
		// Speed is scaled to a percentage and clamped, so 0.5 gives 50 and 1.3 gives 100.
		power = (byte)Math.round(Math.min(100, Math.max(-100, speed * 100)));
		ensureDriveSent();
	}
}
