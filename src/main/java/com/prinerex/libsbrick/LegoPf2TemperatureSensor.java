/*
 * Reports the temperature from a PF2 hub port to one listener. startTemperatureSensor adds the
 * port value listener and then sends a mode 0 input format setup. stop sends the setup with
 * Float.MAX_VALUE and false and then removes the listener.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

/**
 * Lego Temperature sensor.
 */
public class LegoPf2TemperatureSensor implements TemperatureSensor {
	private final GenericLegoPf2Hub hub;
	private final int portId;
	private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
		@Override
		public void onPortValueSingle(final byte[] data) {
			// There is no length check, so every single-value message is decoded, and it is
			// skipped only when no listener is set.
			final TemperatureListener l = temperatureListener;
			if (l == null)
				return;
			// The decoded value is divided by ten, so a raw 215 becomes 21.5.
			l.onTemperature(Sensor.decodeLe(data) / 10.);
		}

		@Override
		public void onPortValueCombined(final int idx, final byte[] data) {
		}
	};
	private TemperatureListener temperatureListener;

	public LegoPf2TemperatureSensor(final GenericLegoPf2Hub hub, final int portId) {
		this.hub = hub;
		this.portId = portId;
	}

	@Override
	public void setTemperatureListener(final TemperatureListener temperatureListener) {
		this.temperatureListener = temperatureListener;
	}

	@Override
	public void startTemperatureSensor() {
		hub.addPortValueListener(portId, pf2PortValueListener);
		hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
	}

	@Override
	public void stop() {
		hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MAX_VALUE, false));
		hub.removePortValueListener(portId, pf2PortValueListener);
	}
}
